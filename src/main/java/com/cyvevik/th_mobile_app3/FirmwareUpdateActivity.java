package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

// 网关固件升级界面（仅标题和返回）
public class FirmwareUpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_infopage);
		((TextView) findViewById(R.id.tv_info_title)).setText("固件升级");
		findViewById(R.id.ibtn_info_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
