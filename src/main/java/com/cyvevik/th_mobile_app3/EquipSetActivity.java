/*
 * Settings screen for the gateway device, kept in step with the static SysParameter fields and the
 * static members of MainActivity. onCreate fills the edit fields from SysParameter and wires
 * handlers for probe reset, buzzer toggle, download, Bluetooth reset and firmware update. Download
 * runs WebThread, which asks the web service for the equipment record and writes it to SQLite. It
 * then reloads SysParameter and builds node commands, either from the server's node list or from
 * one default 13-byte packet, and finally pokes the BLE service on the UI thread. Picking a
 * different device in BluetoothResetActivity runs changeEquipThread, which waits for the new
 * gateway's number and then repeats the same download. MyHandler message 1 refreshes the four
 * informational fields afterwards.
 */
package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.example.bluetoothlegatt.BluetoothLeService;
import com.cyvevik.biz.WebService;
import com.cyvevik.model.NodeModel;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.cyvevik.util.DataUtil;
import com.cyvevik.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class EquipSetActivity extends Activity {

	private final static String TAG = EquipSetActivity.class.getSimpleName();

	/**
	 * Request code for BluetoothResetActivity; onActivityResult reacts to no other code.
	 */
	private final static int SCANNIN_GREQUEST_CODE = 1;

	private ImageButton ibtnBack;

	/**
	 * Filled from SysParameter in onCreate; MyHandler refreshes the last four after a download.
	 */
	EditText tvEquipNo, tvServerAddr, tvCarNo, tvCompanyName, tvDriverName,
			tvCellPhoneNo;
	Button btnDownLoad, btnResetBlueTooth, btn_change_buzzerstatus;
	ScrollView scroll_equipset;
	LinearLayout layout_firmwareupdate;
	private LinearLayout layout_REST;

	
	/**
	 * Shared database helper obtained in onCreate; both worker threads write through it.
	 */
	private SQLite sqLite;
	/**
	 * Read from the input fields on the UI thread just before WebThread starts, and read by that
	 * thread, so they must be set first.
	 */
	private String strEquipNo;
	private String strWebAddr;

	/**
	 * Replaced by a new instance each time either worker thread runs.
	 */
	private WebService webservice;
	private WebThread webThread;
	private changeEquipThread mChangeEquipThread;
	/**
	 * Progress dialog shared by both threads: each run creates a new one, and only the runnables
	 * the threads post back to the UI thread dismiss it.
	 */
	private ProgressDialog pd;

	/**
	 * Written by WebThread only; changeEquipThread keeps its own local of the same name.
	 */
	private String Equip_ID;

	/**
	 * Extras of the last Bluetooth reset result, kept after onActivityResult returns.
	 */
	Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Installs the StrictMode thread policy before any view or network work starts.
		closeStrictMode();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_equipset);

		sqLite = SQLite.getInstance(this);

		tvEquipNo = (EditText) findViewById(R.id.equipset_equipno);
		tvServerAddr = (EditText) findViewById(R.id.equipset_serveraddr);

		btnDownLoad = (Button) findViewById(R.id.equipset_btndownload);
		btnResetBlueTooth = (Button) findViewById(R.id.equipset_btnresetBlueTooth);

		ibtnBack = (ImageButton) findViewById(R.id.ibtn_equipset_back);

		tvCarNo = (EditText) findViewById(R.id.equipset_carno);
		tvCompanyName = (EditText) findViewById(R.id.equipset_companyname);
		tvDriverName = (EditText) findViewById(R.id.equipset_drivername);
		tvCellPhoneNo = (EditText) findViewById(R.id.equipset_cellphoneno);
		scroll_equipset = (ScrollView) findViewById(R.id.scroll_equipset);
		
		layout_firmwareupdate = (LinearLayout) findViewById(R.id.layout_firmwareupdate);
		layout_REST = (LinearLayout) findViewById(R.id.layout_REST);
		layout_REST.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Ignores a tap that DataUtil reports as too fast after the previous one.
				if ( !DataUtil.isFastDoubleClick()) {
					// A reset is only sent when at least one probe is known; otherwise a long
					// toast explains why nothing happens.
					if(SysParameter.listNodeInfo != null && SysParameter.listNodeInfo.size() != 0){
						try{							
							// Sends the single byte 3 to characteristic "0xfff8"; the download
							// paths later send "01" to the same characteristic.
							MainActivity.mBluetoothLeService.writeStringToGatt(
									"0xfff8", new byte[] { 3 });
							ToastUtils.showDialog(EquipSetActivity.this, "正在重置中...");
							// The Handler is created on the UI thread, so the runnable runs there
							// 12000 ms later. It hides the dialog and reports success without
							// checking the write; only an exception thrown by the write shows the
							// failure toast.
							Handler h = new Handler();		
							h.postDelayed (new Runnable(){
								@Override
                                public void run () {
									ToastUtils.hideDialog();
									Toast.makeText(getApplicationContext(), "已重置", Toast.LENGTH_SHORT).show();
                                }
								},12000);							
						}catch(Exception e){
							Toast.makeText(getApplicationContext(), "重置失败", Toast.LENGTH_SHORT).show();
							ToastUtils.hideDialog();
						}					
					}else{
						Toast.makeText(EquipSetActivity.this, "无探头信息,无法重置", Toast.LENGTH_LONG).show();
					}
				}	
			}			
			
		});	
		
		btn_change_buzzerstatus = (Button) findViewById(R.id.btn_change_buzzerstatus);
		btn_change_buzzerstatus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// "0" turns the buzzer on and "1" turns it off; any other value is ignored. The
				// stored state and icon change only when both the device call and the database
				// update return true.
				if ("0".equals(SysParameter.strBuzzerStatus)) {
					if (MainActivity.OnBuzzerAlarm()) {
						if (sqLite.updateBuzzerStatus("1")) {
							SysParameter.strBuzzerStatus = "1";
							// bg_close marks the state "1", matching the initial icon choice at
							// the end of onCreate.
							Drawable drawable = btn_change_buzzerstatus
									.getResources().getDrawable(
											R.drawable.bg_close);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							btn_change_buzzerstatus.setCompoundDrawables(null,
									null, drawable, null);
						}
					}
				} else if ("1".equals(SysParameter.strBuzzerStatus)) {
					if (MainActivity.CloseBuzzerAlarmc()) {
						if (sqLite.updateBuzzerStatus("0")) {
							SysParameter.strBuzzerStatus = "0";
							Drawable drawable = btn_change_buzzerstatus
									.getResources().getDrawable(
											R.drawable.bg_open);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							btn_change_buzzerstatus.setCompoundDrawables(null,
									null, drawable, null);
						}
					}
				}
			}
		});

		// A null or empty stored number leaves the field blank.
		if (!(SysParameter.strEquip_No == null || SysParameter.strEquip_No
				.equals(""))) {
			tvEquipNo.setText(SysParameter.strEquip_No);

		} else {
			tvEquipNo.setText(null);
		}
		// With no stored server URL, the field is prefilled with a built-in default address.
		if (!(SysParameter.strWebserviceUrl == null || SysParameter.strWebserviceUrl
				.equals(""))) {
			tvServerAddr.setText(SysParameter.strWebserviceUrl);

		} else {
			tvServerAddr.setText("http://th-server.example:7070");
		}

		tvCarNo.setText(SysParameter.strEquip_Name);
		tvCompanyName.setText(SysParameter.strCompanyName);
		tvDriverName.setText(SysParameter.strDriverName);
		tvCellPhoneNo.setText(SysParameter.strCellPhoneNo);

		ibtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnDownLoad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in order: a delivery in progress, an empty equipment number, then an
				// empty server address. The first one that fails shows its toast and stops the
				// download.
				if (SysParameter.strIsSending.equals("true")) {
					Toast toast = Toast.makeText(EquipSetActivity.this,
							"正在发货,不能同步信息.", Toast.LENGTH_SHORT);
					toast.show();

				} else if (tvEquipNo.getText().toString().trim().equals("")) {
					Toast toast = Toast.makeText(EquipSetActivity.this,
							"请输入设备编号", Toast.LENGTH_SHORT);
					toast.show();

				} else if (tvServerAddr.getText().toString().trim().equals("")) {
					Toast toast = Toast.makeText(EquipSetActivity.this,
							"请输入服务器地址", Toast.LENGTH_SHORT);
					toast.show();

				} else {
					strEquipNo = tvEquipNo.getText().toString().trim();
					strWebAddr = tvServerAddr.getText().toString().trim();
					// The server address is stored globally right away, before the download is
					// known to succeed.
					SysParameter.strWebserviceUrl = strWebAddr;
					pd = new ProgressDialog(EquipSetActivity.this);
					pd.setMessage("正在下载.");
					// Not cancelable, so the user waits until WebThread posts its result and
					// dismisses it.
					pd.setCancelable(false);
					pd.show();
					webThread = new WebThread();
					webThread.start();

					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		});

		btnResetBlueTooth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Changing the Bluetooth device is refused while a delivery is being sent.
				if (SysParameter.strIsSending.equals("true")) {
					Toast toast = Toast.makeText(EquipSetActivity.this,
							"正在发货,不能设置蓝牙.", Toast.LENGTH_SHORT);
					toast.show();

				} else {

					Intent intent = new Intent();
					intent.setClass(EquipSetActivity.this,
							BluetoothResetActivity.class);
					// The chosen device comes back through onActivityResult under this request
					// code.
					startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
				}
			}
		});

		// 触摸其他区域时恢复固件升级栏的背景
		scroll_equipset.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the scroll area clears the pressed highlight of the firmware row;
				// returning false lets the scroll view still scroll.
				layout_firmwareupdate.setBackgroundResource(R.drawable.bg_set_content);
				return false;
			}
			
		});

		layout_firmwareupdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EquipSetActivity.this, FirmwareUpdateActivity.class);
				startActivity(intent);
			}
		});
		layout_firmwareupdate.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows a pressed background on down and restores it on up; returning false keeps
				// the click listener above working.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layout_firmwareupdate.setBackgroundResource(R.drawable.bg_set_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					layout_firmwareupdate.setBackgroundResource(R.drawable.bg_set_content);
				}
				return false;
			}
			
		});

		// Sets the initial buzzer icon with the same mapping the toggle handler uses: "0" shows
		// bg_open and "1" shows bg_close.
		if ("0".equals(SysParameter.strBuzzerStatus)) {
			Drawable drawable = btn_change_buzzerstatus.getResources().getDrawable(
					R.drawable.bg_open);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			btn_change_buzzerstatus.setCompoundDrawables(null, null, drawable, null);
		} else if ("1".equals(SysParameter.strBuzzerStatus)) {
			Drawable drawable = btn_change_buzzerstatus.getResources().getDrawable(
					R.drawable.bg_close);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			btn_change_buzzerstatus.setCompoundDrawables(null, null, drawable, null);
		}

	}


	public static void closeStrictMode() {
		// Replaces the calling thread's policy with one that detects every violation and only logs
		// it.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
	}

	
	/**
	 * Background download for the equipment number typed by the user; its results go back to the
	 * UI through runOnUiThread.
	 */
	private class WebThread extends Thread {

		@Override
		public void run() {
			super.run();
			webservice = new WebService(strEquipNo, strWebAddr);
			webservice.GetEquipInforByEquipNo(strEquipNo);
			HashMap<String, String> mapEquipInfp = webservice
					.GetEquipInforByEquipNo(strEquipNo);
			// Reset on every run, so an ID from an earlier download cannot count as success.
			Equip_ID = null;
			if (mapEquipInfp != null && mapEquipInfp.size() > 0) {
				Equip_ID = mapEquipInfp.get("Equip_ID");
			}

			// A missing or empty server reply leaves Equip_ID null and leads to the failure toast
			// in the else branch.
			if (Equip_ID != null) {
				boolean isDownLoadData = false;
				// Extra keys are added to the server map so UpdateEquitData stores them with the
				// equipment record.
				mapEquipInfp.put("WebserviceUrl", strWebAddr);
				String carState = mapEquipInfp.get("Car_State");
				// Car_State "0" and "2" both load the send record and its orders, and "2" also
				// loads the unload record. "1" adds nothing; only "0" and "2" set isDownLoadData,
				// which later starts the server-data thread.
				if ("0".equals(carState)) {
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
					// Each order of the lot is inserted into the local table one row at a time.
					if (orderList.size() > 0) {
						for (HashMap<String, String> hashMap : orderList) {
							sqLite.insertServerOrder(
									hashMap.get("Order__LotNumber"),
									hashMap.get("Order_No"),
									hashMap.get("Order_BeginTime"),
									hashMap.get("Order_EndTime"));
						}
					}

					isDownLoadData = true;

				} else if ("1".equals(carState)) {

				} else if ("2".equals(carState)) {
					HashMap<String, String> mapSendInfo = webservice.GetServerSendInfoCarId(Equip_ID);
					mapEquipInfp.put("BatchNo", mapSendInfo.get("SendRecord_LotNumber"));
					mapEquipInfp.put("IsSending", "true");
					mapEquipInfp.put("SendDate", mapSendInfo.get("SendRecord_BeginTime"));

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
					// The unloading keys are added only when the server returns an unload record
					// with a send lot number.
					if (mapUnLoadInfo.get("SendLotNumber") != null) {
						mapEquipInfp.put("IsUnLoading", "true");
						mapEquipInfp.put("UnLoadBeginEndTime",
								mapUnLoadInfo.get("UnLoadRecord_BeginTime"));
						mapEquipInfp.put("UnLoadLotNumber",
								mapUnLoadInfo.get("UnLoadRecord_LotNumber"));
					}

					isDownLoadData = true;
				}
				// The record is written first and then reloaded into SysParameter, so strEquipType
				// and strEquip_ID used for the node request below come from this download.
				sqLite.UpdateEquitData(mapEquipInfp);
				sqLite.initSysParameter();

				ArrayList<NodeModel> listNode;

				// Type "1" uses the synchronised node list; "0" and any other value use the plain
				// node list.
				if ("0".equals(SysParameter.strEquipType)) { // 普通主机
					listNode = webservice
							.GetNodeInfo(SysParameter.strEquip_ID);
				} else if ("1".equals(SysParameter.strEquipType)) { // 同步桶主机
					listNode = webservice
							.GetSynchNodeInfo(SysParameter.strEquip_ID);
				} else {
					listNode = webservice
							.GetNodeInfo(SysParameter.strEquip_ID);
				}

				// A non-empty list is stored and updataCMD rebuilds the command queue from it;
				// otherwise a single default node command is queued.
				if (listNode != null && listNode.size() > 0) {

					sqLite.UpdateNodeData(listNode);
					sqLite.updataCMD();
				} else {
					// Layout: bytes 0-3 node number, 4-5 temperature upper limit, 6-7 lower limit,
					// 8-9 humidity upper limit, 10-11 lower limit, 12 zero. 1111111111 is below
					// 2^31, so it fits in the four bytes.
					byte[] data = new byte[13]; // 默认节点：节点号 1111111111，温度 0-100，湿度 0-100
					long nodeno = Long.parseLong("1111111111"); // 节点号
					byte[] byteNodeNo = DataUtil.intToFourByteArray(nodeno);
					data[0] = byteNodeNo[0];
					data[1] = byteNodeNo[1];
					data[2] = byteNodeNo[2];
					data[3] = byteNodeNo[3];

					// 温度上限
					int maxtem = 100;
					byte[] byteMaxTem = DataUtil.intToTwoByteArray(maxtem);
					data[4] = byteMaxTem[0];
					data[5] = byteMaxTem[1];
					// 温度下限
					int mintem = 0;
					byte[] byteMinTem = DataUtil.intToTwoByteArray(mintem);
					data[6] = byteMinTem[0];
					data[7] = byteMinTem[1];
					// 湿度上限
					int maxhem = 100;
					byte[] byteMaxHem = DataUtil.intToTwoByteArray(maxhem);
					data[8] = byteMaxHem[0];
					data[9] = byteMaxHem[1];
					// 湿度下限
					int minhem = 0;
					byte[] byteMinHem = DataUtil.intToTwoByteArray(minhem);
					data[10] = byteMinHem[0];
					data[11] = byteMinHem[1];
					data[12] = 0x00;
					// Replaces the whole command queue, so any commands queued before are dropped.
					SysParameter.NodeDataCmd = new LinkedList<byte[]>();
					SysParameter.NodeDataCmd.add(data);

				}

				// Copied into a final local so the UI runnable can read it.
				final boolean flag = isDownLoadData;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (pd != null) {
							pd.dismiss();
						}
						
						Toast toast = Toast.makeText(EquipSetActivity.this,
								"获取成功", Toast.LENGTH_SHORT);
						toast.show();
						
						MainActivity.strTvCarTxt = SysParameter.strEquip_Name;

						// Clears the service's node readings and redraws MainActivity's adapter
						// and view, so values from the old configuration disappear.
						BluetoothLeService.node.clear();
						if (MainActivity.sa != null) {
							MainActivity.sa.notifyDataSetChanged();
						}
						if (MainActivity.gv != null) {
							MainActivity.gv.invalidate();
						}
						// Sets isWriteCmd before writing "01" to "0xfff8"; a write exception only
						// shows a toast, and the rest of this runnable still runs.
						MainActivity.mBluetoothLeService.isWriteCmd = true;
						try {
							MainActivity.mBluetoothLeService
									.writeStringToGatt(
											"0xfff8",
											DataUtil.getBytesByString("01"));
						} catch (Exception e1) {
							Toast toast1 = Toast.makeText(EquipSetActivity.this,
									"下发配置失败", Toast.LENGTH_SHORT);
							toast1.show();
						}

						// The server-data thread starts only for Car_State "0" or "2".
						if (flag) {
							// 从服务器上下载订单数据
							MainActivity.mBluetoothLeService.mDownLoadServerDataThread = MainActivity.mBluetoothLeService.new downLoadServerDataThread();
							MainActivity.mBluetoothLeService.mDownLoadServerDataThread
									.start();
						}

						// Created on the UI thread, so it uses the main looper; message 1 copies
						// the reloaded vehicle, company, driver and phone values into the fields.
						MyHandler handler = new MyHandler();
						handler.obtainMessage(1).sendToTarget();
					}
				});
						
			} else {
				// Failure path: dismisses the dialog and reports that nothing could be fetched.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (pd != null) {
							pd.dismiss();
						}
						Toast toast = Toast.makeText(EquipSetActivity.this,
								"获取失败", Toast.LENGTH_SHORT);
						toast.show();
					}
				});
			}

		}
	}

	/**
	 * Returns "" when package "com.cyvevik.th_mobile_app" is not installed.
	 */
	private String getVersionName(Context context) {
		String version = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo("com.cyvevik.th_mobile_app", 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK result whose address differs from MainActivity.mDeviceAddress does
		// anything; picking the same device changes nothing.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {

				bundle = data.getExtras();
				Intent intent = new Intent();
				intent.setClass(EquipSetActivity.this, MainActivity.class);

				String strDeviceAddress = bundle.getString("resultAddress");
				String strDeviceName = bundle.getString("resultName");
				if (!(MainActivity.mDeviceAddress.equals(strDeviceAddress))) {

					// The old gateway's number is cleared because the new gateway will report its
					// own.
					tvEquipNo.setText("");
					// The old connection is closed before the address is swapped. isReBindService
					// marks that the service must be bound again to the new device.
					MainActivity.mBluetoothLeService.close(); // 先关闭旧的
					MainActivity.mDeviceAddress = strDeviceAddress;
					MainActivity.mDeviceName = strDeviceName;
					MainActivity.isReBindService = true;

					SysParameter.strBluetoothAddr = strDeviceAddress;
					SysParameter.strBluetoothName = strDeviceName;
					// Saves the new device name and address so they survive a restart.
					sqLite.update(SysParameter.strBluetoothName, SysParameter.strBluetoothAddr);

					pd = new ProgressDialog(this);
					pd.setMessage("正在更换网关...");
					// Unlike the download dialog this one can be cancelled, but the thread keeps
					// running either way.
					pd.setCancelable(true);
					pd.show();
					mChangeEquipThread = new changeEquipThread();
					mChangeEquipThread.start();

				}
				

			}
			break;
		}

		}
			
	/**
	 * Reads the equipment number from the newly chosen gateway and then performs the same download
	 * as WebThread for that number.
	 */
	private class changeEquipThread extends Thread {

		@Override
		public void run() {
			super.run();

			try {
				// Waits 1500 ms before clearing the number and issuing the first read.
				sleep(1500);
			} catch (InterruptedException e1) {

				e1.printStackTrace();
			}
			// Cleared so the loop below waits for a value the new gateway reports, not the old
			// one. Nothing in this class sets it to a non-empty value, so the loop can only end
			// early when it is set elsewhere.
			SysParameter.strEquip_No = null;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					pd.setMessage("正在读取网关编号.");
				}
			});
			// Errors from the read request are ignored; the loop sends it again.
			try {
				MainActivity.mBluetoothLeService
						.readCharacteristic("0xfff9");
			} catch (Exception e) {

			}

			// t1 is the time of the last read request and t2 is when waiting began.
			long t1 = System.currentTimeMillis();
			long t2 = System.currentTimeMillis();

			// Checks continuously with no sleep. Once more than 3000 ms have passed since the last
			// request it reads again, and after more than 10000 ms in total it shows a failure
			// toast and exits. For example, reads go out at about 0, 3001, 6002 and 9003 ms before
			// the wait gives up.
			while (true) {
				if (SysParameter.strEquip_No != null
						&& !("".equals(SysParameter.strEquip_No))) {
					break;
				}

				long t3 = System.currentTimeMillis();

				if (t3 - t1 > 3000) {
					Log.w(TAG, "---------------->3s");
					t1 = System.currentTimeMillis();
					try {
						MainActivity.mBluetoothLeService
								.readCharacteristic("0xfff9");
					} catch (Exception e) {

					}
				}

				if (t3 - t2 > 10000) {
					Log.w(TAG, "---------------->6s");

					runOnUiThread(new Runnable() {
						public void run() {

							Toast toast = Toast.makeText(EquipSetActivity.this,
									"设备编号读取失败", Toast.LENGTH_SHORT);
							toast.show();
							
						};
					});

					break;
				}

			}
			
			
			// If no number arrived, the else branch only resets the main screen's title and node
			// display.
			if (!(SysParameter.strEquip_No == null || SysParameter.strEquip_No
					.equals(""))) {
				
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pd.setMessage("正在下载设备信息.");
						tvEquipNo.setText(SysParameter.strEquip_No);
					}
				});

				// All local data is deleted and the new number is stored before the server is
				// asked, so old data is gone even if the download then fails.
				sqLite.deleteAllInfo();
				sqLite.insertEquipNo(SysParameter.strEquip_No,
						SysParameter.strBluetoothName,
						SysParameter.strBluetoothAddr);

				// Uses the stored server URL, not the address field on screen.
				webservice = new WebService(
						SysParameter.strEquip_No, SysParameter.strWebserviceUrl);
				webservice
						.GetEquipInforByEquipNo(SysParameter.strEquip_No);
				HashMap<String, String> mapEquipInfp = webservice
						.GetEquipInforByEquipNo(SysParameter.strEquip_No);
				String Equip_ID = null;
				if (mapEquipInfp != null && mapEquipInfp.size() > 0) {
					Equip_ID = mapEquipInfp.get("Equip_ID");
				}

				if (Equip_ID != null) {
					mapEquipInfp
							.put("WebserviceUrl", SysParameter.strWebserviceUrl);
					String carState = mapEquipInfp.get("Car_State");
					if ("0".equals(carState)) {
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
						// Unlike WebThread, the server-data thread starts here inside the state
						// branch, before UpdateEquitData stores the record.
						MainActivity.mBluetoothLeService.mDownLoadServerDataThread = MainActivity.mBluetoothLeService.new downLoadServerDataThread();
						MainActivity.mBluetoothLeService.mDownLoadServerDataThread
								.start();
					} else if ("1".equals(carState)) {
					} else if ("2".equals(carState)) {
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
						if (mapUnLoadInfo.get("SendLotNumber") != null) {
							mapEquipInfp.put("IsUnLoading", "true");
							mapEquipInfp.put("UnLoadBeginEndTime",
									mapUnLoadInfo.get("UnLoadRecord_BeginTime"));
							mapEquipInfp.put("UnLoadLotNumber",
									mapUnLoadInfo.get("UnLoadRecord_LotNumber"));
						}

						MainActivity.mBluetoothLeService.mDownLoadServerDataThread = MainActivity.mBluetoothLeService.new downLoadServerDataThread();
						MainActivity.mBluetoothLeService.mDownLoadServerDataThread
								.start();
					}
					// Same write-then-reload order as WebThread, so the node request sees the new
					// equipment type and ID.
					sqLite.UpdateEquitData(mapEquipInfp);
					sqLite.initSysParameter();
					
					ArrayList<NodeModel> listNode;

					if ("0".equals(SysParameter.strEquipType)) { // 普通主机
						listNode = webservice
								.GetNodeInfo(SysParameter.strEquip_ID);
					} else if ("1".equals(SysParameter.strEquipType)) { // 同步桶主机
						listNode = webservice
								.GetSynchNodeInfo(SysParameter.strEquip_ID);
					} else {
						listNode = webservice
								.GetNodeInfo(SysParameter.strEquip_ID);
					}

					if (listNode != null && listNode.size() > 0) {
						sqLite.UpdateNodeData(listNode);
						sqLite.updataCMD();
					} else {
						byte[] data = new byte[13]; // 默认节点：节点号 1111111111，温度 0-100，湿度 0-100
						long nodeno = Long.parseLong("1111111111"); // 节点号
						byte[] byteNodeNo = DataUtil.intToFourByteArray(nodeno);
						data[0] = byteNodeNo[0];
						data[1] = byteNodeNo[1];
						data[2] = byteNodeNo[2];
						data[3] = byteNodeNo[3];

						// 温度上限
						int maxtem = 100;
						byte[] byteMaxTem = DataUtil.intToTwoByteArray(maxtem);
						data[4] = byteMaxTem[0];
						data[5] = byteMaxTem[1];
						// 温度下限
						int mintem = 0;
						byte[] byteMinTem = DataUtil.intToTwoByteArray(mintem);
						data[6] = byteMinTem[0];
						data[7] = byteMinTem[1];
						// 湿度上限
						int maxhem = 100;
						byte[] byteMaxHem = DataUtil.intToTwoByteArray(maxhem);
						data[8] = byteMaxHem[0];
						data[9] = byteMaxHem[1];
						// 湿度下限
						int minhem = 0;
						byte[] byteMinHem = DataUtil.intToTwoByteArray(minhem);
						data[10] = byteMinHem[0];
						data[11] = byteMinHem[1];
						data[12] = 0x00;
						SysParameter.NodeDataCmd = new LinkedList<byte[]>();
						SysParameter.NodeDataCmd.add(data);

					}

					// This UI update is only posted; the write to "0xfff8" below runs on this
					// background thread and may finish before the runnable does.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (pd != null) {
								pd.dismiss();
							}
							
							MainActivity.strTvCarTxt = SysParameter.strEquip_Name;
							
							MyHandler handler = new MyHandler();
							handler.obtainMessage(1).sendToTarget();

							BluetoothLeService.node.clear();
							if (MainActivity.sa != null) {
								MainActivity.sa.notifyDataSetChanged();
							}
							if (MainActivity.gv != null) {
								MainActivity.gv.invalidate();
							}
							Toast toast = Toast.makeText(EquipSetActivity.this,
									"设备信息下载成功", Toast.LENGTH_SHORT);
							toast.show();
							
						}
					});

					// isWriteCmd is set before "01" is written, as in WebThread, but here from the
					// worker thread.
					MainActivity.mBluetoothLeService.isWriteCmd = true;
					try {
						MainActivity.mBluetoothLeService.writeStringToGatt(
								"0xfff8",
								DataUtil.getBytesByString("01"));
					} catch (Exception e1) {

						// A failed write clears the node display again and reports that the
						// configuration could not be sent.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								BluetoothLeService.node.clear();
								if (MainActivity.sa != null) {
									MainActivity.sa.notifyDataSetChanged();
								}
								if (MainActivity.gv != null) {
									MainActivity.gv.invalidate();
								}
								Toast toast = Toast.makeText(EquipSetActivity.this,
										"下发配置失败", Toast.LENGTH_SHORT);
								toast.show();
							}
						});
					}
				} else {
					// The server knew no such equipment: the dialog is closed, the title reverts
					// to the default text and the node display is cleared.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (pd != null) {
								pd.dismiss();
							}
							MyHandler handler = new MyHandler();
							handler.obtainMessage(1).sendToTarget();

							MainActivity.strTvCarTxt = "我的监控";

							BluetoothLeService.node.clear();
							if (MainActivity.sa != null) {
								MainActivity.sa.notifyDataSetChanged();
							}
							if (MainActivity.gv != null) {
								MainActivity.gv.invalidate();
							}
							
							Toast toast = Toast.makeText(EquipSetActivity.this,
									"设备信息下载失败", Toast.LENGTH_SHORT);
							toast.show();
							
						}
					});
				}

			} else {

				// No number was read: the dialog is closed and the main screen reverts to its
				// default title with no nodes.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (pd != null) {
							pd.dismiss();
						}
						MainActivity.strTvCarTxt = "我的监控";
						BluetoothLeService.node.clear();
						if (MainActivity.sa != null) {
							MainActivity.sa.notifyDataSetChanged();
						}
						if (MainActivity.gv != null) {
							MainActivity.gv.invalidate();
						}
					}
				});
			}
		}
	}

	// 使用handler更新数据
	class MyHandler extends Handler {

		/**
		 * Uses the looper of the thread that creates it; both callers create it on the UI thread.
		 */
		public MyHandler() {
		}

		/**
		 * Lets a caller choose the looper that messages are delivered on.
		 */
		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 1 refreshes the four informational fields from SysParameter; 2 refreshes the
			// equipment number, though nothing in this class sends 2.
			switch (msg.what) {
			case 1:
				EquipSetActivity.this.tvCarNo.setText(SysParameter.strEquip_Name);
				EquipSetActivity.this.tvCompanyName
						.setText(SysParameter.strCompanyName);
				EquipSetActivity.this.tvDriverName
						.setText(SysParameter.strDriverName);
				EquipSetActivity.this.tvCellPhoneNo
						.setText(SysParameter.strCellPhoneNo);
				break;
			case 2:
				EquipSetActivity.this.tvEquipNo.setText(SysParameter.strEquip_No);
				break;
			}
		}
	}

}
