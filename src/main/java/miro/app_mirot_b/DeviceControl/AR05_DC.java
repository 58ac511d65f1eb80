/*
 * Activity screen for controlling one AR05 device over the Bluetooth link that BTControl holds. On
 * start it registers itself as the link's data handler and requests the full device state. While
 * it waits, a loading overlay is driven by a 2 s countdown. The MOD switch and the HC and timer
 * dialogs send commands built by AR05_Commands and update their labels straight away. Public check
 * methods set the view from a device state. Public static flags (bOn, nowater, allcheck,
 * AR05onProcessing) hold that state between calls. Pausing or going back disconnects the link and
 * ends the screen.
 */
package miro.app_mirot_b.DeviceControl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import miro.app_mirot_b.AR05_Commands;
import miro.app_mirot_b.BTControl;
import miro.app_mirot_b.BTDeviceListActivity;
import miro.app_mirot_b.R;
import miro.app_mirot_b.WhoControl;

/**
 * Implementing BTControl.OnDataReceived lets BTControl deliver incoming text to onDataReceived,
 * and implementing EnumClass lets HC_STATE and TIMER_VALUE be named unqualified.
 */
public class AR05_DC extends AppCompatActivity implements BTControl.OnDataReceived, EnumClass {

    private static final String TAG = "AR05_DC";
    private static final boolean D = true;
    private static final boolean TT = false;

    private static Boolean dialogconnect =true;

    public static Context tcontext;
    /**
     * Set in onCreate and cleared in onDestroy; DialogBTDConnect checks that it is non-null before
     * dismissing an alert on a finishing screen.
     */
    public static AR05_DC instance = null;

    public ListView listView;
    public Adapter adapter;
    public ArrayList<String> list;

    /**
     * Both are created on the first button press and then kept; only the timer helper also keeps
     * its Dialog between presses.
     */
    CustomDialogTMR customDialogTMR = null;
    CustomDialogHC customDialogHC = null;

    public static BTControl btControl;

    Switch mod;
    Button hc, tmr, tmr1, tmr4, tmr8;

    public TextView state;
    public TextView info_uuid;
    public TextView info_device;
    public TextView info_fw;

    public ImageView backbtn;

    private LinearLayout layoutStatusLoading = null;
    String Control;

    /**
     * Read only by PwrstartCount: while non-zero, that countdown keeps the overlay up to its end.
     * It returns to 0 in that countdown's onFinish and in ResetAllcheck once the screen is
     * finishing.
     */
    public static int allcheck = 0;

    public CountDownTimer TestCountDown = null;
    public ProgressBar Loadingcommands;
    /**
     * While true, startTestCount keeps the overlay visible past its 7th tick; every
     * TestLoading(false) sets it back to false.
     */
    public static boolean AR05onProcessing = false;

    /**
     * MOD state as last sent or set by this screen: the switch sets it either way, the HC dialog
     * and tmrend set it false, and it is passed into the MOD and HC commands.
     */
    public static Boolean bOn= false;
    /**
     * Set true only by wtrCheck("1"); stateCheck clears it on every call, and tmrend keeps HC
     * disabled while it is true.
     */
    public static Boolean nowater= false;

    public static boolean pwrcheck = false;

    /**
     * Both point at this activity from onCreate until onDestroy nulls them.
     */
    public static Context tmrcontext;
    public static ArrayList<String> tmrarray;

    String one,two,three,four,five,six,seven,eight,nine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar05__dc);

        // Published first, so the static reference exists even if onCreate ends early below.
        AR05_DC.instance = this;


        layoutStatusLoading = findViewById(R.id.layoutStatusLoading);
        mod = findViewById(R.id.switch_ar05_mod);
        hc = findViewById(R.id.btn_ar05_hc);
        tmr = findViewById(R.id.btn_ar05_tmr);
        state =findViewById(R.id.ar05_state);
        info_uuid = findViewById(R.id.ar05uuid);
        info_device =findViewById(R.id.ar05d);
        info_fw = findViewById(R.id.ar05fwv);

        // Device info must already be in WhoControl; a null curProtocol would throw here before
        // any link check.
        info_uuid.setText(WhoControl.uuid);
        info_device.setText(WhoControl.curProtocol.getDeviceName());
        info_fw.setText(WhoControl.curProtocol.getDevVer());

        Loadingcommands = findViewById(R.id.loading_bar_ar05);
        Loadingcommands.setIndeterminate(true);
        Loadingcommands.getIndeterminateDrawable().setColorFilter(Color.rgb(121, 121, 121), PorterDuff.Mode.MULTIPLY);

        backbtn = findViewById(R.id.btn_ar05_back);
        tmrcontext=this;
        tcontext=this;

        one = getString(R.string.one);
        two = getString(R.string.two);
        three = getString(R.string.three);
        four = getString(R.string.four);
        five = getString(R.string.five);
        six = getString(R.string.six);
        seven = getString(R.string.seven);
        eight = getString(R.string.eight);
        nine = getString(R.string.nine);

        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // getExtras() is null when no extras were passed, which throws here; a missing key gives
        // 0, which as a colour is fully transparent.
        int backgroundColor = extras.getInt("backgroundColor");

        Window window = getWindow();
        View v = window.getDecorView();
        v.setBackgroundColor(backgroundColor);

        btControl = BTControl.getInstance();

        // Without a link there is nothing to control, so the screen closes before any listener or
        // handler is set.
        if (btControl == null) {
            finish();
            return;
        }

        // Routes incoming data to onDataReceived; onPause clears it and onResume sets it again.
        btControl.setDCHandler(this);

        // DialogBTDConnect only shows its alert while this is "DC"; onBackPressed switches it back
        // to "BTList".
        BTDeviceListActivity.instance.setActivity("DC");
        // Asks for the whole device state at once, with the overlay hiding the controls until the
        // countdown ends it.
        btControl.sendMessage(AR05_Commands.getReqAllStateCmd());

        startTestCount();

        //모드 버튼 클릭시
        mod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTestCount();
                // With MOD on, HC is disabled so a manual level cannot be chosen alongside it;
                // turning MOD off enables HC again.
                if(mod.isChecked()) {
                    bOn=true;
                    hc.setEnabled(false);
                    mod.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb));
                    btControl.sendMessage(AR05_Commands.getMODCmd(bOn));
                } else {
                    bOn=false;
                    hc.setEnabled(true);
                    btControl.sendMessage(AR05_Commands.getMODCmd(bOn));
                }
            }
        });

        //HC 버튼 클릭시
        hc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lazy creation means the helper survives repeated taps; the HC helper still
                // builds a fresh Dialog on each call.
                if (customDialogHC == null) customDialogHC = new CustomDialogHC(AR05_DC.this);
                customDialogHC.callFunction();
            }
        });


        tmr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customDialogTMR == null) customDialogTMR = new CustomDialogTMR(AR05_DC.this);
                customDialogTMR.callFunction();
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Reflects a MOD state in the switch and HC button without sending a command or changing bOn.
     */
    public void modCheck(Boolean on) {
        if (on) {
            hc.setEnabled(false);
            mod.setChecked(true);
            mod.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb));
        }else{
            hc.setEnabled(true);
            mod.setChecked(false);
        }
    }

    /**
     * Any level shows as "working" through stateCheck("hc1") and OFF as "ready" through "hc0";
     * since stateCheck also clears nowater, a no-water display is replaced.
     */
    public void hcCheck(HC_STATE hcstate) {
        switch (hcstate){
            case H:
                hc.setText(getString(R.string.high));
                stateCheck("hc1");
                break;
            case M:
                hc.setText(getString(R.string.middle));
                stateCheck("hc1");
                break;
            case L:
                hc.setText(getString(R.string.low));
                stateCheck("hc1");
                break;
            case OFF:
                hc.setText(getString(R.string.off));
                stateCheck("hc0");
                break;
        }
    }


    /**
     * Only the button label changes; the switch matches on names, so the NINE-to-OFF order of
     * TIMER_VALUE does not matter here.
     */
    public void tmrCheck(TIMER_VALUE tmrvalue) {
        switch (tmrvalue){
            case ONE:
                tmr.setText(getString(R.string.one));
                break;
            case TWO:
                tmr.setText(getString(R.string.two));
                break;
            case THREE:
                tmr.setText(getString(R.string.three));
                break;
            case FOUR:
                tmr.setText(getString(R.string.four));
                break;
            case FIVE:
                tmr.setText(getString(R.string.five));
                break;
            case SIX:
                tmr.setText(getString(R.string.six));
                break;
            case SEVEN:
                tmr.setText(getString(R.string.seven));
                break;
            case EIGHT:
                tmr.setText(getString(R.string.eight));
                break;
            case NINE:
                tmr.setText(getString(R.string.nine));
                break;
            case OFF:
                tmr.setText(getString(R.string.off));
                break;
        }
    }

    /**
     * "1" means no water and locks both HC and timer; "0" re-enables the timer, and HC unless MOD
     * is on, and shows the state that the HC level gives; any other value is ignored.
     */
    public void wtrCheck(String water) {
        // A null water value throws here.
        if (water.equals("1")) {
            state.setText(getString(R.string.no_water));
            nowater = true;
            hc.setEnabled(false);
            tmr.setEnabled(false);
        } else if(water.equals("0")){
            nowater = false;
            hc.setEnabled(!mod.isChecked());
            // The state comes from the HC label: "off" maps to "hc0" (ready), while any level
            // label, for example low, maps to "hc1" (working).
            stateCheck(hc.getText().toString().equals(getString(R.string.off)) ? "hc0" : "hc1");
            tmr.setEnabled(true);
        }
    }

    /**
     * A 2000 ms countdown with 100 ms ticks, so roughly twenty ticks, all counted in mills. On
     * tick 7 the overlay is shown unless processing has ended while allcheck is non-zero. From
     * tick 8 on it is hidden, and the timer stops as soon as allcheck is 0. Example: with allcheck
     * 0 the overlay is shown on tick 7 and hidden on tick 8, about 0.8 s in. Otherwise onFinish
     * hides it at 2 s.
     */
    public void PwrstartCount() {
        // Cancelling first means only one countdown drives the shared overlay at a time, including
        // one started by startTestCount.
        if (TestCountDown != null) TestCountDown.cancel();
        TestLoading(true);
        TestCountDown = new CountDownTimer(2000, 100) {
            // Each new countdown object gets its own tick counter that starts at 0.
            int mills = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                mills++;
                if (mills == 7) {
                    if (!AR05onProcessing && allcheck != 0) {

                    } else {
                        TestLoading(true);
                    }
                } else if (mills > 7) {
                    if (allcheck == 0) {
                        TestLoading(false);
                        mills = 0;
                        TestCountDown.cancel();
                    } else {

                    }
                }
            }

            @Override
            public void onFinish() {
                mills = 0;
                TestLoading(false);
                TestCountDown.cancel();
                // The 2 s end is the only place in this countdown that clears allcheck, so a
                // non-zero value lasts at most this long.
                allcheck =0 ;
            }
        };
        TestCountDown.start();
    }

    /**
     * Same 2 s / 100 ms countdown, keyed on AR05onProcessing only: the 7th tick shows the overlay
     * if processing, and from the 8th tick it hides and stops once processing has ended. Either
     * countdown stops the one before it.
     */
    public void startTestCount(){
        if (TestCountDown != null) TestCountDown.cancel();
        TestLoading(true);
        TestCountDown = new CountDownTimer(2000, 100) {
            int mills = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                mills++;
                if (mills == 7) {
                    if (!AR05onProcessing) {

                    } else {
                        TestLoading(true);
                    }
                } else if (mills >= 7) {
                    if (AR05onProcessing){

                    } else {
                        mills = 0;
                        TestLoading(false);
                        TestCountDown.cancel();
                    }
                }
            }

            @Override
            public void onFinish() {
                mills = 0;
                TestLoading(false);
                TestCountDown.cancel();
            }
        };
        TestCountDown.start();
    }

    /**
     * The null check covers calls made before onCreate has found the layout. Hiding also clears
     * AR05onProcessing, so ending either countdown ends the processing flag.
     */
    public void TestLoading(Boolean visible) {
        if (layoutStatusLoading != null) {
            if (visible) {
                // Raises the overlay above its sibling views so it covers the controls while
                // shown.
                layoutStatusLoading.bringToFront();
                Loadingcommands.setVisibility(View.VISIBLE);
                layoutStatusLoading.setVisibility(View.VISIBLE);
            } else {
                AR05onProcessing = false;
                Loadingcommands.setVisibility(View.INVISIBLE);
                layoutStatusLoading.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * "hc0" and "pwroff" show ready, "hc1" shows working, and any other text leaves the label as
     * it is; nowater is reset whatever the input.
     */
    public void stateCheck(String cmd) {
        if (cmd.equals("hc0") || cmd.equals("pwroff")) {
            state.setText(getString(R.string.device_ready));
        } else if (cmd.equals("hc1")) {
            state.setText(getString(R.string.device_working));
        }
        nowater = false;
    }

    @Override
    protected void onResume(){
        super.onResume();
        btControl.setDCHandler(this);
    }
    @Override
    protected void onPause(){
        super.onPause();
        // Any pause clears the handler, drops the link and finishes the screen. ResetAllcheck runs
        // after finish(), so isFinishing() is true and allcheck is reset.
        btControl.setDCHandler(null);
        btControl.disconnectBTDevice();
        finish();
        ResetAllcheck();
    }

    @Override
    public void onBackPressed() {
        // BTDeviceListActivity.instance must be non-null here, or this throws before anything is
        // disconnected.
        BTDeviceListActivity.instance.setActivity("BTList");
        dialogconnect = false;
        btControl.disconnectBTDevice();
        ResetAllcheck();
        super.onBackPressed();
    }

    @Override
    public void onDestroy(){
        // Without a link the screen finished in onCreate and has no handler to clear.
        if (btControl != null) btControl.setDCHandler(null);
        ResetAllcheck();
        // Clearing the static references stops them from keeping the destroyed activity reachable.
        instance = null;
        tcontext = null;
        tmrcontext = null;
        super.onDestroy();
    }

    /**
     * A pause that does not finish the screen keeps allcheck; it is zeroed only once the screen is
     * finishing.
     */
    public void ResetAllcheck() {
        if (isFinishing()) {
            allcheck = 0;
        }
    }

    @Override
    public void onDataReceived(String msg) {handleRData(msg);}

    public void handleRData(String msg) {
        // The message is parsed by AR05_Commands.handleCommand, and an empty result returns at
        // once.
        String cmd = AR05_Commands.handleCommand(msg);
        if (cmd == "") {
            return;
        }
    }

    /**
     * Toggles only the overlay container: the progress bar and AR05onProcessing stay as they are,
     * and there is no null check, so a call before onCreate sets up the layout throws.
     */
    public void layoutStatusLoading(boolean value) {
        if (value) {
            layoutStatusLoading.setVisibility(View.VISIBLE);
        } else {
            layoutStatusLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only false resets the display to MOD off with HC and timer off, HC usable again unless there
     * is no water; true changes nothing.
     */
    public void tmrend(boolean tmrend) {
        if(!tmrend) {
            mod.setChecked(false);
            bOn = false;
            hc.setEnabled(!nowater);
            hc.setText(getResources().getString(R.string.off));
            tmr.setText(getResources().getString(R.string.off));
        }
    }

    public void DialogBTDConnect(boolean check){
        // The alert appears only for a lost link (check false) while this screen is marked "DC";
        // pressing OK finishes the screen.
        if(BTDeviceListActivity.instance.getActivity().equals("DC")) {
            if(!check){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.btdisconnect));
                builder.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                final AlertDialog alert = builder.create();
                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        // The button is tinted in onShow because AlertDialog.getButton returns
                        // null until the dialog has been shown.
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.text_color_default));
                    }
                });

                alert.show();
                if(!(instance == null)) {
                    // An alert on a finishing activity is dismissed right after show, so its
                    // window is not left behind.
                    if(this.isFinishing()) {
                        alert.dismiss();
                    }
                }
            }
        }
    }

    public void humi_change(String humidata){
        // The text must be a decimal integer, or this throws NumberFormatException. Example: "045"
        // gives 45, split into hundreds 0, tens 4 and ones 5.
        int humi_temp = Integer.parseInt(humidata);
        int humi_temp3 = humi_temp%10;
        int humi_temp2 = (humi_temp/10)%10;

        int humiren = humi_temp/100;

        update_humi(humiren,humi_temp2,humi_temp3);
    }

    /**
     * h3 is taken but not shown: h2 (tens) goes to humi1 and h1 (ones) to humi2. Each is matched
     * against 0 to 9 and drawn from the drawable named in_num_<digit>, found by name at runtime. A
     * digit outside 0 to 9, such as one from a negative reading, leaves its image unchanged.
     */
    public void update_humi(int h3, int h2, int h1){
        ImageView humi1 = this.findViewById(R.id.humi1);
        ImageView humi2 = this.findViewById(R.id.humi2);
        int f;
        for(f=0;f<=9;f++){
            if(h2==f){
                String uri = "@drawable/in_num_"+f;
                int imageResource = this.getResources().getIdentifier(uri, "drawable", this.getPackageName());
                humi1.setImageResource(imageResource);
            }
            if(h1==f){
                String uri = "@drawable/in_num_"+f;
                int imageResource = this.getResources().getIdentifier(uri, "drawable", this.getPackageName());
                humi2.setImageResource(imageResource);
            }
        }
    }

    public void temp_change(String tempdata){
        // Split the same way as humidity: "231" gives hundreds 2, tens 3 and ones 1.
        int temp_temp = Integer.parseInt(tempdata);
        int temp_temp3 = temp_temp%10;
        int temp_temp2 = (temp_temp/10)%10;
        int tempren = temp_temp/100;
        update_temp(tempren,temp_temp2,temp_temp3);
    }

    /**
     * Tens go to temp1 and ones to temp2 through the in_num_<digit> drawables; t3 is not shown,
     * and digits outside 0 to 9 change nothing.
     */
    public void update_temp(int t3, int t2, int t1){
        ImageView temp1 = this.findViewById(R.id.temp1);
        ImageView temp2 = this.findViewById(R.id.temp2);

        int e;
        for(e=0;e<=9;e++){
            if(t2==e){
                String uri = "@drawable/in_num_"+e;
                int imageResource = this.getResources().getIdentifier(uri, "drawable", this.getPackageName());
                temp1.setImageResource(imageResource);
            }
            if(t1==e){
                String uri = "@drawable/in_num_"+e;
                int imageResource = this.getResources().getIdentifier(uri, "drawable", this.getPackageName());
                temp2.setImageResource(imageResource);
            }
        }
    }

    //타이머 버튼 클릭시
    public class CustomDialogTMR {
        private Context context;
        private Dialog dialog = null;

        public CustomDialogTMR(Context context) {
            this.context = context;
        }

        public void callFunction() {
            if (dialog == null) {
                dialog = new Dialog(context);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.artmr_dialog);
                dialog.show();

                // If the activity is already finishing, the dialog is closed right after show.
                if(AR05_DC.this.isFinishing()) {
                    dialog.dismiss();
                }

                dialog.setCancelable(true);

                TextView tmroff = dialog.findViewById(R.id.tmroff);
                TextView tmr1 = dialog.findViewById(R.id.tmr1);
                TextView tmr2 = dialog.findViewById(R.id.tmr2);
                TextView tmr3 = dialog.findViewById(R.id.tmr3);
                TextView tmr4 = dialog.findViewById(R.id.tmr4);
                TextView tmr5 = dialog.findViewById(R.id.tmr5);
                TextView tmr6 = dialog.findViewById(R.id.tmr6);
                TextView tmr7 = dialog.findViewById(R.id.tmr7);
                TextView tmr8 = dialog.findViewById(R.id.tmr8);
                TextView tmr9 = dialog.findViewById(R.id.tmr9);

                tmroff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each option sends its timer command, sets the label without waiting for
                        // a reply, restarts the overlay countdown and closes the dialog.
                        btControl.sendMessage(AR05_Commands.getTimerCmd(EnumClass.TIMER_VALUE.OFF));
                        tmr.setText(getResources().getString(R.string.off));
                        startTestCount();
                        dialog.dismiss();
                    }
                });
                tmr1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btControl.sendMessage(AR05_Commands.getTimerCmd(EnumClass.TIMER_VALUE.ONE));
                        tmr.setText(getResources().getString(R.string.one));
                        startTestCount();
                        dialog.dismiss();
                    }
                });
                tmr2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btControl.sendMessage(AR05_Commands.getTimerCmd(EnumClass.TIMER_VALUE.TWO));
                        tmr.setText(getResources().getString(R.string.two));
                        startTestCount();
                        dialog.dismiss();
                    }
                });
                tmr3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btControl.sendMessage(AR05_Commands.getTimerCmd(EnumClass.TIMER_VALUE.THREE));
                        tmr.setText(getResources().getString(R.string.three));
                        startTestCount();
                        dialog.dismiss();
                    }
                });
                tmr4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btControl.sendMessage(AR05_Commands.getTimerCmd(EnumClass.TIMER_VALUE.FOUR));
                        tmr.setText(getResources().getString(R.string.four));
                        startTestCount();
                        dialog.dismiss();
                    }
                });
                tmr5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btControl.sendMessage(AR05_Commands.getTimerCmd(EnumClass.TIMER_VALUE.FIVE));
                        tmr.setText(getResources().getString(R.string.five));
                        startTestCount();
                        dialog.dismiss();
                    }
                });
                tmr6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btControl.sendMessage(AR05_Commands.getTimerCmd(EnumClass.TIMER_VALUE.SIX));
                        tmr.setText(getResources().getString(R.string.six));
                        startTestCount();
                        dialog.dismiss();
                    }
                });
                tmr7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btControl.sendMessage(AR05_Commands.getTimerCmd(EnumClass.TIMER_VALUE.SEVEN));
                        tmr.setText(getResources().getString(R.string.seven));
                        startTestCount();
                        dialog.dismiss();
                    }
                });
                tmr8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btControl.sendMessage(AR05_Commands.getTimerCmd(EnumClass.TIMER_VALUE.EIGHT));
                        tmr.setText(getResources().getString(R.string.eight));
                        startTestCount();
                        dialog.dismiss();
                    }
                });
                tmr9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btControl.sendMessage(AR05_Commands.getTimerCmd(EnumClass.TIMER_VALUE.NINE));
                        tmr.setText(getResources().getString(R.string.nine));
                        startTestCount();
                        dialog.dismiss();
                    }
                });
            } else {
                dialog.show();
            }
        }
    }

    /**
     * Unlike the timer helper, this builds a new Dialog with new listeners on every call.
     */
    public class CustomDialogHC {

        private Context context;
        public CustomDialogHC(Context context) {
            this.context = context;
        }

        public void callFunction() {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.hc_dialog);
            dialog.show();

            if(AR05_DC.this.isFinishing()) {
                dialog.dismiss();
            }

            dialog.setCancelable(true);

            TextView hcoff = dialog.findViewById(R.id.hcoff);
            TextView hc1 = dialog.findViewById(R.id.hc1);
            TextView hc2 = dialog.findViewById(R.id.hc2);
            TextView hc3 = dialog.findViewById(R.id.hc3);

            hcoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each HC choice sends bOn false in its command and stores it, but the MOD
                    // switch itself is left unchanged here.
                    bOn=false;
                    btControl.sendMessage(AR05_Commands.getHCCmd(HC_STATE.OFF,bOn));
                    hc.setText(getResources().getString(R.string.off));
                    stateCheck("hc0");

                    // Turning HC off also sends a timer-off command right after it and clears the
                    // timer label.
                    btControl.sendMessage(AR05_Commands.getTimerCmd(TIMER_VALUE.OFF));
                    tmr.setText(getResources().getString(R.string.off));

                    startTestCount();
                    dialog.dismiss();
                }
            });

            hc1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bOn=false;
                    btControl.sendMessage(AR05_Commands.getHCCmd(HC_STATE.L,bOn));
                    hc.setText(getResources().getString(R.string.low));
                    stateCheck("hc1");
                    startTestCount();
                    dialog.dismiss();
                }
            });

            hc2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bOn=false;
                    btControl.sendMessage(AR05_Commands.getHCCmd(HC_STATE.M,bOn));
                    hc.setText(getResources().getString(R.string.middle));
                    stateCheck("hc1");
                    startTestCount();
                    dialog.dismiss();
                }
            });

            hc3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bOn=false;
                    btControl.sendMessage(AR05_Commands.getHCCmd(HC_STATE.H,bOn));
                    hc.setText(getResources().getString(R.string.high));
                    stateCheck("hc1");
                    startTestCount();
                    dialog.dismiss();
                }
            });
        }
    }
}
