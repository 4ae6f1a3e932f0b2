/*
 * Two tabs that are switched by visibility. The current tab is a grid of order rows read from
 * SQLite: box rows with their probes when strEquipType is "1", vehicle orders otherwise. The
 * history tab holds OrderSignHistoryFragment. Tapping a row flips its OrderChoose flag, and
 * tapping row 0 sets all rows the same way. The print button turns the chosen rows into quoted
 * lists and opens the box or vehicle print activity.
 */
package com.cyvevik.th_mobile_app3;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;

/**
 * 温度凭单页：“本次运输”页勾选运单后打开车载/门控箱打印页，“历史凭单”页为 OrderSignHistoryFragment。
 */
public class OrderSignFragmentActivity extends FragmentActivity {
	public static ArrayList<HashMap<String, Object>> thData = null;

	private View layoutNow, layoutHistory;
	private SimpleAdapter sa;
	private ArrayList<HashMap<String, Object>> orderInfo;// 第0行为标题行（全选）
	private SQLite sqLite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ordersign_frame);
		sqLite = SQLite.getInstance(this);
		layoutNow = findViewById(R.id.layout_ordersign_now);
		layoutHistory = findViewById(R.id.layout_ordersign_history);
		// 门控箱列出各探头及其运单，车载列出运单
		if (SysParameter.strEquipType.equals("1")) {
			orderInfo = sqLite.getBoxOrderInfo();
		} else {
			orderInfo = sqLite.getOrderInfo();
		}
		GridView gvOrder = (GridView) findViewById(R.id.gv_ordersign);
		sa = new SimpleAdapter(this, orderInfo, R.layout.item_ordersigngv,
				new String[] { "NodeNo", "OrderNo", "OrderChoose" },
				new int[] { R.id.nodeno, R.id.orderno, R.id.orderchoose });
		gvOrder.setAdapter(sa);
		gvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every row, the header included, must hold a Boolean OrderChoose, because the
				// value is unboxed here.
				boolean choose = !(Boolean) orderInfo.get(position).get("OrderChoose");
				orderInfo.get(position).put("OrderChoose", choose);
				// 点标题行全选或全不选
				if (position == 0) {
					// The header's new value is copied to every row, so a partly chosen list
					// becomes all chosen or all cleared in one tap.
					for (int i = 1; i < orderInfo.size(); i++) {
						orderInfo.get(i).put("OrderChoose", choose);
					}
				}
				sa.notifyDataSetChanged();
			}
		});
		Button btnPrint = (Button) findViewById(R.id.btn_ordersign_print);
		btnPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				printOrders();
			}
		});
		// The history fragment is added once, into its layout. After that the tab buttons only
		// show or hide the two layouts.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.layout_ordersign_history, OrderSignHistoryFragment.newInstance()).commit();
		TextView tvTabNow = (TextView) findViewById(R.id.tv_ordersign_now_tab);
		tvTabNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutHistory.setVisibility(View.GONE);
				layoutNow.setVisibility(View.VISIBLE);
			}
		});
		TextView tvTabHistory = (TextView) findViewById(R.id.tv_ordersign_history_tab);
		tvTabHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutNow.setVisibility(View.GONE);
				layoutHistory.setVisibility(View.VISIBLE);
			}
		});
		ImageButton ibtnBack = (ImageButton) findViewById(R.id.ibtn_ordersign_back);
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 以勾选的运单打开打印页：OrderNos 为 'A','B'，OrderIds 为所选探头的 'Node_RealId' 列表，OrderText 为 A|B。
	 */
	private void printOrders() {
		String orderNos = "";
		String nodeNos = "";
		String orderText = "";
		// The loop starts at 1 because row 0 is the header.
		for (int i = 1; i < orderInfo.size(); i++) {
			HashMap<String, Object> row = orderInfo.get(i);
			if ((Boolean) row.get("OrderChoose")) {
				String orderNo = String.valueOf(row.get("OrderNo"));
				// 门控箱的探头行没有运单号，只选探头
				if (!orderNo.equals("")) {
					// Single quotes are doubled so each value stays one quoted SQL literal, e.g.
					// O'1 becomes 'O''1',.
					orderNos += "'" + orderNo.replace("'", "''") + "',";
					orderText += orderNo + "|";
				}
				// Every chosen row adds its probe number, including probe rows that have no order
				// number.
				nodeNos += "'" + String.valueOf(row.get("NodeNo")).replace("'", "''") + "',";
			}
		}
		String orderIds = "";
		if (!nodeNos.equals("")) {
			// The trailing comma is cut before the list goes to getNodeIds, e.g. 'N1','N2',
			// becomes 'N1','N2'. With nothing chosen, orderIds stays empty.
			orderIds = sqLite.getNodeIds(nodeNos.substring(0, nodeNos.length() - 1));
		}
		if (!orderNos.equals("")) {
			// Both order strings drop their last separator together, giving e.g. 'A','B' and A|B.
			// They stay empty when no chosen row had an order number.
			orderNos = orderNos.substring(0, orderNos.length() - 1);
			orderText = orderText.substring(0, orderText.length() - 1);
		}
		Intent intent;
		if (SysParameter.strEquipType.equals("1")) {
			intent = new Intent(this, THBxoDataPrintActivity.class);
		} else {
			intent = new Intent(this, THCarDataPrintActivity.class);
		}
		intent.putExtra("OrderNos", orderNos);
		intent.putExtra("OrderIds", orderIds);
		intent.putExtra("OrderText", orderText);
		startActivity(intent);
	}
}
