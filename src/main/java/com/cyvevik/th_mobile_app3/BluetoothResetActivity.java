/*
 * Lets the user choose a Bluetooth LE device and returns it to the caller. onCreate builds a title
 * and a list in code and starts a scan. Each new scan result adds the device to mDevices and its
 * label to mDeviceTexts at the same index. A tap stops the scan and finishes with RESULT_OK plus
 * the device's address and name; onDestroy also stops the scan.
 */
package com.cyvevik.th_mobile_app3;

import java.util.ArrayList;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 更换网关：扫描蓝牙BLE设备并列出，点中的设备以resultAddress、resultName返回
 */
public class BluetoothResetActivity extends Activity {
	private BluetoothLeScanner mScanner;
	/**
	 * mDevices and mDeviceTexts only ever grow together, so a list position indexes both.
	 */
	private final ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private final ArrayList<String> mDeviceTexts = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("选择蓝牙网关");
		title.setPadding(20, 20, 20, 20);
		layout.addView(title);
		ListView listView = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mDeviceTexts);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BluetoothDevice device = mDevices.get(position);
				stopScan();
				Intent data = new Intent();
				data.putExtra("resultAddress", device.getAddress());
				// The returned name is the raw device name and may be null, unlike the label shown
				// in the list.
				data.putExtra("resultName", device.getName());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(listView);
		setContentView(layout);

		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// Each link in the chain may be missing: no Bluetooth service, no adapter, or no LE
		// scanner, which the platform gives when Bluetooth is off. Any of these leaves mScanner
		// null, so the list stays empty and stopScan does nothing.
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		mScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
		if (mScanner == null) {
			Toast.makeText(this, "请打开蓝牙", Toast.LENGTH_SHORT).show();
		} else {
			mScanner.startScan(mScanCallback);
		}
	}

	@Override
	protected void onDestroy() {
		stopScan();
		super.onDestroy();
	}

	private void stopScan() {
		if (mScanner != null) {
			mScanner.stopScan(mScanCallback);
			// Clearing mScanner turns a second call into a no-op. This matters because a tap stops
			// the scan and onDestroy then calls stopScan again.
			mScanner = null;
		}
	}

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			// Devices already in the list are skipped, so repeated advertisements from one device
			// add only one row.
			if (mDevices.contains(device)) {
				return;
			}
			mDevices.add(device);
			// Devices without a name are labelled "未知设备". Each label is the name, a newline and
			// the address.
			String name = device.getName() == null ? "未知设备" : device.getName();
			mDeviceTexts.add(name + "\n" + device.getAddress());
			mAdapter.notifyDataSetChanged();
		}
	};
}
