/*
 * Rebuilds ';'-terminated commands from received text chunks and keeps an unfinished trailing
 * piece in a static buffer between calls. Each finished piece that starts with '#' is returned and
 * passed to processCommand. processCommand picks the older or MR protocol from markers in the
 * command, then records the device version and, for MR only, the device name. All callers share
 * one buffer and one protocol choice.
 */
package miro.app_mirot_b;

public class WhoControl
{
    private static final String TAG = "WhoControl";
    private static final boolean D = true;

    private static final MRProtocol mrProtocol = new MRProtocol();
    private static final PreProtocol preProtocol = new PreProtocol();
    private static boolean bPreProtocol = true;
    public static MRProtocol curProtocol = preProtocol;
    /**
     * Number of header fields before the data fields, taken from the current protocol's eEND
     * ordinal.
     */
    private static int iHeaderLen = PRE_HEADER_INDEX.eEND.ordinal();

    /**
     * Holds text of a command not yet ended by ';' until a later chunk completes it.
     */
    private static String rDataBuf ="";

    public static void resetDataBuffer()
    {
        rDataBuf = "";
    }

    public static String uuid;
    public static void uuidset(String uuid) //receive uuid
    {
        WhoControl.uuid = uuid;
    }
    public String uuidget() //return uuid
    {
        return uuid;
    }

    ////////////////////////////////////////////////////////////
    public static void setPreProtocol(boolean bSet) //프로토콜 결정
    {
        // The protocol object and the header length are switched together, so fields are indexed
        // with the header size of the chosen protocol.
        bPreProtocol = bSet;
        if(bPreProtocol)
        {
            curProtocol = preProtocol;
            iHeaderLen = PRE_HEADER_INDEX.eEND.ordinal();
        }
        else
        {
            curProtocol = mrProtocol;
            iHeaderLen = MR_HEADER_INDEX.eEND.ordinal();
        }
    }

    private static void processCommand(String command)
    {
        // The protocol is detected before the split so that the newly chosen protocol's delimiter
        // is used.
        if(BTDeviceListActivity.instance == null) return;

        if(command.contains(preProtocol.VAL_DEVICE_NAME))
        {
            if(!bPreProtocol) // 마이크로 이면서 응답값은 HC인 경우
            {
                setPreProtocol(true);
            }
        }else if(bPreProtocol)
        {
            if(command.contains(mrProtocol.KEY_RES_DINFO))
            {
                setPreProtocol(false);
            }
        }

        // Brackets make the delimiter a regex character class, so ':' matches literally.
        String[] recvFields = command.split("[" + curProtocol.DELIM_DATA + "]"); // DELIM_DATA 구분자로 분할

        // For example, "#CPLT:V1:R" splits into three fields, which is more than the older header
        // length of 2, so "V1" is the version.
        if(recvFields.length > iHeaderLen)
        {
            String devVer = recvFields[1];
            curProtocol.setDevVer(devVer);
        }

        if(bPreProtocol == false)
        {
            // 필드 중 기기 정보 키를 찾아 기기 이름 설정
            for(int index = iHeaderLen; index < recvFields.length; index++)
            {
                // A field without a delimiter gets an empty value.
                String[] keyVal = recvFields[index].split("[" + curProtocol.DELIM_KEYVAL + "]");
                String key = keyVal[0];
                String val = "";
                if(keyVal.length > 1){ val = keyVal[1]; }

                if(key.equals(curProtocol.KEY_RES_DINFO))
                {
                    curProtocol.setDeviceName(val);
                }
            }
        }
    }

    public static String checkDeviceType(String value)
    {
        // Spaces, tabs, line breaks and NULs are removed first.
        String replaceTest = value.replaceAll("[ \t\n\r\0]", "");
        if(replaceTest.length() < 1)
        {
            return "";
        }

        String output ="";
        // Trailing empty strings are dropped: ";#A;" gives ["", "#A"].
        String[] afterBegin = replaceTest.split("[;]"); // ; 를 받아서  split 처리

        int ableLen = afterBegin.length;
        int loopStart = 0;
        int loopEnd = ableLen;
        boolean bTailLeft = false;

        // A leading ';' closes the buffered text, which counts as a command only if it starts with
        // '#'.
        if(replaceTest.charAt(0) == ';') //value 첫 글자가 ; 라면
        {
            if(rDataBuf.length() >= 1) //길이가 1이상일때 첫글자가 # 이라면
            {
                if (rDataBuf.charAt(0) == '#')
                {
                    processCommand(rDataBuf);
                    output = rDataBuf; //버퍼 문자열을 output에 저장
                }
            }
            resetDataBuffer();

            if(replaceTest.length() == 1) //; 한 글자뿐이라면
            {
                return output;
            }
            else
            {
                loopStart = 1;
            }
        }

        if( replaceTest.charAt(replaceTest.length() -1 ) != ';' ) //마지막 글자가 ; 가 아닌 경우 (마지막 조각은 미완성)
        {
            // For example, with buffer "#CP", the chunk "LT;#A" makes "#CPLT" complete and leaves
            // "#A" as the new buffer.
            if(loopEnd > 1)
            {
                afterBegin[loopStart] = rDataBuf + afterBegin[loopStart];
                resetDataBuffer();
            }

            loopEnd--;
            // A single piece with no ';' is only appended to the buffer.
            if(loopEnd == 0)
            {
                rDataBuf += afterBegin[afterBegin.length - 1];
                return output;
            }

            bTailLeft = true;
        }

        String buf;

        for(int index = loopStart; index < loopEnd; index++) //완성된 조각마다 반복
        {
            // The buffer is still non-empty here only when the chunk ends with ';', and then it
            // joins the first piece.
            buf = rDataBuf + afterBegin[index];
            resetDataBuffer();

            if(buf.length() > 0 && buf.charAt(0) == '#') //# 로 시작하는 명령
            {
                // Later commands are put first, and each is followed by a newline.
                output = buf + "\n" + output;
                processCommand(buf);
            }
        }

        if(bTailLeft) //마지막 미완성 조각을 버퍼에 보관
        {
            rDataBuf += afterBegin[afterBegin.length-1];
        }

        return output;

    }
}
