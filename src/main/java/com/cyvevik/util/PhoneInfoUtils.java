/*
 * Thin wrapper over the platform TelephonyManager, looked up once from the given Context, that
 * returns SIM and line identifiers and maps the current network operator code to a display name.
 */
package com.cyvevik.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfoUtils {
	 private Context context;
	 /*手机通讯服务,判断国内运行商关系*/
	 private TelephonyManager telephonyManager; 
	 private String NetworkOperator;
	 private static String TAG= "PhoneInfoUtils";
	 
	 public PhoneInfoUtils(Context context) {
		 this.context=context;
		 // The identifier getters below need the phone-state permission; without it the platform
		 // throws SecurityException.
		 telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);//取得相关系统服务
	}
	
	 public String getSimSerialNumber() {
		return telephonyManager.getSimSerialNumber();
	}
	
	/**
	 * 获取本机手机号码
	 * @return string 
	 */
	public String getNativePhoneNumber() {
		return telephonyManager.getLine1Number();
	}
	
	/**
	 * 获取运营商的 名字
	 * @return string 运营商的 名字
	 */
	public String getProvidersName() {
		String providersName = "N/A";
		NetworkOperator = telephonyManager.getNetworkOperator();	
		// Codes are compared exactly; any code not listed gives "N/A".
		if (NetworkOperator.equals("46000") || NetworkOperator.equals("46002") ) {
			providersName = "中国移动";
		} else if (NetworkOperator.equals("46001")) {
			providersName = "中国联通";
		} else if (NetworkOperator.equals("46003")) {
			providersName = "中国电信";
		}
		return providersName;
	}
	
	/**
	 * 获取运营商提供的用户识别号
	 * @return
	 */
	public String getSubscriberId() {
		// Looks the service up again instead of using the field set in the constructor.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
}
