/*
 * Lets the user pick an order number, a time range, a row interval, a print mode and a paper size,
 * then either downloads a server-built PDF report or builds receipt text for a print preview. The
 * time fields take no typed input: tapping one opens OrderSignHistoryActivity for a result, and
 * onActivityResult writes the chosen value back into the matching field. The preview button starts
 * one of two worker threads. downReportDataThread fetches the PDF and opens it. getDataThread asks
 * WebService for temperature text, turns it into table rows in OrderSignFragmentActivity.thData
 * plus receipt and PDF texts, and hands these to PrintPreviewActivity through IntentData. The
 * spinner fields, the progress dialog and strPDFData are shared between the UI thread and these
 * workers.
 */
package com.cyvevik.th_mobile_app3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevik.biz.WebService;
import com.cyvevik.model.IntentData;
import com.cyvevik.model.SysParameter;
import com.cyvevik.util.FragmentUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class OrderSignHistoryFragment extends Fragment {
    private final static String TAG = "TestFragment";
    
    Button btn_PrintPreview;
    EditText et_OrderNo;
    EditText et_PrintBeginTime;
    EditText et_PrintEndTime;
    private Spinner spr_SlcInterval;
    /**
     * Minutes between printed rows; the selected entry is copied into strprintInterval and sent to
     * the server as the interval argument.
     */
    private String[] mslcinterval = {"5", "10", "30"};
    /**
     * The default matches the first spinner entry, so the value is right even before any selection
     * is reported.
     */
    private String strprintInterval = "5";//打印时间间隔(分钟/条)
    
    private Spinner spr_Printtype;
    private String[] mPrinttype = {"各点温度", "平均温度"};
    /**
     * getDataThread picks its branch by comparing this field to the exact labels in mPrinttype, so
     * a label changed in the array must be changed there too.
     */
    private String strPrinttype = "各点温度";
    
    private Spinner spr_PrintPageType;
    private String[] mPrintPageType = {"58MM热敏纸", "普通A4纸"};
    /**
     * The preview button takes the PDF download path only when this equals the second label; any
     * other value builds receipt text instead.
     */
    private String strPrintPageType = "58MM热敏纸";
    
    /**
     * Created and shown on the UI thread in the button handler, then dismissed by whichever worker
     * thread was started; each click replaces it.
     */
    private ProgressDialog pd;
    /**
     * PDF body text for the preview: GetPointPrint resets and fills it, then getDataThread
     * prefixes the header and appends the footer, or in average mode rebuilds it whole from the
     * receipt text.
     */
    private String strPDFData;
    /**
     * Assigned in the button handler right before getDataThread starts, and read by that thread;
     * downReportDataThread builds its own local instance instead.
     */
    private WebService webservice;
    /**
     * Formatted in getDataThread from the current time and passed to the preview as PRINT_TIME.
     */
    private String strPrintTime;
    
    static OrderSignHistoryFragment newInstance() {
        return new OrderSignHistoryFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "TestFragment-----onCreate");
    }
    
    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "TestFragment-----onCreateView");
        getActivity().setTheme(android.R.style.Theme_DeviceDefault);
        View view = inflater.inflate(R.layout.activity_ordersign_history, container, false);
        et_OrderNo = (EditText) view.findViewById(R.id.et_his_orderno);
        et_OrderNo.setTextColor(getResources().getColor(R.color.white));
        et_PrintBeginTime = (EditText) view.findViewById(R.id.et_his_printbegintime);
        et_PrintBeginTime.setTextColor(getResources().getColor(R.color.white));
        et_PrintEndTime = (EditText) view.findViewById(R.id.et_his_printendtime);
        et_PrintEndTime.setTextColor(getResources().getColor(R.color.white));
        
        spr_SlcInterval = (Spinner) view.findViewById(R.id.spr_his_slcinterval);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.myspinner_item, mslcinterval);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spr_SlcInterval.setAdapter(adapter);
        spr_SlcInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same array the adapter displays, so the field holds one
				// of the listed values.
				strprintInterval = mslcinterval[position];
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.gray));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        	
        });
        
        
        spr_Printtype = (Spinner) view.findViewById(R.id.spr_his_printtype);
        ArrayAdapter<String> adapterPrinttype = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.myspinner_item, mPrinttype);
        adapterPrinttype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spr_Printtype.setAdapter(adapterPrinttype);
        spr_Printtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				strPrinttype = mPrinttype[position];
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.gray));
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
        
        
        spr_PrintPageType = (Spinner) view.findViewById(R.id.spr_his_printpagetype);
        ArrayAdapter<String> adapterPrintPageType = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.myspinner_item, mPrintPageType);
        adapterPrintPageType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spr_PrintPageType.setAdapter(adapterPrintPageType);
        spr_PrintPageType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				strPrintPageType = mPrintPageType[position];
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.gray));
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
        
        btn_PrintPreview = (Button) view.findViewById(R.id.btn_his_printpreview);
        btn_PrintPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// A4 paper downloads a finished PDF from the server; every other choice builds the
            	// receipt text in getDataThread.
            	if (strPrintPageType.equals("普通A4纸")) {
            		//弹出下载对话框
    	  		  	pd = new ProgressDialog(getActivity());
    	  		  	pd.setMessage("正在下载PDF,请稍后");
    	  		  	pd.setCancelable(false);
    	  		  	pd.show();
            		new downReportDataThread().start();
            	} else {
            		
                	  // Without a device number or service URL nothing starts and no dialog is
                	  // shown.
                	  if (SysParameter.strEquip_No == null || SysParameter.strWebserviceUrl == null) {
                		  return;
                	  }
                	  // Must be assigned before the thread starts, because getDataThread calls
                	  // this field directly.
                	  webservice = new WebService(SysParameter.strEquip_No,SysParameter.strWebserviceUrl);
                	  
                	  //显示进度对话框
    	  		  	pd = new ProgressDialog(getActivity());
    	  		  	pd.setMessage("正在处理数据,请稍等.");
    	  		  	pd.setCancelable(false);
    	  		  	pd.show();
                	  
              		//启动线程请求数据
              		mgetDataThread = new getDataThread();
              		// The thread dismisses pd itself and then opens the preview.
              		mgetDataThread.start();
            	}
            	
            }
         });
        
        //禁止时间文本框弹出输入法
        InputMethodManager immBeginTime=(InputMethodManager)getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().INPUT_METHOD_SERVICE);
        immBeginTime.hideSoftInputFromWindow(et_PrintBeginTime.getWindowToken(), 0); //强制隐藏键盘
        // TYPE_NULL keeps the soft keyboard from editing the field, so its value normally comes
        // from the picker result.
        et_PrintBeginTime.setInputType(InputType.TYPE_NULL);
        
        InputMethodManager immEndTime=(InputMethodManager)getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().INPUT_METHOD_SERVICE);
        immEndTime.hideSoftInputFromWindow(et_PrintEndTime.getWindowToken(), 0); //强制隐藏键盘
        et_PrintEndTime.setInputType(InputType.TYPE_NULL);
        // The first tap on an unfocused field arrives as a focus change, so the picker opens here;
        // later taps on the already focused field reach the click listeners below.
        et_PrintBeginTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Intent intent = new Intent(getActivity(), OrderSignHistoryActivity.class);
					intent.putExtra("TimeType", "0");//0:开始日期；1：结束日期
					intent.putExtra("time", et_PrintBeginTime.getText().toString());
					// Both fields use request code 0; the TimeType value read back in
					// onActivityResult decides which field is filled.
					startActivityForResult(intent, 0);
				}
				
			}
        	
        });
        
        et_PrintEndTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Intent intent = new Intent(getActivity(), OrderSignHistoryActivity.class);
					intent.putExtra("TimeType", "1");//0:开始日期；1：结束日期
					intent.putExtra("time", et_PrintEndTime.getText().toString());
					startActivityForResult(intent, 0);
				}
				
			}
        	
        });
        et_PrintBeginTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), OrderSignHistoryActivity.class);
				intent.putExtra("TimeType", "0");//0:开始日期；1：结束日期
				intent.putExtra("time", et_PrintBeginTime.getText().toString());
				startActivityForResult(intent, 0);
				
			}
        	
        });
        
        et_PrintEndTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), OrderSignHistoryActivity.class);
				intent.putExtra("TimeType", "1");//0:开始日期；1：结束日期
				intent.putExtra("time", et_PrintEndTime.getText().toString());
				startActivityForResult(intent, 0);
				
			}
        	
        });
        
        return view;
    }
    
    
    private String GetAvgPrint(String strData) {
    	// A new list replaces the shared one, so rows from the previous query are dropped and the
    	// title row comes first.
    	OrderSignFragmentActivity.thData = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> title = new HashMap<String, Object>(); 
        title.put("Date1", "时间");
        title.put("T1", "温度");
        title.put("Date2", "时间");
        title.put("T2", "温度");
        title.put("Date3", "时间");
        title.put("T3", "温度");
        OrderSignFragmentActivity.thData.add(title);
        
    	// The title row is already in place, so an empty reply still leaves a header-only table;
    	// the null tells getDataThread to append no data text.
    	if (strData.equals("anyType{}")) {
    		return null;
    	}
    	// Turning "$" into "#" makes the day label the first cell of each group's first row.
    	String[] sameDayData = strData.replace("$", "#").split("!");
    	for (int i = 0; i < sameDayData.length; i++) {
    		if (sameDayData[i].equals("")) {
    			continue;
    		}
    		String[] diffRowsData = sameDayData[i].split("@");
    		for (int j = 0; j < diffRowsData.length; j++) {
    			// Empty rows are skipped but j still counts them, so only the entry at index 0 is
    			// handled as the row holding the day label.
    			if (diffRowsData[j].equals("")) {
    				continue;
    			}
    			
        		String[] data = diffRowsData[j].split("#");
        		// The first row yields two table rows: one holding only the day label in Date1,
        		// then one with its remaining cells numbered from 1.
        		if (j == 0) {
        			HashMap<String, Object> contentDay = new HashMap<String, Object>();
        			contentDay.put("Date1", data[0]);
        			OrderSignFragmentActivity.thData.add(contentDay);
        			HashMap<String, Object> contentData = new HashMap<String, Object>();
                    for (int k = 1; k < data.length; k++) {
                    	String[] d = data[k].split(",");
                    	contentData.put("Date" + k, d[0]);
                    	contentData.put("T" + k, d[1]);
                    }
                    OrderSignFragmentActivity.thData.add(contentData);
        		} else {
        			HashMap<String, Object> contentData = new HashMap<String, Object>();
		            // Later rows carry no label, so cell k fills column k + 1.
		            for (int k = 0; k < data.length; k++) {
		            	String[] d = data[k].split(",");
		            	contentData.put("Date" + String.valueOf(k + 1), d[0]);
		            	contentData.put("T" + String.valueOf(k + 1), d[1]);
		            }
		            OrderSignFragmentActivity.thData.add(contentData);
        		}
    		}
    	}
    	// The order of replacement matters: "#@" row ends become newlines before lone "#"
    	// separators become spaces. The example reply becomes "D1\n08:00 3.5 08:05 3.6\n08:10
    	// 3.7\n".
    	return strData.replace("#@", "\n").replace("#", " ").replace("$", "\n").replace("!", "").replace(",", " ");
    }
    
	/**
	 * Uses the same grouping as GetAvgPrint, but each cell is a bare value: a row is a time
	 * followed by temperatures, filled into Date and T1, T2 and so on. Returns the receipt text
	 * plus, as a string, the cell count after the day label of the last group's first row. It also
	 * resets strPDFData and, for a non-empty reply, rewrites it as the PDF body. Example:
	 * "D1$08:00#3.5#3.6#@!" adds {Date=D1} and {Date=08:00, T1=3.5, T2=3.6} and returns the count
	 * "3".
	 */
	private String[] GetPointPrint(String strData) {
    	// Stays "0" for an empty reply, which getDataThread reads as meaning there is no data.
    	String nodeNum = "0";
    	strPDFData = "";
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
        
        // Returns the reply itself with count "0", leaving strPDFData empty and the table holding
        // only the title row.
        if (strData.equals("anyType{}")) {
        	return new String[]{strData, "0"};
        }
    	String[] sameDayData = strData.replace("$", "#").split("!");
    	for (int i = 0; i < sameDayData.length; i++) {
    		if (sameDayData[i].equals("")) {
    			continue;
    		}
    		String[] diffRowsData = sameDayData[i].split("@");
    		for (int j = 0; j < diffRowsData.length; j++) {
        		// Unlike GetAvgPrint, empty rows are not skipped here, so an empty later entry
        		// still adds a row with an empty Date.
        		String[] data = diffRowsData[j].split("#");
        		if (j == 0) {
        			// Overwritten for each day group, so the returned count comes from the last
        			// group.
        			nodeNum = String.valueOf((data.length - 1));
        			HashMap<String, Object> contentDay = new HashMap<String, Object>();
        			contentDay.put("Date", data[0]);
        			OrderSignFragmentActivity.thData.add(contentDay);
        			HashMap<String, Object> contentData = new HashMap<String, Object>();
        			// data[0] is the day label, so this row's time is data[1] and its temperatures
        			// start at data[2] as T1.
        			contentData.put("Date", data[1]);
	    			for (int k = 2; k < data.length; k++) {
	    				contentData.put("T" + String.valueOf(k - 1), data[k]);
	    			}
	    			OrderSignFragmentActivity.thData.add(contentData);
        		} else {
        			HashMap<String, Object> contentData = new HashMap<String, Object>();
            		contentData.put("Date", data[0]);
	            	for (int k = 1; k < data.length; k++) {
	            		contentData.put("T" + String.valueOf(k), data[k]);
	            	}
	            	OrderSignFragmentActivity.thData.add(contentData);
        		}
    		}
    	}
    	// The PDF body keeps "#@" as its line end. Those pairs are parked as "@@", every remaining
    	// "#" becomes a tab-padded column separator, and then "@@" is turned back; "$" and "!" are
    	// left in place.
    	strPDFData = strData;
    	strPDFData = strPDFData.replace("#@", "@@");
    	strPDFData = strPDFData.replace("#", "\t####\t####\t####\t####\t####\t");
    	strPDFData = strPDFData.replace("@@", "#@");
    	// Receipt text uses the same replacement order as GetAvgPrint, without the comma step.
    	return new String[]{strData.replace("#@", "\n").replace("#", " ").replace("$", "\n").replace("!", ""),nodeNum};
	}
  
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "TestFragment-----onDestroy");
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);  
    	// Only result code 1 is handled: the value under "strDateTiem" goes to the begin field for
    	// TimeType "0" and to the end field for "1", and any other TimeType changes nothing.
    	if (resultCode == 1) {
    		Bundle b = data.getExtras();
    		String strDateTiem = b.getString("strDateTiem");
    		String strTimeType = b.getString("TimeType");
    		if (strTimeType.equals("0")) {
    			et_PrintBeginTime.setText(strDateTiem);
    		} else if (strTimeType.equals("1")) {
    			et_PrintEndTime.setText(strDateTiem);
    		}
    	}
    }  
    
    /**
     * The worker threads below post their UI steps through this, so none runs once the screen is
     * left.
     */
    private void runOnUiThread(Runnable r) {
    	FragmentUtils.runOnUiThread(this, r);
    }

    /**
     * Asks the server for a PDF report path, downloads the file to external storage and opens it
     * in a PDF viewer. The progress dialog is dismissed in the finally block, and on a failed
     * export while the page is still shown.
     */
    private class downReportDataThread extends Thread {
   	 @Override
      public void run() {
   	   super.run();
   	   // Ends early with no server call when the device number or service URL is missing,
   	   // dismissing the dialog the button handler already showed.
   	   if (SysParameter.strEquip_No == null || SysParameter.strWebserviceUrl == null) {
   		  pd.dismiss();
     		  return;
     	  }
   	   WebService webservice = new WebService(SysParameter.strEquip_No, SysParameter.strWebserviceUrl);
   	   
   		  String strBegin = et_PrintBeginTime.getText().toString();
   		  String strEnd = et_PrintEndTime.getText().toString();
   		  // The server replies with a report path that is joined under its webservice directory
   		  // below; the format argument is fixed to PDF.
   		  String strPath = webservice.GetExportReportUrl(SysParameter.strEquip_ID, strprintInterval, strBegin, strEnd, "PDF");
   		  // An empty reply, or one containing "{" such as "anyType{}", counts as a failed export:
   		  // a toast is shown and the thread ends without downloading.
   		  if (strPath.equals("") || strPath.contains("{")) {
   			  runOnUiThread(new Runnable() {
					@Override
				   public void run() {

			   			try {
			   			 Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT)
			   					.show();
			   			 if (pd != null) {
					    		pd.dismiss();
			   			 }
			   			} catch (Exception e){}
					}
			   		  
				});
   			  return;
   		  }
   		  String strUrl = SysParameter.strWebserviceUrl + "/webservice/" + strPath;
   		  SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
          Date date = new Date();
          String strDates = formatter.format(date);
          // The yyyyMMddHHmmss stamp gives each download made in a different second its own file
          // name.
          String strFileName = "report" + strDates + ".pdf";
                 String pdfSavePath=Environment.getExternalStorageDirectory()+"/"+"report_HDPDF";
                 //创建文件夹
                 File filePath = new File(pdfSavePath);
                 if (!filePath.exists()) {
                     // mkdirs also creates missing parent folders; if the folder still cannot be
                     // made, the FileOutputStream below throws and the outer catch shows a toast.
                     filePath.mkdirs();
                 }
                
                 try {
                     //建立一个URL对象
                     URL url = new URL(strUrl);
                     //建立一个远程连接句柄，此时尚未真正连接
                     HttpURLConnection conn =(HttpURLConnection) url.openConnection();
                     //开始连接
                     conn.connect();
                     //取得输入流
                     InputStream inputStream = conn.getInputStream();
                     //定义一个缓冲字符
                     byte[] charArray = new byte[1];
                     //读写到数组中的长度
                     int readLength =-1;
                     ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
                     BufferedOutputStream outputStream = new BufferedOutputStream(baoStream);
                     // Reads one byte per call and stops when read returns -1 at the end of the
                     // body; the whole PDF is held in memory before it is written.
                     while ((readLength = inputStream.read(charArray))>0) {
                         outputStream.write(charArray);
                     }
                     // Closing flushes the BufferedOutputStream into baoStream; without it,
                     // toByteArray would miss the bytes still in the buffer.
                     outputStream.close();
                     //创建文件
                     String path = pdfSavePath+"/"+strFileName;
                     File file = new File(path);
                     FileOutputStream fos = new FileOutputStream(file);
                     fos.write(baoStream.toByteArray());
                     fos.close();
                     conn.disconnect();
                     
                     
                     //文件存在时调用PDF阅读程序打开
                     if (file.exists())  
                     {   
                       Uri path1 = Uri.fromFile(file);   
                       Intent intent = new Intent(Intent.ACTION_VIEW);   
                       intent.setDataAndType(path1, "application/pdf");   
                       intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                       try {  
                     	  // When no app handles application/pdf, only a toast is shown and the
                     	  // downloaded file stays on storage.
                     	  startActivity(intent);  
                       }catch(ActivityNotFoundException e) {  
                     	  runOnUiThread(new Runnable() {
            					@Override
            				   public void run() {
            					   Toast.makeText(getActivity(), "打开失败", Toast.LENGTH_SHORT)
            					   		.show();
            					}
            			   		  
            				});
                       }
                       
                     }  
                 } catch (Exception e) {
                      // Any failure in connecting, reading or writing ends up here with a toast.
                      runOnUiThread(new Runnable() {
           					@Override
           				   public void run() {
           					   Toast.makeText(getActivity(), "载失败" , Toast.LENGTH_SHORT)
           							.show();
           					}
           			   		  
           				});
                     
                 } finally {
                 // Runs after success and after every failure past the URL check; exceptions from
                 // dismiss are ignored.
                 try {
			    		if (pd != null) {
			    			pd.dismiss();
			    		}
				} catch (Exception e) {
					
				}
            }
                	   
     }
    } 
   
    
    private getDataThread mgetDataThread;
    /**
     * Builds the receipt text and the PDF body for the chosen print mode, fills the preview table,
     * then opens PrintPreviewActivity. It reads webservice, which the button handler assigns
     * before starting it, together with the form fields and the spinner selections.
     */
    private class getDataThread extends Thread {
   	 @Override
      public void run() {
   		 super.run();
   		StringBuilder str = new StringBuilder();
   		StringBuilder strPdf = new StringBuilder();
   		// Stays null in average mode, so no POINTTYPE extra is sent then.
   		String pointType = null;
   		  // Matched against the exact labels; a value equal to neither leaves the receipt text
   		  // empty, though the preview still opens.
   		  if (strPrinttype.equals("各点温度")) {
       		  //打印标题
       		  str.append("--------------------------------\n");
       		  str.append("    " + SysParameter.strCompanyName + "\r\n");
       		  str.append("          全程冷链监控\r\n");
       		  str.append("                ────温度凭单\r\n");
       		  str.append("车牌号 " + SysParameter.strEquip_Name + "\n");
       		  str.append("运单号 " + et_OrderNo.getText().toString() + "\n");
       		  SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
       		  Date curDate = new Date();
       		  strPrintTime = formatter.format(curDate);
       		  str.append( "打印时间：" + strPrintTime + "\n");
       		  str.append( "打印模式：" + strPrinttype + "\n");
       		  str.append( "时间间隔："+ strprintInterval + "分钟/条\n");
       		  str.append( "时间\t" + "    T1"+"     T2"+"     T3"+"     T4\n");
       		  
       		  strPdf.append("    " + SysParameter.strCompanyName + "\r\n");
       		  strPdf.append("          全程冷链监控\r\n");
       		  strPdf.append("                ────温度凭单\r\n");
       		  strPdf.append("车牌号 " + SysParameter.strEquip_Name + "\n");
       		  strPdf.append("运单号 " + et_OrderNo.getText().toString() + "\n");
       		  strPdf.append( "打印时间：" + strPrintTime + "\n");
       		  strPdf.append( "打印模式：" + strPrinttype + "\n");
       		  strPdf.append( "时间间隔："+ strprintInterval + "分钟/条\n");
       		  // The PDF header ends with "#@", the same line-end marker that GetPointPrint keeps
       		  // in the body, and pads its columns with tabs.
       		  strPdf.append( "时间\t    \t    \t    \t    \t    \tT1"+"\t    \t    \t    \t    \t    \tT2"+"\t    \t    \t    \t    \t    \tT3"+"\t    \t    \t    \t    \t    \tT4#@");
       		  
       		  // The reply is parsed by GetPointPrint; a null reply takes the else branch instead.
       		  String strCmdData = webservice.GetPointTemPrintContentStr(SysParameter.strEquip_No, et_PrintBeginTime.getText().toString(), et_PrintEndTime.getText().toString(), strprintInterval, SysParameter.strEquip_Name, et_OrderNo.getText().toString());
       		  if (strCmdData != null) {
       			  String[] strData = GetPointPrint(strCmdData);
           		  // GetPointPrint has just set strPDFData to the PDF body, so the header goes in
           		  // front of it; these two lines must stay in this order.
           		  strPDFData = strPdf + strPDFData;
           		  int nodeNum = Integer.parseInt(strData[1]);
           		  if (nodeNum != 0) {//没有数据时不追加内容
           			  str.append(strData[0]);
           		  }
           		  
           		  // A count of 4 or less gives pointType "0" and more gives "1": the example count
           		  // of 3 gives "0", and so does an empty reply with count 0.
           		  if (nodeNum <= 4) {
           			  pointType = "0";
           		  } else {
           			  pointType = "1";
           		  }
       		  } else {
       			  // A null reply still leaves a title-only table and a header-only PDF text, so the
       			  // preview never sees stale rows from an earlier query.
       			  strPDFData = strPdf.toString();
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
  	            pointType = "0";
       		  }
   			  
       		  str.append( "签收人:_________"+"送货人:_________\n");
       		  str.append( "日  期:_________"+"日  期:_________\n");
       		  str.append( "冷链技术支持:\n"+"示例科技有限公司\n");
       		  str.append( "电话:000-00000000\n"+"网址：www.vendor.example\n");
       		  str.append( "\n");
       		  
       		  StringBuilder strPdfEnd = new StringBuilder();
       		  // Footer lines for the PDF end in "#@" where the receipt lines end in "\n".
       		  strPdfEnd.append( "签收人:_________"+"送货人:_________#@");
       		  strPdfEnd.append( "日  期:_________"+"日  期:_________#@");
       		  strPdfEnd.append( "冷链技术支持:#@"+"示例科技有限公司#@");
       		  strPdfEnd.append( "电话:000-00000000#@"+"网址：www.vendor.example#@");
       		  strPdfEnd.append( "#@");
       		  // The PDF footer uses the same "#@" line ends.
       		  strPDFData += strPdfEnd;
       	} else if (strPrinttype.equals("平均温度")) {
       		  //打印标题
       		  str.append("--------------------------------\n");
       		  str.append("    " + SysParameter.strCompanyName + "\r\n");
       		  str.append("          全程冷链监控\r\n");
       		  str.append("                ────温度凭单\r\n");
       		  str.append("车牌号 " + SysParameter.strEquip_Name + "\n");
       		  str.append("运单号 " + et_OrderNo.getText().toString() + "\n");
       		  SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
       		  Date curDate = new Date();
       		  strPrintTime = formatter.format(curDate);
       		  str.append( "打印时间：" + strPrintTime + "\n");
       		  str.append( "打印模式：" + strPrinttype + "\n");
       		  str.append( "时间间隔："+ strprintInterval + "分钟/条\n");
       		  str.append( "时间 温度 时间 温度 时间 温度\n" );
       		  
       		  // Same request as the point mode, but the reply is parsed by GetAvgPrint.
       		  String strCmdData = webservice.GetAvgTemPrintContentStr(SysParameter.strEquip_No, et_PrintBeginTime.getText().toString(), et_PrintEndTime.getText().toString(), strprintInterval, SysParameter.strEquip_Name, et_OrderNo.getText().toString());
       		  if (strCmdData != null) {
       			  // Null only for the empty reply "anyType{}", in which case GetAvgPrint has
       			  // already left a title-only table.
       			  String strData = GetAvgPrint(strCmdData);
       			  if (strData != null) {//没有数据时不追加内容
           			  str.append(strData);
           		  }
       		  } else {
       			// A null reply rebuilds a title-only table with the average-mode headers, so the
       			// preview shows no rows from an earlier query.
       			OrderSignFragmentActivity.thData = new ArrayList<HashMap<String, Object>>();
    	        HashMap<String, Object> title = new HashMap<String, Object>(); 
    	        title.put("Date1", "时间");
    	        title.put("T1", "温度");
    	        title.put("Date2", "时间");
    	        title.put("T2", "温度");
    	        title.put("Date3", "时间");
    	        title.put("T3", "温度");
    	        OrderSignFragmentActivity.thData.add(title); 
       		  }
   			  
       		  str.append( "\n");
       		  str.append( "签收人:_________"+"送货人:_________\n");
       		  str.append( "日  期:_________"+"日  期:_________\n");
       		  str.append( "冷链技术支持:\n"+"示例科技有限公司\n");
       		  str.append( "电话:000-00000000\n"+"网址：www.vendor.example\n");
       		  str.append( "\n");
       		  // The PDF text is this receipt without its top rule, with "#@" line ends.
       		  strPDFData = str.substring(str.indexOf("\n") + 1).replace("\n", "#@");
       	} 
   		  // Dismissed from this worker thread before the preview is started.
   		  if (pd != null) {
   			  pd.dismiss();
   		  }
   		 //弹出打印预览
   	  		// The screen may have been left while this thread ran; then no preview opens.
   	  		Activity activity = getActivity();
   	  		if (activity == null) {
   	  			return;
   	  		}
   	  		Intent intent = new Intent(activity, PrintPreviewActivity.class);
   	  		// The receipt and PDF texts travel through the IntentData singleton, while the short
   	  		// values go as extras.
   	  		IntentData.getInstance().setSTR_DATA(str.toString());
   	  		IntentData.getInstance().setSTR_PDFDATA(strPDFData);
   	  		intent.putExtra("PRINT_ORDERNOS", et_OrderNo.getText().toString());
   	  		intent.putExtra("PRINT_TIME", strPrintTime);
   	  		intent.putExtra("PRINT_TYPE", strPrinttype);
   	  		intent.putExtra("PRINT_INTERVAL", strprintInterval);
   	  		// Only point mode sets pointType, so only it adds this extra.
   	  		if (pointType != null) {
   	  			intent.putExtra("POINTTYPE", pointType);
   	  		}
   	  		activity.startActivity(intent);
     }
    } 
}
