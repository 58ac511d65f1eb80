/*
 * Checks Commands in both protocols, chosen by setPreProtocol. The MR frames read
 * "#NR08,version,C,count,pairs;". The pre-protocol frames read "#CPLT:C:key:value;", with colons
 * and no version. Notification text fed to handleCommand must update the NR08 screen. A frame
 * naming another model must drop the link.
 */
package miro.app_mirot_b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import miro.app_mirot_b.DeviceControl.EnumClass.HC_STATE;
import miro.app_mirot_b.DeviceControl.EnumClass.MOOD_BRIGHTNESS;
import miro.app_mirot_b.DeviceControl.EnumClass.MOOD_COLOR;
import miro.app_mirot_b.DeviceControl.EnumClass.MOOD_TYPE;
import miro.app_mirot_b.DeviceControl.EnumClass.TIMER_VALUE;

/** The rules the NR08 screen rests on: Commands' frames and parsing in both protocols. */
public class Nr08CommandsTest extends AppRun {

    @Test
    public void mrFramesCarryTheVersionAndColourCodes() {
        Commands.setPreProtocol(false);
        String header = "#NR08,\\d+,C,";
        // H maps to HC:3, as in the NR07 frames.
        assertTrue(Commands.getHcCmd(HC_STATE.H).matches(header + "1,HC:3;"));
        assertTrue(Commands.getTimerCmd(TIMER_VALUE.EIGHT).matches(header + "1,TMR:8;"));
        assertTrue(Commands.getPowerCmd(false).matches(header + "1,PWR:0;"));
        // RANDOM sends LM:1 with LC:00; FIXED with CANDLE sends LM:3 and LC:12. Brightness codes
        // run downward: TWO gives LB:4 and ONE gives LB:5.
        assertTrue(Commands.getlbCmd(true, MOOD_TYPE.RANDOM, MOOD_COLOR.NONE, MOOD_BRIGHTNESS.TWO)
                .matches(header + "3,LM:1,LC:00,LB:4;"));
        assertTrue(Commands.getlbCmd(true, MOOD_TYPE.FIXED, MOOD_COLOR.CANDLE, MOOD_BRIGHTNESS.ONE)
                .matches(header + "3,LM:3,LC:12,LB:5;"));
        // The MR protocol is expected to have no separate mood colour frame.
        assertEquals("", Commands.getMoodColorCmd(MOOD_COLOR.BLUE));
    }

    @Test
    public void preFramesHaveNoVersionAndSendRgb() {
        Commands.setPreProtocol(true);
        assertEquals("#CPLT:S:ALL:REQ;", Commands.getReqAllStateCmd());
        // Here the codes sit one higher than in MR: OFF gives HC:1 and FOUR gives TMR:3.
        assertEquals("#CPLT:C:HC:1;", Commands.getHcCmd(HC_STATE.OFF));
        assertEquals("#CPLT:C:TMR:3;", Commands.getTimerCmd(TIMER_VALUE.FOUR));
        assertEquals("#CPLT:C:LM:2:LC:1:LB:1;",
                Commands.getlbCmd(true, MOOD_TYPE.SELECTED, MOOD_COLOR.BLUE, MOOD_BRIGHTNESS.FIVE));
        // With the light off, the mode is sent as LM:4 whatever the type.
        assertEquals("#CPLT:C:LM:4:LC:1:LB:3;",
                Commands.getlbCmd(false, MOOD_TYPE.RANDOM, MOOD_COLOR.NONE, MOOD_BRIGHTNESS.THREE));
        assertEquals("#CPLT:C:R:20:G:90:B:70;", Commands.getMoodColorCmd(MOOD_COLOR.BLUE));
    }

    @Test
    public void mrKeyValueFieldsAcrossNotificationsAndTheNameCheck() {
        Activity screen = openScreen(nr08());
        assertEquals("", Commands.handleCommand("#NR08,1,S,2,HC:1,LB"));
        // LB:2 is expected to show as "Brightness 4", mirroring the downward coding.
        assertEquals("#NR08,1,S,2,HC:1,LB:2\n", Commands.handleCommand(":2;"));
        assertEquals("Low", text(screen, R.id.btn_nr08_hc));
        assertEquals("Brightness 4", text(screen, R.id.btn_nr08_lb));

        // A leading ';' ends the buffered frame; the complete frames after it count too.
        Commands.handleCommand("#NR08,1,S,1,HC:3");
        // The buffered HC:3 frame closed by the leading ';' comes last and without a trailing
        // newline, after the TMR:4 frame; "#NR08,1,S" is kept.
        assertEquals("#NR08,1,S,1,TMR:4\n#NR08,1,S,1,HC:3", Commands.handleCommand(";#NR08,1,S,1,TMR:4;#NR08,1,S"));
        assertEquals("High", text(screen, R.id.btn_nr08_hc));
        assertEquals("4 h", text(screen, R.id.btn_nr08_tmr));
        // This call completes the kept "#NR08,1,S" with ",1,HC:2;" and skips the empty packet
        // between the two ';'.
        assertEquals("#NR08,1,S,1,TMR:8\n#NR08,1,S,1,HC:2\n",
                Commands.handleCommand(",1,HC:2;;#NR08,1,S,1,TMR:8;"));

        assertTrue(BTControl.getInstance().isConnected());
        // IAM naming NR07 on an NR08 link is expected to disconnect.
        Commands.handleCommand("#NR08,1,S,1,IAM:NR07;");
        phone.settle();
        assertFalse(BTControl.getInstance().isConnected());
    }

    @Test
    public void preKeyThenValueFieldsAndTheNameCheck() {
        Activity screen = openScreen(cplt());
        // With the pre-protocol codes one higher, HC:3 shows Medium and TMR:2 shows "1 h".
        assertEquals("#CPLT:S:HC:3:TMR:2\n", Commands.handleCommand("#CPLT:S:HC:3:TMR:2;"));
        assertEquals("Medium", text(screen, R.id.btn_nr08_hc));
        assertEquals("1 h", text(screen, R.id.btn_nr08_tmr));

        assertTrue(BTControl.getInstance().isConnected());
        // A frame whose header names AR05 on a CPLT link is expected to disconnect.
        Commands.handleCommand("#AR05:S:HC:1;");
        phone.settle();
        assertFalse(BTControl.getInstance().isConnected());
    }
}
