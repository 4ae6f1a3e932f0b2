package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

// 下载地址界面：显示软件更新的下载地址（version.xml 所在目录）
public class DownAddressActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_infopage);
		((TextView) findViewById(R.id.tv_info_title)).setText("下载地址");
		((TextView) findViewById(R.id.tv_info_content)).setText("http://update.example:7070/Android_App_HD/");
		findViewById(R.id.ibtn_info_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
