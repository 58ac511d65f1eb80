package miro.app_mirot_b;

/**
 * 기업용 데이터 해더 구조 열거형(enum)
 * - mrProtocol에서 int index = 키값.ordinal()로 사용
 */
enum MR_HEADER_INDEX implements HEADER_INDEX {
    //디바이스 이름      	//디바이스버전정보   	//명령타입	//데이터 길이
    eDEVICE_NAME,
    eDEVICE_VER,
    eCMD_TYPE,
    eBODY_LEN,
    /**
     * Must stay last: its ordinal, 4, is the header field count used when parsing.
     */
    eEND; //마지막에 ','적지 않기 위해 loop문 등에서 사용

    @Override
    public int findCmdTypeIndex() {
        return eCMD_TYPE.ordinal();
    }
}
