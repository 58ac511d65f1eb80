package miro.app_mirot_b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.security.Permission;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import miro.app_mirot_b.DeviceControl.NR07_DC;
import miro.app_mirot_b.DeviceControl.NR08_DC;
import standin.Appliance;

/** Jobs 1 to 3: the intro gate, the device list, connecting and opening the model's screen. */
public class StartListConnectTest extends AppRun {

    // Job 1: intro gate

    @Test
    public void firstLaunchShowsAgreementThenListAfterPermission() {
        Activity intro = phone.launch(IntroActivity.class);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.layoutAgreement).getVisibility());

        ((android.view.ViewGroup) intro.findViewById(R.id.layoutAgreement)).getChildAt(1).performClick();
        // The tap on the agreement layout's second child accepts it; the asserts below show the
        // layout hides and the first-launch flag is cleared.
        phone.settle();
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.layoutAgreement).getVisibility());
        // "isFirst" defaults to true when absent. Once it is false, later launches skip the
        // agreement.
        assertFalse(intro.getSharedPreferences("IsFirst", 0).getBoolean("isFirst", true));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);

        // Phone answered the permission request while settling. The list then opens between 1.4 s
        // and 1.5 s: at 1400 ms the intro is still on top, and after 100 ms more the list is.
        phone.pass(1400);
        assertSame(intro, phone.current());
        phone.pass(100);
        assertTrue(phone.current() instanceof BTDeviceListActivity);
    }

    @Test
    public void laterLaunchSkipsAgreementAndOpensListOnce() {
        // commit writes the flag synchronously, so the intro reads false at its launch and skips
        // the agreement.
        RuntimeEnvironment.getApplication().getSharedPreferences("IsFirst", 0).edit().putBoolean("isFirst", false).commit();
        // First with the permission to ask for (the dialog answered), then with it granted.
        for (int launch = 0; launch < 2; launch++) {
            Activity intro = phone.launch(IntroActivity.class);
            assertEquals(View.INVISIBLE, intro.findViewById(R.id.layoutAgreement).getVisibility());
            phone.pass(1500);
            Activity list = phone.current();
            assertTrue(list instanceof BTDeviceListActivity);
            // Opened once: closing it shows the intro again.
            list.finish();
            phone.settle();
            assertSame(intro, phone.current());
            // Back finishes the intro and Phone removes it, so the next round launches a fresh
            // intro. By then the permission is granted, because Phone granted it when answering
            // the first round.
            phone.back();
        }
    }

    @Test
    public void withoutBleOrPermissionTheAppExits() {
        RuntimeEnvironment.getApplication().getSharedPreferences("IsFirst", 0).edit().putBoolean("isFirst", false).commit();
        // Without the LE feature the intro toasts ble_not_supported and exits with status 0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertExits(() -> phone.launch(IntroActivity.class));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ble_not_supported),
                ShadowToast.getTextOfLatestToast());

        // Refused on first launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("IsFirst", 0).edit().putBoolean("isFirst", true).commit();
        // Phone now answers every permission request with PERMISSION_DENIED and grants nothing.
        phone.allowPermissions = false;
        assertExits(() -> phone.launch(IntroActivity.class));
    }

    /** The app ends its process with System.exit(0): trapped here, or it would end the tests. */
    private static void assertExits(Runnable run) {
        // checkPermission is emptied so that every other check passes, including the one that lets
        // the finally block remove this manager. checkExit turns the exit call into an exception
        // that carries the status.
        SecurityManager trap = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(trap);
        try {
            run.run();
            // fail throws an AssertionError, not a SecurityException, so it passes through the
            // catch below.
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The manager is removed even when the assertion fails, so later tests and the runner
            // can exit normally.
            System.setSecurityManager(null);
        }
    }

    // Job 2: device list

    /** The row colours by position, (position % 7). */
    private static final int[] ROW_COLOURS = {R.color.color_random_1, R.color.color_random_2, R.color.color_random_3,
            R.color.color_random_4, R.color.color_random_5, R.color.color_random_6, R.color.color_random_7};

    @Test
    public void listShowsEachMirotDeviceOnceInPositionColours() {
        Appliance first = nr07();
        Appliance.advertise("00:11:22:33:44:99", "OTHER-DEVICE");
        Appliance second = ar05();
        BTDeviceListActivity list = openList();

        // Only the two MIROT-B devices are listed; the device advertising another name gets no
        // row.
        assertEquals(2, list.getListView().getCount());
        assertNull(row(list, "00:11:22:33:44:99"));
        View firstRow = row(list, first.address);
        assertEquals(first.address, ((android.widget.TextView) firstRow.findViewById(R.id.device_address)).getText());
        assertEquals("MIROT-B", ((android.widget.TextView) firstRow.findViewById(R.id.device_name)).getText());
        int position = list.getListView().getPositionForView(firstRow);
        assertEquals(list.getResources().getColor(ROW_COLOURS[position]), ((ColorDrawable) firstRow.getBackground()).getColor());
        // With two rows the positions are 0 and 1, so 1 - position is the other row's index
        // whatever order they appear in. If the first row is at position 1, the second takes
        // color_random_1.
        assertEquals(list.getResources().getColor(ROW_COLOURS[1 - position]),
                ((ColorDrawable) row(list, second.address).getBackground()).getColor());
        // The scan is still running, so the searching view shows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.searching_bt).getVisibility());
    }

    @Test
    public void rowsScrolledIntoViewTakeTheColourOfTheirPosition() {
        // Sixteen devices, with address endings 10 to 25, fill more than one screen of the list.
        for (int i = 10; i < 26; i++) {
            Appliance.advertise("00:11:22:33:44:" + i, "MIROT-B");
        }
        BTDeviceListActivity list = openList();
        ListView view = laidOut(list);
        // After scrolling, the visible children include rows built or recycled for later
        // positions. Position 9, for example, must show ROW_COLOURS[2].
        view.scrollListBy(400);
        assertTrue(view.getFirstVisiblePosition() > 0);
        for (int i = 0; i < view.getChildCount(); i++) {
            int position = view.getFirstVisiblePosition() + i;
            assertEquals(list.getResources().getColor(ROW_COLOURS[position % 7]),
                    ((ColorDrawable) view.getChildAt(i).getBackground()).getColor());
        }
    }

    @Test
    public void rescanClearsAndListsAgain() {
        nr07();
        BTDeviceListActivity list = openList();
        ListAdapter before = list.getListAdapter();
        Appliance later = cplt();
        list.findViewById(R.id.btn_rescan).performClick();
        phone.settle();
        // A rescan installs a new adapter object rather than clearing the old one, and the new
        // list holds the appliance added after the first scan.
        assertFalse(before == list.getListAdapter());
        assertEquals(2, list.getListView().getCount());
        assertNotNull(row(list, later.address));
    }

    /** The menu offers Stop and the searching view shows while scanning; else Scan, no view. */
    private static void assertScanning(BTDeviceListActivity list, boolean scanning) {
        // A fresh menu on each call makes the item visibility reflect the scan state at that
        // moment.
        RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        assertEquals(scanning, menu.findItem(R.id.menu_stop).isVisible());
        assertEquals(!scanning, menu.findItem(R.id.menu_scan).isVisible());
        assertEquals(scanning ? View.VISIBLE : View.INVISIBLE, list.findViewById(R.id.searching_bt).getVisibility());
    }

    @Test
    public void menuOffersStopWhileScanningAndScanAfter() {
        Appliance nr07 = nr07();
        BTDeviceListActivity list = openList();
        assertScanning(list, true);

        // A rescan 20 s in runs its own full 30 s.
        phone.pass(20000);
        list.findViewById(R.id.btn_rescan).performClick();
        phone.pass(29900);
        assertScanning(list, true);
        phone.pass(100);
        assertScanning(list, false);

        shadowOf(list).clickMenuItem(R.id.menu_scan);
        assertScanning(list, true);
        shadowOf(list).clickMenuItem(R.id.menu_stop);
        assertScanning(list, false);

        // Scan again once the appliance advertises another name: its row goes.
        assertNotNull(row(list, nr07.address));
        // advertise adds a scan result that gives the same address another name. The scan started
        // next must list no row for it.
        Appliance.advertise(nr07.address, "OTHER-DEVICE");
        shadowOf(list).clickMenuItem(R.id.menu_scan);
        assertEquals(0, laidOut(list).getChildCount());
    }

    @Test
    public void withoutAdapterTheListCloses() {
        Activity intro = phone.launch(IntroActivity.class);
        ((android.view.ViewGroup) intro.findViewById(R.id.layoutAgreement)).getChildAt(1).performClick();
        // The adapter is made unsupported after the agreement, before the list opens at 1.5 s. The
        // list then toasts the error and closes, leaving the intro on top.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        phone.pass(1500);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_bluetooth_not_supported),
                ShadowToast.getTextOfLatestToast());
        assertSame(intro, phone.current());
    }

    // Job 3: connect and open the model's screen

    @Test
    public void nr07OpensItsScreenWithRowColourModelAndVersion() {
        Appliance nr07 = nr07();
        BTDeviceListActivity list = openList();
        // The row's colour is read before the tap so it can be compared with the screen background
        // below.
        int rowColour = ((ColorDrawable) row(list, nr07.address).getBackground()).getColor();
        tap(list, nr07.address);

        // Connecting sends, in this order, the MR WHO query, the CPLT all-state request, and then
        // an NR07 request for all state whose version field is digits.
        assertEquals(Arrays.asList("#ANY,000,S,1,WHO:?", "#CPLT:S:ALL:REQ"), nr07.frames.subList(0, 2));
        assertTrue(nr07.frames.get(2).matches("#NR07,\\d+,S,1,REQ:ALL"));
        Activity screen = phone.current();
        assertTrue(screen instanceof NR07_DC);
        assertEquals(nr07.address, text(screen, R.id.nr07uuid));
        assertEquals("NR07", text(screen, R.id.nr07d));
        assertEquals("101", text(screen, R.id.nr07fwv));
        // The model screen's window background takes the colour of the row that was tapped.
        assertEquals(rowColour, ((ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void cpltOpensTheNr08ScreenInPreProtocol() {
        Activity screen = openScreen(cplt());
        assertTrue(screen instanceof NR08_DC);
        // A CPLT appliance switches the app to the pre protocol, and the version field shows CPLT.
        assertTrue(Commands.isPreProtocol());
        assertEquals("NR08", text(screen, R.id.nr08d));
        assertEquals("CPLT", text(screen, R.id.nr08fwv));
    }

    @Test
    public void silentApplianceGivesResponseErrorAndOkRescans() {
        Appliance quick = nr07();
        Appliance silent = ar05();
        // The silent appliance accepts the connection but answers no frame.
        silent.silent = true;
        BTDeviceListActivity list = openList();
        // An appliance opened and left at once leaves no timer to cancel the next one's.
        tap(list, quick.address);
        phone.back();
        tap(list, silent.address);
        // The link counts as connected even though no answer has come.
        assertTrue(BTDeviceListActivity.getInstance().getBTControl().isConnected());
        // The response error appears between 9.9 s and 10.1 s after the tap.
        phone.pass(9900);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        phone.pass(200);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.responseerr), shadowOf(dialog).getMessage());
        // OK drops the link and lists the devices again; the list stays on top with the silent
        // appliance's row.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.settle();
        assertFalse(list.getBTControl().isConnected());
        assertNotNull(row(list, silent.address));
        assertSame(list, phone.current());
    }

    // The rules these rest on

    @Test
    public void whoControlReassemblesFramesAndSwitchesProtocol() {
        openList();
        // Pieces without ';' are buffered and give "". The three pieces "#NR08,1", "07,S,1,IAM"
        // and ":NR08;" join into one newline-ended frame, which sets the model to NR08, the
        // version to 107 and the delimiter to ','.
        assertEquals("", WhoControl.checkDeviceType("#NR08,1"));
        assertEquals("", WhoControl.checkDeviceType("07,S,1,IAM"));
        assertEquals("#NR08,107,S,1,IAM:NR08\n", WhoControl.checkDeviceType(":NR08;"));
        assertEquals("NR08", WhoControl.curProtocol.getDeviceName());
        assertEquals("107", WhoControl.curProtocol.getDevVer());
        assertEquals(",", WhoControl.curProtocol.DELIM_DATA);

        // Text before '#' is dropped; a CPLT frame switches back to the pre protocol.
        assertEquals("#CPLT:S:PWR:1\n", WhoControl.checkDeviceType("noise;#CPLT:S:PWR:1;"));
        // After the leading noise is dropped, the CPLT frame sets the pre protocol with ':' as its
        // delimiter.
        assertEquals("CPLT", WhoControl.curProtocol.getDeviceName());
        assertEquals(":", WhoControl.curProtocol.DELIM_DATA);

        // A leading ';' ends the buffered frame; the complete frames after it count too.
        assertEquals("", WhoControl.checkDeviceType("#CPLT:S:HC:1"));
        // The buffered "#CPLT:S:HC:1" is closed by the leading ';'. It comes back after the TMR
        // frame and without a trailing newline.
        assertEquals("#CPLT:S:TMR:2\n#CPLT:S:HC:1", WhoControl.checkDeviceType(";#CPLT:S:TMR:2;"));
    }

    @Test
    public void btControlWritesTwentyBytePiecesOneAtATime() {
        Appliance nr07 = nr07();
        // Silent keeps answers from reaching the link, and clearing the writes leaves only the
        // pieces of the next message to count.
        nr07.silent = true;
        tap(openList(), nr07.address);
        BTControl link = BTControl.getInstance();
        assertTrue(link.isReady());
        nr07.writes.clear();

        // The 47-byte message is cut into 20, 20 and 7 bytes. Only the first piece is written at
        // once; the next two follow during settle, after the appliance passes on each write
        // callback.
        assertTrue(link.sendMessage("#NR07,101,C,2,MOD:0,HC:2;#NR07,101,S,1,REQ:ALL;"));
        assertEquals(Arrays.asList("#NR07,101,C,2,MOD:0,"), nr07.writes);
        phone.settle();
        assertEquals(Arrays.asList("#NR07,101,C,2,MOD:0,", "HC:2;#NR07,101,S,1,R", "EQ:ALL;"), nr07.writes);

        // After the appliance drops the link, the link is no longer ready and sendMessage returns
        // false.
        nr07.dropConnection();
        phone.settle();
        assertFalse(link.isReady());
        assertFalse(link.sendMessage("#NR07,101,S,1,REQ:ALL;"));
    }
}
