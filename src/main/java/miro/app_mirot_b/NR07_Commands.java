package miro.app_mirot_b;

import android.util.Log;

import miro.app_mirot_b.DeviceControl.EnumClass;
import miro.app_mirot_b.DeviceControl.NR07_DC;

/**
 * 매트릭레벨 공기청정기 명령 해석 및 명령 생성
 * 프로토콜에서 입력 파라미터를 검사하여 명령을 생성
 * processCommand는 입력된 payload를 분석하여 명령에 따라 필요한 조작을 수행
 */
public class NR07_Commands {

    /* *****************************************************************************************************/
    private static final boolean D = true;
    /**
     * All state here is static. rDataBuf carries a partial frame from one handleCommand call to
     * the next, so calls must come from one thread at a time.
     */
    private static final String TAG = "NR07Commands";

    /* *****************************************************************************************************/
    private static String rDataBuf = "";

    /*
     * 1. Header : 상위 프로토콜 헤더 전달하기 위한 목적. 상위 프로토콜 종류에 따라 변하며 각 딜리미터 ','(콤마) 로 분리한다.
     * 2. Body   : 메시지 전문 데이터
     */
    /* *****************************************************************************************************/
    private static final MRProtocol mrProtocol = new MRProtocol();
    /**
     * mrProtocol is a plain MRProtocol whose device name is "NR08", so headers take the name from
     * nrProtocol. Parsing compares against mrProtocol values.
     */
    private static final AR05Protocol arProtocol = new AR05Protocol();
    private static final NR07Protocol nrProtocol = new NR07Protocol();

    /**
     * Read once when this class is initialised. WhoControl.curProtocol must be non-null by then,
     * and a later setDevVer does not reach headers built here.
     */
    private static final String DEV_VER = WhoControl.curProtocol.getDevVer();

    /* *****************************************************************************************************/
    private static boolean bOnStatusLoading = false; // 장치 상태 수신 여부(true:상태수신완료/false:아직 상태를 수신하지 않음)
    /* *****************************************************************************************************/

    /* Header 필드 개수 (MR_HEADER_INDEX.eEND의 정렬번호) */
    private static int iHeaderLen = MR_HEADER_INDEX.eEND.ordinal();


    /**
     * function : resetDataBuffer
     * param    : void
     * return   : void
     * description: 프로그램 초기화시 데이터 버퍼를 Clear 한다
     */
    public static void resetDataBuffer() {
        // Drops any partial frame still waiting for its ';'.
        rDataBuf = "";
    }

    /**(stringKey:PWR,stringVal:1 => PWR:1 반환)
     * 키,값으로 된 Pair(쌍) 형태 문자열 만들기
     * @param stringKey  키단어
     * @param stringVal  키에 부여되는 값
     * @return "키" +"DELIM_KEYVAL(구분자)" + "값" 형태로 붙임
     */
    public static String makeKeyValPair(String stringKey, String stringVal) {
        // Neither part is escaped. A ',' or ':' inside either one would be split into extra fields
        // when parsed.
        return stringKey + mrProtocol.DELIM_KEYVAL + stringVal;
    }

    /**
     * 명령형식에 따른 해더 생성(해더만 생성함)
     * @param cmdType  명령타입("C":제어/"S":상태정보 등)
     * @param iBodyLen 바디데이터의 길이
     * @return        	"MR_PREFIX + 디바이스 명 + DELIM_DATA + 디바이스버전 + DELIM_DATA + 명령타입  + DELIM_DATA + 바디데이터의 길이 + DELIM_DATA"
     */
    public static String makeHeader(String cmdType, int iBodyLen) {
        // Four fields in MR_HEADER_INDEX order, ending with ',' so the body follows directly. With
        // version "000", makeHeader("C", 2) gives "#NR07,000,C,2,". iBodyLen counts key:value
        // pairs, not characters.
        String header = mrProtocol.MR_PREFIX + nrProtocol.VAL_DEVICE_NAME	+ mrProtocol.DELIM_DATA +
                DEV_VER + mrProtocol.DELIM_DATA +
                cmdType																+ mrProtocol.DELIM_DATA +
                iBodyLen	 														+ mrProtocol.DELIM_DATA;

        return header;
    }

    /**
     * 명령형식에 따른 해더 생성(해더만 생성함)
     * @param cmdType  명령타입("C":제어/"S":상태정보 등)
     * @param iBodyLen 바디데이터의 길이
     * @param MOD_VALUE 가습기 가습량을 HARU로 설정
     * @return        	"MR_PREFIX + 디바이스 명 + DELIM_DATA + 디바이스버전 + DELIM_DATA + 명령타입  + DELIM_DATA + 바디데이터의 길이 + DELIM_DATA + "MOD" + MOD_VALUE + DELIM_DATA"
     */
    public static String makeModheader(String cmdType, int iBodyLen, String MOD_VALUE) {
        // Adds a fifth field with no ':' between key and value. MOD_VALUE "60" with iBodyLen 1
        // gives "#NR07,000,C,1,MOD60,".
        String header   = mrProtocol.MR_PREFIX + nrProtocol.VAL_DEVICE_NAME	+mrProtocol.DELIM_DATA +
                DEV_VER	+mrProtocol.DELIM_DATA +
                cmdType																+ mrProtocol.DELIM_DATA +
                iBodyLen	 														+ mrProtocol.DELIM_DATA +
                mrProtocol.KEY_HC_MOD + MOD_VALUE + mrProtocol.DELIM_DATA;
        return header;
    }

    /**
     * 생성된 해더와 명령바디를 붙임:MR_TYPE_CONTROL(명령타입_제어) 명령을 생성함 제어 타입 명령 생성 - 명령
     * 타입만 정의하고 실제 메시지 본문은 받은 파라미터로 처리 함
     * @param stringKeyPairCmds  "키값1:value1,키값2:value2"형태
     * @param iBodyLen          바디 길이
     * @return		${MR_PREFIX}{DELIM_DATA}{cmdType}{DELIM_DATA}{iBodyLen}{DELIM_DATA}{stringKeyPairCmds}{MR_POSTFIX}
     */
    public static String makeControlCmd(String stringKeyPairCmds, int iBodyLen) {
        // With version "000", makeControlCmd("TMR:1", 1) gives "#NR07,000,C,1,TMR:1;".
        String ctrlCmd = makeHeader(mrProtocol.MR_CMD_CONTROL, iBodyLen) +
                stringKeyPairCmds +
                mrProtocol.MR_POSTFIX;
        return ctrlCmd;
    }

    /**
     * The caller's iBodyLen should be 2, one for each pair joined here.
     */
    public static String makeControlCmd_mod(String stringKeyPairCmds, String stringKeyPairCmds2, int iBodyLen) {
        String ctrlCmd = makeHeader(mrProtocol.MR_CMD_CONTROL, iBodyLen) +
                stringKeyPairCmds + mrProtocol.DELIM_DATA +
                stringKeyPairCmds2 +
                mrProtocol.MR_POSTFIX;
        return ctrlCmd;
    }

    /**
     * Four pairs in argument order; getPowerCmd passes 4.
     */
    public static String makeControlCmd_power(String stringKeyPairCmds, String stringKeyPairCmds2,
                                              String stringKeyPairCmds3,String stringKeyPairCmds4, int iBodyLen) {
        String ctrlCmd = makeHeader(mrProtocol.MR_CMD_CONTROL, iBodyLen) +
                stringKeyPairCmds +mrProtocol.DELIM_DATA+
                stringKeyPairCmds2+mrProtocol.DELIM_DATA+
                stringKeyPairCmds3+mrProtocol.DELIM_DATA+
                stringKeyPairCmds4+
                mrProtocol.MR_POSTFIX;
        return ctrlCmd;
    }

    public static String makeControlCmd_Mod(String stringKeyPairCmds, int iBodyLen, String MOD_VALUE) {
        String ctrlCmd = makeModheader(mrProtocol.MR_CMD_CONTROL, iBodyLen, MOD_VALUE) +
                stringKeyPairCmds +
                mrProtocol.MR_POSTFIX;
        return ctrlCmd;
    }

    /**
     * 전체 상태 요청 명령 생성
     * @return 생성된 명령 문자열
     */
    public static String getReqAllStateCmd() {
        // A single pair, so the count is 1. The result is "#NR07,000,S,1,REQ:ALL;".
        int iBodyLen = 1; /* "REQ:ALL" */
        String getAllCmd = makeHeader(mrProtocol.MR_CMD_STATE, iBodyLen)
                + makeKeyValPair(mrProtocol.KEY_REQUEST, mrProtocol.VAL_ALL) + mrProtocol.MR_POSTFIX;
        return getAllCmd;
    }

    /**
     * 전원 상태 설정 명령 생성(ON/OFF를 기준으로 명령어 생성)
     * @param powerOn true이면 전원 ON상태로 설정, false이면 전원 OFF상태로 설정
     * @return		 생성된 명령 문자열
     */
    //NR07 공기청정기는 PWR , MOD , HC , TMR 사용
    public static String getPowerCmd(boolean powerOn) {
        String sPwrCmd, sHCcmd, sMODcmd, sTMRcmd;
        // "0" here also serves as the manual-mode and timer-off value, so both directions send
        // MOD:0 and TMR:0. Power off gives "PWR:0,MOD:0,HC:0,TMR:0". The 4 passed below must
        // change if a pair is added.
        String sOffVal = mrProtocol.VAL_HC_OFF;

        if (powerOn == true) {
            sPwrCmd = mrProtocol.VAL_PWR_ON;
            sHCcmd = mrProtocol.VAL_HC_L;
            /* 사용자가 장치를 켰을때 기본으로 L상태로 켜지도록 */
        } else {
            sPwrCmd = mrProtocol.VAL_PWR_OFF;
            sHCcmd = mrProtocol.VAL_HC_OFF;
        }
        /*key와 Val를 동시에 생성함*/
        sPwrCmd = makeKeyValPair(mrProtocol.KEY_PWR, sPwrCmd);
        sMODcmd = makeKeyValPair(mrProtocol.KEY_HC_MOD, sOffVal);
        sHCcmd = makeKeyValPair(mrProtocol.KEY_HC, sHCcmd);
        sTMRcmd = makeKeyValPair(mrProtocol.KEY_TMR, sOffVal);
        /*PWR:1,MOD:0,HC:1,TMR:0*/
        return makeControlCmd_power(sPwrCmd, sMODcmd, sHCcmd, sTMRcmd, 4);
    }

    public static String getMODCmd(boolean auto) {
        String sMODcmd;

        // true sends MOD:1 (VAL_MOD_AUTO) and false sends MOD:0. No PWR pair is included.
        if (auto == true) {
            sMODcmd = mrProtocol.VAL_MOD_AUTO;

        } else {
            sMODcmd = mrProtocol.VAL_MOD_MANUAL;
        }

        sMODcmd = makeKeyValPair(mrProtocol.KEY_HC_MOD, sMODcmd);
        return makeControlCmd(sMODcmd, 1);
    }



    public static String getTimerCmd(EnumClass.TIMER_VALUE timerVal) {
        String sTMRcmd;
        // Only OFF, ONE, FOUR and EIGHT produce a frame. Any other value returns "", so callers
        // must check before sending. A null timerVal throws NullPointerException at the switch.
        switch (timerVal) {
            case OFF:
                sTMRcmd = nrProtocol.VAL_TMR_OFF;

                break;
            case ONE:
                sTMRcmd = nrProtocol.VAL_TMR_1H;
                break;
            case FOUR:
                sTMRcmd = nrProtocol.VAL_TMR_4H;
                break;
            case EIGHT:
                sTMRcmd = nrProtocol.VAL_TMR_8H;
                break;
            default:
                return "";
        }

        /*key와 Val를 동시에 생성함*/
        sTMRcmd = makeKeyValPair(mrProtocol.KEY_TMR, sTMRcmd);
        return makeControlCmd(sTMRcmd,1);
    }

    /**
     * HC 설정 명령 생성
     *  HC:#으로 설정후 MOD로 0과1의 상태로 전송해야 작동함
     * @param hcState 설정할 HC 상태
     * @param auto    true이면 MOD:1, false이면 MOD:0
     * @return 생성된 명령 문자열
     */
    public static String getHCCmd(EnumClass.HC_STATE hcState ,boolean auto) {
        String sHCcmd;
        String sMODcmd;

        if(auto ==true)
        {
            sMODcmd =mrProtocol.VAL_MOD_AUTO;
        }
        else
        {
            sMODcmd =mrProtocol.VAL_MOD_MANUAL;
        }

        // Unmapped states return "" and nothing is built. A null hcState throws
        // NullPointerException here.
        switch (hcState) {
            case OFF:
                sHCcmd = nrProtocol.VAL_HC_OFF;

                break;
            case L:
                sHCcmd = nrProtocol.VAL_HC_L;
                break;
            case M:
                sHCcmd = nrProtocol.VAL_HC_M;
                break;
            case H:
                sHCcmd = nrProtocol.VAL_HC_H;
                break;
            default:
                return "";
        }
        /*key와 Val를 동시에 생성함*/
        sMODcmd= makeKeyValPair(mrProtocol.KEY_HC_MOD, sMODcmd);
        // MOD goes before HC in the frame. For M with auto false and version "000", the result is
        // "#NR07,000,C,2,MOD:0,HC:2;".
        sHCcmd = makeKeyValPair(mrProtocol.KEY_HC, sHCcmd);
        return makeControlCmd_mod(sMODcmd,sHCcmd, 2);
    }

    /************************************************************************************************************/

    /**
     * 기능: 해더 길이(iHeaderLen)를 다시 설정함
     */
    public static void setProtocol() {
        /*해더 정보 변경 시 값이 달라질 수 있음(디바이스 버전관련)*/
        iHeaderLen = MR_HEADER_INDEX.eEND.ordinal();
    }



    /************************************************************************************************************/

    /**
     * 기능: 완성된 1개 명령을 분석하여 장치를 제어, '#'로 시작하고 ';'를 제외한 명령을 넘겨받아 분석함
     * @param cmdStr  전달 받은 명령
     */
    public static void processCommand(String cmdStr) {
        String[] cmds;
        String cmdKeyVal;
        String cmd, val;


        // Cleared first, so it is reset even when the frame is dropped below.
        NR07_DC.onProcessing = false;
        // With no BTDeviceListActivity instance, the frame is dropped unparsed.
        if (BTDeviceListActivity.instance == null) {
            return;
        }

        /* 해더 길이를 다시 계산하도록 함*/
        setProtocol();

        /*구분자','로 명령개체 1차 분리(각 개체는 키 + ":"+값로 이루어져 있음)*/
        cmds = cmdStr.split("[" + mrProtocol.DELIM_DATA + "]");

    /* **************************************************************************/
        /*명령 길이를 기반으로 명령 내용 확인*/
        if (cmds.length > NR07_Commands.iHeaderLen) { /* 디바이스 명령이 있을 경우(최소 1개명령 있음) */
            //cmds[3]은 해더의 바디 길이 위치로, 수신된 명령어 개수를 확인할 수 있음
            String allcheckVal = cmds[MR_HEADER_INDEX.eBODY_LEN.ordinal()];
            // "#NR07,000,S,2,PWR:1,HC:2" splits into six fields. Indexes 0 to 3 are the header,
            // and cmds[0] keeps the '#'. The loop reads indexes 4 and 5. It covers every field
            // present, and cmds[3] is only printed, never checked against that count. split drops
            // trailing empty fields, so a trailing ',' adds nothing.
            System.out.println("Allcheck값이 뭔지 확인 cmds[3]: "+cmds[MR_HEADER_INDEX.eBODY_LEN.ordinal()]+"Allcheck: "+allcheckVal);

            /*수신된 명령문자열을 확인하여 각 개체에서 '키'와 '값' 분리하기(키:값) */
            for (int i = NR07_Commands.iHeaderLen; i < cmds.length; i++) {   /* 잘려진 명령의 개체 갯수(cmds.length) 만큼 확인반복 */
                cmdKeyVal = cmds[i];

                // "PWR:1" gives val "1", while "PWR" and "PWR:" give "". Extra ':' parts are
                // ignored, so "R:60:G:80" yields cmd "R" and val "60".
                String[] keyNval = cmdKeyVal.split("[" + mrProtocol.DELIM_KEYVAL + "]");
                cmd = keyNval[0];
                if (keyNval.length > 1) {
                    val = keyNval[1]; /* '값'이 있는 경우 */
                }
                else {
                    val = "";
                }
                /**
                 *  상태 값 및 각 디바이스 상태 별로 처리할 작업 업데이트
                 */
            /* *****************************************************************************************************/
                if      (cmd.equals(mrProtocol.KEY_PWR)) {    //공통 부분임(전원이 들어오는 경우)
                    /**
                     * std_msg_comon POWER check
                     *전원일 경우 버튼의 위치조정
                     */
                    if (val.equals(mrProtocol.VAL_PWR_OFF)) {
                        // Recognised keys call through NR07_DC.instance, which must be non-null;
                        // only BTDeviceListActivity.instance is checked above. Values other than
                        // the listed ones are ignored.
                        NR07_DC.instance.pwrCheck(false);       //가습기 스위치 OFF되게 버튼 처리

                    }
                    else if (val.equals(mrProtocol.VAL_PWR_ON)) {
                        NR07_DC.instance.pwrCheck(true);        //가습기 스위치 ON되게 버튼 처리
                    }
                }
                /* *****************************************************************************************************/
                else if (cmd.equals(mrProtocol.KEY_HC_MOD)) {
                    /**
                     * MOD 자동 수동 check
                     */
                    if (val.equals(mrProtocol.VAL_MOD_MANUAL)) {
                        NR07_DC.instance.modCheck(false);
                    }
                    else if (val.equals(mrProtocol.VAL_MOD_AUTO)) {
                        NR07_DC.instance.modCheck(true);
                    }
                }
                /* *****************************************************************************************************/
                else if (cmd.equals(mrProtocol.KEY_HC)) {
                    /**
                     * HC L M H check
                     */
                    EnumClass.HC_STATE hc_state = EnumClass.HC_STATE.OFF;

                    // An unrecognised value leaves hc_state at OFF, and hcCheck is still called
                    // with OFF.
                    if (val.equals(mrProtocol.VAL_HC_OFF)) {
                        hc_state = EnumClass.HC_STATE.OFF;
                    }
                    else if (val.equals(mrProtocol.VAL_HC_L)) {
                        hc_state = EnumClass.HC_STATE.L;
                    }
                    else if (val.equals(mrProtocol.VAL_HC_M)) {
                        hc_state = EnumClass.HC_STATE.M;
                    }
                    else if (val.equals(mrProtocol.VAL_HC_H)) {
                        hc_state = EnumClass.HC_STATE.H;
                    }
                    NR07_DC.instance.hcCheck(hc_state);          //HC의 버튼모드 조정!
                }
                /* *****************************************************************************************************/
                else if (cmd.equals(mrProtocol.KEY_TMR)) {
                    /**
                     * Timer OFF, 1h, 2h/4h, 3h/8h check
                     */
                    EnumClass.TIMER_VALUE timer_state = EnumClass.TIMER_VALUE.OFF;

                    if (val.equals(mrProtocol.VAL_TMR_OFF)) {
                        timer_state = EnumClass.TIMER_VALUE.OFF;
                    }
                    else if (val.equals(mrProtocol.VAL_TMR_1H)) {
                        // "2" is shown as FOUR and "3" as EIGHT, the only non-off states
                        // getTimerCmd can send besides ONE.
                        timer_state = EnumClass.TIMER_VALUE.ONE;
                    }
                    else if (val.equals(mrProtocol.VAL_TMR_4H) ||
                            val.equals(mrProtocol.VAL_TMR_2H)    ) {
                        timer_state = EnumClass.TIMER_VALUE.FOUR;
                    }
                    else if (val.equals(mrProtocol.VAL_TMR_8H) ||
                            val.equals(mrProtocol.VAL_TMR_3H)    ) {
                        timer_state = EnumClass.TIMER_VALUE.EIGHT;
                    }
                    else {
                        // Skips this pair only, so the pairs after an unknown timer value in the
                        // same frame are still handled.
                        continue;

                    }
                    NR07_DC.instance.tmrCheck(timer_state);          //타이머 버튼 조정
                }
                /* *****************************************************************************************************/
                else if (cmd.equals(mrProtocol.KEY_WATER)) {
                    /**
                     * WTR 0=정상 1=물없음
                     */
                    if (val.equals(mrProtocol.VAL_WTR_NORMAL)) {
                        // VAL_WTR_NONE_E ("3") and other values are ignored.
                        NR07_DC.instance.wtrCheck("0");  //물이 차 있음
                    }
                    else if (val.equals(mrProtocol.VAL_WTR_NONE)) {
                        NR07_DC.instance.wtrCheck("1");   //현재 물이 존재하지 않음.
                    }
                }
                else if (cmd.equals(mrProtocol.KEY_TIMEREND))
                {
                    /**
                    * 타이머 종료시 자동으로 전원끄기 체크
                     */
                    // tmrend always receives false, and only when the value is "1"; other values
                    // do nothing.
                    if (val.equals(mrProtocol.VAL_TMREND))
                    {
                        NR07_DC.instance.tmrend(false);

                        Log.d(TAG,"타이머가 종료되었..");
                    }
                }
                else if (cmd.equals(mrProtocol.KEY_HUMI)) {       //습도체크
                    // Stored and passed as the raw string, not parsed. It is "" when the pair has
                    // no value.
                    mrProtocol.VAL_HUMI = val;

                    NR07_DC.instance.humi_change(val);
                }
                else if (cmd.equals(mrProtocol.KEY_TEMP)) {       //온도 체크
                    mrProtocol.VAL_TEMP = val;

                    NR07_DC.instance.temp_change(val);
                }
                else if (cmd.equals(mrProtocol.KEY_TILT)) {  //TILT(쓰러졌을때!!)
                    // Both branches pass the value unchanged, and anything other than "0" or "1"
                    // is dropped. The PA branch below does the same.
                    if (val.equals(mrProtocol.VAL_TILT_ON)) {
                        NR07_DC.instance.TILTcheck(val);           //가습기 틸트(넘어짐)버튼 ON

                    }
                    else if (val.equals(mrProtocol.VAL_TILT_OFF)) {
                        NR07_DC.instance.TILTcheck(val);          //가습기 틸트(넘어짐)버튼 OFF
                    }
                }
                /* *****************************************************************************************************/
                else if (cmd.equals(mrProtocol.KEY_PA)) {  //도어 열림 체크
                    if (val.equals(mrProtocol.VAL_PA_ON)) {
                        NR07_DC.instance.PAcheck(val);           //도어열림을 알려준다.!
                    }
                    else if (val.equals(mrProtocol.VAL_PA_OFF)) {
                        NR07_DC.instance.PAcheck(val);             //도어가 닫혀져 있다.!
                    }
                }
                /* *****************************************************************************************************/
                else if (cmd.equals(mrProtocol.KEY_ERROR)) {    //에러내용 확인(일종의 메세지)
                    /**
                     * 에러가 발생
                     */
                    System.out.println("에러발생");
                    // Only these six codes reach errorcheck; any other code is only printed.
                    if (val.equals("101"))      //에러 101확인
                        NR07_DC.instance.errorcheck(val);
                    else if (val.equals("102")) //에러 102확인
                        NR07_DC.instance.errorcheck(val);
                    else if (val.equals("103")) //에러 103확인
                        NR07_DC.instance.errorcheck(val);
                    else if (val.equals("801")) //에러 801확인
                        NR07_DC.instance.errorcheck(val);
                    else if (val.equals("802")) //에러 802확인
                        NR07_DC.instance.errorcheck(val);
                    else if (val.equals("803")) //에러 803확인
                        NR07_DC.instance.errorcheck(val);

                }
                /* *****************************************************************************************************/
                else
                    if(cmd.equals(mrProtocol.KEY_RES_DINFO))
                {
                    /**
                     * 디바이스 응답이 왔을경우
                     */

                    if(val.equals(arProtocol.VAL_DEVICE_NAME))
                    {
                    }
                }
            }
        }
    }

    /**
     * 기능: 장치에서 전달받은 데이터중, '#'로 시작해 ';'로 끝나는 메시지를 분리함. 완성되지 않은 나머지는 버퍼에 남김.
     *       분리한 명령을 processCommand 에 전달하는 함수
     *       장치에서 데이터가 전달되면 이 함수가 호출되도록 하여 저장 및 남은 사용자 어플 처리를 한다
     * @param readMessage  수신된 원본 메시지
     * @return result      장치로 부터 수신한 메시지 중, 처리된 명령만 추출한 메시지
     */
    public static String handleCommand(String readMessage) {
        //#-app-s-41-PWR:1,MOD:1,HALO:0,HUMI:40,TEMP:26,FANSPEED:0,REQ:ALL;
        String[] cmdSet;
        // Splits a received chunk into frames that start with '#' and end with ';'. A frame may
        // span calls: "#NR07,000,S," followed by "1,PWR:1;" is joined and processed as
        // "#NR07,000,S,1,PWR:1" on the second call. Returns the processed frames, newest first,
        // joined by "\n".
        String extractedCmd = "";
        String result ="";
        int codeCnt = 0;
        int bStx = 0;
        int bEtx = 0;
        int i = 0;


        // Whitespace and NUL are removed everywhere, including inside values.
        extractedCmd = readMessage.replaceAll("[ \t\n\r\0]", "");
        /*NOTE: 명령시작과 끝을 데이터 부분에 사용하는 경우가 있질 않도록 프로토콜 작성 필요*/
        if (extractedCmd.length() < 1) return "";

        // split drops trailing empty pieces, so "#A;#B;" gives 2 pieces and a lone ";" gives none.
        // A leading ';' keeps an empty first piece.
        cmdSet = extractedCmd.split("[" + mrProtocol.MR_POSTFIX + "]");

        codeCnt = cmdSet.length;      //';'로 나뉜 명령이 몇개인지 확인
        i = 0;

        // stx 와 etx의 앞/뒤 조합이 맞는지 확인
        if (extractedCmd.charAt(0) == mrProtocol.MR_POSTFIX.charAt(0))
        {

            // A leading ';' closes a frame left in rDataBuf by the previous call. The buffer is
            // processed only if it starts with '#', and it is cleared either way.
            if (rDataBuf.length()>= 1 && rDataBuf.charAt(0)== mrProtocol.MR_PREFIX.charAt(0))
            {
                processCommand(rDataBuf); /* 명령을 분석 처리하기 위해 호출 */
                result =rDataBuf;

            }
            resetDataBuffer();         /* 처리된 마지막 데이터를 삭제함 */
            bStx = 1;                  /* 첫 번째(빈) 항목은 건너뜀 */

            // For a lone ";", cmdSet is empty, so this return must come before any indexing.
            if (extractedCmd.length() == 1)
                return result;         /* 만약 비어 있는 메시지가 들어오면, 복구 프레임만 처리*/
        }

        /********************************************/
        if (extractedCmd.charAt(extractedCmd.length() - 1) != mrProtocol.MR_POSTFIX.charAt(0)) {
            /* 정상 데이터가 아닌 경우 */
            if (codeCnt > 1) { //마지막에 한개를 빼고 사용 할 것이기 때문에 1개 이상 명령이 있을시 처리
                /*처리되지 않은 마지막 명령을 rDataBuf로 복원 시킴*/
                cmdSet[bStx] = rDataBuf + cmdSet[bStx];
                // Without a trailing ';', the last piece is incomplete. rDataBuf is joined to the
                // first piece to be processed here, and the last piece is stored afterwards. With
                // rDataBuf "#A,", the chunk "X;#B,1" processes "#A,X" and keeps "#B,1".
                resetDataBuffer();
            }
            // codeCnt now excludes the incomplete last piece.
            codeCnt--;
            // Nothing complete remains, so a chunk such as "#NR07,000,S," is appended to rDataBuf
            // and nothing is processed.
            if (codeCnt == 0) {
                // 마지막 대기값 처리
                rDataBuf = rDataBuf + cmdSet[cmdSet.length - 1];
                /* 처리되지 않은 마지막 명령을 rDataBuf로 복원 시킴 */
                return result;
            }
            bEtx = 1;
        }
        /*******************************************/
        i = bStx;
        while (i < codeCnt) {
            // rDataBuf is non-empty here only for the first piece of a chunk that ends with ';'
            // and has no leading ';'.
            String s = rDataBuf;
            s += cmdSet[i];

            resetDataBuffer(); //데이터 버퍼 초기화

            // Pieces not starting with '#' are discarded, along with any buffered text joined to
            // them.
            if (!s.isEmpty() && s.charAt(0) == mrProtocol.MR_PREFIX.charAt(0)) { //if문에서 명령을 제대로 구분해서 받아 왔는지 확인
                result = s + "\n" + result;
                processCommand(s);
                if (NR07_DC.instance != null) {
                    // allcheck drops by one per processed frame and stops at 0. This is skipped
                    // when NR07_DC.instance is null.
                    if (NR07_DC.allcheck > 0) {       //값 찾기 요청 횟수 감소
                        NR07_DC.allcheck--;
                    }
                    System.out.println("값 찾기 allchek: " + NR07_DC.allcheck);
                }
            }
            i++;
        }

        // The incomplete tail waits in rDataBuf for the next call.
        if (bEtx == 1) { /* 마지막 명령이 ';'로 끝나지 않았으면 rDataBuf에 저장함 */
            /*현재 버퍼상태에 명령의 마지막값 추가로 연결*/
            rDataBuf = rDataBuf + cmdSet[cmdSet.length - 1];
        }
        return result;
    }
}
