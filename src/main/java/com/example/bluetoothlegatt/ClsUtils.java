/*
 * Calls the hidden removeBond method on a Bluetooth device by reflection and returns its boolean
 * result; reflection errors reach the caller.
 */
package com.example.bluetoothlegatt;

import java.lang.reflect.Method;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙配对工具：通过反射调用系统隐藏的方法。
 */
public class ClsUtils {

	/** 取消与设备的配对。 */
	public static boolean removeBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method removeBondMethod = btClass.getMethod("removeBond");
		return (Boolean) removeBondMethod.invoke(btDevice);
	}
}
