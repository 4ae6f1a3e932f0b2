/*
 * Picks a date and time for the history filter. The caller passes "TimeType", which is returned
 * unchanged so it knows which field to fill. It may also pass "time" in yyyy-MM-dd HH:mm as the
 * starting value. OK returns the chosen value as strDateTiem with result code 1; cancel finishes
 * without setting a result.
 */
package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 历史凭单的日期时间选择页：以结果码1返回 strDateTiem（yyyy-MM-dd HH:mm）和 TimeType。
 */
public class OrderSignHistoryActivity extends Activity {
	private DatePicker datePicker;
	private TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ordersign_historytime);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		timePicker = (TimePicker) findViewById(R.id.time_picker);
		final String strTimeType = getIntent().getStringExtra("TimeType");
		// 文本框已有时间时从该时间选起，否则从当前时间选起
		Calendar cal = Calendar.getInstance();
		String strTime = getIntent().getStringExtra("time");
		// Parsing with a ParsePosition returns null instead of throwing, so a missing or malformed
		// time leaves the calendar at the current moment.
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(strTime == null ? "" : strTime, new ParsePosition(0));
		if (date != null) {
			cal.setTime(date);
		}
		// Calendar months are 0-based like DatePicker's, so MONTH passes through unchanged. No
		// change listener is attached.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		Button btnOk = (Button) findViewById(R.id.btn_time_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getMonth is 0-based, hence the + 1. %02d pads every field to two digits so the
				// text fits yyyy-MM-dd HH:mm, e.g. month index 0 becomes 01 and hour 9 becomes 09.
				String strDateTiem = String.format("%d-%02d-%02d %02d:%02d", datePicker.getYear(),
						datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				Intent data = new Intent();
				data.putExtra("strDateTiem", strDateTiem);
				data.putExtra("TimeType", strTimeType);
				setResult(1, data);
				finish();
			}
		});
		Button btnCancel = (Button) findViewById(R.id.btn_time_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
