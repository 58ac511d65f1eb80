/*
 * Checks the static NR07 and AR05 frame builders against patterns of the form
 * "#MODEL,version,C,count,pairs;". It then feeds hand-made notification text to handleCommand on
 * an open screen. The tests expect handleCommand to return each completed frame without its ';'
 * and followed by a newline, newest first. They also expect a partial frame to be held until a
 * later call completes it.
 */
package miro.app_mirot_b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import miro.app_mirot_b.DeviceControl.EnumClass.HC_STATE;
import miro.app_mirot_b.DeviceControl.EnumClass.TIMER_VALUE;
import standin.Appliance;

/** The rules the NR07 and AR05 screens rest on: frame building, reassembly and parsing. */
public class Nr07Ar05CommandsTest extends AppRun {
    /** The header version is read once per process, when the class is first used. */
    private static final String VER = "\\d+";

    @Test
    public void nr07FramesCarryPowerHcWithModAndTimerValues() {
        // Power on is expected to carry MOD:0, HC:1 and TMR:0 with it, and power off to carry
        // HC:0; the count field, 4, equals the number of pairs.
        assertTrue(NR07_Commands.getPowerCmd(true).matches("#NR07," + VER + ",C,4,PWR:1,MOD:0,HC:1,TMR:0;"));
        assertTrue(NR07_Commands.getPowerCmd(false).matches("#NR07," + VER + ",C,4,PWR:0,MOD:0,HC:0,TMR:0;"));
        // M maps to HC:2 and H to HC:3, and the boolean becomes MOD:1 or MOD:0 in the same frame.
        assertTrue(NR07_Commands.getHCCmd(HC_STATE.M, false).matches("#NR07," + VER + ",C,2,MOD:0,HC:2;"));
        assertTrue(NR07_Commands.getHCCmd(HC_STATE.H, true).matches("#NR07," + VER + ",C,2,MOD:1,HC:3;"));
        assertTrue(NR07_Commands.getTimerCmd(TIMER_VALUE.FOUR).matches("#NR07," + VER + ",C,1,TMR:4;"));
        // For TWO the builder is expected to give an empty string, not a frame.
        assertEquals("", NR07_Commands.getTimerCmd(TIMER_VALUE.TWO));
        assertTrue(NR07_Commands.getMODCmd(true).matches("#NR07," + VER + ",C,1,MOD:1;"));
    }

    @Test
    public void ar05FramesCarryHcWithModAndEveryTimerHour() {
        assertTrue(AR05_Commands.getHCCmd(HC_STATE.OFF, false).matches("#AR05," + VER + ",C,2,MOD:0,HC:0;"));
        assertTrue(AR05_Commands.getHCCmd(HC_STATE.L, false).matches("#AR05," + VER + ",C,2,MOD:0,HC:1;"));
        assertTrue(AR05_Commands.getTimerCmd(TIMER_VALUE.OFF).matches("#AR05," + VER + ",C,1,TMR:0;"));
        assertTrue(AR05_Commands.getTimerCmd(TIMER_VALUE.SEVEN).matches("#AR05," + VER + ",C,1,TMR:7;"));
        // A state request uses type S where commands use C.
        assertTrue(AR05_Commands.getReqAllStateCmd().matches("#AR05," + VER + ",S,1,REQ:ALL;"));
    }

    @Test
    public void nr07ReassemblesSplitAndJoinedFramesAndDropsNoise() {
        Activity screen = openScreen(nr07());
        // The first half of a split frame returns nothing, and the second half completes it.
        assertEquals("", NR07_Commands.handleCommand("#NR07,1,S,1,H"));
        assertEquals("#NR07,1,S,1,HC:3\n", NR07_Commands.handleCommand("C:3;"));
        assertEquals("High", text(screen, R.id.btn_nr07_hc));

        // Two frames in one notification come back newest first (TMR before HC), and the screen
        // ends up showing both values.
        assertEquals("#NR07,1,S,1,TMR:4\n#NR07,1,S,1,HC:1\n",
                NR07_Commands.handleCommand("#NR07,1,S,1,HC:1;#NR07,1,S,1,TMR:4;"));
        assertEquals("Low", text(screen, R.id.btn_nr07_hc));
        assertEquals("4 h", text(screen, R.id.btn_nr07_tmr));

        // Text before a ';' without a leading '#' is dropped, and the trailing "#NR07,1,S" waits
        // for the next call to complete it.
        assertEquals("#NR07,1,S,1,HC:2\n", NR07_Commands.handleCommand("noise;#NR07,1,S,1,HC:2;#NR07,1,S"));
        assertEquals("#NR07,1,S,1,TMR:1\n", NR07_Commands.handleCommand(",1,TMR:1;"));
        assertEquals("Medium", text(screen, R.id.btn_nr07_hc));
        assertEquals("1 h", text(screen, R.id.btn_nr07_tmr));
    }

    @Test
    public void unknownTimerValueSkipsOnlyItsPair() {
        Appliance nr07 = nr07();
        Activity screen = openScreen(nr07);
        // TMR:5 is expected to leave the timer showing Off while HC:3 in the same notification is
        // still applied.
        nr07.push("TMR:5,HC:3");
        phone.settle();
        assertEquals("Off", text(screen, R.id.btn_nr07_tmr));
        assertEquals("High", text(screen, R.id.btn_nr07_hc));
    }

    @Test
    public void ar05ReassemblesSplitFramesAndDropsNoise() {
        Activity screen = openScreen(ar05());
        assertEquals("", AR05_Commands.handleCommand("#AR05,1,S,2,HC:1,T"));
        // The "noise;" after the completed frame produces no line.
        assertEquals("#AR05,1,S,2,HC:1,TMR:6\n", AR05_Commands.handleCommand("MR:6;noise;"));
        assertEquals("Low", text(screen, R.id.btn_ar05_hc));
        assertEquals("6 h", text(screen, R.id.btn_ar05_tmr));

        // An empty packet between two terminators is skipped.
        assertEquals("#AR05,1,S,1,TMR:2\n#AR05,1,S,1,HC:3\n",
                AR05_Commands.handleCommand("#AR05,1,S,1,HC:3;;#AR05,1,S,1,TMR:2;"));
        assertEquals("High", text(screen, R.id.btn_ar05_hc));
    }
}
