/*
 * Runs the main monitoring screen. It binds to BluetoothLeService to reach a Bluetooth gateway and
 * shows each sensor's readings from BluetoothLeService.node in a grid. It also drives the shipping
 * cycle: start or end sending, and start or end unloading. Each confirmed step runs on
 * setSendUnloadThread, which writes a five-byte command to the gateway, updates SQLite and
 * SysParameter, and reports to WebService, queueing failed reports in fail tables. Worker threads
 * poll the gateway, download equipment data, check for updates and report phone details, then
 * touch the UI only through runOnUiThread or handlerRefreshSendState. State is shared through
 * static fields here and in SysParameter and BluetoothLeService.
 */
package com.cyvevik.th_mobile_app3;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bluetoothlegatt.BluetoothLeService;
import com.cyvevik.biz.WebService;
import com.cyvevik.model.NodeModel;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.cyvevik.updatesoftware.ParseXmlService;
import com.cyvevik.util.DataUtil;
import com.cyvevik.util.PhoneInfoUtils;
import com.cyvevik.util.SharePreferenceUtil;
import com.cyvevik.util.ToastUtils;

import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Many fields are public static so that static helpers such as beginSearchNode and setTvCarNo can
 * work without an instance. Those helpers only work after onCreate has bound the service and
 * initView has found the views.
 */
@SuppressLint("DefaultLocale")
public class MainActivity extends ActivityGroup {
    // 日志
    private final static String TAG = MainActivity.class.getSimpleName();

    // 蓝牙名称及地址
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    /**
     * Intent-extra key names. In the code shown, the device name and address are taken from
     * SysParameter in onCreate instead of from extras.
     */
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    /**
     * mDeviceName and mDeviceAddress are set in onCreate before bindService. Both
     * ServiceConnection variants connect to mDeviceAddress, so it must be set before a connection
     * arrives.
     */
    public static String mDeviceName;
    public static String mDeviceAddress;

    // 蓝牙服务类
    public static BluetoothLeService mBluetoothLeService;

    // View
    public static GridView gv;

    /**
     * Adapter over BluetoothLeService.node, built by initGv. Code that changes node calls
     * notifyDataSetChanged on it afterwards so the grid redraws. It is null until initGv meets
     * type "0" or "1".
     */
    public static SimpleAdapter sa;

    /**
     * Read and reset in onActivityResult. When it is true on return from another screen, the node
     * list is emptied and initGv rebuilds the adapter with the layout for the current equipment
     * type.
     */
    public static boolean isChangeEquipType = false;

    public static boolean isSearchNode = false;

    public static List<HashMap<String, Object>> searchNodeList = null;

    /**
     * Cleared just before AddNodeFragmentActivity starts. If it is true when a result comes back,
     * onActivityResult empties the grid and writes command "01" to the gateway instead of
     * refreshing the send-state button.
     */
    public static boolean isUpdateNode = false;

    /**
     * Pending title for tv_CarNo. changeEquipThread fills it from the downloaded equipment name,
     * or with the default text on failure. onActivityResult applies it once and then sets it back
     * to null.
     */
    public static String strTvCarTxt = null;

    /**
     * Set from outside this loop and polled by reBindServiceThread on its own thread. volatile
     * makes a write from another thread visible to the loop without locking.
     */
    public static volatile boolean isReBindService = false;

    /**
     * Set by checkSoftVersionThread: true when the server's version number is greater than the
     * installed versionCode, false when it is not. It stays untouched if the check throws.
     */
    public static boolean haveNewSoft = false;

    /**
     * Singleton database helper from SQLite.getInstance. It is shared by the UI thread and every
     * worker thread in this class.
     */
    public SQLite sqLite;

    /**
     * Shared WebService client. The dialogs, changeEquipThread and SendIMC replace it, and
     * setSendUnloadThread reads whichever instance was stored last. For that reason each
     * confirmation builds a new one just before starting its thread.
     */
    private WebService webservice;
    private ArrayList<HashMap<String, String>> node = new ArrayList<HashMap<String, String>>();
    /**
     * onItemLongClick returns false, so the grid can still deliver a click for the same press. The
     * flag lets that trailing click only reset itself instead of also opening the order screen.
     */
    private boolean isLongClick = false;

    /**
     * Static so that the static setTvCarNo can reach it. It stays null until initView runs.
     */
    private static TextView tv_CarNo;
    private TextView tv_DoorState;
    private Button btn_SendState;
    private Button btn_OrderManage;
    private Button btn_OrderSign;
    private Button btn_Set;
    private Button btn_Send;
    private Button btn_Unload;
    /**
     * A new PopupWindow is built on every press of btn_SendState. It is set to null whenever it is
     * dismissed, so the null check before dismiss also tells whether one is showing.
     */
    private PopupWindow popupWindow;
    /**
     * Inflated once in initView and reused as the content of every new popup. btn_Send and
     * btn_Unload live inside it, so their listeners survive popup re-creation.
     */
    private View popupWindow_view;
    /**
     * One progress dialog is shared by two flows: onCreate with changeEquipThread, and btn_Set
     * with readEquipNoThread. Whichever flow created it last is the one the threads dismiss.
     */
    private ProgressDialog pd;

    private ImageButton ibtn_add_node;

    /**
     * Header label above the grid. initGv sets it empty for type "0" and to the waybill-binding
     * text for type "1".
     */
    private TextView tv_id;
    private SendIMC mSendIMC;
    private checkSoftVersionThread mcheckSoftVersionThread;
    /**
     * A new setSendUnloadThread is created for each confirmation because a Thread object cannot be
     * started twice. setFlag must be called before start.
     */
    setSendUnloadThread setSendUnload;
    public changeEquipThread mChangeEquipThread;

    /**
     * Persists UpdataDateTime. setSendUnloadThread sets it to the send date when sending starts
     * and clears it when sending ends.
     */
    SharePreferenceUtil sharePreferenceUtil;

    /**
     * First connection. It takes the service from the LocalBinder, initializes it, connects to
     * mDeviceAddress and registers this activity with setMainActivity. reBindService later
     * replaces this field with a connection that does not call setMainActivity.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            // If initialize fails the activity finishes and returns, so neither connect nor
            // setMainActivity runs on an unusable service.
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
                return;
            }
            // A false result only shows a toast. No retry is made here, and setMainActivity below
            // still runs.
            boolean result = mBluetoothLeService.connect(mDeviceAddress);// 连接蓝牙网关
            if (!result) {
                ToastUtils.toast(
                        MainActivity.this.getApplicationContext(), "蓝牙网关连接失败");
            }
            mBluetoothLeService.setMainActivity(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Runs when the bound service goes away unexpectedly. Clearing the static reference
            // makes later calls through mBluetoothLeService throw; most callers here catch that
            // inside try blocks.
            mBluetoothLeService.disconnect();
            mBluetoothLeService = null;
        }
    };

    /**
     * Stop flag for reBindServiceThread. onActivityResult sets it to true in its non-update
     * branch, which ends the polling loop.
     */
    private boolean isStopBindService = false;

    /**
     * Started together with PersonalCenterActivity. It loops without sleeping until
     * isStopBindService is set, and each time isReBindService becomes true it rebinds the service
     * once.
     */
    private class reBindServiceThread extends Thread {

        @Override
        public void run() {
            super.run();
            // Reset at start so a stop left over from an earlier loop does not end this one at
            // once.
            isStopBindService = false;
            while (!isStopBindService) {
                if (isReBindService) {
                    // 重新BIND蓝牙服务
                    reBindService();
                    // Cleared after the rebind, so each true written to isReBindService causes
                    // exactly one rebind.
                    isReBindService = false;
                }
            }
        }

    }

    /**
     * Unbinds the current connection first, then binds a new one. That way the old connection's
     * callbacks are detached before the service is bound again. It is called from
     * reBindServiceThread, not from the UI thread.
     */
    public void reBindService() {
        unbindService(mServiceConnection);
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName,
                                           IBinder service) {
                mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                        .getService();
                // On failure this asks the activity to finish. No return follows, so connect below
                // is still called.
                if (!mBluetoothLeService.initialize()) {
                    Log.e(TAG, "Unable to initialize Bluetooth");
                    finish();
                }
                // Automatically connects to the device upon successful start-up
                // initialization.
                mBluetoothLeService.connect(mDeviceAddress);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mBluetoothLeService.disconnect();
                mBluetoothLeService = null;
            }
        };
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running. The new connection
        // then receives onServiceConnected asynchronously.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

    }

    /**
     * Loads settings, builds the views, registers both receivers and binds the service. If the
     * equipment number or name is missing, it shows a progress dialog and starts
     * changeEquipThread, which sleeps before its first Bluetooth use. The update check and the
     * phone-info report start on every creation.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android rejects it once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        setContentView(R.layout.activity_homepage);

        sharePreferenceUtil = new SharePreferenceUtil(this);
        sqLite = SQLite.getInstance(this);
        // Only while an unload is in progress does this ask sqLite for the unloading data that the
        // start-unload confirmation stores with addUnLoadingData.
        if (SysParameter.strIsUnLoading.equals("true"))
            sqLite.getUnLoadingData();

        // 蓝牙名称及地址
        mDeviceName = SysParameter.strBluetoothName;
        // The address is read from SysParameter before bindService below, because the connection
        // callback connects to mDeviceAddress.
        mDeviceAddress = SysParameter.strBluetoothAddr;// 从数据库中拿到地址

        // 初始化View
        initView();
        // Both receivers are unregistered in onDestroy. The second one listens for
        // ACTION_CLOSE_SYSTEM_DIALOGS, which carries the reason string used to detect the Home
        // key.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        // 根据设备类型判断是否显示添加探头按钮
        initAddNode();

        // 当系统首次启动，或更换设备时，读取设备配置信息，设备编码
        if (SysParameter.strEquip_No == null
                || "".equals(SysParameter.strEquip_No)
                || SysParameter.strEquip_Name == null
                || SysParameter.strEquip_Name.equals("")) {
            // Cancelable, so the user can close it. changeEquipThread later updates its message
            // and dismisses it through runOnUiThread.
            pd = new ProgressDialog(this);
            pd.setMessage("正在获取网关信息.");
            pd.setCancelable(true);
            pd.show();
            // The condition is true when either the number or the name is null or empty. For
            // example, a stored number with an empty name still triggers a full re-download.
            mChangeEquipThread = new changeEquipThread();
            mChangeEquipThread.start();
        }
        // 检查更新线程
        mcheckSoftVersionThread = new checkSoftVersionThread();
        mcheckSoftVersionThread.start();
        // 向服务器上传本机IMSI码
        mSendIMC = new SendIMC();
        // Starts on every onCreate. It does its work only when strEquip_ID and strWebserviceUrl
        // are both non-null.
        mSendIMC.start();
    }

    /**
     * 根据设备类型，初始化界面
     */
    private void initGv() {
        // Type "0" uses the car row layout and type "1" the box row layout. Both bind the keys no,
        // name, tem, hem and state of each node map to the same view ids. A null or any other type
        // leaves the grid without a new adapter.
        if (SysParameter.strEquipType != null) {
            if (SysParameter.strEquipType.equals("0")) {
                tv_id.setText("");
                sa = new SimpleAdapter(this, BluetoothLeService.node,// 数据来源
                        R.layout.item_runsys_cargv, new String[]{"no", "name",
                        "tem", "hem", "state"}, new int[]{R.id.no,
                        R.id.name, R.id.tem, R.id.hem, R.id.state});// 加载
                gv.setAdapter(sa);
            } else if (SysParameter.strEquipType.equals("1")) {
                tv_id.setText("运单绑定");
                sa = new SimpleAdapter(this, BluetoothLeService.node,// 数据来源
                        R.layout.item_runsys_boxgv, new String[]{"no", "name",
                        "tem", "hem", "state"}, new int[]{R.id.no,
                        R.id.name, R.id.tem, R.id.hem, R.id.state});// 加载
                gv.setAdapter(sa);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mServiceConnection);
        unregisterReceiver(mGattUpdateReceiver);
        unregisterReceiver(mHomeKeyEventReceiver);
        mBluetoothLeService = null;
    }

    /**
     * 初始化View
     */
    public void initView() {
        // Finds the views, sets the title and door-state text, wires every listener and inflates
        // the popup once. At the end it starts readGatewayStateThread, so each call starts one
        // more polling thread.
        txt_vol = (TextView) findViewById(R.id.txt_vol);
        tv_CarNo = (TextView) findViewById(R.id.tv_CarNo);
        tv_DoorState = (TextView) findViewById(R.id.tv_doorstate);
        btn_SendState = (Button) findViewById(R.id.btn_sendstate);
        btn_OrderManage = (Button) findViewById(R.id.btn_ordermanage);
        btn_OrderSign = (Button) findViewById(R.id.btn_ordersign);
        btn_Set = (Button) findViewById(R.id.btn_set);
        tv_id = (TextView) findViewById(R.id.tv_id);

        ibtn_add_node = (ImageButton) findViewById(R.id.ibtn_add_node);
        // Falls back to the default title when the equipment name is null or empty.
        if (SysParameter.strEquip_Name != null
                && !SysParameter.strEquip_Name.equals("")) {
            tv_CarNo.setText(SysParameter.strEquip_Name);
        } else {
            tv_CarNo.setText("我的监控");
        }
        tv_DoorState.setText("丨车门(" + SysParameter.strDoorState + ")");
        gv = (GridView) findViewById(R.id.gv_run);
        // initGv is called only after gv is assigned, because it sets the adapter on gv.
        initGv();
        // For type "0" a tap opens the node detail screen. For type "1" it opens the order screen
        // unless the tap ends a long press. Other types do nothing.
        gv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (SysParameter.strEquipType.equals("0")) {
                    TextView tvNodeNo = (TextView) view
                            .findViewById(R.id.no);
                    TextView tvNodeName = (TextView) view
                            .findViewById(R.id.name);
                    String strNodeNo = tvNodeNo.getText().toString();
                    String strNodeName = tvNodeName.getText().toString();

                    String strTem = "";
                    String strHem = "";
                    String strTime = "";
                    String strVol = "";
                    String strRSSI = "";

                    // Looks up the tapped node by its "no" text. No break is used, so with
                    // duplicate numbers the last match wins. With no match the extras stay empty
                    // strings, and a missing key becomes "null" through String.valueOf.
                    for (HashMap n : BluetoothLeService.node) {
                        if (n.get("no").equals(strNodeNo)) {
                            strTem = String.valueOf(n.get("tem"));
                            strHem = String.valueOf(n.get("hem"));
                            strTime = String.valueOf(n.get("time"));
                            strVol = String.valueOf(n.get("vdd"));
                            strRSSI = String.valueOf(n.get("rssi"));
                        }
                    }

                    Intent intent = new Intent(MainActivity.this,
                            NodeMoreInfoActivity.class);
                    intent.putExtra("NO", strNodeNo);
                    intent.putExtra("NAME", strNodeName);
                    intent.putExtra("TEM", strTem);
                    intent.putExtra("HEM", strHem);
                    intent.putExtra("TIME", strTime);
                    intent.putExtra("VDD", strVol);
                    intent.putExtra("RSSI", strRSSI);
                    startActivity(intent);
                } else if (SysParameter.strEquipType.equals("1")) {

                    // Long presses do not apply to type "0", so only type "1" needs this check.
                    if (!isLongClick) {
                        TextView tvNodeNo = (TextView) view
                                .findViewById(R.id.no);
                        TextView tvNodeName = (TextView) view
                                .findViewById(R.id.name);
                        String strNodeNo = tvNodeNo.getText().toString();
                        String strNodeName = tvNodeName.getText().toString();
                        Intent intent = new Intent(MainActivity.this,
                                NodeOrderManageActivity.class);
                        intent.putExtra("NO", strNodeNo);
                        intent.putExtra("NAME", strNodeName);
                        startActivity(intent);
                    } else
                        isLongClick = false;
                }
            }
        });

        // For type "1" a long press opens the detail screen with the same extras that a type "0"
        // tap sends. For type "0" it does nothing.
        gv.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // result is never changed, so the listener always returns false and the press is
                // not reported as consumed. This is why isLongClick exists.
                boolean result = false;

                if (SysParameter.strEquipType.equals("0")) {
                } else if (SysParameter.strEquipType.equals("1")) {
                    isLongClick = true;
                    TextView tvNodeNo = (TextView) view
                            .findViewById(R.id.no);
                    TextView tvNodeName = (TextView) view
                            .findViewById(R.id.name);
                    String strNodeNo = tvNodeNo.getText().toString();
                    String strNodeName = tvNodeName.getText().toString();

                    String strTem = "";
                    String strHem = "";
                    String strTime = "";
                    String strVol = "";
                    String strRSSI = "";

                    for (HashMap n : BluetoothLeService.node) {
                        if (n.get("no").equals(strNodeNo)) {
                            strTem = String.valueOf(n.get("tem"));
                            strHem = String.valueOf(n.get("hem"));
                            strTime = String.valueOf(n.get("time"));
                            strVol = String.valueOf(n.get("vdd"));
                            strRSSI = String.valueOf(n.get("rssi"));
                        }
                    }

                    Intent intent = new Intent(MainActivity.this,
                            NodeMoreInfoActivity.class);
                    intent.putExtra("NO", strNodeNo);
                    intent.putExtra("NAME", strNodeName);
                    intent.putExtra("TEM", strTem);
                    intent.putExtra("HEM", strHem);
                    intent.putExtra("TIME", strTime);
                    intent.putExtra("VDD", strVol);
                    intent.putExtra("RSSI", strRSSI);
                    startActivity(intent);

                }
                return result;
            }
        });

        // Inflated with a null parent, so the root's layout params from XML are not applied; the
        // popup size set in btn_SendState's listener governs instead.
        popupWindow_view = getLayoutInflater().inflate(
                R.layout.activity_popwin_sendstate, null, false);
        btn_Send = (Button) popupWindow_view.findViewById(R.id.send);
        btn_Unload = (Button) popupWindow_view.findViewById(R.id.unload);

        // Adding a node requires a known equipment ID and no sending in progress. isUpdateNode is
        // cleared first so that onActivityResult takes the update path only if the add screen sets
        // it again.
        ibtn_add_node.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SysParameter.strEquip_ID == null) {
                    Toast toast = Toast.makeText(MainActivity.this,
                            "未获取设备信息,不能添加探头", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (SysParameter.strIsSending.equals("true")) {
                    Toast toast = Toast.makeText(MainActivity.this,
                            "正在发货,不能添加探头.", Toast.LENGTH_SHORT);
                    toast.show();
                }

                else {
                    isUpdateNode = false;
                    Intent intent = new Intent(MainActivity.this,
                            AddNodeFragmentActivity.class);
                    // Request code 1 is also used for PersonalCenterActivity. onActivityResult
                    // ignores the code and relies on the static flags instead.
                    startActivityForResult(intent, 1);
                }
            }
        });

        // 初始化按钮
        initSendStateButton();

        /**
         * 单击弹出选项窗口，显示两选项，开始发货/结束并签收
         */
        btn_Send.setOnClickListener(new OnClickListener() {
            // While sending, the confirmation ends sending with flag 1. Otherwise, if the
            // equipment ID is known, the confirmation starts sending with flag 0. Either way the
            // popup closes as soon as the dialog is shown, before the user answers.
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                // Boolean.parseBoolean is true only for "true" in any letter case. A null or any
                // other text counts as not sending.
                boolean isSend = Boolean.parseBoolean(SysParameter.strIsSending);
                if (isSend) {
                    // 如果在发货状态
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("确定结束发货？")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setCancelable(true)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // With no equipment number or service URL, the
                                            // confirmation closes without doing anything and
                                            // without a message.
                                            if (SysParameter.strEquip_No == null
                                                    || SysParameter.strWebserviceUrl == null) {

                                            } else {
                                                // A fresh client bound to the current number and URL
                                                // is stored in the shared field, which the worker
                                                // thread reads.
                                                webservice = new WebService(
                                                        SysParameter.strEquip_No,
                                                        SysParameter.strWebserviceUrl);
                                                setSendUnload = new setSendUnloadThread();
                                                setSendUnload.setFlag(1);
                                                setSendUnload.start();
                                            }
                                        }
                                    })
                            .setNegativeButton("返回",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                        }
                                    }).show();
                } else {
                    // 如果没有发货
                    if (SysParameter.strEquip_ID == null) {
                        Toast toast = Toast.makeText(MainActivity.this,
                                "未获取设备信息", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("请确认温度是否正常,\n是否确定发货？")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setCancelable(true)
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                if (SysParameter.strEquip_No == null
                                                        || SysParameter.strWebserviceUrl == null) {

                                                } else {
                                                    webservice = new WebService(
                                                            SysParameter.strEquip_No,
                                                            SysParameter.strWebserviceUrl);
                                                    setSendUnload = new setSendUnloadThread();
                                                    setSendUnload.setFlag(0);
                                                    setSendUnload.start();
                                                }
                                            }
                                        })
                                .setNegativeButton("返回",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        }).show();
                    }
                }
                // Dismissed after the dialog is built, so the dialog stays on screen while the
                // popup goes away.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        /**
         * 开始卸货
         */
        btn_Unload.setOnClickListener(new OnClickListener() {
            // Unloading requires an active sending. Within it, the confirmation ends an unload
            // with flag 3 or starts one with flag 2. When nothing has been sent only a toast
            // appears, and the popup stays open.
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                boolean isUnload = Boolean
                        .parseBoolean(SysParameter.strIsUnLoading);
                boolean isSend = Boolean.parseBoolean(SysParameter.strIsSending);
                if (!isSend) {
                    Toast toast = Toast.makeText(MainActivity.this, "未发货,卸货失败",
                            Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    if (isUnload)
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("确定结束卸货？")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setCancelable(true)
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                if (SysParameter.strEquip_No == null
                                                        || SysParameter.strWebserviceUrl == null) {

                                                } else {
                                                    webservice = new WebService(
                                                            SysParameter.strEquip_No,
                                                            SysParameter.strWebserviceUrl);
                                                    setSendUnload = new setSendUnloadThread();
                                                    setSendUnload.setFlag(3);
                                                    setSendUnload.start();
                                                }
                                            }
                                        })
                                .setNegativeButton("返回",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        }).show();
                    else
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("确定开始卸货？")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setCancelable(true)
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                if (SysParameter.strEquip_No == null
                                                        || SysParameter.strWebserviceUrl == null) {

                                                } else {
                                                    webservice = new WebService(
                                                            SysParameter.strEquip_No,
                                                            SysParameter.strWebserviceUrl);
                                                    // Before the worker starts, this takes a snapshot on
                                                    // the UI thread. It makes a new list, deletes the
                                                    // stored unloading rows, then copies eight fields of
                                                    // every current node both into the list and into
                                                    // SQLite, so readings from before the unload are
                                                    // kept.
                                                    BluetoothLeService.NotUnloadingTHDatas = new ArrayList<HashMap<String, String>>();// 卸货前实例未卸货数据容器
                                                    sqLite.deleteUnLoadingData();
                                                    // 将本次卸货操作前的温湿度数据保存到本地
                                                    for (HashMap<String, String> h : BluetoothLeService.node) {
                                                        // A separate map per node, so later changes to the
                                                        // live node maps do not alter the snapshot.
                                                        HashMap<String, String> hs = new HashMap<>();
                                                        hs.put("no", h.get("no"));
                                                        hs.put("tem", h.get("tem"));
                                                        hs.put("hem", h.get("hem"));
                                                        hs.put("vdd", h.get("vdd"));
                                                        hs.put("rssi", h.get("rssi"));
                                                        hs.put("time", h.get("time"));
                                                        hs.put("state", h.get("state"));
                                                        hs.put("doorstate", h.get("doorstate"));
                                                        BluetoothLeService.NotUnloadingTHDatas
                                                                .add(hs);
                                                        sqLite.addUnLoadingData(h.get("no"), h.get("tem"), h.get("hem"),
                                                                h.get("vdd"), h.get("rssi"), h.get("time"), h.get("state"), h.get("doorstate"));
                                                    }
                                                    // The worker starts only after the snapshot is
                                                    // saved, so the snapshot reflects the readings from
                                                    // before the command is sent.
                                                    setSendUnload = new setSendUnloadThread();
                                                    setSendUnload.setFlag(2);
                                                    setSendUnload.start();
                                                }
                                            }
                                        })
                                .setNegativeButton("返回",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        }).show();
                    // Reached only in the sending branch, right after the dialog is shown.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            }
        });

        /**
         * 点发货状态键
         */

        btn_SendState.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The popup height comes from the main layout's measured height. For example, 400
                // px gives (int)(400 × 1.8) = 720 px, while the width wraps the content.
                LinearLayout h = (LinearLayout) findViewById(R.id.homepage_main);
                double s = h.getMeasuredHeight();

                // focusable is true, so the popup takes input while it is shown.
                popupWindow = new PopupWindow(popupWindow_view,
                        WindowManager.LayoutParams.WRAP_CONTENT, (int) (s * 1.8),
                        true);
                // Places the popup above the button: y is the button's top on screen minus the
                // popup height. For example, a top of 1500 and a height of 720 gives y = 780.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                        location[0], location[1]
                                - popupWindow.getHeight());
                // 当点击弹出窗体时，弹出窗体关闭
                popupWindow_view
                        .setOnTouchListener(new OnTouchListener() {

                            // Touching the popup content closes it. Returning false leaves the
                            // touch unconsumed.
                            @Override
                            public boolean onTouch(View v,
                                                   MotionEvent event) {
                                if (popupWindow != null
                                        && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                    popupWindow = null;
                                }
                                return false;
                            }
                        });
            }
        });
        // Swaps the icon and text color on press and release only while not sending. While
        // sending, initSendStateButton's sending or unloading look must stay. Returning false lets
        // the click listener still run.
        btn_SendState.setOnTouchListener(new OnTouchListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!SysParameter.strIsSending.equals("true")) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Drawable drawable = v.getResources().getDrawable(
                                R.drawable.sendstate_down);
                        // 这一步必须要做,否则不会显示.
                        drawable.setBounds(0, 0,
                                drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        Button button = (Button) v;
                        button.setCompoundDrawables(null, drawable, null, null);
                        button.setTextColor(getResources().getColor(
                                R.color.main_button_down));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        Drawable drawable = v.getResources().getDrawable(
                                R.drawable.sendstate_up);
                        // 这一步必须要做,否则不会显示.
                        drawable.setBounds(0, 0,
                                drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        Button button = (Button) v;
                        button.setCompoundDrawables(null, drawable, null, null);
                        button.setTextColor(getResources().getColor(
                                R.color.main_button_up));
                    }
                }
                return false;
            }
        });

        // Type "1" opens the box order screen. Every other type, "0" included, opens the car order
        // screen.
        btn_OrderManage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (SysParameter.strEquipType.equals("1")) {
                    Intent intent = new Intent(MainActivity.this,
                            OrderManageBoxActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this,
                            OrderManageCarActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Same press-and-release swap as the other buttons, with the order-manage icons. Returning
        // false keeps the click.
        btn_OrderManage.setOnTouchListener(new OnTouchListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable drawable = v.getResources().getDrawable(
                            R.drawable.ordermanage_down);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    Button button = (Button) v;
                    button.setCompoundDrawables(null, drawable, null, null);
                    button.setTextColor(getResources().getColor(
                            R.color.main_button_down));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Drawable drawable = v.getResources().getDrawable(
                            R.drawable.ordermanage_up);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    Button button = (Button) v;
                    button.setCompoundDrawables(null, drawable, null, null);
                    button.setTextColor(getResources().getColor(
                            R.color.main_button_up));
                }
                return false;
            }
        });

        // Opens order signing with no checks on equipment or sending state.
        btn_OrderSign.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,
                        OrderSignFragmentActivity.class);
                startActivity(intent);
            }
        });

        btn_OrderSign.setOnTouchListener(new OnTouchListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable drawable = v.getResources().getDrawable(
                            R.drawable.ordersign_down);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    Button button = (Button) v;
                    button.setCompoundDrawables(null, drawable, null, null);
                    button.setTextColor(getResources().getColor(
                            R.color.main_button_down));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Drawable drawable = v.getResources().getDrawable(
                            R.drawable.ordersign_up);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    Button button = (Button) v;
                    button.setCompoundDrawables(null, drawable, null, null);
                    button.setTextColor(getResources().getColor(
                            R.color.main_button_up));
                }
                return false;
            }
        });

        // With a known equipment number, this starts the rebind loop and opens personal settings
        // for a result. Otherwise it shows a non-cancelable dialog and lets readEquipNoThread read
        // the number first; that thread opens the same screen afterwards.
        btn_Set.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (SysParameter.strEquip_No != null
                        && !"".equals(SysParameter.strEquip_No)) {
                    // Started before the settings screen, so while that screen is open, setting
                    // isReBindService triggers reBindService. onActivityResult stops the loop
                    // through isStopBindService.
                    new reBindServiceThread().start();
                    Intent intent = new Intent(MainActivity.this,
                            PersonalCenterActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    pd = new ProgressDialog(MainActivity.this);
                    pd.setMessage("正在读取网关编号,请稍后.");
                    // Not cancelable, because readEquipNoThread dismisses it on every path, after
                    // success or after its 10-second limit.
                    pd.setCancelable(false);
                    pd.show();
                    new readEquipNoThread().start();
                }
            }
        });
        btn_Set.setOnTouchListener(new OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same press-and-release swap, with the settings icons.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable drawable = v.getResources().getDrawable(
                            R.drawable.set_down);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    Button button = (Button) v;
                    button.setCompoundDrawables(null, drawable, null, null);
                    button.setTextColor(getResources().getColor(
                            R.color.main_button_down));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Drawable drawable = v.getResources().getDrawable(
                            R.drawable.set_up);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    Button button = (Button) v;
                    button.setCompoundDrawables(null, drawable, null, null);
                    button.setTextColor(getResources().getColor(
                            R.color.main_button_up));
                }
                return false;
            }
        });

        // Started from initView, so there is one polling thread per initView call.
        new readGatewayStateThread().start();
    }

    /**
     * 初始化添加节点按钮的显示或者隐藏
     */
    public void initAddNode() {
        // Only type "1" shows the add-node button. Type "0", null and any other value hide it. It
        // is called from onCreate and again in onActivityResult after settings may have changed
        // the type.
        if ("0".equals(SysParameter.strEquipType)) {
            ibtn_add_node.setVisibility(View.GONE);
        } else if ("1".equals(SysParameter.strEquipType)) {
            ibtn_add_node.setVisibility(View.VISIBLE);
        } else {
            ibtn_add_node.setVisibility(View.GONE);
        }
    }

    /**
     * Assigned in initView; no other code in this class writes to it.
     */
    public TextView txt_vol;

    // 每分钟读取一次网关状态
    private class readGatewayStateThread extends Thread {
        /**
         * Waits 8 s, then requests characteristic "0xfffa" once every 60 s until the activity is
         * destroyed. Any exception from the read, including one from a null service, is swallowed
         * so the loop keeps going.
         */
        @Override
        public void run() {
            super.run();
            try {
                sleep(8000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // isDestroyed is checked only between sleeps, so the thread can outlive the activity
            // by up to one 60-second sleep.
            while (!MainActivity.this.isDestroyed()) {
                try {
                    mBluetoothLeService.readCharacteristic("0xfffa");
                } catch (Exception e) {
                }
                try {
                    sleep(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests "0xfff9", then spins without sleeping until SysParameter.strEquip_No is non-empty;
     * this loop never sets it. It repeats the request after each 3 s and gives up after 10 s. Both
     * outcomes then open personal settings and dismiss the dialog.
     */
    private class readEquipNoThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                mBluetoothLeService.readCharacteristic("0xfff9");
            } catch (Exception e) {
            }
            long t1 = System.currentTimeMillis();
            long t2 = System.currentTimeMillis();
            while (SysParameter.strEquip_No == null
                    || "".equals(SysParameter.strEquip_No)) {
                long t3 = System.currentTimeMillis();
                // The strict > 3000 comparison, with t1 reset after each request, gives requests
                // at about 0, 3, 6 and 9 s before the 10-second limit below.
                if ((t3 - t1) > 3000) {
                    Log.w(TAG, "---------------->3s");
                    t1 = System.currentTimeMillis();
                    try {
                        mBluetoothLeService.readCharacteristic("0xfff9");
                    } catch (Exception e) {
                    }
                }
                // t2 is never reset, so this measures the whole wait since the first request. It
                // ends the loop with a failure toast.
                if ((t3 - t2) > 10000) {
                    Log.w(TAG, "---------------->6s");
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(MainActivity.this,
                                    "读取失败", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                    break;
                }
            }
            // Runs even after a timeout, so the settings screen opens whether or not the number
            // was read.
            new reBindServiceThread().start();
            Intent intent = new Intent(MainActivity.this,
                    PersonalCenterActivity.class);
            // Called from this worker thread, and the dialog is dismissed on the UI thread after
            // the call.
            startActivityForResult(intent, 1);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pd != null)
                        pd.dismiss();
                }
            });
        }
    }

    // 读取网关编号，并从服务器下载设备信息
    private class changeEquipThread extends Thread {
        /**
         * Reads the equipment number from the gateway and then, through WebService, downloads the
         * equipment data, the current trip and its orders, and the node list into SQLite and
         * SysParameter. It finishes by resetting the grid and writing the gateway command "01".
         */
        @Override
        public void run() {
            super.run();

            try {
                // bindService in onCreate completes asynchronously, and this 10-second wait comes
                // before the first use of mBluetoothLeService below.
                sleep(10000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Cleared so that the wait loop below ends only when a freshly read value arrives, not
            // at once on a value stored earlier.
            SysParameter.strEquip_No = null;
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // pd is safe to use here because onCreate creates it before starting this
                    // thread.
                    pd.setMessage("正在读取网关编号.");
                }
            });
            try {
                mBluetoothLeService.readCharacteristic("0xfff9");
            } catch (Exception e) {
            }
            long t1 = System.currentTimeMillis();
            long t2 = System.currentTimeMillis();
            while (SysParameter.strEquip_No == null
                    || "".equals(SysParameter.strEquip_No)) {
                long t3 = System.currentTimeMillis();
                if ((t3 - t1) > 3000) {
                    Log.w(TAG, "---------------->3s");
                    t1 = System.currentTimeMillis();
                    try {
                        mBluetoothLeService.readCharacteristic("0xfff9");
                    } catch (Exception e) {
                    }
                }
                // On timeout the dialog is dismissed here. strEquip_No is still empty, so the
                // block below is skipped and nothing is downloaded.
                if ((t3 - t2) > 10000) {
                    Log.w(TAG, "---------------->6s");
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(MainActivity.this,
                                    "设备编号读取失败", Toast.LENGTH_SHORT);
                            toast.show();
                            pd.dismiss();
                        }
                    });
                    break;
                }
            }
            if (SysParameter.strEquip_No != null
                    && !"".equals(SysParameter.strEquip_No)) {

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.setMessage("正在下载设备信息.");
                    }
                });
                // 删除SQLite中原有数据
                sqLite.deleteAllInfo();

                // 插入从网关读取的设备编码
                sqLite.insertEquipNo(SysParameter.strEquip_No,
                        SysParameter.strBluetoothName,
                        SysParameter.strBluetoothAddr);
                // A client bound to the number just read. It replaces the shared field used by the
                // other workers.
                webservice = new WebService(SysParameter.strEquip_No,
                        SysParameter.strWebserviceUrl);
                // 调用服务器接口获取信息
                webservice.GetEquipInforByEquipNo(SysParameter.strEquip_No);
                // This map supplies Equip_ID and the fields written by UpdateEquitData. A null or
                // empty map leaves Equip_ID null, which leads to the failure branch.
                HashMap<String, String> mapEquipInfp = webservice
                        .GetEquipInforByEquipNo(SysParameter.strEquip_No);

                String Equip_ID = null;
                if (mapEquipInfp != null && mapEquipInfp.size() > 0) {
                    Equip_ID = mapEquipInfp.get("Equip_ID");
                }

                // 服务器返回的设备ID
                if (Equip_ID != null) {
                    // The service URL is stored with the equipment data so that it is written back
                    // by UpdateEquitData.
                    mapEquipInfp.put("WebserviceUrl",
                            SysParameter.strWebserviceUrl);
                    String carState = mapEquipInfp.get("Car_State");
                    // Car_State "0" (sending) and "2" (unloading) both restore the batch number,
                    // send date and orders from the server, and later start the service's download
                    // thread. "1" restores nothing.
                    if ("0".equals(carState)) {
                        // 发货中
                        HashMap<String, String> mapSendInfo = webservice
                                .GetServerSendInfoCarId(Equip_ID);
                        mapEquipInfp.put("BatchNo",
                                mapSendInfo.get("SendRecord_LotNumber"));
                        mapEquipInfp.put("IsSending", "true");
                        mapEquipInfp.put("SendDate",
                                mapSendInfo.get("SendRecord_BeginTime"));

                        ArrayList<HashMap<String, String>> orderList = webservice
                                .GetServerOrderInfoByLotNum(mapSendInfo
                                        .get("SendRecord_LotNumber"));
                        // Each order of the trip's batch is inserted into the local server-order
                        // table; an empty list inserts nothing.
                        if (orderList.size() > 0) {
                            for (HashMap<String, String> hashMap : orderList) {
                                sqLite.insertServerOrder(
                                        hashMap.get("Order__LotNumber"),
                                        hashMap.get("Order_No"),
                                        hashMap.get("Order_BeginTime"),
                                        hashMap.get("Order_EndTime"));
                            }
                        }
                    } else if ("1".equals(carState)) { // 未发货

                    } else if ("2".equals(carState)) { // 中途卸货中
                        HashMap<String, String> mapSendInfo = webservice
                                .GetServerSendInfoCarId(Equip_ID);
                        mapEquipInfp.put("BatchNo",
                                mapSendInfo.get("SendRecord_LotNumber"));
                        mapEquipInfp.put("IsSending", "true");
                        mapEquipInfp.put("SendDate",
                                mapSendInfo.get("SendRecord_BeginTime"));

                        ArrayList<HashMap<String, String>> orderList = webservice
                                .GetServerOrderInfoByLotNum(mapSendInfo
                                        .get("SendRecord_LotNumber"));
                        if (orderList.size() > 0) {
                            for (HashMap<String, String> hashMap : orderList) {
                                sqLite.insertServerOrder(
                                        hashMap.get("Order__LotNumber"),
                                        hashMap.get("Order_No"),
                                        hashMap.get("Order_BeginTime"),
                                        hashMap.get("Order_EndTime"));
                            }
                        }

                        HashMap<String, String> mapUnLoadInfo = webservice
                                .GetServerUnLoadRecordByLotNum(mapSendInfo
                                        .get("SendRecord_LotNumber"));
                        // The unloading state is restored only when the server's unload record for
                        // the batch has a SendLotNumber. Otherwise the trip comes back as sending
                        // only.
                        if (mapUnLoadInfo.get("SendLotNumber") != null) {
                            mapEquipInfp.put("IsUnLoading", "true");
                            mapEquipInfp.put("UnLoadBeginEndTime",
                                    mapUnLoadInfo.get("UnLoadRecord_BeginTime"));
                            mapEquipInfp.put("UnLoadLotNumber",
                                    mapUnLoadInfo.get("UnLoadRecord_LotNumber"));
                        }
                    }
                    // 更新SQLite中数据
                    sqLite.UpdateEquitData(mapEquipInfp);
                    // This runs after UpdateEquitData and before the reads of
                    // SysParameter.strEquipType and strEquip_ID below, so the order of these two
                    // calls matters.
                    sqLite.initSysParameter();
                    // The trip's readings are downloaded once its batch number and equipment ID are loaded.
                    if ("0".equals(carState) || "2".equals(carState)) {
                        // Creates an instance of the service's inner thread class, so
                        // mBluetoothLeService must already be bound here.
                        mBluetoothLeService.mDownLoadServerDataThread = mBluetoothLeService.new downLoadServerDataThread();
                        mBluetoothLeService.mDownLoadServerDataThread.start();
                    }
                    ArrayList<NodeModel> listNode;

                    // 更新该设备的节点信息
                    if ("0".equals(SysParameter.strEquipType)) {
                        // Type "1" gets its node list from GetSynchNodeInfo. Type "0" and every
                        // other type use GetNodeInfo.
                        listNode = webservice.GetNodeInfo(SysParameter.strEquip_ID);
                    } else if ("1".equals(SysParameter.strEquipType)) {
                        listNode = webservice.GetSynchNodeInfo(SysParameter.strEquip_ID);
                    } else {
                        listNode = webservice.GetNodeInfo(SysParameter.strEquip_ID);
                    }
                    // A non-empty node list is stored and turned into commands by updataCMD. A
                    // null or empty list falls back to one built-in node record.
                    if (listNode != null && listNode.size() > 0) {
                        sqLite.UpdateNodeData(listNode);
                        sqLite.updataCMD();
                    } else {// 添加默认节点
                        // The 13-byte record holds four bytes of node number 1111111111, then two
                        // bytes each for maximum temperature 100, minimum temperature 0, maximum
                        // humidity 100 and minimum humidity 0, and a last byte of 0. The number
                        // 1111111111 is below 2^31, so it fits the four bytes.
                        byte[] data = new byte[13];
                        long nodeno = Long.parseLong("1111111111");
                        byte[] byteNodeNo = DataUtil.intToFourByteArray(nodeno);
                        data[0] = byteNodeNo[0];
                        data[1] = byteNodeNo[1];
                        data[2] = byteNodeNo[2];
                        data[3] = byteNodeNo[3];

                        int maxtem = 100;
                        byte[] byteMaxTem = DataUtil.intToTwoByteArray(maxtem);
                        data[4] = byteMaxTem[0];
                        data[5] = byteMaxTem[1];

                        int mintem = 0;
                        byte[] byteMinTem = DataUtil.intToTwoByteArray(mintem);
                        data[6] = byteMinTem[0];
                        data[7] = byteMinTem[1];

                        int maxhem = 100;
                        byte[] byteMaxHem = DataUtil.intToTwoByteArray(maxhem);
                        data[8] = byteMaxHem[0];
                        data[9] = byteMaxHem[1];

                        int minhem = 0;
                        byte[] byteMinHem = DataUtil.intToTwoByteArray(minhem);
                        data[10] = byteMinHem[0];
                        data[11] = byteMinHem[1];
                        data[12] = 0;

                        // A new queue replaces any earlier one, so only this default record is
                        // queued.
                        SysParameter.NodeDataCmd = new LinkedList<byte[]>();
                        SysParameter.NodeDataCmd.add(data);
                    }
                    // On the UI thread this dismisses the dialog, sets the title and empties the
                    // node list. The grid stays empty until fresh readings arrive.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pd != null)
                                pd.dismiss();
                            strTvCarTxt = SysParameter.strEquip_Name;
                            BluetoothLeService.node.clear();
                            if (sa != null)
                                sa.notifyDataSetChanged();
                            if (gv != null)
                                gv.invalidate();
                            tv_CarNo.setText(strTvCarTxt);
                            Toast toast = Toast.makeText(MainActivity.this,
                                    "设备信息下载成功", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });

                    // isWriteCmd is set before command "01" is written to "0xfff8", the same pair
                    // used in onActivityResult after nodes change. If the write throws, the grid
                    // is cleared and a failure toast appears.
                    mBluetoothLeService.isWriteCmd = true;
                    try {
                        mBluetoothLeService.writeStringToGatt("0xfff8",
                                DataUtil.getBytesByString("01"));
                    } catch (Exception e) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                BluetoothLeService.node.clear();
                                if (sa != null)
                                    sa.notifyDataSetChanged();
                                if (gv != null)
                                    gv.invalidate();
                                Toast toast = Toast.makeText(MainActivity.this,
                                        "下发配置失败", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });
                    }
                } else {
                    // Failure branch. The default title goes into strTvCarTxt, but tv_CarNo is not
                    // set here; it changes only when onActivityResult later applies the pending
                    // text.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pd != null)
                                pd.dismiss();
                            strTvCarTxt = "我的监控";
                            BluetoothLeService.node.clear();
                            if (sa != null)
                                sa.notifyDataSetChanged();
                            if (gv != null)
                                gv.invalidate();
                            Toast toast = Toast.makeText(MainActivity.this,
                                    "设备信息下载失败", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
            }
        }
    }

    // 启动成功后，检查更新
    private class checkSoftVersionThread extends Thread {
        /**
         * Fetches a version XML over HTTP, parses it with ParseXmlService and compares its
         * "version" entry with the installed versionCode. Any exception, such as a network error
         * or a non-numeric version, is swallowed and leaves haveNewSoft unchanged.
         */
        @Override
        public void run() {
            super.run();
            try {

                int versionCode = getVersionCode(MainActivity.this);
                String path = "http://update.example:7070/Android_App_HD/version.xml";
                // 远程服务器的路径
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 联系网络时间，超时时间延长
                conn.setConnectTimeout(5000);
                // 设置联网方式
                conn.setRequestMethod("GET");
                InputStream inputStream = null;
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                }

                ParseXmlService service = new ParseXmlService();
                HashMap<String, String> mHashMap = service.parseXml(inputStream);

                if (null != mHashMap) {
                    // For example, "12" against an installed 11 sets haveNewSoft and posts the
                    // notification; "11" against 11 clears the flag.
                    int serviceCode = Integer.valueOf(mHashMap.get("version"));
                    // 版本判断
                    if (serviceCode > versionCode) {
                        haveNewSoft = true;
                        showNotity();
                    } else {
                        haveNewSoft = false;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // 获取版本号
    private int getVersionCode(Context context) {
        // Stays 0 if the package lookup fails, so any server version above 0 then counts as newer.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(
                    "com.cyvevik.th_mobile_app3", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // 显示通知栏
    private void showNotity() {
        // Posts a notification whose tap launches MainActivity through a launcher intent with
        // NEW_TASK and RESET_TASK_IF_NEEDED, which can bring the existing task forward.
        NotificationManager manager = (NotificationManager) MainActivity.this
                .getSystemService(NOTIFICATION_SERVICE);
        // 　　创建一个启动其他程序的Intent
        String appName = "示例物流";
        Notification notification = new Notification(R.drawable.ic_launcher,
                appName, System.currentTimeMillis());
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        // 　　为Intent设置Action、Category属性
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent
                .setComponent(new ComponentName("com.cyvevik.th_mobile_app3",
                        "com.cyvevik.th_mobile_app3.MainActivity"));
        notificationIntent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent contentItent = PendingIntent.getActivity(
                MainActivity.this, 0, notificationIntent, 0);
        // Notification.Builder produces the notification that is actually posted, replacing the
        // object created above.
        notification = new Notification.Builder(MainActivity.this).setSmallIcon(R.drawable.ic_launcher)
                .setTicker(appName).setContentTitle(appName).setContentText("检测到新版本,进入设置更新软件")
                .setContentIntent(contentItent).build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.sound = Uri.withAppendedPath(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // For Notification.vibrate the first value is a delay and the rest alternate on and off:
        // wait 0 ms, vibrate 100, pause 200, vibrate 300.
        long[] vibrate = {0, 100, 200, 300}; // 停止 开启 停止 开启
        notification.vibrate = vibrate;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // Green LED, on for 300 ms and off for 1000 ms. FLAG_SHOW_LIGHTS below is what asks for
        // the light.
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300; // 闪烁时间，单位毫秒
        notification.ledOffMS = 1000; // 闪烁间隔，单位毫秒
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Uses id 0, so a later notice replaces the one already showing instead of stacking.
        manager.notify(0, notification);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initAddNode();
        // The flag is cleared before use so a later return does not rebuild again. The node list
        // is emptied because rows of the old layout type do not fit the new adapter.
        if (isChangeEquipType) {
            isChangeEquipType = false;
            BluetoothLeService.node.clear();
            initGv();
            if (sa != null)
                sa.notifyDataSetChanged();
            if (gv != null)
                gv.invalidate();
        }
        if (isUpdateNode) {
            isUpdateNode = false;
            BluetoothLeService.node.clear();
            if (sa != null)
                sa.notifyDataSetChanged();
            if (gv != null)
                gv.invalidate();
            // Same isWriteCmd-then-write pair as changeEquipThread. The catch runs on the UI
            // thread here, so the toast is shown directly.
            mBluetoothLeService.isWriteCmd = true;
            try {
                mBluetoothLeService.writeStringToGatt("0xfff8",
                        DataUtil.getBytesByString("01"));
            } catch (Exception e) {
                Toast toast = Toast.makeText(this, "下发配置失败",
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            // Sending state may have changed while another screen was open, so the buttons are
            // redrawn and the pending title is applied once.
            initSendStateButton();
            if (strTvCarTxt != null) {
                tv_CarNo.setText(strTvCarTxt);
                strTvCarTxt = null;
            }
            // Ends reBindServiceThread's loop.
            isStopBindService = true;
        }

    }

    // 配置发货数据，服务器储存
    @SuppressLint("SimpleDateFormat")
    private class setSendUnloadThread extends Thread {
        /**
         * An int field defaults to 0, so a thread started without setFlag would run the
         * start-sending branch.
         */
        private int flag; // flag = 0 发货， 1 结束发货，2 开始卸货，3 结束卸货

        public void setFlag(int flag) {
            this.flag = flag;
        }

        /**
         * Each branch takes timestamps and writes a five-byte command to "0xfff3": four bytes of
         * the trip batch number, then 1, 4, 2 or 3 for flags 0 to 3. It then updates SQLite and
         * SysParameter, shows toasts, logs the event, refreshes the button through the handler,
         * and reports to the server, queueing failed reports in fail tables.
         */
        @Override
        public void run() {
            super.run();

            if (flag == 0) {
                // 拿到系统时间
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                // The send date uses seconds precision, while the travel log entries below use
                // minutes.
                SysParameter.strSendDate = sdf.format(new Date());

                // 生成批次号 ：yyMMddHH+随机数
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyMMddHH");
                // The batch number is the eight digits of yyMMddHH followed by (int)(random * 90
                // + 10), which is 10 to 99. The result has 10 digits, which fit the four bytes
                // sent to the gateway. Two starts in the same hour can draw the same suffix and
                // get the same batch number.
                SysParameter.strBatchNo = sdf1.format(new Date())
                        + (int) (Math.random() * 90 + 10);
                // The send date also becomes UpdataDateTime, in memory and in the preferences.
                SysParameter.UpdataDateTime = SysParameter.strSendDate;

                sharePreferenceUtil.setUpdataDateTime(SysParameter.UpdataDateTime);
                byte[] data = new byte[5];
                // Long.parseLong needs a purely numeric batch number. The flags 1, 2 and 3
                // branches reuse strBatchNo from here, or from a restored trip, in the same way.
                byte[] byteNodeNo = DataUtil.intToFourByteArray(Long
                        .parseLong(SysParameter.strBatchNo));
                data[0] = byteNodeNo[0];
                data[1] = byteNodeNo[1];
                data[2] = byteNodeNo[2];
                data[3] = byteNodeNo[3];
                data[4] = 1;
                try {
                    mBluetoothLeService.writeStringToGatt("0xfff3", data);
                } catch (Exception e) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(MainActivity.this,
                                    "开始发货与网关通讯失败", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                    // If the gateway write fails, the thread returns before any local state
                    // changes, so the trip is not marked as sending.
                    return;
                }
                // Old local data is cleared before the new batch number and send date are stored.
                sqLite.deleteAllData();
                sqLite.updateBatchNo(SysParameter.strBatchNo,
                        SysParameter.strSendDate);
                SysParameter.strIsSending = "true";
                sqLite.updateIsSend(true);
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(MainActivity.this, "发货成功",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
                sqLite.addTravelLog("开始发货", "您已经开始了本次送货 ", "1",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                        "1");
                // Message 1 makes the handler call initSendStateButton on the main thread. Views
                // must not be changed from this worker thread.
                handlerRefreshSendState.sendEmptyMessage(1);

                // 将本地未上传的从节点订单号上传给服务器
                String orderNos = sqLite.getOrderNos();
                // Without an equipment ID nothing is reported and nothing is queued, although the
                // trip is already marked as sending locally.
                if (SysParameter.strEquip_ID == null) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(MainActivity.this,
                                    "获取设备信息失败，请重新同步", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                } else {
                    // 联网上传新的发货批次号，车为发货状态0
                    if (webservice.UpdateCarStateSendRecord(
                            SysParameter.strEquip_ID, "0",
                            SysParameter.strBatchNo, SysParameter.strSendDate)) {

                        // The orders are uploaded only after the batch record succeeds. If the
                        // upload fails, every local order is queued in the fail table with the
                        // send date.
                        if (!orderNos.equals("")) { // 有从节点需要添加订单
                            if (!webservice.UpLoadOrderNos(SysParameter.strEquip_ID,
                                    SysParameter.strBatchNo, orderNos,
                                    SysParameter.strSendDate)) {
                                ArrayList<HashMap<String, String>> orderList = sqLite
                                        .getAllOrderInfo();
                                for (HashMap<String, String> order : orderList) {
                                    sqLite.insertOrderInfoToFailTb(order.get("OrderNo"),
                                            order.get("OrderType"),
                                            order.get("OrderNodeId"),
                                            SysParameter.strSendDate);
                                }
                            }
                        }
                        // Car state "0" is reported separately; a failure queues it for a later
                        // retry.
                        if (!webservice.UpdateCarState(SysParameter.strEquip_ID,
                                "0")) {
                            sqLite.insertCatStateToFailTb("0");
                        }
                    } else { // 如果修改远程发货批次号失败,把发货记录和订单信息存入失败表中
                        // When the batch record fails, the batch, all local orders and car state
                        // "0" are queued so a later sync can resend them.
                        sqLite.insertLotInfoToFailTb(SysParameter.strBatchNo,
                                SysParameter.strSendDate);
                        if (!orderNos.equals("")) {
                            ArrayList<HashMap<String, String>> orderList = sqLite
                                    .getAllOrderInfo();
                            for (HashMap<String, String> order : orderList) {
                                sqLite.insertOrderInfoToFailTb(order.get("OrderNo"),
                                        order.get("OrderType"),
                                        order.get("OrderNodeId"),
                                        SysParameter.strSendDate);
                            }
                        }

                        sqLite.insertCatStateToFailTb("0");
                    }
                }

            } else if (flag == 1) {
                // 拿到系统时间
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                SysParameter.strEndDate = sdf.format(new Date());
                // Cleared in memory and in the preferences, ending the period that started with
                // the send date.
                SysParameter.UpdataDateTime = "";
                sharePreferenceUtil.setUpdataDateTime("");
                byte[] data = new byte[5];
                byte[] byteNodeNo = DataUtil.intToFourByteArray(Long
                        .parseLong(SysParameter.strBatchNo));
                data[0] = byteNodeNo[0];
                data[1] = byteNodeNo[1];
                data[2] = byteNodeNo[2];
                data[3] = byteNodeNo[3];
                data[4] = 4;

                try {

                    // The end command is written only when strWorkState parses to a nonzero
                    // number. With 0 nothing is sent and no message appears, and a non-numeric
                    // value shows the failure toast. Unlike starting, a failure here does not stop
                    // the local end steps.
                    int bat = Integer.parseInt(SysParameter.strWorkState);
                    if (bat != 0) {
                        mBluetoothLeService.writeStringToGatt("0xfff3", data);
                    }
                } catch (Exception e) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(MainActivity.this,
                                    "结束发货与网关通讯失败", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
                // Local orders are set to state "2" with the end time before any server call.
                sqLite.updateOrderState("2", "", SysParameter.strEndDate);
                sqLite.addTravelLog("结束发货", "本次送货结束", "1",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                        "1");

                // 如果在卸货中，先结束本次卸货，再结束本次发货
                if (SysParameter.strIsUnLoading.equals("true")) {
                    // The begin time is kept because strUnLoadBeginEndTime is about to be
                    // overwritten with the end time, and the fail table needs both values.
                    String strUnloadBgeinTime = SysParameter.strUnLoadBeginEndTime;
                    SysParameter.strUnLoadBeginEndTime = sdf.format(new Date());
                    // With no equipment ID, this fetches the equipment and node data again and
                    // returns. The sending and unloading flags stay set, so the user can try to
                    // end sending again.
                    if (SysParameter.strEquip_ID == null) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(MainActivity.this,
                                        "结束发货失败，设备信息有误，正在重新获取",
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });
                        // The device info is fetched again on this worker thread, not on the UI thread.
                        HashMap<String, String> mapEquipInfp;
                        mapEquipInfp = webservice.GetEquipInforByEquipNo(SysParameter.strEquip_No);
                        if (mapEquipInfp != null && mapEquipInfp.size() > 0) {
                            mapEquipInfp.put("WebserviceUrl", SysParameter.strWebserviceUrl);
                            sqLite.UpdateEquitData(mapEquipInfp);
                            sqLite.initSysParameter();
                        }
                        ArrayList<NodeModel> listNode = webservice.GetNodeInfo(SysParameter.strEquip_ID);
                        if (listNode != null && listNode.size() > 0) {
                            sqLite.UpdateNodeData(listNode);
                            sqLite.updataCMD();
                        }
                        return;
                    }
                    // Reports the unload end with "1". A failure queues the unload lot with both
                    // the begin and end times.
                    if (!webservice.UpdateUnLoadRecord(SysParameter.strEquip_ID,
                            "1", SysParameter.strBatchNo,
                            SysParameter.UnLoadLotNumber,
                            SysParameter.strUnLoadBeginEndTime)) {
                        sqLite.updateUnLoadInfoToFailTb(
                                SysParameter.UnLoadLotNumber, strUnloadBgeinTime,
                                SysParameter.strUnLoadBeginEndTime);
                    }
                    // The unload is marked finished locally whether or not the server accepted it.
                    SysParameter.strIsUnLoading = "false";
                    sqLite.updateIsUnload();
                }

                // 弹出Toast提示上传数据
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(MainActivity.this,
                                "正在上传数据,请稍后关闭APP", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
                // 设备信息为空时，重新获取设备信息
                if (SysParameter.strEquip_ID == null) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(MainActivity.this,
                                    "结束发货失败，设备信息有误，正在重新获取",
                                    Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                    // The device info is fetched again on this worker thread, not on the UI thread.
                    HashMap<String, String> mapEquipInfp;
                    mapEquipInfp = webservice.GetEquipInforByEquipNo(SysParameter.strEquip_No);
                    if (mapEquipInfp != null && mapEquipInfp.size() > 0) {
                        mapEquipInfp.put("WebserviceUrl", SysParameter.strWebserviceUrl);
                        sqLite.UpdateEquitData(mapEquipInfp);
                        sqLite.initSysParameter();
                    }
                    ArrayList<NodeModel> listNode = webservice.GetNodeInfo(SysParameter.strEquip_ID);
                    if (listNode != null && listNode.size() > 0) {
                        sqLite.UpdateNodeData(listNode);
                        sqLite.updataCMD();
                    }
                } else {
                    // Marked as not sending locally, and the button refreshed, before the server
                    // calls, so the screen does not wait on the network.
                    SysParameter.strIsSending = "false";
                    sqLite.updateIsSend(false);
                    handlerRefreshSendState.sendEmptyMessage(1);
                    // On success the whole batch is signed with an empty order string. If signing
                    // fails, each local order is queued as failed with the end date, and car state
                    // "1" is reported after that.
                    if (webservice.UpdateCarStateSendRecord(
                            SysParameter.strEquip_ID, "1",
                            SysParameter.strBatchNo, SysParameter.strEndDate)) {
                        if (!webservice.SignOrder(SysParameter.strEquip_ID,
                                SysParameter.strBatchNo, "", SysParameter.strEndDate)) {
                            ArrayList<HashMap<String, String>> orderList = sqLite
                                    .getAllOrderInfo();
                            for (HashMap<String, String> order : orderList) {
                                sqLite.updateOrderInfoToFailTb(order.get("OrderNo"),
                                        SysParameter.strEndDate);
                            }
                        }
                        // 修改车的发货状态为未发货
                        if (!webservice.UpdateCarState(SysParameter.strEquip_ID, "1")) {
                            sqLite.insertCatStateToFailTb("1");
                        }
                    } else {
                        // When the batch record fails, its end date, every local order and car
                        // state "1" are queued.
                        sqLite.updateLotInfoToFailTb(SysParameter.strBatchNo,
                                SysParameter.strEndDate);
                        ArrayList<HashMap<String, String>> orderList = sqLite
                                .getAllOrderInfo();
                        for (HashMap<String, String> order : orderList) {
                            sqLite.updateOrderInfoToFailTb(order.get("OrderNo"),
                                    SysParameter.strEndDate);
                        }
                        sqLite.insertCatStateToFailTb("1");
                    }
                }
            } else if (flag == 2) {
                // 拿到系统时间
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                SysParameter.strUnLoadBeginEndTime = sdf.format(new Date());

                // 生成卸货批次号 ：yyMMddHH+随机数
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyMMddHH");
                // (int)(Math.random() × 100 + 10) ranges from 10 to 109, so the unload lot number
                // is the eight yyMMddHH digits followed by two or three digits.
                SysParameter.UnLoadLotNumber = sdf1.format(new Date())
                        + (int) (Math.random() * 100 + 10);

                byte[] data = new byte[5];
                // The gateway command carries the trip's batch number, not the unload lot number.
                byte[] byteNodeNo = DataUtil.intToFourByteArray(Long
                        .parseLong(SysParameter.strBatchNo));
                data[0] = byteNodeNo[0];
                data[1] = byteNodeNo[1];
                data[2] = byteNodeNo[2];
                data[3] = byteNodeNo[3];
                data[4] = 2;

                try {
                    mBluetoothLeService.writeStringToGatt("0xfff3", data);
                } catch (Exception e) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(MainActivity.this,
                                    "开始卸货与网关通讯失败", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                    // If the write fails, the thread returns before the unloading flag is set.
                    return;
                }
                SysParameter.strIsUnLoading = "true";
                sqLite.updateIsUnload();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(MainActivity.this, "开始卸货",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
                sqLite.addTravelLog("开始卸货", "中途卸货", "1",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                        "1");
                handlerRefreshSendState.sendEmptyMessage(1);
                // Reports the unload start with "0". On success car state "2" follows; on failure
                // both the car state and the unload lot with its start time are queued.
                if (webservice.UpdateUnLoadRecord(SysParameter.strEquip_ID, "0",
                        SysParameter.strBatchNo, SysParameter.UnLoadLotNumber,
                        SysParameter.strUnLoadBeginEndTime)) {
                    if (!webservice.UpdateCarState(SysParameter.strEquip_ID, "2")) {
                        sqLite.insertCatStateToFailTb("2");
                    }
                } else {
                    sqLite.insertCatStateToFailTb("2");
                    sqLite.insertUnLoadInfoToFailTb(SysParameter.UnLoadLotNumber,
                            SysParameter.strUnLoadBeginEndTime);
                }

            } else if (flag == 3) {
                // 拿到系统时间
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                // The begin time is kept for the fail table before the field is overwritten with
                // the end time.
                String strUnloadBgeinTime = SysParameter.strUnLoadBeginEndTime;
                SysParameter.strUnLoadBeginEndTime = sdf.format(new Date());
                byte[] data = new byte[5];
                byte[] byteNodeNo = DataUtil.intToFourByteArray(Long
                        .parseLong(SysParameter.strBatchNo));
                data[0] = byteNodeNo[0];
                data[1] = byteNodeNo[1];
                data[2] = byteNodeNo[2];
                data[3] = byteNodeNo[3];
                data[4] = 3;
                // Unlike starting an unload, a failed write here does not return, so the unload
                // still ends locally.
                try {
                    mBluetoothLeService.writeStringToGatt("0xfff3", data);
                } catch (Exception e) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(MainActivity.this,
                                    "完成卸货与网关通讯失败", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
                SysParameter.strIsUnLoading = "false";
                sqLite.addTravelLog("结束卸货", "完成卸货,继续下一站送货", "1",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                        "1");
                sqLite.updateIsUnload();
                // Drops the pre-unload snapshot built by the start-unload confirmation.
                BluetoothLeService.NotUnloadingTHDatas = null;
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(MainActivity.this, "完成卸货",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
                handlerRefreshSendState.sendEmptyMessage(1);
                if (SysParameter.strEquip_ID == null) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(MainActivity.this,
                                    "获取设备信息失败，请重新同步", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                } else {
                    // Reports the unload end with "1". On success the car goes back to state "0";
                    // on failure the state and the unload lot with both times are queued.
                    if (webservice.UpdateUnLoadRecord(SysParameter.strEquip_ID,
                            "1", SysParameter.strBatchNo,
                            SysParameter.UnLoadLotNumber,
                            SysParameter.strUnLoadBeginEndTime)) {
                        if (!webservice.UpdateCarState(SysParameter.strEquip_ID,
                                "0")) {
                            sqLite.insertCatStateToFailTb("0");
                        }
                    } else {
                        sqLite.insertCatStateToFailTb("0");
                        sqLite.updateUnLoadInfoToFailTb(
                                SysParameter.UnLoadLotNumber, strUnloadBgeinTime,
                                SysParameter.strUnLoadBeginEndTime);
                    }
                }

            }
        }
    }

    // 向服务器上传本机IMSI码
    @SuppressLint("SimpleDateFormat")
    private class SendIMC extends Thread {
        /**
         * Reports phone and app details to the server. It tries up to three IP sources in order,
         * reads the MAC, version code, SIM serial and subscriber id, and sends them with
         * UpdateSoftwareVersionTwo. Any exception is printed and the thread ends.
         */
        @Override
        public void run() {
            super.run();
            // 拿IMC码，和设备信息
            webservice = new WebService(SysParameter.strEquip_No,
                    SysParameter.strWebserviceUrl);
            if (SysParameter.strEquip_ID == null
                    || SysParameter.strWebserviceUrl == null) {

            } else {
                try {
                    // Each fallback runs only when the previous source returned null.
                    String ip = IPAddressUtils.getLocalIpAddress();
                    if (ip == null) {
                        ip = IPAddressUtils.getLocalHostIp();
                    }
                    if (ip == null)
                        ip = IPAddressUtils.getLocalIpAddress(MainActivity.this);
                    String mac = getMac();

                    int Code = getVersionCode(MainActivity.this);
                    String code = Integer.toString(Code);
                    PhoneInfoUtils phoneInfoUtils = new PhoneInfoUtils(MainActivity.this);
                    String SimSerialNumber = phoneInfoUtils.getSimSerialNumber();
                    String subscriberId = phoneInfoUtils.getSubscriberId();
                    webservice.UpdateSoftwareVersionTwo(
                            SysParameter.strEquip_ID, "1", ip, mac, code,SimSerialNumber,subscriberId);
                    // The ICCID report is sent only when a SIM serial is available and the service
                    // URL differs from one particular host.
                    if (SimSerialNumber != null &&!SysParameter.strWebserviceUrl.equals("http://www.customer-host.example")) {
                        webservice.UpdateLocalICCID(SimSerialNumber,
                                SysParameter.strEquip_No,
                                SysParameter.strEquip_Name,
                                SysParameter.strCompanyName, "1", "M1_司机端HD" + code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    boolean flag = false;

    /**
     * 发送发货状态变化消息
     */
    final Handler handlerRefreshSendState = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    initSendStateButton();
                    break;
                }
                default:
                    break;
            }
        }
    };

    // 自定义广播
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
                    .equals(action)) {

            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // Refreshes the door text first, then checks two conditions. No node configuration
                // at all asks for a server sync. Configuration present with no live nodes shows a
                // mismatch message. Otherwise the grid is redrawn.
                tv_DoorState.setText("丨车门(" + SysParameter.strDoorState + ")");
                if (SysParameter.listNodeInfo == null || SysParameter.listNodeInfo.size() == 0) {
                    ToastUtils.toast(MainActivity.this, "无探头信息，请进行【服务器同步】！");
                } else if (BluetoothLeService.node == null || BluetoothLeService.node.size() == 0) {
                    Toast.makeText(MainActivity.this,
                            "蓝牙网关中探头信息与手机端不同，请进行【服务器同步】！", Toast.LENGTH_LONG).show();
                } else {
                    ToastUtils.toast(MainActivity.this, "实时数据");
                    if (sa != null)
                        sa.notifyDataSetChanged();
                    if (gv != null)
                        gv.invalidate();
                }
            } else if ("com.example.bluetooth.le.ACTION_PRINT_DATA_AVAILABLE".equals(action)) {
                Toast toast = Toast.makeText(MainActivity.this, "历史数据", Toast.LENGTH_SHORT);
                toast.show();
            } else if ("com.example.bluetooth.le.ACTION_OLD_DATA_AVAILABLE".equals(action)) {
                Toast toast = Toast.makeText(MainActivity.this, "历史数据", Toast.LENGTH_SHORT);
                toast.show();
            } else if ("com.example.bluetooth.le.ACTION_DESCRIPTEOR_AVAILABLE".equals(action)) {
                System.out.println("on receive: " + intent.getStringExtra("com.example.bluetooth.le.EXTRA_DESCRIPTEOR"));
            }
        }
    };

    // 监听Home键
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // 按下Home键时启动悬浮窗服务
                    Toast.makeText(getApplicationContext(), "home",
                            Toast.LENGTH_LONG).show();
                    Intent intent1 = new Intent(MainActivity.this,
                            FloatWindowService.class);
                    startService(intent1);
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                }
            }
        }
    };

    /**
     * Lists the same seven action strings that mGattUpdateReceiver compares, so each broadcast it
     * handles reaches it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter
                .addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_PRINT_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_OLD_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DESCRIPTEOR_AVAILABLE");
        return intentFilter;
    }

    /**
     * 初始化发货按钮
     */
    @SuppressWarnings("deprecation")
    private void initSendStateButton() {

        // 初始化按钮
        boolean isSend = Boolean.parseBoolean(SysParameter.strIsSending);
        // There are three looks for btn_SendState: not sending, sending, and sending while
        // unloading. btn_Send's label follows sending only. Changing views means this must run on
        // the UI thread; workers reach it through handlerRefreshSendState.
        boolean isUnload = Boolean.parseBoolean(SysParameter.strIsUnLoading);
        if (isSend) {
            // 判断是否已经发货
            // 判断是否正在卸货
            btn_Send.setText("结束发货");
            if (!isUnload) {
                Drawable drawable = btn_SendState
                        .getResources()
                        .getDrawable(
                                R.drawable.sendstate_sending);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                btn_SendState.setCompoundDrawables(null, drawable, null,
                        null);
                btn_SendState.setTextColor(getResources().getColor(
                        R.color.main_sending));
                btn_SendState.setText("监控中");
            } else {
                Drawable drawable = btn_SendState
                        .getResources()
                        .getDrawable(
                                R.drawable.sendstate_isloading);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                btn_SendState.setCompoundDrawables(null, drawable, null,
                        null);
                btn_SendState.setTextColor(getResources().getColor(
                        R.color.main_loading));
                btn_SendState.setText("卸货中");
            }
        } else {
            // 如果没有发货
            btn_Send.setText("开始发货");
            Drawable drawable = btn_SendState.getResources().getDrawable(
                    R.drawable.sendstate_up);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            btn_SendState.setCompoundDrawables(null, drawable, null, null);
            btn_SendState.setTextColor(getResources().getColor(
                    R.color.main_button_up));
            btn_SendState.setText("发货状态");
        }

        // The unload label follows the unloading flag alone, even when nothing is being sent.
        if (isUnload) {
            btn_Unload.setText("结束卸货");
        } else {
            btn_Unload.setText("卸货");
        }
    }

    // 按返回键时回到桌面，程序不退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens the home screen instead of finishing, so the activity, its service binding
        // and its threads stay alive.
        boolean retValue;

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                retValue = true;
                break;

            default:
                retValue = super.onKeyDown(keyCode, event);
                break;

        }

        return retValue;
    }

    // 开始节点搜索
    public static boolean beginSearchNode() {
        // Writes command "04" through the static service. It returns true only when the write did
        // not throw; a null service also gives false.
        boolean result = false;
        try {
            mBluetoothLeService.writeStringToGatt("0xfff8",
                    DataUtil.getBytesByString("04"));
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    // 停止节点搜索状态
    public static boolean stopSearchNode() {
        // Same pattern as beginSearchNode with command "05".
        boolean result = false;
        try {
            mBluetoothLeService.writeStringToGatt("0xfff8",
                    DataUtil.getBytesByString("05"));
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    // 开启警报声
    public static boolean OnBuzzerAlarm() {
        // Same pattern with command "07".
        boolean result = false;
        try {
            mBluetoothLeService.writeStringToGatt("0xfff8",
                    DataUtil.getBytesByString("07"));
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    // 关闭警报声
    public static boolean CloseBuzzerAlarmc() {
        // Same pattern with command "06".
        boolean result = false;
        try {
            mBluetoothLeService.writeStringToGatt("0xfff8",
                    DataUtil.getBytesByString("06"));
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Static and uses the static tv_CarNo, so it needs initView to have run first. It applies the
     * same name-or-default rule as initView.
     */
    public static void setTvCarNo() {
        if (SysParameter.strEquip_Name != null
                && !SysParameter.strEquip_Name.equals("")) {
            tv_CarNo.setText(SysParameter.strEquip_Name);
        } else {
            tv_CarNo.setText("我的监控");
        }
    }

    /**
     * Tries the wlan0 address through a shell cat and takes its first line, trimmed. If that
     * yields nothing, it reads the eth0 address file and returns its first 17 characters in upper
     * case. If both fail, it returns "".
     */
    public static String getMac() {

        String macSerial = "";

        String str = "";


        try {

            Process pp = Runtime.getRuntime().exec(

                    "cat /sys/class/net/wlan0/address ");

            InputStreamReader ir = new InputStreamReader(pp.getInputStream());

            LineNumberReader input = new LineNumberReader(ir);

            // In effect reads one line: the loop ends on the first non-null line through break, or
            // on null at end of output.
            for (; null != str; ) {

                str = input.readLine();

                if (str != null) {
                    macSerial = str.trim();
                    break;
                }
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        if (macSerial == null || "".equals(macSerial)) {

            try {

                // 17 is the length of a colon-separated six-byte address: 6 × 2 hex digits + 5
                // colons. A shorter text throws, and the catch leads to returning "".
                return loadFileAsString("/sys/class/net/eth0/address")

                        .toUpperCase().substring(0, 17);

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        return macSerial;

    }


    /**
     * Reads the whole file through loadReaderAsString and closes the reader after a successful
     * read.
     */
    public static String loadFileAsString(String fileName) throws Exception {

        FileReader reader = new FileReader(fileName);

        String text = loadReaderAsString(reader);

        reader.close();

        return text;

    }


    /**
     * Appends 4096-character chunks until read returns -1 at end of stream; a read of 0 appends
     * nothing and reads again.
     */
    public static String loadReaderAsString(Reader reader) throws Exception

    {

        StringBuilder builder = new StringBuilder();

        char[] buffer = new char[4096];

        int readLength = reader.read(buffer);

        while (readLength >= 0) {

            builder.append(buffer, 0, readLength);

            readLength = reader.read(buffer);

        }

        return builder.toString();

    }
}
