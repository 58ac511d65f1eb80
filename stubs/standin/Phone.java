/*
 * STAND-IN for the phone around the app under Robolectric, not part of the app: BLE present, the
 * adapter on, the system permission dialog answered (pausing the activity it covers), each
 * activity that an activity starts launched, and finished activities closed with the one below
 * coming back, as Android would.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

public class Phone {
    /** How the phone's user answers the location permission dialog. */
    public boolean allowPermissions = true;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Object> answered = new ArrayList<>();

    public Phone() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Taps the launcher icon of this activity and settles. */
    public Activity launch(Class<? extends Activity> activity) {
        open(new Intent(RuntimeEnvironment.getApplication(), activity));
        settle();
        return current();
    }

    /** The activity on top. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Presses the system back button on the activity on top and settles. */
    public void back() {
        current().onBackPressed();
        settle();
    }

    /** Does all that is due now: posted work, permission answers, activities started or finished. */
    public void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (step());
    }

    /** Lets this much time pass, in steps of 100 ms, settling after each. */
    public void pass(long millis) {
        for (long passed = 0; passed < millis; passed += 100) {
            ShadowLooper.idleMainLooper(Math.min(100, millis - passed), TimeUnit.MILLISECONDS);
            settle();
        }
    }

    private boolean step() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean top = i == stack.size() - 1;
                if (top) {
                    controller.pause();
                }
                controller.stop().destroy();
                stack.remove(i);
                if (top && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                return true;
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            ShadowActivity shadow = shadowOf(controller.get());
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && !answered.contains(request)) {
                answered.add(request);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (allowPermissions) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                }
                // The system dialog covers the activity while it asks: the answer comes before
                // the activity resumes.
                controller.pause();
                controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                controller.resume();
                return true;
            }
            Intent next = shadow.getNextStartedActivity();
            if (next != null) {
                // Intents without a component are the system's (the permission dialog): answered above.
                if (next.getComponent() != null) {
                    open(next);
                }
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        Class<? extends Activity> activity;
        try {
            activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        stack.add(Robolectric.buildActivity(activity, intent).setup());
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }
}
