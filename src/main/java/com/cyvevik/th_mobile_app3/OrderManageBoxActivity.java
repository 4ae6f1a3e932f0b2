/*
 * Shows a read-only grid of the orders returned by SQLite.getBoxOrder, each row giving order
 * number, node number and state, with a back button that closes the screen.
 */
package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;

import com.cyvevik.model.SQLite;

import java.util.ArrayList;
import java.util.HashMap;

/**
* 文件描述：门控箱下发运单查询Activity
*/
public class OrderManageBoxActivity extends Activity {

	private ImageButton ibtnBack;// 返回
	private GridView gvOrderInfo;// 运单信息界面

	SimpleAdapter sa;
	private ArrayList<HashMap<String, Object>> orderInfo;// 存放所有运单

	private SQLite sqLite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.activity_ordermanagebox);

		// 获得返回按钮
		ibtnBack = (ImageButton) findViewById(R.id.ibtn_ordermanagebox_back);
		gvOrderInfo = (GridView) findViewById(R.id.gvBoxOrderInfo);

		// 监听返回按钮
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderManageBoxActivity.this.finish();// 结束自己这个Activity
			}
		});

		// 获得SQLite数据库
		sqLite = SQLite.getInstance(OrderManageBoxActivity.this);

		// The grid is filled only here in onCreate, so it shows the table as it was when the
		// screen opened.
		refurbishGridview();
	}

	// 刷新运单信息列表
	private void refurbishGridview() {
		orderInfo = sqLite.getBoxOrder();// 获取门控运单信息表信息
		// The three keys map in order onto the order number, node number and state views of each
		// item.
		sa = new SimpleAdapter(this, orderInfo, R.layout.item_ordermanageboxgv, new String[] { "OrderNo", "NodeNo", "OrderState" }, new int[] { R.id.ordersignno, R.id.nodeno, R.id.ordersignstate });
		gvOrderInfo.setAdapter(sa);
	}

}
