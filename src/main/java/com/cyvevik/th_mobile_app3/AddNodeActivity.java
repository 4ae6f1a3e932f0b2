/*
 * Runs the probe management screen: it searches for nearby probes, adds chosen results or
 * hand-typed numbers to the local SQLite store, and deletes, sets thresholds for, renames and
 * syncs stored probes. Search results live in the static MainActivity.searchNodeList and feed the
 * upper grid. Stored probes are reloaded from SQLite into nodeInfo and feed the lower grid, and
 * rows are picked in either grid by flipping their NodeChoose flag. An edit that touches a probe
 * with a server id runs on a background thread, which calls WebService first and writes SQLite
 * only if the server call succeeds. Afterwards the UI thread refreshes the grid, reinitialises
 * node data and sets result code 4. The single pd progress dialog and the dialog EditText fields
 * are shared by every action.
 */
package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevik.biz.WebService;
import com.cyvevik.model.NodeModel;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.cyvevik.zxingqrcode.Zxing.CaptureActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wires all buttons in onCreate and keeps the work off the UI thread for network calls: each
 * background thread reports back with runOnUiThread, which then shows a toast, refreshes the lower
 * grid and dismisses pd.
 */
public class AddNodeActivity extends Activity {

    /**
     * The image buttons are the back control and the button that opens the popup for adding probes
     * by scan or by typing.
     */
    private ImageButton ibtn_addnode_back, ibtn_addnode;
    /**
     * The begin and stop search buttons show the search state by colour: green marks the one that
     * can be pressed now and gray the other.
     */
    private Button btn_beginsearch, btn_stopsearch, btn_addnode, btn_synchserver, btn_deletenode, btn_ththreshold, btn_rename;
    /**
     * gv_searchnode shows search results and gv_addnode shows stored probes; a tap on an item
     * toggles its NodeChoose flag.
     */
    private GridView gv_searchnode, gv_addnode;
    /**
     * Holds the open popup, or null after a touch or the manual-entry button dismissed it; the
     * null checks in those handlers depend on this.
     */
    private PopupWindow popupWindow;
    /**
     * Polling thread started by the begin-search button; it is never interrupted here and only
     * ends when the static search flag turns false.
     */
    private RefurbishThread mRefurbishThread;
    /**
     * Singleton from SQLite.getInstance, used from the UI thread and from the background threads
     * alike.
     */
    private SQLite sqLite;
    /**
     * Bound to the MainActivity.searchNodeList object itself, so changes to that list appear after
     * notifyDataSetChanged, as long as the list is cleared and not replaced.
     */
    SimpleAdapter saSearchNode;
    /**
     * Replaced on every reload of the lower grid, so the item-click handler always notifies the
     * adapter that is current.
     */
    SimpleAdapter saNode;
    /**
     * One field shared by every action that starts a thread; each thread's UI callback dismisses
     * whatever dialog pd holds at that moment, after a null check.
     */
    private ProgressDialog pd;
    /**
     * Rows from sqLite.getNodeInfo; the handlers read Node_No, Node_RealId and NodeChoose from
     * each map, so a selection exists only in these maps and is lost when the grid reloads.
     */
    private ArrayList<HashMap<String, Object>> nodeInfo;
    /**
     * Reassigned each time the threshold dialog's view is built, so the OK handler reads the
     * fields of the dialog built most recently.
     */
    private EditText etMinTem, etMaxTem, etMinHem, etMaxHem;  //设置阈值,最小温度，最大温度，最小湿度,最大湿度
    /**
     * Reassigned by the rename dialog's view builder, in the same way as the threshold fields.
     */
    private EditText etSelf_No, etName;    //自定义编号,名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉标题栏
        setContentView(R.layout.activity_addnode);
        // The store must be ready before the grids load at the end of onCreate and before any
        // listener can fire.
        sqLite = SQLite.getInstance(this);
        ibtn_addnode_back = (ImageButton) findViewById(R.id.ibtn_addnode_back);
        ibtn_addnode = (ImageButton) findViewById(R.id.ibtn_addnode);
        btn_beginsearch = (Button) findViewById(R.id.btn_beginsearch);
        btn_stopsearch = (Button) findViewById(R.id.btn_stopsearch);
        btn_addnode = (Button) findViewById(R.id.btn_addnode);
        btn_synchserver = (Button) findViewById(R.id.btn_synchserver);
        btn_deletenode = (Button) findViewById(R.id.btn_deletenode);
        btn_ththreshold = (Button) findViewById(R.id.btn_ththreshold);
        btn_rename = (Button) findViewById(R.id.btn_rename);
        gv_searchnode = (GridView) findViewById(R.id.gv_searchnode);
        gv_addnode = (GridView) findViewById(R.id.gv_addnode);
        // Same flow as the hardware back key in onKeyDown: leave at once when nothing is pending,
        // otherwise offer to sync first.
        ibtn_addnode_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(AddNodeActivity.this);
                // getSynchNodeData returns an empty string when no probe awaits upload; any other
                // value counts as unsynced data.
                if (!"".equals(sqLite.getSynchNodeData())) {
                    builder.setTitle("有未同步的探头,是否同步");
                    builder.setCancelable(true);
                    // Starting the sync does not close the screen; SyschNodeThread only sets a
                    // result, so the user stays here after it finishes.
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            pd = new ProgressDialog(AddNodeActivity.this);
                            pd.setMessage("请稍等");
                            pd.setCancelable(false);
                            pd.show();
                            new SyschNodeThread().start();
                        }
                    });
                    // Cancelling leaves without uploading, and the pending rows stay in SQLite for
                    // a later sync.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }

                    });
                    builder.create().show();
                } else {
                    finish();
                }
            }
        });
        MainActivity.isSearchNode = false;   //设置未开始搜索
        // Each visit starts with a new empty list; the search grid's adapter, built at the end of
        // onCreate, is bound to this new object.
        MainActivity.searchNodeList = new ArrayList<>();
        // The flag was cleared just above, so at creation the else branch runs, leaving begin
        // green and stop gray.
        if (MainActivity.isSearchNode) {
            Drawable drawable_gray = btn_beginsearch.getResources().getDrawable(R.drawable.bg_button_gray);
            btn_beginsearch.setBackground(drawable_gray);
            Drawable drawable_green = btn_stopsearch.getResources().getDrawable(R.drawable.bg_button_green);
            btn_stopsearch.setBackground(drawable_green);
        } else {
            Drawable drawable_green = btn_beginsearch.getResources().getDrawable(R.drawable.bg_button_green);
            btn_beginsearch.setBackground(drawable_green);
            Drawable drawable_gray = btn_stopsearch.getResources().getDrawable(R.drawable.bg_button_gray);
            btn_stopsearch.setBackground(drawable_gray);
        }
        // Starts a search only when none is running; if MainActivity.beginSearchNode reports
        // failure, the flag stays false and a failure toast appears.
        btn_beginsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.isSearchNode) {
                    if (MainActivity.beginSearchNode()) {
                        MainActivity.isSearchNode = true;
                        // Clearing rather than reassigning keeps the list that saSearchNode is
                        // bound to, so new results still reach the grid.
                        MainActivity.searchNodeList.clear();
						Drawable drawable_gray = btn_beginsearch.getResources().getDrawable(R.drawable.bg_button_gray);
						btn_beginsearch.setBackground(drawable_gray);
						Drawable drawable_green = btn_stopsearch.getResources().getDrawable(R.drawable.bg_button_green);
						btn_stopsearch.setBackground(drawable_green);
                        // A new thread for each start; the one from an earlier search has already
                        // left its loop or will on its next check, because the flag was false
                        // before this point.
                        mRefurbishThread = new RefurbishThread();
                        mRefurbishThread.start();
                    } else {
                        Toast toast = Toast.makeText(AddNodeActivity.this, "失败", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        });
        btn_stopsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.isSearchNode) {    //正在搜索时
                    // If stopSearchNode reports failure, the flag stays true, the polling thread
                    // keeps running and a failure toast appears.
                    if (MainActivity.stopSearchNode()) {
                        MainActivity.isSearchNode = false;
						Drawable drawable_green = btn_beginsearch.getResources().getDrawable(R.drawable.bg_button_green);
						btn_beginsearch.setBackground(drawable_green);
						Drawable drawable_gray = btn_stopsearch.getResources().getDrawable(R.drawable.bg_button_gray);
						btn_stopsearch.setBackground(drawable_gray);
                    } else {
                        Toast toast = Toast.makeText(AddNodeActivity.this, "失败", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        });
        btn_addnode.setOnClickListener(new View.OnClickListener() {    //增加选中项到探头集合中
            @Override
            public void onClick(View v) {
                // Collects the numbers already in SQLite, each followed by a comma, for example
                // "1001,1002,", and shows them as duplicates in the toast.
                String strExistNode = "";
                // Positions of the rows that were written; the loop runs upward, so these come out
                // in ascending order.
                ArrayList<Integer> listDeleteNo = new ArrayList<Integer>();
                for (int i = 0; i < MainActivity.searchNodeList.size(); i++) {
                    if ((boolean) MainActivity.searchNodeList.get(i).get("NodeChoose")) {
                        // Only chosen rows not yet stored are written, each tied to the current
                        // SysParameter.strEquip_ID; chosen duplicates stay in the search list.
                        if (!sqLite.existNodeNo(MainActivity.searchNodeList.get(i).get("NodeNo").toString())) {
                            sqLite.addNodeInfo(MainActivity.searchNodeList.get(i).get("NodeNo").toString(), SysParameter.strEquip_ID);
                            listDeleteNo.add(i);
                        } else {
                            strExistNode += MainActivity.searchNodeList.get(i).get("NodeNo").toString() + ",";
                        }
                    }
                }
                // Runs only if at least one row was written; when nothing was chosen, or every
                // chosen row was a duplicate, the "select a probe" toast shows instead.
                if (listDeleteNo.size() > 0) {
                    // 下标按升序记录，每删除一项后面的下标前移一位
                    int a = listDeleteNo.get(0);
                    MainActivity.searchNodeList.remove(a);
                    if ("".equals(strExistNode)) {
                        Toast toast = Toast.makeText(AddNodeActivity.this, "添加成功", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(AddNodeActivity.this, "添加成功,重复探头:" + strExistNode, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    // Subtracting j corrects for the j earlier removals; for recorded positions
                    // [1, 3, 4] the removals hit 1, then 3-1=2, then 4-2=2, which are the original
                    // rows 3 and 4.
                    for (int j = 1; j < listDeleteNo.size(); j++) {
                        a = listDeleteNo.get(j);
                        MainActivity.searchNodeList.remove(a - j);
                    }
                    // The search adapter sees the shortened list, and the lower grid reloads from
                    // SQLite so the new probes appear there.
                    saSearchNode.notifyDataSetChanged();
                    refurbishAddNodeGridview();
                } else {
                    Toast toast = Toast.makeText(AddNodeActivity.this, "请选择探头", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        // Manual upload of pending probes; the same thread as the sync prompt shown on leaving the
        // screen.
        btn_synchserver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pd = new ProgressDialog(AddNodeActivity.this);
                pd.setMessage("请稍等");
                pd.setCancelable(false);
                pd.show();
                new SyschNodeThread().start();
            }
        });
        btn_deletenode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // strNodeNo collects every chosen probe number in single quotes, while the two
                // server strings collect only the probes the server already knows.
                String strNodeNo = "";
                String strServerNodeNo = "";
                String strServerNodeId = "";
                for (int i = 0; i < nodeInfo.size(); i++) {
                    if ((boolean) nodeInfo.get(i).get("NodeChoose")) {
                        strNodeNo = strNodeNo + "'" + nodeInfo.get(i).get("Node_No") + "',";
                        // A row counts as known to the server when Node_RealId is non-null and not
                        // empty; numbers and ids are appended together, so the nth number matches
                        // the nth id.
                        if (nodeInfo.get(i).get("Node_RealId") != null && !"".equals(nodeInfo.get(i).get("Node_RealId"))) {
                            strServerNodeNo = strServerNodeNo + nodeInfo.get(i).get("Node_No") + ",";
                            strServerNodeId = strServerNodeId + nodeInfo.get(i).get("Node_RealId") + ",";
                        }
                    }
                }
                if (!strNodeNo.equals("")) {
                    // Drops the trailing comma; with probes 101 (RealId 7) and 102 (no RealId)
                    // chosen, nodenos becomes "'101','102'", servernodenos "101" and servernodeids
                    // "7".
                    strNodeNo = strNodeNo.substring(0, strNodeNo.length() - 1);
                    final String nodenos = strNodeNo;

                    // The server strings are trimmed only when non-empty, because substring(0, -1)
                    // on an empty string would throw.
                    if (!strServerNodeNo.equals("")) {
                        strServerNodeNo = strServerNodeNo.substring(0, strServerNodeNo.length() - 1);
                        strServerNodeId = strServerNodeId.substring(0, strServerNodeId.length() - 1);
                    }
                    final String servernodenos = strServerNodeNo;
                    final String servernodeids = strServerNodeId;
                    // Deleting needs confirmation; the lists were built before the dialog and are
                    // captured as finals, so later taps in the grid do not change what gets
                    // deleted.
                    new AlertDialog.Builder(AddNodeActivity.this).setTitle("是否确定删除？")//设置对话框标题
                            .setIcon(android.R.drawable.ic_dialog_info).setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                    try {
                                        // Without an equipment id neither local nor server
                                        // deletion runs; the toast asks the user to sync.
                                        if (SysParameter.strEquip_ID == null) {
                                            Toast toast = Toast.makeText(AddNodeActivity.this, "设备信息有误，请重新同步", Toast.LENGTH_SHORT);
                                            toast.show();
                                        } else {
                                            // When no chosen probe is known to the server, the
                                            // rows are removed locally at once.
                                            if (servernodenos.equals("")) {
                                                sqLite.deleteNodeInfo(nodenos);
                                                refurbishAddNodeGridview();
                                                Toast toast = Toast.makeText(AddNodeActivity.this, "删除成功", Toast.LENGTH_SHORT);
                                                toast.show();
                                            } else {
                                                // Otherwise the thread deletes on the server first
                                                // and removes all chosen rows locally only if the
                                                // server call succeeds.
                                                pd = new ProgressDialog(AddNodeActivity.this);
                                                pd.setMessage("请稍等");
                                                pd.setCancelable(false);
                                                pd.show();
                                                new DeleteServerNodeThread(nodenos, servernodenos, servernodeids).start();
                                            }

                                            // For an AlertDialog the superclass is Dialog, which
                                            // declares mShowing; if the lookup or write fails, the
                                            // exception is caught below and only logged.
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            // 将mShowing变量设为true，对话框可以正常关闭
                                            field.set(dialog, true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }).setNegativeButton("返回", new DialogInterface.OnClickListener() {//添加返回按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {//响应事件
                                    try {
                                        // Setting the flag back to true lets Back close the dialog
                                        // normally, whatever an earlier handler left in it.
                                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        field.set(dialog, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }).show();
                } else {
                    Toast toast = Toast.makeText(AddNodeActivity.this, "请选择探头", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        // Collects the chosen probes in the same way as the delete button, then asks for four
        // threshold values.
        btn_ththreshold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strNodeNo = "";
                String strServerNodeNo = "";
                String strServerNodeId = "";
                for (int i = 0; i < nodeInfo.size(); i++) {
                    if ((boolean) nodeInfo.get(i).get("NodeChoose")) {
                        strNodeNo = strNodeNo + "'" + nodeInfo.get(i).get("Node_No") + "',";
                        if (nodeInfo.get(i).get("Node_RealId") != null && !"".equals(nodeInfo.get(i).get("Node_RealId"))) {
                            strServerNodeNo = strServerNodeNo + nodeInfo.get(i).get("Node_No") + ",";
                            strServerNodeId = strServerNodeId + nodeInfo.get(i).get("Node_RealId") + ",";
                        }
                    }
                }
                if (!strNodeNo.equals("")) {
                    strNodeNo = strNodeNo.substring(0, strNodeNo.length() - 1);
                    final String nodenos = strNodeNo;

                    if (!strServerNodeNo.equals("")) {
                        strServerNodeNo = strServerNodeNo.substring(0, strServerNodeNo.length() - 1);
                        strServerNodeId = strServerNodeId.substring(0, strServerNodeId.length() - 1);
                    }
                    final String servernodenos = strServerNodeNo;
                    final String servernodeids = strServerNodeId;

                    // The view comes from this listener's own initDialogView, which also assigns
                    // the four threshold EditText fields that the OK handler reads.
                    new AlertDialog.Builder(AddNodeActivity.this).setTitle("请输入阈值")//设置对话框标题
                            .setIcon(android.R.drawable.ic_dialog_info).setCancelable(true).setView(initDialogView()).setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                    try {
                                        // Values are trimmed, so input that is only spaces counts
                                        // as empty.
                                        String strMinTem = etMinTem.getText().toString().trim();
                                        String strMaxTem = etMaxTem.getText().toString().trim();
                                        String strMinHem = etMinHem.getText().toString().trim();
                                        String strMaxHem = etMaxHem.getText().toString().trim();
                                        // Only emptiness is checked here; the four strings are
                                        // passed on as typed.
                                        if ("".equals(strMinTem) || "".equals(strMaxTem)
                                                || "".equals(strMinHem) || "".equals(strMaxHem)) {
                                            // 将mShowing变量设为false，对话框保持显示
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, false);
                                            Toast toast = Toast.makeText(AddNodeActivity.this, "请填写完整", Toast.LENGTH_SHORT);
                                            toast.show();
                                            // Returning before the flag is set back to true keeps
                                            // the dialog open, so the user can finish filling it
                                            // in.
                                            return;
                                        }
                                        // Thresholds for probes unknown to the server are changed
                                        // in SQLite only.
                                        if (servernodenos.equals("")) {
                                            // The stored value joins the four fields in the order
                                            // min temp, max temp, min humidity, max humidity, for
                                            // example "2,8,30,70".
                                            sqLite.updateNodethreshold(nodenos, strMinTem + "," + strMaxTem + "," + strMinHem + "," + strMaxHem);
                                            refurbishAddNodeGridview();
                                            Toast toast = Toast.makeText(AddNodeActivity.this, "修改成功", Toast.LENGTH_SHORT);
                                            toast.show();
                                        } else {
                                            pd = new ProgressDialog(AddNodeActivity.this);
                                            pd.setMessage("请稍等");
                                            pd.setCancelable(false);
                                            pd.show();
                                            // The server gets the same comma-joined value; the
                                            // local rows change only after it accepts it.
                                            new UpdateThresholdThread(nodenos, servernodenos, servernodeids, strMinTem + "," + strMaxTem + "," + strMinHem + "," + strMaxHem).start();
                                        }
                                        // The flag is set true on both paths so the dialog closes
                                        // after a successful submit.
                                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        field.set(dialog, true);
                                    } catch (Exception e) {
                                    }

                                }
                            }).setNegativeButton("返回", new DialogInterface.OnClickListener() {//添加返回按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {//响应事件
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
                    Toast toast = Toast.makeText(AddNodeActivity.this, "请选择探头", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            // Builds a vertical layout with two rows, each 100 px high: temperature, then
            // humidity. Each row holds a label, a 200 px min field, a "~" and a 200 px max field,
            // and the EditTexts are stored in the activity fields.
            private LinearLayout initDialogView() {
                LinearLayout main = new LinearLayout(AddNodeActivity.this);
                main.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                main.setOrientation(LinearLayout.VERTICAL);
                LinearLayout tem = new LinearLayout(AddNodeActivity.this);
                tem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
                tem.setOrientation(LinearLayout.HORIZONTAL);
                tem.setGravity(Gravity.CENTER);
                TextView tvTem = new TextView(AddNodeActivity.this);
                tvTem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tvTem.setTextSize(18f);
                tvTem.setText("温度：");
                etMinTem = new EditText(AddNodeActivity.this);
                etMinTem.setLayoutParams(new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT));
                etMinTem.setTextSize(18f);
                // The number input class, with no signed or decimal flag added.
                etMinTem.setInputType(InputType.TYPE_CLASS_NUMBER);
                etMinTem.setLines(1);
                TextView tvT = new TextView(AddNodeActivity.this);
                tvT.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tvT.setTextSize(18f);
                tvT.setText("~");
                etMaxTem = new EditText(AddNodeActivity.this);
                etMaxTem.setLayoutParams(new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT));
                etMaxTem.setTextSize(18f);
                etMaxTem.setInputType(InputType.TYPE_CLASS_NUMBER);
                etMaxTem.setLines(1);
                // Explicit indices fix the child order as label, minimum, tilde, maximum.
                tem.addView(tvTem, 0);
                tem.addView(etMinTem, 1);
                tem.addView(tvT, 2);
                tem.addView(etMaxTem, 3);

                LinearLayout hem = new LinearLayout(AddNodeActivity.this);
                hem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
                hem.setOrientation(LinearLayout.HORIZONTAL);
                hem.setGravity(Gravity.CENTER);
                TextView tvHem = new TextView(AddNodeActivity.this);
                tvHem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tvHem.setText("湿度：");
                tvHem.setTextSize(18f);
                etMinHem = new EditText(AddNodeActivity.this);
                etMinHem.setLayoutParams(new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT));
                etMinHem.setTextSize(18f);
                etMinHem.setInputType(InputType.TYPE_CLASS_NUMBER);
                etMinHem.setLines(1);
                TextView tvH = new TextView(AddNodeActivity.this);
                tvH.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tvH.setTextSize(18f);
                tvH.setText("~");
                etMaxHem = new EditText(AddNodeActivity.this);
                etMaxHem.setLayoutParams(new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT));
                etMaxHem.setTextSize(18f);
                etMaxHem.setInputType(InputType.TYPE_CLASS_NUMBER);
                etMaxHem.setLines(1);
                hem.addView(tvHem, 0);
                hem.addView(etMinHem, 1);
                hem.addView(tvH, 2);
                hem.addView(etMaxHem, 3);
                // Temperature row first, humidity row second.
                main.addView(tem, 0);
                main.addView(hem, 1);
                return main;
            }
        });
        // Renaming works on exactly one probe: the loop collects the same lists as delete, and
        // also counts the chosen rows.
        btn_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strNodeNo = "";
                String strServerNodeNo = "";
                String strServerNodeId = "";
                int count = 0;
                for (int i = 0; i < nodeInfo.size(); i++) {
                    if ((boolean) nodeInfo.get(i).get("NodeChoose")) {
                        strNodeNo = strNodeNo + "'" + nodeInfo.get(i).get("Node_No") + "',";
                        if (nodeInfo.get(i).get("Node_RealId") != null && !"".equals(nodeInfo.get(i).get("Node_RealId"))) {
                            strServerNodeNo = strServerNodeNo + nodeInfo.get(i).get("Node_No") + ",";
                            strServerNodeId = strServerNodeId + nodeInfo.get(i).get("Node_RealId") + ",";
                        }
                        count = count + 1;
                    }
                }
                // With two or more rows chosen, the handler stops after the toast and no dialog
                // opens.
                if (count > 1) {
                    Toast toast = Toast.makeText(AddNodeActivity.this, "只能选择一个", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                // With no row chosen, strNodeNo is empty and the "select a probe" toast shows.
                if (!strNodeNo.equals("")) {
                    strNodeNo = strNodeNo.substring(0, strNodeNo.length() - 1);
                    final String nodenos = strNodeNo;

                    if (!strServerNodeNo.equals("")) {
                        strServerNodeNo = strServerNodeNo.substring(0, strServerNodeNo.length() - 1);
                        strServerNodeId = strServerNodeId.substring(0, strServerNodeId.length() - 1);
                    }
                    final String servernodenos = strServerNodeNo;
                    final String servernodeids = strServerNodeId;

                    // The view comes from this listener's own initDialogView, which assigns
                    // etSelf_No and etName.
                    new AlertDialog.Builder(AddNodeActivity.this).setTitle("请输入自定义编号和名称")//设置对话框标题
                            .setIcon(android.R.drawable.ic_dialog_info).setCancelable(true).setView(initDialogView()).setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                    try {
                                        String strSelfNo = etSelf_No.getText().toString().trim();
                                        String strNodeName = etName.getText().toString().trim();
                                        // The equipment-id check comes before the field check, so
                                        // with a missing id the dialog closes without checking the
                                        // fields.
                                        if (SysParameter.strEquip_ID == null) {
                                            Toast toast = Toast.makeText(AddNodeActivity.this, "设备信息有误，请重新同步", Toast.LENGTH_SHORT);
                                            toast.show();
                                        } else if ("".equals(strSelfNo) || "".equals(strNodeName)) {
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, false);
                                            Toast toast = Toast.makeText(AddNodeActivity.this, "请填写完整", Toast.LENGTH_SHORT);
                                            toast.show();
                                            return;
                                        } else {
                                            if (servernodenos.equals("")) {
                                                // Stored as "number,name", for example "12,A1", with
                                                // no escaping of a comma inside the name.
                                                sqLite.updateNodeName(nodenos, strSelfNo + "," + strNodeName);
                                                refurbishAddNodeGridview();
                                                Toast toast = Toast.makeText(AddNodeActivity.this, "修改成功", Toast.LENGTH_SHORT);
                                                toast.show();
                                            } else {
                                                pd = new ProgressDialog(AddNodeActivity.this);
                                                pd.setMessage("请稍等");
                                                pd.setCancelable(false);
                                                pd.show();
                                                // The server update uses the single probe's number
                                                // and id; SQLite is written only if the server call
                                                // succeeds.
                                                new UpdateNodeInfoThread(nodenos, servernodenos, servernodeids, strSelfNo + "," + strNodeName).start();
                                            }
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            })
                            .setNegativeButton("返回", new DialogInterface.OnClickListener() {//添加返回按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {//响应事件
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
                    Toast toast = Toast.makeText(AddNodeActivity.this, "请选择探头", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            // A separate builder for the rename dialog: one row with a numeric custom-number field
            // 300 px wide, and one row with a free-text name field.
            private LinearLayout initDialogView() {
                LinearLayout main = new LinearLayout(AddNodeActivity.this);
                main.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                main.setOrientation(LinearLayout.VERTICAL);
                LinearLayout selfno = new LinearLayout(AddNodeActivity.this);
                selfno.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
                selfno.setOrientation(LinearLayout.HORIZONTAL);
                selfno.setGravity(Gravity.CENTER);
                TextView tvTem = new TextView(AddNodeActivity.this);
                tvTem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tvTem.setTextSize(18f);
                tvTem.setText("自定义编号：");
                etSelf_No = new EditText(AddNodeActivity.this);
                etSelf_No.setLayoutParams(new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT));
                etSelf_No.setTextSize(18f);
                etSelf_No.setInputType(InputType.TYPE_CLASS_NUMBER);
                etSelf_No.setLines(1);
                selfno.addView(tvTem, 0);
                selfno.addView(etSelf_No, 1);

                LinearLayout name = new LinearLayout(AddNodeActivity.this);
                name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
                name.setOrientation(LinearLayout.HORIZONTAL);
                name.setGravity(Gravity.CENTER);
                TextView tvHem = new TextView(AddNodeActivity.this);
                tvHem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tvHem.setText("探头名称：");
                tvHem.setTextSize(18f);
                etName = new EditText(AddNodeActivity.this);
                etName.setLayoutParams(new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT));
                etName.setTextSize(18f);
                etName.setLines(1);
                name.addView(tvHem, 0);
                name.addView(etName, 1);

                main.addView(selfno, 0);
                main.addView(name, 1);
                return main;
            }
        });
        // Opens a drop-down popup offering either a QR scan or manual entry of a probe number.
        ibtn_addnode.setOnClickListener(new View.OnClickListener() { //弹出更多操作
            @Override
            public void onClick(View v) {
                // The pressed icon stays while the popup is open; each handler that dismisses the
                // popup here restores the normal icon.
                ibtn_addnode.setImageResource(R.drawable.top_add_down);
                View popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popwin_addnode,
                        null, false);
				/*
				 * 第二个参数：弹出窗口的宽度，这里使用的自适应 第三个参数：弹出窗口的高度，自适应
				 */
                popupWindow = new PopupWindow(popupWindow_view, LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, true);

                // Shown directly below the tapped button; the fourth constructor argument made the
                // popup focusable.
                popupWindow.showAsDropDown(v);



                // 触摸弹出窗口时关闭
                popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
                    // Any touch that reaches the popup's root view dismisses it and restores the
                    // icon; returning false does not consume the event.
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            // Nulling the field makes the manual-entry handler's check skip a
                            // second dismissal.
                            popupWindow = null;
                            ibtn_addnode.setImageResource(R.drawable.top_add_up);
                        }
                        return false;
                    }
                });
                // 界面控件交互
                popupWindow_view.findViewById(R.id.btn_scanCode).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands off to the scanner activity with type "addnode" and closes this
                        // screen, so onDestroy runs and stops any running search.
                        Intent inNodeNo = new Intent();
                        inNodeNo.setClass(AddNodeActivity.this, CaptureActivity.class);
                        Bundle b = new Bundle();
                        b.putString("type", "addnode");
                        inNodeNo.putExtras(b);
                        startActivity(inNodeNo);
                        popupWindow.dismiss();
                        finish();
                    }
                });
                // Manual entry closes the popup first, then opens a dialog that stays open after
                // each successful add so several numbers can be typed in a row.
                popupWindow_view.findViewById(R.id.btn_handmomt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            popupWindow = null;
                            ibtn_addnode.setImageResource(R.drawable.top_add_up);
                        }
                        // Single-line field with the number input class; its text is read
                        // untrimmed.
                        final EditText etNodeNo = new EditText(AddNodeActivity.this);
                        etNodeNo.setInputType(InputType.TYPE_CLASS_NUMBER);
                        etNodeNo.setLines(1);
                        new AlertDialog.Builder(AddNodeActivity.this).setTitle("请输入探头编号")//设置对话框标题
                                .setIcon(android.R.drawable.ic_dialog_info).setCancelable(true).setView(etNodeNo).setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                        try {
                                            String strNodeNo = etNodeNo.getText().toString();
                                            // The equipment-id check comes first, because new rows
                                            // are tied to SysParameter.strEquip_ID.
                                            if (SysParameter.strEquip_ID == null) {
                                                Toast toast = Toast.makeText(AddNodeActivity.this, "设备信息有误，请重新同步", Toast.LENGTH_SHORT);
                                                toast.show();
                                            } else if (!strNodeNo.equals("")) {
                                                // A new number is stored and the lower grid reloads;
                                                // the flag is set to false and the text is cleared,
                                                // so the dialog stays ready for the next number.
                                                if (!sqLite.existNodeNo(strNodeNo)) {
                                                    sqLite.addNodeInfo(strNodeNo, SysParameter.strEquip_ID);
                                                    refurbishAddNodeGridview();
                                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                                    field.setAccessible(true);
                                                    field.set(dialog, false);
                                                    etNodeNo.setText(null);
                                                    Toast toast = Toast.makeText(AddNodeActivity.this, "添加成功", Toast.LENGTH_SHORT);
                                                    toast.show();
                                                } else {
                                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                                    field.setAccessible(true);
                                                    field.set(dialog, false);
                                                    dialog.dismiss();
                                                    Toast toast = Toast.makeText(AddNodeActivity.this, "探头已存在", Toast.LENGTH_SHORT);
                                                    toast.show();
                                                }
                                            } else {
                                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                                field.setAccessible(true);
                                                field.set(dialog, false);
                                                dialog.dismiss();
                                                Toast toast = Toast.makeText(AddNodeActivity.this, "请输入探头编号", Toast.LENGTH_SHORT);
                                                toast.show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton("返回", new DialogInterface.OnClickListener() {//添加返回按钮
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {//响应事件
                                        try {
                                            // Back sets the flag true so the dialog closes even
                                            // after a successful add had left it false.
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).show();
                    }
                });
            }
        });
        // Taps toggle the row's selection in nodeInfo; every row must carry a Boolean NodeChoose,
        // or the unboxing cast throws.
        gv_addnode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((boolean) nodeInfo.get(position).get("NodeChoose")) {
                    nodeInfo.get(position).put("NodeChoose", false);
                } else {
                    nodeInfo.get(position).put("NodeChoose", true);
                }
                // Notifies saNode, which is the adapter built by the most recent reload.
                saNode.notifyDataSetChanged();
            }
        });

        // Same toggle for search results; the rows in the shared list must also carry a Boolean
        // NodeChoose.
        gv_searchnode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((boolean) MainActivity.searchNodeList.get(position).get("NodeChoose")) {
                    MainActivity.searchNodeList.get(position).put("NodeChoose", false);
                } else {
                    MainActivity.searchNodeList.get(position).put("NodeChoose", true);
                }
                saSearchNode.notifyDataSetChanged();
            }
        });
        // Binds the search grid to the list created earlier in onCreate, then loads stored probes;
        // nodeInfo stays null until this reload runs.
        initSearchnodeGridview();
        refurbishAddNodeGridview();
    }

    /**
     * The keys map search row fields to the item layout: number, signal value and selection flag.
     */
    private void initSearchnodeGridview() {
        saSearchNode = new SimpleAdapter(this, MainActivity.searchNodeList, R.layout.item_searchnodeno,
                new String[]{"NodeNo", "NodeRssi", "NodeChoose"},
                new int[]{R.id.search_nodeno, R.id.search_noderssi, R.id.search_nodechoose});
        gv_searchnode.setAdapter(saSearchNode);
    }


    /**
     * Reloads every stored probe from SQLite and builds a new adapter, which discards any
     * selection the user had made in the lower grid.
     */
    private void refurbishAddNodeGridview() {
        nodeInfo = sqLite.getNodeInfo();
        saNode = new SimpleAdapter(this, nodeInfo, R.layout.item_addnodeno,
                new String[]{"Node_No", "Node_Name", "TH_Threshold", "NodeChoose"},
                new int[]{R.id.nodeno, R.id.nodename, R.id.ththreshold, R.id.nodechoose});
        gv_addnode.setAdapter(saNode);
    }

    /**
     * Refreshes the search grid while a search runs, so results added to the shared list appear
     * within about 1.5 s.
     */
    private class RefurbishThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The static flag is read only at the top of the loop, so after a stop the thread
            // finishes its sleep and posts one more refresh before it exits.
            while (MainActivity.isSearchNode) {        //搜索中 循环
                try {
                    sleep(1500);     //每隔1.5秒刷新一次
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The adapter must be notified on the UI thread, so the notification is posted
                // there from this worker thread.
                AddNodeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saSearchNode.notifyDataSetChanged();    //刷新数据的方法
                    }
                });
            }
        }
    }

    /**
     * Uploads pending probe data, then pulls the server's current probe list for this equipment
     * into SQLite.
     */
    private class SyschNodeThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The client is built from the equipment number and service URL in SysParameter as
            // they stand when the thread starts.
            WebService webservice = new WebService(SysParameter.strEquip_No, SysParameter.strWebserviceUrl);
            // Pending data is read before the id check, but it is used only after that check
            // passes.
            final String strDatas = sqLite.getSynchNodeData();
            // Without an equipment id nothing is sent; the UI callback shows a toast and closes
            // the progress dialog.
            if (SysParameter.strEquip_ID == null) {
                AddNodeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(AddNodeActivity.this, "设备信息有误请重新同步", Toast.LENGTH_SHORT);
                        toast.show();
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                });

                return;
            }
            // The screen-level prompt checks the same data first, but the sync button does not, so
            // an empty upload is caught here.
            if ("".equals(strDatas)) {
                AddNodeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(AddNodeActivity.this, "没有可以同步的探头", Toast.LENGTH_SHORT);
                        toast.show();
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                });
                return;
            }
            // Download and local update happen only after a successful upload, and an empty or
            // null server list leaves SQLite unchanged.
            if (webservice.SynchNodeInfo(strDatas)) {
                ArrayList<NodeModel> listNode = webservice.GetSynchNodeInfo(SysParameter.strEquip_ID);
                if (listNode != null && listNode.size() > 0) {
                    sqLite.UpdateNodeData(listNode);
                }
                AddNodeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(AddNodeActivity.this, "同步成功", Toast.LENGTH_SHORT);
                        toast.show();
                        // The grid reloads before initNodeInfo and updataCMD run, so it shows the
                        // rows that UpdateNodeData wrote.
                        refurbishAddNodeGridview();
                        sqLite.initNodeInfo();      //重新同步后初始化NodeInfo
                        sqLite.updataCMD();         //重置更新命令状态
                        Intent itMain = new Intent();
                        itMain.setClass(AddNodeActivity.this, MainActivity.class);
                        Bundle b = new Bundle();
                        itMain.putExtras(b);
                        // Records result code 4 with an Intent that targets MainActivity and
                        // carries an empty Bundle; the caller gets it when this screen finishes.
                        setResult(4, itMain);
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                });
            } else {
                AddNodeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(AddNodeActivity.this, "同步失败", Toast.LENGTH_SHORT);
                        toast.show();
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends a "number,name" value for one probe to the server, and copies it into SQLite only if
     * the server accepts it.
     */
    private class UpdateNodeInfoThread extends Thread {
        public UpdateNodeInfoThread(String nodenos, String servernodenos, String servernodeids, String setValue) {
            this.nodenos = nodenos;
            this.servernodenos = servernodenos;
            this.servernodeids = servernodeids;
            this.setValue = setValue;
        }

        /**
         * nodenos holds the quoted local list; servernodenos and servernodeids hold the matching,
         * unquoted server lists.
         */
        private String nodenos;
        private String servernodenos;
        private String servernodeids;
        private String setValue;

        @Override
        public void run() {
            super.run();
            WebService webservice = new WebService(SysParameter.strEquip_No, SysParameter.strWebserviceUrl);
            // When the server call fails, the local data is left as it was and a failure toast
            // appears.
            if (webservice.UpdateServerNodeInfo(SysParameter.strEquip_ID, servernodeids, servernodenos, setValue)) {
                sqLite.updateNodeName(nodenos, setValue);
                AddNodeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(AddNodeActivity.this, "修改成功", Toast.LENGTH_SHORT);
                        toast.show();
                        // Success path as in the sync thread: reload the grid, reinitialise node
                        // data, reset the command state and set result code 4.
                        refurbishAddNodeGridview();
                        sqLite.initNodeInfo();
                        sqLite.updataCMD();
                        Intent itMain = new Intent();
                        itMain.setClass(AddNodeActivity.this, MainActivity.class);
                        Bundle b = new Bundle();
                        itMain.putExtras(b);
                        setResult(4, itMain);
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                });
            } else {
                AddNodeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(AddNodeActivity.this, "修改失败", Toast.LENGTH_SHORT);
                        toast.show();
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * Same server-first pattern as the rename thread, with the four-part threshold string.
     */
    private class UpdateThresholdThread extends Thread {

        private String nodenos;
        private String servernodenos;
        private String servernodeids;
        private String setValue;

        public UpdateThresholdThread(String nodenos, String servernodenos, String servernodeids, String setValue) {
            this.nodenos = nodenos;
            this.servernodenos = servernodenos;
            this.servernodeids = servernodeids;
            this.setValue = setValue;
        }

        @Override
        public void run() {
            super.run();
            WebService webservice = new WebService(SysParameter.strEquip_No, SysParameter.strWebserviceUrl);
            // The local threshold is written only after the server accepts the change, so both
            // sides stay in step when a call fails.
            if (webservice.UpdateServerThresholdInfo(SysParameter.strEquip_ID, servernodeids, servernodenos, setValue)) {
                sqLite.updateNodethreshold(nodenos, setValue);
                AddNodeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(AddNodeActivity.this, "修改成功", Toast.LENGTH_SHORT);
                        toast.show();
                        refurbishAddNodeGridview();
                        sqLite.initNodeInfo();
                        sqLite.updataCMD();
                        Intent itMain = new Intent();
                        itMain.setClass(AddNodeActivity.this, MainActivity.class);
                        Bundle b = new Bundle();
                        itMain.putExtras(b);
                        setResult(4, itMain);
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                });
            } else {
                AddNodeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(AddNodeActivity.this, "修改失败", Toast.LENGTH_SHORT);
                        toast.show();
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                });
            }
        }

    }

    /**
     * Deletes the server copies first, and removes every chosen local row, including those unknown
     * to the server, only if that succeeds.
     */
    private class DeleteServerNodeThread extends Thread {

        public DeleteServerNodeThread(String nodenos, String servernodenos, String servernodeids) {
            this.nodenos = nodenos;
            this.servernodenos = servernodenos;
            this.servernodeids = servernodeids;
        }

        private String nodenos;
        private String servernodenos;
        private String servernodeids;

        @Override
        public void run() {
            super.run();
            WebService webservice = new WebService(SysParameter.strEquip_No, SysParameter.strWebserviceUrl);
            // When the server call fails, no local row is removed.
            if (webservice.DeleteServerNode(SysParameter.strEquip_ID, servernodeids, servernodenos)) {
                sqLite.deleteNodeInfo(nodenos);
                AddNodeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(AddNodeActivity.this, "删除成功", Toast.LENGTH_SHORT);
                        toast.show();
                        refurbishAddNodeGridview();
                        sqLite.initNodeInfo();
                        sqLite.updataCMD();
                        Intent itMain = new Intent();
                        itMain.setClass(AddNodeActivity.this, MainActivity.class);
                        Bundle b = new Bundle();
                        itMain.putExtras(b);
                        setResult(4, itMain);
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                });
            } else {
                AddNodeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(AddNodeActivity.this, "删除失败", Toast.LENGTH_SHORT);
                        toast.show();
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                });
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The search state is cleared only when stopSearchNode reports success; otherwise the flag
        // and the list stay as they were.
        if (MainActivity.stopSearchNode()) {       //停止搜索
            MainActivity.isSearchNode = false;
            // The next onCreate assigns a new list, so nulling this one does not affect a later
            // visit.
            MainActivity.searchNodeList = null;    //搜索集合置空
        }
    }

    /**
     * Handles the hardware back key with the same sync prompt as the back image button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (!"".equals(sqLite.getSynchNodeData())) {
                builder.setTitle("有未同步的探头,是否同步");
                builder.setCancelable(true);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        pd = new ProgressDialog(AddNodeActivity.this);
                        pd.setMessage("请稍等");
                        pd.setCancelable(false);
                        pd.show();
                        new SyschNodeThread().start();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }

                });
                builder.create().show();
            } else {
                finish();
            }
        }
        // Returns false for every key, back included, and never calls the superclass
        // implementation.
        return false;
    }

}
