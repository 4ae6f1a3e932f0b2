/*
 * Watches for unloading that runs too long and raises a status-bar alert. A worker thread created
 * in onCreate and started in onStart polls SysParameter.strIsUnLoading every 10 seconds; while it
 * reads "true", the thread waits 30 minutes the first time and 10 minutes afterwards, then
 * notifies if unloading is still under way. isFirstNotity is shared between rounds and resets when
 * unloading stops. onDestroy interrupts the thread, which returns from whichever sleep it is in.
 */
package com.example.bluetoothlegatt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.cyvevik.model.SysParameter;
import com.cyvevik.th_mobile_app3.R;

public class NotityService extends Service {
	
	/**
	 * Created in onCreate, so it exists before onStart checks its state.
	 */
	private DealThread mDealThread;
	
	//是否是第一次卸货超时警报
	boolean isFirstNotity = true;
	@Override
	public IBinder onBind(Intent arg0) {
		Log.d("Service", "onBind");
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}
	int i = 0;
	@Override
	public void onCreate() {
		Log.d("Service", "onCreate");
		super.onCreate();
		mDealThread = new DealThread();
	}
	
	@Override
	public void onDestroy() {
		Log.d("Service", "onDestroy");
		// Interrupting ends the worker: any sleep throws InterruptedException and run returns.
		mDealThread.interrupt();

		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("Service", "onStartCommand");
		// The base implementation forwards to onStart, where the worker thread is started.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	private void showNotity(){
		// 获取状态通知栏管理
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 实例化通知栏通知
        Notification notification = new Notification(R.drawable.ic_launcher, "示例应用", System.currentTimeMillis());
        Intent nfIntent = new Intent(Intent.ACTION_MAIN);
        nfIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // An explicit component launches MainActivity; the flags bring an existing task forward
        // instead of stacking a new one.
        nfIntent.setComponent(new ComponentName("com.cyvevik.th_mobile_app3", "com.cyvevik.th_mobile_app3.MainActivity"));
        nfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // 设置PendingIntent
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, nfIntent, 0);
        // 设置显示和点击显示内容
        notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setTicker("示例应用")
                .setContentTitle("示例应用").setContentText("卸货时间过长").setContentIntent(contentIntent).build();
         
        //默认设置
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.sound = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // Pattern alternates off/on durations: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate
        // 300 ms.
        notification.vibrate = new long[]{0, 100, 200, 300};
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300;//闪光时间，毫秒
        notification.ledOffMS = 1000;//熄灭时间，毫秒
        
        // 设置LED灯闪烁
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Fixed id 0 means each alert replaces the previous one instead of piling up.
        manager.notify(0, notification);
	}
	
	private class DealThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Checks the flag each round; interrupts that land outside a sleep are caught here.
			while(!isInterrupted()){
				if(SysParameter.strIsUnLoading.equals("true")) {
					if(isFirstNotity) {
						//卸货30分钟警报
						isFirstNotity = false;
						try {
							// 1000*60*30 = 1,800,000 ms.
							sleep(1000*60*30);
						} catch (InterruptedException e) {
							return;
						}
					}else {
						//卸货10分钟警报
						try {
							sleep(1000*60*10);
						} catch (InterruptedException e) {
							return;
						}
					}
						
					// Re-read after the wait, so no alert fires if unloading ended while sleeping.
					if(SysParameter.strIsUnLoading.equals("true")) {
						//显示通知
						showNotity();
					}
				}else{
					// Rearms the longer first delay for the next unloading session.
					isFirstNotity = true;
				}
				
				
				try {
					// Also runs after each alert, so repeat alerts come about 10 minutes 10
					// seconds apart: unloading seen at t=0 alerts near 30:00, then near 40:10.
					sleep(10000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// a second start of the running service leaves its thread as it is
		if (mDealThread.getState() == Thread.State.NEW) {
			mDealThread.start();
		}
	}
}
