/*
 * Shows a settings screen whose rows open other screens, plus two rows that switch the gateway
 * type between "0" (the row holding typecar_btn) and "1" (the row holding typebox_btn). A switch
 * is refused while SysParameter.strIsSending is "true". Otherwise, once the user confirms, it
 * wipes local nodes and orders, stores the new type and moves the check icon. When a web service
 * URL is set, it then runs WebThread behind a progress dialog. WebThread pulls equipment, send,
 * order and node data through WebService into SQLite off the UI thread. It then posts back to
 * dismiss the dialog, reset MainActivity's node display and write a command over BLE. State is
 * shared through static fields of SysParameter, MainActivity and BluetoothLeService rather than
 * through arguments.
 */
package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bluetoothlegatt.BluetoothLeService;
import com.cyvevik.biz.WebService;
import com.cyvevik.model.NodeModel;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.cyvevik.util.DataUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/*
 * 个人中心界面
 * 提供网关类型切换及各设置页面入口*/
public class PersonalCenterActivity extends Activity {
	ImageButton ibtn_personalcenter_back;
	LinearLayout layout_gatewayset;
	ScrollView scroll_personalcenter;
	LinearLayout layout_appsysset;
	LinearLayout layout_printblueset;
	LinearLayout layout_about;
	LinearLayout layout_userfeedback;
	LinearLayout layout_messageremind;
	private SQLite sqLite;
	/**
	 * Created by a confirm handler just before WebThread starts and dismissed from WebThread's
	 * UI-thread callbacks; it is null until the first switch, which is why those callbacks check
	 * for null.
	 */
	private ProgressDialog pd;
	TextView typecar_btn;// 车载按钮
	TextView typebox_btn;
	LinearLayout layout_choosecar;
	LinearLayout layout_choosebox;
	/**
	 * Assigned only inside WebThread.run, on the background thread.
	 */
	private WebService webservice;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personalcenter);
		// Reset each time this screen is created; the confirm handlers set it to true after a
		// switch, even when updateEquipType fails.
		MainActivity.isChangeEquipType = false;
		sqLite = SQLite.getInstance(this);
		ibtn_personalcenter_back = (ImageButton) findViewById(R.id.ibtn_personalcenter_back);
		layout_gatewayset = (LinearLayout) findViewById(R.id.layout_gatewayset);
		scroll_personalcenter = (ScrollView) findViewById(R.id.scroll_personalcenter);
		layout_appsysset = (LinearLayout) findViewById(R.id.layout_appsysset);
		layout_printblueset = (LinearLayout) findViewById(R.id.layout_printblueset);
		layout_about = (LinearLayout) findViewById(R.id.layout_about);
		layout_userfeedback = (LinearLayout) findViewById(R.id.layout_userfeedback);
		layout_messageremind = (LinearLayout) findViewById(R.id.layout_messageremind);
		layout_choosecar = (LinearLayout) findViewById(R.id.layout_choosecar);
		typecar_btn = (TextView) findViewById(R.id.typecar_btn);
		layout_choosebox = (LinearLayout) findViewById(R.id.layout_choosebox);
		typebox_btn = (TextView) findViewById(R.id.typebox_btn);
		layout_choosecar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A tap on the already selected type does nothing; for example, with strEquipType
				// "0" only the box row reacts to clicks.
				if (!SysParameter.strEquipType.equals("0")) {
					// The check happens when the row is tapped, so a switch is not possible while
					// a shipment is in progress.
					if (SysParameter.strIsSending.equals("true")) {

						Toast toast = Toast.makeText(PersonalCenterActivity.this,
								"正在发货,不能切换.", Toast.LENGTH_SHORT);
						toast.show();
					} else {
						Builder builder = new AlertDialog.Builder(PersonalCenterActivity.this);

						builder.setTitle("切换网关类型将删除本地探头和订单信息,是否确认切换？")
								.setIcon(android.R.drawable.ic_dialog_info).setCancelable(true)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Nodes and orders are deleted, and the in-memory node
										// list is emptied, before the type is written, so they are
										// gone even if updateEquipType returns false.
										sqLite.DeleteAllNodeAndOrder();
										SysParameter.listNodeInfo = new ArrayList<>();
										// Memory and icons change only when the database write
										// succeeds. The chosen row gets ico_choose and the other
										// gets ico_unchoose, each given bounds from its minimum
										// size because setCompoundDrawables draws a drawable only
										// within bounds already set on it.
										if (sqLite.updateEquipType("0") == true) {
											SysParameter.strEquipType = "0";
											Drawable drawable = typecar_btn.getResources()
													.getDrawable(R.drawable.ico_choose);
											drawable.setBounds(0, 0, drawable.getMinimumWidth(),
													drawable.getMinimumHeight());
											typecar_btn.setCompoundDrawables(null, null, drawable, null);
											Drawable drawable1 = typebox_btn.getResources().getDrawable(
													R.drawable.ico_unchoose);
											drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
													drawable1.getMinimumHeight());
											typebox_btn.setCompoundDrawables(null, null, drawable1, null);
										}
										MainActivity.isChangeEquipType = true;

										// Without a configured URL no download runs and no
										// progress dialog appears; only the local wipe and type
										// change take effect.
										if (SysParameter.strWebserviceUrl != null
												&& !"".equals(SysParameter.strWebserviceUrl)) {
											// The dialog is not cancelable, so it stays up until
											// WebThread dismisses it from its success branch or
											// its failure branch.
											pd = new ProgressDialog(PersonalCenterActivity.this);
											pd.setMessage("正在下载.");
											pd.setCancelable(false);
											pd.show();
											webThread = new WebThread();
											webThread.start();
										} 
									}
								}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										try {
											// Reaches the private mShowing field declared on the
											// dialog's superclass through reflection. If the field
											// is missing or cannot be set, the exception is only
											// printed and dismiss is skipped.
											Field field = dialog
													.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											//   将mShowing变量设为true，使dismiss能关闭对话框
											field.set(dialog, true);
											dialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								})
	
								.show();
					}
				}

			}
		});
		// Returning false leaves the event unconsumed, so the click listener above still fires;
		// this listener only swaps the pressed background on ACTION_DOWN and restores white on
		// ACTION_UP.
		layout_choosecar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layout_choosecar.setBackgroundResource(R.drawable.bg_set_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					layout_choosecar.setBackgroundColor(Color.WHITE);
				}
				return false;
			}
		});

		layout_choosebox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the car row handler with the values swapped: it acts only when the
				// type is not "1", and it writes "1".
				if (!SysParameter.strEquipType.equals("1")) {
					if (SysParameter.strIsSending.equals("true")) {

						Toast toast = Toast.makeText(PersonalCenterActivity.this,
								"正在发货,不能切换.", Toast.LENGTH_SHORT);
						toast.show();
					} else {
						Builder builder = new AlertDialog.Builder(PersonalCenterActivity.this);

						builder.setTitle("切换网关类型将删除本地探头和订单信息,是否确认切换？")
								.setIcon(android.R.drawable.ic_dialog_info).setCancelable(true)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										sqLite.DeleteAllNodeAndOrder();
										SysParameter.listNodeInfo = new ArrayList<>();
										// Here typebox_btn gets ico_choose and typecar_btn gets
										// ico_unchoose, the reverse of the car handler.
										if (sqLite.updateEquipType("1") == true) {
											SysParameter.strEquipType = "1";
											Drawable drawable = typecar_btn.getResources()
													.getDrawable(R.drawable.ico_unchoose);
											drawable.setBounds(0, 0, drawable.getMinimumWidth(),
													drawable.getMinimumHeight());
											typecar_btn.setCompoundDrawables(null, null, drawable, null);
											Drawable drawable1 = typebox_btn.getResources().getDrawable(
													R.drawable.ico_choose);
											drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
													drawable1.getMinimumHeight());
											typebox_btn.setCompoundDrawables(null, null, drawable1, null);
										}
										MainActivity.isChangeEquipType = true;

										if (SysParameter.strWebserviceUrl != null
												&& !"".equals(SysParameter.strWebserviceUrl)) {
											pd = new ProgressDialog(PersonalCenterActivity.this);
											pd.setMessage("正在下载.");
											pd.setCancelable(false);
											pd.show();
											webThread = new WebThread();
											webThread.start();
										} 
									}
								}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										try {
											Field field = dialog
													.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											//   将mShowing变量设为true，使dismiss能关闭对话框
											field.set(dialog, true);
											dialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								})

								.show();
					}
				}

			}
		});
		layout_choosebox.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layout_choosebox.setBackgroundResource(R.drawable.bg_set_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					layout_choosebox.setBackgroundColor(Color.WHITE);
				}
				return false;
			}
		});

		ibtn_personalcenter_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		layout_gatewayset.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this, EquipSetActivity.class);
				// Request code 1 is passed, but onActivityResult only forwards to super, so
				// whatever EquipSetActivity returns is not acted on in this class.
				PersonalCenterActivity.this.startActivityForResult(intent, 1);
			}
		});
		layout_gatewayset.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layout_gatewayset.setBackgroundResource(R.drawable.bg_set_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					layout_gatewayset.setBackgroundColor(Color.WHITE);
				}
				return false;
			}
		});
		layout_messageremind.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this, MessRemindFragmentTab.class);
				PersonalCenterActivity.this.startActivityForResult(intent, 1);
			}
		});
		layout_messageremind.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layout_messageremind.setBackgroundResource(R.drawable.bg_set_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					layout_messageremind.setBackgroundColor(Color.WHITE);
				}
				return false;
			}
		});
		// The row listeners react only to ACTION_DOWN and ACTION_UP, so a press that ends any
		// other way would leave a row shaded. Any touch the scroll view sees repaints all eight
		// rows white; returning false keeps scrolling working.
		scroll_personalcenter.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				layout_gatewayset.setBackgroundColor(Color.WHITE);
				layout_appsysset.setBackgroundColor(Color.WHITE);
				layout_printblueset.setBackgroundColor(Color.WHITE);
				layout_about.setBackgroundColor(Color.WHITE);
				layout_userfeedback.setBackgroundColor(Color.WHITE);
				layout_messageremind.setBackgroundColor(Color.WHITE);
				layout_choosecar.setBackgroundColor(Color.WHITE);
				layout_choosebox.setBackgroundColor(Color.WHITE);
				return false;
			}
		});
		layout_appsysset.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this, AppSysSetActivity.class);
				// Opened with plain startActivity, unlike the gateway and message rows, so no
				// result is requested.
				PersonalCenterActivity.this.startActivity(intent);
			}
		});
		layout_appsysset.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layout_appsysset.setBackgroundResource(R.drawable.bg_set_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					layout_appsysset.setBackgroundColor(Color.WHITE);
				}
				return false;
			}
		});
		layout_printblueset.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this, PrintBlueSetActivity.class);
				PersonalCenterActivity.this.startActivity(intent);
			}
		});
		layout_printblueset.setOnTouchListener(new OnTouchListener() {
			// 代码设置点击效果
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layout_printblueset.setBackgroundResource(R.drawable.bg_set_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					layout_printblueset.setBackgroundColor(Color.WHITE);
				}
				return false;
			}
		});
		layout_about.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this, AboutActivity.class);
				PersonalCenterActivity.this.startActivity(intent);
			}
		});
		layout_about.setOnTouchListener(new OnTouchListener() {
			// 代码设置点击效果
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layout_about.setBackgroundResource(R.drawable.bg_set_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					layout_about.setBackgroundColor(Color.WHITE);
				}
				return false;
			}
		});
		layout_userfeedback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this, UserFeedBackActivity.class);
				PersonalCenterActivity.this.startActivity(intent);
			}
		});
		layout_userfeedback.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layout_userfeedback.setBackgroundResource(R.drawable.bg_set_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					layout_userfeedback.setBackgroundColor(Color.WHITE);
				}
				return false;
			}
		});
		// Sets the initial check icons from the stored type. A value other than "0" or "1" leaves
		// both rows without a check or uncheck icon.
		if ("0".equals(SysParameter.strEquipType)) {
			Drawable drawable = typecar_btn.getResources().getDrawable(R.drawable.ico_choose);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			typecar_btn.setCompoundDrawables(null, null, drawable, null);
			Drawable drawable1 = typebox_btn.getResources().getDrawable(R.drawable.ico_unchoose);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
			typebox_btn.setCompoundDrawables(null, null, drawable1, null);
		} else if ("1".equals(SysParameter.strEquipType)) {
			Drawable drawable = typecar_btn.getResources().getDrawable(R.drawable.ico_unchoose);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			typecar_btn.setCompoundDrawables(null, null, drawable, null);
			Drawable drawable1 = typebox_btn.getResources().getDrawable(R.drawable.ico_choose);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
			typebox_btn.setCompoundDrawables(null, null, drawable1, null);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds the most recent download thread; each confirmed switch with a URL replaces it with a
	 * new one.
	 */
	private WebThread webThread;

	/**
	 * Runs the server download for the new gateway type: equipment lookup, then send and order
	 * data depending on Car_State, then node data. Results are written to SQLite, and the thread
	 * finishes by posting a Runnable to the UI thread for both success and failure.
	 */
	private class WebThread extends Thread {
		@Override
		public void run() {
			super.run();
			String strWebAddr="";
			// Uses the configured address, or the fixed default when strWebserviceUrl is null or
			// empty.
			if (!(SysParameter.strWebserviceUrl==null||SysParameter.strWebserviceUrl.equals(""))) {
				strWebAddr=SysParameter.strWebserviceUrl;
			}
			else
			{
				strWebAddr="http://th-server.example:7070";
			}
			// The equipment number is used both as the constructor argument and as the lookup key.
			webservice = new WebService(SysParameter.strEquip_No, strWebAddr);
			webservice.GetEquipInforByEquipNo(SysParameter.strEquip_No);
			HashMap<String, String> mapEquipInfp = webservice.GetEquipInforByEquipNo(SysParameter.strEquip_No);
			String Equip_ID = null;
			// A null or empty map leaves Equip_ID null, which sends control to the failure branch
			// at the end.
			if (mapEquipInfp != null && mapEquipInfp.size() > 0) {
				Equip_ID = mapEquipInfp.get("Equip_ID");
			}
			if (Equip_ID != null) {
				boolean isDownLoadData = false;
				// The address actually used is added to the equipment map so that UpdateEquitData
				// receives it with the other fields.
				mapEquipInfp.put("WebserviceUrl",strWebAddr);
				String carState = mapEquipInfp.get("Car_State");
				// Only Car_State "0" and "2" fetch send data and set isDownLoadData; "1" and any
				// other value skip straight to saving the equipment map.
				if ("0".equals(carState)) {
					HashMap<String, String> mapSendInfo = webservice.GetServerSendInfoCarId(Equip_ID);
					mapEquipInfp.put("BatchNo", mapSendInfo.get("SendRecord_LotNumber"));
					mapEquipInfp.put("IsSending", "true");
					mapEquipInfp.put("SendDate", mapSendInfo.get("SendRecord_BeginTime"));
					// The batch number from the send record selects the orders, and each order row
					// is inserted into SQLite one by one.
					ArrayList<HashMap<String, String>> orderList = webservice.GetServerOrderInfoByLotNum(mapSendInfo.get("SendRecord_LotNumber"));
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
					ArrayList<HashMap<String, String>> orderList = webservice.GetServerOrderInfoByLotNum(mapSendInfo.get("SendRecord_LotNumber"));
					if (orderList.size() > 0) {
						for (HashMap<String, String> hashMap : orderList) {
							sqLite.insertServerOrder(
									hashMap.get("Order__LotNumber"),
									hashMap.get("Order_No"),
									hashMap.get("Order_BeginTime"),
									hashMap.get("Order_EndTime"));
						}
					}

					// Branch "2" additionally looks up an unload record for the same batch; the
					// unloading fields are added only when that record's SendLotNumber is present.
					HashMap<String, String> mapUnLoadInfo = webservice.GetServerUnLoadRecordByLotNum(mapSendInfo.get("SendRecord_LotNumber"));
					if (mapUnLoadInfo.get("SendLotNumber") != null) {
						mapEquipInfp.put("IsUnLoading", "true");
						mapEquipInfp.put("UnLoadBeginEndTime",mapUnLoadInfo.get("UnLoadRecord_BeginTime"));
						mapEquipInfp.put("UnLoadLotNumber",mapUnLoadInfo.get("UnLoadRecord_LotNumber"));
					}
					isDownLoadData = true;
				}
				// Runs for every Car_State. initSysParameter is called after this write and before
				// strEquipType and strEquip_ID are read below, so that order of calls is kept
				// here.
				sqLite.UpdateEquitData(mapEquipInfp);
				sqLite.initSysParameter();

				ArrayList<NodeModel> listNode = null;
				// Type "1" reads nodes with GetSynchNodeInfo; "0" and any other value use
				// GetNodeInfo.
				if ("0".equals(SysParameter.strEquipType)) {
					listNode = webservice.GetNodeInfo(SysParameter.strEquip_ID);
				} else if ("1".equals(SysParameter.strEquipType)) {
					listNode = webservice.GetSynchNodeInfo(SysParameter.strEquip_ID);
				} else {
					listNode = webservice.GetNodeInfo(SysParameter.strEquip_ID);
				}
				// With at least one node, the nodes are saved and updataCMD is called; otherwise a
				// single default command is built below and replaces the queue.
				if (listNode != null && listNode.size() > 0) {
					sqLite.UpdateNodeData(listNode);
					sqLite.updataCMD();
				} else {
					// 无探头信息时下发默认配置命令
					byte[] data = new byte[13];
					byte[] byteNodeNo = DataUtil.intToFourByteArray(Long.parseLong("1111111111"));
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
					// A new LinkedList is assigned, so any queued commands are dropped and this
					// default command is the only entry.
					SysParameter.NodeDataCmd=new LinkedList<>();
					SysParameter.NodeDataCmd.add(data);
				}
				// Copied into a final local because the anonymous Runnable can only capture final
				// or effectively final locals, and isDownLoadData is reassigned above.
				final boolean flag = isDownLoadData;
				// The dialog, toast, list adapter and grid belong to the UI thread, so all of this
				// work is posted there instead of running on WebThread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (pd != null)
							pd.dismiss();
						Toast toast = Toast.makeText(PersonalCenterActivity.this, "获取成功", Toast.LENGTH_SHORT);
						toast.show();
						// 清除默认数据
						BluetoothLeService.node.clear();
						MainActivity.sa.notifyDataSetChanged();
						MainActivity.gv.invalidate();
						// isWriteCmd is raised before the write. If writeStringToGatt throws, only
						// a toast reports it, and the download below still starts when flag is
						// set.
						MainActivity.mBluetoothLeService.isWriteCmd = true;
						try {
							MainActivity.mBluetoothLeService.writeStringToGatt("0xfff8", DataUtil.getBytesByString("01"));
						} catch (Exception ex) {
							Toast toast2 = Toast.makeText(PersonalCenterActivity.this, "下发配置失败", Toast.LENGTH_SHORT);
							toast2.show();
						}
						// flag is true only when Car_State was "0" or "2".
						if (flag) {
							// 开始下载服务器数据
							MainActivity.mBluetoothLeService.mDownLoadServerDataThread = MainActivity.mBluetoothLeService.new downLoadServerDataThread();
							MainActivity.mBluetoothLeService.mDownLoadServerDataThread.start();
						}
					}
				});
			} else {
				// Reached when the equipment lookup gave no Equip_ID; nothing is written to SQLite
				// and the dialog is only dismissed.
				runOnUiThread(new Runnable() {
					public void run() {
						if (pd != null)
							pd.dismiss();
						Toast toast = Toast.makeText(PersonalCenterActivity.this, "获取失败", Toast.LENGTH_SHORT);
						toast.show();

					}
				});

			}
		}
	}
}
