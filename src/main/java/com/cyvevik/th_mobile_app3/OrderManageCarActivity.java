/*
 * Lists locally stored order numbers in a grid where rows can be ticked. The user can add numbers
 * by scanning or by typing, and can delete the ticked ones. Each add or delete goes through the
 * SQLite singleton and is followed by refurbishGridview, which reloads orderInfo and binds a new
 * adapter. A typed number is stored locally at once when SysParameter.strIsSending is "false".
 * Otherwise a progress dialog is shown and SyncAddOrderNoThread stores the number, uploads it
 * through WebService, records a failed upload in a separate table and refreshes the grid on the UI
 * thread.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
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

public class OrderManageCarActivity extends Activity {
	/**
	 * Rebuilt by each refurbishGridview call; the click handlers call notifyDataSetChanged on it
	 * after changing OrderChoose values in orderInfo.
	 */
	SimpleAdapter sa;
	private GridView gvOrderInfo;
	private ImageButton ibtnAddOrder;
	/**
	 * Null while no add popup is open; the close paths set it back to null and restore the add
	 * icon.
	 */
	private PopupWindow popupWindow;
	private ImageButton ibtnBack;
	private Button btnDelOrder;
	/**
	 * The click handlers treat row 0 as a select-all row, and each row must hold a Boolean under
	 * OrderChoose, since the handlers cast it without a null check.
	 */
	private ArrayList<HashMap<String, Object>> orderInfo;
	/**
	 * Created only on the upload path and dismissed at the end of SyncAddOrderNoThread.run.
	 */
	private ProgressDialog pd;
	// initialize SQLite object
	private SQLite sqLite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ordermanagecar);

		// Obtained before any listener or refurbishGridview can use it.
		sqLite = SQLite.getInstance(this);
		int widthPixels, heightPixels;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;

		ibtnAddOrder = (ImageButton) findViewById(R.id.ibtn_add_order);
		ibtnBack = (ImageButton) findViewById(R.id.ibtn_ordermanagecar_back);
		btnDelOrder = (Button) findViewById(R.id.btn_deleteorder);
		gvOrderInfo = (GridView) findViewById(R.id.gvCarOrderInfo);

		ibtnAddOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pressed icon stays until one of the popup's close paths sets it back.
				ibtnAddOrder.setImageResource(R.drawable.top_add_down);
				View popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popwin_addorder, null, false);
				// The true argument makes the popup focusable, so it takes input while shown.
				popupWindow = new PopupWindow(popupWindow_view,
						LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
				popupWindow.showAsDropDown(v);

				// A touch that reaches the popup view itself closes it; returning false leaves the
				// event unconsumed.
				popupWindow_view.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							popupWindow = null;
							ibtnAddOrder.setImageResource(R.drawable.top_add_up);
						}
						return false;
					}
				});
				// 扫描条码
				popupWindow_view.findViewById(R.id.btn_scanCode).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 打开二维码扫描页
						Intent intent = new Intent();
						intent.setClass(OrderManageCarActivity.this, CaptureActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", "addorder");
						intent.putExtras(bundle);
						startActivity(intent);
						// This screen and its popup are closed, and the scan screen is told by type
						// "addorder" what to do with the code it reads.
						popupWindow.dismiss();
						OrderManageCarActivity.this.finish();
					}
				});
				// 手动录入
				popupWindow_view.findViewById(R.id.btn_handmomt).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the popup before the entry dialog opens so the two are never
						// shown together; the checks cover a popup that is already closed.
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							popupWindow = null;
							ibtnAddOrder.setImageResource(R.drawable.top_add_up);
						}
						final EditText etOrderNo = new EditText(OrderManageCarActivity.this);
						// Number-only single-line input, so the dialog yields a string of digits
						// or an empty string.
						etOrderNo.setInputType(InputType.TYPE_CLASS_NUMBER);
						etOrderNo.setLines(1);
						new AlertDialog.Builder(OrderManageCarActivity.this).setTitle("请输入运单号")
								.setIcon(android.R.drawable.ic_dialog_info).setCancelable(true).setView(etOrderNo)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 获取输入的运单号
										String strOrderNo = etOrderNo.getText().toString();
										// Empty input gives a prompt toast and adds nothing. A
										// nonempty number also needs a device id and must not
										// already exist locally, then it is added either directly
										// or through the upload thread.
										if (!strOrderNo.equals("")) {
											if (SysParameter.strEquip_ID == null) {
												Toast toast = Toast.makeText(OrderManageCarActivity.this,
														"设备信息有误，添加失败，请重新同步", Toast.LENGTH_SHORT);
												toast.show();
											} else {
												// Duplicates are rejected before either add path, so
												// a number typed twice shows the exists toast and
												// adds nothing.
												if (!sqLite.existOrderNo(strOrderNo)) {
													// 添加运单号到数据库
													if (SysParameter.strIsSending.equals("false")) {
														// 向数据库中添加
														sqLite.addOrderInfo(strOrderNo, "0", SysParameter.strEquipType,
																"-1");
														refurbishGridview();
														// Sets the dialog's inherited mShowing flag to false
														// before dismiss. Dialog reads that flag as its
														// shown state, so this dismiss and the button's own
														// dismiss skip closing, and the cleared box takes
														// the next number. If the field is not found, the
														// exception is printed and dismiss is not called.
														try {
															Field field = dialog.getClass().getSuperclass()
																	.getDeclaredField("mShowing");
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
														etOrderNo.setText(null);
														Toast toast = Toast.makeText(OrderManageCarActivity.this,
																"添加成功", Toast.LENGTH_SHORT);
														toast.show();
													} else {
														// Here mShowing is set to true so dismiss really
														// closes the entry dialog before the progress dialog
														// covers the screen for the upload.
														try {
															Field field = dialog.getClass().getSuperclass()
																	.getDeclaredField("mShowing");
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
														// Not cancelable, so the user cannot act until
														// SyncAddOrderNoThread dismisses it.
														pd = new ProgressDialog(OrderManageCarActivity.this);
														pd.setMessage("请稍等");
														pd.setCancelable(false);
														pd.show();
														etOrderNo.setText(null);
														// 开辟一个线程同步该订单到服务器
														new SyncAddOrderNoThread(strOrderNo).start();
													}
												} else {
													// The same false flag keeps the dialog open after a
													// duplicate so another number can be typed.
													try {
														Field field = dialog.getClass().getSuperclass()
																.getDeclaredField("mShowing");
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
													Toast toast = Toast.makeText(OrderManageCarActivity.this,
															"运单号已存在", Toast.LENGTH_SHORT);
													toast.show();
												}
											}
										} else {
											// Setting mShowing to false keeps the dialog open
											// after an empty entry so the user can type again.
											try {
												Field field = dialog.getClass().getSuperclass()
														.getDeclaredField("mShowing");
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
											Toast toast = Toast.makeText(OrderManageCarActivity.this, "请输入运单号",
													Toast.LENGTH_SHORT);
											toast.show();
										}
									}
								}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 返回，不执行任何操作
										try {
											// Setting mShowing to true lets dismiss close the
											// dialog, so the back button simply closes it.
											Field field = dialog.getClass().getSuperclass()
													.getDeclaredField("mShowing");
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
					}
				});
			}
		});

		btnDelOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any value other than "false" blocks deletion.
				if (!SysParameter.strIsSending.equals("false")) {//正在发货
					Toast toast = Toast.makeText(OrderManageCarActivity.this, "已发货不能删除运单",
							Toast.LENGTH_SHORT);
					toast.show();
				} else {
					String strOrderNo = "";
					// Starts at 1 to skip the select-all row. Each ticked number is quoted and any
					// single quote inside is doubled, so numbers 123 and 4'5 give '123','4''5',
					// with a trailing comma.
					for (int i = 1; i < orderInfo.size(); i++) {
						if ((Boolean) orderInfo.get(i).get("OrderChoose") == true) {
							strOrderNo = strOrderNo + "'"
									+ String.valueOf(orderInfo.get(i).get("OrderNo")).replace("'", "''") + "',";
						}
					}
					// An empty string here means no row below the select-all row was ticked.
					if (strOrderNo != "") {
						// Drops the trailing comma, giving '123','4''5' for the example above;
						// deleteOrderInfo receives this as one string.
						strOrderNo = strOrderNo.substring(0, strOrderNo.length() - 1);
						final String ordernos = strOrderNo;
						new AlertDialog.Builder(OrderManageCarActivity.this).setTitle("是否确定删除？")
								.setIcon(android.R.drawable.ic_dialog_info).setCancelable(true)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// After the delete, the grid is reloaded from the
										// database, so deleted rows disappear from orderInfo as
										// well.
										sqLite.deleteOrderInfo(ordernos);
										refurbishGridview();
										Toast toast = Toast.makeText(OrderManageCarActivity.this, "删除成功",Toast.LENGTH_SHORT);
										toast.show();
									}
								}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Setting mShowing to true lets dismiss close the confirm
										// dialog without deleting anything.
										try {
											Field field = dialog.getClass().getSuperclass()
													.getDeclaredField("mShowing");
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
						Toast toast = Toast.makeText(OrderManageCarActivity.this, "请选择运单", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			}

		});

		ibtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		gvOrderInfo.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping row 0 flips its own tick and sets every other row to the same new value,
				// so it acts as select all or clear all. Tapping any other row flips only that row
				// and leaves row 0 unchanged.
				if (position == 0) {
					if ((Boolean) orderInfo.get(position).get("OrderChoose") == true) {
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
					// Makes SimpleAdapter rebind the changed Boolean values to the checkable
					// views.
					sa.notifyDataSetChanged();
				} else {
					if ((Boolean) orderInfo.get(position).get("OrderChoose") == true) {
						orderInfo.get(position).put("OrderChoose", false);
					} else {
						orderInfo.get(position).put("OrderChoose", true);
					}
					sa.notifyDataSetChanged();
				}
			}
		});

		// First load of the grid, after all listeners are attached.
		refurbishGridview();
	}

	// 刷新Gridview
	private void refurbishGridview() {
		// 从数据库中读取到现存的运单信息
		orderInfo = sqLite.getNotSignOrderInfo();

		// Each call builds a new list and adapter instead of updating the old ones, so the
		// handlers read orderInfo and sa through the fields. SimpleAdapter shows OrderNo as text
		// and applies the OrderChoose Boolean as the checked state of the orderchoose view.
		sa = new SimpleAdapter(OrderManageCarActivity.this, orderInfo, R.layout.item_ordermanagecargv,
				new String[] { "OrderNo", "OrderChoose" }, new int[] { R.id.orderno, R.id.orderchoose });
		gvOrderInfo.setAdapter(sa);
	}

	// 开辟一个线程去同步运单号
	private class SyncAddOrderNoThread extends Thread {
		/**
		 * Set by the constructor before start and read only in run.
		 */
		private String orderNo;

		/**
		 * Leaves orderNo null; in this class only the one-argument constructor is used.
		 */
		public SyncAddOrderNoThread() {
		}

		public SyncAddOrderNoThread(String orderNo) {
			this.orderNo = orderNo;
		}

		public void setOrderNo(String orderNo) {
			this.orderNo = orderNo;
		}

		@Override
		public void run() {
			super.run();
			// Built from the device number and service URL held in SysParameter.
			WebService webservice = new WebService(SysParameter.strEquip_No, SysParameter.strWebserviceUrl);
			// 获取当前时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// One timestamp serves the local batch update, the upload and the failure record, so
			// all three carry the same time.
			String orderNowTime = sdf.format(new Date());
			// Stored locally with flag "1", unlike the "0" of the direct path. This happens before
			// any network call, so the number exists locally whatever the upload result.
			sqLite.addOrderInfo(orderNo, "1", SysParameter.strEquipType, "-1");
			// Links the new number to the current batch with the same timestamp.
			sqLite.updateAddBatchNo(SysParameter.strBatchNo, orderNo, orderNowTime);
			// The payload holds one record of the form number,equipType,-1 closed by #; for
			// example, number 123 with type 2 gives 123,2,-1#.
			if (!webservice.UpLoadOrderNos(SysParameter.strEquip_ID, SysParameter.strBatchNo,
					orderNo + "," + SysParameter.strEquipType + ",-1#", orderNowTime)) {

				// 如果没同步成功,则把运单号信息插入数据库
				sqLite.insertOrderInfoToFailTb(orderNo, SysParameter.strEquipType, "-1", orderNowTime);
			}
			// The toast and the grid reload touch views, so they run on the UI thread; because the
			// local row already exists, the reload shows the number either way.
			OrderManageCarActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(OrderManageCarActivity.this, "添加成功", Toast.LENGTH_SHORT);
					toast.show();
					refurbishGridview();
				}
			});
			// The null check covers a run where no progress dialog was created.
			if (pd != null) {
				pd.dismiss();
			}
		}
	}
}
