package com.cyvevik.th_mobile_app3;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FloatWindowService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
