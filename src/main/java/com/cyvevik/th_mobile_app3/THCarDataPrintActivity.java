/*
 * Lets the user pick a time range, a sampling interval, a print mode and a paper type for a
 * vehicle's temperature records, then either builds a receipt on the device or downloads a PDF
 * report. For thermal paper, getDataThread runs one of three builders off the UI thread. Each
 * builder reads readings through the SQLite helper, returns a space-aligned receipt, stores a
 * tab-padded PDF text in strPdfData and refills the static OrderSignFragmentActivity.thData table;
 * the thread then opens PrintPreviewActivity. For A4 paper, downReportDataThread asks WebService
 * for a report path, saves the PDF to external storage and opens it in a viewer. Spinner and
 * picker callbacks only update fields and text, so the builders use whatever was selected when the
 * preview button was pressed.
 */
package com.cyvevik.th_mobile_app3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyvevik.biz.WebService;
import com.cyvevik.model.DataModel;
import com.cyvevik.model.IntentData;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.cyvevik.util.DataUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * title ：车辆打印界面
 */
@SuppressLint("SimpleDateFormat")
public class THCarDataPrintActivity extends Activity {
	Button btn_PrintPreview;
	private Spinner spr_SlcInterval;
	private Spinner spr_Printtype;
	private Spinner spr_PrintPageType;
	/**
	 * Interval choices in minutes: the builders add the parsed value to Calendar.MINUTE, and it is
	 * also sent as PRINT_INTERVAL and to the report service.
	 */
	private String[] mslcinterval = { "5", "10", "30" };
	/**
	 * Print modes; the preview button, getDataThread and the receipt header compare or print
	 * strPrinttype as one of these exact strings.
	 */
	private String[] mPrinttype = { "各点温度", "平均温度" };
	/**
	 * Paper types; the preview button compares strPrintPageType with the second entry (A4) to
	 * choose the PDF download instead of a receipt built on the device.
	 */
	private String[] mPrintPageType = { "58MM热敏纸", "普通A4纸" };
	EditText et_OrderNo;
	EditText et_PrintBeginTime;
	EditText et_PrintEndTime;
	private ProgressDialog pd;
	/**
	 * Defaults equal the first entry of each spinner, so the fields hold valid values even before
	 * any selection callback fires.
	 */
	private String strprintInterval = "5";
	private String strPrinttype = "各点温度";
	private String strPrintPageType = "58MM热敏纸";
	private ImageButton ibtnBack;
	private SQLite sqLite;
	/**
	 * Order numbers with single quotes removed and never shortened; printed in every receipt
	 * header and sent as PRINT_ORDERNOS, while et_OrderNo may show a shortened form.
	 */
	private String orderNos = "";
	/** 打印时间 */
	private String strPrintTime;
	/**
	 * PDF-layout text written by the last builder that finished; lines ending in \n@ are header
	 * lines, and getDataThread rewrites the separators before passing it on.
	 */
	private String strPdfData;
	/**
	 * 创建主界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_thdataprint);
		sqLite = SQLite.getInstance(this);
		// The caller must supply an OrderNos extra; an empty string means no order, which shows a
		// placeholder label instead.
		String strOrderNos = this.getIntent().getStringExtra("OrderNos");
		et_PrintBeginTime = (EditText) findViewById(R.id.et_printbegintime);
		et_PrintEndTime = (EditText) findViewById(R.id.et_printendtime);
		if (!strOrderNos.equals("")) {
			if (SysParameter.strSendDate != null) {
				// With a send date set, the begin time comes from the send date stored for these
				// orders; dropping the last three characters must leave yyyy-MM-dd HH:mm text, the
				// form that openDateTiemDialog and the builders parse.
				String strTime = sqLite.getSendDateByOrderNo(strOrderNos);

				et_PrintBeginTime.setText(strTime.substring(0,
						strTime.length() - 3));
			} else {
				// Otherwise the begin time defaults to now, in the same yyyy-MM-dd HH:mm form.
				et_PrintBeginTime.setText(new SimpleDateFormat(
						"yyyy-MM-dd HH:mm").format(new Date()));
			}

			strOrderNos = strOrderNos.replace("'", "");
			orderNos = strOrderNos;
			// Only the displayed text is shortened: more than 14 characters keeps the first 15
			// plus two dots, so a 20-character list shows 15 characters and "..".
			if (strOrderNos.length() > 14) {
				strOrderNos = strOrderNos.subSequence(0, 15) + "..";
			}
		} else {
			strOrderNos = "无运单号";
			// Without orders the begin time is the global send date, trimmed the same way, or now
			// when that is null.
			if (SysParameter.strSendDate != null) {
				et_PrintBeginTime.setText(SysParameter.strSendDate.substring(0,
						SysParameter.strSendDate.length() - 3));
			} else {
				et_PrintBeginTime.setText(new SimpleDateFormat(
						"yyyy-MM-dd HH:mm").format(new Date()));
			}

		}

		// The end time always starts at now, so the default range runs from the begin time to the
		// moment the screen opened.
		et_PrintEndTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(new Date()));
		spr_SlcInterval = (Spinner) findViewById(R.id.spr_slcinterval);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.myspinner_item, mslcinterval);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spr_SlcInterval.setAdapter(adapter);
		// Each spinner listener only copies the chosen label into its field; nothing else reacts
		// until the preview button is pressed.
		spr_SlcInterval
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						strprintInterval = mslcinterval[position];
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		spr_Printtype = (Spinner) findViewById(R.id.spr_printtype);
		ArrayAdapter<String> adapterPrinttype = new ArrayAdapter<String>(this,
				R.layout.myspinner_item, mPrinttype);

		adapterPrinttype
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spr_Printtype.setAdapter(adapterPrinttype);
		spr_Printtype
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						strPrinttype = mPrinttype[position];
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		spr_PrintPageType = (Spinner) findViewById(R.id.spr_printpagetype);
		ArrayAdapter<String> adapterPrintPageType = new ArrayAdapter<String>(
				this, R.layout.myspinner_item, mPrintPageType);

		adapterPrintPageType
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spr_PrintPageType.setAdapter(adapterPrintPageType);
		spr_PrintPageType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						strPrintPageType = mPrintPageType[position];
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Shows the possibly shortened order text; the full list stays in orderNos.
		et_OrderNo = (EditText) findViewById(R.id.et_orderno);
		et_OrderNo.setText(strOrderNos);
		btn_PrintPreview = (Button) findViewById(R.id.btn_printpreview);
		ibtnBack = (ImageButton) findViewById(R.id.ibtn_print_back);
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Typing is disabled on both time fields (soft keyboard hidden, TYPE_NULL), so their text
		// changes only through the picker dialog, which keeps it in the parseable form.
		InputMethodManager immBeginTime = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		immBeginTime.hideSoftInputFromWindow(et_PrintBeginTime.getWindowToken(),
				0);
		et_PrintBeginTime.setInputType(InputType.TYPE_NULL);
		InputMethodManager immEndTime = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		immEndTime.hideSoftInputFromWindow(et_PrintEndTime.getWindowToken(), 0);
		et_PrintEndTime.setInputType(InputType.TYPE_NULL);
		// Focus and click both open the picker, so a tap opens it whether or not the field already
		// had focus.
		et_PrintBeginTime.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {

					openDateTiemDialog(et_PrintBeginTime);

				}
			}
		});

		et_PrintEndTime.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {

					openDateTiemDialog(et_PrintEndTime);
				}
			}
		});
		et_PrintBeginTime.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				openDateTiemDialog(et_PrintBeginTime);
			}
		});
		et_PrintEndTime.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				openDateTiemDialog(et_PrintEndTime);
			}
		});

		// A4 downloads a report built by the server; any other paper type builds the receipt on
		// the device. A ProgressDialog is shown before the worker thread starts, and that thread
		// dismisses it.
		btn_PrintPreview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (strPrintPageType.equals("普通A4纸")) {
					pd = new ProgressDialog(THCarDataPrintActivity.this);
					pd.setMessage("正在下载PDF,请稍后");
					pd.setCancelable(false);
					pd.show();
					new downReportDataThread().start();
				} else {
					try {
						// Both print modes start the same thread, which picks the builder from
						// strPrinttype itself.
						if (strPrinttype.equals("各点温度")) {
							pd = new ProgressDialog(THCarDataPrintActivity.this);
							pd.setMessage("正在处理数据,请稍后.");
							pd.setCancelable(false);
							pd.show();
							new getDataThread().start();
						} else if (strPrinttype.equals("平均温度")) {
							pd = new ProgressDialog(THCarDataPrintActivity.this);
							pd.setMessage("正在处理数据,请稍后.");
							pd.setCancelable(false);
							pd.show();
							new getDataThread().start();
						} else {
							Toast toast = Toast.makeText(
									THCarDataPrintActivity.this, "请选择打印模式",
									Toast.LENGTH_SHORT);
							toast.show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog that is still showing if the screen is destroyed while a worker
		// thread runs.
		if (pd != null)
			pd.dismiss();
	}
	/**
	 * 弹出日期时间选择框方法
	 * 
	 * @param e
	 *            :为需要设置的日期时间文本编辑框
	 */
	private void openDateTiemDialog(final EditText e) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		builder.setView(view);
		// 当前选择时间值
		String strEditDate = e.getText().toString();
		// 转换为时间类型
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		ParsePosition pos = new ParsePosition(0);
		// This parse overload signals failure by returning null instead of throwing, so the field
		// must hold yyyy-MM-dd HH:mm text, which onCreate and the OK button both write.
		Date strtodate = formatter.parse(strEditDate, pos);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(strtodate.getTime());
		// Calendar and DatePicker both use 0-based months, so the month passes through unchanged
		// here and gets +1 only when the result is formatted.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		// A 24-hour view keeps the picker's hour equal to HOUR_OF_DAY, the value that is read back
		// and written with %02d.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		builder.setTitle("选取日期和时间");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				StringBuffer sb = new StringBuffer();
				// Writes back the exact yyyy-MM-dd HH:mm form the builders parse; picker month
				// index 0 prints as 01, and hour 9 with minute 3 prints as 09:03.
				sb.append(String.format("%d-%02d-%02d",
						datePicker.getYear(), datePicker.getMonth() + 1,
						datePicker.getDayOfMonth()));
				sb.append(" ");
				sb.append(String.format("%02d:%02d", timePicker
						.getCurrentHour(), timePicker.getCurrentMinute()));
				e.setText(sb);
				dialog.cancel();
			}

		});
		// There is no negative button; closing the dialog any other way leaves the field text
		// unchanged.
		final Dialog dialog = builder.create();
		dialog.show();

	}
	/**
	 * 
	 * 方法描述：获取缩略的各点温度值
	 * 
	 * @param BenginTime
	 *            :开始时间
	 * @param EndTime
	 *            :结束时间
	 * @param intInterval
	 *            :时间间隔
	 * @param dataList
	 *            :数据源
	 * @return ArrayList<ArrayList<String>> :缩略的各点文本集合
	 */
	public ArrayList<ArrayList<String>> GetOverFourPointBorderTem(
			String BenginTime, String EndTime, int intInterval,
			ArrayList<ArrayList<DataModel>> dataList) {
		ArrayList<ArrayList<String>> BorderTemList;
		try {
			BorderTemList = new ArrayList<ArrayList<String>>();//初始化集合
			ArrayList<String> list_1 = new ArrayList<String>();
			// Row 0 holds the first reading of each of up to six points, kept only when
			// DataUtil.TimeDiff from the begin time to it is below intInterval. A missing point,
			// an empty list or a reading outside that window gives a seven-space blank; a kept
			// cell is the temperature plus three spaces.
			for (int i = 0; i < 6; i++) {
				if (i < dataList.size() && !dataList.get(i).isEmpty()) {
					ArrayList<DataModel> data = dataList.get(i);
					if (DataUtil
							.TimeDiff(BenginTime, data.get(0).getmDate()) < intInterval) {
						list_1.add(data.get(0).getmTem() + "   ");
					} else {
						list_1.add("       ");
					}
				} else {
					list_1.add("       ");
				}
			}
			// The last cell loses its trailing three characters, so the row has no separator after
			// the final column; a blank last cell shrinks to four spaces.
			StringBuilder str1 = new StringBuilder(list_1.get(list_1.size() - 1));
			list_1.remove(list_1.size() - 1);
			// 删除最后三个字符
			list_1.add(str1.delete(str1.length() - 3, str1.length()).toString());
			BorderTemList.add(list_1);
			ArrayList<String> list_2 = new ArrayList<String>();
			// Row 1 mirrors row 0 for the end edge: each point's last reading, kept when TimeDiff
			// from it to the end time is below intInterval.
			for (int i = 0; i < 6; i++) {
				if (i < dataList.size() && !dataList.get(i).isEmpty()) {
					ArrayList<DataModel> data = dataList.get(i);
					if (DataUtil.TimeDiff(data.get(data.size() - 1)
							.getmDate(), EndTime) < intInterval) {
						list_2.add(data.get(data.size() - 1).getmTem() + "   ");
					} else {
						list_2.add("       ");
					}
				} else {
					list_2.add("       ");
				}
			}
			StringBuilder str2 = new StringBuilder(list_2.get(list_2.size() - 1));
			list_2.remove(list_2.size() - 1);
			// 删除最后三个字符
			list_2.add(str2.delete(str2.length() - 3, str2.length()).toString());
			BorderTemList.add(list_2);
		} catch (Exception e) {
			// Any exception returns null instead of a partially built table.
			BorderTemList = null;
		}
		return BorderTemList;
	}
	/**
	 * 方法描述：获取缩略的各点温度值
	 * 
	 * @param BenginTime
	 *            :开始时间
	 * @param EndTime
	 *            :结束时间
	 * @param intInterval
	 *            :时间间隔
	 * @param dataList
	 *            :数据源
	 * @return ArrayList<ArrayList<String>> :缩略的各点文本集合
	 */
	public ArrayList<ArrayList<String>> GetFourPointBorderTem(
			String BenginTime, String EndTime, int intInterval,
			ArrayList<ArrayList<DataModel>> dataList) {
		ArrayList<ArrayList<String>> BorderTemList;
		try {
			BorderTemList = new ArrayList<ArrayList<String>>();//初始化集合
			ArrayList<String> list_1 = new ArrayList<String>();
			// Same two-row layout as GetOverFourPointBorderTem, limited to the four columns of the
			// four-point receipt.
			for (int i = 0; i < 4; i++) {
				if (i < dataList.size() && !dataList.get(i).isEmpty()) {
					ArrayList<DataModel> data = dataList.get(i);
					if (DataUtil
							.TimeDiff(BenginTime, data.get(0).getmDate()) < intInterval) {
						list_1.add(data.get(0).getmTem() + "   ");
					} else {
						list_1.add("       ");
					}
				} else {
					list_1.add("       ");
				}
			}
			StringBuilder str1 = new StringBuilder(list_1.get(list_1.size() - 1));
			list_1.remove(list_1.size() - 1);
			// 删除最后三个字符
			list_1.add(str1.delete(str1.length() - 3, str1.length()).toString());
			BorderTemList.add(list_1);
			ArrayList<String> list_2 = new ArrayList<String>();
			for (int i = 0; i < 4; i++) {
				if (i < dataList.size() && !dataList.get(i).isEmpty()) {
					ArrayList<DataModel> data = dataList.get(i);
					if (DataUtil.TimeDiff(data.get(data.size() - 1)
							.getmDate(), EndTime) < intInterval) {
						list_2.add(data.get(data.size() - 1).getmTem() + "   ");
					} else {
						list_2.add("       ");
					}
				} else {
					list_2.add("       ");
				}
			}
			StringBuilder str2 = new StringBuilder(list_2.get(list_2.size() - 1));
			list_2.remove(list_2.size() - 1);
			// 删除最后三个字符
			list_2.add(str2.delete(str2.length() - 3, str2.length()).toString());
			BorderTemList.add(list_2);
		} catch (Exception e) {
			BorderTemList = null;
		}
		return BorderTemList;
	}

	/**
	 * 方法描述：获取打印的各点温度数据
	 * 
	 * @return string:打印的数据
	 */
	protected String GetFourPointPrintStr() throws Exception {
		// Replaces the shared static row table; each call starts it with a header row whose keys,
		// Date and T1 to T4, every later row reuses.
		OrderSignFragmentActivity.thData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> title = new HashMap<String, Object>();
		title.put("Date", "时间");
		title.put("T1", "T1");
		title.put("T2", "T2");
		title.put("T3", "T3");
		title.put("T4", "T4");
		OrderSignFragmentActivity.thData.add(title);
		// 根据起止时间取出各点数据
		ArrayList<ArrayList<DataModel>> dataList = sqLite.getPointPrintData(
				sqLite.getNodeIds(),et_PrintBeginTime.getText().toString(), et_PrintEndTime
						.getText().toString());
		// 实例化默认的开始时间和结束事件
		String strFirstTime = et_PrintBeginTime.getText().toString();
		// The raw field text labels the edge rows: substring(11, 16) takes the HH:mm part of
		// yyyy-MM-dd HH:mm.
		String strLastTime = et_PrintEndTime.getText().toString();
		StringBuilder str = new StringBuilder();

		// Two outputs grow side by side: str is the narrow space-aligned receipt, and strPdf is
		// the tab-padded text in which \n@ ends a header line and a bare \n ends a table or footer
		// line.
		str.append("--------------------------------\n");
		str.append("    "+SysParameter.strCompanyName+"\r\n");
		str.append("          全程冷链监控\r\n");
		str.append("                ────温度凭单\r\n");
		str.append("车牌号 " + SysParameter.strEquip_Name + "\n");
		str.append("运单号 " + orderNos + "\n");

		StringBuilder strPdf = new StringBuilder();
		strPdf.append(SysParameter.strCompanyName+"\r\n@");
		strPdf.append("全程冷链监控\r\n@");
		strPdf.append("────温度凭单\r\n@");
		strPdf.append("车牌号 " + SysParameter.strEquip_Name + "\n@");
		strPdf.append("运单号 " + orderNos + "\n@");

		String strPrintBeginTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm")
				.format(new Date());
		// Kept in a field so getDataThread can send it as PRINT_TIME.
		strPrintTime = strPrintBeginTime;
		str.append("打印时间：" + strPrintBeginTime + "\n");
		str.append("打印模式：" + strPrinttype + "\n");
		str.append("时间间隔：" + strprintInterval  + "分钟/条\n");
		strPdf.append("打印时间：" + strPrintBeginTime + "\n@");
		strPdf.append("打印模式：" + strPrinttype + "\n@");
		strPdf.append("时间间隔：" + strprintInterval  + "分钟/条\n@");

		str.append("时间\t    T1     T2     T3     T4\n");
		strPdf.append("时间\t    \t    \t    \t    \t    \t    \t    \t    T1\t    \t    \t    \t    \t    \t    \t    \t    T2\t    \t    \t    \t    \t    \t    \t    \t    T3\t    \t    \t    \t    \t    \t    \t    \t    T4\n");
		// 设定开始时间为开始集合时间
		Calendar calBegin = Calendar.getInstance();
		calBegin.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.parse(et_PrintBeginTime.getText().toString()));
		// 设定结束时间为结束集合时间
		Calendar calEnd = Calendar.getInstance();
		calEnd.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.parse(et_PrintEndTime.getText().toString()));
		// 根据时间间隔求出集合
		int intInterval = Integer.parseInt(strprintInterval);
		// Edge rows: index 0 is printed once before the first slot row, and index 1 becomes the
		// final row.
		ArrayList<ArrayList<String>> BorderTemList = GetFourPointBorderTem(
				strFirstTime, strLastTime, intInterval, dataList);
		boolean isAddTem = true;
		// 设定丢失时间（当时间点大于此时间时，该时间点为空）
		Calendar calLost = Calendar.getInstance();
		calLost.setTime(calBegin.getTime());
		// 设定日期头时间
		String dHeaderTime = "";
		// 设定每个集合取值用的下标
		int[] no = new int[dataList.size()];
		// 声明共用的集合对象
		HashMap<String, Object> contentData;
		// Each pass first advances the slot by intInterval, then sets calLost two intervals past
		// it. Example with interval 5, begin 08:00 and end 08:12: the 08:05 pass prints the date
		// line, the 08:00 begin row and the 08:05 row, the 08:10 pass adds a row, and the 08:15
		// pass reaches the end and prints the 08:12 end row. The loop ends because intInterval is
		// positive.
		while (true) {
			calBegin.add(Calendar.MINUTE, intInterval);
			// 设定丢失时间（当时间大于此时间时，为空）
			calLost.setTime(calBegin.getTime());
			calLost.add(Calendar.MINUTE, intInterval * 2);
			// 如果开始时间大于等于结束时间，则显示结束时间
			if (calBegin.getTime().getTime() >= calEnd.getTime().getTime()) {
				contentData =  new HashMap<String, Object>();
				str.append(strLastTime.substring(11, 16) + "  ");
				strPdf.append(strLastTime.substring(11, 16) + "\t    \t    \t    \t    \t    \t    \t    \t  ");
				contentData.put("Date", strLastTime.substring(11, 16));
				int num = 1;
				for (String s : BorderTemList.get(1)) {
					str.append(s);
					if (s.trim().equals("")) {
						strPdf.append(s.trim() + "\t    \t    \t    \t    \t    \t    \t    \t          ");
					} else
						strPdf.append(s.trim() + "\t    \t    \t    \t    \t    \t    \t    \t  ");
					contentData.put("T" + num, s.trim());
					num++;
				}
				str.append("\n");
				// Trimming the whole PDF buffer strips the padding of the row just written before
				// its newline is added.
				String strFlag = strPdf.toString().trim();
				strPdf.delete(0, strPdf.length());
				strPdf.append(strFlag+"\n");
				OrderSignFragmentActivity.thData.add(contentData);
				str.append("签收人:_________送货人:_________\n");
				str.append("日  期:_________日  期:_________\n");
				str.append("冷链技术支持:\n示例服务商\n");
				str.append("电话:000-00000000\n网址：www.vendor.example\n");
				str.append("\n");
				strPdf.append("签收人:_________送货人:_________\n");
				strPdf.append("日     期:_________日     期:_________\n");
				strPdf.append("冷链技术支持:\n示例服务商\n");
				strPdf.append("电话:000-00000000\n网址:www.vendor.example\n");
				strPdf.append("\n");
				// strPdfData is set only here, just before returning, so getDataThread can read it
				// once this method has returned.
				strPdfData = strPdf.toString();
				return str.toString();
			}
			String nowDate = (new SimpleDateFormat("yyyy-MM-dd"))
					.format(calBegin.getTime());
			// A date line is written whenever the slot enters a new day, and once at the start
			// because dHeaderTime begins empty; its table row leaves T1 to T4 blank.
			if (!dHeaderTime.equals(nowDate)) {
				dHeaderTime = nowDate;
				str.append(nowDate + "\n");
				strPdf.append(nowDate + "\n");
				HashMap<String, Object> hmDate = new HashMap<String, Object>();
				hmDate.put("Date", new SimpleDateFormat("yy-MM-dd").format(calBegin.getTime()));
				hmDate.put("T1", "");
				hmDate.put("T2", "");
				hmDate.put("T3", "");
				hmDate.put("T4", "");
				OrderSignFragmentActivity.thData.add(hmDate);
			}
			// The begin edge row appears once, after the first date line and before the first slot
			// row.
			if (isAddTem) {
				contentData = new HashMap<String, Object>();
				str.append(strFirstTime.substring(11, 16) + "  ");
				strPdf.append(strFirstTime.substring(11, 16) + "\t    \t    \t    \t    \t    \t    \t    \t  ");
				contentData.put("Date", strFirstTime.substring(11, 16));
				int num = 1;
				for (String s : BorderTemList.get(0)) {
					str.append(s);
					if (s.trim().equals("")) {
						strPdf.append("\t    \t    \t    \t    \t    \t    \t    \t          ");
					} else
						strPdf.append(s.trim() + "\t    \t    \t    \t    \t    \t    \t    \t  ");
					contentData.put("T" + num, s.trim());
					num++;
				}
				str.append("\n");
				String strFlag = strPdf.toString().trim();
				strPdf.delete(0, strPdf.length());
				strPdf.append(strFlag+"\n");
				OrderSignFragmentActivity.thData.add(contentData);
				isAddTem = false;
			}
			str.append(new SimpleDateFormat("HH:mm").format(calBegin.getTime())
					+ "  ");
			strPdf.append(new SimpleDateFormat("HH:mm").format(calBegin
					.getTime()) + "\t    \t    \t    \t    \t    \t    \t    \t  ");
			contentData = new HashMap<String, Object>();
			contentData.put("Date", new SimpleDateFormat("HH:mm")
					.format(calBegin.getTime()));

			// 定义布尔量，是否删除各点后面的三个空格
			boolean isDelete = false;
			// For each point, the scan starts at no[i], where the previous row stopped, and looks
			// for the first reading at or after the slot. Saving j lets the next row resume there,
			// so each point's readings must be in ascending time order; a reading later than
			// calLost prints as blank but stays available for later slots.
			for (int i = 0; i < 4 && i < dataList.size(); i++) {
				ArrayList<DataModel> list = dataList.get(i);
				for (int j = no[i]; j < list.size(); j++) {
					DataModel model = list.get(j);
					long dataTime = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").parse(
							model.getmDate()).getTime();
					if (dataTime < calBegin.getTime().getTime()) {
						continue;
					}
					no[i] = j;
					isDelete = true;

					if (dataTime <= calLost.getTime().getTime()) {
						str.append(model.getmTem() + "   ");
						strPdf.append(model.getmTem() + "\t    \t    \t    \t    \t    \t    \t    \t  ");
						contentData.put("T" + (i + 1), model.getmTem());
					} else {
						str.append("       ");
						strPdf.append("\t    \t    \t    \t    \t    \t    \t    \t          ");
						contentData.put("T" + (i + 1), "");
					}
					break;
				}
				// A point whose readings ended before this row, or that has none, gets a blank
				// cell, so the points after it keep their columns.
				if (!contentData.containsKey("T" + (i + 1))) {
					isDelete = true;
					str.append("       ");
					strPdf.append("\t    \t    \t    \t    \t    \t    \t    \t          ");
					contentData.put("T" + (i + 1), "");
				}
			}
			// Every slot row enters the table, even when all its cells are blank. isDelete is true
			// whenever at least one cell was appended, which means whenever dataList is not empty,
			// and the final cell's trailing separator is then cut.
			OrderSignFragmentActivity.thData.add(contentData);
			// 根据布尔判断是否删除各点后的三个空格
			if (isDelete) {
				// 删除str最后三个字符
				str.delete(str.length() - 3, str.length());
				// 删除strPdf最后三个字符
				strPdf.delete(strPdf.length() - 3, strPdf.length());
			}
			str.append("\n");
			// Ends the PDF line the same way as the edge rows: trim the buffer, then add a
			// newline.
			String strFlag = strPdf.toString().trim();
			strPdf.delete(0, strPdf.length());
			strPdf.append(strFlag+"\n");
		}
	}
	/**
	 * 方法描述：获取打印的各点温度数据
	 * 
	 * @return string:打印的数据
	 */
	protected String GetOverFourPointPrintStr() throws Exception {
		// Same slot walk as GetFourPointPrintStr, for up to six points with keys T1 to T6 and
		// narrower PDF padding.
		OrderSignFragmentActivity.thData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> title = new HashMap<String, Object>();
		title.put("Date", "时间");
		title.put("T1", "T1");
		title.put("T2", "T2");
		title.put("T3", "T3");
		title.put("T4", "T4");
		title.put("T5", "T5");
		title.put("T6", "T6");
		OrderSignFragmentActivity.thData.add(title);
		// 根据起止时间取出各点数据
		ArrayList<ArrayList<DataModel>> dataList = sqLite.getPointPrintData(
				sqLite.getNodeIds(),et_PrintBeginTime.getText().toString(), et_PrintEndTime
						.getText().toString());
		// 实例化默认的开始时间和结束事件
		String strFirstTime = et_PrintBeginTime.getText().toString();
		String strLastTime = et_PrintEndTime.getText().toString();
		StringBuilder str = new StringBuilder();

		str.append("--------------------------------\n");
		str.append("    "+SysParameter.strCompanyName+"\r\n");
		str.append("                    全程冷链监控\r\n");
		str.append("                          ────温度凭单\r\n");
		str.append("车牌号 " + SysParameter.strEquip_Name + "\n");
		str.append("运单号 " + orderNos + "\n");

		StringBuilder strPdf = new StringBuilder();
		strPdf.append(SysParameter.strCompanyName+"\r\n@");
		strPdf.append("全程冷链监控\r\n@");
		strPdf.append("────温度凭单\r\n@");
		strPdf.append("车牌号 " + SysParameter.strEquip_Name + "\n@");
		strPdf.append("运单号 " + orderNos + "\n@");

		String strPrintBeginTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm")
				.format(new Date());
		strPrintTime = strPrintBeginTime;
		str.append("打印时间：" + strPrintBeginTime + "\n");
		str.append("打印模式：" + strPrinttype + "\n");
		str.append("时间间隔：" + strprintInterval  + "分钟/条\n");
		strPdf.append("打印时间：" + strPrintBeginTime + "\n@");
		strPdf.append("打印模式：" + strPrinttype + "\n@");
		strPdf.append("时间间隔：" + strprintInterval  + "分钟/条\n@");

		str.append("时间\t    T1     T2     T3     T4     T5     T6\n");
		strPdf.append("时间\t    \t    \t    \t    \t    \tT1\t    \t    \t    \t    \t    \tT2\t    \t    \t    \t    \t    \tT3\t    \t    \t    \t    \t    \tT4\t    \t    \t    \t    \t    \tT5\t    \t    \t    \t    \t    \tT6\n");
		// 设定开始时间为开始集合时间
		Calendar calBegin = Calendar.getInstance();
		calBegin.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.parse(et_PrintBeginTime.getText().toString()));
		// 设定结束时间为结束集合时间
		Calendar calEnd = Calendar.getInstance();
		calEnd.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.parse(et_PrintEndTime.getText().toString()));
		// 开始时间向前、结束时间向后取整到5分钟
		while (true) {
			// The begin time steps back one minute at a time to a multiple of five, and the end
			// time steps forward, so 08:03 becomes 08:00 and 08:12 becomes 08:15, with at most
			// four steps each.
			if(calBegin.get(Calendar.MINUTE) % 5 != 0){
				calBegin.add(Calendar.MINUTE, -1);
			}else break;
		}
		while (true) {
			if(calEnd.get(Calendar.MINUTE) % 5 != 0){
				calEnd.add(Calendar.MINUTE, 1);
			}else break;
		}
		// 根据时间间隔求出集合
		int intInterval = Integer.parseInt(strprintInterval);
		// The edge checks and edge labels still use the unrounded field text, not the rounded
		// calendars.
		ArrayList<ArrayList<String>> BorderTemList = GetOverFourPointBorderTem(
				strFirstTime, strLastTime, intInterval, dataList);
		boolean isAddTem = true;
		// 设定丢失时间（当时间点大于此时间时，该时间点为空）
		Calendar calLost = Calendar.getInstance();
		calLost.setTime(calBegin.getTime());
		// 设定日期头时间
		String dHeaderTime = "";
		// 设定每个集合取值用的下标
		int[] no = new int[dataList.size()];
		// 声明共用的集合对象
		HashMap<String, Object> contentData;
		// Slots fall on the rounded begin plus multiples of intInterval; for 08:03 to 08:12 at 5
		// minutes this gives slot rows at 08:05 and 08:10, then the 08:15 pass prints the end row
		// labelled 08:12.
		while (true) {
			calBegin.add(Calendar.MINUTE, intInterval);
			// 设定丢失时间（当时间大于此时间时，为空）
			calLost.setTime(calBegin.getTime());
			calLost.add(Calendar.MINUTE, intInterval * 2);
			// 如果开始时间大于等于结束时间，则显示结束时间
			if (calBegin.getTime().getTime() >= calEnd.getTime().getTime()) {
				contentData =  new HashMap<String, Object>();
				str.append(strLastTime.substring(11, 16) + "  ");
				strPdf.append(strLastTime.substring(11, 16) + "\t    \t    \t    \t    \t   ");
				contentData.put("Date", strLastTime.substring(11, 16));
				int num = 1;
				for (String s : BorderTemList.get(1)) {
					str.append(s);
					if (s.trim().equals("")) {
						strPdf.append("\t    \t    \t    \t    \t         ");
					} else
						strPdf.append(s.trim() + "\t    \t    \t    \t    \t ");
					contentData.put("T" + num, s.trim());
					num++;
				}
				str.append("\n");
				String strFlag = strPdf.toString().trim();
				strPdf.delete(0, strPdf.length());
				strPdf.append(strFlag+"\n");
				OrderSignFragmentActivity.thData.add(contentData);
				str.append("签收人:_________送货人:_________\n");
				str.append("日  期:_________日  期:_________\n");
				str.append("冷链技术支持:\n示例服务商\n");
				str.append("电话:000-00000000\n网址：www.vendor.example\n");
				str.append("\n");
				strPdf.append("签收人:_________送货人:_________\n");
				strPdf.append("日     期:_________日     期:_________\n");
				strPdf.append("冷链技术支持:\n示例服务商\n");
				strPdf.append("电话:000-00000000\n网址：www.vendor.example\n");
				strPdf.append("\n");
				strPdfData = strPdf.toString();
				return str.toString();
			}
			String nowDate = (new SimpleDateFormat("yyyy-MM-dd"))
					.format(calBegin.getTime());
			if (!dHeaderTime.equals(nowDate)) {
				dHeaderTime = nowDate;
				str.append(nowDate + "\n");
				strPdf.append(nowDate + "\n");
				HashMap<String, Object> hmDate = new HashMap<String, Object>();
				hmDate.put("Date", new SimpleDateFormat("yy-MM-dd").format(calBegin.getTime()));
				hmDate.put("T1", "");
				hmDate.put("T2", "");
				hmDate.put("T3", "");
				hmDate.put("T4", "");
				hmDate.put("T5", "");
				hmDate.put("T6", "");
				OrderSignFragmentActivity.thData.add(hmDate);
			}
			if (isAddTem) {
				contentData =  new HashMap<String, Object>();
				str.append(strFirstTime.substring(11, 16) + "  ");
				strPdf.append(strFirstTime.substring(11, 16) + "\t    \t    \t    \t    \t   ");
				contentData.put("Date", strFirstTime.substring(11, 16));
				int num = 1;
				for (String s : BorderTemList.get(0)) {
					str.append(s);
					if (s.trim().equals("")) {
						strPdf.append("\t    \t    \t    \t    \t         ");
					} else
						strPdf.append(s.trim() + "\t    \t    \t    \t    \t ");
					contentData.put("T" + num, s.trim());
					num++;
				}
				str.append("\n");
				String strFlag = strPdf.toString().trim();
				strPdf.delete(0, strPdf.length());
				strPdf.append(strFlag+"\n");
				OrderSignFragmentActivity.thData.add(contentData);
				isAddTem = false;
			}
			str.append(new SimpleDateFormat("HH:mm").format(calBegin.getTime())
					+ "  ");
			strPdf.append(new SimpleDateFormat("HH:mm").format(calBegin
					.getTime()) + "\t    \t    \t    \t    \t   ");
			contentData = new HashMap<String, Object>();
			contentData.put("Date", new SimpleDateFormat("HH:mm")
					.format(calBegin.getTime()));

			// 定义布尔量，是否删除各点后面的三个空格
			boolean isDelete = false;
			// At most six columns; with fewer points in dataList the row simply has fewer cells.
			for (int i = 0; i < 6 && i < dataList.size(); i++) {
				ArrayList<DataModel> list = dataList.get(i);
				for (int j = no[i]; j < list.size(); j++) {
					DataModel model = list.get(j);
					long dataTime = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").parse(
							model.getmDate()).getTime();
					if (dataTime < calBegin.getTime().getTime()) {
						continue;
					}
					no[i] = j;
					isDelete = true;

					if (dataTime <= calLost.getTime().getTime()) {
						str.append(model.getmTem() + "   ");
						strPdf.append(model.getmTem() + "\t    \t    \t    \t    \t ");
						contentData.put("T" + (i + 1), model.getmTem());
					} else {
						str.append("       ");
						strPdf.append("\t    \t    \t    \t    \t         ");
						contentData.put("T" + (i + 1), "");
					}
					break;
				}
				// A point whose readings ended before this row, or that has none, gets a blank
				// cell, so the points after it keep their columns.
				if (!contentData.containsKey("T" + (i + 1))) {
					isDelete = true;
					str.append("       ");
					strPdf.append("\t    \t    \t    \t    \t         ");
					contentData.put("T" + (i + 1), "");
				}
			}
			OrderSignFragmentActivity.thData.add(contentData);
			// 根据布尔判断是否删除各点后的三个空格
			if (isDelete) {
				// 删除str最后三个字符
				str.delete(str.length() - 3, str.length());
				// 删除strPdf最后三个字符
				strPdf.delete(strPdf.length() - 3, strPdf.length());
			}
			str.append("\n");
			String strFlag = strPdf.toString().trim();
			strPdf.delete(0, strPdf.length());
			strPdf.append(strFlag+"\n");
		}
	}

	/**
	 * 方法描述：取缩略的平均温度值
	 * 
	 * @param BenginTime
	 *            :开始时间
	 * @param EndTime
	 *            :结束时间
	 * @param intInterval
	 *            :时间间隔
	 * @param dataList
	 *            ：数据集合
	 */
	public String[] GetAvgBorderTem(String BenginTime, String EndTime,
			int intInterval, ArrayList<DataModel> dataList) {
		String[] strBorderTem;
		try {
			// The four-space defaults remain when dataList is empty; a reading too far from its
			// edge gets five spaces instead.
			strBorderTem = new String[] { "    ", "    " };
			if (dataList.size() > 0) {
				// The edge window here is twice intInterval, wider than the single interval the
				// per-point edge builders use.
				if (DataUtil
						.TimeDiff(BenginTime, dataList.get(0).getmDate()) < (intInterval * 2)) {
					strBorderTem[0] = dataList.get(0).getmTem();
				} else {
					strBorderTem[0] = "     ";
				}

				if (DataUtil.TimeDiff(dataList.get(dataList.size() - 1)
						.getmDate(), EndTime) < (intInterval * 2)) {
					strBorderTem[1] = dataList.get(dataList.size() - 1)
							.getmTem();
				} else {
					strBorderTem[1] = "     ";
				}

			}

		} catch (Exception e) {
			// Any exception returns null instead of the array.
			strBorderTem = null;
		}
		return strBorderTem;
	}

	/**
	 * 方法描述：获取平均温度打印数据
	 * 
	 * @return string:返回凭单数据
	 */
	protected String GetAvgPrintStr() throws Exception {
		// Each row holds three time and temperature pairs keyed Date1/T1 to Date3/T3, matching the
		// six columns of the receipt.
		OrderSignFragmentActivity.thData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> title = new HashMap<String, Object>();
		title.put("Date1", "时间");
		title.put("T1", "温度");
		title.put("Date2", "时间");
		title.put("T2", "温度");
		title.put("Date3", "时间");
		title.put("T3", "温度");
		OrderSignFragmentActivity.thData.add(title);
		// A single list of readings from getAvgPrintData, with no split by point.
		ArrayList<DataModel> dataList = sqLite.getAvgPrintData(et_PrintBeginTime
				.getText().toString(), et_PrintEndTime.getText().toString());
		// 实例化默认的开始时间和结束事件
		String strFirstTime = et_PrintBeginTime.getText().toString();
		String strLastTime = et_PrintEndTime.getText().toString();
		StringBuilder str = new StringBuilder();

		str.append("--------------------------------\n");
		str.append("    "+SysParameter.strCompanyName+"\r\n");
		str.append("          全程冷链监控\r\n");
		str.append("                ────温度凭单\r\n");
		str.append("车牌号 " + SysParameter.strEquip_Name + "\n");
		str.append("运单号 " + orderNos + "\n");

		StringBuilder strPdf = new StringBuilder();
		strPdf.append(SysParameter.strCompanyName+"\r\n@");
		strPdf.append("全程冷链监控\r\n@");
		strPdf.append("────温度凭单\r\n@");
		strPdf.append("车牌号 " + SysParameter.strEquip_Name + "\n@");
		strPdf.append("运单号 " + orderNos + "\n@");

		String strPrintBeginTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm")
				.format(new Date());
		strPrintTime = strPrintBeginTime;
		str.append("打印时间：" + strPrintBeginTime + "\n");
		str.append("打印模式：" + strPrinttype + "\n");
		str.append("时间间隔：" + strprintInterval  + "分钟/条\n");
		strPdf.append("打印时间：" + strPrintBeginTime + "\n@");
		strPdf.append("打印模式：" + strPrinttype + "\n@");
		strPdf.append("时间间隔：" + strprintInterval  + "分钟/条\n@");

		str.append("时间 温度 时间 温度 时间 温度\n");
		strPdf.append("时间\t    \t    \t    \t    \t   温度\t    \t    \t    \t    \t  时间\t    \t    \t    \t    \t   温度\t    \t    \t    \t    \t   时间\t    \t    \t    \t    \t  温度\n");
		// 设定开始时间为开始集合时间
		Calendar calBegin = Calendar.getInstance();
		calBegin.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.parse(et_PrintBeginTime.getText().toString()));
		// 设定结束时间为结束集合时间
		Calendar calEnd = Calendar.getInstance();
		calEnd.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.parse(et_PrintEndTime.getText().toString()));
		// 开始时间向前、结束时间向后取整到5分钟
		while (true) {
			// Rounds the range outward to five-minute marks, as in the six-point builder.
			if(calBegin.get(Calendar.MINUTE) % 5 != 0){
				calBegin.add(Calendar.MINUTE, -1);
			}else break;
		}
		while (true) {
			if(calEnd.get(Calendar.MINUTE) % 5 != 0){
				calEnd.add(Calendar.MINUTE, 1);
			}else break;
		}
		int intInterval = Integer.parseInt(strprintInterval);
		String[] strBorderTem = GetAvgBorderTem(strFirstTime, strLastTime,
				intInterval, dataList);
		// 设定丢失时间（当时间点大于此时间时，该时间点为空）
		Calendar calLost = Calendar.getInstance();
		calLost.setTime(calBegin.getTime());
		// 设定日期头时间
		String dHeaderTime = "";
		// 第一次加入头
		calBegin.add(Calendar.MINUTE, intInterval);
		// The first slot is one interval after the rounded begin, and calLost is two intervals
		// after that slot; the loop reapplies these offsets after each filled slot.
		calLost.add(Calendar.MINUTE, intInterval * 2);
		// 设置集合数
		int count = 1;
		// count is the number of pair columns already used in the current row; it starts at 1
		// because column 1 is reserved for the begin pair, so the first slot lands in Date2/T2.
		boolean isAddTem = true;
		// 声明共用的集合对象
		HashMap<String, Object> contentData = new HashMap<String, Object>();
		// Readings, not slots, drive the walk: readings earlier than the slot are skipped, and
		// each later reading fills exactly one slot, blank when it falls after calLost. The slot
		// advances only then, and the walk stops when readings run out or the slot passes the end.
		for (int i = 0; i < dataList.size()
				&& calBegin.getTime().getTime() <= calEnd.getTime().getTime(); i++) {
			String nowDate = (new SimpleDateFormat("yyyy-MM-dd"))
					.format(calBegin.getTime());
			if (!dHeaderTime.equals(nowDate)) {
				dHeaderTime = nowDate;
				str.append(nowDate + "\n");
				strPdf.append(nowDate + "\n");
				HashMap<String, Object> hmDate = new HashMap<String, Object>();
				hmDate.put("Date1", new SimpleDateFormat("yy-MM-dd").format(calBegin.getTime()));
				hmDate.put("T1", "");
				hmDate.put("Date2", "");
				hmDate.put("T2", "");
				hmDate.put("Date3", "");
				hmDate.put("T3", "");
				OrderSignFragmentActivity.thData.add(hmDate);
			}

			DataModel model = dataList.get(i);
			long dataTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
					model.getmDate()).getTime();
			if (dataTime >= calBegin.getTime().getTime()) {
				// 第一次的时候优先加入头
				if (isAddTem) {
					// The begin pair is written only when the first usable reading is met, so with
					// no such reading it never appears.
					str.append(strFirstTime.substring(11, 16) + " "
							+ strBorderTem[0]);
					if ("".equals(strBorderTem[0].trim())) {
						strPdf.append(strFirstTime.substring(11, 16) + "\t    \t    \t    \t    \t       \t    \t    \t    \t    \t       ");
					} else
						strPdf.append(strFirstTime.substring(11, 16)
								+ "\t    \t    \t    \t    \t   "
								+ strBorderTem[0] + "\t    \t    \t    \t    \t   ");
					contentData.put("Date" + 1, strFirstTime.substring(11, 16));
					contentData.put("T" + 1, strBorderTem[0]);
					isAddTem = false;
				}

				// 加入时间
				str.append(new SimpleDateFormat("HH:mm").format(calBegin
						.getTime()) + " ");
				strPdf.append(new SimpleDateFormat("HH:mm").format(calBegin
						.getTime()) + "\t    \t    \t    \t    \t   ");
				contentData.put("Date" + (count + 1), new SimpleDateFormat(
						"HH:mm").format(calBegin.getTime()));
				// 加入温度值
				if (dataTime <= calLost.getTime().getTime()) {
					str.append(model.getmTem() + " ");
					strPdf.append(model.getmTem() + "\t    \t    \t    \t    \t   ");
					contentData.put("T" + (count + 1), model.getmTem());
				} else {
					str.append("     ");
					strPdf.append("    \t    \t    \t    \t    \t       ");
					contentData.put("T" + (count + 1), "");
				}
				count++;
				calBegin.add(Calendar.MINUTE, intInterval);
				calLost.setTime(calBegin.getTime());
				calLost.add(Calendar.MINUTE, intInterval * 2);
				// When the third column is filled, the trailing separator character becomes a
				// newline and a fresh map starts. Trace: count 1 fills Date2, count 2 fills Date3
				// and closes the row; then count 0 fills Date1, 1 fills Date2, and 2 fills Date3
				// and closes again.
				if (count >= 3) {
					count = 0;
					str.delete(str.length() - 1, str.length());
					str.append("\n");
					strPdf.delete(strPdf.length() - 1, strPdf.length());
					strPdf.append("\n");
					OrderSignFragmentActivity.thData.add(contentData);
					contentData = new HashMap<String, Object>();
				}
			}
		}

		// 当最后只有一个或两个集合时，第1、2集合先加时间值
		if (count < 3 && count > 0) {
			// After the walk, count is 0, 1 or 2, because 3 always resets it. With 1 or 2 the end
			// pair joins the open row at column count+1; count 2, for example, puts it in
			// Date3/T3.
			str.append(strLastTime.substring(11, 16) + " " + strBorderTem[1]);
			strPdf.append(strLastTime.substring(11, 16)
					+ "\t    \t    \t    \t    \t   " + strBorderTem[1]);
			contentData.put("Date" + (count + 1), strLastTime.substring(11, 16));
			contentData.put("T" + (count + 1), strBorderTem[1]);
			OrderSignFragmentActivity.thData.add(contentData);
		}

		// 当最后集合数小于等于0时，给最后在添加第一个集合
		else {
			// count 0 means the last row was closed, so the end pair starts a new row in column 1
			// of the empty map.
			str.append(strLastTime.substring(11, 16) + " " + strBorderTem[1]);
			strPdf.append(strLastTime.substring(11, 16) + "\t    \t    \t    \t    \t   " + strBorderTem[1]);
			contentData.put("Date" + 1, strLastTime.substring(11, 16));
			contentData.put("T" + 1, strBorderTem[1]);
			OrderSignFragmentActivity.thData.add(contentData);
		}

		str.append("\n");
		str.append("签收人:_________送货人:_________\n");
		str.append("日  期:_________日  期:_________\n");
		str.append("冷链技术支持:\n示例服务商\n");
		str.append("电话:000-00000000\n网址：www.vendor.example\n");
		str.append("\n");
		strPdf.append("\n");
		strPdf.append("签收人:_________送货人:_________\n");
		strPdf.append("日     期:_________日     期:_________\n");
		strPdf.append("冷链技术支持:\n示例服务商\n");
		strPdf.append("电话:000-00000000\n网址：www.vendor.example\n");
		// Set before returning, so getDataThread finds the PDF text of this run.
		strPdfData = strPdf.toString();
		return str.toString();
	}
	/**
	 * Runs the chosen builder off the UI thread and opens the print preview with its output.
	 */
	private class getDataThread extends Thread {
		public void run() {
			super.run();
			String strData = null;
			String pointType = null;
			if (strPrinttype.equals("各点温度")) {
				try {
					// 4点以内打印各点
					if (SysParameter.listNodeInfo.size() <= 4) {
						pointType = "0";
						strData = GetFourPointPrintStr();
					} else {
						pointType = "1";
						strData = GetOverFourPointPrintStr();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (strPrinttype.equals("平均温度")) {
				try {
					strData = GetAvgPrintStr();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The dialog is dismissed before the result is checked, so it closes on success and on
			// failure alike.
			if (pd != null) {
				pd.dismiss();
			}
			// A failed builder shows its failure, and no preview opens.
			if (strData == null) {
				// Posted with runOnUiThread because a Toast must be shown from the UI thread, and
				// this code runs on a worker.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(THCarDataPrintActivity.this, "处理数据失败", Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
			Intent intent = new Intent(THCarDataPrintActivity.this,
					PrintPreviewActivity.class);
			// Converts separators: header lines ending in \n@ become plain newlines, and every
			// other newline, in the table and footer lines, becomes #@. "A\n@B\nC" becomes
			// "A!#B\nC", then "A!#B#@C", then "A\nB#@C", so the text must not already contain !#.
			strPdfData = strPdfData.replace("\n@","!#");
			strPdfData = strPdfData.replace("\n","#@");
			strPdfData = strPdfData.replace("!#","\n");
			// The two texts travel through the IntentData singleton; the smaller values travel as
			// intent extras.
			IntentData.getInstance().setSTR_DATA(strData);
			IntentData.getInstance().setSTR_PDFDATA(strPdfData);
			intent.putExtra("PRINT_ORDERNOS", orderNos);
			intent.putExtra("PRINT_TIME", strPrintTime);
			intent.putExtra("PRINT_TYPE", strPrinttype);
			intent.putExtra("PRINT_INTERVAL", strprintInterval);
			if (pointType != null) {
				intent.putExtra("POINTTYPE", pointType);
			}
			startActivity(intent);
		}
	}
	/**
	 * Fetches a PDF report built by the server for the chosen range and interval, and opens it in
	 * an external viewer.
	 */
	private class downReportDataThread extends Thread{
		public  void run(){
			super.run();
			// Without an equipment number or webservice URL nothing is downloaded, and the
			// progress dialog closes at once.
			if(SysParameter.strEquip_No ==null || SysParameter.strWebserviceUrl ==null){
				pd.dismiss();
			}else{
				WebService webservice = new WebService(SysParameter.strEquip_No, SysParameter.strWebserviceUrl);
				String strBegin = et_PrintBeginTime.getText().toString();
				String strEnd = et_PrintEndTime.getText().toString();
				// The service returns a relative path; an empty reply, or one containing {, is
				// handled as a failure.
				String strPath = webservice.GetExportReportUrl(SysParameter.strEquip_ID,strprintInterval,strBegin,strEnd,"PDF");
				if(strPath.equals("") || strPath.contains("{")){
					// The toast and the dialog dismissal are posted to the UI thread, since this
					// runs on a worker.
					THCarDataPrintActivity.this.runOnUiThread(new Runnable(){
						public void run(){
							Toast.makeText(THCarDataPrintActivity.this,"下载失败",Toast.LENGTH_SHORT).show();
							if(pd !=null)
								pd.dismiss();
						}
					});
				}
				else{
					// The file URL is the service base URL, then /webservice/, then the returned
					// path.
					String strUrl = SysParameter.strWebserviceUrl + "/webservice/"+strPath;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					// A 14-digit yyyyMMddHHmmss timestamp in the name gives each download its own
					// file, unless two downloads start in the same second.
					String strFileName = "cyvevik"+sdf.format(new Date())+".pdf";
					InputStream is = null;
					String strPdfPath = Environment.getExternalStorageDirectory() + "/cyvevik_HDPDF";
					File filePath = new File(strPdfPath);
					// The folder is created on first use; mkdirs also creates any missing parent
					// folders.
					if (!filePath.exists()) {
						filePath.mkdirs();
					}
					try {
						URL url = new URL(strUrl);
						HttpURLConnection connection = (HttpURLConnection) url
								.openConnection();
						connection.connect();
						is = connection.getInputStream();
						// Reads one byte per call until read returns -1, collecting the whole body
						// in memory before any file is written.
						byte buffer[] = new byte[1];
						int temp = 0;
						ByteArrayOutputStream ouputstream = new ByteArrayOutputStream();
						BufferedOutputStream bos = new BufferedOutputStream(ouputstream);
						temp = is.read(buffer);
						while (temp > 0) {
							bos.write(buffer);
							temp = is.read(buffer);
						}
						// Closing the buffered stream flushes its remaining bytes into
						// ouputstream, which toByteArray then reads.
						bos.close();
						String path = strPdfPath +"/"+strFileName;
						File file = new File(path);
						FileOutputStream os = new FileOutputStream(file);
						os.write(ouputstream.toByteArray());
						os.close();
						connection.disconnect();
						if (file.exists()) {
							Uri path2 = Uri.fromFile(file);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(path2, "application/pdf");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// ActivityNotFoundException means no installed app handles
							// application/pdf; only a toast follows, and the saved file remains.
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								THCarDataPrintActivity.this.runOnUiThread(new Runnable(){
									public void run(){
										Toast.makeText(THCarDataPrintActivity.this,"打开失败",Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (Exception e) {
						// Any failure while connecting, reading or writing the file shows the same
						// download-failure toast.
						THCarDataPrintActivity.this.runOnUiThread(new Runnable(){
							public void run(){
								Toast.makeText(THCarDataPrintActivity.this,"下载失败",Toast.LENGTH_SHORT).show();
							}
						});
					}finally{
						// The finally block dismisses the dialog on every path of this branch,
						// success or failure.
						try {
							if(pd!=null)
								pd.dismiss();
						} catch (Exception e2) {

						}
					}
				}
			}
		}
	}
}
