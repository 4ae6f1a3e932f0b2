/*
 * Shows a print preview of temperature data and lets the user print it over Bluetooth, export it
 * as a PDF to a chosen folder, or share a generated PDF through WeChat. onCreate fills the header
 * from Intent extras and SysParameter, reads the print and PDF text from the IntentData singleton,
 * and picks a grid layout from the print type. initView creates a PrintDataService only when a
 * printer address is known. The print button opens BluetoothPrintActivity when no service exists
 * or IsOpen returns false, and also after a failed connection if the user agrees; onActivityResult
 * saves the returned address and rebuilds the service. PDF export and sharing run on worker
 * threads that reformat the text, write the file, and dismiss the shared progress dialog pd on the
 * UI thread.
 */
package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bluetoothlegatt.ClsUtils;
import com.cyvevik.biz.PrintDataService;
import com.cyvevik.model.IntentData;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.cyvevik.openfiledemo.CallbackBundle;
import com.cyvevik.openfiledemo.OpenFileDialog;
import com.cyvevik.util.PDFReport;
import com.cyvevik.view.MyDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXFileObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 打印预览页面
 */
public class PrintPreviewActivity extends Activity {
    private TextView tv_CompanyName;
    private TextView tv_CarName;
    private TextView tv_OrderNos;
    private TextView tv_PrintDate;
    private TextView tv_PrintType;
    private TextView tv_TimeInterval;
    private GridView gv_PrintData;
    private Button btn_OkPrint;
    private Button btn_save;
    private Button btn_share;
    private ImageButton iBtn_Bak;
    /**
     * The empty string means no printer is known; initView compares against "" to decide whether
     * to build the print service.
     */
    private String deviceAddress = "";// 要连接的蓝牙设备地址
    /**
     * Sent to the printer with a trailing newline appended; strPdfData holds the raw text that
     * both PDF threads reformat before writing.
     */
    private String strPrintData;// 要打印的数据
    private String strPdfData;
    private SQLite sqLite;// 数据库操作类，用于存储连接地址
    private IWXAPI wxApi;//微信API
    /**
     * Shared by the export and share paths; whichever worker thread finishes dismisses the dialog
     * most recently assigned here.
     */
    private ProgressDialog pd=null;// 进度对话框
    /**
     * 用于打印数据的服务
     */
    private PrintDataService printDataService = null;
    
    /**
     * onActivityResult matches the printer-selection result against this code.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;   // 返回码，用于标示返回的启动Activity
    /**
     * Passed to showDialog and checked in onCreateDialog. Because it is static, every instance of
     * this activity uses the same id.
     */
    private static int openfileDialogId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);    // 隐藏标题栏
        setContentView(R.layout.activity_printpreview); // 页面加载
        // 通过AppID，连接微信开发平台
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // 将该app注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        //实例化SQLite数据库操作类
        sqLite = SQLite.getInstance(this);
        // 初始化蓝牙地址
        if (SysParameter.strPrintBluetoothAddr != null && !SysParameter.strPrintBluetoothAddr.equals("") ) {
            // Only a non-null, non-empty stored address replaces the empty default.
            deviceAddress = SysParameter.strPrintBluetoothAddr;
        }
        // 获取启动该Activity的Intent，该Intent携带打印预览需要打印的数据
        Intent intent = this.getIntent();
        // 要打印的数据
        strPrintData = IntentData.getInstance().getSTR_DATA();
        // 准备导出的pdf的数据
        strPdfData = IntentData.getInstance().getSTR_PDFDATA();
        //企业名称
        tv_CompanyName = (TextView) this.findViewById(R.id.tv_companyname);
        tv_CompanyName.setText(SysParameter.strCompanyName);
        // 车牌号
        tv_CarName = (TextView) this.findViewById(R.id.tv_carname);
        tv_CarName.setText(SysParameter.strEquip_Name);
        // 订单号
        tv_OrderNos = (TextView) this.findViewById(R.id.tv_ordernos);
        // Order numbers arrive joined by '|' and are shown one per line; for example "A1|B2"
        // displays as two lines.
        String temp=intent.getStringExtra("PRINT_ORDERNOS");
        tv_OrderNos.setText(temp.replace("|","\n"));
        // 打印时间
        tv_PrintDate = (TextView) this.findViewById(R.id.tv_printdate);
        tv_PrintDate.setText(intent.getStringExtra("PRINT_TIME"));
        // 打印类型（平均温度、各点温度）
        tv_PrintType = (TextView) this.findViewById(R.id.tv_printtype);
        String strPrintType = intent.getStringExtra("PRINT_TYPE");
        tv_PrintType.setText(strPrintType);
        // 温度间隔
        tv_TimeInterval = (TextView) this.findViewById(R.id.tv_timeinterval);
        // The interval value is shown with a "minutes per record" unit suffix.
        tv_TimeInterval.setText(intent.getStringExtra("PRINT_INTERVAL") + "分钟/条");
        //确定打印按钮
        btn_OkPrint = (Button) this.findViewById(R.id.btn_okprint);
        //pdf导出按钮
        btn_save = (Button) this.findViewById(R.id.btn_save);
        //分享按钮

        btn_share = (Button) this.findViewById(R.id.btn_share);
        //返回按钮
        iBtn_Bak=(ImageButton)this.findViewById(R.id.ibtn_printpreview_bak);
        iBtn_Bak.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintPreviewActivity.this.finish();//返回
            }
        });
        // With a service whose IsOpen returns true, this connects on a background thread and sends
        // the data when the connection succeeds; otherwise it goes straight to printer selection.
        btn_OkPrint.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (printDataService != null
						&& printDataService.IsOpen()) {
					// Stays on screen until connectFinish dismisses it, whether the connection
					// succeeds or fails.
					final MyDialog createDialog = MyDialog.createDialog(
							PrintPreviewActivity.this, "正在处理中...");
					createDialog.show();
					// connect is called off the UI thread, and every callback that touches views
					// posts its work through runOnUiThread.
					Thread createConnectThread = new Thread(new Runnable() {

						@Override
						public void run() {
							printDataService
									.connect(
											PrintPreviewActivity.this,
											new PrintDataService.BluetoothConnectListener() {

												@Override
												public void connectFinish() {
													try {
														// Waits half a second before posting the dismissal
														// of the progress dialog.
														Thread.sleep(500);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
													runOnUiThread(new Runnable() {

														@Override
														public void run() {
															try{
																// Any exception from dismiss is ignored, so a dialog
																// that can no longer be dismissed does not crash the
																// callback.
																if (createDialog != null)
																	createDialog.dismiss();
															}catch(Exception e){
																
															}
														}
													});
												}

												@Override
												public void connectSuccess() {
													if(PrintPreviewActivity.this!=null){
														PrintPreviewActivity.this.runOnUiThread(new Runnable() {

															@Override
															public void run() {
																// 打印数据
																printDataService.send(strPrintData+"\n", 4);
															}
														});
													}
													
												}

												@Override
												public void connectFailed() {
													PrintPreviewActivity.this.runOnUiThread(new Runnable() {

														@Override
														public void run() {
															Toast.makeText(
																	getApplicationContext(),
																	"连接失败！",
																	Toast.LENGTH_SHORT).show();
															if (PrintPreviewActivity.this != null) {
																new AlertDialog.Builder(
																		PrintPreviewActivity.this)
																		.setTitle("打印机连接失败")
																		.setMessage(
																				"未能连接上打印机，是否重新选择蓝牙打印机？")
																		.setPositiveButton(
																				"确定",
																				new DialogInterface.OnClickListener() {
	
																					@Override
																					public void onClick(
																							DialogInterface dialog,
																							int which) {
																						// Removes the pairing with the failed printer before
																						// the user picks again. Failures here are only
																						// logged, so selection still opens.
																						try {
																							// 取消配对
																							BluetoothAdapter bluetoothAdapter = BluetoothAdapter
																									.getDefaultAdapter();
																							BluetoothDevice mBluetoothDevice = bluetoothAdapter
																									.getRemoteDevice(deviceAddress);
																							ClsUtils.removeBond(
																									mBluetoothDevice
																											.getClass(),
																									mBluetoothDevice);
																						} catch (Exception e) {
																							e.printStackTrace();
																						}
																						// CLEAR_TOP is set on the printer-selection launch;
																						// its result returns under SCANNIN_GREQUEST_CODE to
																						// onActivityResult.
																						Intent intent = new Intent(
																								PrintPreviewActivity.this,
																								BluetoothPrintActivity.class);
																						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																						PrintPreviewActivity.this
																								.startActivityForResult(
																										intent,
																										SCANNIN_GREQUEST_CODE);
																					}
																				})
																		.setNegativeButton(
																				"取消",
																				new DialogInterface.OnClickListener() {
	
																					@Override
																					public void onClick(
																							DialogInterface dialog,
																							int which) {
	
																					}
																				}).show();
															}
														}
													});
												}
											});
						}
					});
					createConnectThread.start();
				} else {
					// No usable service yet, so the user must pick a printer first; the chosen
					// address comes back through onActivityResult.
					Intent intent = new Intent(PrintPreviewActivity.this,
									BluetoothPrintActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PrintPreviewActivity.this.startActivityForResult(intent,SCANNIN_GREQUEST_CODE);
				}
			}
		});
        btn_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first call builds the dialog through onCreateDialog; later calls reuse the
                // dialog the Activity keeps for this id.
                showDialog(openfileDialogId);
            }
        });
        btn_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the WeChat app. The thread writes the PDF into a fixed folder and
                // then offers friend or timeline as targets.
                if (wxApi.isWXAppInstalled()) {
                    // 转化要导出pdf的相关数据
                    weChatPdfThread thread=new weChatPdfThread(strPdfData);
                    thread.start();
                    
                    pd = new ProgressDialog(PrintPreviewActivity.this);
	            	pd.setMessage("正在生成pdf,请稍后");
	            	pd.setCancelable(false);
	            	pd.show();
                } else {
                    Toast.makeText(PrintPreviewActivity.this, "您还未安装微信应用",
                            Toast.LENGTH_SHORT).show();
                }
            
            }
        });
        //GridView关联适配器，显示打印数据
        gv_PrintData = (GridView) this.findViewById(R.id.gv_printdata);
        // Stays null when neither the print type nor the point type matches a case below, leaving
        // the grid without an adapter.
        SimpleAdapter sa = null;
        // Every layout reads rows from OrderSignFragmentActivity.thData, keyed by the column names
        // listed. Point type "0" shows Date plus T1–T4, and "1" shows Date plus T1–T6.
        if (strPrintType.equals("各点温度")) {
            String pointType = intent.getStringExtra("POINTTYPE");

            if (pointType.equals("0")) {
                sa = new SimpleAdapter(this,
                		OrderSignFragmentActivity.thData, R.layout.item_fourpointprintgv,
                new String[] { "Date", "T1", "T2", "T3", "T4" },
                new int[] { R.id.tv_date, R.id.tv_t1, R.id.tv_t2, R.id.tv_t3,
                        R.id.tv_t4 });
            } else if (pointType.equals("1")) {
                sa = new SimpleAdapter(this,
                		OrderSignFragmentActivity.thData, R.layout.item_overfourpointprintgv,
                        new String[] { "Date", "T1", "T2", "T3", "T4", "T5",
                                "T6" },
                        new int[] { R.id.tv_date, R.id.tv_t1, R.id.tv_t2,
                                R.id.tv_t3, R.id.tv_t4, R.id.tv_t5, R.id.tv_t6 });
            }
        } else if (strPrintType.equals("平均温度")) {
            // In the average layout each row holds three date/temperature pairs, keyed Date1/T1
            // through Date3/T3.
            sa = new SimpleAdapter(this,
            		OrderSignFragmentActivity.thData, R.layout.item_avgprintgv,
            		new String[] { "Date1", "T1", "Date2", "T2", "Date3", "T3" },
            		new int[] { R.id.tv_date1, R.id.tv_temp1, R.id.tv_date2,
            R.id.tv_temp2, R.id.tv_date3, R.id.tv_temp3 });
        }
        gv_PrintData.setAdapter(sa);
        
        // Runs after the views are set up, so the service exists before the print button is used.
        initView();// 初始化视图
    }
    /**
     * 初始化视图
     */
    private void initView() {
        // 有蓝牙地址时实例化打印服务
        if (!deviceAddress.equals("") ) {
            // 实例化打印服务
            printDataService = new PrintDataService(this, deviceAddress);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if(id==openfileDialogId)
        {
            // Maps the entry kinds the file dialog recognises to icon resources. The keys are "/"
            // for root, ".." for up, "." for folder, ".*" for files and "" for anything else.
            Map<String, Integer> images = new HashMap<String, Integer>();
            // 下面几句设置各文件类型的图标
            images.put("/", R.drawable.filedialog_root);   // 根目录图标
            images.put("..", R.drawable.filedialog_folder_up);    //返回上一层的图标
            images.put(".", R.drawable.filedialog_folder);   //文件夹图标
            images.put(".*", R.drawable.filedialog_wavfile);    //文件图标
            images.put("", R.drawable.filedialog_root); //其它文件图标
            dialog = OpenFileDialog.createDialog(id, this, "选择保存文件夹", new CallbackBundle() {
                @Override
                public void callback(Bundle bundle) {
                    // When isClose is "true" the dialog was closed without a choice, and nothing
                    // happens.
                    String isClose = bundle.getString("isClose");
                    if(!(isClose.equals("true"))){
                        String filepath = bundle.getString("path");
                        // The root folder is rejected with a toast; any other folder starts an
                        // export there.
                        if(!filepath.equals("/")){
                        	// The export runs on pdfThread, and the non-cancelable progress dialog
                        	// blocks the screen until that thread dismisses it.
                        	pdfThread pt=new pdfThread(strPdfData,filepath);
                        	pt.start();
                        	pd = new ProgressDialog(PrintPreviewActivity.this);
                        	pd.setMessage("正在导出PDF,请稍后");
                        	pd.setCancelable(false);
                        	pd.show();
                        }else{
                            Toast toast=Toast.makeText(PrintPreviewActivity.this, "不能选择根目录", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
            }, ".*;", images);
        }

        return dialog;
    }
    
    /**
     * 微信分享（图片）
     * @param flag(0:分享到微信好友，1：分享到微信朋友圈)
     */
    private void wechatShare(int flag) {
        // Sends the launcher icon as an image. It is scaled to a 150x150 thumbnail before the
        // source bitmap is recycled.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // Flag 0 targets a chat session; any other value targets the timeline.
        req.scene =
                flag == 0 ? SendMessageToWX.Req.WXSceneSession
                        : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }
     /**
          * 分享pdf文件到微信
     * @param flag (0:分享到微信好友，1：分享到微信朋友圈)
          * @param filepath 微信分享pdf文件保存路径
          */
    private void wechatShareFile(int flag,String filepath) {
        // The PDF at this path is attached as a file message, with a 150x150 thumbnail made from
        // the WeChat icon resource.
        WXFileObject fileObj = new WXFileObject();
        fileObj.setFilePath(filepath);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = fileObj;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ico_wechat);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.title = "示例冷链";
        msg.description = "冷链凭单pdf";
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A null type makes the transaction id just the current millisecond count.
        req.transaction = buildTransaction(null);
        req.message = msg;
        req.scene =
                flag == 0 ? SendMessageToWX.Req.WXSceneSession
                        : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Prefixes the type to the current time in milliseconds; for example, type "img" at 12345 ms
     * gives "img12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }
    /**
     * 跳转Activity回调方法
     * (作用获取打印机蓝牙地址)
     */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the printer-selection request with RESULT_OK is handled, and the address is read
        // from the "result" extra.
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    deviceAddress = data.getExtras().getString("result");
                    // 更新存储的地址
                    sqLite.updatePrintBluetoothAddr(deviceAddress);
                    SysParameter.strPrintBluetoothAddr=deviceAddress;
                    // Builds a new PrintDataService for the newly chosen address, replacing the
                    // field's earlier value.
                    initView();// 初始化视图
                }
                break;
        }
    }
    /**
     * 生命周期--销毁方法
     * (断开打印机连接)
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 断开打印连接
        if (printDataService != null && printDataService.IsOpen()) {
            try {
                printDataService.disconnect();
            } catch (Exception e) {
            }

        }
    }
    
    //生成文件并且调用微信分享方法    线程
    private class weChatPdfThread extends Thread {
        
        private String strTHData; // 数据
        
        public weChatPdfThread(String strTHDataP) {
            // Plain newlines become "@", then "#@" (a newline marked with '#') becomes a real line
            // break, '#' becomes a space, '$' a line break, and '!' is dropped. For example,
            // "a#\nb$c!" becomes "a\nb\nc", while "x\ny" becomes "x@y". '#' must be replaced only
            // after "#@", or marked newlines would turn into " @".
            strTHData = strTHDataP.replace("\n", "@");
            strTHData = strTHData.replace("#@", "\n");
            strTHData = strTHData.replace("#", " ");
            strTHData = strTHData.replace("$", "\n");
            strTHData = strTHData.replace("!", "");
        }
        @Override
        public void run() {
          /***** 生成pdf的分享路径*****/
          String sdCardDir=Environment.getExternalStorageDirectory()+"/coldchain_pdf";//文件路径
          File filePath=new File(sdCardDir);
          if (!filePath.exists()) {   //文件夹不存在时创建文件夹
            filePath.mkdirs();
          }

          //根据当前时间生成文件名
          SimpleDateFormat df=new SimpleDateFormat("yyyyMMddHHmmss");
          java.util.Date date=new Date();
          String strDate=df.format(date);

        //创建文件
         final String path=sdCardDir+"/"+strDate+".pdf";
         File pdfFile=new File(path);
          try {
            // If a file with that name already exists, createNewFile returns false and the code
            // goes on with that file.
            pdfFile.createNewFile();
            //生成文件的具体内容
            PDFReport report=new PDFReport(pdfFile,strTHData);
            report.generatePDF();
        
            // After the PDF is written, the dialog is dismissed and a chooser appears: index 0
            // shares to a friend, 1 to the timeline, and 2 ("cancel") falls through to default.
            PrintPreviewActivity.this.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if(pd!=null){
            		pd.dismiss();
            	}
                new AlertDialog.Builder(PrintPreviewActivity.this)
                .setTitle("分享到微信")
                .setItems(new String[]{"微信好友","微信朋友圈","取消"},new android.content.DialogInterface.OnClickListener() {
                  
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                      case 0:
                        wechatShareFile(0,path);
                        break;
                      case 1:
                        wechatShareFile(1,path);
                        break;
                      default:
                        break;
                    }
                    
                  }
                }).show();
              }
            });
            
          } catch (Exception e) {
            // Any exception from creating or generating the file ends here with a failure toast
            // instead of the share chooser.
            PrintPreviewActivity.this.runOnUiThread(new Runnable() {
              
              @Override
              public void run() {
            	if(pd!=null){
            		pd.dismiss();
            	}
                Toast toast=Toast.makeText(PrintPreviewActivity.this, "生成失败 ", Toast.LENGTH_SHORT);
                toast.show();
              }
            });
          }
        }
    }
    //一次导出pdf的文件   线程
   private class pdfThread extends Thread {
        
        private String strTHData; // 数据
        
        private String strFilePath;// 文件路径
        
        /**
         * Applies the same text transformation as weChatPdfThread; both must change together so
         * exported and shared PDFs match.
         */
        public pdfThread(String strTHDataP,String strFilePath) {
            strTHData = strTHDataP.replace("\n", "@");
            strTHData = strTHData.replace("#@", "\n");
            strTHData = strTHData.replace("#", " ");
            strTHData = strTHData.replace("$", "\n");
            strTHData = strTHData.replace("!", "");
            
            this.strFilePath=strFilePath;
        }
        @Override
        public void run() {
          //根据当前时间生成文件名
          SimpleDateFormat df=new SimpleDateFormat("yyyyMMddHHmmss");
          java.util.Date date=new Date();
          String strDate=df.format(date);
          // Written into the folder the user picked, named "coldchain_" followed by the
          // fourteen-digit second-resolution timestamp.
          File pdfFile=new File(strFilePath+"/coldchain_"+strDate+".pdf");
          try {
            pdfFile.createNewFile();
            //生成文件的具体内容
            PDFReport report=new PDFReport(pdfFile,strTHData);
            report.generatePDF();
            // Success reaches the user only through this toast; the file path is not shown.
            PrintPreviewActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(pd!=null){
						pd.dismiss();
					}
					Toast toast=Toast.makeText(PrintPreviewActivity.this, "导出成功", Toast.LENGTH_SHORT);
					toast.show();
				}
			});
        }   catch (Exception e) { 
            // A failure in creating or generating the file dismisses the dialog and shows a
            // failure toast.
            PrintPreviewActivity.this.runOnUiThread(new Runnable() {
              
              @Override
              public void run() {
            	if(pd!=null){
            		pd.dismiss();
            	}
                Toast toast=Toast.makeText(PrintPreviewActivity.this, "导出失败 ", Toast.LENGTH_SHORT);
                toast.show();
              }
            });
        }
      }
    }
}
