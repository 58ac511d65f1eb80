/*
 * Builds the text frames sent to the device and parses the frames it sends back. Outgoing commands
 * start with "#", end with ";", and join a header from makeHeader with key/value pairs, using the
 * fields of whichever protocol curProtocol holds. Incoming text goes to handleCommand, which
 * splits it on ";" and keeps an unterminated tail in rDataBuf across calls. It passes each
 * complete "#" frame to processCommand. processCommand picks the protocol from the device name in
 * the frame, then hands each key's value to NR08_DC.instance. bPreProtocol, curProtocol and
 * iHeaderLen are shared static state, and setPreProtocol changes all three together.
 */
package miro.app_mirot_b;

import android.support.annotation.ColorRes;

import miro.app_mirot_b.DeviceControl.EnumClass;
import miro.app_mirot_b.DeviceControl.NR08_DC;

public class Commands
{
	public static NR08_DC nrinstance;
	// Debugging
	private static final String TAG = "NR08Commands";
	private static final boolean D = true;

	/**
	 * Holds the unfinished part of a frame between handleCommand calls until a later ";" completes
	 * it.
	 */
	private static String rDataBuf = "";

	// Protocol definitions
	private static final MRProtocol mrProtocol = new MRProtocol();
	private static final PreProtocol preProtocol = new PreProtocol();

	/**
	 * Read once, when the class initialises, so later changes to WhoControl.curProtocol are not
	 * seen here.
	 */
	private static final String DEV_VER = WhoControl.curProtocol.getDevVer();

	public interface OnStatusResponse
	{
		void onStatusResponse();
	}
	private static OnStatusResponse mListener;

	private static boolean bOnStatusLoading = false;

	private static boolean bPreProtocol = true;
	public static MRProtocol curProtocol = preProtocol;
	/**
	 * The number of leading header tokens in a split frame, taken from the eEND ordinal of the
	 * matching header enum; key/value parsing starts at this index.
	 */
	private static int iHeaderLen = PRE_HEADER_INDEX.eEND.ordinal();

	/**
	 * 현재 연결된 장치가 "PRE" NR08 이면 {@code true}, "MR" NR08 이면 {@code false}
	 */
	public static boolean isPreProtocol() {
		return bPreProtocol;
	}

	/**
	 * The only place the protocol changes; keep the header length in step with curProtocol, or
	 * processCommand will read header tokens as keys.
	 */
	public static void setPreProtocol(boolean bPreProtocol) {
		Commands.bPreProtocol = bPreProtocol;
		if (Commands.bPreProtocol) {
			curProtocol = preProtocol;
			iHeaderLen = PRE_HEADER_INDEX.eEND.ordinal();
		} else {
			curProtocol = mrProtocol;
			iHeaderLen = MR_HEADER_INDEX.eEND.ordinal();
		}
	}

	public static void resetDataBuffer()
	{
		rDataBuf = "";
	}

	/**
	 * Uses mrProtocol fields whatever curProtocol is, so the request is the same in either mode.
	 */
	public static String getDevInfoCmd() {
		// 기기 정보 요청은 항상 MR 프로토콜 필드로 만든다.
		return "#"
				+ mrProtocol.VAL_COMMON_DN+ mrProtocol.DELIM_DATA
				+ DEV_VER+ mrProtocol.DELIM_DATA
				+ mrProtocol.MR_CMD_STATE+ mrProtocol.DELIM_DATA
				+ "1"+ mrProtocol.DELIM_DATA
				+ mrProtocol.KEY_REQ_DINFO+ mrProtocol.DELIM_KEYVAL+ mrProtocol.VAL_REQ_DINFO
				+ ";";
	}

	public static String makeKeyValPair(String _key, String _value) {
		return _key+ curProtocol.DELIM_KEYVAL+ _value;
	}

	/**
	 * A PRE header is "#", name, delimiter, type, delimiter, and _size is ignored. An MR header
	 * also inserts DEV_VER before the type and the pair count after it.
	 */
	public static String makeHeader(String _cmdType, int _size) {
		String ret = "#"
				+ curProtocol.VAL_DEVICE_NAME + curProtocol.DELIM_DATA;
		// bPreProtocol == true 면 DEVVER 가 생략됨.. 싱크도 일부 생략;
		ret += bPreProtocol ? _cmdType:DEV_VER+curProtocol.DELIM_DATA+_cmdType+curProtocol.DELIM_DATA+_size;
		ret +=curProtocol.DELIM_DATA;
		return ret;
	}

	/**
	 * _size is the number of key/value pairs in keyValPair; only the MR header writes it.
	 */
	public static String makeControlCmd(String keyValPair, int _size) {
		return makeHeader(curProtocol.MR_CMD_CONTROL, _size) + keyValPair + ";";
	}

	/**
	 * Returns the Resource ID of the Mood L.C Color of the given
	 * {@code MOOD_COLOR}.
	 *
	 * @param _color specifies the Mood L.C Color.
	 *
	 * @return the Resource ID of the Mood L.C Color
	 */
	public static @ColorRes int getColorId(EnumClass.MOOD_COLOR _color) {
		// Relies on MOOD_COLOR and VAL_MOOD_LC_LIST declaring their constants in the same order; a
		// MOOD_COLOR ordinal past the end of the list throws ArrayIndexOutOfBoundsException.
		MRProtocol.VAL_MOOD_LC_LIST mood = MRProtocol.VAL_MOOD_LC_LIST.values()[_color.ordinal()];

		return mood.getColorId();
	}

	public static String getDeviceRGB(EnumClass.MOOD_COLOR _color) {
		MRProtocol.VAL_MOOD_LC_LIST mood = MRProtocol.VAL_MOOD_LC_LIST.values()[_color.ordinal()];

		return mood.getDeviceRGB();
	}

	public static String getColorCode(EnumClass.MOOD_COLOR _color) {
		MRProtocol.VAL_MOOD_LC_LIST mood = MRProtocol.VAL_MOOD_LC_LIST.values()[_color.ordinal()];

		// The colour code is the second "_"-separated part of the constant name, so a name "A_B_C"
		// gives "B"; a name without "_" throws.
		String[] keys = mood.name().split("[_]");

		return keys[1];
	}

	public static String getReqAllStateCmd() {
		return makeHeader(curProtocol.MR_CMD_STATE, 1)
				+ makeKeyValPair(curProtocol.KEY_REQUEST, curProtocol.VAL_ALL)
				+ ";";
	}

	public static String getPowerCmd(boolean _onOff) {
		String val = _onOff
				? curProtocol.VAL_PWR_ON
				: curProtocol.VAL_PWR_OFF;

		return makeControlCmd(makeKeyValPair("PWR", val), 1);
	}

	public static String getSoundCmd(boolean _onOff) {
		String val = _onOff
				? curProtocol.VAL_MUTE_OFF
				: curProtocol.VAL_MUTE_ON;

		return makeControlCmd(makeKeyValPair("MU", val), 1);
	}

	/**
	 * A state with no matching case returns an empty string instead of a command, and a null state
	 * throws in the switch.
	 */
	public static String getHcCmd(EnumClass.HC_STATE _state)
	{
		String state = "";
		switch(_state)
		{
			case OFF :
				state = curProtocol.VAL_HC_OFF;
				break;
			case L :
				state = curProtocol.VAL_HC_L;
				break;
			case M :
				state = curProtocol.VAL_HC_M;
				break;
			case H :
				state = curProtocol.VAL_HC_H;
				break;
			default :
				return "";
		}
		return makeControlCmd(makeKeyValPair("HC", state), 1);
	}

	public static String getTimerCmd(EnumClass.TIMER_VALUE _time)
	{
		String val = "";
		switch(_time)
		{
			case OFF :
				val = curProtocol.VAL_TMR_OFF;
				break;
			case ONE :
				val = curProtocol.VAL_TMR_1H;
				break;
			case FOUR :
				val = curProtocol.VAL_TMR_4H;
				break;
			case EIGHT :
				val = curProtocol.VAL_TMR_8H;
				break;
			default :
				return "";
		}
		return makeControlCmd(makeKeyValPair("TMR", val), 1);
	}

	/**
	 * The mood-on values may hold several codes separated by "|", and only the first is sent.
	 * Every type other than RANDOM is sent with the SELECTED value. The frame always carries three
	 * pairs, LM, LC and LB, so the size is 3. LC carries a real colour only for MR with the light
	 * on; otherwise it carries VAL_MOOD_LC.
	 */
	public static String getlbCmd(boolean _onOff, EnumClass.MOOD_TYPE _type, EnumClass.MOOD_COLOR _color, EnumClass.MOOD_BRIGHTNESS _bright) {
		String LM = "";

		if (_onOff) {
			if(_type==EnumClass.MOOD_TYPE.RANDOM) {
				LM = curProtocol.VAL_MOOD_ON_RANDOM.split("[|]")[0];
			} else {
				LM = curProtocol.VAL_MOOD_ON_SELECTED.split("[|]")[0];
			}
		} else {
			LM = curProtocol.VAL_MOOD_OFF;
		}

		String data = makeKeyValPair("LM", LM);
		data += curProtocol.DELIM_DATA;
		if(_onOff && !bPreProtocol) {
			data += makeKeyValPair("LC", getColorCode(_color));
		} else {
			data += makeKeyValPair("LC", curProtocol.VAL_MOOD_LC);
		}

		// 밝기 값이 없으면 LM 값이 그대로 쓰인다.
		String LB = LM;
		switch(_bright) {
			case ONE:
				LB = curProtocol.VAL_MOOD_LB_1;
				break;
			case TWO:
				LB = curProtocol.VAL_MOOD_LB_2;
				break;
			case THREE:
				LB = curProtocol.VAL_MOOD_LB_3;
				break;
			case FOUR:
				LB = curProtocol.VAL_MOOD_LB_4;
				break;
			case FIVE:
				LB = curProtocol.VAL_MOOD_LB_5;
				break;
		}
		data += curProtocol.DELIM_DATA;
		data += makeKeyValPair("LB", LB);

		return makeControlCmd(data, 3);
	}


	/**
	 * The PRE payload is the raw device RGB string with no key; under MR the method returns an
	 * empty string and nothing should be sent.
	 */
	public static String getMoodColorCmd(EnumClass.MOOD_COLOR color) {
		if( bPreProtocol) {
			return makeControlCmd(getDeviceRGB(color), 1);
		}
		return "";
	}



	/**
	 * If a frame contains the PRE name, PRE mode is used. While in PRE mode, a frame with the MR
	 * info-response key switches to MR, and a frame with neither device name disconnects. Once in
	 * MR mode, a frame lacking both names is still parsed as MR.
	 */
	private static void processCommand(String command) {
		// Cleared first, so it is reset even when no device list activity exists and the frame is
		// dropped.
		NR08_DC.NR08onProcessing = false;
		if(BTDeviceListActivity.instance == null) return;

		// 아두이노에서 넘어온 데이터가 "PRE" 일 경우, Protocol Type을 구분 후,
		// 프로토콜 클래스 초기화
		if( command.contains(preProtocol.VAL_DEVICE_NAME) ) {
			if( !bPreProtocol ) {
				setPreProtocol(true);
			}
		} else {
			if(bPreProtocol) {
				if(command.contains(mrProtocol.KEY_RES_DINFO) ) {
					setPreProtocol(false);
				} else if(!command.contains(mrProtocol.VAL_DEVICE_NAME) ) {
					if(BTDeviceListActivity.getInstance() != null)
						BTDeviceListActivity.getInstance().disconnectDevice(BTDeviceListActivity.instance);
					return;
				}
			}
		}

		String[] token = command.split("["+ curProtocol.DELIM_DATA + "]");

		// A control response ends processing here without changing any state; state responses and
		// frames too short to hold a type fall through to the pair loop.
		if(token.length > iHeaderLen) {
			int idx = curProtocol.HEADER_TAIL.findCmdTypeIndex();
			if (token[idx].charAt(0) == curProtocol.MR_CMD_STATE.charAt(0)) {
				// 상태 응답은 아래에서 항목별로 처리한다.
			} else if (token[idx].charAt(0) == curProtocol.MR_CMD_CONTROL.charAt(0)) {
				// 제어 응답을 받았을 때 가장 마지막 인자를 확인한다.
				int payload_idx = token.length - 1;

				String msg = token[payload_idx];
				String val = bPreProtocol ? token[token.length-2]
						: msg.split("[" + curProtocol.DELIM_KEYVAL + "]")[0];
				if (val.equals("ERR")) {
					// 오류 응답도 별도로 처리하지 않는다.
				}

				return;
			}
		}

		// In PRE mode keys and values are separate tokens, so i steps by two: tokens "PWR", v,
		// "HC", w give the pairs (PWR, v) and (HC, w). A trailing key with no value gets "". In MR
		// mode each token is "key" + DELIM_KEYVAL + "val", and a token without a delimiter gives
		// an empty value.
		for(int i=iHeaderLen; i<token.length; i++) {
			String key = "";
			String val = "";

			// pre protocol과 MR protocol의 토큰처리에 차별을 둔다.
			if(bPreProtocol) {
				key = token[i];
				if((i+1 < token.length)) {
					val = token[++i];
				}
			} else {
				String[] kv = token[i].split("["+ curProtocol.DELIM_KEYVAL +"]");
				key = kv[0];
				if(kv.length > 1) {
					val = kv[1];
				}
			}

			// A wrong device name disconnects and skips the remaining pairs of this frame.
			if (key.equals(curProtocol.KEY_RES_DINFO)) {
				// Device Name을 체크한다. (인증용도)
				if(!curProtocol.VAL_DEVICE_NAME.equals(val)) {
					// 인증실패면 바로 BT 연결 종료.
					if(BTDeviceListActivity.getInstance() != null)
						BTDeviceListActivity.getInstance().disconnectDevice(BTDeviceListActivity.instance);
					return;
				}
			} else if(key.equals("PWR")) {
				if(val.equals(curProtocol.VAL_PWR_OFF)) {
					NR08_DC.instance.pwrCheck(false);
				} else if(val.equals(curProtocol.VAL_PWR_ON)) {
					NR08_DC.instance.pwrCheck(true);
				}
			}
			else if (key.equals("HC")) {
				// 습도 부분을 체크한다.
				// OFF/L/M/H 를 반환하면 된다
				EnumClass.HC_STATE state = EnumClass.HC_STATE.OFF;
				// A value matching none of the four levels is reported as OFF.
				if (val.equals(curProtocol.VAL_HC_OFF)) {
					state = EnumClass.HC_STATE.OFF;
				} else if (val.equals(curProtocol.VAL_HC_L)) {
					state = EnumClass.HC_STATE.L;
				} else if (val.equals(curProtocol.VAL_HC_M)) {
					state = EnumClass.HC_STATE.M;
				} else if (val.equals(curProtocol.VAL_HC_H)) {
					state = EnumClass.HC_STATE.H;
				}

				NR08_DC.instance.hcCheck(state);
			}
			else if (key.equals("TMR")) {
				// A 1H value also calls tmrend(false). An unrecognised value skips this pair only,
				// so later pairs in the frame are still applied.
				EnumClass.TIMER_VALUE value = EnumClass.TIMER_VALUE.OFF;
				// 동작 타이머 부분의 값을 읽어 타이머 진행상황을 확인한다.
				if (val.equals(curProtocol.VAL_TMR_OFF)) {
					value = EnumClass.TIMER_VALUE.OFF;
				} else if (val.equals(curProtocol.VAL_TMR_1H)) {
					value = EnumClass.TIMER_VALUE.ONE;
					//타이머 어플 종료
					NR08_DC.instance.tmrend(false);
				} else if (val.equals(curProtocol.VAL_TMR_4H)) {
					value = EnumClass.TIMER_VALUE.FOUR;
				} else if (val.equals(curProtocol.VAL_TMR_8H)) {
					value = EnumClass.TIMER_VALUE.EIGHT;
				} else {
					continue;
				}
				NR08_DC.instance.tmrCheck(value);
			} else if (key.equals("TMREND")) {
				// Compared with mrProtocol's end value in both modes.
				if( val.equals(mrProtocol.VAL_TMREND)	) {
					NR08_DC.instance.tmrend(false);
				}
			} else if (key.equals("LM")) {
				// Off is matched exactly, but the on values by substring, so a partial code
				// matches too. An empty value is contained in every string and is taken as RANDOM.
				// A value that matches nothing changes no display.
				EnumClass.MOOD_TYPE type = EnumClass.MOOD_TYPE.RANDOM;
				if (val.equals(curProtocol.VAL_MOOD_OFF)) {
					NR08_DC.instance.lboffcheck(false);
					NR08_DC.instance.random_fix_show(false);
				} else if (curProtocol.VAL_MOOD_ON_RANDOM.contains(val)) {
					NR08_DC.instance.lboffcheck(true);
					NR08_DC.instance.random_fix_show(true);
					type = EnumClass.MOOD_TYPE.RANDOM;
				} else if (curProtocol.VAL_MOOD_ON_FIXED.contains(val)) {
					type = EnumClass.MOOD_TYPE.FIXED;
					NR08_DC.instance.lboffcheck(true);
					NR08_DC.instance.random_fix_show(false);
				} else if (curProtocol.VAL_MOOD_ON_SELECTED.contains(val)) {
					type = EnumClass.MOOD_TYPE.SELECTED;
					NR08_DC.instance.lboffcheck(true);
					NR08_DC.instance.random_fix_show(false);
				}
			} else if (key.equals("LC")) {
				// 색 값은 해석만 하고 화면에는 반영하지 않는다.
				if(!bPreProtocol && !val.equals(""))
				{
					// A one-character code is padded, so "5" becomes "05" before the lookup.
					if(val.length()==1) {
						val = "0" + val;
					}
					int ordinal = MRProtocol.VAL_MOOD_LC_LIST.findColor(val).ordinal();
					EnumClass.MOOD_COLOR c = EnumClass.MOOD_COLOR.values()[ordinal];
				}
			} else if (key.equals("LB")) {
				// Unrecognised values fall back to THREE. The level is always kept; it is shown,
				// and the mood light marked on, only while LM last reported the light on.
				EnumClass.MOOD_BRIGHTNESS value = EnumClass.MOOD_BRIGHTNESS.THREE;
				if (val.equals(curProtocol.VAL_MOOD_LB_1)) {
					value = EnumClass.MOOD_BRIGHTNESS.ONE;
				} else if (val.equals(curProtocol.VAL_MOOD_LB_2)) {
					value = EnumClass.MOOD_BRIGHTNESS.TWO;
				} else if (val.equals(curProtocol.VAL_MOOD_LB_3)) {
					value = EnumClass.MOOD_BRIGHTNESS.THREE;
				} else if (val.equals(curProtocol.VAL_MOOD_LB_4)) {
					value = EnumClass.MOOD_BRIGHTNESS.FOUR;
				} else if (val.equals(curProtocol.VAL_MOOD_LB_5)) {
					value = EnumClass.MOOD_BRIGHTNESS.FIVE;
				}
				NR08_DC.eCurMoodB = value;
				if (NR08_DC.lbtextcheck) {
					NR08_DC.instance.lbcheck(value);
					NR08_DC.instance.lboffcheck(true);
				}
			} else if (key.equals("MU"))
			{
				// 음향부분의 값을 읽어 음향 켜기/끄기 상태를 확인한다.
				boolean MuOn = false;
				// Mute on reports true, twice; any other value, including VAL_MUTE_OFF, reports
				// false.
				if (val.equals(curProtocol.VAL_MUTE_ON)) {
					NR08_DC.instance.muCheck(true);
					MuOn = true;
				}
				NR08_DC.instance.muCheck(MuOn);
			} else if (key.equals("WTR")) {
				// 물통 상태를 읽는다.
				if (val.equals(curProtocol.VAL_WTR_NORMAL)) {
					// Each known water value maps to the code "0", "1" or "3"; an unknown value
					// reports nothing.
					NR08_DC.instance.wtrCheck("0");
				} else if (val.equals(curProtocol.VAL_WTR_NONE)) {
					NR08_DC.instance.wtrCheck("1");
				} else if (val.equals(curProtocol.VAL_WTR_NONE_E)) {
					NR08_DC.instance.wtrCheck("3");
				}
			} else if(key.equals(curProtocol.KEY_RES_DINFO)) {
				if(!curProtocol.VAL_DEVICE_NAME.equals(val)) {
				}
			}
		}
	}

	/**
	 * Spaces, tabs, line breaks and NULs are removed first, so frames split across reads join
	 * cleanly. The result lists the handled frames newest first, joined by newlines.
	 */
	public static String handleCommand(String command) {
		String result = "";
		command = command.replaceAll("[ \t\n\r\0]", "");

		if (command.length() < 1) return result;
		String[] token = command.split("[;]");
		int iTokenLen = token.length;

		int i = 0;

		// A leading ";" completes the buffered frame, which is handled if it starts with "#". i
		// then skips the empty first token. Buffer "#A:1" and input ";#B:2;" return "#B:2\n#A:1".
		if (command.charAt(0) == ';') {
			if (rDataBuf.length() >= 1) {
				if (rDataBuf.charAt(0) == '#') {
					processCommand(rDataBuf);

					if (NR08_DC.instance != null) {
						// Counts down once per handled frame and stops at zero.
						if(NR08_DC.allcheck>0) NR08_DC.allcheck = NR08_DC.allcheck-1;
						System.out.println("값 찾기 allchek: " + NR08_DC.allcheck);
					}

					result = rDataBuf;
				}
			}
			resetDataBuffer();

			i++;
			if (command.length() == 1) return result;
		}

		// 마지막 문자가 ;로 끝나지 않으면 마지막 토큰은 불완전 데이터
		int bIsLastIndex = 0;
		// With no trailing ";", the last token is a fragment and is left out of the loop. With
		// buffer "#A" and input "B:1;#C", the first token becomes "#AB:1" and is handled, and "#C"
		// is buffered.
		if(command.charAt(command.length()-1) != ';') {
			// 토큰이 1개 이상인 경우, 제일 처음 문자열을 rDataBuf와 붙여준다.
			if(iTokenLen > 1) {
				token[i] = rDataBuf + token[i];
				resetDataBuffer();
			}
			bIsLastIndex++;
			iTokenLen--;
			if(iTokenLen == 0){// 불완전한 토큰 1개뿐인 경우 버퍼에 보관
				rDataBuf = rDataBuf + token[token.length - 1];
				return result;
			}
		}

		while ( i < iTokenLen) {
			// When the input ends with ";" and has no leading ";", the buffer joins the first
			// token here: buffer "#A" and input "B:1;" give "#AB:1".
			String tmpDataBuf = rDataBuf + token[i];
			resetDataBuffer();

			// Empty tokens, and tokens not starting with '#', are discarded without processing.
			if (!tmpDataBuf.isEmpty() && tmpDataBuf.charAt(0) == '#') {
				result = tmpDataBuf + "\n" + result;

				processCommand(tmpDataBuf);

				if (NR08_DC.instance != null) {
					if(NR08_DC.allcheck>0) NR08_DC.allcheck = NR08_DC.allcheck-1;
					System.out.println("값 찾기 allchek: " + NR08_DC.allcheck);
				}
			}

			i++;
		}


		// The buffer was cleared in the loop, so it now holds only this fragment.
		if (bIsLastIndex == 1) {
			// 마지막 데이터는 불완전, 따라서 버퍼에 넣기
			rDataBuf = rDataBuf + token[token.length - 1];
		}

		return result;
	}
}
