/*
 * Lists the not-yet-signed orders of one node, picked by the "NO" intent extra, in a grid whose
 * first row works as a select-all switch, and lets the user add or delete orders. Orders come in
 * either through the QR scanner activity or a typed number in a dialog. A typed number is written
 * straight to SQLite when SysParameter.strIsSending is "false"; otherwise SyncAddOrderNoThread
 * stores it, tags it with the current batch, uploads it and keeps failed uploads in a fail table.
 * Deletion works only while strIsSending is "false" and removes every checked row. After each
 * change refurbishGridview replaces the shared orderInfo list and adapter sa, and the click
 * handlers read whichever list is current.
 */
package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevik.biz.WebService;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.cyvevik.zxingqrcode.Zxing.CaptureActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
* 文件描述：点位订单管理
*/
public class NodeOrderManageActivity extends Activity {

	private GridView gvOrderInfo;// 运单信息界面
	private ImageButton ibtnAddOrder;// 添加运单
	private ImageButton ibtnBack;// 返回
	private Button btnDelOrder;// 删除运单
	private PopupWindow popupWindow; // 选取运单号的方式

	private ProgressDialog pd; // 进度条声明
	/**
	 * The node number from the launching intent; strNodeId is looked up from it and is the id
	 * written with every added order and passed to the scanner.
	 */
	private String strNodeNo;// 点位编号
	private String strNodeId = null;
	private TextView ordermanagetitle; // 点位信息

	SimpleAdapter sa;
	/**
	 * Each row map holds "OrderNo" and a Boolean "OrderChoose"; the click and delete handlers
	 * treat index 0 as the select-all row and real orders as indexes 1 and up.
	 */
	private ArrayList<HashMap<String, Object>> orderInfo;

	private SQLite sqLite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ordermanagecar);
		// 获得SQLite数据库
		sqLite = SQLite.getInstance(this);

		// 得到屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 屏幕宽度
		int widthPixels = dm.widthPixels;
		// 屏幕高度
		int heightPixels = dm.heightPixels;

		// 上一个界面传过来点位对象的NO
		Intent intent = this.getIntent();
		strNodeNo = intent.getStringExtra("NO");
		String strNodeName = intent.getStringExtra("NAME");// 点位名称

		strNodeId = sqLite.getNodeIdByNodeNo(strNodeNo);
		// With no node id for the given number the activity is closed, since every add and the
		// order query need that id.
		if (strNodeId == null || "".equals(strNodeId)) {
			finish();
		}

		ordermanagetitle = (TextView) findViewById(R.id.ordermanagetitle);
		ibtnAddOrder = (ImageButton) findViewById(R.id.ibtn_add_order);
		ibtnBack = (ImageButton) findViewById(R.id.ibtn_ordermanagecar_back);
		btnDelOrder = (Button) findViewById(R.id.btn_deleteorder);
		gvOrderInfo = (GridView) findViewById(R.id.gvCarOrderInfo);
		ordermanagetitle.setText(strNodeName);

		ibtnAddOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ibtnAddOrder.setImageResource(R.drawable.top_add_down);

				// 加载popwindow容器
				View popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popwin_addorder, null, false);
				// 定义PopupWindow对象
				popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

				// 显示PopupWindow
				popupWindow.showAsDropDown(v);

				// 触摸弹窗时关闭弹窗
				popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Dismissing also swaps the add button back to its normal image, undoing
						// the pressed image set when the popup opened.
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							popupWindow = null;
							ibtnAddOrder.setImageResource(R.drawable.top_add_up);
						}
						return false;
					}

				});

				// 二维码扫描
				popupWindow_view.findViewById(R.id.btn_scanCode).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The scanner gets the type tag "addnodeorder" plus node number and id,
						// and this activity finishes, so the grid is rebuilt by a new launch
						// afterwards.
						Intent i = new Intent();
						i.setClass(NodeOrderManageActivity.this, CaptureActivity.class);
						Bundle b = new Bundle();
						b.putString("type", "addnodeorder");
						b.putString("nodeno", strNodeNo);
						b.putString("nodeid", strNodeId);
						i.putExtras(b);
						startActivity(i);
						NodeOrderManageActivity.this.finish();
					}
				});

				// 手动输入
				popupWindow_view.findViewById(R.id.btn_handmomt).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							popupWindow = null;
							ibtnAddOrder.setImageResource(R.drawable.top_add_up);
						}

						// Numeric input only, on one line, so an order number holds digits only.
						final EditText etOrderNo = new EditText(NodeOrderManageActivity.this);
						etOrderNo.setInputType(InputType.TYPE_CLASS_NUMBER);
						etOrderNo.setLines(1);
						new AlertDialog.Builder(NodeOrderManageActivity.this).setTitle("请输入运单号").setIcon(android.R.drawable.ic_dialog_info).setCancelable(true)
								.setView(etOrderNo).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										String strOrderNo = etOrderNo.getText().toString();

										/* 设备信息为空，不能添加 */
										if (SysParameter.strEquip_ID == null) {
											Toast toast = Toast.makeText(NodeOrderManageActivity.this, "设备信息有误，添加失败，请重新同步", Toast.LENGTH_SHORT);
											toast.show();
										} else if (!strOrderNo.equals("")) {
											if (!sqLite.existOrderNo(strOrderNo)) {

												// strIsSending is compared as text; only the exact
												// string "false" takes the local-only add with state
												// "0", any other value takes the upload path.
												if (SysParameter.strIsSending.equals("false")) {
													sqLite.addOrderInfo(strOrderNo, "0", SysParameter.strEquipType, strNodeId);
													refurbishGridview();

													// 对话框不消失
													Field field;
													try {
														// Setting the Dialog superclass field mShowing to
														// false makes the following dismiss() do nothing, so
														// the input dialog stays open for the next number; a
														// missing field only prints the stack trace.
														field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
														field.setAccessible(true);
														try {
															field.set(dialog, false);
														} catch (IllegalArgumentException e) {
															e.printStackTrace();
														} catch (IllegalAccessException e) {
															e.printStackTrace();
														}
														dialog.dismiss();
													} catch (NoSuchFieldException e) {
														e.printStackTrace();
													}
													// Clearing the box lets the user type the next order
													// straight away in the same dialog.
													etOrderNo.setText(null);

													Toast toast = Toast.makeText(NodeOrderManageActivity.this, "添加成功", Toast.LENGTH_SHORT);
													toast.show();
												} else {
													// 对话框消失
													Field field;
													try {
														field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
														field.setAccessible(true);
														try {
															// Here mShowing is set back to true so dismiss()
															// really closes the dialog before the progress
															// dialog appears.
															field.set(dialog, true);
														} catch (IllegalArgumentException e) {
															e.printStackTrace();
														} catch (IllegalAccessException e) {
															e.printStackTrace();
														}
														dialog.dismiss();
													} catch (NoSuchFieldException e) {
														e.printStackTrace();
													}
													// The progress dialog cannot be cancelled; it stays
													// until SyncAddOrderNoThread dismisses it when its
													// work is done.
													pd = new ProgressDialog(NodeOrderManageActivity.this);
													pd.setMessage("请稍等");
													pd.setCancelable(false);
													pd.show();

													etOrderNo.setText(null);
													// The number is captured before the box is cleared,
													// so the thread gets the typed value.
													new SyncAddOrderNoThread(strOrderNo).start();
												}
											} else {
												// 对话框不消失
												Field field;
												try {
													field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
													field.setAccessible(true);
													try {
														field.set(dialog, false);
													} catch (IllegalArgumentException e) {
														e.printStackTrace();
													} catch (IllegalAccessException e) {
														e.printStackTrace();
													}
													dialog.dismiss();
												} catch (NoSuchFieldException e) {
													e.printStackTrace();
												}
												Toast toast = Toast.makeText(NodeOrderManageActivity.this, "运单号已存在", Toast.LENGTH_SHORT);
												toast.show();
											}
										} else {
											// 对话框不消失
											Field field;
											try {
												field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
												field.setAccessible(true);
												try {
													field.set(dialog, false);
												} catch (IllegalArgumentException e) {
													e.printStackTrace();
												} catch (IllegalAccessException e) {
													e.printStackTrace();
												}
												dialog.dismiss();
											} catch (NoSuchFieldException e) {
												e.printStackTrace();
											}
											Toast toast = Toast.makeText(NodeOrderManageActivity.this, "请输入运单号", Toast.LENGTH_SHORT);
											toast.show();
										}
									}
								}).setNegativeButton("返回", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 对话框消失
								Field field;
								try {
									field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									try {
										// The flag may have been left false by an earlier add, so
										// it is restored to true here so that "返回" actually closes
										// the dialog.
										field.set(dialog, true);
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								} catch (NoSuchFieldException e) {
									e.printStackTrace();
								}

							}
						}).show();
					}
				});

			}
		});

		// 删除运单
		btnDelOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!SysParameter.strIsSending.equals("false")) {
					Toast toast = Toast.makeText(NodeOrderManageActivity.this, "已发货不能删除运单", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					String strOrderNo = "";
					// Starts at 1 so the select-all row is never sent for deletion.
					for (int i = 1; i < orderInfo.size(); i++) {
						if ((Boolean) orderInfo.get(i).get("OrderChoose")) {
							strOrderNo += "'" + orderInfo.get(i).get("OrderNo") + "',";
						}
					}
					if (strOrderNo != "") {
						// Drops the trailing comma: choosing orders 11 and 22 builds "'11','22',",
						// which becomes "'11','22'".
						strOrderNo = strOrderNo.substring(0, strOrderNo.length() - 1);
						final String ordernos = strOrderNo;
						new AlertDialog.Builder(NodeOrderManageActivity.this).setTitle("是否确定删除？").setIcon(android.R.drawable.ic_dialog_info).setCancelable(true)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The whole quoted, comma-joined list goes to
										// deleteOrderInfo in one call, then the grid is reloaded
										// from the database.
										sqLite.deleteOrderInfo(ordernos);
										refurbishGridview();
										Toast toast = Toast.makeText(NodeOrderManageActivity.this, "删除成功", Toast.LENGTH_SHORT);
										toast.show();
									}
								}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 对话框消失
										Field field;
										try {
											field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
											field.setAccessible(true);
											try {
												field.set(dialog, true);
											} catch (IllegalArgumentException e) {
												e.printStackTrace();
											} catch (IllegalAccessException e) {
												e.printStackTrace();
											}
											dialog.dismiss();
										} catch (NoSuchFieldException e) {
											e.printStackTrace();
										}
									}
								}).show();
					} else {
						Toast toast = Toast.makeText(NodeOrderManageActivity.this, "请选择运单", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			}
		});

		// 监听返回按钮
		ibtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NodeOrderManageActivity.this.finish();// 结束自己这个Activity
			}
		});

		gvOrderInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping row 0 flips its own flag and copies the new value to every other row, so
				// all rows end up checked or all unchecked.
				if (position == 0) {
					if ((Boolean) orderInfo.get(position).get("OrderChoose")) {
						orderInfo.get(position).put("OrderChoose", false);
						for (int i = 1; i < orderInfo.size(); i++) {
							orderInfo.get(i).put("OrderChoose", false);
						}
					} else {
						orderInfo.get(position).put("OrderChoose", true);
						for (int i = 1; i < orderInfo.size(); i++) {
							orderInfo.get(i).put("OrderChoose", true);
						}
					}
					sa.notifyDataSetChanged();
				} else {
					// Any other row toggles only itself; row 0 is not updated, so it can disagree
					// with the rows below it.
					if ((Boolean) orderInfo.get(position).get("OrderChoose")) {
						orderInfo.get(position).put("OrderChoose", false);
					} else {
						orderInfo.get(position).put("OrderChoose", true);
					}
					sa.notifyDataSetChanged();
				}
			}
		});

		// The first load runs after all listeners are set; the handlers above only read orderInfo
		// when the user taps.
		refurbishGridview();
	}

	private void refurbishGridview() {
		// 获取车运单信息
		orderInfo = sqLite.getNotSignOrderInfoByNodeId(strNodeId);
		// The two keys map in order onto the order-number text and the checkbox view of each grid
		// item.
		sa = new SimpleAdapter(this, orderInfo, R.layout.item_ordermanagecargv, new String[] { "OrderNo", "OrderChoose" }, new int[] { R.id.orderno, R.id.orderchoose });
		gvOrderInfo.setAdapter(sa);
	}

	/**
	 * Runs the upload-path add off the UI thread, since it makes a web service call.
	 */
	private class SyncAddOrderNoThread extends Thread {
		private String orderNo;

		public SyncAddOrderNoThread() {
		}

		public void setOrderNo(String orderNo) {
			this.orderNo = orderNo;
		}

		public SyncAddOrderNoThread(String orderNo) {
			this.orderNo = orderNo;
		}

		@Override
		public void run() {
			super.run();

			WebService webservice = new WebService(SysParameter.strEquip_No, SysParameter.strWebserviceUrl);
			// 获得当前日期时间串（用于存表）
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String orderNowTime = sdf.format(new Date());
			// 运单号添加入库
			sqLite.addOrderInfo(orderNo, "1", SysParameter.strEquipType, strNodeId);
			// 更新运单表中新增的运单
			sqLite.updateAddBatchNo(SysParameter.strBatchNo, orderNo, orderNowTime);

			// 上传新增运单号，若失败，存入失败表
			if (!webservice.UpLoadOrderNos(SysParameter.strEquip_ID, SysParameter.strBatchNo, orderNo + "," + SysParameter.strEquipType + "," + strNodeId + "#", orderNowTime)) {
				sqLite.insertOrderInfoToFailTb(orderNo, SysParameter.strEquipType, strNodeId, orderNowTime);
			}
			// 用UI线程提示消息
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(NodeOrderManageActivity.this, "添加成功", Toast.LENGTH_SHORT);
					toast.show();
					refurbishGridview();
				}

			});

			// pd is dismissed after the UI update is posted; it is null only if no upload-path add
			// has run yet.
			if (pd != null) {
				pd.dismiss();
			}
		}

	}

}
