/*
 * Drives the NR07 and AR05 screens through their views against Appliance objects: get reads a
 * value the app has set, push sends a state notification, frames lists received frames, and
 * dropConnection ends the link. Frames in that list end without ';', as the endsWith checks show.
 * The last three tests cover leaving a control screen: by back, by a lost link, and when no
 * BTControl instance exists.
 */
package miro.app_mirot_b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import miro.app_mirot_b.DeviceControl.AR05_DC;
import miro.app_mirot_b.DeviceControl.NR07_DC;
import miro.app_mirot_b.DeviceControl.NR08_DC;
import standin.Appliance;

/** Jobs 4, 5 and 8: the NR07 and AR05 screens against the appliance, and leaving a control screen. */
public class Nr07Ar05ScreensTest extends AppRun {

    private static boolean enabled(Activity screen, int id) {
        return screen.findViewById(id).isEnabled();
    }

    /**
     * The drawable resource each digit ImageView was created from, compared with
     * R.drawable.in_num_N.
     */
    private static int digit(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void nr07ShowsItsStateAndFollowsEachControl() {
        Appliance nr07 = nr07();
        Activity screen = openScreen(nr07);
        assertTrue(screen instanceof NR07_DC);
        // Waits 1.5 s before checking the state built from the appliance's initial values.
        phone.pass(1500);
        assertTrue(checked(screen, R.id.switch_nr07_pwr));
        assertFalse(checked(screen, R.id.switch_nr07_mod));
        assertEquals("Low", text(screen, R.id.btn_nr07_hc));
        assertEquals("Off", text(screen, R.id.btn_nr07_tmr));
        assertEquals("Working", text(screen, R.id.nr07_state));
        // HUMI:45 is shown as the digits 4 and 5, and TEMP:23 as 2 and 3.
        assertEquals(R.drawable.in_num_4, digit(screen, R.id.humi1));
        assertEquals(R.drawable.in_num_5, digit(screen, R.id.humi2));
        assertEquals(R.drawable.in_num_2, digit(screen, R.id.temp1));
        assertEquals(R.drawable.in_num_3, digit(screen, R.id.temp2));

        // Switching off is expected to leave PWR:0 and HC:0 on the appliance, disable the level
        // button and show Ready.
        click(screen, R.id.switch_nr07_pwr);
        phone.pass(3000);
        assertEquals("0", nr07.get("PWR"));
        assertEquals("0", nr07.get("HC"));
        assertFalse(checked(screen, R.id.switch_nr07_pwr));
        assertFalse(enabled(screen, R.id.btn_nr07_hc));
        assertEquals("Ready", text(screen, R.id.nr07_state));

        click(screen, R.id.switch_nr07_pwr);
        phone.pass(3000);
        // Switching on sends a power frame that restores MOD:0, HC:1 and TMR:0, followed by a
        // REQ:ALL state request.
        assertTrue(nr07.frames.get(nr07.frames.size() - 2).endsWith(",C,4,PWR:1,MOD:0,HC:1,TMR:0"));
        assertTrue(nr07.frames.get(nr07.frames.size() - 1).endsWith(",S,1,REQ:ALL"));
        assertTrue(checked(screen, R.id.switch_nr07_pwr));
        assertTrue(enabled(screen, R.id.btn_nr07_hc));
        assertEquals("Low", text(screen, R.id.btn_nr07_hc));

        // Auto mode disables the level button, and leaving it enables the button again.
        click(screen, R.id.switch_nr07_mod);
        phone.pass(1500);
        assertEquals("1", nr07.get("MOD"));
        assertTrue(checked(screen, R.id.switch_nr07_mod));
        assertFalse(enabled(screen, R.id.btn_nr07_hc));
        click(screen, R.id.switch_nr07_mod);
        phone.pass(1500);
        assertEquals("0", nr07.get("MOD"));
        assertTrue(enabled(screen, R.id.btn_nr07_hc));

        // choose opens the dialog, taps the choice and waits 3 s; the level frame carries MOD:0
        // with HC:3.
        choose(screen, R.id.btn_nr07_hc, R.id.hc3);
        assertTrue(nr07.frames.get(nr07.frames.size() - 1).endsWith(",C,2,MOD:0,HC:3"));
        assertEquals("High", text(screen, R.id.btn_nr07_hc));
        choose(screen, R.id.btn_nr07_tmr, R.id.tmr8);
        assertEquals("8", nr07.get("TMR"));
        assertEquals("8 h", text(screen, R.id.btn_nr07_tmr));
        choose(screen, R.id.btn_nr07_tmr, R.id.tmroff);
        assertEquals("0", nr07.get("TMR"));
        assertEquals("Off", text(screen, R.id.btn_nr07_tmr));
    }

    @Test
    public void nr07ReportsWaterTiltDoorErrorsAndTimerEnd() {
        Appliance nr07 = nr07();
        Activity screen = openScreen(nr07);
        phone.pass(1500);

        // A water alarm disables mode, level and timer and shows "No water".
        nr07.push("WTR:1");
        phone.settle();
        assertEquals("No water", text(screen, R.id.nr07_state));
        assertFalse(enabled(screen, R.id.switch_nr07_mod));
        assertFalse(enabled(screen, R.id.btn_nr07_hc));
        assertFalse(enabled(screen, R.id.btn_nr07_tmr));
        nr07.push("WTR:0");
        phone.settle();
        assertTrue(enabled(screen, R.id.switch_nr07_mod));
        assertTrue(enabled(screen, R.id.btn_nr07_hc));
        assertTrue(enabled(screen, R.id.btn_nr07_tmr));

        // When water returns while MOD:1 holds, the level button stays disabled.
        nr07.push("MOD:1");
        nr07.push("WTR:0");
        phone.settle();
        assertFalse(enabled(screen, R.id.btn_nr07_hc));
        // TILT:0 is expected to toast tilt0, blank every digit, and switch auto mode off both on
        // screen and on the appliance.
        nr07.push("TILT:0");
        phone.settle();
        assertEquals(screen.getString(R.string.tilt0), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.in_num_default, digit(screen, R.id.humi1));
        assertEquals(R.drawable.in_num_default, digit(screen, R.id.temp2));
        assertFalse(checked(screen, R.id.switch_nr07_mod));
        assertEquals("0", nr07.get("MOD"));
        nr07.push("TILT:1");
        phone.settle();
        assertEquals(R.drawable.in_num_4, digit(screen, R.id.humi1));
        nr07.push("PA:0");
        phone.settle();
        assertEquals(screen.getString(R.string.pa0), ShadowToast.getTextOfLatestToast());

        // Error codes 102 and 103 are expected to raise the same toasts as TILT:0 and PA:0.
        nr07.push("ERR:102");
        phone.settle();
        assertEquals(screen.getString(R.string.tilt0), ShadowToast.getTextOfLatestToast());
        nr07.push("ERR:103");
        phone.settle();
        assertEquals(screen.getString(R.string.pa0), ShadowToast.getTextOfLatestToast());

        // TMREND:1 clears the static NR07_DC.pwr_on.
        nr07.push("TMREND:1");
        phone.settle();
        assertFalse(NR07_DC.pwr_on);
    }

    @Test
    public void ar05ShowsItsStateAndFollowsEachControl() {
        Appliance ar05 = ar05();
        Activity screen = openScreen(ar05);
        assertTrue(screen instanceof AR05_DC);
        // The header shows model, firmware value and address as given by the appliance.
        assertEquals("AR05", text(screen, R.id.ar05d));
        assertEquals("102", text(screen, R.id.ar05fwv));
        assertEquals(ar05.address, text(screen, R.id.ar05uuid));
        assertFalse(checked(screen, R.id.switch_ar05_mod));
        // HC:2 shows Medium and TMR:3 shows "3 h"; HUMI:50 gives 5 as the first digit and TEMP:21
        // gives 1 as the second.
        assertEquals("Medium", text(screen, R.id.btn_ar05_hc));
        assertEquals("3 h", text(screen, R.id.btn_ar05_tmr));
        assertEquals("Working", text(screen, R.id.ar05_state));
        assertEquals(R.drawable.in_num_5, digit(screen, R.id.humi1));
        assertEquals(R.drawable.in_num_1, digit(screen, R.id.temp2));

        click(screen, R.id.switch_ar05_mod);
        phone.pass(2000);
        assertEquals("1", ar05.get("MOD"));
        assertFalse(enabled(screen, R.id.btn_ar05_hc));
        click(screen, R.id.switch_ar05_mod);
        phone.pass(2000);
        assertEquals("0", ar05.get("MOD"));
        assertTrue(enabled(screen, R.id.btn_ar05_hc));

        choose(screen, R.id.btn_ar05_hc, R.id.hc3);
        assertTrue(ar05.frames.get(ar05.frames.size() - 1).endsWith(",C,2,MOD:0,HC:3"));
        assertEquals("High", text(screen, R.id.btn_ar05_hc));
        choose(screen, R.id.btn_ar05_tmr, R.id.tmr9);
        assertEquals("9", ar05.get("TMR"));
        assertEquals("9 h", text(screen, R.id.btn_ar05_tmr));
        // Choosing level off is expected to zero the timer as well and show Ready.
        choose(screen, R.id.btn_ar05_hc, R.id.hcoff);
        assertEquals("0", ar05.get("HC"));
        assertEquals("0", ar05.get("TMR"));
        assertEquals("Off", text(screen, R.id.btn_ar05_tmr));
        assertEquals("Ready", text(screen, R.id.ar05_state));

        ar05.push("WTR:1");
        phone.settle();
        assertEquals("No water", text(screen, R.id.ar05_state));
        assertFalse(enabled(screen, R.id.btn_ar05_tmr));
        // WTR:0 together with TMREND:1 in one notification enables both buttons again and leaves
        // Ready.
        ar05.push("WTR:0,TMREND:1");
        phone.settle();
        assertTrue(enabled(screen, R.id.btn_ar05_tmr));
        assertTrue(enabled(screen, R.id.btn_ar05_hc));
        assertEquals("Ready", text(screen, R.id.ar05_state));
        // With MOD:1 the level button stays disabled after water returns, and the state reads
        // Working.
        ar05.push("MOD:1,HC:1,WTR:1");
        ar05.push("WTR:0");
        phone.settle();
        assertFalse(enabled(screen, R.id.btn_ar05_hc));
        assertEquals("Working", text(screen, R.id.ar05_state));
    }

    // Job 8: leaving a control screen

    @Test
    public void backDisconnectsAndTheListScansAgain() {
        // Back returns to the same list instance and disconnects. The appliance is listed again,
        // and no lost-link alert appears.
        Appliance nr07 = nr07();
        BTDeviceListActivity list = openList();
        tap(list, nr07.address);
        phone.back();
        assertSame(list, phone.current());
        assertFalse(list.getBTControl().isConnected());
        assertTrue(row(list, nr07.address) != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }

    @Test
    public void lostLinkClosesTheCurrentScreenOfEachModelInTurn() {
        // All three models are opened in turn from one list instance. Each dropped link must show
        // the btdisconnect alert, whose positive button leads back to that list.
        Appliance[] appliances = {ar05(), nr07(), nr08()};
        BTDeviceListActivity list = openList();
        for (Appliance appliance : appliances) {
            tap(list, appliance.address);
            Activity screen = phone.current();
            // The screen class is chosen by model, so its name starts with it, as AR05_DC does for
            // "AR05".
            assertTrue(screen.getClass().getSimpleName().startsWith(appliance.model));

            appliance.dropConnection();
            phone.settle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(screen.getString(R.string.btdisconnect), shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            phone.settle();
            assertSame(list, phone.current());
        }
    }

    @Test
    public void controlScreensOpenedWithoutALinkClose() throws Exception {
        // As in a process that has no link yet: no BTControl instance.
        Field link = BTControl.class.getDeclaredField("instance");
        // The private static field is cleared by reflection, and the saved value is put back in
        // finally so later tests in the same JVM keep their instance.
        link.setAccessible(true);
        Object kept = link.get(null);
        link.set(null, null);
        try {
            for (Class<? extends Activity> model : Arrays.asList(NR07_DC.class, AR05_DC.class, NR08_DC.class)) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), model).putExtra("backgroundColor", 0);
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(model, intent).create();
                // Each screen is expected to finish during onCreate when no instance exists.
                assertTrue(screen.get().isFinishing());
                // Android destroys an activity that finishes in onCreate without starting it.
                screen.destroy();
            }
        } finally {
            link.set(null, kept);
        }
    }
}
