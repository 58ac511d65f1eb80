/*
 * Runs a control screen for one device over a shared Bluetooth link. On creation it registers
 * itself as the link's data handler, asks the device for its full state, and lets public update
 * methods (power, water, mode, HC level, timer, tilt and door flags, temperature and humidity) set
 * switches, buttons and digit images from the reports. Static fields hold the last known device
 * state (pwr_on, nowater, tilt, pa, last readings), and every enable or disable choice reads them.
 * Each user action sends a command through btControl and starts a countdown that shows a loading
 * overlay until onProcessing clears or time runs out. Pausing or going back disconnects the device
 * and ends the screen.
 */
package miro.app_mirot_b.DeviceControl;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import java.util.List;

import miro.app_mirot_b.BTControl;
import miro.app_mirot_b.BTDeviceListActivity;
import miro.app_mirot_b.NR07_Commands;
import miro.app_mirot_b.R;
import miro.app_mirot_b.WhoControl;

/**
 * NR07 Device control class
 */

public class NR07_DC extends AppCompatActivity implements BTControl.OnDataReceived, EnumClass {
    //Debug options
    private static final String TAG = "NR07_DC";
    private static final boolean D = true;
    private static final boolean TT = false;

    //변수선언
    public static BTControl btControl;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no control screen is alive.
     */
    public static Context tcontext;
    public static NR07_DC instance = null;

    /**
     * Set to true in onCreate and never cleared in this class.
     */
    public static boolean NR07ins = false;
    /**
     * True only after a water report of "1" arrived while power was on; while true, mod, hc and
     * tmr stay disabled.
     */
    public static boolean nowater = false;
    /**
     * Last known power state, written by power switch clicks, pwrCheck and tmrend.
     */
    public static boolean pwr_on = false;
    public static boolean modcheck = false;
    /**
     * Cleared every time TestLoading hides the overlay; while it is true, the short countdown
     * keeps the overlay up past tick 7.
     */
    public static boolean onProcessing = false;
    /**
     * Last raw readings, kept so MODcheck can redraw the digits once tilt and pa are both back to
     * 1. Both must be set before that happens.
     */
    public static String checktemp, checkhumi;
    public static boolean mod_ok = false;
    /**
     * Last tilt and door flags; MODcheck treats 1 as the normal state for each and enables mod
     * only when both are 1.
     */
    public static int tilt,pa;
    public static boolean AllonProcessing = false;
    /**
     * Counted up on each power click; checktotal is always checktrue plus checkfalse.
     */
    public static int checktrue = 0,checkfalse = 0,checktotal = 0;
    /**
     * Raised by power clicks (by 2 when on, by 1 when off) and set back to 0 when the power
     * countdown finishes or the screen is finishing. The power countdown can hide the overlay
     * early only while it is 0.
     */
    public static int allcheck = 0;
    /**
     * One shared timer; starting either countdown cancels the one that is running.
     */
    public CountDownTimer TestCountDown = null;

    public ImageView backbtn;
    public ImageView temp1, temp2, humi1, humi2;
    public Button hc, tmr;
    public Switch mod, pwr;
    public TextView state ,info_uuid,info_device,info_fw;
    public ProgressBar Loadingcommands;
    private LinearLayout layoutStatusLoading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nr07__dc);
        // Statics are set first so other update paths see a live screen as soon as possible.
        instance = this; tcontext = this;
        NR07ins = true;
        // No tilt or door report yet for this screen.
        tilt = 1; pa = 1;
        // Without a link, the screen closes before any view is looked up.
        btControl = BTControl.getInstance();
        if (btControl == null) {
            finish();
            return;
        }
        // Registers this screen to get received data through onDataReceived.
        btControl.setDCHandler(this);
        // DialogBTDConnect shows its dialog only while the list screen reports "DC", so this marks
        // the control screen as active.
        BTDeviceListActivity.instance.setActivity("DC");
        // The device's reply drives the status methods that fill in the controls.
        btControl.sendMessage(NR07_Commands.getReqAllStateCmd());

        // The starting intent must carry extras. A missing key gives 0 from getInt.
        int backgroundColor = this.getIntent().getExtras().getInt("backgroundColor");
        this.getWindow().getDecorView().setBackgroundColor(backgroundColor);
        // layoutStatusLoading is still null here, so the first TestLoading(true) does nothing. The
        // overlay appears on later calls, after the lookup below.
        startTestCount();

        layoutStatusLoading = findViewById(R.id.layoutStatusLoading);
        Loadingcommands = findViewById(R.id.loading_bar_nr07);
        Loadingcommands.setIndeterminate(true);
        Loadingcommands.getIndeterminateDrawable().setColorFilter(Color.rgb(0x79,0x79,0x79), PorterDuff.Mode.MULTIPLY);//회색
        pwr = findViewById(R.id.switch_nr07_pwr);
        mod = findViewById(R.id.switch_nr07_mod);
        hc = findViewById(R.id.btn_nr07_hc);
        tmr = findViewById(R.id.btn_nr07_tmr);
        humi1 = findViewById(R.id.humi1);
        humi2 = findViewById(R.id.humi2);
        temp1 = findViewById(R.id.temp1);
        temp2 = findViewById(R.id.temp2);
        state = findViewById(R.id.nr07_state);
        info_uuid = findViewById(R.id.nr07uuid);
        info_device = findViewById(R.id.nr07d);
        info_fw = findViewById(R.id.nr07fwv);
        // WhoControl.uuid and curProtocol must be set before this screen opens.
        info_uuid.setText(WhoControl.uuid);
        info_device.setText(WhoControl.curProtocol.getDeviceName());
        info_fw.setText(WhoControl.curProtocol.getDevVer());

        backbtn = findViewById(R.id.btn_nr07_back);
        // Because the overlay has a click listener, clicks on it are used up, and the controls
        // below can't be pressed while it shows. The handler only sets the back button's listener
        // again.
        layoutStatusLoading.setOnClickListener(new View.OnClickListener() { //전송 중 click event
            @Override
            public void onClick(View v) {
                backbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

            }
        });
        // toggle flips the layout's starting checked state without calling the click listener, so
        // no power command is sent. The device's reply later sets the real state through pwrCheck.
        pwr.toggle();
        pwr.setOnClickListener(new View.OnClickListener() {  //POWER ON/OFF
            public void onClick(View v) {
                PwrstartCount();
                // On click, isChecked already holds the new state.
                if (pwr.isChecked()) {
                    checktrue++; checktotal++;
                    pwr.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb));
                    pwr_on = true;
                    allcheck+=2;
                    btControl.sendMessage(NR07_Commands.getPowerCmd(pwr_on));
                    // The status shows "working" at once, then a full state request lets the
                    // device reports correct the screen.
                    stateCheck("hc1");
                    btControl.sendMessage(NR07_Commands.getReqAllStateCmd());
                    allcheck = allcheck+0;
                    // If the last report said no water, the controls are locked as soon as power
                    // goes on.
                    if (pwr_on == true && nowater == true) Water(false);
                } else if (!pwr.isChecked()) {
                    pwr.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb_off));
                    pwr_on = false;
                    stateCheck("pwroff");
                    allcheck+=1;
                    btControl.sendMessage(NR07_Commands.getPowerCmd(pwr_on));
                    checkfalse++; checktotal++;
                }
            }
        });

        mod.setOnClickListener(new View.OnClickListener() {  //MOD ON/OFF
            public void onClick(View v) {
                startTestCount();
                // Mode on locks hc. Mode off unlocks it only when power is on.
                if (mod.isChecked()) {
                    mod.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb));
                    modcheck = true;
                    hc.setEnabled(false);
                    btControl.sendMessage(NR07_Commands.getMODCmd(true));
                }
                else if (!mod.isChecked()) {
                    mod.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb_off));
                    modcheck = false;
                    btControl.sendMessage(NR07_Commands.getMODCmd(false));
                    if (pwr_on) hc.setEnabled(true);
                }
            }
        });


        // Each click builds a new dialog.
        hc.setOnClickListener(new View.OnClickListener() { //HC
            public void onClick(View v) {
                CustomDialogHC HC = new CustomDialogHC(NR07_DC.this);
                HC.callFunction();
            }
        });

        tmr.setOnClickListener(new View.OnClickListener() { //TMR
            public void onClick(View v) {
                CustomDialogTMR TMR = new CustomDialogTMR(NR07_DC.this);
                TMR.callFunction();
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Zeroes allcheck only once the activity is finishing, which is why onPause and onBackPressed
     * call it after finish or super.
     */
    public void ResetAllcheck(){
        if(this.isFinishing()) {
            allcheck=0;
        }
    }
    /**
     * No-water state overrides the button state: with power on it shows no water, otherwise ready.
     * With water, only "hc0", "pwroff" and "hc1" change the text; "water" and "nowater" leave it
     * as it is.
     */
    public void stateCheck(String buttonstate) {
        if (nowater) {
            if (!pwr_on) {
                state.setText(getString(R.string.device_ready));
            } else {
                state.setText(getString(R.string.no_water));
            }
        }
        else {
            if (buttonstate.equals("hc0") || buttonstate.equals("pwroff")) {
                state.setText(getString(R.string.device_ready));
            }
            else if(buttonstate.equals("hc1")){
                state.setText(getString(R.string.device_working));
            }
        }
    }
    /**
     * "1" with power on sets nowater and locks the controls. "1" with power off is treated as
     * water present. "0" clears nowater and, with power on, unlocks the controls and shows
     * working. Any other value is ignored.
     */
    public void wtrCheck(String trueorfalse) { //0이면 정상 1이면 물없음
        if (trueorfalse.equals("1")) {
            if (pwr_on) {
                nowater = true;
                stateCheck("nowater");
                Water(false);
            } else {
                nowater = false;
                stateCheck("water");
            }

        } else if (trueorfalse.equals("0")) {
            nowater = false;
            if (pwr_on) {
                Water(true);
                stateCheck("hc1");
            }
            stateCheck("water");
        }
    }

    /**
     * Disabling also unchecks mod. Enabling does not check it again, and leaves hc locked while
     * mod is on.
     */
    public void Water(boolean check) {
        mod.setEnabled(check);
        if (check == false) mod.setChecked(check);
        hc.setEnabled(check && !mod.isChecked());
        tmr.setEnabled(check);
    }

    /**
     * Mirrors the power state reported by the device. setChecked does not call the click listener,
     * so no command is sent back.
     */
    public void pwrCheck(Boolean check) {
        if (check) {
            pwr_on = true;
            pwr.setChecked(true);
            pwr.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb));

            // With power on, the three controls are enabled or disabled together, from nowater
            // alone.
            if (nowater) {
                mod.setEnabled(false);
                hc.setEnabled(false);
                tmr.setEnabled(false);
            }
            else {
                mod.setEnabled(true);
                hc.setEnabled(true);
                tmr.setEnabled(true);
            }
        } else {
            pwr_on = false;
            pwr.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb_off));
            stateCheck("pwroff");
            if (!pwr_on) pwr.setChecked(false);
            mod.setChecked(false);
            mod.setEnabled(false);
            hc.setEnabled(false);
            tmr.setEnabled(false);
        }
    }

    /**
     * Integer.parseInt throws on text that is not a number. Because the static is updated first,
     * check_tilt_pa sees the same value again from the string, for example "tilt0" gives tilt 0.
     */
    public void TILTcheck(String checktilt) {
        tilt = Integer.parseInt(checktilt);
        check_tilt_pa("tilt"+checktilt);
    }

    public void PAcheck(String checkpa) {
        pa = Integer.parseInt(checkpa);
        check_tilt_pa("pa"+checkpa);
    }

    /**
     * Each call carries only one flag; the other one keeps its last report. For example, "pa0"
     * after "tilt0" gives tilt 0 and pa 0.
     */
    public void check_tilt_pa(String check_tp){
        // These locals shadow the static fields, so check_tilt_pa works on copies and never writes
        // the statics.
        int tilt, pa;
        tilt = NR07_DC.tilt; pa = NR07_DC.pa;
        if(check_tp.equals("tilt0")) {tilt = 0;}
        else if(check_tp.equals("tilt1")) {tilt = 1;}
        else if(check_tp.equals("pa0")) {pa = 0;}
        else if(check_tp.equals("pa1")) {pa = 1;}
        MODcheck(tilt,pa);
    }

    /**
     * Example: tilt 1 and pa 0 blanks the digits, unchecks and disables mod, and shows only the
     * door toast. It sends no mode-off command, unlike the two cases where tilt is 0.
     */
    public void MODcheck(int tilt, int pa) {
        if (tilt == 1 && pa == 1) {
            // Redraws from the stored readings, which must not be null here.
            temp_change(checktemp);
            humi_change(checkhumi);
            mod_ok = true;
            mod.setEnabled(true);
        } else {
            humi1.setImageResource(R.drawable.in_num_default);
            humi2.setImageResource(R.drawable.in_num_default);
            temp1.setImageResource(R.drawable.in_num_default);
            temp2.setImageResource(R.drawable.in_num_default);
            mod_ok = false;
            mod.setChecked(false); mod.setEnabled(false);
            if (tilt == 0 && pa == 0) {
                Toast.makeText(this, getResources().getString(R.string.p_t_0), Toast.LENGTH_SHORT).show();
                btControl.sendMessage(NR07_Commands.getMODCmd(false));
            } else if (tilt == 0) {
                Toast.makeText(this, getResources().getString(R.string.tilt0), Toast.LENGTH_SHORT).show();
                btControl.sendMessage(NR07_Commands.getMODCmd(false));
            } else if (pa == 0) {
                Toast.makeText(this, getResources().getString(R.string.pa0), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reported mode on checks mod and always locks hc. Mod itself is disabled only when there is
     * no water and power is on.
     */
    public void modCheck(Boolean check) {
        if (check) {
            if (nowater && pwr_on) {
                mod.setEnabled(false);
            }
            hc.setEnabled(false);
            mod.setChecked(true);
            mod.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb));
        } else {
            // Reported mode off unlocks hc only with power on and water present. With power off,
            // hc stays locked.
            if (pwr_on) {
                if (nowater) {

                }
                else {
                    hc.setEnabled(true);
                }
            } else if (nowater && pwr_on) {
                mod.setChecked(false);
                mod.setEnabled(false);
            }
            else {
                hc.setEnabled(false);
            }

            mod.setChecked(false);
            mod.setThumbDrawable(getResources().getDrawable(R.drawable.switch_thumb_off));
        }
    }

    /**
     * With no water and power on, mod is forced off first. The label is then set from the value.
     * stateCheck keeps showing no water, because nowater overrides the state strings.
     */
    public void hcCheck(HC_STATE value) {
        if (nowater && pwr_on) {
            mod.setChecked(false);
            mod.setEnabled(false);
            hc.setText( getString(R.string.off));
        }

        switch (value) {
            case H:
                hc.setText( getString(R.string.high));
                stateCheck("hc1");
                break;
            case M:
                hc.setText( getString(R.string.middle));
                stateCheck("hc1");
                break;
            case L:
                hc.setText( getString(R.string.low));
                stateCheck("hc1");
                break;
            case OFF:
                hc.setText( getString(R.string.off));
                stateCheck("hc0");
                break;
            default:
                break;
        }
    }

    /**
     * Changes only the label. Values not listed leave it as it is.
     */
    public void tmrCheck(TIMER_VALUE value) {
        switch (value) {
            case OFF:
                tmr.setText( getString(R.string.off));
                break;
            case ONE:
                tmr.setText( getString(R.string.one));
                break;
            case FOUR:
                tmr.setText( getString(R.string.four));
                break;
            case EIGHT:
                tmr.setText( getString(R.string.eight));
                break;
            default:
                break;
        }
    }

    /**
     * Clears only the flag. The power switch and controls are not updated here.
     */
    public void tmrend(Boolean check) {
        if (!check) {
            pwr_on = false;
        }
    }


    /**
     * 3000 ms at 100 ms ticks, about 30 ticks. A power click always raises allcheck above 0, so
     * the early exit after tick 7 does not fire. Example: on click allcheck goes from 0 to 2,
     * ticks 8 to 29 see 2, and onFinish at 3000 ms hides the overlay and sets allcheck back to 0.
     */
    public void PwrstartCount(){
        if (TestCountDown != null) TestCountDown.cancel();
        TestLoading(true);
        TestCountDown = new CountDownTimer(3000, 100) {
            // The tick count belongs to each timer instance, so a new countdown starts again from
            // 0.
            int mills = 0;
            public void onTick(long millisUntilFinished) {
                mills++;
                if (mills == 7) {
                    if (onProcessing || allcheck==0) TestLoading(true);
                } else if (mills > 7 && allcheck==0) {
                    TestLoading(false);
                    mills = 0;
                    TestCountDown.cancel();
                }
            }

            // Resetting allcheck here lets a later power countdown end early.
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
     * This covers 1500 ms in 100 ms ticks, about 15 ticks. From tick 7 on, the overlay is hidden
     * and the timer stopped as soon as onProcessing is false. Either countdown stops the one
     * before it.
     */
    public void startTestCount() {
        if (TestCountDown != null) TestCountDown.cancel();
        TestLoading(true);
        TestCountDown = new CountDownTimer(1500, 100) {
            int mills = 0;

            // mills counts the ticks of this timer only.
            public void onTick(long millisUntilFinished) {
                mills++;
                if (mills == 7) {
                    if (onProcessing) {
                        TestLoading(true);
                    }
                } else if (mills >= 7) {
                    if (!onProcessing) {
                        mills = 0;
                        TestLoading(false);
                        TestCountDown.cancel();
                    }
                }
            }

            public void onFinish() {
                mills = 0;
                TestLoading(false);
                TestCountDown.cancel();
            }
        };
        TestCountDown.start();
    }

    /**
     * Hiding also clears onProcessing. The null check covers calls made before the overlay is
     * looked up in onCreate.
     */
    public void TestLoading(Boolean visibility) {
        if (layoutStatusLoading != null) {
            if (visibility) {
                // Brought to the front so it draws over the controls and takes their clicks.
                layoutStatusLoading.bringToFront();
                Loadingcommands.setVisibility(View.VISIBLE);
                layoutStatusLoading.setVisibility(View.VISIBLE);

            } else {
                onProcessing = false;
                Loadingcommands.setVisibility(View.INVISIBLE);
                layoutStatusLoading.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Registers again, since onPause clears the handler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        btControl.setDCHandler(this);
    }

    /**
     * Any pause, even another window on top, drops the handler, disconnects the device and ends
     * this screen. The user has to reconnect to come back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        btControl.setDCHandler(null);
        btControl.disconnectBTDevice();//기기 나갔을때 연결 끊어버림
        finish();
        // Runs after finish, so isFinishing is true and allcheck is zeroed.
        ResetAllcheck();
    }

    @Override
    public void onDestroy() {
        // Without a link the screen finished in onCreate and has no handler to clear.
        if (btControl != null) btControl.setDCHandler(null);
        ResetAllcheck();
        instance = null;
        tcontext = null;
        super.onDestroy();

    }//프로그램 꺼졌을 떄

    /**
     * Switching the list screen's mark back to "BTList" before disconnecting means a later
     * DialogBTDConnect(false) finds no "DC" and shows no dialog for this chosen disconnect.
     */
    @Override
    public void onBackPressed() {
        BTDeviceListActivity.instance.setActivity("BTList");
        btControl.disconnectBTDevice();//기기 나갔을때 연결 끊어버림
        super.onBackPressed();
        ResetAllcheck();
    }


    @Override
    public void onDataReceived(String rData) {    //여기서 수신 데이터를 받음
        handleRData(rData);
    }

    /**
     * Parsing is left to NR07_Commands.handleCommand. Here the result is only checked against the
     * empty string.
     */
    public void handleRData(String rData) {
        String cmd = NR07_Commands.handleCommand(rData);
        if (cmd == "") {
            //Command not handled
            return;
        }
    }


    /**
     * "101" shows nothing. "102" and "103" show the tilt and door messages.
     */
    public void errorcheck(String data) {
        if (!data.equals("101")) {
            if (data.equals("102")) {
                Toast.makeText(this, getResources().getString(R.string.tilt0), Toast.LENGTH_SHORT).show();
            } else if (data.equals("103")) {
                Toast.makeText(this, getResources().getString(R.string.pa0), Toast.LENGTH_SHORT).show();
            } else if (data.equals("801")) {
                String E = ""; E += "정의되지 않은 패킷이 수신되었습니다";
            } else if (data.equals("802")) {
                String E = ""; E += "TIME OUT이 발생하였습니다";
            } else if (data.equals("803")) {
                String E = ""; E += "Length와 key value가 맞지 않습니다.";
            }
        }
    }


    /**
     * Splits into hundreds, tens and ones, and only tens and ones are shown. Example: "45" gives
     * 0, 4 and 5; "123" shows 2 and 3. A negative value gives digits that match no image.
     */
    public void humi_change(String data) {
        checkhumi = data;
        int humi = Integer.parseInt(data);
        int h, ht, hb;
        h = humi / 100;
        ht = humi / 10 % 10;
        hb = humi % 10;
        update_humi(h, ht, hb);
    }

    /**
     * Each digit picks the drawable named in_num_<digit> by name lookup. A digit outside 0 to 9
     * matches no pass of the loop and leaves its image unchanged.
     */
    public void update_humi(int h, int ht, int hb) {
        for (int i = 0; i <= 9; i++) {
            if (ht == i) {
                String resourceName = "@drawable/in_num_" + i;
                int imageResource = getResources().getIdentifier(resourceName, "drawable", getPackageName());
                humi1.setImageResource(imageResource);
            }
            if (hb == i) {
                String resourceName = "@drawable/in_num_" + i;
                int imageResource = getResources().getIdentifier(resourceName, "drawable", getPackageName());
                humi2.setImageResource(imageResource);
            }
        }
    }

    /**
     * Same split as humi_change. Example: "27" draws 2 and 7.
     */
    public void temp_change(String data) {
        checktemp = data;
        int temp = Integer.parseInt(data);
        int t, tt, tb;
        t = temp / 100;
        tt = temp / 10 % 10;
        tb = temp % 10;
        update_temp(t, tt, tb);
    }

    public void update_temp(int t, int tt, int tb) {
        for (int i = 0; i <= 9; i++) {
            if (tt == i) {
                String resourceName = "@drawable/in_num_" + i;
                int imageResource = getResources().getIdentifier(resourceName, "drawable", getPackageName());
                temp1.setImageResource(imageResource);
            }
            if (tb == i) {
                String resourceName = "@drawable/in_num_" + i;
                int imageResource = getResources().getIdentifier(resourceName, "drawable", getPackageName());
                temp2.setImageResource(imageResource);
            }
        }
    }


    /**
     * Returns true as soon as a running process has the same name as this package.
     */
    private boolean isAppRunning(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Acts only when the link is down while the list screen reports "DC". The dialog's OK button
     * ends this screen.
     */
    public void DialogBTDConnect(boolean connect) {
        if (BTDeviceListActivity.instance.getActivity().equals("DC") && connect == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.btdisconnect));
            builder.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            final AlertDialog alert = builder.create();
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.text_color_default));
                }
            });
            alert.show();

            // If the screen is already closing, the dialog is removed right after being shown.
            if(instance!=null) {
                if (this.isFinishing()) {
                    alert.dismiss();
                }
            }
        }
    }

    //HC 다이얼로그
    public class CustomDialogHC {
        /**
         * The context the dialog is built on.
         */
        private Context context;

        public CustomDialogHC(Context context) {
            this.context = context;
        }

        /**
         * Builds a dialog with no title. Each option sends the HC command with false as its flag,
         * sets the label at once, starts the short countdown and closes the dialog. Only OFF also
         * sets the status text; for the other levels the status waits for the device report
         * through hcCheck.
         */
        public void callFunction() {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.hc_dialog);
            dialog.show();
            // Closes at once when the screen is finishing, so no dialog stays on a closing screen.
            if(NR07_DC.this.isFinishing()) {
                dialog.dismiss();
            }
            dialog.setCancelable(true);

            TextView hcoff = dialog.findViewById(R.id.hcoff);
            TextView hc1 = dialog.findViewById(R.id.hc1);
            TextView hc2 = dialog.findViewById(R.id.hc2);
            TextView hc3 = dialog.findViewById(R.id.hc3);
            hcoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btControl.sendMessage(NR07_Commands.getHCCmd(EnumClass.HC_STATE.OFF,false));
                    hc.setText(getResources().getString(R.string.off));
                    stateCheck("hc0");
                    startTestCount();
                    dialog.dismiss();
                }
            });
            hc1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btControl.sendMessage(NR07_Commands.getHCCmd(EnumClass.HC_STATE.L, false));
                    hc.setText(getResources().getString(R.string.low));
                    startTestCount();
                    dialog.dismiss();
                }
            });
            hc2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btControl.sendMessage(NR07_Commands.getHCCmd(EnumClass.HC_STATE.M,false));
                    hc.setText(getResources().getString(R.string.middle));
                    startTestCount();
                    dialog.dismiss();
                }
            });
            hc3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btControl.sendMessage(NR07_Commands.getHCCmd(EnumClass.HC_STATE.H,false));
                    hc.setText(getResources().getString(R.string.high));
                    startTestCount();
                    dialog.dismiss();
                }
            });
        }
    }

    public class CustomDialogTMR {
        private Context context;

        public CustomDialogTMR(Context context) {
            this.context = context;
        }

        /**
         * Same flow as the HC dialog: each option sends its timer command, sets the label at once,
         * starts the short countdown and closes. The status text is not touched.
         */
        public void callFunction() {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.tmr_dialog);
            dialog.show();
            if(NR07_DC.this.isFinishing()) {
                dialog.dismiss();
            }
            dialog.setCancelable(true);

            TextView tmroff = dialog.findViewById(R.id.tmroff);
            TextView tmr1 = dialog.findViewById(R.id.tmr1);
            TextView tmr4 = dialog.findViewById(R.id.tmr4);
            TextView tmr8 = dialog.findViewById(R.id.tmr8);
            tmroff.setOnClickListener(new View.OnClickListener() { //off
                @Override
                public void onClick(View v) {
                    btControl.sendMessage(NR07_Commands.getTimerCmd(TIMER_VALUE.OFF));
                    tmr.setText(getResources().getString(R.string.off));
                    startTestCount();
                    dialog.dismiss();
                }
            });
            tmr1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btControl.sendMessage(NR07_Commands.getTimerCmd(TIMER_VALUE.ONE));
                    tmr.setText(getResources().getString(R.string.one));
                    startTestCount();
                    dialog.dismiss();

                }
            });
            tmr4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btControl.sendMessage(NR07_Commands.getTimerCmd(TIMER_VALUE.FOUR));
                    tmr.setText(getResources().getString(R.string.four));
                    startTestCount();
                    dialog.dismiss();
                }
            });
            tmr8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btControl.sendMessage(NR07_Commands.getTimerCmd(TIMER_VALUE.EIGHT));
                    tmr.setText(getResources().getString(R.string.eight));
                    startTestCount();
                    dialog.dismiss();
                }
            });
        }
    }
}
