/*
 * Shows the travel log as a timeline list. It reads every TimeLineModel from SQLite.getTravelLog,
 * copies its image, content and time into maps, and binds them to item_timeline through a
 * SimpleAdapter. The rows keep the order the query returns; the back button just finishes.
 */
package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cyvevik.model.SQLite;
import com.cyvevik.model.TimeLineModel;

import java.util.ArrayList;
import java.util.HashMap;

// 消息提醒界面：按时间轴列出行程日志（发货、卸货的开始和结束）
public class MessRemindFragmentTab extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_messremind);

		findViewById(R.id.ibtn_messremind_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 最新一条在最上面，图标为 ico_timeline_pressed
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (TimeLineModel model : SQLite.getInstance(this).getTravelLog()) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("image", model.getImageview());
			item.put("content", model.getTextContent());
			item.put("time", model.getTextTime());
			data.add(item);
		}
		// The key array and the view-id array pair by position: "image" goes to iv_timeline,
		// "content" to tv_timeline_content and "time" to tv_timeline_time.
		SimpleAdapter sa = new SimpleAdapter(this, data, R.layout.item_timeline,
				new String[] { "image", "content", "time" },
				new int[] { R.id.iv_timeline, R.id.tv_timeline_content, R.id.tv_timeline_time });
		((ListView) findViewById(R.id.lv_messremind)).setAdapter(sa);
	}
}
