/*
 * Keeps one GATT connection to the gateway for the component that binds it. The caller calls
 * initialize, then connect, and later reads or writes characteristics by short hex names such as
 * "0xfff8". Connection changes and service discovery are sent as broadcasts, and notifications are
 * handed on the main thread to a shared THDataDealMethod before the matching broadcast. Reads,
 * writes and descriptor writes all pass through one synchronized queue guarded by mBusy, which
 * every GATT callback releases through operationDone. Connection flag, gateway number, work state
 * and battery are published through static SysParameter fields.
 */
package com.example.bluetoothlegatt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;

import com.cyvevik.biz.WebService;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.cyvevik.th_mobile_app3.MainActivity;
import com.cyvevik.util.DataUtil;

/**
 * 蓝牙网关服务: the bound service that talks to the BLE gateway.
 * <p>
 * The gateway offers service 0xfff0 with these characteristics (16-bit UUIDs in Bluetooth's base
 * UUID 0000xxxx-0000-1000-8000-00805f9b34fb): 0xfff3 write (shipment and unload commands), 0xfff8
 * write (control commands; after "01" the probe configuration records follow, one write each),
 * 0xfff9 read (gateway number, ASCII), 0xfffa read (gateway state: byte 0 work state, 0 idle, 1
 * shipping, 2 unloading; byte 1 battery in percent). The frames of THDataDealMethod carry no mark
 * of live, history or print data (all start with their frame type), so the gateway tells them apart
 * by characteristic: it notifies live frames on 0xfff4 (the notify characteristic of the 0xfff0
 * profile), history frames on 0xfff5 and print frames on 0xfff6.
 * <p>
 * Without a saved gateway address (first start), connect scans for a device offering service
 * 0xfff0 and connects to the first one found, keeping its address and name. GATT operations run
 * one at a time: they are queued and the next starts from the callback of the last.
 */
public class BluetoothLeService extends Service {
	/**
	 * Shared probe readings; LocationService reads each entry's "tem" value.
	 */
	public static ArrayList<HashMap<String, String>> node = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> NotUnloadingTHDatas;
	/**
	 * Set by the caller before writing the one-byte command 01 to 0xfff8. The matching write
	 * callback clears it and queues the records in SysParameter.NodeDataCmd.
	 */
	public boolean isWriteCmd = false;
	public downLoadServerDataThread mDownLoadServerDataThread;
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Sent as plain broadcasts with no extras. Only the descriptor broadcast carries
	 * EXTRA_DESCRIPTEOR (the value as hex) and "uuid".
	 */
	private final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	private final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	private final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	private final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	private final static String ACTION_OLD_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_OLD_DATA_AVAILABLE";
	private final static String ACTION_PRINT_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_PRINT_DATA_AVAILABLE";
	private final static String ACTION_DESCRIPTEOR_AVAILABLE = "com.example.bluetooth.le.ACTION_DESCRIPTEOR_AVAILABLE";
	private final static String EXTRA_DESCRIPTEOR = "com.example.bluetooth.le.EXTRA_DESCRIPTEOR";

	private final static UUID UUID_SERVICE = shortUuid(0xfff0);
	private final static UUID UUID_LIVE_DATA = shortUuid(0xfff4);
	private final static UUID UUID_OLD_DATA = shortUuid(0xfff5);
	private final static UUID UUID_PRINT_DATA = shortUuid(0xfff6);
	private final static UUID UUID_CONFIG = shortUuid(0xfff8);
	private final static UUID UUID_EQUIP_NO = shortUuid(0xfff9);
	private final static UUID UUID_STATE = shortUuid(0xfffa);
	/**
	 * Client Characteristic Configuration descriptor, written to switch notifications on.
	 */
	private final static UUID UUID_CLIENT_CONFIG = shortUuid(0x2902);

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothLeScanner mScanner;
	/**
	 * Address of the current mBluetoothGatt, so a connect to the same address reuses it.
	 */
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Set only by the connection callback. While it is false, reads and writes find no
	 * characteristic.
	 */
	private boolean mConnected = false;
	private MainActivity mMainActivity;
	/**
	 * GATT callbacks arrive on a Binder thread, so UI work and frame handling are posted here.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Its sqLite is assigned in onCreate, before any frame can arrive.
	 */
	private final THDataDealMethod mTHDataDealMethod = new THDataDealMethod();

	// 待执行的GATT操作，一次只执行一个
	private final LinkedList<Object[]> mOperations = new LinkedList<Object[]>();
	/**
	 * True while one GATT operation awaits its callback; it is read and written only under this
	 * object's lock.
	 */
	private boolean mBusy = false;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	/**
	 * 下载服务器上本次发货的历史数据，再获取设备信息的更新，补传本地上传失败的数据
	 */
	public class downLoadServerDataThread extends Thread {
		@Override
		public void run() {
			super.run();
			String[] rows = mTHDataDealMethod.getServerData(SysParameter.strEquip_ID,
					SysParameter.strBatchNo, BluetoothLeService.this);
			if (rows != null) {
				WebService webservice = new WebService(SysParameter.strEquip_No, SysParameter.strWebserviceUrl);
				// Element 0 is the text before the first row.
				for (int i = 1; i < rows.length; i++) {
					String date = webservice.GetNameValuePair(rows[i], "Date");
					// Skips rows whose date is missing or shorter than the 19 characters of
					// "yyyy-MM-ddTHH:mm:ss".
					if (date == null || date.length() < 19) {
						continue;
					}
					ContentValues values = new ContentValues();
					for (String key : new String[] { "CarID", "NodeID", "Tem", "Hem", "Vol", "RSSI", "IsAlarm" }) {
						values.put(key, webservice.GetNameValuePair(rows[i], key));
					}
					// The T between date and time becomes a space, and anything after the seconds,
					// such as fractions or a zone, is cut off at 19 characters.
					values.put("Date", date.replace("T", " ").substring(0, 19));
					mTHDataDealMethod.sqLite.insertServerData(values);
				}
			}
			mTHDataDealMethod.getEqupUpdate(SysParameter.strEquip_ID, BluetoothLeService.this);
			SQLite sqLite = SQLite.getInstance(BluetoothLeService.this);
			String[] failData = sqLite.getFailData();
			// A row is deleted only after its element 1 was sent. The first failed send ends the
			// loop and leaves that row and the rest for a later run.
			while (failData != null && mTHDataDealMethod.sendFailData(failData[1])) {
				sqLite.deleteFailData(failData[0]);
				failData = sqLite.getFailData();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must precede any frame handling, which writes through this helper.
		mTHDataDealMethod.sqLite = SQLite.getInstance(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Stops any scan and releases the GATT before the service goes away.
		close();
		super.onDestroy();
	}

	/**
	 * Must succeed before connect; it returns false when the device has no Bluetooth manager or
	 * adapter.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * 连接网关；地址为空时扫描提供网关服务的设备并连接找到的第一个
	 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null) {
			return false;
		}
		// Returning true here means only that a scan started; the connection follows in
		// mScanCallback.
		if (address == null || address.equals("")) {
			mScanner = mBluetoothAdapter.getBluetoothLeScanner();
			if (mScanner == null) {
				return false;
			}
			List<ScanFilter> filters = new ArrayList<ScanFilter>();
			filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID_SERVICE)).build());
			mScanner.startScan(filters, new ScanSettings.Builder().build(), mScanCallback);
			return true;
		}
		// The same device as the open GATT is reconnected instead of creating a new client.
		if (mBluetoothGatt != null && address.equals(mBluetoothDeviceAddress)) {
			return mBluetoothGatt.connect();
		}
		BluetoothDevice device;
		try {
			device = mBluetoothAdapter.getRemoteDevice(address);
		} catch (IllegalArgumentException e) {
			return false;
		}
		// Releases any earlier GATT and scan so only one client exists.
		close();
		// autoConnect false asks for a direct connection now rather than waiting for the device to
		// appear.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return true;
	}

	/**
	 * Keeps the GATT object. The disconnected callback then clears the queue and the flags.
	 */
	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	/**
	 * May be called repeatedly. After it, connect must build a new GATT because mBluetoothGatt is
	 * null.
	 */
	public void close() {
		if (mScanner != null) {
			mScanner.stopScan(mScanCallback);
			mScanner = null;
		}
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
		mConnected = false;
		// Uses the same lock as queue and nextOperation, so no queued operation outlives the
		// released GATT.
		synchronized (this) {
			mOperations.clear();
			mBusy = false;
		}
	}

	public void setMainActivity(MainActivity activity) {
		mMainActivity = activity;
	}

	/**
	 * The value arrives later in onCharacteristicRead. This returns false when not connected or
	 * when the read could not start at once.
	 */
	public boolean readCharacteristic(String uuid) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
		if (characteristic == null) {
			return false;
		}
		return queue(new Object[] { characteristic, null });
	}

	/**
	 * 写入网关，不能写入时抛出异常
	 */
	public boolean writeStringToGatt(String uuid, byte[] value) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
		if (characteristic == null) {
			throw new IllegalStateException("网关未连接: " + uuid);
		}
		// True means only that the write was queued or started; its outcome comes in
		// onCharacteristicWrite.
		if (!queue(new Object[] { characteristic, value })) {
			throw new IllegalStateException("写入失败: " + uuid);
		}
		return true;
	}

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// Results delivered after the first one find mScanner null and are ignored, so only
			// one device is taken.
			if (mScanner == null) {
				return;
			}
			mScanner.stopScan(this);
			mScanner = null;
			BluetoothDevice device = result.getDevice();
			// 记下找到的网关，首次启动时与网关编号一起存入数据库
			SysParameter.strBluetoothAddr = device.getAddress();
			SysParameter.strBluetoothName = device.getName();
			MainActivity.mDeviceAddress = device.getAddress();
			MainActivity.mDeviceName = device.getName();
			// With no open GATT for this address, connect takes the getRemoteDevice path and opens
			// one.
			connect(device.getAddress());
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Services must be discovered before getCharacteristic can find the gateway
				// service.
				mConnected = true;
				SysParameter.strBlueConnect = "1";
				broadcastUpdate(ACTION_GATT_CONNECTED);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnected = false;
				SysParameter.strBlueConnect = "0";
				// Operations queued for the lost link would never get a callback, so they are
				// dropped and the queue is unblocked.
				synchronized (BluetoothLeService.this) {
					mOperations.clear();
					mBusy = false;
				}
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// On failure, no discovery broadcast is sent and no notifications are enabled.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				return;
			}
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			BluetoothGattService service = gatt.getService(UUID_SERVICE);
			if (service == null) {
				return;
			}
			// 打开实时、历史、打印数据的通知
			UUID[] uuids = { UUID_LIVE_DATA, UUID_OLD_DATA, UUID_PRINT_DATA };
			for (UUID uuid : uuids) {
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
				// setCharacteristicNotification only changes local routing. The gateway starts
				// notifying after the descriptor write, which goes through the queue like any
				// other operation.
				if (characteristic != null && gatt.setCharacteristicNotification(characteristic, true)) {
					BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CONFIG);
					if (descriptor != null) {
						queue(new Object[] { descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE });
					}
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			byte[] value = characteristic.getValue();
			// A failed read changes nothing but still releases the queue below.
			if (status == BluetoothGatt.GATT_SUCCESS && value != null) {
				if (UUID_EQUIP_NO.equals(characteristic.getUuid())) {
					SysParameter.strEquip_No = new String(value).trim();
				} else if (UUID_STATE.equals(characteristic.getUuid()) && value.length >= 2) {
					SysParameter.strWorkState = String.valueOf(value[0] & 0xff);
					SysParameter.strGatewayVol = String.valueOf(value[1] & 0xff);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mMainActivity != null && mMainActivity.txt_vol != null) {
								mMainActivity.txt_vol.setText("电量" + SysParameter.strGatewayVol + "%");
							}
						}
					});
				}
			}
			// Must run for every read, or the queue would stay busy.
			operationDone();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			// Holds the bytes that nextOperation set just before this write.
			byte[] value = characteristic.getValue();
			// "01"写入成功后逐条下发探头配置
			if (status == BluetoothGatt.GATT_SUCCESS && isWriteCmd && UUID_CONFIG.equals(characteristic.getUuid())
					&& value != null && value.length == 1 && value[0] == 1) {
				isWriteCmd = false;
				LinkedList<byte[]> cmds = SysParameter.NodeDataCmd;
				if (cmds != null) {
					synchronized (cmds) {
						for (byte[] cmd : cmds) {
							// mBusy is still true inside this callback, so these records are only
							// appended after anything already waiting. operationDone below starts
							// the first, and each later write callback starts the next.
							queue(new Object[] { characteristic, cmd });
						}
					}
				}
			}
			operationDone();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Intent intent = new Intent(ACTION_DESCRIPTEOR_AVAILABLE);
			// Reports which characteristic had notifications enabled, with the written value as
			// hex.
			intent.putExtra(EXTRA_DESCRIPTEOR, DataUtil.bytesToHexString(descriptor.getValue()));
			intent.putExtra("uuid", descriptor.getCharacteristic().getUuid().toString());
			sendBroadcast(intent);
			operationDone();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			final UUID uuid = characteristic.getUuid();
			// Converted here so the posted task uses this notification's bytes, not whatever value
			// the characteristic holds when the task runs.
			final String data = DataUtil.bytesToHexString(characteristic.getValue());
			if (data == null) {
				return;
			}
			// 在主线程中处理数据
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The frame is handled first, so receivers of the broadcast see the new data.
					if (UUID_LIVE_DATA.equals(uuid)) {
						mTHDataDealMethod.dealNowNodesData(data, BluetoothLeService.this);
						broadcastUpdate(ACTION_DATA_AVAILABLE);
					} else if (UUID_OLD_DATA.equals(uuid)) {
						mTHDataDealMethod.dealOldNodesData(data, BluetoothLeService.this);
						broadcastUpdate(ACTION_OLD_DATA_AVAILABLE);
					} else if (UUID_PRINT_DATA.equals(uuid)) {
						mTHDataDealMethod.dealPrintNodesData(data, BluetoothLeService.this);
						broadcastUpdate(ACTION_PRINT_DATA_AVAILABLE);
					}
				}
			});
		}
	};

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	/**
	 * "0xfff8" → the characteristic of the gateway service, or null while not connected
	 */
	private BluetoothGattCharacteristic getCharacteristic(String uuid) {
		// The field is read once so a concurrent close cannot null it between the checks and the
		// lookup.
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null || !mConnected) {
			return null;
		}
		BluetoothGattService service = gatt.getService(UUID_SERVICE);
		if (service == null) {
			return null;
		}
		// "0xfff8" becomes "fff8", then 65528, then the UUID for 0xfff8. The string must have two
		// characters before the hex digits.
		return service.getCharacteristic(shortUuid(Integer.parseInt(uuid.substring(2), 16)));
	}

	/**
	 * Queues a read ({characteristic, null}), a write ({characteristic, bytes}) or a descriptor
	 * write ({descriptor, bytes}); false if it was started at once and could not be.
	 */
	private synchronized boolean queue(Object[] operation) {
		mOperations.add(operation);
		// Another operation is in flight and this one starts from a later callback, so true means
		// only "queued".
		if (mBusy) {
			return true;
		}
		// The new operation is watched so the result reports whether it failed to start.
		return nextOperation(operation);
	}

	/**
	 * Called by every read, write and descriptor callback to free the queue and start the next
	 * waiting operation.
	 */
	private synchronized void operationDone() {
		mBusy = false;
		nextOperation(null);
	}

	@SuppressWarnings("deprecation")
	private synchronized boolean nextOperation(Object[] watched) {
		boolean result = true;
		// Operations that cannot start are dropped and the next is tried. The loop stops once one
		// has started or the queue is empty: if A fails and B starts, A is gone and B awaits its
		// callback.
		while (!mBusy && !mOperations.isEmpty()) {
			Object[] operation = mOperations.removeFirst();
			mBusy = true;
			boolean started = false;
			if (mBluetoothGatt != null) {
				// The value is set on the shared descriptor object just before the write that
				// sends it.
				if (operation[0] instanceof BluetoothGattDescriptor) {
					BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) operation[0];
					descriptor.setValue((byte[]) operation[1]);
					started = mBluetoothGatt.writeDescriptor(descriptor);
				} else if (operation[1] == null) {
					started = mBluetoothGatt.readCharacteristic((BluetoothGattCharacteristic) operation[0]);
				} else {
					BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) operation[0];
					characteristic.setValue((byte[]) operation[1]);
					started = mBluetoothGatt.writeCharacteristic(characteristic);
				}
			}
			if (!started) {
				mBusy = false;
				// Compares identity, so false is returned only for the caller's own operation, not
				// for older ones dropped on the way.
				if (operation == watched) {
					result = false;
				}
			}
		}
		return result;
	}

	private static UUID shortUuid(int uuid) {
		// 0x2902 becomes "00002902-0000-1000-8000-00805f9b34fb"; %04x pads to four hex digits.
		return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", uuid));
	}
}
