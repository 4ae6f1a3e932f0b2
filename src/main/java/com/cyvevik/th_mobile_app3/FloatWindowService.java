/*
 * Shows a small overlay TextView at the top right of the screen. It lists each map in
 * BluetoothLeService.node with its "name", "tem" and "hem" values. onCreate adds the view and
 * starts a Handler loop that redraws the text every 5 seconds. Tapping the view opens MainActivity
 * and stops the service; onDestroy stops the loop and removes the view.
 */
package com.cyvevik.th_mobile_app3;

import java.util.HashMap;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.bluetoothlegatt.BluetoothLeService;

/**
 * 悬浮窗服务：按Home键后在其他界面之上显示各探头的实时温湿度，点击回到主界面
 */
public class FloatWindowService extends Service {
	private WindowManager mWindowManager;
	private TextView mFloatView;
	private final Handler mHandler = new Handler();

	// 每5秒刷新一次
	private final Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			String text = "";
			for (HashMap<String, String> n : BluetoothLeService.node) {
				// Entries are joined with newlines, e.g. two maps give "A 5℃ 60%\nB 7℃ 55%". The
				// empty-string test keeps a newline off the front of the first entry.
				text += (text.equals("") ? "" : "\n") + n.get("name") + " " + n.get("tem") + "℃ "
						+ n.get("hem") + "%";
			}
			mFloatView.setText(text.equals("") ? "无实时数据" : text);
			// Reposting itself keeps the loop going until onDestroy removes the pending callback.
			mHandler.postDelayed(this, 5000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Without overlay permission the service stops at once and leaves mWindowManager null.
		// onDestroy checks that null to skip removing a view that was never added.
		if (!Settings.canDrawOverlays(this)) {
			stopSelf();
			return;
		}
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mFloatView = new TextView(this);
		mFloatView.setTextColor(Color.WHITE);
		mFloatView.setBackgroundColor(0x99000000);
		mFloatView.setPadding(10, 10, 10, 10);
		mFloatView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClass(FloatWindowService.this, MainActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(intent);
				stopSelf();
			}
		});
		// FLAG_NOT_FOCUSABLE lets key input reach the app underneath while the view still receives
		// taps.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		mWindowManager.addView(mFloatView, params);
		mHandler.post(mRefresh);
	}

	@Override
	public void onDestroy() {
		if (mWindowManager != null) {
			mHandler.removeCallbacks(mRefresh);
			mWindowManager.removeView(mFloatView);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
