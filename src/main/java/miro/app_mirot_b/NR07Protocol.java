/*
 * Subclass of MRProtocol whose constructor switches the log tag and device name to NR07.
 */
package miro.app_mirot_b;

class NR07Protocol extends MRProtocol{
	NR07Protocol() {
        TAG = "NR07Protocol";

        VAL_DEVICE_NAME = "NR07";
        // These reassign the same power strings the base class already sets.
        VAL_PWR_OFF = "0";
        VAL_PWR_ON = "1";

    }
}
