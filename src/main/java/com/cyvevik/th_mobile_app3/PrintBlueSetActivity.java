/*
 * Lets the user switch Bluetooth on or off, discover nearby devices, pair with one, and pick a
 * paired device whose MAC address becomes the print target. onCreate binds the views and registers
 * a receiver for found-device, discovery and adapter-state broadcasts, then starts discovery if
 * the adapter is already enabled. Each found device is sorted into a bonded or unbonded list, and
 * imaging-class devices displace same-named devices of other classes. Both lists are rebuilt into
 * row maps for two list views whose heights are set to fit every row. Tapping an unbonded row
 * starts pairing, and tapping a bonded row saves that device's address and closes the screen.
 */
package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvevik.adapter.BluePrinterAdapter;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.cyvevik.util.ToastUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 蓝牙打印机设置
 */
public class PrintBlueSetActivity extends Activity implements View.OnClickListener {

	/**
	 * Row maps behind the bonded list view, each with "name_address" and "type" keys. The same
	 * list object is handed to the adapter once, then cleared and refilled in place so that
	 * notifyDataSetChanged shows the new rows.
	 */
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Row maps behind the unbonded list view, kept the same way as data.
	 */
	private ArrayList<HashMap<String, String>> data1;
	/**
	 * Shown while discovery runs and hidden by stopSearchDevices.
	 */
	private ProgressBar pb_searching;

	/** 未绑定设备集合 */
	private ArrayList<BluetoothDevice> unbondDevices = null;
	/** 已绑定设备集合 */
	private ArrayList<BluetoothDevice> bondDevices = null;
	/** 未绑定设备列表 */
	private ListView unbondDevicesListView = null;
	/** 已绑定设备列表 */
	private ListView bondDevicesListView = null;
	/** 蓝牙开启/关闭按钮 */
	private Button switchBT = null;
	/** 搜索设备按钮 */
	private Button searchDevices = null;

	/** 是否正处于搜索状态 */
	private boolean isSearching = false;

	/** 蓝牙基本适配器 */
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();

	/** 已绑定设备适配器 */
	private BluePrinterAdapter bindAdapter;
	/** 未绑定设备适配器 */
	private BluePrinterAdapter unBondAdapter;

	/** 接收系统蓝牙广播，包括发现设备、开始扫描、结束扫描和蓝牙状态改变的广播 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Several actions share this receiver, so the action string decides which branch runs.
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				System.out.println("搜索到的设备名称：" + device.getName() + "   "
						+ device.getAddress());
				// An imaging-class device first removes unbonded devices of other classes with the
				// same name, then is still added below. Any other device is dropped if an imaging
				// device of that name is already unbonded. Example: an imaging "P1" found after a
				// phone-class "P1" removes the phone, and a later non-imaging "P1" is skipped.
				// Only the unbonded list is checked.
				if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
					deleteBluetoothName(device.getName());
				} else
				// 如果已存在同名的IMAGING类设备，就不再添加这台设备
				if (isExistBluetoothName(device.getName())) {
					System.out.println("删除设备" + device.getAddress());
					return;
				}

				// Routing uses the bond state reported at discovery time. Both add methods ignore
				// a device already in their list.
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
					addBandDevices(device);
				} else {
					addUnbondDevices(device);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED
					.equals(action)) {
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				System.out.println("设备搜索完毕");
				// False skips cancelDiscovery because discovery has already ended. Only the button
				// text and progress bar are reset.
				stopSearchDevices(false);
				ToastUtils.toast(getApplicationContext(), "搜索完毕");
			}
			// Checked separately from the chain above. Intermediate states such as turning on or
			// off match neither branch and change nothing.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					System.out.println("--------打开蓝牙-----------");
					Drawable left = switchBT.getResources().getDrawable(
							R.drawable.bg_open);
					left.setBounds(0, 0, left.getMinimumWidth(),
							left.getMinimumHeight());
					switchBT.setCompoundDrawables(null, null, left, null);// 设置右图标
					searchDevices.setEnabled(true);
					bondDevicesListView.setEnabled(true);
					unbondDevicesListView.setEnabled(true);

				} else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					System.out.println("--------关闭蓝牙-----------");
					Drawable left = switchBT.getResources().getDrawable(
							R.drawable.bg_close);
					left.setBounds(0, 0, left.getMinimumWidth(),
							left.getMinimumHeight());
					switchBT.setCompoundDrawables(null, null, left, null);// 设置右图标
					searchDevices.setEnabled(false);
					bondDevicesListView.setEnabled(false);
					unbondDevicesListView.setEnabled(false);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature cannot be applied.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bluetoothprint_layout);
		// 绘制初始化界面
		initListener();
		// 注册蓝牙广播
		this.initIntentFilter();
		// 启动搜索设备
		if (this.isOpen()) {
			// Discovery starts automatically only if Bluetooth was on at creation. A later
			// STATE_ON only re-enables the search button.
			this.searchDevices();
		}
	}

	private void initListener() {
		this.unbondDevicesListView = (ListView) this
				.findViewById(R.id.unbondDevices);
		this.bondDevicesListView = (ListView) this
				.findViewById(R.id.bondDevices);
		this.switchBT = (Button) this.findViewById(R.id.openBluetooth_tb);
		this.searchDevices = (Button) this.findViewById(R.id.searchDevices);
		this.pb_searching = (ProgressBar) findViewById(R.id.pb_searching);

		// The lists are created here, before initIntentFilter registers the receiver, so they
		// exist before any broadcast arrives.
		unbondDevices = new ArrayList<BluetoothDevice>();
		bondDevices = new ArrayList<BluetoothDevice>();

		Button returnButton = (Button) this
				.findViewById(R.id.return_Bluetooth_btn);
		ImageButton returnIbutton = (ImageButton) this
				.findViewById(R.id.ibtn_printdevice_back);

		initView();

		switchBT.setOnClickListener(this);
		searchDevices.setOnClickListener(this);
		returnButton.setOnClickListener(this);
		returnIbutton.setOnClickListener(this);
	}

	/**
	 * Sets the switch icon from the current adapter state. When Bluetooth is off, only the search
	 * button is disabled here; the list views are disabled only by the STATE_OFF broadcast.
	 */
	public void initView() {
		//蓝牙打开的情况
		if(isOpen()){
			System.out.println("蓝牙有开!");
			Drawable left=switchBT.getResources().getDrawable(R.drawable.bg_open);
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
			switchBT.setCompoundDrawables(null, null, left, null);//设置右图标
		}
		//蓝牙关闭的情况
		if(!isOpen()){
			System.out.println("蓝牙没开!");
			Drawable left=switchBT.getResources().getDrawable(R.drawable.bg_close);
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
			switchBT.setCompoundDrawables(null, null, left, null);//设置右图标
			searchDevices.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The search button toggles: it starts discovery when idle and cancels it while searching.
		if (v.getId() == R.id.searchDevices) {
			if (!isSearching) {
				this.searchDevices();
			} else {
				stopSearchDevices(true);
			}
		} else if (v.getId() == R.id.return_Bluetooth_btn) {
			stopSearchDevices(true);
			finish();
		} else if (v.getId() == R.id.ibtn_printdevice_back) {
			stopSearchDevices(true);
			finish();
		} else if (v.getId() == R.id.openBluetooth_tb) {
			if (!this.isOpen()) {
				System.out.println("蓝牙关闭的情况");
				// This only asks the system to enable Bluetooth with request code 1. The icon and
				// buttons update when the STATE_ON broadcast arrives.
				this.openBluetooth(this);
			} else {
				System.out.println("蓝牙打开的情况");
				this.closeBluetooth();
			}
		}
	}

	/**
	 * 判断蓝牙是否可用
	 */
	public boolean isOpen() {
		return bluetoothAdapter.isEnabled();
	}

	/**
	 * 打开蓝牙功能
	 */
	public void openBluetooth(Activity activity) {
		// 请求激活蓝牙功能
		Intent enableBtIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		this.startActivityForResult(enableBtIntent, 1);
	}

	/**
	 * 关闭蓝牙
	 */
	public void closeBluetooth() {
		stopSearchDevices(true);
		// Discovery is cancelled first. The UI then follows the STATE_OFF broadcast rather than
		// this call.
		bluetoothAdapter.disable();
	}

	/**
	 * 设备搜索
	 */
	public synchronized void searchDevices() {
		// Both lists start empty on each search, and so do the rows on screen. Bonded devices
		// reappear only when discovery reports them again, or when one is paired from the
		// unbonded list.
		bondDevices.clear();
		unbondDevices.clear();
		addBondDevicesToListView();
		addUnbondDevicesToListView();
		// Discovery runs in the background, reporting each device through ACTION_FOUND and ending
		// with ACTION_DISCOVERY_FINISHED.
		bluetoothAdapter.startDiscovery();
		isSearching = true;
		pb_searching.setVisibility(View.VISIBLE);
		searchDevices.setText("搜索中...");
		ToastUtils.toast(getApplicationContext(), "开始搜索蓝牙打印机");
	}

	/**
	 * 停止设备搜索
	 */
	public synchronized void stopSearchDevices(boolean isCannel) {
		// True when the user stops the search or leaves the screen; false when called after
		// discovery has finished on its own.
		if (isCannel) {
			bluetoothAdapter.cancelDiscovery();
		}
		isSearching = false;
		pb_searching.setVisibility(View.GONE);
		searchDevices.setText("搜索设备");
	}

	private void initIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registered once in onCreate and matched by unregisterReceiver in onDestroy.
		this.registerReceiver(receiver, intentFilter);
	}

	/**
	 * 从未绑定设备中删除与该名称相同的非IMAGING类设备
	 */
	private void deleteBluetoothName(String name) {
		// A null name becomes "null", so nameless devices compare equal to one another and to a
		// device literally named "null".
		if (name == null) {
			name = "null";
		}
		String sname;
		for (int i = 0; i < unbondDevices.size(); i++) {
			int bluetoothType = unbondDevices.get(i).getBluetoothClass()
					.getMajorDeviceClass();

			sname = unbondDevices.get(i).getName();
			if (sname == null) {
				sname = "null";
			}

			if (name.equals(sname)) {
				if (bluetoothType != BluetoothClass.Device.Major.IMAGING) {
					System.out.println("删除设备" + unbondDevices.get(i).getAddress());
					// After removal, the next element shifts into index i, so i-- keeps it from
					// being skipped. Example: removing index 2 of 5 moves the old index 3 to 2,
					// and that index is checked next.
					unbondDevices.remove(i);
					i--;
				}
			}
		}
		// Rebuilds the unbonded rows even when nothing was removed.
		addUnbondDevicesToListView();
	}

	/**
	 * 未绑定设备中是否存在同名的IMAGING类设备
	 */
	private boolean isExistBluetoothName(String name) {
		// Uses the same null-to-"null" rule as deleteBluetoothName so the two agree on which names
		// match.
		if (name == null) {
			name = "null";
		}
		boolean flag = false;
		String sname;
		for (int i = 0; i < unbondDevices.size(); i++) {
			int bluetoothType = unbondDevices.get(i).getBluetoothClass()
					.getMajorDeviceClass();

			sname = unbondDevices.get(i).getName();
			if (sname == null) {
				sname = "null";
			}

			if (name.equals(sname)) {
				if (bluetoothType == BluetoothClass.Device.Major.IMAGING) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 将已绑定设备添加到List集合中
	 */
	private void addBondDevicesToListView() {
		// Created lazily on the first call, then reused so the adapter keeps a reference to the
		// same list.
		if (data == null) {
			data = new ArrayList<HashMap<String, String>>();
		}
		int count = bondDevices.size();
		System.out.println("已绑定设备数量：" + count);
		data.clear();
		for (int i = 0; i < count; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			// A device with no name shows as "null" followed by its address, through string
			// concatenation.
			map.put("name_address", bondDevices.get(i).getName() + "  "
					+ bondDevices.get(i).getAddress());
			map.put(
					"type",
					""
							+ bondDevices.get(i).getBluetoothClass()
									.getMajorDeviceClass());

			data.add(map);
		}

		// listView适配器
		if (bindAdapter == null) {
			// The first call creates and attaches the adapter; later calls only notify it of the
			// refilled data.
			bindAdapter = new BluePrinterAdapter(this, data);
			bondDevicesListView.setAdapter(bindAdapter);
		} else {
			bindAdapter.notifyDataSetChanged();
			bondDevicesListView.invalidate();
		}
		// 设置列表高度
		setListViewHeightBasedOnChildren(bondDevicesListView);

		/*
		 * 打印机设备连接设置
		 */
		bondDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes bondDevices directly. This holds because the rows are built
				// from that list in the same order.
				BluetoothDevice device = bondDevices.get(position);
				SQLite sqLite = SQLite.getInstance(PrintBlueSetActivity.this);
				sqLite.updatePrintBluetoothAddr(device.getAddress());// 数据库记录MAC地址
				// The static field carries the chosen address to other code in this process,
				// alongside the database update.
				SysParameter.strPrintBluetoothAddr = device.getAddress();

				PrintBlueSetActivity.this.finish();
			}
		});
	}

	/**
	 * 将未绑定设备添加到List集合中
	 */
	private void addUnbondDevicesToListView() {
		if (data1 == null) {
			data1 = new ArrayList<HashMap<String, String>>();
		}
		int count = unbondDevices.size();
		System.out.println("未绑定设备数量：" + count);
		data1.clear();
		for (int i = 0; i < count; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name_address", unbondDevices.get(i).getName() + "  "
					+ unbondDevices.get(i).getAddress());
			map.put("type", ""
					+ unbondDevices.get(i).getBluetoothClass()
							.getMajorDeviceClass());
			data1.add(map);
		}

		// listView适配器
		if (unBondAdapter == null) {

			unBondAdapter = new BluePrinterAdapter(this, data1);
			unbondDevicesListView.setAdapter(unBondAdapter);

		} else {
			unBondAdapter.notifyDataSetChanged();
			unbondDevicesListView.invalidate();
		}

		// 打印机配对
		unbondDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Discovery is cancelled before pairing starts.
					stopSearchDevices(true);

					// 配对
					Method createBondMethod = BluetoothDevice.class
							.getMethod("createBond");
					// createBond is called through reflection on the tapped device. A false return
					// is turned into an exception so it shares the failure toast with any
					// reflection error.
					if (!(Boolean) createBondMethod.invoke(unbondDevices.get(position))) {
						throw new Exception("createBond refused");
					}

					// The device moves to the bonded list as soon as pairing starts, before it
					// completes; a refused pairing leaves it unbonded.
					bondDevices.add(unbondDevices.get(position));
					unbondDevices.remove(position);

					addBondDevicesToListView();
					addUnbondDevicesToListView();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "配对失败！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Recomputed after each rebuild so the view grows or shrinks with the row count.
		setListViewHeightBasedOnChildren(unbondDevicesListView);
	}

	/**
	 * 添加未绑定设备
	 */
	public void addUnbondDevices(BluetoothDevice device) {
		// contains uses BluetoothDevice.equals, which compares addresses, so the same device found
		// twice in one discovery is listed once.
		if (!unbondDevices.contains(device)) {
			unbondDevices.add(device);
		}
		addUnbondDevicesToListView();
	}

	/**
	 * 添加已绑定设备
	 */
	public void addBandDevices(BluetoothDevice device) {
		if (!bondDevices.contains(device)) {
			bondDevices.add(device);
		}
		addBondDevicesToListView();
	}

	/**
	 * Sets the list's height to the sum of its measured rows plus the dividers between them, so
	 * every row shows without scrolling inside the list. Example: 3 rows of 60 px with 2 px
	 * dividers give 180 + 2 × 2 = 184 px. With no rows, Math.max keeps the divider term at 0.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// 固定列表高度
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// A spec value of 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The hardware back key is consumed and does nothing. The screen is left through the
			// return buttons, which also cancel discovery.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initIntentFilter.
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}
}
