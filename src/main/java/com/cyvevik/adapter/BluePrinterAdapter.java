/*
 * Feeds a list view from a list of string maps, one Bluetooth device per row. Each row is a
 * LinearLayout holding an icon and the map's "name_address" text. getView builds a row only when
 * no recycled view is given, keeps the two children in a HolderView stored as the row's tag, and
 * reuses them on later calls.
 */
package com.cyvevik.adapter;

import java.util.ArrayList;
import java.util.HashMap;

import android.bluetooth.BluetoothClass;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevik.th_mobile_app3.R;

/**
 * 蓝牙设备列表：每行一个图标（打印机与其它设备不同）和“名称  地址”。
 */
public class BluePrinterAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> list;

	public BluePrinterAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(context);
			row.setPadding(8, 16, 8, 16);
			holder = new HolderView();
			holder.imageView = new ImageView(context);
			holder.textView = new TextView(context);
			row.addView(holder.imageView);
			row.addView(holder.textView);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (HolderView) convertView.getTag();
		}
		HashMap<String, String> item = list.get(position);
		holder.textView.setText(item.get("name_address"));
		// The "type" value is compared as text with the decimal form of the imaging major class. A
		// row counts as a printer only when the map stores exactly that number as a string; any
		// other value, or a missing one, gives the second icon.
		boolean printer = String.valueOf(BluetoothClass.Device.Major.IMAGING).equals(item.get("type"));
		holder.imageView.setImageResource(printer ? R.drawable.bg_open : R.drawable.bg_close);
		return convertView;
	}
}
