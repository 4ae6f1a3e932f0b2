/*
 * A started service that reports GPS fixes. Each location, with the probe temperatures then held
 * in BluetoothLeService.node, is passed to THDataDealMethod.updateTrackData.
 */
package com.example.bluetoothlegatt;

import java.util.HashMap;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * 定位服务：把GPS位置更新交给THDataDealMethod.updateTrackData上传轨迹
 */
public class LocationService extends Service {
	private LocationManager mLocationManager;
	private final THDataDealMethod mTHDataDealMethod = new THDataDealMethod();

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Satellite count from the fix's extras; 0 when there are no extras or no such key.
			int satellites = location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
			// 各探头当前的温度
			String temInfor = "";
			// Joins the probe temperatures in list order, e.g. "4.5,5.0", and stays empty when no
			// probes are known.
			for (HashMap<String, String> n : BluetoothLeService.node) {
				temInfor += (temInfor.equals("") ? "" : ",") + n.get("tem");
			}
			mTHDataDealMethod.updateTrackData(String.valueOf(location.getLatitude()),
					String.valueOf(location.getLongitude()), String.valueOf(location.getSpeed()),
					String.valueOf(location.getBearing()), String.valueOf(satellites), "A", temInfor,
					LocationService.this);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// 每分钟一个位置
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, mLocationListener);
		} catch (SecurityException e) {
			// Without location permission the request throws, and the service stops itself.
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		mLocationManager.removeUpdates(mLocationListener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound and must be started.
		return null;
	}
}
