/*
 * Runs a probe search through static state on MainActivity. onCreateView sets isSearchNode to
 * false and creates a new searchNodeList, which the grid shows and which is filled during a
 * search. Begin and stop call MainActivity's search methods and change isSearchNode only when they
 * return true. While searching, RefurbishThread redraws the grid every 1.5 s. Add stores chosen
 * new probes through SQLite and removes them from the list; onDestroy stops any search and clears
 * the shared list.
 */
package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索探头页（AddNodeFragmentActivity 的第二页）：经网关搜索附近的探头，勾选后添加到本地探头表。
 */
public class SearchNodeFragment extends Fragment {
	private Button btn_beginsearch, btn_stopsearch, btn_addnode;
	private GridView gv_searchnode;
	private SimpleAdapter saSearchNode;
	private SQLite sqLite;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sqLite = SQLite.getInstance(getActivity());
		View view = inflater.inflate(R.layout.activity_searchnode, container, false);
		btn_beginsearch = (Button) view.findViewById(R.id.btn_beginsearch);
		btn_stopsearch = (Button) view.findViewById(R.id.btn_stopsearch);
		btn_addnode = (Button) view.findViewById(R.id.btn_addnode);
		gv_searchnode = (GridView) view.findViewById(R.id.gv_searchnode);
		// 搜索集合须在开始搜索之前建好，THDataDealMethod 把搜到的探头加入其中
		MainActivity.isSearchNode = false;
		MainActivity.searchNodeList = new ArrayList<HashMap<String, Object>>();
		saSearchNode = new SimpleAdapter(getActivity(), MainActivity.searchNodeList,
				R.layout.item_searchnodeno, new String[] { "NodeNo", "NodeRssi", "NodeChoose" },
				new int[] { R.id.search_nodeno, R.id.search_noderssi, R.id.search_nodechoose });
		gv_searchnode.setAdapter(saSearchNode);
		setSearchButtons();
		gv_searchnode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> node = MainActivity.searchNodeList.get(position);
				// Every item must carry a Boolean NodeChoose; a tap flips it and redraws the grid.
				node.put("NodeChoose", !(Boolean) node.get("NodeChoose"));
				saSearchNode.notifyDataSetChanged();
			}
		});
		// 开始搜索：网关写入失败时提示，状态不变
		btn_beginsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MainActivity.isSearchNode) {
					if (MainActivity.beginSearchNode()) {
						// Old results are cleared only after beginSearchNode succeeds, so a failed
						// start keeps the previous list.
						MainActivity.searchNodeList.clear();
						MainActivity.isSearchNode = true;
						setSearchButtons();
						// The thread starts after isSearchNode is set to true, because its loop
						// exits as soon as the flag is false.
						new RefurbishThread(getActivity()).start();
					} else {
						Toast.makeText(getActivity(), "失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		btn_stopsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainActivity.isSearchNode) {
					if (MainActivity.stopSearchNode()) {
						MainActivity.isSearchNode = false;
						setSearchButtons();
					} else {
						Toast.makeText(getActivity(), "失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// 勾选的探头中尚未保存的加入探头表并从搜索列表移除，已存在的在提示中列出
		btn_addnode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strExistNode = "";
				int added = 0;
				// The loop walks backwards so that remove(i) never shifts items still to be
				// visited. E.g. with items 1 and 3 chosen, removing 3 first leaves item 1 at its
				// index.
				for (int i = MainActivity.searchNodeList.size() - 1; i >= 0; i--) {
					HashMap<String, Object> node = MainActivity.searchNodeList.get(i);
					if ((Boolean) node.get("NodeChoose")) {
						String strNodeNo = node.get("NodeNo").toString();
						if (!sqLite.existNodeNo(strNodeNo)) {
							sqLite.addNodeInfo(strNodeNo, SysParameter.strEquip_ID);
							MainActivity.searchNodeList.remove(i);
							added++;
						} else {
							// Probes already stored stay in the list and are collected as "N1,N2,"
							// for the message, trailing comma included.
							strExistNode += strNodeNo + ",";
						}
					}
				}
				// There are four outcomes: some added and no duplicates, some added plus
				// duplicates, only duplicates, or nothing chosen.
				if (added > 0) {
					saSearchNode.notifyDataSetChanged();
					if ("".equals(strExistNode)) {
						Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "添加成功,重复探头:" + strExistNode, Toast.LENGTH_SHORT).show();
					}
				} else if (!"".equals(strExistNode)) {
					Toast.makeText(getActivity(), "探头已存在:" + strExistNode, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "请选择探头", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}

	// 按搜索状态设置开始、停止按钮的颜色
	private void setSearchButtons() {
		// While a search runs, begin is gray and stop is green; otherwise the colours are
		// reversed.
		Drawable drawable_begin = getResources().getDrawable(
				MainActivity.isSearchNode ? R.drawable.bg_button_gray : R.drawable.bg_button_green);
		btn_beginsearch.setBackground(drawable_begin);
		Drawable drawable_stop = getResources().getDrawable(
				MainActivity.isSearchNode ? R.drawable.bg_button_green : R.drawable.bg_button_gray);
		btn_stopsearch.setBackground(drawable_stop);
	}

	// 离开页面时停止搜索
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (MainActivity.isSearchNode) {
			MainActivity.stopSearchNode();
		}
		// The flag is reset and the list set to null even if stopSearchNode fails. Clearing the
		// flag also ends any RefurbishThread loop.
		MainActivity.isSearchNode = false;
		MainActivity.searchNodeList = null;
	}

	// 搜索期间每1.5秒刷新一次搜索列表
	private class RefurbishThread extends Thread {
		private Activity activity;

		public RefurbishThread(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The static flag is read on every pass, so the loop ends within about 1.5 s after
			// stop or onDestroy clears it.
			while (MainActivity.isSearchNode) {
				try {
					sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The adapter is notified through runOnUiThread because list views may only be
				// updated on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						saSearchNode.notifyDataSetChanged();
					}
				});
			}
		}
	}
}
