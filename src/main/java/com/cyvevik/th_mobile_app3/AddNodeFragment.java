/*
 * Shows the probes stored in the local SQLite database as a selectable grid and lets the user add
 * a probe by number, rename one, set temperature and humidity thresholds, delete probes, or
 * synchronize the list with the server. sqLite.getNodeInfo fills nodeInfo, and saNode binds it to
 * gv_addnode; tapping a cell toggles its NodeChoose flag. Each action method scans nodeInfo for
 * selected rows, builds number and id strings, and opens an AlertDialog. On confirm, rows without
 * a Node_RealId are written to SQLite directly; otherwise pd is shown and a worker thread calls
 * WebService, updates SQLite on success and posts its UI steps through runOnUiThread. Whether a
 * dialog closes after a button press is steered by setting its mShowing field through reflection.
 */
package com.cyvevik.th_mobile_app3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevik.biz.WebService;
import com.cyvevik.model.NodeModel;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.cyvevik.util.FragmentUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class AddNodeFragment extends Fragment {
	private static final String TAG = "TestFragment";
	/**
	 * Static, so every instance of this fragment shares one grid reference; the latest
	 * onCreateView sets it, and refurbishAddNodeGridview attaches its new adapter to whichever
	 * grid that is.
	 */
	private static GridView gv_addnode;
	private Button btn_synchserver;// 同步按钮
	/**
	 * These inputs are created anew each time a rename or threshold dialog is built, and the
	 * confirm listeners read whichever set was built last.
	 */
	private EditText etName;
	private EditText etMaxTem;
	private EditText etMinTem;
	private EditText etMaxHem;
	private EditText etMinHem;
	// 进度对话框
	private ProgressDialog pd;
	/**
	 * Set in onCreateView; the methods that read or write probes use it without a null check, so
	 * they depend on the view having been created first.
	 */
	private SQLite sqLite;
	/**
	 * One map per probe, with keys such as Node_No, Node_Name, Node_RealId, Node_Self_No, minT,
	 * maxT, minH, maxH and NodeChoose. Every loop here unboxes NodeChoose straight to boolean, so
	 * each row must carry a Boolean there or a NullPointerException follows.
	 */
	private ArrayList<HashMap<String, Object>> nodeInfo;
	/**
	 * Static like the grid; it is replaced, not reused, on every refresh because the backing list
	 * object changes.
	 */
	static SimpleAdapter saNode;

	// 静态方法生成实例
	static AddNodeFragment newInstance() {
		return new AddNodeFragment();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, TAG + "-----onCreate");
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, TAG + "-----onCreateView");
		// Must be fetched before refurbishAddNodeGridview at the end of this method, which reads
		// from it.
		sqLite = SQLite.getInstance(getActivity());
		getActivity().setTheme(android.R.style.Theme_DeviceDefault);
		View view = inflater.inflate(R.layout.activity_addednode, container,
				false);
		btn_synchserver = (Button) view.findViewById(R.id.btn_synchserver);
		gv_addnode = (GridView) view.findViewById(R.id.gv_addnode);
		// Selection lives only in the NodeChoose value of each row map; the action methods later
		// read these flags to decide which probes they act on.
		gv_addnode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A cell that holds true becomes false and the reverse, so a second tap on the
				// same cell clears its selection.
				if ((Boolean) nodeInfo.get(position).get("NodeChoose")) {// 判断是否被选中
					nodeInfo.get(position).put("NodeChoose", false);
				} else {
					nodeInfo.get(position).put("NodeChoose", true);
				}
				// Redraws the cells so the view bound to NodeChoose shows the new value.
				saNode.notifyDataSetChanged();
			}
		});

		// Does the same as synchserver: blocks the screen with a progress dialog, then pushes and
		// pulls probe data on a worker thread.
		btn_synchserver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd = new ProgressDialog(getActivity());
				pd.setMessage("请稍等");
				// Not cancelable, so the user cannot leave it while the thread runs; the thread
				// dismisses it when it ends, whatever the result.
				pd.setCancelable(false);
				pd.show();
				new SyschNodeThread().start();
			}
		});
		refurbishAddNodeGridview();
		return view;
	}

	// 刷新监控项目表格
	public void refurbishAddNodeGridview() {
		// Replaces nodeInfo with a fresh list, so any NodeChoose flags toggled in the old list are
		// lost unless getNodeInfo returns them again.
		nodeInfo = sqLite.getNodeInfo();
		// SimpleAdapter pairs each key with the view id at the same index, so Node_No goes to
		// nodeno, Node_Name to nodename, TH_Threshold to ththreshold and NodeChoose to nodechoose.
		saNode = new SimpleAdapter(getActivity(), nodeInfo,
				R.layout.item_addnodeno, new String[] { "Node_No", "Node_Name",
						"TH_Threshold", "NodeChoose" }, new int[] {
						R.id.nodeno, R.id.nodename, R.id.ththreshold,
						R.id.nodechoose });
		gv_addnode.setAdapter(saNode);
	}

	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, TAG + "-----onDestroy");
	}

	// 手动添加探头
	public void handmomt() {
		// Builds a number-only prompt. Confirming an unused number stores it with
		// SysParameter.strEquip_ID and refreshes the grid; an empty or existing number only shows
		// a message.
		final EditText etNodeNo = new EditText(getActivity());
		etNodeNo.setInputType(InputType.TYPE_CLASS_NUMBER);// 设置输入为纯数字
		etNodeNo.setLines(1);
		new AlertDialog.Builder(getActivity())
				.setTitle("请输入探头编号")
				.setIcon(android.R.drawable.ic_dialog_info).setCancelable(true)
				.setView(etNodeNo)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							String strNodeNo = etNodeNo.getText().toString();
							// An empty field gives "" here, so no row is stored for it.
							if (!strNodeNo.equals("")) {
								// Checks the database, not nodeInfo, so a number stored by another
								// screen also counts as taken.
								if (!sqLite.existNodeNo(strNodeNo)) {
									sqLite.addNodeInfo(strNodeNo,
											SysParameter.strEquip_ID);
									refurbishAddNodeGridview();
									// The dialog is an AlertDialog, so getSuperclass() reaches
									// Dialog, which declares mShowing. Marking it false makes the
									// dismissal that follows a button click treat the dialog as
									// already hidden, so it stays open for the next number.
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
									// Cleared so the dialog, kept open above, starts blank for the
									// next probe.
									etNodeNo.setText(null);// 添加完毕置空
									Toast toast = Toast.makeText(
											getActivity(), "添加成功",
											Toast.LENGTH_SHORT);
									toast.show();
								} else {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
									dialog.dismiss();
									Toast toast = Toast.makeText(
											getActivity(), "探头已存在",
											Toast.LENGTH_SHORT);
									toast.show();
								}
							} else {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
								dialog.dismiss();
								Toast toast = Toast.makeText(
										getActivity(), "请输入探头编号",
										Toast.LENGTH_SHORT);
								toast.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Successful adds leave mShowing false; setting it back to true lets
							// the dismissal after this click actually close the dialog.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).show();
	}

	// 修改自定义编号和名称
	public void rename() {
		// Renames exactly one selected probe. The name is editable and the self number is carried
		// over unchanged; the pair is stored locally, or sent to the server first when the row
		// came from there.
		String strNodeNo = "";
		String strServerNodeNo = "";// 需要同步到服务器的节点编号
		String strServerNodeId = "";// 需要同步到服务器的节点id
		int count = 0;
		String strOldNodeSelfNo = "";
		String strOldNodeName = "";
		for (int i = 0; i < nodeInfo.size(); i++) {
			if ((Boolean) nodeInfo.get(i).get("NodeChoose")) {
				// 获取探头编号
				strNodeNo += "'" + nodeInfo.get(i).get("Node_No") + "',";
				// 如果当前探头是从服务器上面同步下来的就传参
				if (nodeInfo.get(i).get("Node_RealId") != null
						&& !"".equals(nodeInfo.get(i).get("Node_RealId"))) {
					// Trace: one selected row with Node_No 7 and Node_RealId 42 gives strNodeNo
					// "'7',", strServerNodeNo "7," and strServerNodeId "42,"; with Node_RealId
					// null or "" only strNodeNo grows.
					strServerNodeNo += nodeInfo.get(i).get("Node_No") + ",";
					strServerNodeId += nodeInfo.get(i).get("Node_RealId") + ",";
				}
				// 获取探头原始的自定义编号和名称
				strOldNodeSelfNo = String.valueOf(nodeInfo.get(i).get(
						"Node_Self_No"));
				strOldNodeName = String
						.valueOf(nodeInfo.get(i).get("Node_Name"));
				// Counted so that a multi-row selection can be refused below; the old number and
				// name hold the last selected row's values.
				count++;
			}
		}
		// The rename dialog handles one probe only; with none selected, strNodeNo stays "" and the
		// final else asks for a selection.
		if (count > 1) {
			Toast toast = Toast.makeText(getActivity(), "只能选择一个",
					Toast.LENGTH_SHORT);
			toast.show();
		} else if (!strNodeNo.equals("")) {
			// Drops the trailing comma, so "'7'," becomes "'7'".
			strNodeNo = strNodeNo.substring(0, strNodeNo.length() - 1);
			final String nodenos = strNodeNo;
			// Guarded because substring(0, length() - 1) on an empty string throws
			// StringIndexOutOfBoundsException.
			if (!strServerNodeNo.equals("")) {
				strServerNodeNo = strServerNodeNo.substring(0,
						strServerNodeNo.length() - 1);
				strServerNodeId = strServerNodeId.substring(0,
						strServerNodeId.length() - 1);
			}
			final String servernodenos = strServerNodeNo;
			final String servernodeids = strServerNodeId;
			// Final copies, since the anonymous listener below can capture only effectively final
			// locals.
			final String strOldNodeSelfNo2 = strOldNodeSelfNo;
			// 弹出对话框
			new AlertDialog.Builder(getActivity())
					.setTitle("请输入自定义编号和名称")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setCancelable(true)
					.setView(initReNameDialogView(strOldNodeSelfNo, strOldNodeName))
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Without a device id the action stops at a message, and mShowing
								// is left as it was.
								if (SysParameter.strEquip_ID == null) {
									Toast toast = Toast.makeText(
											getActivity(), "设备信息有误请重新同步",
											Toast.LENGTH_SHORT);
									toast.show();
								} else {
									// The combined value is "selfNo,name", so self number 5 and
									// name Store gives "5,Store"; a null Node_Self_No reaches here
									// as the text "null" through String.valueOf.
									String strSelfNo = strOldNodeSelfNo2;
									String strNodeName = etName.getText()
											.toString().trim();
									if (!"".equals(strSelfNo)
											&& !"".equals(strNodeName)) {
										// 操作数据
										if (servernodenos.equals("")) {// 如果不需要和服务器交互就直接操作本地数据
											sqLite.updateNodeName(
													nodenos,
													strSelfNo + ","
															+ strNodeName);
											refurbishAddNodeGridview();
											Toast toast = Toast.makeText(
													getActivity(), "修改成功",
													Toast.LENGTH_SHORT);
											toast.show();
										} else {
											// 数据交互
											pd = new ProgressDialog(
													getActivity());
											pd.setMessage("请稍等");
											pd.setCancelable(false);
											pd.show();
											// The local row is only changed by the thread, and
											// only after the server accepts the change.
											new UpdateNodeInfoThread(
													nodenos,
													servernodenos,
													servernodeids, strSelfNo
															+ ","
															+ strNodeName).start();
										}
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// True lets the dialog close once this handler returns.
										field.set(dialog, true);
									} else {
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// False keeps the dialog open with what the user typed, so
										// they can complete the name.
										field.set(dialog, false);
										Toast toast = Toast.makeText(
												getActivity(), "请填写完整",
												Toast.LENGTH_SHORT);
										toast.show();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					})
					// 如果点击了返回就把mShowing设为true以便关闭对话框
					.setNegativeButton("返回", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									try {
										// Restores mShowing in case an incomplete confirm left it
										// false, so this press closes the dialog.
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).show();
		} else {
			Toast toast = Toast.makeText(getActivity(), "请选择探头",
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	// 初始化修改自定义编号和名称的对话框内容
	private LinearLayout initReNameDialogView(String strOldNodeSelfNo,String strOldNodeName) {
		// Builds a vertical layout with one row: a label and etName prefilled with the old name.
		// strOldNodeSelfNo is taken but not shown. The row height of 100 and field width of 300
		// are in pixels, as LayoutParams sizes are.
		LinearLayout main = new LinearLayout(getActivity());
		main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		main.setOrientation(LinearLayout.VERTICAL);

		// 名称
		LinearLayout name = new LinearLayout(getActivity());
		name.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 100));
		name.setOrientation(LinearLayout.HORIZONTAL);
		name.setGravity(Gravity.CENTER);
		TextView tvHem = new TextView(getActivity());
		tvHem.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tvHem.setText("探头名称：");
		tvHem.setTextSize(18);
		etName = new EditText(getActivity());
		etName.setLayoutParams(new LayoutParams(300,LayoutParams.WRAP_CONTENT));
		etName.setTextSize(18);
		etName.setText(strOldNodeName);
		etName.setLines(1);
		name.addView(tvHem, 0);
		name.addView(etName, 1);

		main.addView(name);
		return main;
	}

	// 同步
	public void synchserver() {
		// Same steps as the sync button in onCreateView; both replace pd before starting the
		// thread that dismisses it.
		pd = new ProgressDialog(getActivity());
		pd.setMessage("请稍等");
		pd.setCancelable(false);
		pd.show();
		new SyschNodeThread().start();
	}

	// 设置温湿度阀值
	public void ththreshold() {
		// Sets thresholds for one or many selected probes at once. One setValue string is applied
		// to all of them, locally or through the server.
		String strNodeNo = "";
		String strServerNodeNo = "";// 需要同步到服务器的节点编号
		String strServerNodeId = "";// 需要同步到服务器的节点id
		String strMinT = "";
		String strMaxT = "";
		String strMinH = "";
		String strMaxH = "";
		int count = 0;
		for (int i = 0; i < nodeInfo.size(); i++) {
			if ((Boolean) nodeInfo.get(i).get("NodeChoose")) {
				// 获取探头编号
				strNodeNo += "'" + nodeInfo.get(i).get("Node_No") + "',";
				// 如果当前探头是从服务器上面同步下来的就传参
				if (nodeInfo.get(i).get("Node_RealId") != null
						&& !"".equals(nodeInfo.get(i).get("Node_RealId"))) {
					strServerNodeNo += nodeInfo.get(i).get("Node_No") + ",";
					strServerNodeId += nodeInfo.get(i).get("Node_RealId") + ",";
				}
				// The fields are prefilled from the selected row; if several rows are selected,
				// the loop keeps overwriting them and the block below clears them.
				strMinT = String.valueOf(nodeInfo.get(i).get("minT"));// 获取当前探头的最小温度
				strMaxT = String.valueOf(nodeInfo.get(i).get("maxT"));// 获取当前探头的最大温度
				strMinH = String.valueOf(nodeInfo.get(i).get("minH"));// 获取当前探头的最小湿度
				strMaxH = String.valueOf(nodeInfo.get(i).get("maxH"));// 获取当前探头的最大湿度
				count++;
			}
		}
		// With more than one probe selected there is no single current value, so the dialog opens
		// with empty fields.
		if (count > 1) {
			strMinT = "";
			strMaxT = "";
			strMinH = "";
			strMaxH = "";
		}
		if (!strNodeNo.equals("")) {
			strNodeNo = strNodeNo.substring(0, strNodeNo.length() - 1);
			final String nodenos = strNodeNo;
			// Same guard as in rename: trimming an empty string would throw.
			if (!strServerNodeNo.equals("")) {
				strServerNodeNo = strServerNodeNo.substring(0,
						strServerNodeNo.length() - 1);
				strServerNodeId = strServerNodeId.substring(0,
						strServerNodeId.length() - 1);
			}
			final String servernodenos = strServerNodeNo;
			final String servernodeids = strServerNodeId;
			new AlertDialog.Builder(getActivity())
					.setTitle("请输入阀值")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setCancelable(true)
					.setView(initThresholdDialogView(strMinT, strMaxT, strMinH, strMaxH))
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int which) {
							try {
								// 需要操作的数据
								String strMinTem = etMinTem.getText().toString().trim();
								String strMaxTem = etMaxTem.getText().toString().trim();
								String strMinHem = etMinHem.getText().toString().trim();
								String strMaxHem = etMaxHem.getText().toString().trim();

								// All four fields must be non-empty; the check is on text only,
								// after trimming.
								if (!"".equals(strMinTem) && !"".equals(strMaxTem) && !"".equals(strMinHem)	&& !"".equals(strMaxHem)) {
									// 操作数据
									if (servernodenos.equals("")) {// 如果不需要和服务器交互就直接操作本地数据
										// The order is min temperature, max temperature, min
										// humidity, max humidity, so entries -5, 30, 20, 80 give
										// "-5,30,20,80".
										sqLite.updateNodethreshold(nodenos,strMinTem + "," + strMaxTem + "," + strMinHem + "," + strMaxHem);
										refurbishAddNodeGridview();
										Toast toast = Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT);
										toast.show();
									} else {// 数据交互
										pd = new ProgressDialog(getActivity());
										pd.setMessage("请稍等");
										pd.setCancelable(false);
										pd.show();
										// A mixed selection takes this path: the local rows
										// without server ids are updated too, but only after the
										// server call succeeds.
										new UpdateThresholdThread(nodenos,servernodenos, servernodeids,	strMinTem + "," + strMaxTem + "," + strMinHem+ "," + strMaxHem).start();
									}
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									// True lets the dialog close after a complete entry.
									field.set(dialog, true);
								} else {
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									// False keeps the dialog open with the typed values while the
									// message asks for the rest.
									field.set(dialog, false);
									Toast toast = Toast.makeText(getActivity(),"请填写完整", Toast.LENGTH_SHORT);
									toast.show();
								}
							} catch (Exception e) {
							}
						}
					})
					// 如果点击了返回就把mShowing设为true以便关闭对话框
					.setNegativeButton("返回",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int which) {
									try {
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).show();
		} else {
			Toast toast = Toast.makeText(getActivity(), "请选择探头",Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	// 初始化温湿度阀值对话框内容
	private LinearLayout initThresholdDialogView(String strMinT, String strMaxT,String strMinH, String strMaxH) {
		// 动态创建需要设置的布局内容
		LinearLayout main = new LinearLayout(getActivity());
		// Builds two rows, temperature then humidity, each with a label, a min field, a tilde and
		// a max field; the fields are stored in the etMin and etMax members read by the confirm
		// listener. Sizes are in pixels.
		main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		main.setOrientation(LinearLayout.VERTICAL);
		// 温度
		LinearLayout tem = new LinearLayout(getActivity());
		tem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 100));
		tem.setOrientation(LinearLayout.HORIZONTAL);
		tem.setGravity(Gravity.CENTER);
		TextView tvTem = new TextView(getActivity());
		tvTem.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tvTem.setTextSize(18);
		tvTem.setText("温度：");
		etMinTem = new EditText(getActivity());
		etMinTem.setLayoutParams(new LayoutParams(200,LayoutParams.WRAP_CONTENT));
		etMinTem.setTextSize(18);
		// The signed flag lets temperature take a minus sign; the humidity fields below use plain
		// numbers without it.
		etMinTem.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);// 设置输入为可带负号的数字
		etMinTem.setLines(1);
		etMinTem.setText(strMinT);
		TextView tvT = new TextView(getActivity());
		tvT.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tvT.setTextSize(18);
		tvT.setText("~");
		etMaxTem = new EditText(getActivity());
		etMaxTem.setLayoutParams(new LayoutParams(200,LayoutParams.WRAP_CONTENT));
		etMaxTem.setTextSize(18);
		etMaxTem.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);// 设置输入为可带负号的数字
		etMaxTem.setLines(1);
		etMaxTem.setText(strMaxT);
		tem.addView(tvTem, 0);
		tem.addView(etMinTem, 1);
		tem.addView(tvT, 2);
		tem.addView(etMaxTem, 3);
		// 湿度
		LinearLayout hem = new LinearLayout(getActivity());
		hem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 100));
		hem.setOrientation(LinearLayout.HORIZONTAL);
		hem.setGravity(Gravity.CENTER);
		TextView tvHem = new TextView(getActivity());
		tvHem.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tvHem.setText("湿度：");
		tvHem.setTextSize(18);
		etMinHem = new EditText(getActivity());
		etMinHem.setLayoutParams(new LayoutParams(200,LayoutParams.WRAP_CONTENT));
		etMinHem.setTextSize(18);
		etMinHem.setInputType(InputType.TYPE_CLASS_NUMBER);// 设置输入为纯数字
		etMinHem.setLines(1);
		etMinHem.setText(strMinH);
		TextView tvH = new TextView(getActivity());
		tvH.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tvH.setTextSize(18);
		tvH.setText("~");
		etMaxHem = new EditText(getActivity());
		etMaxHem.setLayoutParams(new LayoutParams(200,LayoutParams.WRAP_CONTENT));
		etMaxHem.setTextSize(18);
		etMaxHem.setInputType(InputType.TYPE_CLASS_NUMBER);// 设置输入为纯数字
		etMaxHem.setLines(1);
		etMaxHem.setText(strMaxH);
		hem.addView(tvHem, 0);
		hem.addView(etMinHem, 1);
		hem.addView(tvH, 2);
		hem.addView(etMaxHem, 3);

		// The explicit indexes keep temperature above humidity.
		main.addView(tem, 0);
		main.addView(hem, 1);
		return main;
	}

	// 删除
	public void deletenode() {
		// Deletes every selected probe after a confirmation; unlike rename there is no limit on
		// how many are selected.
		String strNodeNo = "";
		String strServerNodeNo = "";// 需要同步到服务器的节点编号
		String strServerNodeId = "";// 需要同步到服务器的节点id
		for (int i = 0; i < nodeInfo.size(); i++) {
			if ((Boolean) nodeInfo.get(i).get("NodeChoose")) {
				// 获取探头编号
				strNodeNo += "'" + nodeInfo.get(i).get("Node_No") + "',";
				// 如果当前探头是从服务器上面同步下来的就传参
				if (nodeInfo.get(i).get("Node_RealId") != null
						&& !"".equals(nodeInfo.get(i).get("Node_RealId"))) {
					strServerNodeNo += nodeInfo.get(i).get("Node_No") + ",";
					strServerNodeId += nodeInfo.get(i).get("Node_RealId") + ",";
				}
			}
		}
		if (!strNodeNo.equals("")) {
			// Same string building as in rename: three selected numbers give "'1','2','3'".
			strNodeNo = strNodeNo.substring(0, strNodeNo.length() - 1);
			final String nodenos = strNodeNo;
			if (!strServerNodeNo.equals("")) {
				strServerNodeNo = strServerNodeNo.substring(0,strServerNodeNo.length() - 1);
				strServerNodeId = strServerNodeId.substring(0,strServerNodeId.length() - 1);
			}
			final String servernodenos = strServerNodeNo;
			final String servernodeids = strServerNodeId;

			new AlertDialog.Builder(getActivity()).setTitle("是否确定删除？")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setCancelable(true)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int which) {
							try {
								// Checked here on the UI thread, so the delete thread can use
								// strEquip_ID without its own check.
								if (SysParameter.strEquip_ID == null) {
									Toast toast = Toast.makeText(getActivity(),
											"设备信息有误，请重新同步",Toast.LENGTH_SHORT);
									toast.show();
								} else {
									// 操作数据
									if (servernodenos.equals("")) {// 如果不需要和服务器交互就直接操作本地数据
										// Only local-only probes were selected, so they are
										// removed at once and the grid is reloaded.
										sqLite.deleteNodeInfo(nodenos);
										refurbishAddNodeGridview();
										Toast toast = Toast.makeText(getActivity(), "删除成功",Toast.LENGTH_SHORT);
										toast.show();
									} else {// 数据交互
										pd = new ProgressDialog(getActivity());
										pd.setMessage("请稍等");
										pd.setCancelable(false);
										pd.show();
										// Both the server delete and the local delete of all
										// selected rows happen on the worker thread.
										new DeleteServerNodeThread(nodenos,	servernodenos, servernodeids).start();
									}
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									// True lets the confirmation dialog close after this press.
									field.set(dialog, true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					})
					.setNegativeButton("返回",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									try {
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).show();
		} else {
			Toast toast = Toast.makeText(getActivity(), "请选择探头",
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * The worker threads below post their UI steps through this, so none runs once the screen is
	 * left.
	 */
	private void runOnUiThread(Runnable r) {
		// Hands this fragment to FragmentUtils along with the task.
		FragmentUtils.runOnUiThread(this, r);
	}

	// 从服务器删除探头
	private class DeleteServerNodeThread extends Thread {
		/**
		 * Holds the quoted local numbers plus the parallel server number and id lists, for example
		 * "'1','2'", "2" and "42".
		 */
		private String nodenos;// 本地需要删除的探头编号
		private String servernodenos;// 需要删除的探头编号
		private String servernodeids;// 需要删除的探头id

		public DeleteServerNodeThread(String nodenos, String servernodenos,String servernodeids) {
			this.nodenos = nodenos;
			this.servernodenos = servernodenos;
			this.servernodeids = servernodeids;
		}

		/**
		 * The server is asked first; the local rows are removed only when it reports success, so
		 * on failure nothing changes locally.
		 */
		public void run() {
			super.run();
			final WebService webservice = new WebService(SysParameter.strEquip_No, SysParameter.strWebserviceUrl);
			boolean bool = webservice.DeleteServerNode(SysParameter.strEquip_ID, servernodeids, servernodenos);
			if (bool == true) {
				// Runs on the worker before the UI task is posted, so the refresh inside that task
				// reads the rows already removed.
				sqLite.deleteNodeInfo(nodenos);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(getActivity(), "删除成功",Toast.LENGTH_SHORT);
						toast.show();
						refurbishAddNodeGridview();
						// Called after the grid refresh, followed by updataCMD and the
						// MainActivity flag; the other worker threads repeat this same sequence on
						// success.
						sqLite.initNodeInfo();
						sqLite.updataCMD();
						MainActivity.isUpdateNode=true;
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(getActivity(), "删除失败",Toast.LENGTH_SHORT);
						toast.show();
					}
				});
			}
			// Reached on success and failure alike, so the blocking dialog always goes away.
			if (pd != null)
				pd.dismiss();
		}
	}

	// 设置服务器阀值
	private class UpdateThresholdThread extends Thread {
		/**
		 * Same fields as the delete thread, plus setValue in the "minT,maxT,minH,maxH" form built
		 * by ththreshold.
		 */
		private String nodenos;// 本地需要修改的探头编号
		private String servernodenos;// 需要修改的探头编号
		private String servernodeids;// 需要修改的探头id
		private String setValue;// 修改的内容

		public UpdateThresholdThread(String nodenos, String servernodenos,	String servernodeids, String setValue) {
			this.nodenos = nodenos;
			this.servernodenos = servernodenos;
			this.servernodeids = servernodeids;
			this.setValue = setValue;
		}

		/**
		 * This thread checks strEquip_ID itself because ththreshold starts it without checking.
		 */
		public void run() {
			super.run();
			final WebService webservice = new WebService(SysParameter.strEquip_No, SysParameter.strWebserviceUrl);
			if (SysParameter.strEquip_ID == null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(getActivity(),"设备信息有误，请重新同步后修改",Toast.LENGTH_SHORT);
						toast.show();
					}
				});
			} else {
				boolean bool = webservice.UpdateServerThresholdInfo(SysParameter.strEquip_ID, servernodeids,
						servernodenos,setValue);
				if (bool == true) {
					// Applies the same values to every quoted local number, including rows that
					// had no server id.
					sqLite.updateNodethreshold(nodenos, setValue);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(getActivity(), "修改成功",Toast.LENGTH_SHORT);
							toast.show();
							refurbishAddNodeGridview();
							sqLite.initNodeInfo();
							sqLite.updataCMD();
							MainActivity.isUpdateNode=true;
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(getActivity(), "修改失败",Toast.LENGTH_SHORT);
							toast.show();
						}
					});
				}
			}
			// Also reached when the device id was missing, so pd never stays on screen.
			if (pd != null)
				pd.dismiss();
		}
	}

	// 修改服务器自定义编号和名称
	private class UpdateNodeInfoThread extends Thread {
		/**
		 * setValue is "selfNo,name" as built in rename.
		 */
		private String nodenos;// 本地需要修改的探头编号
		private String servernodenos;// 需要修改的探头编号
		private String servernodeids;// 需要修改的探头id
		private String setValue;// 修改的内容

		public UpdateNodeInfoThread(String nodenos, String servernodenos,String servernodeids, String setValue) {
			this.nodenos = nodenos;
			this.servernodenos = servernodenos;
			this.servernodeids = servernodeids;
			this.setValue = setValue;
		}

		/**
		 * Starts without its own device id check; rename only starts it after confirming
		 * strEquip_ID is not null.
		 */
		public void run() {
			super.run();
			final WebService webservice = new WebService(SysParameter.strEquip_No, SysParameter.strWebserviceUrl);
			boolean bool = webservice.UpdateServerNodeInfo(SysParameter.strEquip_ID, servernodeids, servernodenos,setValue);
			if (bool == true) {
				// The name changes locally only after the server accepts it, keeping both sides
				// the same.
				sqLite.updateNodeName(nodenos, setValue);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(getActivity(), "修改成功",Toast.LENGTH_SHORT);
						toast.show();
						refurbishAddNodeGridview();
						sqLite.initNodeInfo();
						sqLite.updataCMD();
						MainActivity.isUpdateNode=true;
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(getActivity(), "修改失败",Toast.LENGTH_SHORT);
						toast.show();
					}
				});
			}
			if (pd != null)
				pd.dismiss();
		}
	}


	// 同步线程
	private class SyschNodeThread extends Thread {
		/**
		 * Pushes the local probe data to the server, then pulls the server's list back into SQLite
		 * and refreshes the grid.
		 */
		public void run() {
			super.run();
			final WebService webservice = new WebService(SysParameter.strEquip_No, SysParameter.strWebserviceUrl);
			// Read before the device id check, so the database is queried even when the sync then
			// stops at the message.
			String strDatas = sqLite.getSynchNodeData();// 获取本地数据以便传到服务器
			if (SysParameter.strEquip_ID == null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(getActivity(),"设备信息有误请重新同步", Toast.LENGTH_SHORT);
						toast.show();
					}
				});
			} else {
				// An empty string means there are no local probes to send, so no server call is
				// made.
				if ("".equals(strDatas)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(getActivity(), "没有可以同步的探头",Toast.LENGTH_SHORT);
							toast.show();
						}
					});
				} else {
					// The pull happens only after a successful push, so the list received already
					// reflects the local data just sent.
					boolean bool = webservice.SynchNodeInfo(strDatas);
					if (bool == true) {
						ArrayList<NodeModel> listNode = webservice.GetSynchNodeInfo(SysParameter.strEquip_ID);
						// A null or empty list leaves the local rows as they are, yet the sync is
						// still reported as successful.
						if (listNode != null && listNode.size() > 0) {
							sqLite.UpdateNodeData(listNode);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(getActivity(), "同步成功",Toast.LENGTH_SHORT);
								toast.show();
								refurbishAddNodeGridview();
								sqLite.initNodeInfo();
								sqLite.updataCMD();
								MainActivity.isUpdateNode=true;
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(getActivity(),"同步失败", Toast.LENGTH_SHORT);
								toast.show();
							}
						});
					}
				}
			}
			// Reached on every path through this method, so the progress dialog shown before the
			// thread started is always dismissed.
			if (pd != null)
				pd.dismiss();
		}
	}
}
