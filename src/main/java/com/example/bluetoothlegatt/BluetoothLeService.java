package com.example.bluetoothlegatt;

import java.util.ArrayList;
import java.util.HashMap;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cyvevik.th_mobile_app3.MainActivity;

public class BluetoothLeService extends Service {
	public static ArrayList<HashMap<String, String>> node = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> NotUnloadingTHDatas;
	public boolean isWriteCmd = false;
	public downLoadServerDataThread mDownLoadServerDataThread;
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	public class downLoadServerDataThread extends Thread {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public boolean initialize() {
		return true;
	}

	public boolean connect(String address) {
		return false;
	}

	public void disconnect() {
	}

	public void close() {
	}

	public void setMainActivity(MainActivity activity) {
	}

	public boolean readCharacteristic(String uuid) {
		return false;
	}

	public boolean writeStringToGatt(String uuid, byte[] value) {
		return false;
	}
}
