/*
 * Runs once when the process starts: it loads the saved system parameters and probe node list from
 * the database, then starts the notification service and the location service.
 */
package com.example.bluetoothlegatt;

import android.app.Application;
import android.content.Intent;

import com.cyvevik.model.SQLite;

/*
 * Service 全局Application
 */
public class LocationApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// 启动时载入数据库中保存的配置和探头
		SQLite sqLite = SQLite.getInstance(this);
		sqLite.initSysParameter();
		sqLite.initNodeInfo();
		startService(new Intent(this, NotityService.class));
		Intent i =new Intent(this, LocationService.class);
        startService(i);
	}
}
