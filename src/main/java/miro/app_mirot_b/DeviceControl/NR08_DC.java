/*
 * Runs one device-control screen that drives a Bluetooth-linked device through the shared
 * BTControl link and mirrors the device's reported state in its widgets. User actions (power and
 * sound switches, the hc, tmr and lb pickers, the colour picker) each send a command built by
 * Commands and usually start a short countdown that covers the screen with a loading overlay until
 * processing ends or the timer runs out. Incoming messages reach onDataReceived and go to
 * Commands.handleCommand, while the public check methods (pwrCheck, hcCheck, tmrCheck, lbcheck,
 * wtrCheck, muCheck, showColorChanged) rewrite the labels and enabled states. Many flags are
 * public static so other classes can read them through instance, and they outlive any single
 * activity. Pausing the screen detaches the handler, drops the link and finishes it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import miro.app_mirot_b.BTControl;
import miro.app_mirot_b.BTDeviceListActivity;
import miro.app_mirot_b.ColorButton;
import miro.app_mirot_b.ColorPickerDialog;
import miro.app_mirot_b.Commands;
import miro.app_mirot_b.R;
import miro.app_mirot_b.WhoControl;

/**
 * Acts as BTControl's receiver for incoming data and as the listener for ColorPickerDialog
 * selections; MOOD_*, HC_STATE and TIMER_VALUE are used unqualified through EnumClass.
 */
public class NR08_DC extends AppCompatActivity implements BTControl.OnDataReceived, EnumClass, ColorPickerDialog.OnColorChangedListener {

    private static final boolean TT = false;
    private static final String TAG = "NR08DC";
    private static final boolean D = true;
    public TextView info_uuid, info_device, info_fw;
    /**
     * Shared device-state flags: pwrcheck follows the power switch, lb_on says whether the light
     * is on and gates every colour and brightness action through checkLightState, and lb_off stays
     * false in the shown code and is sent as the light-off value.
     */
    public static Boolean pwrcheck = false, mucheck = false, lb_off = false, lb_on = false;
    /**
     * hc_on is true while hc is at L, M or H; nowater, once set by a "1" or "3" status, makes
     * stateCheck keep the no-water text until wtrCheck receives "0" or another value.
     */
    public static boolean hc_on = false, lb_check_on = true, lbtextcheck, nowater;

    /**
     * Colour picked last in the colour dialog; the lb brightness options resend it while
     * fixmodecheck is true.
     */
    public static EnumClass.MOOD_COLOR SET;
    /**
     * Brightness used in lb commands, updated by lbcheck and by each lb dialog option.
     */
    public static EnumClass.MOOD_BRIGHTNESS eCurMoodB = EnumClass.MOOD_BRIGHTNESS.ONE;

    public static String setColor = "";
    public static Boolean fixmodecheck = false;
    /**
     * Static so the status label can be reached without the activity; onDestroy sets it to null,
     * so callers must check it before use.
     */
    public static TextView state;

    /**
     * instance and tcontext point at the most recently created activity until it is destroyed.
     */
    public static NR08_DC instance;
    public static Context tcontext;

    public static long starttime, endtime;

    public BTControl btControl;
    public Intent btlist_intent;
    public Switch mu, pwr;
    public ProgressBar Loadingcommands;
    public ImageView backbtn;
    public Button imgmcolor, showrandom, btnmcolor, hc, tmr, lb;
    public boolean mumucheck;
    /**
     * Set true elsewhere while a command is being handled; startTestCount keeps the overlay up
     * while it stays true, and TestLoading(false) resets it.
     */
    public static boolean NR08onProcessing = false;
    /**
     * allcheck is raised by 2 on each power toggle and the power countdown hides its overlay only
     * once it is back at 0; checktrue, checkfalse and checktotal count on, off and all power
     * toggles.
     */
    public static int allcheck, checktrue = 0, checkfalse  = 0, checktotal = 0;
    private LinearLayout layoutStatusLoading = null;
    public EnumClass.MOOD_COLOR eCurMoodColor = EnumClass.MOOD_COLOR.NONE, MoodColor;

    private EnumClass.MOOD_TYPE eCurMood = EnumClass.MOOD_TYPE.RANDOM;
    private ColorButton colorView = null;
    private Button btnMoodRandom = null;
    private Button btnMoodSelColor = null;
    /**
     * Single countdown driving the loading overlay; both start methods cancel it before replacing
     * it.
     */
    public CountDownTimer TestCountDown = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nr08__dc);
        // Without a live link there is nothing to control, so the screen closes at once; onDestroy
        // allows for btControl being null on this path.
        btControl = BTControl.getInstance();
        if (btControl == null) {
            finish();
            return;
        }
        timecheck();
        getCurrentTimeStamp();
        instance = NR08_DC.this;
        tcontext = this;

        // Registers this screen as the receiver of device data; onResume repeats it and onPause
        // clears it.
        btControl.setDCHandler(this);

        // Expects the launching intent to carry extras; Bundle.getInt yields 0 when
        // "backgroundColor" is missing, and a missing extras bundle fails here.
        Bundle dext = getIntent().getExtras();
        int backgroundColor = dext.getInt("backgroundColor");
        getWindow().getDecorView().setBackgroundColor(backgroundColor);

        // The "DC" tag lets DialogBTDConnect tell that this screen is in front; onBackPressed
        // switches it back to "BTList".
        BTDeviceListActivity.instance.setActivity("DC");

        pwr = findViewById(R.id.switch_nr08_pwr);
        mu = findViewById(R.id.switch_nr08_mu);
        hc = findViewById(R.id.btn_nr08_hc);
        tmr = findViewById(R.id.btn_nr08_tmr);
        lb = findViewById(R.id.btn_nr08_lb);
        backbtn = findViewById(R.id.btn_nr08_back);
        state = findViewById(R.id.state_nr08);
        showrandom = findViewById(R.id.btn_show_random);
        imgmcolor = findViewById(R.id.btnMoodColor);
        colorView = findViewById(R.id.btnColorView);
        colorView.setBackgroundColor(getResources().getColor(R.color.button_text_active));
        btnMoodRandom = findViewById(R.id.btnMoodRandom);
        info_uuid = findViewById(R.id.nr08uuid);
        info_device = findViewById(R.id.nr08d);
        info_fw = findViewById(R.id.nr08fwv);
        info_uuid.setText(WhoControl.uuid);

        layoutStatusLoading = findViewById(R.id.layoutStatusLoading);
        Loadingcommands = findViewById(R.id.loading_bar_nr08);
        Loadingcommands.setVisibility(View.INVISIBLE);
        Loadingcommands.setIndeterminate(true);
        // Multiplies the spinner drawable by a grey of 0x79 on each channel.
        Loadingcommands.getIndeterminateDrawable().setColorFilter(Color.rgb(0x79, 0x79, 0x79), PorterDuff.Mode.MULTIPLY);

        // Requests the full device state and covers the screen for up to 1.5 s while the reply
        // comes in.
        btControl.sendMessage(Commands.getReqAllStateCmd());
        startTestCount();

        // The "CPLT" device name gets fixed labels, and its timer button starts out reading off.
        if (WhoControl.curProtocol.getDeviceName().equals("CPLT")) {
            info_device.setText("NR08");
            info_fw.setText("CPLT");
            tmr.setText(getResources().getText(R.string.off));
        } else {
            info_device.setText(WhoControl.curProtocol.getDeviceName());
            info_fw.setText(WhoControl.curProtocol.getDevVer());
        }

        btControl.initInstance();
        allcheck = 0;

        // The Switch has already toggled when this runs, so isChecked gives the new state; each
        // branch sends the power command, then a full-state request, and swaps the thumb drawable.
        pwr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PwrstartCount();
                if (pwr.isChecked()) {
                    pwrcheck = true;
                    checktrue++;
                    checktotal++;
                    // Raising allcheck keeps PwrstartCount's overlay visible until allcheck is
                    // brought back to 0 or the 3 s run out.
                    allcheck = allcheck + 2;
                    btControl.sendMessage(Commands.getPowerCmd(pwrcheck));
                    allcheck = allcheck + 0;
                    btControl.sendMessage(Commands.getReqAllStateCmd());
                    pwr.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb));
                }  else if (!pwr.isChecked()){
                    pwrcheck = false;
                    checkfalse++;
                    checktotal++;
                    allcheck = allcheck + 2;
                    btControl.sendMessage(Commands.getPowerCmd(pwrcheck));
                    btControl.sendMessage(Commands.getReqAllStateCmd());
                    pwr.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb_off));
                }
            }
        });

        // Turning sound on is sent only while the power flag is set, but turning it off is always
        // sent; the thumb drawable changes either way.
        mu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTestCount();
                if (mu.isChecked()) {
                    if (pwrcheck) {
                        btControl.sendMessage(Commands.getSoundCmd(true));
                    }
                    mu.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb));
                } else {
                    mu.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb_off));
                        btControl.sendMessage(Commands.getSoundCmd(false));
                }
            }
        });

        hc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker button builds a fresh dialog helper bound to this activity and shows
                // it.
                CustomDialogHC cdd = new NR08_DC.CustomDialogHC(NR08_DC.this);
                cdd.callFunction();
            }
        });

        tmr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogTMR cdd = new NR08_DC.CustomDialogTMR(NR08_DC.this);
                cdd.callFunction();
            }
        });

        lb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lb_check_on = false;
                CustomDialogLB cdd = new NR08_DC.CustomDialogLB(NR08_DC.this);
                cdd.callFunction();
            }
        });

        imgmcolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moodSelectColor(v);

            }
        });

        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moodSelectColor(v);
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Consumes clicks so the controls under the loading overlay stay inactive
        layoutStatusLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Registers again as data handler, since onPause clears it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        btControl.setDCHandler(this);
    }

    // Loading overlay after a power toggle; hidden once allcheck is 0 or after 3 seconds
    public void PwrstartCount(){
        // Replacing a running timer stops it from hiding the overlay early.
        if (TestCountDown != null) TestCountDown.cancel();
        TestLoading(true);
        TestCountDown = new CountDownTimer(3000, 100) {
            int mills = 0;
            public void onTick(long millisUntilFinished) {
                mills++;
                    if (mills == 7) {
                        if(NR08onProcessing || allcheck == 0){
                            TestLoading(true);
                        }
                    } else if(mills > 7) {
                        if(allcheck == 0) {
                            TestLoading(false);
                            // Cancels through the field, so it stops whichever timer is current.
                            TestCountDown.cancel();
                            mills = 0;
                        }
                    }
            }

            // Reaching the end hides the overlay whatever the state and forces allcheck to 0, so a
            // power toggle whose allcheck is never lowered still clears after 3 s.
            public void onFinish() {
                mills = 0;
                TestLoading(false);
                TestCountDown.cancel();
                allcheck = 0;
            }
        };
        TestCountDown.start();
    }

    /**
     * Clears the shared power counter only when the activity is finishing; during other lifecycle
     * steps allcheck keeps its value.
     */
    public void ResetAllcheck(){
        if(isFinishing()) {
            allcheck = 0;
        }
    }

    //NR08CPLT 카운트 다운 시작
    public void startTestCount() {
        // Same pattern as PwrstartCount but over 1.5 s and keyed only on NR08onProcessing: tick 7
        // (about 0.7 s) shows the overlay while processing is flagged, and each later tick hides
        // it and stops once the flag is false; because the == 7 test comes first, the >= 7 branch
        // only acts from tick 8.
        if (TestCountDown != null) TestCountDown.cancel();
        TestLoading(true);
        TestCountDown = new CountDownTimer(1500, 100) {
            int mills = 0;
            public void onTick(long millisUntilFinished) {
                mills++;
                    if (mills == 7) {
                        if(NR08onProcessing){
                            TestLoading(true);
                        }
                    } else if(mills >= 7) {
                        if(!NR08onProcessing) {
                            TestLoading(false);
                            TestCountDown.cancel();
                            mills = 0;
                        }
                    }
            }

            // If processing never clears, the overlay is still hidden at 1.5 s, and
            // TestLoading(false) resets NR08onProcessing to false.
            public void onFinish() {
                mills = 0;
                TestLoading(false);
                TestCountDown.cancel();
            }
        };
        // Either countdown stops the one before it, so one timer at a time shows and hides the
        // overlay.
        TestCountDown.start();
    }

    /**
     * Formats the current local time with a pattern ending in a colon after the seconds; returns
     * null if formatting throws.
     */
    public static String getCurrentTimeStamp(){
        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:");
            String currentTimeStamp = dateFormat.format(new Date()); // 현재 시간을 gettime 한다. (String 값의 형태로 )

            return currentTimeStamp;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Takes two timestamps back to back and prints them and their difference to standard output.
     */
    public void timecheck(){
        long start = System.currentTimeMillis();
        System.out.println("시작시간 : " + start);

        long end = System.currentTimeMillis();
        System.out.println("종료시간 : " + end);

        System.out.println( (end-start)+"milliseconds" );
    }

    /**
     * Brings the overlay in front of the controls and shows or hides it along with the spinner;
     * unlike TestLoading it leaves NR08onProcessing alone.
     */
    public void StartLoading(Boolean Startload){
        if(layoutStatusLoading != null){
            layoutStatusLoading.bringToFront();
            if(Startload){
                Loadingcommands.setVisibility(View.VISIBLE);
                layoutStatusLoading.setVisibility(View.VISIBLE);
            } else {
                Loadingcommands.setVisibility(View.INVISIBLE);
                layoutStatusLoading.setVisibility(View.INVISIBLE);
            }
        } else {
            layoutStatusLoading.bringToFront();
            if(Startload){
                Loadingcommands.setVisibility(View.VISIBLE);
                layoutStatusLoading.setVisibility(View.VISIBLE);
            } else {
                Loadingcommands.setVisibility(View.INVISIBLE);
                layoutStatusLoading.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Shows or hides the overlay and spinner; hiding also clears NR08onProcessing, which both
     * countdowns read; it does nothing before layoutStatusLoading is found.
     */
    public void TestLoading(Boolean Startload){
            if(layoutStatusLoading != null){
                if(Startload){
                    layoutStatusLoading.bringToFront();
                    Loadingcommands.setVisibility(View.VISIBLE);
                    layoutStatusLoading.setVisibility(View.VISIBLE);
                } else {
                    NR08onProcessing = false;
                    Loadingcommands.setVisibility(View.INVISIBLE);
                    layoutStatusLoading.setVisibility(View.INVISIBLE);
                }
            }
    }

    /**
     * Shows or hides the label that marks random colour mode.
     */
    public void random_fix_show(Boolean show_check) {
        if (show_check) {
            showrandom.setVisibility(View.VISIBLE);
        } else {
            showrandom.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Sets the hc label and the status text for a reported or chosen level; L, M and H all set
     * hc_on and count as working, OFF clears it.
     */
    public void hcCheck(HC_STATE num){

        switch (num){
            case H:
                hc.setText(getString(R.string.high));
                stateCheck("hc1");
                hc_on = true;
                break;
            case M:
                hc.setText(getString(R.string.middle));
                stateCheck("hc1");
                hc_on = true;
                break;
            case L:
                hc.setText(getString(R.string.low));
                stateCheck("hc1");
                hc_on = true;
                break;
            case OFF:
                hc.setText(getString(R.string.off));
                stateCheck("hc0");
                hc_on = false;
                break;
        }
    }

    /**
     * Sets the timer label; a value outside the listed cases reads as off, and ONE with hc active
     * reasserts the working status text.
     */
    public void tmrCheck(TIMER_VALUE tval){

        switch (tval){
            case OFF:
                tmr.setText(getString(R.string.off));
                break;
            case ONE:
                tmr.setText(getString(R.string.one));
                if (hc_on) stateCheck("hc1");
                break;
            case FOUR:
                tmr.setText(getString(R.string.four));
                break;
            case EIGHT:
                tmr.setText(getString(R.string.eight));
                break;
            default:
                tmr.setText(getString(R.string.off));
                break;
        }
    }

    public void tmrend(Boolean _endtimer){
    }

    /**
     * Records the reported light state; only the off case updates the UI, setting the lb label to
     * off, clearing lb_on and resetting the colour swatch, while the on case leaves the label to
     * lbcheck.
     */
    public void lboffcheck(Boolean lightOn){
        lbtextcheck = lightOn;
        if(!lightOn){
            lb.setText(getString(R.string.off));
            lb_on = false;
            colorView.setBackgroundColor(getResources().getColor(R.color.button_text_active));
        }
    }

    /**
     * Stores the brightness for later lb commands and labels the button b_1 to b_5; any of the
     * five levels marks the light on, which enables colour picking.
     */
    public void lbcheck(MOOD_BRIGHTNESS lbtext){
        NR08_DC.eCurMoodB = lbtext;
        switch (lbtext){
            case ONE:
                lb.setText(getString(R.string.b_1));
                lb_on = true;
                break;
            case TWO:
                lb.setText(getString(R.string.b_2));
                lb_on = true;
                break;
            case THREE:
                lb.setText(getString(R.string.b_3));
                lb_on = true;
                break;
            case FOUR:
                lb.setText(getString(R.string.b_4));
                lb_on = true;
                break;
            case FIVE:
                lb.setText(getString(R.string.b_5));
                lb_on = true;
                break;
        }
    }

    /**
     * Chooses the status text with no-water first: "1" or "3" sets nowater and shows it, and while
     * nowater is set every other input keeps that text. Otherwise "hc0" or "pwroff" gives ready
     * and "hc1" gives working, e.g. stateCheck("hc1") with nowater false shows working, and with
     * nowater true still shows no water.
     */
    public void stateCheck(String statecheck){
        if(statecheck.equals("1")||statecheck.equals("3")){
            nowater = true;
            state.setText(getString(R.string.no_water));
        } else if (nowater) {
            state.setText(getString(R.string.no_water));
            if(statecheck.equals("hc0") || statecheck.equals("pwroff")){
            } else if(statecheck.equals("hc1")) {
            }
        } else if(statecheck.equals("hc0") || statecheck.equals("pwroff")) {
            state.setText(getString(R.string.device_ready));
        } else if(statecheck.equals("hc1")) {
            state.setText(getString(R.string.device_working));
        }
    }

    /**
     * Mirrors the reported power state: on enables every control, off disables them, shows the
     * ready text unless no water is flagged, and sets both thumbs to the off drawable.
     */
    public void pwrCheck(Boolean on){
        if (on) {
            pwrcheck = true;
            pwr.setChecked(pwrcheck);
            hc.setEnabled(true);
            tmr.setEnabled(true);
            lb.setEnabled(true);
            imgmcolor.setEnabled(true);
            colorView.setEnabled(true);
            mu.setEnabled(true);
            pwr.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb));
        } else if(!on) {
            pwrcheck = false;
            pwr.setChecked(pwrcheck);
            hc.setEnabled(false);
            tmr.setEnabled(false);
            lb.setEnabled(false);
            imgmcolor.setEnabled(false);
            colorView.setEnabled(false);
            mu.setEnabled(false);
            stateCheck("pwroff");
            pwr.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb_off));
            mu.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb_off));
        }
    }

    /**
     * Handles the water status: "1" or "3" shows no water and disables hc and tmr; "0" clears the
     * flag, re-enables hc and tmr only if power is on, and picks working or ready from hc_on; any
     * other value clears the flag and leaves the widgets as they are.
     */
    public void wtrCheck(String command){
        if(command.equals("1")||command.equals("3")) {
            nowater = true;
            state.setText(getString(R.string.no_water));
            hc.setEnabled(false);
            tmr.setEnabled(false);
            stateCheck(command);
        } else if(command.equals("0")) {
            nowater = false;
            if(!pwrcheck){
                hc.setEnabled(false);
                tmr.setEnabled(false);
            } else {
                hc.setEnabled(true);
                tmr.setEnabled(true);
            }

            if (pwrcheck) {
                if (hc_on) {
                    state.setText(getString(R.string.device_working));
                } else {
                    state.setText(getString(R.string.device_ready));
                }
            } else if (!pwrcheck) {
                state.setText(getString(R.string.device_ready));
            }
        } else {
            nowater = false;
        }
    }

    /**
     * A muted device shows the sound switch unchecked, so checked means sound on.
     */
    public void muCheck(Boolean muted) {
        if(muted){
            mu.setChecked(false);
            mu.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb_off));
        } else {
            mu.setChecked(true);
            mumucheck = false;
            mu.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Leaving the foreground detaches the data handler, drops the link and finishes the screen, so
     * returning means reconnecting from the device list.
     */
    @Override
    protected void onPause() {
        btControl.setDCHandler(null);
        super.onPause();
        btControl.disconnectBTDevice();
        finish();
        ResetAllcheck();
    }

    @Override
    public void onDestroy() {
        // Without a link the screen finished in onCreate and has no handler to clear.
        if (btControl != null) btControl.setDCHandler(null);
        super.onDestroy();
        ResetAllcheck();
        instance = null;
        tcontext = null;
        state = null;
    }

    /**
     * Marks the device list as the active screen and drops the link before the default back
     * handling closes this one.
     */
    @Override
    public void onBackPressed() {

        BTDeviceListActivity.instance.setActivity("BTList");
        btControl.disconnectBTDevice();
        super.onBackPressed();
        ResetAllcheck();
    }

    @Override
    public void onDataReceived(String rxMessage) {
        handleRData(rxMessage);
    }
    /**
     * Hands each received message to Commands.handleCommand, which handles the device reply; this
     * method does nothing further with the result.
     */
    public void handleRData(String rxMsg) {
        if(Commands.handleCommand(rxMsg) == "") {
            return;
        }
    }

    /**
     * Under the pre protocol the colour command is sent first, and only while the mood is already
     * FIXED; every path then sends the full lb command in FIXED mode at the current brightness and
     * records the colour for later lb choices.
     */
    @Override
    public void colorChanged(MOOD_COLOR moodColor) {
        if (!Commands.isPreProtocol()) {
        } else {
            changeMoodColor(moodColor);
        }
        changeMoodType(MOOD_TYPE.FIXED, moodColor);
        NR08_DC.this.setColor(moodColor);
        // From now on the lb dialog resends SET in FIXED mode instead of random.
        fixmodecheck = true;
    }

    /**
     * Paints the swatch for a reported colour name; "RANDOM" shows the random label, "NONE" resets
     * the swatch and marks the light off, and any other name leaves the swatch alone. With
     * showrandomCheck false the label is hidden first, so ("RANDOM", false) still ends with it
     * visible.
     */
    public void showColorChanged(String moodColorStr,  Boolean showrandomCheck){
        if(!showrandomCheck){
            showrandom.setVisibility(View.INVISIBLE);
        }

        if (moodColorStr.equals("ICEWHITE")) {
            colorView.setBackgroundColor(getResources().getColor(R.color.color_ice_white));
        } else if (moodColorStr.equals("YELLOWWHITE")) {
            colorView.setBackgroundColor(getResources().getColor(R.color.color_yellow_white));
        } else if(moodColorStr.equals("LIME")) {
            colorView.setBackgroundColor(getResources().getColor(R.color.color_lime));
        }  else if(moodColorStr.equals("YELLOWGREEN")) {
            colorView.setBackgroundColor(getResources().getColor(R.color.color_yellow_green));
        } else if(moodColorStr.equals("DAWNBLUE")) {
            colorView.setBackgroundColor(getResources().getColor(R.color.color_dawn_blue));
        } else if(moodColorStr.equals("EMERALDGREEN")) {
            colorView.setBackgroundColor(getResources().getColor(R.color.color_emerald_green));
        } else if(moodColorStr.equals("BLUE")) {
            colorView.setBackgroundColor(getResources().getColor(R.color.color_blue));
        } else if(moodColorStr.equals("LILACMAGENTA")) {
            colorView.setBackgroundColor(getResources().getColor(R.color.color_lilac_magenta));
        } else if(moodColorStr.equals("CHERRYBLOSSOM")) {
            colorView.setBackgroundColor(getResources().getColor(R.color.color_cherry_blossom));
        } else if(moodColorStr.equals("PALEPEACHWHITE")) {
            colorView.setBackgroundColor(getResources().getColor(R.color.color_pale_peach_white));
        }  else if(moodColorStr.equals("GRAPEFRUIT")) {
            colorView.setBackgroundColor(getResources().getColor(R.color.color_grapefruit));
        } else if(moodColorStr.equals("CANDLE")) {
            colorView.setBackgroundColor(getResources().getColor(R.color.color_candle));
        } else if(moodColorStr.equals("RANDOM")) {
            showrandom.setVisibility(View.VISIBLE);
        } else if(moodColorStr.equals("NONE")) {
            colorView.setBackgroundColor(getResources().getColor(R.color.button_text_active));
            lb_on = false;
        }
    }

    public void setColor(MOOD_COLOR _fixedcolor){
        SET = _fixedcolor;
    }


    /**
     * Shows the disconnect notice only while this screen holds the "DC" tag and done is false; OK
     * finishes the screen, and the alert is dismissed at once if the activity is already
     * finishing.
     */
    public void DialogBTDConnect(final boolean done) {
        if (BTDeviceListActivity.instance.getActivity().equals("DC") && done == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.btdisconnect));
            builder.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });
            final AlertDialog alert = builder.create();

            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The button can only be fetched after the dialog is shown, so its colour is
                    // set in the show listener.
                    Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setTextColor(getResources().getColor(R.color.text_color_default));
                }
            });

            alert.show();
            if (NR08_DC.instance != null && isFinishing()) {
                alert.dismiss();
            }
        }
    }


    /**
     * Opens the colour picker only while the light is on; otherwise checkLightState shows a
     * warning toast.
     */
    public void moodSelectColor(View v) {

        if (checkLightState()) {
            new ColorPickerDialog(this, this).show();
        }
    }

    /**
     * Returns lb_on, showing the light-state warning toast whenever it is false, so every colour
     * and brightness action silently stops while the light is off.
     */
    public boolean checkLightState() {
        boolean bLightState = true;

        if (lb_on == true) {
            bLightState = true;
        } else {
            bLightState = false;
            Toast msg = Toast.makeText(this, R.string.warning_light_state, Toast.LENGTH_SHORT);
            msg.show();
        }

        if (!bLightState) {
            return false;
        }
        return true;
    }

    /**
     * Sends the lb command with the current light flag and brightness and updates the stored mood
     * type and swatch only when sendMessage reports success.
     */
    public boolean changeMoodType(MOOD_TYPE moodType, MOOD_COLOR color) {
        if (checkLightState()) {
            if (btControl.sendMessage(Commands.getlbCmd(
                    lb_on, moodType, color, eCurMoodB))) {
                updateMoodType(moodType);
                updateMoodColor(color);
            }
            return false;
        }
        return false;
    }

    /**
     * Sends a colour-only command, and only when the light is on and the mood is FIXED; the swatch
     * and stored colour change only after a successful send.
     */
    private boolean changeMoodColor(MOOD_COLOR moodColor) {
        if (checkLightState()) {
            if (eCurMood == MOOD_TYPE.FIXED) {
                if (btControl.sendMessage(Commands.getMoodColorCmd(moodColor))) {
                    return updateMoodColor(moodColor);
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Passes the enum ordinal to the button, so the order of MOOD_COLOR constants decides which
     * state it shows.
     */
    private void changeCButtonColor(ColorButton colorButton, MOOD_COLOR moodColor) {
        if (colorButton == null)
            return;

        colorButton.setColorState(moodColor.ordinal());
    }

    protected boolean updateMoodColor(MOOD_COLOR moodColor) {
        changeCButtonColor(colorView, moodColor);
        eCurMoodColor = moodColor;
        return true;
    }

    /**
     * Random mode resets the swatch to NONE; other types keep the current swatch.
     */
    public boolean updateMoodType(MOOD_TYPE moodType) {
        switch (moodType) {
            case RANDOM:
                changeCButtonColor(colorView, MOOD_COLOR.NONE);
                break;
            default:
                break;
        }
        eCurMood = moodType;
        return true;
    }

    /**
     * Sends the lb command with the light forced on and the stored mood and colour at the given
     * brightness.
     */
    public void changeMoodBrightness(MOOD_BRIGHTNESS brightness) {
        if (checkLightState()) {
            btControl.sendMessage(Commands.getlbCmd(
                    true, eCurMood, eCurMoodColor, brightness));
        }
    }

    /**
     * Builds the lb picker; each option sends the command, updates the label, starts the 1.5 s
     * overlay and closes the dialog.
     */
    public class CustomDialogLB {

        private Context context;
        public CustomDialogLB(Context context) {
            this.context = context;
        }
        public void callFunction() {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.lb_dialog);
            dialog.show();
            // The dialog is shown first and dismissed right away if the activity is finishing.
            if (NR08_DC.this.isFinishing()) {
                dialog.dismiss();
            }
            dialog.setCancelable(true);
            TextView lb_off = dialog.findViewById(R.id.lboff);
            TextView lb_1 = dialog.findViewById(R.id.lb1);
            TextView lb_2 = dialog.findViewById(R.id.lb2);
            TextView lb_3 = dialog.findViewById(R.id.lb3);
            TextView lb_4 = dialog.findViewById(R.id.lb4);
            TextView lb_5 = dialog.findViewById(R.id.lb5);

            lb_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local TextView lb_off hides the static flag of that name, so the field
                    // is reached through the class name.
                    btControl.sendMessage(Commands.getlbCmd(
                            NR08_DC.lb_off, MOOD_TYPE.RANDOM, MOOD_COLOR.NONE, MOOD_BRIGHTNESS.ONE));
                    lb.setText(getResources().getString(R.string.off));
                    startTestCount();
                    lb_on = false;
                    dialog.dismiss();
                }
            });
            lb_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lb_on = true;
                    NR08_DC.eCurMoodB = MOOD_BRIGHTNESS.ONE;
                    // After a colour has been picked, brightness changes keep FIXED mode with SET;
                    // otherwise they send RANDOM with the current colour.
                    if (fixmodecheck) {
                        btControl.sendMessage(Commands.getlbCmd(
                                lb_on, MOOD_TYPE.FIXED, SET, MOOD_BRIGHTNESS.ONE));
                    } else {
                        btControl.sendMessage(Commands.getlbCmd(
                                lb_on, MOOD_TYPE.RANDOM, eCurMoodColor, MOOD_BRIGHTNESS.ONE));
                    }
                    lb.setText(getResources().getString(R.string.b_1));
                    startTestCount();
                    dialog.dismiss();
                }
            });
            lb_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lb_on = true;
                    NR08_DC.eCurMoodB = MOOD_BRIGHTNESS.TWO;
                    if (fixmodecheck) {
                        btControl.sendMessage(Commands.getlbCmd(
                                lb_on, MOOD_TYPE.FIXED, SET, MOOD_BRIGHTNESS.TWO));
                    } else {
                        btControl.sendMessage(Commands.getlbCmd(
                                lb_on, MOOD_TYPE.RANDOM, eCurMoodColor, MOOD_BRIGHTNESS.TWO));
                    }
                    lb.setText(getResources().getString(R.string.b_2));
                    startTestCount();
                    dialog.dismiss();
                }
            });
            lb_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lb_on = true;
                    NR08_DC.eCurMoodB = MOOD_BRIGHTNESS.THREE;
                    if (fixmodecheck) {
                        btControl.sendMessage(Commands.getlbCmd(
                                lb_on, MOOD_TYPE.FIXED, SET, MOOD_BRIGHTNESS.THREE));
                    } else {
                        btControl.sendMessage(Commands.getlbCmd(
                                lb_on, MOOD_TYPE.RANDOM, eCurMoodColor, MOOD_BRIGHTNESS.THREE));
                    }
                    lb.setText(getResources().getString(R.string.b_3));
                    startTestCount();
                    dialog.dismiss();
                }
            });
            lb_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lb_on = true;
                    NR08_DC.eCurMoodB = MOOD_BRIGHTNESS.FOUR;
                    if (fixmodecheck) {
                        btControl.sendMessage(Commands.getlbCmd(
                                lb_on, MOOD_TYPE.FIXED, SET, MOOD_BRIGHTNESS.FOUR));
                    } else {
                        btControl.sendMessage(Commands.getlbCmd(
                                lb_on, MOOD_TYPE.RANDOM, eCurMoodColor, MOOD_BRIGHTNESS.FOUR));
                    }
                    lb.setText(getResources().getString(R.string.b_4));
                    startTestCount();
                    dialog.dismiss();
                }
            });
            lb_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lb_on = true;
                    NR08_DC.eCurMoodB = MOOD_BRIGHTNESS.FIVE;
                    if (fixmodecheck) {
                        btControl.sendMessage(Commands.getlbCmd(
                                lb_on, MOOD_TYPE.FIXED, SET, MOOD_BRIGHTNESS.FIVE));
                    } else {
                        btControl.sendMessage(Commands.getlbCmd(
                                lb_on, MOOD_TYPE.RANDOM, eCurMoodColor, MOOD_BRIGHTNESS.FIVE));
                    }
                    lb.setText(getResources().getString(R.string.b_5));
                    startTestCount();
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * Builds the timer picker; each option sends its TIMER_VALUE, sets the label at once without
     * waiting for the device, and starts the 1.5 s overlay.
     */
    public class CustomDialogTMR {

        private Context context;
        public CustomDialogTMR(Context context) {
            this.context = context;
        }
        public void callFunction() {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.tmr_dialog);
            dialog.show();
            if (NR08_DC.this.isFinishing()) {
                dialog.dismiss();
            }
            dialog.setCancelable(true);
            TextView tmr_off = dialog.findViewById(R.id.tmroff);
            TextView tmr_1 = dialog.findViewById(R.id.tmr1);
            TextView tmr_4 = dialog.findViewById(R.id.tmr4);
            TextView tmr_8 = dialog.findViewById(R.id.tmr8);

            tmr_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btControl.sendMessage(Commands.getTimerCmd(TIMER_VALUE.OFF));
                    tmr.setText(getResources().getString(R.string.off));
                    startTestCount();
                    dialog.dismiss();
                }
            });
            tmr_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btControl.sendMessage(Commands.getTimerCmd(TIMER_VALUE.ONE));
                    tmr.setText(getResources().getString(R.string.one));
                    startTestCount();
                    dialog.dismiss();
                }
            });
            tmr_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btControl.sendMessage(Commands.getTimerCmd(TIMER_VALUE.FOUR));
                    tmr.setText(getResources().getString(R.string.four));
                    startTestCount();
                    dialog.dismiss();
                }
            });
            tmr_8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btControl.sendMessage(Commands.getTimerCmd(TIMER_VALUE.EIGHT));
                    tmr.setText(getResources().getString(R.string.eight));
                    startTestCount();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds the hc picker; the options map hc1 to L, hc2 to M and hc3 to H, and each updates the
     * label and status through hcCheck right after sending.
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
            if (NR08_DC.this.isFinishing()) {
                dialog.dismiss();
            }
            dialog.setCancelable(true);

            TextView hc_off = dialog.findViewById(R.id.hcoff);
            TextView hc_1 = dialog.findViewById(R.id.hc1);
            TextView hc_2 = dialog.findViewById(R.id.hc2);
            TextView hc_3 = dialog.findViewById(R.id.hc3);

            hc_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btControl.sendMessage(Commands.getHcCmd(HC_STATE.OFF));
                    hcCheck(HC_STATE.OFF);
                    startTestCount();
                    dialog.dismiss();
                }
            });
            hc_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hc_1 sends the lowest level, L, not H.
                    btControl.sendMessage(Commands.getHcCmd(HC_STATE.L));
                    hcCheck(HC_STATE.L);
                    startTestCount();
                    dialog.dismiss();
                }
            });
            hc_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btControl.sendMessage(Commands.getHcCmd(HC_STATE.M));
                    hcCheck(HC_STATE.M);
                    startTestCount();
                    dialog.dismiss();
                }
            });
            hc_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btControl.sendMessage(Commands.getHcCmd(HC_STATE.H));
                    hcCheck(HC_STATE.H);
                    startTestCount();
                    dialog.dismiss();
                }
            });
        }
    }
}
