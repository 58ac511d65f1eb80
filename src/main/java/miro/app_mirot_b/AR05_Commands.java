/*
 * Builds the AR05 device's outgoing text commands and parses its replies, passing parsed values to
 * AR05_DC.instance. A packet is '#', then the device name, version, command type and pair count
 * separated by DELIM_DATA, then key/value pairs joined by DELIM_KEYVAL, and ends with ';'.
 * handleCommand takes received text in chunks of any size and cuts it at ';'. It keeps an
 * unfinished tail in the static rDataBuf between calls and sends each complete '#' packet to
 * processCommand, which skips the header and handles each pair by key.
 */
package miro.app_mirot_b;

import android.util.Log;

import miro.app_mirot_b.DeviceControl.AR05_DC;
import miro.app_mirot_b.DeviceControl.EnumClass;

public class AR05_Commands {

    private static final String TAG = "AR05Commands";
    private static final boolean D = true;
    /**
     * Text received since the last ';' that no ';' has closed yet; handleCommand prepends it to
     * the next packet it completes.
     */
    private static String rDataBuf = "";

    private static AR05_DC instance;

    private static final MRProtocol mrProtocol = new MRProtocol();
    private static final AR05Protocol arProtocol = new AR05Protocol();
    /**
     * Read once when the class is initialised, so a later change of WhoControl.curProtocol does
     * not change the version written into headers.
     */
    private static final String DEV_VER = WhoControl.curProtocol.getDevVer();

    public static void resetDataBuffer(){
        rDataBuf = "";
    }

    private static boolean bOnStatusLoading = false;

    /*
    각 프로토콜별로 공통적으로 사용되는 명령과 구현된 함수...
     */

    private static int iHeaderLen = MR_HEADER_INDEX.eEND.ordinal();

    /**
     * A state command that uses the common name VAL_COMMON_DN instead of AR05 and carries one
     * pair, hence the count "1".
     */
    public static String getDevInfoCmd() {
        return "#" + mrProtocol.VAL_COMMON_DN + mrProtocol.DELIM_DATA + DEV_VER + mrProtocol.DELIM_DATA + mrProtocol.MR_CMD_STATE + mrProtocol.DELIM_DATA + "1" + mrProtocol.DELIM_DATA + mrProtocol.KEY_REQ_DINFO + mrProtocol.DELIM_KEYVAL + mrProtocol.VAL_REQ_DINFO + ";";
    }

    public static String makeKeyValPair(String key, String value) {
        return  key + mrProtocol.DELIM_KEYVAL + value;
    }

    /**
     * The count must equal the number of pairs the caller appends. The header ends in DELIM_DATA,
     * so the first pair follows directly. It has no ';', so it is not a packet on its own.
     */
    public static String makeHeader(String cmdType, int count) {

        return "#" + arProtocol.VAL_DEVICE_NAME + mrProtocol.DELIM_DATA + DEV_VER + mrProtocol.DELIM_DATA + cmdType + mrProtocol.DELIM_DATA + count + mrProtocol.DELIM_DATA;
    }

    /**
     * The header already carries a MOD pair and a trailing DELIM_DATA, so the caller must append
     * the other pairs and the closing ';', and the count must include MOD.
     */
    public static String makeModheader(String cmdType, int count, String keyvalue){

        return "#" + arProtocol.VAL_DEVICE_NAME + mrProtocol.DELIM_DATA + DEV_VER + mrProtocol.DELIM_DATA + cmdType + mrProtocol.DELIM_DATA + count + mrProtocol.DELIM_DATA +
                "MOD" + mrProtocol.DELIM_KEYVAL + keyvalue +mrProtocol.DELIM_DATA ;
    }

    public static String makeControlCmd(String msg, int count) {
        return makeHeader(mrProtocol.MR_CMD_CONTROL, count) + msg + ";";
    }

    // 두 개의 키-값 쌍을 함께 보내는 control 명령
    public static String makeControlCmd_mod(String msg, String moddata,int count){
        // The two pairs are separated by DELIM_DATA, the same separator used between header
        // fields, which is how processCommand splits them apart again.
        return makeHeader(mrProtocol.MR_CMD_CONTROL,count ) + msg + mrProtocol.DELIM_DATA + moddata +  ";";
    }

    public static String getReqAllStateCmd() {
        return makeHeader(mrProtocol.MR_CMD_STATE, 1) + makeKeyValPair(mrProtocol.KEY_REQUEST, mrProtocol.VAL_ALL) + ";";
    }

    public static String getPowerCmd(boolean bPower) {
        String value = null;
        if(bPower)
            value = mrProtocol.VAL_PWR_ON;
        else
            value = mrProtocol.VAL_PWR_OFF;

        return makeControlCmd(makeKeyValPair("PWR", value), 1);
    }

    public static String getMODCmd(boolean bMod) {
        String value = "";

        if(bMod)
            value = mrProtocol.VAL_MOD_AUTO;
        else
            value = mrProtocol.VAL_MOD_MANUAL;

        return makeControlCmd(makeKeyValPair("MOD", value), 1);
    }

    public static String getTimerCmd(EnumClass.TIMER_VALUE tmr) {
        String value = "";

        switch(tmr) {
            case OFF:
                value = arProtocol.VAL_TMR_OFF;
                break;
            case ONE:
                value = arProtocol.VAL_TMR_1H;
                break;
            case TWO:
                value = arProtocol.VAL_TMR_2H;
                break;
            case THREE:
                value = arProtocol.VAL_TMR_3H;
                break;
            case FOUR:
                value = arProtocol.VAL_TMR_4H;
                break;
            case FIVE:
                value = arProtocol.VAL_TMR_5H;
                break;
            case SIX:
                value = arProtocol.VAL_TMR_6H;
                break;
            case SEVEN:
                value = arProtocol.VAL_TMR_7H;
                break;
            case EIGHT:
                value = arProtocol.VAL_TMR_8H;
                break;
            case NINE:
                value = arProtocol.VAL_TMR_9H;
                break;
            default:
                // Any TIMER_VALUE constant not listed yields an empty string instead of a command.
                return "";
        }

        return makeControlCmd(makeKeyValPair("TMR", value), 1);
    }

    public static String getHCCmd(EnumClass.HC_STATE hcstate, boolean bModvalue){
        String value = "";
        String modvalue = "";

        // The current mode is sent with every HC change, so MOD and HC travel together in one
        // packet.
        if(bModvalue)
            modvalue = mrProtocol.VAL_MOD_AUTO;
        else modvalue = mrProtocol.VAL_MOD_MANUAL;


        switch(hcstate) {
            case OFF:
                value = arProtocol.VAL_HC_OFF;
                break;
            case L:
                value = arProtocol.VAL_HC_L;
                break;
            case M:
                value = arProtocol.VAL_HC_M;
                break;
            case H:
                value = arProtocol.VAL_HC_H;
                break;
            default:
                return "";
        }


        // The count is 2, one for each pair; for example, H in auto mode gives a CONTROL header
        // with count 2, then MOD with VAL_MOD_AUTO, DELIM_DATA, HC with VAL_HC_H, and then ';'.
        return  makeControlCmd_mod(makeKeyValPair("MOD", modvalue), makeKeyValPair("HC", value), 2);
    }

    public static void setProtocol() {
        // eEND's ordinal is the number of constants declared before it, and it is used as the
        // number of leading header fields to skip.
        iHeaderLen = MR_HEADER_INDEX.eEND.ordinal();
    }

    private static void processCommand(String cmdData) {
        
        // Cleared first, so it is reset even when the packet is then ignored because
        // BTDeviceListActivity.instance is null.
        AR05_DC.AR05onProcessing = false;

        if(BTDeviceListActivity.instance == null)
            return;

        setProtocol();

        /*
            data를 디바이스 이름, 디바이스 버전, 타입 등으로 파싱해서 keyValPair 마다 처리함.
         */
        String[] cmdParts = cmdData.split("[" + mrProtocol.DELIM_DATA + "]");

        // DELIM_DATA is wrapped in a regex character class so it matches literally. A packet with
        // no field beyond the header is ignored.
        if(cmdParts.length > iHeaderLen) {

            mrProtocol.HEADER_TAIL.findCmdTypeIndex();

            // A field without DELIM_KEYVAL gets an empty value, which matches none of the known
            // values below.
            for(int index = iHeaderLen; index < cmdParts.length; index++) {
                String[] keyValPair = cmdParts[index].split("[" + mrProtocol.DELIM_KEYVAL + "]");
                String value = "";
                String key = keyValPair[0];

                if(keyValPair.length > 1)
                    value = keyValPair[1];

                if(key.equals(mrProtocol.KEY_RES_DINFO)) {
                    // 디바이스 정보 응답은 처리하지 않음
                } else if(key.equals("MOD")) {
                    // Values other than manual or auto are ignored, and modCheck is not called.
                    if(value.equals(mrProtocol.VAL_MOD_MANUAL)) {
                        AR05_DC.instance.modCheck(false);
                    }
                    else if(value.equals(mrProtocol.VAL_MOD_AUTO)) {
                        AR05_DC.instance.modCheck(true);
                    }
                } else if(key.equals("HC")) {
                    // Starts as OFF, so an unrecognised HC value is still reported to hcCheck as
                    // OFF.
                    EnumClass.HC_STATE mode = EnumClass.HC_STATE.OFF;

                    if(value.equals(mrProtocol.VAL_HC_OFF))
                        mode = EnumClass.HC_STATE.OFF;
                    else if(value.equals(mrProtocol.VAL_HC_L))
                        mode = EnumClass.HC_STATE.L;
                    else if(value.equals(mrProtocol.VAL_HC_M))
                        mode = EnumClass.HC_STATE.M;
                    else if(value.equals(mrProtocol.VAL_HC_H))
                        mode = EnumClass.HC_STATE.H;

                    AR05_DC.instance.hcCheck(mode);


                } else if(key.equals("TMR")) {
                    EnumClass.TIMER_VALUE timerVal = EnumClass.TIMER_VALUE.OFF;

                    // An unknown timer value skips this pair only; the pairs after it are still
                    // handled.
                    if(value.equals(arProtocol.VAL_TMR_OFF))
                        timerVal = EnumClass.TIMER_VALUE.OFF;
                    else if(value.equals(arProtocol.VAL_TMR_1H))
                        timerVal = EnumClass.TIMER_VALUE.ONE;
                    else if(value.equals(arProtocol.VAL_TMR_2H))
                        timerVal = EnumClass.TIMER_VALUE.TWO;
                    else if(value.equals(arProtocol.VAL_TMR_3H))
                        timerVal = EnumClass.TIMER_VALUE.THREE;
                    else if(value.equals(arProtocol.VAL_TMR_4H))
                        timerVal = EnumClass.TIMER_VALUE.FOUR;
                    else if(value.equals(arProtocol.VAL_TMR_5H))
                        timerVal = EnumClass.TIMER_VALUE.FIVE;
                    else if(value.equals(arProtocol.VAL_TMR_6H))
                        timerVal = EnumClass.TIMER_VALUE.SIX;
                    else if(value.equals(arProtocol.VAL_TMR_7H))
                        timerVal = EnumClass.TIMER_VALUE.SEVEN;
                    else if(value.equals(arProtocol.VAL_TMR_8H))
                        timerVal = EnumClass.TIMER_VALUE.EIGHT;
                    else if(value.equals(arProtocol.VAL_TMR_9H))
                        timerVal = EnumClass.TIMER_VALUE.NINE;
                    else
                        continue;

                    AR05_DC.instance.tmrCheck(timerVal);

                } else if(key.equals("WTR")) {
                    if(value.equals(mrProtocol.VAL_WTR_NORMAL))
                        AR05_DC.instance.wtrCheck("0");
                    else if(value.equals(mrProtocol.VAL_WTR_NONE))
                        AR05_DC.instance.wtrCheck("1");
                    AR05_DC.instance.wtrCheck(value);

                }else if(key.equals("TMREND")){
                    if(value.equals(mrProtocol.VAL_TMREND)){
                        AR05_DC.instance.tmrend(false);
                        Log.d("AR05Commands", "타이머가 종료되었..");
                    }

                }else if(key.equals("HUMI")){
                    AR05_DC.instance.humi_change(value);
                }else if(key.equals("TEMP")){
                    AR05_DC.instance.temp_change(value);
                }else if(key.equals("ERR")){
                    if(value.equals("D")){
                        // 별도 처리 없음
                    }
                } else if(key.equals(mrProtocol.KEY_RES_DINFO)){
                    if(value.equals(arProtocol.VAL_DEVICE_NAME)){
                        // 별도 처리 없음
                    }

                }

            }

        } // end if packet count > Header Length
    }


    // 수신 데이터를 ';' 단위 패킷으로 나누어 처리하고, 끝나지 않은 조각은 rDataBuf에 보관함.
    public static String handleCommand(String msg) {
        // Text of every packet processed in this call, newest first, each followed by a newline.
        String onlyRead = "";

        // Whitespace and NUL characters are removed first, so they never reach keys or values.
        msg = msg.replaceAll("[ \t\n\r\0]", "");
        if(msg.length() < 1) return "";

        // String.split drops trailing empty strings. If msg ends with ';', every element is a
        // complete packet; otherwise the last element is an unfinished fragment.
        String pkts[] = msg.split("[;]");
        int iPktCount = pkts.length;
        int iLoopStart = 0;
        int iTailLeft = 0;

        // A leading ';' closes the fragment buffered by an earlier call, which is processed only
        // if it starts with '#'. The buffer is emptied either way. pkts[0] is then the empty text
        // before that ';', so the loop starts at 1.
        if(msg.charAt(0) == ';') {
            if(rDataBuf.length() >= 1 && rDataBuf.charAt(0) == '#') {
                processCommand(rDataBuf);
                onlyRead = rDataBuf;
            }
            AR05_Commands.resetDataBuffer();

            if(msg.length() == 1) {
                return onlyRead;
            }

            iLoopStart = 1;
        }

        if(msg.charAt(msg.length() - 1) == ';') {
        } else {
            if(iPktCount > 1) {
                pkts[iLoopStart] = rDataBuf + pkts[iLoopStart];
                resetDataBuffer();
            }
            // The last element is kept out of the loop. Example: buffer "#A" and msg "B;#C" give
            // pkts {"B","#C"}; pkts[0] becomes "#AB" and is processed, and "#C" goes to the
            // buffer.
            iPktCount--;

            // A chunk with no ';' leaves a single element, which is appended to the buffer without
            // processing anything.
            if(iPktCount == 0) {
                rDataBuf += pkts[pkts.length - 1];
                return onlyRead;
            }

            iTailLeft = 1;
        }

        for(int index = iLoopStart; index < iPktCount; index++) {
            // The buffer is non-empty here only for the first packet of a msg that ends with ';';
            // it is cleared at once, so later packets get no prefix.
            String pkt = rDataBuf + pkts[index];
            resetDataBuffer();
            // Empty text, or text not starting with '#', is dropped without processing.
            if(!pkt.isEmpty() && pkt.charAt(0) == '#') {
                onlyRead = pkt + "\n" + onlyRead;
                processCommand(pkt);
                // allcheck is lowered by one per processed packet while AR05_DC.instance exists,
                // and stops at zero.
                if(AR05_DC.instance != null){
                    if(AR05_DC.allcheck > 0){
                        AR05_DC.allcheck--;
                    }
                    System.out.println("값 찾기 allchek: "+AR05_DC.allcheck);
                }

            }
        }

        // The unfinished last element waits for the ';' of a later chunk.
        if(iTailLeft != 0) {
            rDataBuf += pkts[pkts.length - 1];
        }
        return onlyRead;
    }

}
