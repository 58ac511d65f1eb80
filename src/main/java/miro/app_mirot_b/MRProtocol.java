package miro.app_mirot_b;

import android.support.annotation.ColorRes;

/**
 * Protocol constants plus one device's identity. DELIM_DATA, DELIM_KEYVAL and MR_POSTFIX are put
 * inside regex character classes by NR07_Commands, and MR_PREFIX/MR_POSTFIX are read with
 * charAt(0), so each must stay a single character. Non-final fields can be reassigned by
 * subclasses such as NR07Protocol, and every instance keeps its own copy.
 */
public class MRProtocol {
    public String TAG = "MRProtocol";
    private final boolean D = true;

    //delimeter (구분자)
    public String DELIM_KEYVAL = ":",
    /*명령의 끝을 알리기 위해 데이터 안에서는 사용되지 않는 문자 사용을 제안함*/
    DELIM_DATA = ",";
    //데이터의 처음을 알림
    public final String MR_PREFIX = "#";
    //데이터의 끝을 알림(공기청정기에서는 응답의 끝을 알릴때 사용 됨)
    public final String MR_POSTFIX = ";";

    //ALL요청의 경우 17로 설정
    public String VAL_ALL_REQ = "17";
    //응용 해더 마지막 값
    /*NOTE: Ordinal(정렬번호)이 필요한 이유로 HEADER_INDEX를 enum으로 선언(mr_header_index 열거형 선언)*/
    /*마지막 enum 값은 해더의 마지막에 ','적지 않기 위해
     * loop문 등에서 마지막에 ',' 적지 않기 위해 loop들어 가기 전에 사용함 (설정 하지 않은 경우 문제가 있음)*/
    public HEADER_INDEX HEADER_TAIL = MR_HEADER_INDEX.eEND; //해더 마지막 값을 명시 (설정하지 않으면 문제가 생길 수 있음)

    //공통사용 device_name (항상 동일)- 디바이스 정보 요청명령어(WHO 명령어에서)
    public String VAL_COMMON_DN = "ANY",
    //응용 해더 1번째 위치	- 디바이스 정보 요청명령어(WHO 명령어에서)
    KEY_REQ_DINFO = "WHO",
    //응용 해더 2번째 위치	- '?'가 오면 현재 연결된 디바이스정보 와'IAM'명령어로 자신의정보를 알려주며 device_ver, device_description을 추가적으로 명시할 수 있다
    VAL_REQ_DINFO = "?",
    //응용 해더 2번째 위치
    KEY_RES_DINFO = "IAM",
    //DEVICE_NAME_VALUE (매 제품/ 버전 마다 다를 수 있음)
    VAL_DEVICE_NAME = "NR08",  //디바이스 이름 ***
    //명령 타입 제어 명령(문서에서 "C")
    MR_CMD_CONTROL = "C",
    //상태 정보 명령(문서에서 "S")
    MR_CMD_STATE = "S",
    //이벤트추출 명령(문서에서 "E")
    MR_CMD_EVENT = "E",
    //교체 정보 리포트 명령(문서에서 "M")
    MR_CMD_MANAGE = "M";

    //키,값을 쌍으로 쓰는 명령(상태, 이벤트, 교체정보 등 다양함)에서 키에 속하는 데이터값
    public String KEY_REQUEST = "REQ";
    //key(명령)에 따라 VALUE가 달라짐(Error code는 일정 형식을 따름(3자리 (혹은 그 이상)-앞 두글자는 종류 (1xx , 8xx), 그 뒤는 디바이스마다 사용 할 수 있음))
    public final String KEY_ERROR = "ERR",
            KEY_PWR = "PWR",
            //PWR = Power(전원)
            KEY_HC = "HC",
            //      HC = Humidify Control(가습)
            KEY_HC_MOD = "MOD",
            //      MOD = 자동/수동 모드
            KEY_MOD1 = "HARU1",        //(가습기 1번 모드)
            KEY_MOD2 = "HARU2",        //(가습기 2번 모드)
            KEY_MOD3 = "HARU3",        //(가습기 3번 모드)
            KEY_TMR = "TMR",
            //TMR = Timer(타이머)
            KEY_MOOD = "LM",
            //LM = LED Mood-색상+밝기- 1DIMIT RGB LED
            KEY_MOOD_LC = "LC",
            //LC = LED Color Mood-색상     LM-LC
            KEY_MOOD_LB = "LB",
            //LB = LED Brightness Mood       LC-LB
            //밝기 (조색과 밝기는 관련 있음..!! 문제 될 수 있음!)
            KEY_MUTE = "MU",
            //MU = Mute- 가습기용
            KEY_WATER = "WTR",
            //WTR = 가습수조 없음!!(정상 => 0 물없음(가습기 토출해야 하는데 물이 없을 시 호출) => 1)
            KEY_LONGTIME = "LT",
            //LT = Long time check(장시간 체크)-상태 정보 응답, 사용자 확인요청으로 상태 요청 시 응답
            KEY_TIMEREND = "TMREND",
            //타이머 종료를 알리는 코드
            KEY_HUMI = "HUMI",
    //현재습도
    KEY_TEMP = "TEMP",
    //현재온도
    KEY_TILT = "TILT",
    //"틸트스위치 동작 체크(1- 넘어짐, 0바로 섬)"용
    KEY_PA = "PA";
    //도어 열림 체크 (1= 열림 0= 닫힘)

    public final String VAL_TILT_OFF = "0",
    VAL_TILT_ON = "1",
            VAL_PA_OFF = "0",
            VAL_PA_ON = "1";
    /**
     * Power, HC, mode and timer values reuse the strings "0" and "1", so a received value only has
     * meaning after its key is matched. getPowerCmd sends VAL_HC_OFF as the MOD and TMR value,
     * which relies on it equalling VAL_MOD_MANUAL and VAL_TMR_OFF. NR07_Commands overwrites
     * VAL_HUMI and VAL_TEMP with the last received reading.
     */
    public String VAL_ALL = "ALL",
    // ALL (전체 의미)
    VAL_PWR_OFF = "0",
            VAL_PWR_ON = "1",
            VAL_HC_OFF = "0",
            VAL_HC_L = "1",
            VAL_HC_M = "2",
            VAL_HC_H = "3",
            VAL_MOD_AUTO = "1",
            VAL_MOD_MANUAL = "0",
            VAL_MOD_HARU1 = "60",
            VAL_MOD_HARU2 = "40",
            VAL_MOD_HARU3 = "20",
            VAL_HUMI = "",    //현재습도
    VAL_TEMP = "",   //현재온도
            VAL_TMR_OFF = "0",
            VAL_TMR_1H = "1",   //1시간
            VAL_TMR_2H = "2",   //2시간
            VAL_TMR_3H = "3",   //3시간
            VAL_TMR_4H = "4",   //4시간
            VAL_TMR_5H = "5",
            VAL_TMR_6H = "6",
            VAL_TMR_7H = "7",
            VAL_TMR_8H = "8",
            VAL_TMR_9H = "9",
            VAL_TMREND = "1",
            VAL_MOOD_OFF = "0",
            VAL_MOOD_ON_RANDOM = "1",
            VAL_MOOD_ON_FIXED = "2",    //가습기 혹은 청정기
            VAL_MOOD_ON_SELECTED = "3",
            VAL_MOOD_LC = "0";
    /**
     * Final, so subclasses cannot override these.
     */
    public final String VAL_MOOD_LB_1 = "5",
            VAL_MOOD_LB_2 = "4",
            VAL_MOOD_LB_3 = "3",
            VAL_MOOD_LB_4 = "2",
            VAL_MOOD_LB_5 = "1",
            VAL_MUTE_ON = "1",
            VAL_MUTE_OFF = "0",
            VAL_WTR_NORMAL = "0",
            VAL_WTR_NONE = "1",
            VAL_WTR_NONE_E = "3",
            VAL_LT_SET = "1";       //장시간 체크(가습량 변경)
    //장시간 체크(가습기 혹은 제습기, 공기청정기에서도 사용 가능 - 뮤트 설정할 때 물넣고 그 날 밤 부터 체크/ 켰을 때 체크(켰을 때는 전날 것도 암)
    public String VAL_DEVICE_UUID = "",
            VAL_DEV_VER = "000"; //디바이스 버전 (매 제품/ 버전 마다 다를 수 있음)



    /**
     * Only this instance changes. NR07_Commands reads the version once, from
     * WhoControl.curProtocol, when that class is initialised.
     */
    public void setDevVer(String ver)
    {
        VAL_DEV_VER = ver;
    }

    public String getDevVer() { return VAL_DEV_VER; }

    public void setDeviceName(String name)
    {
        VAL_DEVICE_NAME = name;
    }

    public String getDeviceName() { return VAL_DEVICE_NAME; }

    public void setUUID(String uuid) {
        VAL_DEVICE_UUID = uuid;
    }

    public String getUUID() { return VAL_DEVICE_UUID; }

    /**
     * Each entry pairs an Android colour resource for the UI with the RGB string sent to the
     * device, with channels from 0 to 100. The RGB strings use ':' internally, the same character
     * as DELIM_KEYVAL. eLC_00 has no RGB string.
     */
    public enum VAL_MOOD_LC_LIST {
        eLC_00(R.color.button_default, ""),
        //    R(0-100)   /  G(0-100)   /   B(0-100)
        eLC_01(R.color.color_ice_white, "R:60:G:80:B:30"),
        eLC_02(R.color.color_yellow_white, "R:100:G:100:B:30"),
        eLC_03(R.color.color_lime, "R:60:G:85:B:10"),
        eLC_04(R.color.color_yellow_green, "R:65:G:100:B:5"),
        eLC_05(R.color.color_dawn_blue, "R:50:G:100:B:50"),
        eLC_06(R.color.color_emerald_green, "R:10:G:60:B:30"),
        eLC_07(R.color.color_blue, "R:20:G:90:B:70"),
        eLC_08(R.color.color_lilac_magenta, "R:55:G:50:B:50"),
        eLC_09(R.color.color_cherry_blossom, "R:100:G:50:B:50"),
        eLC_10(R.color.color_pale_peach_white, "R:100:G:100:B:40"),
        eLC_11(R.color.color_grapefruit, "R:100:G:50:B:10"),
        eLC_12(R.color.color_candle, "R:100:G:70:B:0");


        /**
         * A resource id, not an ARGB value.
         */
        @ColorRes
        private final int colorId;
        private final String deviceRGB;

        VAL_MOOD_LC_LIST(@ColorRes int colorId, String deviceRGB) {
            this.colorId = colorId;
            this.deviceRGB = deviceRGB;
        }

        /**
         * color must be the two-digit suffix. "05" gives eLC_05, while "5" or null end up as an
         * unknown name and valueOf throws IllegalArgumentException.
         */
        public static VAL_MOOD_LC_LIST findColor(String color) {
            return
                    valueOf("eLC_" + color);
        }

        @Override
        public String toString() {
            // eLC_07 gives "07", so findColor(c.toString()) returns c for every constant.
            String[] split = name().split("[_]");
            return split[1];
        }

        @ColorRes
        public int getColorId() {
            return colorId;
        }

        public String getDeviceRGB() {
            return deviceRGB;
        }
    }
}
