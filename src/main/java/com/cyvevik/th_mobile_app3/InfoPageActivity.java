/*
 * Base for simple pages. A subclass passes its title through its no-argument constructor and may
 * override content. onCreate puts both into activity_infopage and wires the back button to finish.
 */
package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

// 信息页：标题、一段内容和返回（常见问题、固件升级、下载地址、版本说明共用）
public abstract class InfoPageActivity extends Activity {
	private final String title;

	protected InfoPageActivity(String title) {
		this.title = title;
	}

	/** 页面内容，默认为空 */
	protected String content() {
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_infopage);
		((TextView) findViewById(R.id.tv_info_title)).setText(title);
		((TextView) findViewById(R.id.tv_info_content)).setText(content());
		findViewById(R.id.ibtn_info_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
