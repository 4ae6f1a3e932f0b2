/*
 * Shows the About screen, where each row opens another screen on click and swaps its background
 * while pressed. The update row starts a worker thread that fetches a version XML over HTTP,
 * parses it with ParseXmlService and compares its version with the installed versionCode, then
 * reports back through runOnUiThread by badging the version text and opening the UpdateManager
 * dialog, or by a toast. The static MainActivity.haveNewSoft flag carries the outcome between
 * visits: onCreate reads it and the worker writes it.
 */
package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevik.updatesoftware.ParseXmlService;
import com.cyvevik.updatesoftware.UpdateManager;
import com.cyvevik.util.DataUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AboutActivity extends Activity 
{
    ImageButton ibtn_about_back;

	ScrollView scroll_about;//背景的滑动条
	LinearLayout layout_upData;//软件更新布局
	LinearLayout layout_commproblem;//常见问题布局
	LinearLayout layout_downaddress;//下载地址布局
	TextView tv_about_clause;
	LinearLayout layout_versionmore;//版本说明
	TextView versionsay;//版本说明
	TextView version;//版本更新
	TextView versionName;

	//变量
	private checkSoftVersionThread mcheckSoftVersionThread;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise the framework throws, so
		// the title bar is removed first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		
		layout_commproblem = (LinearLayout) findViewById(R.id.layout_commproblem);
		layout_downaddress = (LinearLayout) findViewById(R.id.layout_downaddress);
        scroll_about = (ScrollView) findViewById(R.id.scroll_about);
        versionName=(TextView) findViewById(R.id.tv_versionname);
        ibtn_about_back= (ImageButton) findViewById(R.id.ibtn_about_back);
        // If the package lookup fails, getVersionName returns an empty string and the label shows
        // only its prefix.
        versionName.setText("当前版本："+getVersionName(AboutActivity.this));

		layout_upData = (LinearLayout) findViewById(R.id.layout_updata);
		version = (TextView) findViewById(R.id.tv_version);
		layout_versionmore = (LinearLayout) findViewById(R.id.layout_versionmore);
		versionsay = (TextView) findViewById(R.id.tv_versionname);
		tv_about_clause = (TextView) findViewById(R.id.tv_about_clause);
		//关于界面，程序更新时，状态栏图标显示、样式显示
		if(MainActivity.haveNewSoft) {
			// A newer version found earlier is remembered in MainActivity.haveNewSoft, so the
			// badge is redrawn on each visit without a network call.
			Drawable drawable = version.getResources().getDrawable(R.drawable.newsoftversion);
			// setCompoundDrawables uses the bounds as given, so they are set to the drawable's
			// minimum size first; with empty bounds nothing would show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			version.setCompoundDrawables(null, null, drawable, null);
		}
		//版本说明点击事件
		layout_versionmore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When DataUtil.isFastDoubleClick returns true the tap is ignored; the screen
				// starts only when it returns false.
				if (!DataUtil.isFastDoubleClick()) {
					Intent intent = new Intent(AboutActivity.this, VersionmoreActivity.class);// 创建Intent对象
					startActivity(intent);// 启动版本说明界面
				}
			}
		});
		//版本说明点击样式
		layout_versionmore.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//修改背景图片
				if (event.getAction() == event.ACTION_DOWN) {
					// ACTION_DOWN shows the pressed background and ACTION_UP restores it; other
					// actions such as ACTION_CANCEL leave it, which the scroll view listener below
					// makes up for.
					layout_versionmore.setBackgroundResource(R.drawable.bg_set_down);
				} else if (event.getAction() == event.ACTION_UP) {
					layout_versionmore.setBackgroundResource(R.drawable.bg_set_content);
				}
				// Returning false leaves the event unconsumed, so the click listener still
				// receives the tap.
				return false;
			}
		});

		// 常见问题点击事件
		layout_commproblem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DataUtil.isFastDoubleClick()) {
					Intent intent = new Intent(AboutActivity.this, CommProblemActivity.class);// 创建Intent对象
					startActivity(intent);// 启动常见问题界面
				}
			}
		});

		//常见问题点击样式
		layout_commproblem.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == event.ACTION_DOWN){
					layout_commproblem.setBackgroundResource(R.drawable.bg_set_down);
				}else if(event.getAction() == event.ACTION_UP){
					layout_commproblem.setBackgroundResource(R.drawable.bg_set_content);
				}
				return false;
			}
		});

		//下载地址点击事件
		layout_downaddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DataUtil.isFastDoubleClick()) {
					Intent intent = new Intent(AboutActivity.this, DownAddressActivity.class);//创建Intent
					startActivity(intent);//启动下载地址界面
				}

			}
		});
		//下载地址点击样式
		layout_downaddress.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == event.ACTION_DOWN){
					layout_downaddress.setBackgroundResource(R.drawable.bg_set_down);
				}else if(event.getAction() == event.ACTION_UP){
					layout_downaddress.setBackgroundResource(R.drawable.bg_set_content);
				}
				return false;
			}
		});

		//为滑动布局添加触碰事件，用户获取焦点，与点击事件分离，避免滑动背景点击事件被触抬
		scroll_about.setOnTouchListener(new View.OnTouchListener() {
			//对scollview设置了touch事件，这样控件就获取了焦点，点击其他地方时，就不会出现背景图片异常
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch reaching the scroll view resets all four rows, clearing a pressed
				// background left when a gesture ends without ACTION_UP on that row.
				layout_commproblem.setBackgroundResource(R.drawable.bg_set_content);
				layout_downaddress.setBackgroundResource(R.drawable.bg_set_content);
				layout_upData.setBackgroundResource(R.drawable.bg_set_content);
				layout_versionmore.setBackgroundResource(R.drawable.bg_set_content);

				return false;
			}
		});

		//版本更新点击事件
		layout_upData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DataUtil.isFastDoubleClick()) {
					// A new thread is made for each accepted tap, since a Thread instance cannot
					// be started twice.
					mcheckSoftVersionThread = new checkSoftVersionThread();
					mcheckSoftVersionThread.start();
				}

			}
		});

		//版本更新点击样式
		layout_upData.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == event.ACTION_DOWN){
					layout_upData.setBackgroundResource(R.drawable.bg_set_down);
				}else if(event.getAction() == event.ACTION_UP){
					layout_upData.setBackgroundResource(R.drawable.bg_set_content);
				}
				return false;
			}
		});

		//返回按钮点击事件
		ibtn_about_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 用户使用协议点击事件
		tv_about_clause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

		//获取版本名称
	    private String getVersionName(Context context) {
		      // 获取packagemanager的实例
		      String version = "";
		      PackageManager packageManager = context.getPackageManager();
		      PackageInfo packInfo;
			try {
				// The package is looked up by a fixed name rather than context.getPackageName(),
				// so it must match the application id; a missing package is printed and yields an
				// empty string.
				packInfo = packageManager.getPackageInfo("com.cyvevik.th_mobile_app3",0);
				version = packInfo.versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		      return version;
	    }
	    
	    //获取版本代码
	    private int getVersionCode(Context context) {
		      // 获取packagemanager的实例
		      int version = 0;
		      PackageManager packageManager = context.getPackageManager();
		      PackageInfo packInfo;
			try {
				// On failure the code stays 0, so any server version above 0 counts as newer.
				packInfo = packageManager.getPackageInfo("com.cyvevik.th_mobile_app3",0);
				version = packInfo.versionCode;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		      return version;
	    }
	    
		private class checkSoftVersionThread extends Thread 
		{
			@Override
			public void run() 
			{
				super.run();
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
					}
				});
				try 
				{
					// Example: installed 3 and server "4" gives 4 > 3 and the update dialog, while
					// server "3" gives the up-to-date toast.
					int VersionCode = getVersionCode(AboutActivity.this);		        
					String path = "http://update.example:7070/Android_App_HD/version.xml";
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Network I/O runs on this worker thread because the main thread must not
					// block; connecting gives up after 5000 ms and throws into the catch below.
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					int code = conn.getResponseCode(); 
					InputStream is = null;
					//判断读取成功
					if (code == HttpURLConnection.HTTP_OK) //读取成功,获取返回的数据
					{
						is = conn.getInputStream();
					}
					// A null map from parseXml ends the check silently, with neither toast nor
					// dialog.
					ParseXmlService service = new ParseXmlService(); 
					// mHashMap is final so the UI-thread runnables below can capture it and pass
					// it to UpdateManager.
					final HashMap<String, String> mHashMap = service.parseXml(is);
					
					if(mHashMap!=null){
						// Integer.valueOf throws on a missing or non-numeric "version" entry,
						// which lands in the catch and shows the connection-failure toast.
						int serviceCode = Integer.valueOf(mHashMap.get("version"));
						//判断服务器版本是否更新过
						if (serviceCode > VersionCode){
							// Views may only be touched on the UI thread, so the badge, the shared
							// flag and the dialog are all handled inside runOnUiThread.
							runOnUiThread(new Runnable() 
							{
								@Override
								public void run() 
								{
									Drawable drawable = version.getResources().getDrawable(R.drawable.newsoftversion);
									drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
									version.setCompoundDrawables(null, null, drawable, null);
									MainActivity.haveNewSoft=true;
									//并对话框通知用户升级
									UpdateManager manager = new UpdateManager(AboutActivity.this, mHashMap);
									//检查软件更新
									manager.showNoticeDialog();
								}
							});
						}
						else
						{							
							runOnUiThread(new Runnable() 
							{
								@Override
								public void run() 
								{
									// Clearing all compound drawables removes a badge drawn in
									// onCreate from an earlier result.
									version.setCompoundDrawables(null, null, null, null);
									MainActivity.haveNewSoft=false;
									Toast.makeText(AboutActivity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} 
				catch (Exception e)
				{
					// Any exception from the connection, the parser or the number parse ends here
					// with one toast, shown on the UI thread.
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							Toast.makeText(AboutActivity.this, "连接服务器失败,稍后再试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
}
