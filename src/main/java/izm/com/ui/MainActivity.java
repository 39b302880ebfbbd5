/*
 * Hosts the app's six tabbed print pages and manages the one printer connection they share through
 * the static myPrinter and isConnected fields. onCreate builds the pager, wires the bottom tab
 * buttons and the title-bar status label, registers a Bluetooth link-loss receiver, and starts two
 * background threads. One thread repaints the title bar from isConnected once a second. The other
 * runs reconnectPrint every TIME_OUT milliseconds to reopen the last saved Bluetooth printer.
 * Tapping the status label either offers a disconnect or, by the saved interface type, starts a
 * Bluetooth, USB, network or serial connection, with device pickers answering through
 * onActivityResult. Each successful connection path writes the device to GlobalContants and saves
 * its address and name to preferences, where the reconnect loop reads them back.
 */
package izm.com.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evlario.printersdk.core.Printer;
import com.evlario.printersdk.port.USBPort;
import com.evlario.printersdk.utils.Logs.ILog;

import izm.com.Constant.GlobalContants;
import izm.com.R;
import izm.com.adapter.FragmentAdapter;
import izm.com.fragment.BarCodePrintFragment;
import izm.com.fragment.BaseFragment;
import izm.com.fragment.LabelPrintFragment;
import izm.com.fragment.PdfPrintFragment;
import izm.com.fragment.PicturePrintFragment;
import izm.com.fragment.SettingFragment;
import izm.com.fragment.TextPrintFragment;
import izm.com.utils.PrefUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主页面[activity]
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "MainActivity";

    /**
     * Matched in onRequestPermissionsResult, so only answers to this activity's own permission
     * request produce the warning toast.
     */
    private static final int REQUEST_PERMISSION_CODE = 100;
    /**
     * Request code shared by every device picker (Bluetooth search, network and serial);
     * onActivityResult tells them apart by the saved interface type.
     */
    public static final int CONNECT_DEVICE = 1;
    /**
     * Request code for the system prompt that turns Bluetooth on; onActivityResult shows the
     * prompt again while the adapter still reports disabled.
     */
    public static final int ENABLE_BT = 3;
    /**
     * Action of the PendingIntent handed to UsbManager.requestPermission; the grant or denial
     * comes back as a broadcast with this action to mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";
    /**
     * Connection flag shared by every path in this class: connectThread, the USB code, the
     * disconnect dialog and myReceiver write it, and the status thread and reconnectPrint read it;
     * it is public static, so it is visible beyond this activity.
     */
    public static boolean isConnected = false;
    /**
     * Set once myReceiver is registered in onCreate and cleared after onDestroy unregisters it, so
     * the unregister call runs only while a registration is recorded.
     */
    private static boolean hasRegDisconnectReceiver = false;

    //权限组
    private static String[] PERMISSIONS = {
       Manifest.permission.READ_EXTERNAL_STORAGE,
       Manifest.permission.WRITE_EXTERNAL_STORAGE,
       Manifest.permission.BLUETOOTH,
       Manifest.permission.BLUETOOTH_ADMIN,
       Manifest.permission.CAMERA,
       Manifest.permission.INTERNET,
       Manifest.permission.ACCESS_WIFI_STATE,
       Manifest.permission.ACCESS_NETWORK_STATE,
       Manifest.permission.CHANGE_WIFI_STATE,
       Manifest.permission.ACCESS_FINE_LOCATION,
       Manifest.permission.ACCESS_COARSE_LOCATION



    };

    ViewPager mViewpages;
    /**
     * Set to 0 when the user picks "connect to last device" and to 1 when they choose to search
     * again.
     */
    public static int connectMains = 0;
    /**
     * The Bluetooth device being paired or connected; boundDeviceReceiver ignores bond events for
     * any other device, and myReceiver logs it on link loss.
     */
    private static BluetoothDevice mDevice;
    /**
     * The single printer handle shared across the app; it is set to null on disconnect and before
     * each automatic reconnect attempt, so callers must check it for null.
     */
    public static Printer myPrinter;

    Button mBtnTabBottomText, mBtnTabBottomBarCode, mBtnTabBottomLabel, mBtnTabBottomImage, mBtnTabBottomSetting, mBtnTabBottomPDF;
    TextView tvTitle, tvConnectInfo,tvDeviceName;

    /**
     * Set only in onDestroy; both background loops test it and end once it is true, so they keep
     * running while the activity is merely stopped.
     */
    boolean isStop = false;

    /**
     * Name and address of the device most recently chosen or reconnected; connectThread and the
     * USB paths save them on success. The address is a Bluetooth MAC, an IP, a serial path, or for
     * USB a "vid: … pid: …" string.
     */
    String devicesName;
    String devicesAddress;

    Context mContext;

    private BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Spinner shown only by connect2BlueToothdevice; every other path that dismisses it first
     * checks that it is non-null and showing.
     */
    private ProgressDialog dialog;

    /**
     * Pause in milliseconds between reconnect checks; 5000 means at most one attempt every five
     * seconds.
     */
    int TIME_OUT = 5000;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this activity's own request is examined. If grantResults is empty, as when the
        // request is interrupted, the loop does not run and isAllGranted stays true, so no toast
        // appears.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            boolean isAllGranted = true;
            for (int grant : grantResults) {//判断是否所有的权限都已经授予了
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if(!isAllGranted){
                Toast.makeText(mContext,R.string.Perssion_need,Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ILog.e(TAG,"MainActivity oncreate()");

        mContext = this;

        // Runtime permissions are requested from API 23 up. Below that they are granted at install.
        if (Build.VERSION.SDK_INT >= 23) {
            // checkPermissions stops at the first missing permission, and then the whole array is
            // requested again, including those already granted.
            if (!checkPermissions(PERMISSIONS)) {//检测权限
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION_CODE);
            }
        }

        mViewpages = (ViewPager)findViewById(R.id.viewpages);
        mBtnTabBottomText = (Button)findViewById(R.id.btn_text);
        mBtnTabBottomBarCode = (Button)findViewById(R.id.btn_tiaoma);
        mBtnTabBottomLabel = (Button)findViewById(R.id.btn_biaoqian);
        mBtnTabBottomImage = (Button)findViewById(R.id.btn_tupian);
        mBtnTabBottomSetting = (Button)findViewById(R.id.btn_setting);
        mBtnTabBottomPDF = (Button)findViewById(R.id.btn_pdf);

        tvTitle = (TextView)findViewById(R.id.tv_title_center);
        tvConnectInfo = (TextView)findViewById(R.id.tv_title_right);
        tvDeviceName = (TextView)findViewById(R.id.tv_title_left);
        tvConnectInfo.setOnClickListener(this);

        // The order of this list fixes the page indexes used by changeTab and onClick: 0 settings,
        // 1 text, 2 label, 3 barcode, 4 picture, 5 PDF.
        List<BaseFragment> mFragments = new ArrayList<BaseFragment>();

        mFragments.add(new SettingFragment());
        mFragments.add(new TextPrintFragment());
        mFragments.add(new LabelPrintFragment());
        mFragments.add(new BarCodePrintFragment());
        mFragments.add(new PicturePrintFragment());
        mFragments.add(new PdfPrintFragment());


        FragmentAdapter mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewpages.setAdapter(mAdapter);


        ILog.e(TAG,"MainActivity new ()");

        // Starts on the settings page and paints its tab as selected before any swipe.
        changeTab(0);
        // Keeps the bottom tab highlight and title in step when the user swipes instead of tapping
        // a button.
        mViewpages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                ILog.e(TAG,"MainActivity onPageSelected():"+position);
                changeTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        mBtnTabBottomText.setOnClickListener(this);
        mBtnTabBottomBarCode.setOnClickListener(this);
        mBtnTabBottomLabel.setOnClickListener(this);
        mBtnTabBottomImage.setOnClickListener(this);
        mBtnTabBottomSetting.setOnClickListener(this);
        mBtnTabBottomPDF.setOnClickListener(this);

        // reconnectPrint skips every attempt while "noConnect" is true; it is reset to false on
        // each creation of this activity, so automatic reconnect starts enabled.
        PrefUtils.setBoolean(mContext, "noConnect", false);

        bluDisconnectFilter = new IntentFilter();
        bluDisconnectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Registered for the life of the activity; onDestroy unregisters it, guarded by
        // hasRegDisconnectReceiver.
        mContext.registerReceiver(myReceiver, bluDisconnectFilter);

        ILog.i(TAG,"MainActivity  oncreate()  添加蓝牙断线检测");
        hasRegDisconnectReceiver = true;

        // Status thread: once a second it mirrors isConnected onto the title bar. View updates are
        // posted with runOnUiThread because views may only be changed on the main thread.
        new Thread( new Runnable() {
            public void run() {
                while(!isStop){
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            if(isConnected){
                                tvDeviceName.setText(GlobalContants.DEVICENAME);
                                tvConnectInfo.setText(getString(R.string.on_line));
                            }else{
                                tvConnectInfo.setText(getString(R.string.off_line));
                                tvDeviceName.setText("");
                            }
                        }
                    });

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        // Bluetooth auto-reconnect runs for the page's life, until onDestroy sets isStop.
        new Thread(new Runnable() {
            public void run() {
                reconnectPrint();
            }
        }).start();
    }

    /**
     * 蓝牙自动重连：每隔 TIME_OUT 毫秒检查一次，直到页面退出
     */
    void reconnectPrint(){
        // Each pass makes at most one decision, then sleeps TIME_OUT and calls itself again, so
        // the loop is written as recursion; only isStop ends it.
        if(isStop){
            ILog.d(TAG, "退出 重连");
            return ;
        }
        // A non-zero interface type means the printer is not on Bluetooth, so the pass only waits.
        // This reads SettingFragment.interfaceType, while onClick reads the saved preference.
        if(SettingFragment.interfaceType !=0){
            ILog.d(TAG, "不是蓝牙方式");
            try {
                Thread.sleep(TIME_OUT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            reconnectPrint();
            return ;
        }

        ILog.d(TAG, "reconnectPrint  begin...");
        // The user has turned automatic reconnect off, so nothing is tried until the flag goes
        // false again.
        if(PrefUtils.getBoolean(mContext, "noConnect", false)){
            ILog.d(TAG, "用户手动取消连接");

            try {
                Thread.sleep(TIME_OUT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            reconnectPrint();
            return ;
        }
        // With the adapter off no connection is possible; the loop waits and does not ask to
        // enable Bluetooth.
        if (!mBtAdapter.isEnabled()) {
            ILog.d(TAG, "蓝牙未打开");
            try {
                Thread.sleep(TIME_OUT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            reconnectPrint();
            return ;
        }
        // Already connected, so the pass only waits; a link loss caught by myReceiver clears
        // isConnected and lets the next pass try again.
        if(isConnected){
            ILog.d(TAG, "已连接状态");
            try {
                Thread.sleep(TIME_OUT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            reconnectPrint();
            return ;
        }
        // Address and name saved by the last successful connection. On a first run the address is
        // the empty default, which falls through to the final else branch.
        devicesAddress = PrefUtils.getString(mContext, GlobalContants.DEVICEADDRESS, "");
        devicesName = PrefUtils.getString(mContext, "reDevicesName", "");
        ILog.e(TAG, "devicesAddress："+devicesAddress+",deviceName:"+devicesName);
        if (devicesAddress != null && devicesAddress.length() > 0) {

            // getRemoteDevice builds a device object from the address without contacting it, so
            // reaching the printer is only tested later by connectToPrinter.
            BluetoothDevice find = mBtAdapter.getRemoteDevice(devicesAddress);
            if(find == null){
                ILog.d(TAG, "没有待连接设备   2");
                try {
                    Thread.sleep(TIME_OUT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                reconnectPrint();
                return ;
            }
            // Only bonded devices are retried automatically; pairing is left to the user-driven
            // connect path.
            if (find.getBondState() != BluetoothDevice.BOND_BONDED){
                ILog.d(TAG, "待连接设备   未配对");
                try {
                    Thread.sleep(TIME_OUT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                reconnectPrint();
                return ;
            }
            ILog.d(TAG, "连接.....");
            // Cleared before the main thread builds a new printer, so a failed attempt leaves no
            // stale handle.
            myPrinter = null;
            // The attempt is posted to the main thread and this thread does not wait for it;
            // connectThread then does the blocking connect.
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    reConnect2BlueToothdevice();
                }
            });
            // If the user turned reconnect off meanwhile, any printer now present is disconnected.
            // The posted task may not have run yet, so myPrinter can still be null here, hence the
            // check.
            if (PrefUtils.getBoolean(mContext, "noConnect", false)) {
                ILog.d(TAG,"test................");


                if (myPrinter != null){
                    myPrinter.disConnect();
                }
            }
            try {
                Thread.sleep(TIME_OUT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            reconnectPrint();
        }else{
            ILog.d(TAG, "没有待连接设备");
            try {
                Thread.sleep(TIME_OUT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            reconnectPrint();
        }
    }


    /**
     * Builds a printer for the saved address. Since reconnectPrint calls this only after the bond
     * check, the usual branch is the direct connect without pairing.
     */
    private void reConnect2BlueToothdevice(){
        mDevice = mBtAdapter.getRemoteDevice(devicesAddress);
        Log.e(TAG, "reConnect2BlueToothdevice get devicesName::" + devicesName);
        myPrinter = Printer.initPrinter(mDevice);
        if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            IntentFilter boundFilter = new IntentFilter();
            boundFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            mContext.registerReceiver(boundDeviceReceiver, boundFilter);
            PairOrConnect(true);
        } else {
            PairOrConnect(false);
        }
    }

    /**
     * 配对或连接蓝牙设备
     *
     * @param pair
     *            true 先配对，false 直接连接
     */
    private void PairOrConnect(boolean pair) {
        // Pairing path: boundDeviceReceiver is registered so that a later BOND_BONDED event starts
        // connectThread.
        if (pair) {
            IntentFilter boundFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            mContext.registerReceiver(boundDeviceReceiver, boundFilter);

            boolean success = false;
            Method createBondMethod;

            try {
                // createBond is looked up and called by reflection. If any reflective step throws,
                // success stays false. No receiver event follows then, so the wait ends below.
                createBondMethod = BluetoothDevice.class.getMethod("createBond");
                // The reflective call returns a Boolean; true means pairing has started, not that
                // it has finished.
                success = (Boolean) createBondMethod.invoke(mDevice);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "createBond is success? : " + success);
            // Pairing did not start, so the receiver is removed, any spinner closed and the
            // failure shown.
            if (!success) {
                mContext.unregisterReceiver(boundDeviceReceiver);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(mContext, R.string.pair_fail, Toast.LENGTH_LONG).show();
            }
        } else {
            // Already bonded: the blocking connect runs on a worker thread.
            new connectThread().start();
        }
    }

    // 配对广播接收
    private BroadcastReceiver boundDeviceReceiver = new BroadcastReceiver() {

        // Listens for bond-state changes while a pairing started by PairOrConnect is in progress.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond events for any other device are ignored.
                if (mDevice.equals(device)) {
                    switch (device.getBondState()) {
                        // An intermediate state: only logged, and the receiver stays registered
                        // for the final state.
                        case BluetoothDevice.BOND_BONDING:
                            Log.i(TAG, "bounding......");
                            break;
                        // Pairing finished: the name gets a paired suffix, the receiver is
                        // removed, and the connect starts if a printer was built.
                        case BluetoothDevice.BOND_BONDED:
                            Log.i(TAG, "bound success");
                            devicesName = device.getName() + "(已配对）";
                            mContext.unregisterReceiver(boundDeviceReceiver);
                            if (myPrinter != null) {
                                new connectThread().start();
                            }
                            break;
                        // Pairing was rejected or cancelled: the receiver is removed and, if the
                        // spinner is up, it is closed with a failure toast.
                        case BluetoothDevice.BOND_NONE:
                            mContext.unregisterReceiver(boundDeviceReceiver);
                            if (dialog != null && dialog.isShowing()) {
                                Toast.makeText(mContext, R.string.pair_fail, Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                            Log.i(TAG, "bound cancel");
                            break;
                    }
                }
            }
        }
    };


    /**
     * Runs the blocking connectToPrinter off the main thread. On success it records the device in
     * GlobalContants and preferences, which is where reconnectPrint finds the address next time,
     * then posts the status label, a toast and the spinner dismissal to the main thread.
     */
    private class connectThread extends Thread{

        public void run(){
            if(myPrinter != null){
                // The result is written straight into the shared flag, so a failure also marks the
                // app as disconnected.
                isConnected = myPrinter.connectToPrinter();

                if (isConnected) {
                    GlobalContants.ISCONNECTED = isConnected;
                    GlobalContants.DEVICENAME = devicesName;
                    GlobalContants.ADDRESS = devicesAddress;
                    PrefUtils.setString(mContext, GlobalContants.DEVICEADDRESS, devicesAddress);
                    PrefUtils.setString(mContext, "reDevicesName", devicesName);

                }
                // Views and toasts are touched only from the main thread, so the outcome is posted
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isConnected){
                            tvDeviceName.setText(GlobalContants.DEVICENAME);
                            tvConnectInfo.setText(getString(R.string.on_line));
                            Toast.makeText(mContext, R.string.open_success, Toast.LENGTH_LONG).show();
                        }else{
                            tvConnectInfo.setText(getString(R.string.off_line));
                            tvDeviceName.setText("");
                            Toast.makeText(mContext, R.string.open_fail, Toast.LENGTH_LONG).show();
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        ILog.e(TAG,"MainActivity onResume()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        ILog.e(TAG,"MainActivity onStart()");


    }


    @Override
    protected void onRestart() {
        super.onRestart();
        ILog.e(TAG,"MainActivity onRestart()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ILog.e(TAG,"MainActivity onPause()");

    }

    /**
     * Only logs; the two background threads keep running while the activity is stopped and end
     * only after onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ILog.e(TAG,"MainActivity onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ILog.e(TAG,"MainActivity onDestroy()");
        // Ends both loops: the status thread stops within about a second, the reconnect thread
        // after its current TIME_OUT sleep.
        isStop = true;

        // The disconnect receiver is registered in onCreate whatever the interface type.
        if(hasRegDisconnectReceiver) {
            mContext.unregisterReceiver(myReceiver);
            Log.i(TAG," onDestroy 取消蓝牙断线检测");
            hasRegDisconnectReceiver = false;
        }
    }

    /**
     * 切换底部标签及对应页面
     * @param position 页面位置
     */
    public void changeTab(int position){

        // Every tab is reset first, so exactly one tab shows the selected state and colour
        // afterwards.
        mBtnTabBottomText.setSelected(false);
        mBtnTabBottomBarCode.setSelected(false);
        mBtnTabBottomLabel.setSelected(false);
        mBtnTabBottomImage.setSelected(false);
        mBtnTabBottomSetting.setSelected(false);
        mBtnTabBottomPDF.setSelected(false);

        // Unselected background colour for all six tabs; the chosen tab is repainted below with
        // the selected colour.
        mBtnTabBottomText.setBackgroundColor(Color.parseColor("#ff272c32"));
        mBtnTabBottomBarCode.setBackgroundColor(Color.parseColor("#ff272c32"));
        mBtnTabBottomLabel.setBackgroundColor(Color.parseColor("#ff272c32"));
        mBtnTabBottomImage.setBackgroundColor(Color.parseColor("#ff272c32"));
        mBtnTabBottomSetting.setBackgroundColor(Color.parseColor("#ff272c32"));
        mBtnTabBottomPDF.setBackgroundColor(Color.parseColor("#ff272c32"));

        // Maps page index to tab and title; note that index 2 is label and 3 is barcode, matching
        // the fragment order. Any other index leaves all tabs unselected and the title unchanged.
        switch(position){
            case 0 :
                mBtnTabBottomSetting.setSelected(true);
                mBtnTabBottomSetting.setBackgroundColor(Color.parseColor("#ff36648b"));
                tvTitle.setText(getResources().getText(R.string.title_setting));
                break;
            case 1 :
                mBtnTabBottomText.setSelected(true);
                mBtnTabBottomText.setBackgroundColor(Color.parseColor("#ff36648b"));
                tvTitle.setText(getResources().getText(R.string.title_text));
                break;
            case 2:
                mBtnTabBottomLabel.setSelected(true);
                mBtnTabBottomLabel.setBackgroundColor(Color.parseColor("#ff36648b"));
                tvTitle.setText(getResources().getText(R.string.title_label));
                break;
            case 3 :
                mBtnTabBottomBarCode.setSelected(true);
                mBtnTabBottomBarCode.setBackgroundColor(Color.parseColor("#ff36648b"));
                tvTitle.setText(getResources().getText(R.string.title_barcode));
                break;
            case 4 :
                mBtnTabBottomImage.setSelected(true);
                mBtnTabBottomImage.setBackgroundColor(Color.parseColor("#ff36648b"));
                tvTitle.setText(getResources().getText(R.string.title_picture));
                break;
            case 5:
                mBtnTabBottomPDF.setSelected(true);
                mBtnTabBottomPDF.setBackgroundColor(Color.parseColor("#ff36648b"));
                tvTitle.setText(getResources().getText(R.string.title_pdf));
                break;
            default :
                break;

        }
        // When the page really changes, the pager's onPageSelected calls changeTab again with the
        // same position, which repaints the same state.
        mViewpages.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        // Tab buttons map to the page indexes set by the fragment list, e.g. the barcode button
        // goes to 3.
        switch(v.getId()){
            case R.id.btn_text:
                changeTab(1);
                break;
            case R.id.btn_tiaoma:
                changeTab(3);
                break;
            case R.id.btn_biaoqian:
                changeTab(2);
                break;
            case R.id.btn_tupian:
                changeTab(4);
                break;
            case R.id.btn_setting:
                changeTab(0);
                break;
            case R.id.btn_pdf:
                changeTab(5);
                break;
            case R.id.tv_title_right:
                // The status label doubles as the connect/disconnect control: when connected it
                // asks to disconnect.
                if(isConnected){
                    new AlertDialog.Builder(mContext)
                            .setMessage(R.string.str_disconnect)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Closing releases the shared handle and clears the flag, so
                                    // the status thread and reconnectPrint see the printer as
                                    // offline.
                                    if(myPrinter!=null){
                                        myPrinter.disConnect();
                                        myPrinter = null;
                                        isConnected = false;
                                        Toast.makeText(mContext, R.string.conn_closed, Toast.LENGTH_LONG).show();
                                        tvConnectInfo.setText("未连接");
                                        tvDeviceName.setText("");
                                    }
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
                }else{
                    // Interface type from preferences, defaulting to 0 (Bluetooth): 1 USB, 2
                    // network, 3 serial.
                    int interfaceType = PrefUtils.getInt(mContext, GlobalContants.INTERFACETYPE, 0);
                    switch(interfaceType){
                        case 0:
                            // Bluetooth: the user picks between the last saved device and a fresh
                            // search.
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.str_message)
                                    .setMessage(R.string.str_connlast)
                                    .setPositiveButton(R.string.yesconn, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            MainActivity.connectMains = 0;
                                            // With Bluetooth off, the system enable prompt is
                                            // shown instead; onActivityResult for ENABLE_BT then
                                            // offers the same choice again.
                                            if (!mBtAdapter.isEnabled()) {
                                                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                                startActivityForResult(enableIntent, MainActivity.ENABLE_BT);
                                            } else {
                                                devicesAddress = PrefUtils.getString(mContext, GlobalContants.DEVICEADDRESS, "");
                                                // An empty saved address means no Bluetooth printer
                                                // has connected before, so there is nothing to
                                                // reconnect to.
                                                if (devicesAddress != null && devicesAddress.length() > 0) {
                                                    connect2BlueToothdevice();
                                                }else{
                                                    Toast.makeText(mContext, "您是第一次启动程序，请选择重新搜索连接！", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.str_resel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            MainActivity.connectMains = 1;
                                            if (!mBtAdapter.isEnabled()) {
                                                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                                startActivityForResult(enableIntent, ENABLE_BT);
                                            } else {
                                                Intent intent = new Intent(mContext, SearchBTDevice.class);
                                                // The chosen device comes back through
                                                // onActivityResult.
                                                startActivityForResult(intent, CONNECT_DEVICE);
                                            }
                                        }
                                    })
                                    .show();
                            break;
                        case 1:
                            // USB: connects to the first attached printer, asking for USB
                            // permission first when needed.
                            UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
                            usbAutoConn(manager);
                            break;
                        case 2:
                            // Network: the picker gets the current Wi-Fi name and returns an IP
                            // address to onActivityResult.
                            Intent intent = new Intent(mContext, ConnectNetDevice.class);
                            intent.putExtra(GlobalContants.WIFINAME, getWiFiName());
                            startActivityForResult(intent, CONNECT_DEVICE);
                            break;
                        case 3:
                            // Serial: the picker returns a device path and a baud rate to
                            // onActivityResult.
                            Intent intentSerial = new Intent(mContext, SearchSerialsDevice.class);
                            startActivityForResult(intentSerial, CONNECT_DEVICE);
                            break;
                    }
                }
                break;
            default :
                break;
        }

    }
    /*
     * 得到当前wifi名字 作用于netConnected
     */
    private String getWiFiName(){
        // Turns Wi-Fi on if it is off, then reads the current network name.
        WifiManager mWifi = (WifiManager)getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        if (!mWifi.isWifiEnabled()){
            mWifi.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = mWifi.getConnectionInfo();
        String wifiName = wifiInfo.getSSID();
        Log.i("yxz" ,"wifiName"+ wifiName);
        // getSSID wraps a UTF-8 network name in double quotes, so "\"Office\"" becomes Office
        // here.
        return wifiName.replaceAll("\"", "");

    }
    /**
     * keyDown方法
     * @param keyCode      按键值
     * @param event      按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ILog.d(TAG,"kegCode:"+keyCode+",event:"+event.toString());
        // Back presses go through ExitApp; the method reports every key, Back included, as not
        // handled.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            ExitApp();
        }
        return false;
    }
    /**
     * Time of the last Back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    public void ExitApp(){
        // Two Back presses within 2000 ms close the activity. A press at t shows the hint; a
        // second at t+1500 finishes, while one at t+2500 shows the hint again and restarts the
        // window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
    /**
     * checkPermissions 检测所有权组
     * @param permissions
     * @return false--未通过 true -- 通过
     */
    private boolean checkPermissions(String[] permissions){
        // Returns false at the first permission not granted; an empty array yields true.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 连接到蓝牙设备，显示等待对话框
     */
    private void connect2BlueToothdevice() {

        // A modal spinner that cannot be cancelled; it closes when connectThread reports, when
        // pairing cannot start, or when pairing ends in BOND_NONE.
        dialog = new ProgressDialog(mContext);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle(getString(R.string.connecting));
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(devicesAddress);
        // The name is read from the device itself, replacing any name the picker returned.
        devicesName = mDevice.getName();
        myPrinter = Printer.initPrinter(mDevice);
        // Unbonded devices are paired first; bonded ones connect directly.
        if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            PairOrConnect(true);
        } else {
            PairOrConnect(false);
        }
    }

    @SuppressLint({ "InlinedApi", "NewApi" })
    public void usbAutoConn(UsbManager manager) {

        // Keeps only devices that USBPort.isUsbPrinter accepts, and uses the first of them.
        HashMap<String, UsbDevice> devices = manager.getDeviceList();
        List<UsbDevice> deviceList = new ArrayList<>();
        // 只获取Usb打印机设备
        for (UsbDevice device : devices.values()) {
            if (USBPort.isUsbPrinter(device)) {
                deviceList.add(device);
            }
        }
        if (!deviceList.isEmpty() && deviceList.get(0) != null) {
            UsbDevice mUSBDevice = deviceList.get(0);
            myPrinter = Printer.initPrinter(mContext, mUSBDevice);
            devicesName = mUSBDevice.getDeviceName();
            // For USB the saved address is the vendor and product IDs, e.g. vendor 1234 and
            // product 5678 give "vid: 1234  pid: 5678".
            devicesAddress = "vid: " + mUSBDevice.getVendorId() + "  pid: " + mUSBDevice.getProductId();

            UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            // With permission already held, the connect runs right here on the calling thread and
            // the result is shown at once.
            if (mUsbManager.hasPermission(mUSBDevice)) {
                isConnected = myPrinter.connectToPrinter();
                if (isConnected) {
                    GlobalContants.ISCONNECTED = isConnected;
                    GlobalContants.DEVICENAME = devicesName;
                    GlobalContants.ADDRESS = devicesAddress;
                    PrefUtils.setString(mContext, GlobalContants.DEVICEADDRESS, devicesAddress);
                    PrefUtils.setString(mContext, "reDevicesName", devicesName);
                    tvDeviceName.setText(GlobalContants.DEVICENAME);
                    tvConnectInfo.setText(getString(R.string.on_line));
                    Toast.makeText(mContext, R.string.open_success, Toast.LENGTH_LONG).show();
                } else {
                    tvConnectInfo.setText(getString(R.string.off_line));
                    tvDeviceName.setText("");
                    Toast.makeText(mContext, R.string.open_fail, Toast.LENGTH_LONG).show();
                }
            } else {
                // Without permission, the system is asked and mUsbReceiver finishes the connection
                // when the answer arrives.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
                        new Intent(ACTION_USB_PERMISSION), 0);
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                // Attach and detach actions are in the filter too, but the receiver acts only on
                // the permission action.
                filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                mContext.registerReceiver(mUsbReceiver, filter);
                mUsbManager.requestPermission(mUSBDevice, pendingIntent);
            }
        } else {
            Toast.makeText(mContext, "没有发现USB设备", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Handles the answer to the USB permission request made in usbAutoConn, using the printer
     * built there.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.w(TAG, "receiver action: " + action);
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    // The receiver removes itself on the first permission broadcast, so each
                    // request is answered once.
                    mContext.unregisterReceiver(mUsbReceiver);
                    // Permission denied: the app is marked offline and the failure shown.
                    if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        isConnected = false;
                        tvConnectInfo.setText(getString(R.string.off_line));
                        tvDeviceName.setText("");
                        Toast.makeText(mContext, "连接失败", Toast.LENGTH_LONG).show();
                    } else {
                        // Permission granted: connects with the printer built in usbAutoConn and
                        // records the device just as the other connection paths do.
                        isConnected = myPrinter.connectToPrinter();
                        if (isConnected) {
                            GlobalContants.ISCONNECTED = isConnected;
                            GlobalContants.DEVICENAME = devicesName;
                            GlobalContants.ADDRESS = devicesAddress;
                            PrefUtils.setString(mContext, GlobalContants.DEVICEADDRESS, devicesAddress);
                            PrefUtils.setString(mContext, "reDevicesName", devicesName);
                            tvDeviceName.setText(GlobalContants.DEVICENAME);
                            tvConnectInfo.setText(getString(R.string.on_line));
                            Toast.makeText(mContext, R.string.open_success, Toast.LENGTH_LONG).show();
                        } else {
                            tvConnectInfo.setText(getString(R.string.off_line));
                            tvDeviceName.setText("");
                            Toast.makeText(mContext, R.string.open_fail, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }

    };

    /**
     * case 0:bluetooth 1:USB 2:Net 3:Serial
     */
    @Override
    @SuppressLint("ShowToast")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as the user cancelling a picker, leaves the connection state
        // unchanged.
        if(resultCode == Activity.RESULT_OK){

            if(requestCode == CONNECT_DEVICE){//返回的数据是选择所要连接的设备
                // The same request code serves several device pickers. The saved interface type
                // decides how the returned data is read: 0 Bluetooth, 2 network, 3 serial.
                int interfaceType = PrefUtils.getInt(mContext, GlobalContants.INTERFACETYPE, 0);
                if(interfaceType == 0) {
                    // The Bluetooth picker returns address and name; connect2BlueToothdevice then
                    // replaces the name with the device's own.
                    devicesAddress = data.getExtras().getString(SearchBTDevice.EXTRA_DEVICE_ADDRESS);
                    devicesName = data.getExtras().getString(SearchBTDevice.EXTRA_DEVICE_NAME);
                    connect2BlueToothdevice();
                }else if(interfaceType == 2 || interfaceType == 3){
                    if (interfaceType == 3) {
                        // The serial picker's result, read as SettingFragment reads it.
                        devicesName = "Serial device";
                        devicesAddress = data.getStringExtra("path");
                        // The baud rate arrives as a string and is parsed to int, so a non-numeric
                        // value throws NumberFormatException. The printer is built from the path,
                        // the baud rate and the saved LiuKongType setting, whose default is 1.
                        int baudrate = Integer.parseInt(data.getExtras().getString("baudrate"));
                        myPrinter = Printer.initPrinter(new File(devicesAddress), baudrate, PrefUtils.getInt(mContext, GlobalContants.LiuKongType, 1));
                    } else {
                    devicesName="Net device";
                    devicesAddress = data.getStringExtra("ip_address");
                    // Network printers are reached on port 9100 at the IP returned by
                    // ConnectNetDevice.
                    myPrinter = Printer.initPrinter(devicesAddress, 9100);
                    }
                    // connects off the UI thread, then shows the result
                    new connectThread().start();
                }
            }
            // After the enable prompt: if Bluetooth is still off it asks again, otherwise it
            // offers the last device or a new search.
            if(requestCode == MainActivity.ENABLE_BT){//返回的数据是蓝牙是否开启中,如开启则提示连接
                if (!mBtAdapter.isEnabled()) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, ENABLE_BT);
                } else {

                    new AlertDialog.Builder(mContext).setTitle(R.string.str_message)
                            .setMessage(R.string.str_connlast)
                            .setPositiveButton(R.string.yesconn,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // Same steps as the "connect last" button in onClick,
                                            // without the adapter check, since Bluetooth was just
                                            // confirmed on.
                                            connectMains = 0;
                                            devicesAddress = PrefUtils.getString(mContext, GlobalContants.DEVICEADDRESS, "");
                                            if (devicesAddress != null && devicesAddress.length() > 0) {
                                                connect2BlueToothdevice();
                                            } else {
                                                Toast.makeText(mContext, "您是第一次启动程序，请选择重新搜索连接！", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }).setNegativeButton(R.string.str_resel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    connectMains = 1;
                                    Intent intent = new Intent(mContext, SearchBTDevice.class);
                                    startActivityForResult(intent, CONNECT_DEVICE);
                                }
                            }).show();
                }
            }

        }
    }


    /**
     * On a Bluetooth link loss, it drops the printer only when Bluetooth is the interface type, a
     * connection is recorded, and the lost device is the connected printer.
     */
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {
        // Runs on every ACL disconnect while registered, including those of unrelated Bluetooth
        // devices.
        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                ILog.e(TAG,"device:"+device+",myPrinter:"+myPrinter+",isConnected:"+isConnected+",is:"+device.equals(mDevice)+",interfaceType:"+SettingFragment.interfaceType+",mDevice:"+String.valueOf(mDevice));
                // The lost device is matched by address against the connected one recorded in
                // GlobalContants, and only for Bluetooth with a live connection.
                if (device != null && device.getAddress().equals(GlobalContants.ADDRESS) && myPrinter!=null && isConnected&& SettingFragment.interfaceType == 0) {
                    if(myPrinter!=null) {
                        // Releases the shared handle and clears the flag so the next
                        // reconnectPrint pass retries this printer.
                        myPrinter.disConnect();
                        myPrinter = null;
                        isConnected = false;
                        // 更新界面
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tvConnectInfo.setText(getString(R.string.off_line));
                                tvDeviceName.setText("");
                                Toast.makeText(mContext, R.string.conn_closed, Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                    ILog.e(TAG,"1.....");
                }else{
                    ILog.e(TAG,"2.....");
                }
            }

        }
    };

    /**
     * Filter for ACL disconnects, built and used in onCreate when myReceiver is registered.
     */
    private IntentFilter bluDisconnectFilter;

}
