package com.example.bluetoothlegatt;

import android.app.Application;
import android.content.Intent;

/*
 * Service 全局Application
 */
public class LocationApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Intent i =new Intent(this, LocationService.class);
        startService(i);
	}
}
