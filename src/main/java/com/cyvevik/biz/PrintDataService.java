package com.cyvevik.biz;

import android.content.Context;

public class PrintDataService {
	public interface BluetoothConnectListener {
		void connectFinish();
		void connectSuccess();
		void connectFailed();
	}

	public PrintDataService(Context context, String deviceAddress) {
	}

	public boolean IsOpen() {
		return false;
	}

	public void connect(Context context, BluetoothConnectListener listener) {
	}

	public void send(String sendData, int type) {
	}

	public void disconnect() {
	}
}
