/*
 * Scans for Bluetooth LE devices, lists only those whose advertised name equals the device_name
 * string, and connects to the tapped one through the static BTControl. After a tap, scanning
 * stops, connectBTDevice is called, and a 10-second CountDownTimer waits for connectionStateChange
 * and handleRData to set the two static response flags; if either is still false when it ends, a
 * dialog offers a disconnect and rescan. handleRData maps the protocol's device name to NR08_DC,
 * NR07_DC or AR05_DC and starts that screen with the tapped row's colour. Each scan is stopped by
 * a runnable on mHandler after SCAN_PERIOD, and the static instance lets other code reach this
 * activity.
 */
package miro.app_mirot_b;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import miro.app_mirot_b.DeviceControl.AR05_DC;
import miro.app_mirot_b.DeviceControl.NR07_DC;
import miro.app_mirot_b.DeviceControl.NR08_DC;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BTDeviceListActivity extends ListActivity {
    public static final boolean D = true;
    public static final boolean TT = false;

    //variable
    private boolean mbOnDeviceControl = false;
    private boolean bOnLoad = false;

    /**
     * Shared by every instance: initBT creates it and leaves it null if init fails, and finishBT
     * nulls it only when BTControl.finishBT returns true. sendCommand, handleRData and
     * connectionStateChange test it for null before use.
     */
    public static  BTControl    btControl;

    public ViewFlipper flipper;

    public LinearLayout show_search_bt;

    public ImageView rescan;

    private LeDeviceListAdapter mLeDeviceListAdapter;

    public ProgressBar progressBar;

    /**
     * Set true on a row tap; nothing in this class sets it back to false.
     */
    public boolean clickconnection = false;
    //BT
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True from a successful scan start until the scan is stopped. onCreateOptionsMenu uses it to
     * pick the scan or stop item, and onListItemClick uses it to decide whether the scanner must
     * be stopped.
     */
    private boolean mScanning;
    /**
     * Created in onCreate before btscanning runs, because scanLeDevice(true) posts its timed stop
     * on this handler.
     */
    private Handler mHandler;

    final int connect_check = 0;

    /**
     * Background colour of the last tapped row, read back from its ColorDrawable and passed to the
     * device screen as "backgroundColor".
     */
    public static int rowColor;

    public static boolean connectcheck;
    /**
     * These two flags are cleared at the start and at the end of each DeviceResponseCheck window;
     * connectionStateChange sets the first on a connected state and handleRData sets the second on
     * non-null data.
     */
    public static boolean ResponseCheckConnect;
    public static boolean ResponseCheckData;

    //RANDOM COLOR
    public static int randomcolor;

    public static Intent colorintent;

    /**
     * Null until the first row tap. The rescan button cancels it so that an old connection attempt
     * cannot raise the error dialog after a new scan has begun.
     */
    public CountDownTimer ResponseCountDown = null;

    /**
     * connectionStateChange compares this with "DC" to decide whether an open device screen is
     * told about a disconnect; this class itself only ever sets "BTList".
     */
    public String ACTIVITY_NAME = "";

    public void setActivity(String _name)
    {
        this.ACTIVITY_NAME = _name;
    }

    public String getActivity()
    {
        return this.ACTIVITY_NAME;
    }

    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * 30000 ms, so a scan started at t = 0 is stopped at t = 30 s unless a later start replaces
     * the pending stop.
     */
    private static final long SCAN_PERIOD = 30000;

    public ConstraintLayout constraintLayout;

    private static final String TAG = "BTLIST";

    /**
     * Set by initInstance in onCreate, onResume and onListItemClick, and set to null in onDestroy;
     * getView reads colours from it only when it is non-null.
     */
    public static BTDeviceListActivity    instance;

    public class whoActivity extends Application
    {
        private String Activityname;

        public String getActivityname()
        {
            return Activityname;
        }

        public  void setActivityname(String _activityname)
        {
            Activityname = _activityname;
        }
    }


    public static BTDeviceListActivity getInstance()
    {
        return instance;
    }

    private void initInstance()
    {
        instance=this;
    }

    public BTControl getBTControl()
    {
        return btControl;
    }

    /**
     * The context argument is not used; the call goes straight to the static btControl and throws
     * if that is null.
     */
    public void disconnectDevice(Context _ct)
    {
        btControl.disconnectBTDevice();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_btdevice_list);

        // Sets the static instance before BT is set up, which makes the rebuild branch in onResume
        // skip a normal launch.
        initInstance();
        if(initBT()==false)
            finish();
        startBT();

        rescan = findViewById(R.id.btn_rescan);

        show_search_bt = findViewById(R.id.searching_bt);
        progressBar = findViewById(R.id.loading_bar);
        progressBar.setVisibility(View.INVISIBLE);

        progressBar.setIndeterminate(true);

        // Tints the indeterminate spinner grey (121,121,121) using MULTIPLY mode.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.rgb(121,121,121), PorterDuff.Mode.MULTIPLY);
        flipper =findViewById(R.id.load_ani);
        flipper.startFlipping();
        flipper.setFlipInterval(1000);
        mHandler = new Handler();

        // RESULT_CANCELED is the result returned if this activity was started for a result and
        // closes without a device being chosen.
        setResult(Activity.RESULT_CANCELED);

        // Runs last because it uses rescan, show_search_bt and mHandler, which are all set above.
        btscanning();
    } // end of onCreate()

    /**
     * Builds the scan callback for the running API level, sets a fresh adapter, starts the first
     * scan and wires the rescan button. Both callback fields must be set before
     * scanLeDevice(true), since starting and stopping a scan both pass them to the scanner.
     */
    public void btscanning (){
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // When this is null, mBluetoothAdapter stays null and scanLeDevice checks it before every
        // scanner call.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    super.onScanResult(callbackType, result);

                    // Scan results can arrive off the main thread, but the adapter's list and
                    // notifyDataSetChanged must be changed on the UI thread that the ListView
                    // reads from.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // addDevice returns true only for a new device with a matching name,
                            // so repeated advertisements from a listed device do not redraw the
                            // list.
                            if (mLeDeviceListAdapter.addDevice(result.getDevice())) {
                                mLeDeviceListAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

                // Batch results and scan failures only go to super, so a failed start leaves
                // mScanning as it was until the timed stop runs.
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }
            };
        }
        else {
            // Pre-Lollipop path: the adapter's own LE scan callback is used instead of the
            // BluetoothLeScanner.
            mLeScanCallback =
                    new BluetoothAdapter.LeScanCallback() {
                        @Override
                        public void onLeScan(final BluetoothDevice device, int rssi,
                                             byte[] scanRecord) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mLeDeviceListAdapter.addDevice(device)) {
                                        mLeDeviceListAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    };
        }

        // The callbacks read mLeDeviceListAdapter when a result arrives, so it only has to exist
        // before scanLeDevice starts the scan.
        mLeDeviceListAdapter = new LeDeviceListAdapter();
        setListAdapter(mLeDeviceListAdapter);
        scanLeDevice(true);

        rescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rescan cancels any pending response timer, drops the old list for a new
                // adapter, and restarts the scan, which also restarts its 30 s window.
                if(ResponseCountDown!=null)
                {
                    ResponseCountDown.cancel();
                }
                progressBar.setVisibility(View.INVISIBLE);
                mLeDeviceListAdapter.clear();
                mLeDeviceListAdapter = new LeDeviceListAdapter();
                setListAdapter(mLeDeviceListAdapter);
                scanLeDevice(true);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityCompat.finishAffinity(this);
        System.exit(0);
    }
    @Override
    protected void onResume() {
        // BT is rebuilt only when instance was null on entry. onCreate has already set instance on
        // a fresh launch, so a normal start only restarts the scan.
        super.onResume();

        boolean bMakeInstance=false;
        if(instance == null)
            bMakeInstance=true;

        initInstance();

        if(bMakeInstance==true)
        {
            if(btControl!=null)
            {
                finishBT();
                btControl = null;
            }

            if(initBT()==false)
                finish();
            startBT();
        }

        scanLeDevice(true);
    } // [end] of onResume()

    @Override
    protected void onPause() {
        super.onPause();

        // onPause stops the scan and empties the list, so each resume shows only devices found
        // after it.
        WhoControl.resetDataBuffer();

        scanLeDevice(false);
        mLeDeviceListAdapter.clear();
        mLeDeviceListAdapter.notifyDataSetChanged();
    } // [end] of onPause()

    @Override
    public void onDestroy() {
        // [DISABLE BT]
        finishBT();
        instance = null;
        super.onDestroy();
    } // [end] of onDestroy()


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        if (!mScanning) {
            menu.findItem(R.id.menu_stop).setVisible(false);
            menu.findItem(R.id.menu_scan).setVisible(true);
        } else {
            menu.findItem(R.id.menu_stop).setVisible(true);
            menu.findItem(R.id.menu_scan).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_scan:
                // A manual scan empties the list first, so only devices that answer this scan are
                // shown.
                mLeDeviceListAdapter.clear();
                mLeDeviceListAdapter.notifyDataSetChanged();
                scanLeDevice(true);
                break;
            case R.id.menu_stop:
                scanLeDevice(false);
                break;
            default:
                break;

        }
        return true;
    }
    /**
     * Starts or stops LE scanning on the scanner for the running API level, keeps mScanning and
     * the "searching" view in step with it, and refreshes the menu.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            show_search_bt.setVisibility(View.VISIBLE);

            // 스캔중지를 위한 핸들러
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;	//	멈추고
                    show_search_bt.setVisibility(View.INVISIBLE);
                    if( mBluetoothAdapter != null ){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            if (mBluetoothAdapter.getBluetoothLeScanner() != null) {
                                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
                            }
                        }
                        else{
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        }
                        // The menu is refreshed inside the runnable because mScanning changes
                        // here, after scanLeDevice has returned.
                        invalidateOptionsMenu();
                    }
                }
            }, SCAN_PERIOD);

            if( mBluetoothAdapter != null ){
                mScanning = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    if (mBluetoothAdapter.getBluetoothLeScanner()!=null) {
                        mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanCallback);
                    }
                    else {
                        // getBluetoothLeScanner returns null while Bluetooth is off, so no scan
                        // starts; the stop runnable is still queued and finds the scanner null
                        // too.
                        mScanning = false;
                    }
                }
                else{
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                }
            }
        } else {
            mScanning = false;
            show_search_bt.setVisibility(View.INVISIBLE);
            if( mBluetoothAdapter != null ){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    if (mBluetoothAdapter.getBluetoothLeScanner() != null) {
                        mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
                    }
                }
                else{
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }
        }
        // Runs on both branches so the scan and stop menu items match the new mScanning.
        invalidateOptionsMenu();
    }

    // Adapter for holding devices found through scanning.
    private class LeDeviceListAdapter extends BaseAdapter {
        /**
         * Holds each matching device once, in the order found; the list index is also the row
         * position used to pick the row colour.
         */
        private ArrayList<BluetoothDevice> mLeDevices;
        private LayoutInflater mInflator;

        public LeDeviceListAdapter() {
            super();
            mLeDevices = new ArrayList<BluetoothDevice>();
            mInflator = getLayoutInflater();
        }

        public boolean addDevice(BluetoothDevice device) {
            // contains relies on BluetoothDevice.equals, which compares addresses, so the same
            // device advertising again is not added twice; devices with a null name are never
            // added.
            if (mLeDevices.contains(device) == false && (device.getName() != null && device.getName().equals(getString(R.string.device_name)))) {
                return mLeDevices.add(device);
            }
            return false;
        }

        public BluetoothDevice getDevice(int position) {
            return mLeDevices.get(position);
        }

        public void clear() {
            mLeDevices.clear();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mLeDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids change when the list is rebuilt.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Sets the static randomcolor for this position; every row, new or recycled, takes it.
            listRandomColor(i);
            ViewHolder viewHolder;

            // General ListView optimization code.
            if (view == null) {
                // attachToRoot is false because the ListView attaches the row itself; the parent
                // is only used for layout parameters.
                view = mInflator.inflate(R.layout.device_name, constraintLayout,false);
                view.setMinimumHeight(60);
                viewHolder = new ViewHolder();
                viewHolder.deviceAddress = view.findViewById(R.id.device_address);
                viewHolder.deviceName = view.findViewById(R.id.device_name);
                viewHolder.list_next = view.findViewById(R.id.list_next);

                if(instance != null) {
                    viewHolder.deviceName.setTextColor(ContextCompat.getColor(instance, R.color.btlist_color_device));
                    viewHolder.deviceAddress.setTextColor(ContextCompat.getColor(instance, R.color.btlist_color_address));
                    viewHolder.list_next.setImageDrawable(ContextCompat.getDrawable(instance, R.drawable.m_next_n));
                }
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Set on every call, not just on inflation, so a recycled row takes the colour of its
            // new position rather than its old one.
            view.setBackgroundColor(randomcolor);

            BluetoothDevice device = mLeDevices.get(i);
            final String deviceName = device.getName();
            // Rows only hold named devices because of addDevice, so the unknown_device text serves
            // as a fallback.
            if (deviceName != null && deviceName.length() > 0)
                viewHolder.deviceName.setText(deviceName);
            else
                viewHolder.deviceName.setText(R.string.unknown_device);
            viewHolder.deviceAddress.setText(device.getAddress());

            return view;
        }
    }
    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback=null;
    private ScanCallback mScanCallback = null;

    /**
     * Stores the row's child views in the view tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
        ImageView list_next;
        ConstraintLayout list_back;
    }

    //===============================================================
    //=== BLUETOOTH CONTROL
    //===============================================================
    private boolean initBT()
    {
        btControl = new BTControl();

        if(btControl.initBT() != true)
        {
            btControl = null;
            return	false;
        }

        return	true;
    } // [end] of initBT()

    /**
     * mbOnDeviceControl becomes true even when initBT fails here and nothing is started.
     */
    private void startBT()
    {
        mbOnDeviceControl	=true;

        if(btControl == null)
        {
            if(initBT() == false)
                return;
        }
        btControl.startBT();
    } // [end] of startBT()

    private void finishBT()
    {
        if(btControl != null)
        {
            if(btControl.finishBT() == true)
                btControl = null;
        }
    }

    //=== BT
    public void DeviceResponseCheck() {
        // The bar stays visible until onFinish, handleRData starting a device screen, or a rescan
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
        // An earlier attempt's timer and flags must not decide this one.
        if(ResponseCountDown != null) ResponseCountDown.cancel();
        ResponseCheckConnect = false;
        ResponseCheckData = false;
        // Runs 10000 ms with 1000 ms ticks and does nothing per tick, so only onFinish matters. It
        // succeeds only if connectionStateChange set ResponseCheckConnect and handleRData set
        // ResponseCheckData by then. Both flags are cleared afterwards either way.
        ResponseCountDown = new CountDownTimer(10000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {

                progressBar.setVisibility(View.INVISIBLE);
                // The two branches cover every case: both flags true calls ResponseErr(true),
                // which shows nothing; otherwise ResponseErr(false) shows the dialog. Connect at 2
                // s and data at 3 s gives success; no data by 10 s gives the dialog.
                if(ResponseCheckConnect == true && ResponseCheckData == true)
                {
                    ResponseErr(true);
                    ResponseCheckConnect = false;
                    ResponseCheckData = false;
                    ResponseCountDown.cancel();
                }
                else if(ResponseCheckConnect == false || ResponseCheckData == false)
                {
                    ResponseErr(false);
                    ResponseCheckConnect = false;
                    ResponseCheckData = false;
                    ResponseCountDown.cancel();
                }

                ResponseCountDown.cancel();
            }
        }.start();
    }

    /**
     * When connected, sets ResponseCheckConnect, marks the state "BTList" and, once the link
     * reports ready, requests device info and then all states. When not connected and the state is
     * "DC", only the first open screen among AR05_DC, NR07_DC and NR08_DC, checked in that order,
     * is told about the disconnect.
     */
    public void connectionStateChange()
    {
        if(btControl != null)
        {
            if(btControl.isConnected() == true)
            {
                ResponseCheckConnect = true;

                setActivity("BTList");

                if(btControl.isReady() == true) {

                    sendCommand(Commands.getDevInfoCmd());
                    sendCommand(Commands.getReqAllStateCmd());


                }

            }
            else
            {
                if(getActivity().equals("DC")) {
                    if(AR05_DC.instance != null) {
                        AR05_DC.instance.DialogBTDConnect(false);
                    }
                    else if(NR07_DC.instance!=null) {
                        NR07_DC.instance.DialogBTDConnect(false);
                    }
                    else if(NR08_DC.instance!=null) {
                        NR08_DC.instance.DialogBTDConnect(false);
                    }
                }
                if(mbOnDeviceControl == true) {
                    mbOnDeviceControl = false;
                }
            }
        }
        else
        {
            mbOnDeviceControl	= false;
        }
    } // end of connectionStateChange()

    /**
     * Picks one of seven resource colours from the row position, cycling every seven rows:
     * position 0 gives (0+1) % 7 = 1 and colour 1, position 6 gives 7 % 7 = 0 and colour 7, and
     * position 7 gives 8 % 7 = 1 and colour 1 again. The loop assigns the same value on every
     * pass.
     */
    public void listRandomColor(int position){

        Resources r;
        r = getResources();
        int colorrandom1 = r.getColor(R.color.color_random_1);
        int colorrandom2 = r.getColor(R.color.color_random_2);
        int colorrandom3 = r.getColor(R.color.color_random_3);
        int colorrandom4 = r.getColor(R.color.color_random_4);
        int colorrandom5 = r.getColor(R.color.color_random_5);
        int colorrandom6 = r.getColor(R.color.color_random_6);
        int colorrandom7 = r.getColor(R.color.color_random_7);

        // cycle through the seven colours by list position
        for(int i=1;i<=7;i++){
            if((position + 1) % 7 == 1 ) {
                randomcolor = colorrandom1;
            }
            else if((position + 1) % 7 == 2){
                randomcolor = colorrandom2;
            }
            else if((position + 1) % 7 == 3){
                randomcolor = colorrandom3;
            }
            else if((position + 1) % 7 == 4) {
                randomcolor = colorrandom4;
            }
            else if((position + 1) % 7 == 5) {
                randomcolor = colorrandom5;
            }
            else if((position + 1) % 7 == 6) {
                randomcolor = colorrandom6;
            }
            else if((position + 1) % 7 == 0) {
                randomcolor = colorrandom7;
            }
        }
    }
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        connectcheck = true;
        final BluetoothDevice device = mLeDeviceListAdapter.getDevice(position);

        ColorDrawable rowBackground = (ColorDrawable) v.getBackground();
        rowColor = rowBackground.getColor();

        if (device == null) return;

        initInstance();
        final Intent intent = new Intent();
        intent.putExtra("DEVICE_NAME", device.getName());
        intent.putExtra("DEVICE_ADDRESS", device.getAddress());
        WhoControl.uuidset(device.getAddress());

        // AUTO_CONNECT is false, and the intent carries the name and address to connectBTDevice.
        intent.putExtra("AUTO_CONNECT", false);
        clickconnection = true;

        // The scan is stopped before connecting; the stop runnable queued by scanLeDevice is left
        // in place.
        if (mScanning) {
            if (mBluetoothAdapter != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    if (mBluetoothAdapter.getBluetoothLeScanner() != null) {
                        mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
                    }
                }
                else{
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }
            mScanning = false;
        }

        btControl.connectBTDevice(intent);

        // BT 연결 대기 창
        DeviceResponseCheck();
    }

    /**
     * Does nothing when responded is true. Otherwise it shows a dialog whose OK button
     * disconnects, rebuilds the list with a new adapter and starts a fresh scan.
     */
    public void ResponseErr(Boolean responded)
    {
        if(responded == false) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.responseerr));
            builder.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    btControl.disconnectBTDevice();
                    mLeDeviceListAdapter.clear();
                    mLeDeviceListAdapter = new LeDeviceListAdapter();
                    setListAdapter(mLeDeviceListAdapter);
                    scanLeDevice(true);
                }
            });

            final AlertDialog alert = builder.create();
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The button colour is set in onShow because AlertDialog.getButton returns
                    // null until the dialog has been shown.
                    Button btn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn.setTextColor(getResources().getColor(R.color.text_color_default));
                }
            });

            alert.show();
        }
    }

    /**
     * Returns false without sending when there is no control, no connection or an empty packet. If
     * a send fails, it shows a toast and finishes the activity, so one failed command closes the
     * list screen.
     */
    private boolean sendCommand(String packet)
    {
        if(btControl == null)
            return	false;
        if(btControl.isConnected() == false)
            return	false;

        if(packet.length() > 0)
        {
            boolean	sent=btControl.sendMessage(packet);
            if(sent == false)
            {
                Toast.makeText(getApplicationContext(), R.string.message_fail, Toast.LENGTH_SHORT).show();
                finish();
                return	false;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets the data flag for DeviceResponseCheck, then opens the screen that matches the device
     * name the current protocol reports.
     */
    public void	handleRData(String data)
    {
        // check	connection   state
        if(btControl == null)
            return;

        if(btControl.isConnected() == false)
            return;

        if(data != null)
        {
            ResponseCheckData = true;
        }
        else
            ResponseCheckData = false;

        // An empty result means the data matched no known device type, so nothing is opened and
        // the timer decides the outcome.
        String	deviceName = WhoControl.checkDeviceType(data);

        if(deviceName=="")
            return;

        // The switch uses the name from curProtocol, not the value returned above.
        deviceName	= WhoControl.curProtocol.getDeviceName();
        Intent intent;

        switch(deviceName)
        {
            // NR08 and CPLT both open NR08_DC and differ only in the flag passed to
            // Commands.setPreProtocol; NR07 and AR05 open their own screens. Any other name
            // returns and leaves the progress bar showing.
            case "NR08":
                intent= new Intent(getApplicationContext(), NR08_DC.class);
                Commands.setPreProtocol(false);
                break;
            case "CPLT":
                intent= new Intent(getApplicationContext(), NR08_DC.class);
                Commands.setPreProtocol(true);
                break;

            case "NR07":
                intent= new Intent(getApplicationContext(), NR07_DC.class);
                break;
            case "AR05":
                intent= new Intent(getApplicationContext(), AR05_DC.class);
                break;
            default:
                return;
        }

        intent.putExtra("deviceName", deviceName);
        // Passes the tapped row's colour so the device screen can use the same background.
        intent.putExtra("backgroundColor", rowColor);
        progressBar.setVisibility(View.INVISIBLE);
        startActivity(intent);

    } // end of handleRData()
}
