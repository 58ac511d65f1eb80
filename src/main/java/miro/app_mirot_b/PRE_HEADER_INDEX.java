/*
 * Header field positions for the older protocol; eEND's ordinal, 2, is the header length.
 */
package miro.app_mirot_b;

enum PRE_HEADER_INDEX implements HEADER_INDEX
{
    eDEVICE_NAME,
    eCMD_TYPE,
    eEND;

    @Override
    public int findCmdTypeIndex()
    {
        return eCMD_TYPE.ordinal();
    }
}
