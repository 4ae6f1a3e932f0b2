/*
 * Holds one classic Bluetooth RFCOMM connection to the printer at a fixed address and writes text
 * to it. connect blocks and must run first, because it sets the socket and output stream that send
 * and disconnect use afterwards. The listener hears success or failure, then always connectFinish.
 * IsOpen only checks the phone's own adapter.
 */
package com.cyvevik.biz;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.widget.Toast;

/**
 * 蓝牙打印服务：经典蓝牙 SPP（RFCOMM）连接打印机，以 GBK 编码发送打印文本。
 */
public class PrintDataService {
	public interface BluetoothConnectListener {
		void connectFinish();
		void connectSuccess();
		void connectFailed();
	}

	/** 串口服务（SPP）的UUID */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private Context context;
	private String deviceAddress;
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	private BluetoothSocket bluetoothSocket;
	private OutputStream outputStream;

	public PrintDataService(Context context, String deviceAddress) {
		this.context = context;
		this.deviceAddress = deviceAddress;
	}

	/** 手机有蓝牙且已打开 */
	public boolean IsOpen() {
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
	}

	/** 连接打印机（阻塞，须在工作线程调用）：成功或失败后总是回调 connectFinish */
	public void connect(Context context, BluetoothConnectListener listener) {
		try {
			// Discovery is cancelled first because a running device scan slows down or disturbs a
			// socket connection.
			bluetoothAdapter.cancelDiscovery();
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
			bluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			bluetoothSocket.connect();
			outputStream = bluetoothSocket.getOutputStream();
			listener.connectSuccess();
		} catch (Exception e) {
			listener.connectFailed();
		} finally {
			listener.connectFinish();
		}
	}

	/** 发送打印文本（58mm打印机按GBK解码中文） */
	public void send(String sendData, int type) {
		try {
			// The text is encoded to GBK bytes before writing. Any encoding or write failure is
			// reported only by a toast; nothing is thrown to the caller.
			outputStream.write(sendData.getBytes("GBK"));
			outputStream.flush();
		} catch (Exception e) {
			Toast.makeText(context, "发送失败！", Toast.LENGTH_SHORT).show();
		}
	}

	public void disconnect() throws IOException {
		// The null check lets this run even when connect never created a socket.
		if (bluetoothSocket != null) {
			bluetoothSocket.close();
		}
	}
}
