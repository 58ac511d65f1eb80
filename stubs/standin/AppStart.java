/*
 * THE START, not a test: runs the app from its launcher activity, IntroActivity, under Robolectric
 * as a phone would, with four appliance stand-ins in range (NR07, AR05, NR08, CPLT) and one device
 * with another name. It prints the screen it reaches (activity and visible texts) and writes a
 * screenshot of it to target/start.png. Run it with the start command in the README.
 */
package standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import miro.app_mirot_b.IntroActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws IOException {
        Phone phone = new Phone();
        new Appliance("NR07", "101", "00:11:22:33:44:07", "PWR:1,MOD:0,HC:1,TMR:0,WTR:0,HUMI:45,TEMP:23,TILT:1,PA:1");
        new Appliance("AR05", "102", "00:11:22:33:44:05", "MOD:0,HC:2,TMR:3,WTR:0,HUMI:50,TEMP:21");
        new Appliance("NR08", "103", "00:11:22:33:44:08", "PWR:1,HC:2,TMR:0,LM:1,LC:00,LB:3,MU:0,WTR:0");
        new Appliance("CPLT", "1", "00:11:22:33:44:0C", "PWR:1,HC:2,TMR:1,LM:1,LB:3,MU:0,WTR:0");
        Appliance.advertise("00:11:22:33:44:99", "OTHER-DEVICE");

        Activity screen = phone.launch(IntroActivity.class);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
