/*
 * Lets the user pick a time range, a row interval and a print mode for temperature records, then
 * turns the stored readings into a receipt text and opens a preview of it. onCreate fills the form
 * from the launching intent, and the preview button starts getDataThread. That thread picks one of
 * three text builders by mode and, in per-point mode, by how many points are involved. Each
 * builder reads the two time fields, queries the SQLite helper and rebuilds the static
 * OrderSignFragmentActivity.thData row list. It also sets strPdfData and strPrintTime as side
 * effects and returns the plain text, which the thread hands to PrintPreviewActivity with
 * strPdfData after rewriting its line marks.
 */
package com.cyvevik.th_mobile_app3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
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

import com.cyvevik.model.DataModel;
import com.cyvevik.model.IntentData;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.cyvevik.util.DataUtil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Every time here is formatted and parsed with pattern-only SimpleDateFormat objects, hence the
 * lint suppression; the time fields hold yyyy-MM-dd HH:mm text, which the builders parse and cut
 * with substring(11,16) to get HH:mm, so that text must be at least 16 characters.
 */
@SuppressLint("SimpleDateFormat")
public class THBxoDataPrintActivity extends Activity{
	
	
	/**
	 * Begin and end of the print range; both take input only through openDateTiemDialog.
	 */
	EditText et_PrintBeginTime;
	EditText et_PrintEndTime;
	Button btn_PrintPreview;
	private Spinner spr_SlcInterval; 
	private Spinner spr_Printtype;
	/**
	 * Interval choices in minutes; the selected entry is parsed with Integer.parseInt, so each
	 * entry must be a plain integer.
	 */
	private String[] mslcinterval = {"5","10","30"};
	/**
	 * strPrinttype is compared against these exact strings in the button listener and in
	 * getDataThread, so renaming a label means changing those comparisons too.
	 */
	private String[] mPrinttype = {"各点温度","平均温度"};
	/**
	 * The defaults equal the first spinner entries, matching what the spinners show before any
	 * selection.
	 */
	private String strprintInterval = "5";
	private String strPrinttype = "各点温度";
	/**
	 * Created by the preview button and dismissed by getDataThread once building ends.
	 */
	private ProgressDialog pd;
	/**
	 * Comma-separated ids, possibly wrapped in single quotes; empty means all nodes known to the
	 * database.
	 */
	private String orderIds = "";
	/**
	 * Text for the receipt's order-number line; each '|' in it prints as ','.
	 */
	private String orderText = "";
	private SQLite sqLite;
	EditText et_OrderNo; 
	/**
	 * Second copy of the receipt with "\n@" after header lines and tab runs as column padding;
	 * written by the builders, read by getDataThread.
	 */
	private String strPdfData;
	private ImageButton ibtnBack;
	/**
	 * Print time in the yyyy年MM月dd日 HH:mm form, stamped by whichever builder ran and sent on as
	 * the PRINT_TIME extra.
	 */
	private String strPrintTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_thdataprint);
		sqLite = SQLite.getInstance(THBxoDataPrintActivity.this);
		Intent intent = this.getIntent();
		// OrderNos is dereferenced with equals below, so the launching intent must supply it, as
		// an empty string when no order is chosen.
		String strOrderNos = intent.getStringExtra("OrderNos");
		this.orderIds = intent.getStringExtra("OrderIds");
		this.orderText = intent.getStringExtra("OrderText");
		et_PrintBeginTime = (EditText)this.findViewById(R.id.et_printbegintime);
		et_PrintEndTime = (EditText)this.findViewById(R.id.et_printendtime);
		if (!strOrderNos.equals("")) {
			if (SysParameter.strSendDate != null) {
				// Cutting the last three characters turns a yyyy-MM-dd HH:mm:ss value into the
				// minute form that the dialog and the builders parse.
				String strTime = sqLite.getSendDateByOrderNo(strOrderNos);
				et_PrintBeginTime.setText(strTime.substring(0, strTime.length() - 3));
			}else {
				//获取当前时间
				et_PrintBeginTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			}
			// The displayed copy drops quotes and, past 14 characters, keeps the first 15 plus
			// "..": a 20-character list shows as 15 characters followed by "..".
			strOrderNos = strOrderNos.replace("'","");
			if (strOrderNos.length() > 14) {
				strOrderNos = strOrderNos.subSequence(0, 15)+"..";
			}
		}else {
			// With no order the field shows a fixed no-order label, and the begin time falls back
			// to SysParameter.strSendDate, trimmed the same way, or to the current minute.
			strOrderNos = "无运单号";
			if (SysParameter.strSendDate != null) {
				et_PrintBeginTime.setText(SysParameter.strSendDate.substring(0, SysParameter.strSendDate.length() - 3));
			}else {
				//获取当前时间
				et_PrintBeginTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			}
		}
		// The end time always starts at the current minute.
		et_PrintEndTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		spr_SlcInterval = (Spinner) this.findViewById(R.id.spr_slcinterval);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.myspinner_item,mslcinterval);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spr_SlcInterval.setAdapter(adapter);
		spr_SlcInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes straight into the array that backs the adapter, so the array
				// and the adapter must stay in step.
				strprintInterval = mslcinterval[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spr_Printtype = (Spinner) this.findViewById(R.id.spr_printtype);
		ArrayAdapter<String> adapterPrinttype = new ArrayAdapter<String>(this, R.layout.myspinner_item,mPrinttype);
		adapterPrinttype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spr_Printtype.setAdapter(adapterPrinttype);
		spr_Printtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same indexing as the interval spinner; the chosen label decides the builder in
				// getDataThread.
				strPrinttype = mPrinttype[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		et_OrderNo = (EditText)this.findViewById(R.id.et_orderno);
		et_OrderNo.setText(strOrderNos);
		btn_PrintPreview = (Button)this.findViewById(R.id.btn_printpreview);
		ibtnBack = (ImageButton)this.findViewById(R.id.ibtn_print_back);
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Hiding the keyboard here, together with TYPE_NULL below, keeps both time fields
		// keyboard-free.
		InputMethodManager immBeginTime = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		immBeginTime.hideSoftInputFromWindow(et_PrintBeginTime.getWindowToken(), 0);
		// TYPE_NULL keeps the soft keyboard from opening, so these fields change only through
		// the date-time dialog.
		et_PrintBeginTime.setInputType(InputType.TYPE_NULL);
		InputMethodManager immEndTime = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		immEndTime.hideSoftInputFromWindow(et_PrintEndTime.getWindowToken(), 0);
		et_PrintEndTime.setInputType(InputType.TYPE_NULL);
		// The focus listener opens the picker on the touch that gives the field focus; the click
		// listeners below cover later taps while the field already has focus, since those taps
		// change no focus.
		et_PrintBeginTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					openDateTiemDialog(et_PrintBeginTime);
				}
			}
		});
		et_PrintEndTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					openDateTiemDialog(et_PrintEndTime);
				}
			}
		});
		et_PrintBeginTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDateTiemDialog(et_PrintBeginTime);
			}
		});
		et_PrintEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDateTiemDialog(et_PrintEndTime);
			}
		});
		btn_PrintPreview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cleared so text from an earlier preview is not carried into this one; the
				// builder run by the thread sets it again.
				strPdfData = "";
				try {
					if (strPrinttype.equals("各点温度")) {
						// Not cancelable, so the form stays blocked until getDataThread dismisses
						// the dialog.
						pd = new ProgressDialog(THBxoDataPrintActivity.this);
						pd.setMessage("正在处理数据,请稍后.");
						pd.setCancelable(false);
						pd.show();
						// Each tap starts a new thread; both modes start the same thread class,
						// which reads strPrinttype again to choose the builder.
						new getDataThread().start();
					}else if (strPrinttype.equals("平均温度")) {
						pd = new ProgressDialog(THBxoDataPrintActivity.this);
						pd.setMessage("正在处理数据,请稍后.");
						pd.setCancelable(false);
						pd.show();
						new getDataThread().start();
					}else {
						Toast toast = Toast.makeText(THBxoDataPrintActivity.this, "请选择打印模式", Toast.LENGTH_SHORT);
						toast.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	//获取时间
	private void openDateTiemDialog(final EditText e){
		// Opens a date-and-time picker seeded from the field's current text and writes the chosen
		// value back into that same field on confirm, so one method serves both begin and end.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		builder.setView(view);
		// Seeding the pickers needs the text to parse as yyyy-MM-dd HH:mm; parse with a
		// ParsePosition reports failure by returning null instead of throwing.
		String strEditDate = e.getText().toString();	
		//获取日程具体的时间;  
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm");    
        ParsePosition pos=new ParsePosition(0);    
        Date strtodate=formatter.parse(strEditDate, pos); 

		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(strtodate.getTime());
		// Calendar months are zero-based, as DatePicker expects; no change listener is set, so the
		// pickers are read only when the positive button is pressed.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		builder.setTitle("选取日期和时间");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer sb = new StringBuffer();
				// getMonth() is zero-based, hence the +1: month index 5 prints as "06", and hour
				// 9, minute 5 print as "09:05", giving back the same pattern the field started
				// with.
				sb.append(String.format("%d-%02d-%02d",
						datePicker.getYear(), 
						datePicker.getMonth() + 1,
						datePicker.getDayOfMonth()));
				sb.append(" ");
				sb.append(String.format("%02d:%02d", 
						timePicker.getCurrentHour(), 
						timePicker.getCurrentMinute()));
				e.setText(sb);
				dialog.cancel();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	/**获取六点的起止边界温度
	 */
	public ArrayList<ArrayList<String>> GetOverFourPointBorderTem(String BenginTime,String EndTime,int intInterval,ArrayList<ArrayList<DataModel>> dataList) {
		// Builds two rows of six cells: row 0 holds each point's first reading and row 1 its last
		// reading, for points 0 to 5 of dataList. A cell gets the temperature plus three spaces
		// when DataUtil.TimeDiff between the range edge and that reading is under intInterval,
		// otherwise seven spaces. A missing or empty point list also gives seven spaces, and any
		// exception makes the method return null.
		ArrayList<ArrayList<String>> BorderTemList;
		try {
			BorderTemList = new ArrayList<ArrayList<String>>();
			ArrayList<String> list;
			list = new ArrayList<String>();
			for (int i = 0; i < 6; i++) {
				if (i < dataList.size() && !dataList.get(i).isEmpty()) {
					ArrayList<DataModel> data = dataList.get(i);
					if (DataUtil.TimeDiff(BenginTime,data.get(0).getmDate())<intInterval) {
						list.add(data.get(0).getmTem()+"   ");
					}else {
						list.add("       ");
					}
				}else {
					list.add("       ");
				}
			}
			// The last cell loses its three trailing characters so the row ends without padding: a
			// seven-space blank shrinks to four spaces, and "5.2   " becomes "5.2".
			StringBuilder str = new StringBuilder(list.get(list.size()-1));
			list.remove(list.size()-1);
			list.add(str.delete(str.length()-3, str.length()).toString()); 
			BorderTemList.add(list);
			list = new ArrayList<String>();
			for (int i = 0; i < 6; i++) {
				if (i < dataList.size() && !dataList.get(i).isEmpty()) {
					ArrayList<DataModel> data = dataList.get(i);
					// For the end row the difference runs from the point's last reading to
					// EndTime, the reverse order of the begin row.
					if (DataUtil.TimeDiff(data.get(data.size()-1).getmDate(),EndTime)<intInterval) {
						list.add(data.get(data.size()-1).getmTem()+"   ");
					}else {
						list.add("       ");
					}
				}else {
					list.add("       ");
				}
			}
			str = new StringBuilder(list.get(list.size()-1));
			list.remove(list.size()-1);
			list.add(str.delete(str.length()-3, str.length()).toString()); 
			BorderTemList.add(list);
		} catch (Exception e) {
			// Any failure yields null rather than a partial table.
			BorderTemList = null;
		}
		
		return BorderTemList;
	}
	/**获取四点的起止边界温度
	 */
	public ArrayList<ArrayList<String>> GetFourPointBorderTem(String BenginTime,String EndTime,int intInterval,ArrayList<ArrayList<DataModel>> dataList) {
		// Same layout and rules as the six-point version, limited to four cells per row; null on
		// any exception.
		ArrayList<ArrayList<String>> BorderTemList;
		try {
			BorderTemList = new ArrayList<ArrayList<String>>();
			ArrayList<String> list;
			list = new ArrayList<String>();
			for (int i = 0; i < 4; i++) {
				if (i < dataList.size() && !dataList.get(i).isEmpty()) {
					ArrayList<DataModel> data = dataList.get(i);
					if (DataUtil.TimeDiff(BenginTime,data.get(0).getmDate())<intInterval) {
						list.add(data.get(0).getmTem()+"   ");
					}else {
						list.add("       ");
					}
				}else {
					list.add("       ");
				}
			}
			StringBuilder str = new StringBuilder(list.get(list.size()-1));
			list.remove(list.size()-1);
			list.add(str.delete(str.length()-3, str.length()).toString()); 
			BorderTemList.add(list);
			list = new ArrayList<String>();
			for (int i = 0; i < 4; i++) {
				if (i < dataList.size() && !dataList.get(i).isEmpty()) {
					ArrayList<DataModel> data = dataList.get(i);
					if (DataUtil.TimeDiff(data.get(data.size()-1).getmDate(),EndTime)<intInterval) {
						list.add(data.get(data.size()-1).getmTem()+"   ");
					}else {
						list.add("       ");
					}
				}else {
					list.add("       ");
				}
			}
			str = new StringBuilder(list.get(list.size()-1));
			list.remove(list.size()-1);
			list.add(str.delete(str.length()-3, str.length()).toString()); 
			BorderTemList.add(list);
		} catch (Exception e) {
			BorderTemList = null;
		}
		
		return BorderTemList;
	}
	
	/**获取发送的打印信息
	 * @throws Exception 
	 */
	protected String GetFourPointPrintStr() throws Exception {
		// Builds the receipt for up to four points; the static list is replaced first so rows from
		// an earlier run never mix in, and its first map is the column header.
		OrderSignFragmentActivity.thData = new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> title = new HashMap<String, Object>();
		title.put("Date", "时间");
		title.put("T1", "T1");
		title.put("T2", "T2");
		title.put("T3", "T3");
		title.put("T4", "T4");
		OrderSignFragmentActivity.thData.add(title);
		//生成数据
		ArrayList<ArrayList<DataModel>> dataList;
		// With no orders every node id from the database is queried; otherwise the ids with quotes
		// stripped and split on commas. Each inner list is one point, and the first four in order
		// become columns T1 to T4.
		if (orderIds.equals("")) {
			dataList = sqLite.getPointPrintData(sqLite.getNodeIds(),et_PrintBeginTime.getText().toString(), et_PrintEndTime.getText().toString());
		}else {
			dataList = sqLite.getPointPrintData(orderIds.replace("'", "").split(","),et_PrintBeginTime.getText().toString(), et_PrintEndTime.getText().toString());
		}
		//获取时间范围内的数据
		//获取确定时间范围内的开始温度、结束温度
		String strFirstTime = et_PrintBeginTime.getText().toString(); 
		String strLastTime = et_PrintEndTime.getText().toString();
		// str is the plain text aligned with spaces; strPdf repeats the same content with "\n@"
		// after header lines and tab runs between columns, which getDataThread later turns into
		// separate line marks.
		StringBuilder str = new StringBuilder();
		str.append("--------------------------------\n");
		str.append("    "+ SysParameter.strCompanyName + "\r\n");
		str.append("          全程冷链监控\r\n");
		str.append("                ────温度凭单\r\n");
		str.append("车牌号 "+SysParameter.strEquip_Name+"\n");
		str.append("运单号 "+orderText.replace("|", ",")+"\n");
		StringBuilder strPdf = new StringBuilder();
		strPdf.append(SysParameter.strCompanyName+"\r\n@");
		strPdf.append("全程冷链监控\r\n@");
		strPdf.append("────温度凭单\r\n@");
		strPdf.append("车牌号 "+SysParameter.strEquip_Name+"\n@");
		strPdf.append("运单号 "+orderText.replace("|", ",")+"\n@");
		strPrintTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date());
		str.append("打印时间："+strPrintTime+"\n");
		str.append("打印模式："+strPrinttype+"\n");
		str.append("时间间隔："+strprintInterval+"分钟/条"+"\n");
		strPdf.append("打印时间："+strPrintTime+"\n@");
		strPdf.append("打印模式："+strPrinttype+"\n@");
		strPdf.append("时间间隔："+strprintInterval+"分钟/条"+"\n@");
		str.append("时间\t    T1     T2     T3     T4"+"\n");
		strPdf.append("时间\t    \t    \t    \t    \t    \t    \t    \t    T1\t    \t    \t    \t    \t    \t    \t    \t    T2\t    \t    \t    \t    \t    \t    \t    \t    T3\t    \t    \t    \t    \t    \t    \t    \t    T4"+"\n");
		Calendar calBegin = Calendar.getInstance();
		// The field texts are parsed again here with the minute pattern; text in any other form
		// makes parse throw, which the thread catches.
		calBegin.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(et_PrintBeginTime.getText().toString()));
		Calendar calEnd = Calendar.getInstance();
		calEnd.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(et_PrintEndTime.getText().toString()));
		int intInterval = Integer.parseInt(strprintInterval);
		//获取边界温度值
		ArrayList<ArrayList<String>> BorderTemList =  GetFourPointBorderTem(strFirstTime, strLastTime, intInterval,dataList);
		boolean isAddTem = true;
		Calendar calLost = Calendar.getInstance();
		calLost.setTime(calBegin.getTime());
		String dHeaderTime = "";
		// One read cursor per point list; each cursor stays at the index of the first reading not
		// earlier than the current row time, so the next row resumes scanning there instead of at
		// index 0.
		int no[] = new int[dataList.size()];
		while (true) {
			// The calendar moves before the end check, so the first regular row is begin plus one
			// interval: begin 08:00 with 5 gives rows 08:05, 08:10 and so on, each accepting the
			// first reading from its own time up to calLost, two intervals later.
			calBegin.add(Calendar.MINUTE, intInterval);
			calLost.setTime(calBegin.getTime());
			calLost.add(Calendar.MINUTE, intInterval*2);
			//结束
			if (calBegin.getTime().getTime() >= calEnd.getTime().getTime()) {
				HashMap<String, Object> contentData = new HashMap<String,Object>();
				str.append(strLastTime.substring(11,16)+"  ");
				strPdf.append(strLastTime.substring(11,16)+"\t    \t    \t    \t    \t    \t    \t    \t  ");
				contentData.put("Date", strLastTime.substring(11, 16));
				int num = 1;
				for (String strTem : BorderTemList.get(1)) {
					str.append(strTem);
					if (strTem.trim().equals("")) {
						strPdf.append(strTem.trim()+"\t    \t    \t    \t    \t    \t    \t    \t          ");
					}else {
						strPdf.append(strTem.trim()+"\t    \t    \t    \t    \t    \t    \t    \t  ");
					}
					// Border cells fill T1 onward in list order, so the keys line up with the
					// point order of dataList.
					contentData.put("T"+num, strTem.trim());
					num++;
				}
				str.append("\n");
				// Trimming the whole buffer removes this row's trailing padding before the
				// newline, and also any leading whitespace at the very start of the buffer.
				String strFlag = strPdf.toString().trim();
				strPdf.delete(0, strPdf.length());
				strPdf.append(strFlag+"\n");
				OrderSignFragmentActivity.thData.add(contentData);
				str.append("签收人:_________送货人:_________\n");
				str.append("日  期:_________日  期:_________\n");
				str.append("冷链技术支持:\n示例企业\n");
				str.append("电话:000-00000000\n网址：www.vendor.example\n");
				str.append("\n");
				strPdf.append("签收人:_________送货人:_________\n");
				strPdf.append("日     期:_________日     期:_________\n");
				strPdf.append("冷链技术支持:\n示例企业\n");
				strPdf.append("电话:000-00000000\n网址:www.vendor.example\n");
				strPdf.append("\n");
				strPdfData = strPdf.toString();
				break;
			}
			
			String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(calBegin.getTime());
			//加入时间列
			if (!dHeaderTime.equals(nowDate)) {
				dHeaderTime = nowDate ;
				str.append(nowDate+"\n");
				strPdf.append(nowDate+"\n");
				HashMap<String, Object> hmDate = new HashMap<String,Object>();
				hmDate.put("Date", new SimpleDateFormat("yy-MM-dd").format(calBegin.getTime()));
				hmDate.put("T1", "");
				hmDate.put("T2", "");
				hmDate.put("T3", "");
				hmDate.put("T4", "");
				OrderSignFragmentActivity.thData.add(hmDate);
			}
			// The begin border row comes after the first date line and before the first regular
			// row, and only once.
			if (isAddTem) {
				HashMap<String, Object> contentData = new HashMap<String,Object>();
				str.append(strFirstTime.substring(11,16)+"  ");
				strPdf.append(strFirstTime.substring(11,16)+"\t    \t    \t    \t    \t    \t    \t    \t  ");
				contentData.put("Date", strFirstTime.substring(11, 16));
				int num = 1;
				for (String strTem : BorderTemList.get(0)) {
					str.append(strTem);
					if (strTem.trim().equals("")) {
						strPdf.append("\t    \t    \t    \t    \t    \t    \t    \t          ");
					}else {
						strPdf.append(strTem.trim()+"\t    \t    \t    \t    \t    \t    \t    \t  ");
					}
					contentData.put("T"+num, strTem.trim());
					num++;
				}
				str.append("\n");
				String strFlag = strPdf.toString().trim();
				strPdf.delete(0, strPdf.length());
				strPdf.append(strFlag+"\n");
				OrderSignFragmentActivity.thData.add(contentData);
				isAddTem = false;
			}
			
			str.append(new SimpleDateFormat("HH:mm").format(calBegin.getTime())+"  ");
			strPdf.append(new SimpleDateFormat("HH:mm").format(calBegin.getTime())+"\t    \t    \t    \t    \t    \t    \t    \t  ");
			HashMap<String, Object> contentData = new HashMap<String,Object>();
			contentData.put("Date", new SimpleDateFormat("HH:mm").format(calBegin.getTime()));
			boolean isDelete = false;
			// Only the first four point lists become columns, even if the query returned more.
			for (int i = 0; i < 4 && i < dataList.size(); i++) {
				ArrayList<DataModel> list = dataList.get(i);
				// Readings before the row time are skipped; the first one at or after it becomes
				// the cursor but is not passed, so it can fill later rows too: a reading at 08:12
				// with a 5-minute interval falls in the windows of both 08:05 (to 08:15) and 08:10
				// (to 08:20).
				for (int j = no[i]; j < list.size(); j++) {
					DataModel model = list.get(j);
					long dataTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((model.getmDate())).getTime();
					if (dataTime < calBegin.getTime().getTime()) {
						continue;
					}else {
						no[i] = j;
						isDelete = true;
						// A first reading beyond the window leaves this cell blank but still moves
						// the cursor to it, so it can fill a later row whose window reaches it.
						if (dataTime <= calLost.getTime().getTime()) {
							str.append(model.getmTem()+"   ");
							strPdf.append(model.getmTem()+"\t    \t    \t    \t    \t    \t    \t    \t  ");
							contentData.put("T"+(i+1), model.getmTem());
						}else {
							str.append("       ");
							strPdf.append("\t    \t    \t    \t    \t    \t    \t    \t          ");
							contentData.put("T"+(i+1), "");
						}
						break;
					}
				}
				// A point whose readings ended before this row, or that has none, gets a blank
				// cell, so the points after it keep their columns.
				if (!contentData.containsKey("T"+(i+1))) {
					isDelete = true;
					str.append("       ");
					strPdf.append("\t    \t    \t    \t    \t    \t    \t    \t          ");
					contentData.put("T"+(i+1), "");
				}
			}
			
			// The map is stored as built; only the text buffers carry padding that needs trimming.
			OrderSignFragmentActivity.thData.add(contentData);
			// Each cell ends in three characters of padding beyond its column, so when any cell
			// was written the last three characters go before the newline.
			if (isDelete) {
				str.delete(str.length()-3, str.length());
				strPdf.delete(strPdf.length()-3, strPdf.length());
			}
			str.append("\n");
			String strFlag = strPdf.toString().trim();
			strPdf.delete(0, strPdf.length());
			strPdf.append(strFlag+"\n");
		}
		return str.toString();
	}
	
	
	/**获取发送的打印信息
	 * @throws Exception 
	 */
	protected String GetOverFourPointPrintStr() throws Exception {
		// Six-column form of the four-point builder; beyond the extra columns, it differs by
		// snapping the range to five-minute marks and by its narrower PDF padding.
		OrderSignFragmentActivity.thData = new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> title = new HashMap<String, Object>();
		title.put("Date", "时间");
		title.put("T1", "T1");
		title.put("T2", "T2");
		title.put("T3", "T3");
		title.put("T4", "T4");
		title.put("T5", "T5");
		title.put("T6", "T6");
		OrderSignFragmentActivity.thData.add(title);
		//生成数据
		ArrayList<ArrayList<DataModel>> dataList;
		if (orderIds.equals("")) {
			dataList = sqLite.getPointPrintData(sqLite.getNodeIds(),et_PrintBeginTime.getText().toString(), et_PrintEndTime.getText().toString());
		}else {
			dataList = sqLite.getPointPrintData(orderIds.replace("'", "").split(","),et_PrintBeginTime.getText().toString(), et_PrintEndTime.getText().toString());
		}
		
		//获取时间范围内的数据
		//获取确定时间范围内的开始温度、结束温度
		String strFirstTime = et_PrintBeginTime.getText().toString(); 
		String strLastTime = et_PrintEndTime.getText().toString();
		StringBuilder str = new StringBuilder();
		str.append("--------------------------------\n");
		str.append("    "+SysParameter.strCompanyName+"\r\n");
		str.append("                    全程冷链监控\r\n");
		str.append("                          ────温度凭单\r\n");
		str.append("车牌号 "+SysParameter.strEquip_Name+"\n");
		str.append("运单号 "+orderText.replace("|", ",")+"\n");
		StringBuilder strPdf = new StringBuilder();
		strPdf.append(SysParameter.strCompanyName+"\r\n@");
		strPdf.append("全程冷链监控\r\n@");
		strPdf.append("────温度凭单\r\n@");
		strPdf.append("车牌号 "+SysParameter.strEquip_Name+"\n@");
		strPdf.append("运单号 "+orderText.replace("|", ",")+"\n@");
		strPrintTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date());
		str.append("打印时间："+strPrintTime+"\n");
		str.append("打印模式："+strPrinttype+"\n");
		str.append("时间间隔："+strprintInterval+"分钟/条"+"\n");
		strPdf.append("打印时间："+strPrintTime+"\n@");
		strPdf.append("打印模式："+strPrinttype+"\n@");
		strPdf.append("时间间隔："+strprintInterval+"分钟/条"+"\n@");
		str.append("时间\t    T1     T2     T3     T4     T5     T6"+"\n");
		strPdf.append("时间\t    \t    \t    \t    \t    \tT1\t    \t    \t    \t    \t    \tT2\t    \t    \t    \t    \t    \tT3\t    \t    \t    \t    \t    \tT4\t    \t    \t    \t    \t    \tT5\t    \t    \t    \t    \t    \tT6"+"\n");
		Calendar calBegin = Calendar.getInstance();
		calBegin.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(et_PrintBeginTime.getText().toString()));
		Calendar calEnd = Calendar.getInstance();
		calEnd.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(et_PrintEndTime.getText().toString()));
		// The begin calendar moves back and the end calendar forward to the nearest minute
		// divisible by five: 08:03 becomes 08:00 and 17:58 becomes 18:00. Rows then step by the
		// chosen interval from that mark, so 08:03 with 30 minutes gives rows 08:30, 09:00.
		while (true) {
			if (calBegin.get(Calendar.MINUTE)%5 == 0) {
				break ;
			}else {
				calBegin.add(Calendar.MINUTE, -1);
			}
		}
		while (true) {
			if (calEnd.get(Calendar.MINUTE)%5 == 0) {
				break ;
			}else {
				calEnd.add(Calendar.MINUTE, 1);
			}
		}
		int intInterval = Integer.parseInt(strprintInterval);
		//获取边界温度值
		ArrayList<ArrayList<String>> BorderTemList =  GetOverFourPointBorderTem(strFirstTime, strLastTime, intInterval,dataList);
		boolean isAddTem = true;
		Calendar calLost = Calendar.getInstance();
		calLost.setTime(calBegin.getTime());
		String dHeaderTime = "";
		// Same forward-only per-point cursors as in the four-point builder.
		int no[] = new int[dataList.size()];
		while (true) {
			calBegin.add(Calendar.MINUTE, intInterval);
			calLost.setTime(calBegin.getTime());
			calLost.add(Calendar.MINUTE, intInterval*2);
			//结束
			if (calBegin.getTime().getTime() >= calEnd.getTime().getTime()) {
				HashMap<String, Object> contentData = new HashMap<String,Object>();
				str.append(strLastTime.substring(11,16)+"  ");
				strPdf.append(strLastTime.substring(11,16)+"\t    \t    \t    \t    \t   ");
				contentData.put("Date", strLastTime.substring(11, 16));
				int num = 1;
				for (String strTem : BorderTemList.get(1)) {
					str.append(strTem);
					if (strTem.trim().equals("")) {
						strPdf.append("\t    \t    \t    \t    \t         ");
					}else {
						strPdf.append(strTem.trim()+"\t    \t    \t    \t    \t ");
					}
					contentData.put("T"+num, strTem.trim());
					num++;
				}
				str.append("\n");
				String strFlag = strPdf.toString().trim();
				strPdf.delete(0, strPdf.length());
				strPdf.append(strFlag+"\n");
				OrderSignFragmentActivity.thData.add(contentData);
				str.append("签收人:_________送货人:_________\n");
				str.append("日  期:_________日  期:_________\n");
				str.append("冷链技术支持:\n示例企业\n");
				str.append("电话:000-00000000\n网址：www.vendor.example\n");
				str.append("\n");
				strPdf.append("签收人:_________送货人:_________\n");
				strPdf.append("日     期:_________日     期:_________\n");
				strPdf.append("冷链技术支持:\n示例企业\n");
				strPdf.append("电话:000-00000000\n网址：www.vendor.example\n");
				strPdf.append("\n");
				strPdfData = strPdf.toString();
				break;
			}
			
			String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(calBegin.getTime());
			//加入时间列
			if (!dHeaderTime.equals(nowDate)) {
				dHeaderTime = nowDate ;
				str.append(nowDate+"\n");
				strPdf.append(nowDate+"\n");
				HashMap<String, Object> hmDate = new HashMap<String,Object>();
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
				HashMap<String, Object> contentData = new HashMap<String,Object>();
				str.append(strFirstTime.substring(11,16)+"  ");
				strPdf.append(strFirstTime.substring(11,16)+"\t    \t    \t    \t    \t   ");
				contentData.put("Date", strFirstTime.substring(11, 16));
				int num = 1;
				for (String strTem : BorderTemList.get(0)) {
					str.append(strTem);
					if (strTem.trim().equals("")) {
						strPdf.append("\t    \t    \t    \t    \t         ");
					}else {
						strPdf.append(strTem.trim()+"\t    \t    \t    \t    \t ");
					}
					contentData.put("T"+num, strTem.trim());
					num++;
				}
				str.append("\n");
				String strFlag = strPdf.toString().trim();
				strPdf.delete(0, strPdf.length());
				strPdf.append(strFlag+"\n");
				OrderSignFragmentActivity.thData.add(contentData);
				isAddTem = false;
			}
			
			str.append(new SimpleDateFormat("HH:mm").format(calBegin.getTime())+"  ");
			strPdf.append(new SimpleDateFormat("HH:mm").format(calBegin.getTime())+"\t    \t    \t    \t    \t   ");
			HashMap<String, Object> contentData = new HashMap<String,Object>();
			contentData.put("Date", new SimpleDateFormat("HH:mm").format(calBegin.getTime()));
			boolean isDelete = false;
			// Six columns at most; any list after the sixth is ignored.
			for (int i = 0; i < 6 && i < dataList.size(); i++) {
				ArrayList<DataModel> list = dataList.get(i);
				for (int j = no[i]; j < list.size(); j++) {
					DataModel model = list.get(j);
					long dataTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((model.getmDate())).getTime();
					if (dataTime < calBegin.getTime().getTime()) {
						continue;
					}else {
						no[i] = j;
						isDelete = true;
						if (dataTime <= calLost.getTime().getTime()) {
							str.append(model.getmTem()+"   ");
							strPdf.append(model.getmTem()+"\t    \t    \t    \t    \t ");
							contentData.put("T"+(i+1), model.getmTem());
						}else {
							str.append("       ");
							strPdf.append("\t    \t    \t    \t    \t         ");
							contentData.put("T"+(i+1), "");
						}
						break;
					}
				}
				// A point whose readings ended before this row, or that has none, gets a blank
				// cell, so the points after it keep their columns.
				if (!contentData.containsKey("T"+(i+1))) {
					isDelete = true;
					str.append("       ");
					strPdf.append("\t    \t    \t    \t    \t         ");
					contentData.put("T"+(i+1), "");
				}
			}
			
			OrderSignFragmentActivity.thData.add(contentData);
			if (isDelete) {
				str.delete(str.length()-3, str.length());
				strPdf.delete(strPdf.length()-3, strPdf.length());
			}
			str.append("\n");
			String strFlag = strPdf.toString().trim();
			strPdf.delete(0, strPdf.length());
			strPdf.append(strFlag+"\n");
		}
		return str.toString();
	}
	
	/**获取平均温度的起止边界温度
	 */
	public String[] GetAvgBorderTem(String BenginTime,String EndTime,int intInterval,ArrayList<DataModel> dataList) {
		// Returns the begin and end temperatures of the single average series: the first reading
		// when it lies within two intervals of BenginTime, the last when it lies within two
		// intervals of EndTime, and five spaces otherwise. Any exception yields null.
		String[] strBorderTem;
		try {
			strBorderTem = new String[]{"    ","    "};
			// An empty list skips both checks and keeps the four-space defaults.
			if (dataList.size() > 0) {
				if (DataUtil.TimeDiff(BenginTime,dataList.get(0).getmDate()) < intInterval*2) {
					strBorderTem[0] = dataList.get(0).getmTem();
				}else {
					strBorderTem[0] = "     ";
				}
				if (DataUtil.TimeDiff(dataList.get(dataList.size()-1).getmDate(),EndTime) < intInterval*2) {
					strBorderTem[1] = dataList.get(dataList.size()-1).getmTem();
				}else {
					strBorderTem[1] = "     ";
				}
			}
		} catch (Exception e) {
			strBorderTem = null;
		}
		
		return strBorderTem;
	}
	/**获取发送的打印信息Avg
	 * @throws Exception 
	 */
	protected String GetAvgPrintStr() throws Exception {
		// Builds the average-mode receipt: one reading series laid out as three time/temperature
		// pairs per line, with keys Date1 to Date3 and T1 to T3 in each thData map.
		OrderSignFragmentActivity.thData = new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> title = new HashMap<String, Object>();
		title.put("Date1", "时间");
		title.put("T1", "温度");
		title.put("Date2", "时间");
		title.put("T2", "温度");
		title.put("Date3", "时间");
		title.put("T3", "温度");
		OrderSignFragmentActivity.thData.add(title);
		//生成数据
		ArrayList<DataModel> dataList;
		// Without orders the two-argument query is used; with orders the id string goes to the
		// query as it stands, quotes included.
		if (orderIds.equals("")) {
			dataList = sqLite.getAvgPrintData(et_PrintBeginTime.getText().toString(), et_PrintEndTime.getText().toString());
		}else {
			dataList = sqLite.getAvgPrintData(et_PrintBeginTime.getText().toString(), et_PrintEndTime.getText().toString(),orderIds);
		}
		//获取时间范围内的数据
		//获取确定时间范围内的开始温度、结束温度
		String strFirstTime = et_PrintBeginTime.getText().toString(); 
		String strLastTime = et_PrintEndTime.getText().toString();
		StringBuilder str = new StringBuilder();
		str.append("--------------------------------\n");
		str.append("    "+SysParameter.strCompanyName+"\r\n");
		str.append("          全程冷链监控\r\n");
		str.append("                ────温度凭单\r\n");
		str.append("车牌号 "+SysParameter.strEquip_Name+"\n");
		str.append("运单号 "+orderText.replace("|", ",")+"\n");
		StringBuilder strPdf = new StringBuilder();
		strPdf.append(SysParameter.strCompanyName+"\r\n@");
		strPdf.append("全程冷链监控\r\n@");
		strPdf.append("────温度凭单\r\n@");
		strPdf.append("车牌号 "+SysParameter.strEquip_Name+"\n@");
		strPdf.append("运单号 "+orderText.replace("|", ",")+"\n@");
		strPrintTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date());
		str.append("打印时间："+strPrintTime+"\n");
		str.append("打印模式："+strPrinttype+"\n");
		str.append("时间间隔："+strprintInterval+"分钟/条"+"\n");
		strPdf.append("打印时间："+strPrintTime+"\n@");
		strPdf.append("打印模式："+strPrinttype+"\n@");
		strPdf.append("时间间隔："+strprintInterval+"分钟/条"+"\n@");
		
		str.append("时间 温度 时间 温度 时间 温度"+"\n");
		strPdf.append("时间\t    \t    \t    \t    \t   温度\t    \t    \t    \t    \t  时间\t    \t    \t    \t    \t   温度\t    \t    \t    \t    \t   时间\t    \t    \t    \t    \t  温度"+"\n");
		Calendar calBegin = Calendar.getInstance();
		calBegin.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(et_PrintBeginTime.getText().toString()));
		Calendar calEnd = Calendar.getInstance();
		calEnd.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(et_PrintEndTime.getText().toString()));
		// Same five-minute snapping as the six-point builder.
		while (true) {
			if (calBegin.get(Calendar.MINUTE)%5 == 0) {
				break ;
			}else {
				calBegin.add(Calendar.MINUTE, -1);
			}
		}
		while (true) {
			if (calEnd.get(Calendar.MINUTE)%5 == 0) {
				break ;
			}else {
				calEnd.add(Calendar.MINUTE, 1);
			}
		}
		int intInterval = Integer.parseInt(strprintInterval);
		//获取边界温度值 
		String[] strBorderTem =  GetAvgBorderTem(strFirstTime, strLastTime, intInterval,dataList);
		
		// calLost starts from the snapped begin, so the first slot's window is narrower: with
		// begin 08:00 and 5 minutes, slot 08:05 accepts readings up to 08:10, while later slots
		// get two intervals, such as 08:10 up to 08:20.
		Calendar calLost = Calendar.getInstance();
		calLost.setTime(calBegin.getTime());
		String dHeaderTime = "";
		calBegin.add(Calendar.MINUTE, intInterval);
		calLost.add(Calendar.MINUTE, intInterval*2);
		// count is the slot index within the open line, 0 to 2; it starts at 1 because slot 1 of
		// the first line is kept for the begin border pair.
		int count = 1;
		boolean isAddTem = true;
		HashMap<String, Object> contentData = new HashMap<String,Object>();
		// The loop walks readings, not slots: each reading at or after the current slot fills that
		// slot and moves the slot on by one interval, so slots advance only as readings are
		// consumed. Once the slot passes calEnd, the remaining readings are ignored.
		for (int i = 0; i < dataList.size(); i++) {
			if (calBegin.getTime().getTime() <= calEnd.getTime().getTime()) {
				String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(calBegin.getTime());
				//加入时间列
				if (!dHeaderTime.equals(nowDate)) {
					dHeaderTime = nowDate ;
					str.append(nowDate+"\n");
					strPdf.append(nowDate+"\n");
					HashMap<String, Object> hmDate = new HashMap<String,Object>();
					hmDate.put("Date1", new SimpleDateFormat("yy-MM-dd").format(calBegin.getTime()));
					hmDate.put("T1", "");
					hmDate.put("Date2", "");
					hmDate.put("T2", "");
					hmDate.put("Date3", "");
					hmDate.put("T3", "");
					OrderSignFragmentActivity.thData.add(hmDate);
				}
				
				DataModel model = dataList.get(i);
				long dataTime =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((model.getmDate())).getTime();
				// Readings earlier than the slot are dropped without moving the slot.
				if (dataTime < calBegin.getTime().getTime()) {
					continue;
				}
				// The begin pair is written just before the first accepted reading, so a series
				// with no reading in range prints no begin pair.
				if (isAddTem) {
					str.append(strFirstTime.substring(11,16)+" "+strBorderTem[0]);
					if ("".equals(strBorderTem[0].trim())) {
						strPdf.append(strFirstTime.substring(11,16)+"\t    \t    \t    \t    \t       \t    \t    \t    \t    \t       ");
					}else {
						strPdf.append(strFirstTime.substring(11,16)+"\t    \t    \t    \t    \t   "+strBorderTem[0]+"\t    \t    \t    \t    \t   ");
					}
					contentData.put("Date1", strFirstTime.substring(11, 16));
					contentData.put("T1", strBorderTem[0]);
					isAddTem = false;
				}
				str.append(new SimpleDateFormat("HH:mm").format(calBegin.getTime())+" ");
				strPdf.append(new SimpleDateFormat("HH:mm").format(calBegin.getTime())+"\t    \t    \t    \t    \t   ");
				contentData.put("Date"+(count+1), new SimpleDateFormat("HH:mm").format(calBegin.getTime()));
				// A reading past the window gives a blank slot and is still consumed: with slot
				// 08:10 and its window to 08:20, a reading at 08:25 leaves 08:10 blank, and the
				// next reading is tested against 08:15.
				if (dataTime <= calLost.getTime().getTime()) {
					str.append(model.getmTem()+" ");
					strPdf.append(model.getmTem()+"\t    \t    \t    \t    \t   ");
					contentData.put("T"+(count+1), model.getmTem());
				}else {
					str.append("     ");
					strPdf.append("    \t    \t    \t    \t    \t       ");
					contentData.put("T"+(count+1), "");
				}
				count ++;
				calBegin.add(Calendar.MINUTE, intInterval);
				calLost.setTime(calBegin.getTime());
				calLost.add(Calendar.MINUTE, intInterval*2);
				// After the third slot the line is closed: its trailing space goes, the map is
				// stored, and count returns to 0, so the next slot keys are Date1 and T1.
				if (count >= 3) {
					count = 0;
					str.delete(str.length()-1, str.length());
					str.append("\n");
					strPdf.delete(strPdf.length()-1, strPdf.length());
					strPdf.append("\n");
					OrderSignFragmentActivity.thData.add(contentData);
					contentData = new HashMap<String,Object>(); 
				}
			}
		}
		
		// count is 0, 1 or 2 here. At 1 or 2 the end pair fills the next free slot of the open
		// line, so count 2 puts it under Date3. At 0 the last line was just closed and the end
		// pair starts a new line under Date1. With no accepted reading count stays 1 and the map
		// holds only Date2 and T2.
		if (count < 3 && count > 0) {
			str.append(strLastTime.substring(11,16)+" "+strBorderTem[1]);
			strPdf.append(strLastTime.substring(11,16)+"\t    \t    \t    \t    \t   "+strBorderTem[1]);
			contentData.put("Date"+(count+1), strLastTime.substring(11, 16));
			contentData.put("T"+(count+1), strBorderTem[1]);
			OrderSignFragmentActivity.thData.add(contentData);
		}else {
			str.append(strLastTime.substring(11,16)+" "+strBorderTem[1]);
			strPdf.append(strLastTime.substring(11,16)+"\t    \t    \t    \t    \t   "+strBorderTem[1]);
			contentData.put("Date1", strLastTime.substring(11, 16));
			contentData.put("T1", strBorderTem[1]);
			OrderSignFragmentActivity.thData.add(contentData);
		}
		
		str.append("\n");
		str.append("签收人:_________送货人:_________\n");
		str.append("日  期:_________日  期:_________\n");
		str.append("冷链技术支持:\n示例企业\n");
		str.append("电话:000-00000000\n网址：www.vendor.example\n");
		str.append("\n");
		strPdf.append("\n");
		strPdf.append("签收人:_________送货人:_________\n");
		strPdf.append("日     期:_________日     期:_________\n");
		strPdf.append("冷链技术支持:\n示例企业\n");
		strPdf.append("电话:000-00000000\n网址：www.vendor.example\n");
		// No "\n@" marks follow the footer, so every footer newline becomes "#@" in getDataThread.
		strPdfData = strPdf.toString();
		return str.toString();
	}
	/**
	 * Builds the texts off the main thread, then opens the preview. When a builder fails, its
	 * failure is logged and shown, and no preview opens.
	 */
	private class getDataThread extends Thread{
		@Override
		public void run() {
			super.run();
			String type = null;
			String strData = null;
			// The per-point builder is chosen by point count: the number of configured nodes when
			// no order is given, otherwise the number of comma-separated ids. Up to four uses the
			// four-column text and POINTTYPE "0", and more uses the six-column text and "1";
			// average mode leaves type null, so no POINTTYPE extra is sent.
			if (strPrinttype.equals("各点温度")) {
				try {
					int nodeCount;
					if (orderIds.equals("")) {
						nodeCount = SysParameter.listNodeInfo.size();
					}else {
						nodeCount = orderIds.split(",").length;
					}
					if (nodeCount<=4) {
						type = "0";
						strData = GetFourPointPrintStr();
					}else {
						type = "1";
						strData = GetOverFourPointPrintStr();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (strPrinttype.equals("平均温度")) {
				try {
					strData = GetAvgPrintStr();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The progress dialog closes whether or not building succeeded.
			if (pd != null) {
				pd.dismiss();
			}
			// strData stays null when the builder threw, since the assignment never completed; the
			// toast is posted to the UI thread.
			if (strData == null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(THBxoDataPrintActivity.this, "处理数据失败", Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
			Intent intent = new Intent(THBxoDataPrintActivity.this, PrintPreviewActivity.class);
			// The three replaces swap line marks: header breaks ("\n@") become plain newlines and
			// every other newline becomes "#@". For "A\n@B\nC\n", step one gives "A!#B\nC\n", step
			// two "A!#B#@C#@" and step three "A\nB#@C#@"; "!#" only holds the header breaks
			// through step two.
			strPdfData = strPdfData.replace("\n@", "!#");
			strPdfData = strPdfData.replace("\n", "#@");
			strPdfData = strPdfData.replace("!#", "\n");
			// Both texts go through the IntentData singleton; only the short labels travel as
			// intent extras.
			IntentData.getInstance().setSTR_DATA(strData);
			IntentData.getInstance().setSTR_PDFDATA(strPdfData);
			intent.putExtra("PRINT_ORDERNOS", orderText);
			intent.putExtra("PRINT_TIME", strPrintTime);
			intent.putExtra("PRINT_TYPE", strPrinttype);
			intent.putExtra("PRINT_INTERVAL", strprintInterval);
			if (type != null) {
				intent.putExtra("POINTTYPE", type);
			}
			startActivity(intent);
		}
	}
	
}
