/*
 * Sets up an MRProtocol with the older protocol's values: device name CPLT, colon delimiters, a
 * request key, and numeric codes for heating, timer and mood settings.
 */
package miro.app_mirot_b;

class PreProtocol extends MRProtocol
{
    public final String KEY_MOOD_RED       = "R";
    public final String KEY_MOOD_GREEN     = "G";
    public final String KEY_MOOD_BLUE      = "B";

    PreProtocol()
    {
        super();
        TAG = "PreProtocol";

        // With eEND as the header tail, two header fields come before the data fields.
        HEADER_TAIL = PRE_HEADER_INDEX.eEND;

        VAL_DEVICE_NAME     = "CPLT";

        // Key/value and data fields share ':', so splitting on the data delimiter also separates
        // each key from its value.
        DELIM_KEYVAL        = ":";
        DELIM_DATA          = ":";

        KEY_REQUEST         = "ALL";
        VAL_ALL             = "REQ";

        VAL_HC_OFF          = "1";
        VAL_HC_L            = "2";
        VAL_HC_M            = "3";
        VAL_HC_H            = "4";

        VAL_TMR_OFF         = "1";
        VAL_TMR_1H          = "2";
        VAL_TMR_4H          = "3";
        VAL_TMR_8H          = "4";

        VAL_MOOD_OFF        = "4";
        VAL_MOOD_ON_RANDOM  = "1|5";
        VAL_MOOD_ON_FIXED   = "";
        VAL_MOOD_ON_SELECTED= "2|3";
        VAL_MOOD_LC         = "1";
    }
}
