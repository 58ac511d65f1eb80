package miro.app_mirot_b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import miro.app_mirot_b.DeviceControl.EnumClass.MOOD_BRIGHTNESS;
import miro.app_mirot_b.DeviceControl.EnumClass.MOOD_COLOR;
import miro.app_mirot_b.DeviceControl.NR08_DC;
import standin.Appliance;

/** Jobs 6 and 7: the NR08 screen for an NR08 (MR protocol) and a CPLT (pre protocol) appliance. */
public class Nr08ScreenTest extends AppRun {

    /** Opens the colour picker from the Colour button and taps the swatch of this colour. */
    private void pick(Activity screen, MOOD_COLOR colour) {
        click(screen, R.id.btnMoodColor);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        ViewGroup swatches = (ViewGroup) picker.findViewById(android.R.id.content);
        ViewGroup grid = (ViewGroup) swatches.getChildAt(0);
        // Swatch i in the dialog's grid stands for the colour with ordinal i + 1, so the child is
        // found by the ordinal minus one.
        grid.getChildAt(colour.ordinal() - 1).performClick();
        // A tap on a swatch must close the dialog by itself.
        assertFalse(picker.isShowing());
        // Phone.pass advances 1.5 s in 100 ms steps and settles after each, so the frame is sent
        // and the appliance's posted answer is delivered.
        phone.pass(1500);
    }

    /**
     * The background of btnColorView must be a ColorDrawable for this cast to work; its colour is
     * compared with the colour resource of the mood picked.
     */
    private static int swatch(Activity screen) {
        return ((ColorDrawable) screen.findViewById(R.id.btnColorView).getBackground()).getColor();
    }

    @Test
    public void nr08ShowsItsStateAndFollowsEachControl() {
        Appliance nr08 = nr08();
        Activity screen = openScreen(nr08);
        assertTrue(screen instanceof NR08_DC);
        assertEquals(nr08.address, text(screen, R.id.nr08uuid));
        assertEquals("NR08", text(screen, R.id.nr08d));
        assertEquals("103", text(screen, R.id.nr08fwv));
        assertTrue(checked(screen, R.id.switch_nr08_pwr));
        assertTrue(checked(screen, R.id.switch_nr08_mu));
        assertEquals("Medium", text(screen, R.id.btn_nr08_hc));
        assertEquals("Off", text(screen, R.id.btn_nr08_tmr));
        assertEquals("Brightness 3", text(screen, R.id.btn_nr08_lb));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_show_random).getVisibility());
        assertEquals("Working", text(screen, R.id.state_nr08));

        choose(screen, R.id.btn_nr08_hc, R.id.hc3);
        assertEquals("3", nr08.get("HC"));
        assertEquals("High", text(screen, R.id.btn_nr08_hc));
        choose(screen, R.id.btn_nr08_tmr, R.id.tmr4);
        assertEquals("4", nr08.get("TMR"));
        assertEquals("4 h", text(screen, R.id.btn_nr08_tmr));
        // The mute switch sends a frame. The pass is what lets the appliance store MU before it is
        // read back.
        click(screen, R.id.switch_nr08_mu);
        phone.pass(1500);
        assertEquals("1", nr08.get("MU"));

        choose(screen, R.id.btn_nr08_lb, R.id.lb5);
        // The frame is a control frame with 3 pairs. Choosing brightness 5 sends LB:1, and
        // brightness 2 sends LB:4 further on. The value sent is 6 minus the level chosen.
        assertTrue(nr08.frames.get(nr08.frames.size() - 1).endsWith(",C,3,LM:1,LC:00,LB:1"));
        assertEquals("Brightness 5", text(screen, R.id.btn_nr08_lb));

        pick(screen, MOOD_COLOR.BLUE);
        // BLUE switches the mode to 3 with colour code 07 and keeps the brightness LB:1 that was
        // already set.
        assertTrue(nr08.frames.get(nr08.frames.size() - 1).endsWith(",C,3,LM:3,LC:07,LB:1"));
        assertEquals(screen.getResources().getColor(R.color.color_blue), swatch(screen));
        // The colour code chosen before is kept when the brightness changes: LC stays "07" while
        // LB becomes "4".
        choose(screen, R.id.btn_nr08_lb, R.id.lb2);
        assertEquals("07", nr08.get("LC"));
        assertEquals("4", nr08.get("LB"));

        choose(screen, R.id.btn_nr08_lb, R.id.lboff);
        assertEquals("0", nr08.get("LM"));
        // The count is taken before the tap, so the check at the end proves the tap sent no frame.
        int framesBefore = nr08.frames.size();
        click(screen, R.id.btnColorView);
        assertEquals(screen.getString(R.string.warning_light_state), ShadowToast.getTextOfLatestToast());
        assertEquals(framesBefore, nr08.frames.size());

        // The heater is set off first. After the water frame clears, the state reads Ready, where
        // it read Working at the start.
        choose(screen, R.id.btn_nr08_hc, R.id.hcoff);
        nr08.push("WTR:3");
        phone.settle();
        assertEquals("No water", text(screen, R.id.state_nr08));
        assertFalse(screen.findViewById(R.id.btn_nr08_hc).isEnabled());
        nr08.push("WTR:0");
        phone.settle();
        assertTrue(screen.findViewById(R.id.btn_nr08_tmr).isEnabled());
        assertEquals("Ready", text(screen, R.id.state_nr08));

        click(screen, R.id.switch_nr08_pwr);
        // Power gets 3 s rather than the 1.5 s given to the other controls.
        phone.pass(3000);
        assertEquals("0", nr08.get("PWR"));
        assertFalse(checked(screen, R.id.switch_nr08_pwr));
        // With the power off, both the light and the mute controls are disabled.
        assertFalse(screen.findViewById(R.id.btn_nr08_lb).isEnabled());
        assertFalse(screen.findViewById(R.id.switch_nr08_mu).isEnabled());
    }

    @Test
    public void cpltUsesPreFramesAndSendsTheRgbOfAFixedMood() {
        Appliance cplt = cplt();
        Activity screen = openScreen(cplt);
        assertEquals("Low", text(screen, R.id.btn_nr08_hc));
        assertEquals("Off", text(screen, R.id.btn_nr08_tmr));
        assertEquals("Brightness 3", text(screen, R.id.btn_nr08_lb));

        // In pre frames, heater item 3 goes out as HC:4. The frame is just the model and type
        // followed by ':'-joined keys and values, with no version or pair count.
        choose(screen, R.id.btn_nr08_hc, R.id.hc3);
        assertEquals("#CPLT:C:HC:4", cplt.frames.get(cplt.frames.size() - 1));
        choose(screen, R.id.btn_nr08_tmr, R.id.tmr8);
        // Timer item 8 is stored by the appliance as "4".
        assertEquals("4", cplt.get("TMR"));
        choose(screen, R.id.btn_nr08_lb, R.id.lb1);
        // Brightness 1 is sent as LB:5, the same 6-minus-level rule the NR08 uses, together with
        // LM:1 and LC:1.
        assertEquals("#CPLT:C:LM:1:LC:1:LB:5", cplt.frames.get(cplt.frames.size() - 1));

        pick(screen, MOOD_COLOR.ICEWHITE);
        // ICEWHITE changes only the mode, to 2, and keeps LC:1 and LB:5.
        assertEquals("#CPLT:C:LM:2:LC:1:LB:5", cplt.frames.get(cplt.frames.size() - 1));
        pick(screen, MOOD_COLOR.CANDLE);
        // CANDLE goes out as R, G and B values in the frame before the last one, so a second frame
        // follows it.
        assertEquals("#CPLT:C:R:100:G:70:B:0", cplt.frames.get(cplt.frames.size() - 2));
        assertEquals("70", cplt.get("G"));
        assertEquals(screen.getResources().getColor(R.color.color_candle), swatch(screen));

        // The light off with a brightness: shown off, the brightness kept for later choices.
        cplt.push("LM:4,LB:2");
        phone.settle();
        assertEquals("Off", text(screen, R.id.btn_nr08_lb));
        // LB:2 pushed while the light is off is kept as brightness FOUR, which is the same 6 − 2
        // rule, even though the button shows Off.
        assertEquals(MOOD_BRIGHTNESS.FOUR, NR08_DC.eCurMoodB);
        click(screen, R.id.btnMoodColor);
        assertEquals(screen.getString(R.string.warning_light_state), ShadowToast.getTextOfLatestToast());

        // In the pre protocol WTR:1 already means no water, where the NR08 test used WTR:3.
        cplt.push("WTR:1");
        phone.settle();
        assertEquals("No water", text(screen, R.id.state_nr08));
        assertFalse(screen.findViewById(R.id.btn_nr08_tmr).isEnabled());

        click(screen, R.id.switch_nr08_pwr);
        phone.pass(3000);
        assertEquals("0", cplt.get("PWR"));
        assertFalse(checked(screen, R.id.switch_nr08_pwr));
    }
}
