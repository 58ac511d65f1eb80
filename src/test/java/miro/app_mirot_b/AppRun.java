package miro.app_mirot_b;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import miro.app_mirot_b.DeviceControl.NR08_DC;
import standin.Appliance;
import standin.Phone;

/**
 * Runs the app from its start as its user would, with appliance stand-ins in range. The app keeps
 * its protocol state in static fields, which live on across the tests of one JVM: each test starts
 * from a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected Phone phone;

    @Before
    public void freshInstall() {
        WhoControl.setPreProtocol(true);
        WhoControl.resetDataBuffer();
        Commands.setPreProtocol(true);
        Commands.resetDataBuffer();
        NR07_Commands.resetDataBuffer();
        AR05_Commands.resetDataBuffer();
        NR08_DC.fixmodecheck = false;
        phone = new Phone();
    }

    protected static Appliance nr07() {
        return new Appliance("NR07", "101", "00:11:22:33:44:07",
                "PWR:1,MOD:0,HC:1,TMR:0,WTR:0,HUMI:45,TEMP:23,TILT:1,PA:1");
    }

    protected static Appliance ar05() {
        return new Appliance("AR05", "102", "00:11:22:33:44:05", "MOD:0,HC:2,TMR:3,WTR:0,HUMI:50,TEMP:21");
    }

    protected static Appliance nr08() {
        return new Appliance("NR08", "103", "00:11:22:33:44:08", "PWR:1,HC:2,TMR:0,LM:1,LC:00,LB:3,MU:0,WTR:0");
    }

    protected static Appliance cplt() {
        return new Appliance("CPLT", "1", "00:11:22:33:44:0C", "PWR:1,HC:2,TMR:1,LM:1,LB:3,MU:0,WTR:0");
    }

    /** Launches the app, agrees to the first-launch panel and waits for the device list. */
    protected BTDeviceListActivity openList() {
        Activity intro = phone.launch(IntroActivity.class);
        ((ViewGroup) intro.findViewById(R.id.layoutAgreement)).getChildAt(1).performClick();
        phone.settle();
        phone.pass(1500);
        return (BTDeviceListActivity) phone.current();
    }

    /** The device list laid out as on a 480x800 screen. */
    protected static ListView laidOut(BTDeviceListActivity list) {
        ListView view = list.getListView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    /** The list row of the device at this address, laid out as on screen; null if not listed. */
    protected static View row(BTDeviceListActivity list, String address) {
        ListView view = laidOut(list);
        for (int i = 0; i < view.getCount(); i++) {
            if (((BluetoothDevice) view.getItemAtPosition(i)).getAddress().equals(address)) {
                return view.getChildAt(i);
            }
        }
        return null;
    }

    protected void tap(BTDeviceListActivity list, String address) {
        View row = row(list, address);
        ListView view = list.getListView();
        int position = view.getPositionForView(row);
        view.performItemClick(row, position, view.getItemIdAtPosition(position));
        phone.settle();
    }

    /** Opens the app and taps this appliance in the list: the screen it reaches. */
    protected Activity openScreen(Appliance appliance) {
        tap(openList(), appliance.address);
        return phone.current();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /** Opens the dialog of this button, taps the choice with this id and waits for the answer. */
    protected void choose(Activity screen, int button, int choice) {
        click(screen, button);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        phone.pass(3000);
    }
}
