/*
 * Gets the device's IPv4 address as text in one of two ways: walking every network interface and
 * taking the first address that is neither loopback nor IPv6, or reading the integer address of
 * the current Wi-Fi connection and formatting it as a dotted quad. Both integer formatters read
 * the lowest byte as the first octet.
 */
package com.cyvevik.th_mobile_app3;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class IPAddressUtils {
	public static String getLocalIpAddress() {
		String allIP = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Each address seen is added to the result with a newline. If no interface has
					// a non-loopback IPv4 address, the caller gets this newline-separated list
					// instead of an empty string.
					allIP += inetAddress.getHostAddress() + "\n";
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						
						// Replaces the accumulated list, so a match returns just the one address.
						allIP = inetAddress.getHostAddress();
						return allIP;
						
					}
					
				}
			}

		} catch (SocketException ex) {

			ex.printStackTrace();
			allIP = "";
		}
		return allIP;

	}
	
	public static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	};

	/**
	 * 获取当前ip地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			String strIP = "";
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int i = wifiInfo.getIpAddress();
			strIP = int2ip(i);
			return strIP;
		} catch (Exception ex) {
			// On any exception the caller gets the message text in place of an address, and "null"
			// when there is no message.
			return "" + ex.getMessage();
		}
	}
	
	/**
	 * 获取当前IP
	 * @return
	 */
	public static String getLocalHostIp() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				// 得到每一个网络接口绑定的所有ip
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					// Tests the text form with InetAddressUtils rather than checking the address
					// type with instanceof.
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						ipaddress =  ip.getHostAddress()
								+ "";
						return ipaddress;
					}
				}
			}
		} catch (SocketException e) {
			Log.e("feige", "");
			e.printStackTrace();
		}
		return ipaddress;
	}
	
	
	/**
	 * Requests that Wi-Fi be switched on if it is off, then reads the connection info at once
	 * without waiting for it to connect.
	 */
	public String getnetIP(Context mContext)
	{
		
		WifiManager wifimanage=(WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);//获取WifiManager 
		  
		//检查wifi是否开启 
		  if(!wifimanage.isWifiEnabled()){
		   
		  wifimanage.setWifiEnabled(true);   
		  }
		  WifiInfo wifiinfo= wifimanage.getConnectionInfo();
		  return intToIp(wifiinfo.getIpAddress());
		
	}
	 private  String intToIp(int i) {       
	       
	       return (i & 0xFF ) + "." +       
	      ((i >> 8 ) & 0xFF) + "." +       
	      ((i >> 16 ) & 0xFF) + "." +       
	      ( i >> 24 & 0xFF) ;
	    } 

}
