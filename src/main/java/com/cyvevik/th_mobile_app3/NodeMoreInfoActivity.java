/*
 * Shows one sensor node's latest readings, passed in as Intent extras. Battery and signal icons
 * are chosen from fixed ranges, the node's temperature and humidity limits are looked up in
 * SysParameter.listNodeInfo, and temperature and humidity time charts are drawn. onCreate fills
 * the views, shows a progress dialog that cannot be cancelled and starts drawingThread. That
 * thread loads the series from SQLite off the UI thread and posts message 1 to handlerAddView,
 * which builds both charts on the main thread and closes the dialog. The sqLite and series fields
 * are written by the thread and read by the handler, so the handler depends on the thread having
 * finished.
 */
package com.cyvevik.th_mobile_app3;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevik.model.NodeModel;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 节点详细信息页面
 * 
 */
public class NodeMoreInfoActivity extends Activity {

	// 节点信息标题
	TextView nodemoretitle;
	// 返回
	ImageButton iBtn_Bak;
	// 节点编号
	TextView tv_More_NodeNo;
	// 最后采集时间
	TextView tv_More_Time;
	// 温度
	TextView tv_More_Tem;
	// 湿度
	TextView tv_More_Hem;
	// 节点电量 tv_more_nodevol
	TextView tv_more_nodevol;
	// RSSI
	TextView tv_more_rssi;
	// 门开关状态
	TextView tv_More_Door;
	// 温度阈值
	TextView tv_More_TemThreshold;
	// 湿度阈值
	TextView tv_More_HemThreshold;
	// 门编号
	TextView tv_More_DoorNo;
	// 温度图表view
	LinearLayout view_More_Tem;
	// 湿度图表view
	LinearLayout view_More_Hem;
	// 温度
	View chartTem;
	// 湿度
	View chartHem;
	/**
	 * Closed by the handler after drawing, by the worker when there is no data, or by onDestroy,
	 * whichever comes first.
	 */
	private ProgressDialog pd;
	private SQLite sqLite;

	/**
	 * The handler reads series[0][0] and series[1][0..1] for the temperature chart, and
	 * series[0][1] and series[1][2..3] for the humidity chart.
	 */
	TimeSeries[][] series = null;

	// 用于显示图表
	final Handler handlerAddView = new Handler() {
		// 2.重写消息处理函数
		public void handleMessage(Message msg) {

			// 3.处理接收到的消息
			switch (msg.what) // 获取消息
			{
			// 图形处理
			case 1:
				// 获取Bundle对象所携带的数据
				Bundle b = msg.getData();
				// Indices 0 and 1 are passed as yMax and yMin of the temperature chart; indices 2
				// and 3 do the same for humidity.
				double[] thresholdValue = sqLite.getChartYThreshold(b
						.getString("NodeNO"));
				chartTem = drawChart("", "", "", thresholdValue[0],
						thresholdValue[1], b.getString("NodeNO"),
						new TimeSeries[] { series[0][0], series[1][0],
								series[1][1] });
				chartHem = drawChart("", "", "", thresholdValue[2],
						thresholdValue[3], b.getString("NodeNO"),
						new TimeSeries[] { series[0][1], series[1][2],
								series[1][3] });
				view_More_Tem.addView(chartTem, new ActionBar.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
				view_More_Hem.addView(chartHem, new ActionBar.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

				// pd is null once onDestroy has run, so the check avoids dismissing a dialog
				// twice.
				if (pd != null) {
					pd.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_node_moreinfo);

		Intent intent = getIntent();
		// 节点编号
		String strNodeNo = intent.getStringExtra("NO");
		// 节点名称
		String strNodeName = intent.getStringExtra("NAME");
		// 温度
		String strTem = intent.getStringExtra("TEM") + "";
		// 湿度
		String strHem = intent.getStringExtra("HEM") + "";
		// 最后一次采集时间
		String strTime = intent.getStringExtra("TIME");
		// 电量
		String strVdd = intent.getStringExtra("VDD");
		// RSSI
		String strRssi = intent.getStringExtra("RSSI");

		nodemoretitle = (TextView) findViewById(R.id.nodemoretitle);
		iBtn_Bak = (ImageButton) findViewById(R.id.ibtn_more_bak);
		tv_More_NodeNo = (TextView) findViewById(R.id.tv_more_nodeno);
		tv_more_nodevol = (TextView) findViewById(R.id.tv_more_nodevol);
		tv_More_Time = (TextView) findViewById(R.id.tv_more_time);
		tv_More_Tem = (TextView) findViewById(R.id.tv_more_tem);
		tv_More_Hem = (TextView) findViewById(R.id.tv_more_hem);
		tv_more_rssi = (TextView) findViewById(R.id.tv_more_rssi);
		tv_More_Door = (TextView) findViewById(R.id.tv_more_door);
		tv_More_TemThreshold = (TextView) findViewById(R.id.tv_more_temthreshold);
		tv_More_HemThreshold = (TextView) findViewById(R.id.tv_more_hemthreshold);
		tv_More_DoorNo = (TextView) findViewById(R.id.tv_more_doorno);
		view_More_Tem = (LinearLayout) findViewById(R.id.view_more_tem);
		view_More_Hem = (LinearLayout) findViewById(R.id.view_more_hem);
		nodemoretitle.setText(strNodeName);
		iBtn_Bak.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 返回
				NodeMoreInfoActivity.this.finish();
			}
		});
		// 节点编号
		tv_More_NodeNo.setText(strNodeNo + "");
		// 最后采集时间
		tv_More_Time.setText(strTime);
		// 电量
		double doubleVol = 0;
		// A missing or malformed extra throws here; doubleVol stays 0 and the lowest battery icon
		// is shown.
		try {
			doubleVol = Double.parseDouble(strVdd);
		} catch (Exception e) {
		}
		// Ranges are half-open, for example 2.75 falls in [2.7, 2.8) and gets ico_vol2.
		// setCompoundDrawables needs bounds set first, and this icon goes to the right of the
		// text.
		if (doubleVol < 2.6) {
			Drawable drawable = tv_more_nodevol.getResources().getDrawable(
					R.drawable.ico_vol0);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_more_nodevol.setCompoundDrawables(null, null, drawable, null);
		} else if (2.6 <= doubleVol && doubleVol < 2.7) {
			Drawable drawable = tv_more_nodevol.getResources().getDrawable(
					R.drawable.ico_vol1);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_more_nodevol.setCompoundDrawables(null, null, drawable, null);

		} else if (2.7 <= doubleVol && doubleVol < 2.8) {
			Drawable drawable = tv_more_nodevol.getResources().getDrawable(
					R.drawable.ico_vol2);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_more_nodevol.setCompoundDrawables(null, null, drawable, null);
		} else if (2.8 <= doubleVol && doubleVol < 3) {
			Drawable drawable = tv_more_nodevol.getResources().getDrawable(
					R.drawable.ico_vol3);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_more_nodevol.setCompoundDrawables(null, null, drawable, null);
		} else if (3 <= doubleVol && doubleVol < 3.2) {
			Drawable drawable = tv_more_nodevol.getResources().getDrawable(
					R.drawable.ico_vol4);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_more_nodevol.setCompoundDrawables(null, null, drawable, null);
		} else if (doubleVol >= 3.2) {
			Drawable drawable = tv_more_nodevol.getResources().getDrawable(
					R.drawable.ico_vol5);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_more_nodevol.setCompoundDrawables(null, null, drawable, null);
		}
		/** 温度设置 */
		SpannableString spanTem = new SpannableString(strTem); // 最后一次温度
		// The span from length()-1 to length() covers only the last character, which is drawn at
		// 25 px. Because of the + "" above, a missing extra shows as "null".
		spanTem.setSpan(new AbsoluteSizeSpan(25), strTem.length() - 1,
				strTem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_More_Tem.setText(spanTem);

		/** 湿度设置 */
		SpannableString spanHem = new SpannableString(strHem); // 最后一次湿度
		spanHem.setSpan(new AbsoluteSizeSpan(25), strHem.length() - 1,
				strHem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_More_Hem.setText(spanHem);

		// RSSI
		tv_more_rssi.setText(strRssi);
		/** RSSI */
		int intRssi = 0;
		try {
			// As with the battery value, a missing or non-numeric RSSI leaves intRssi at 0, which
			// maps to ico_rssi0.
			intRssi = Integer.parseInt(strRssi);
		} catch (Exception e) {
		}
		/** RSSI<110            1格  */
		if (intRssi < 110) {
			Drawable drawable = tv_more_rssi.getResources().getDrawable(
					R.drawable.ico_rssi0);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			// The signal icon sits to the left of the text, while the battery icon sits to the
			// right. For example, an RSSI of 125 takes the 120..129 branch and gets ico_rssi2.
			tv_more_rssi.setCompoundDrawables(drawable, null, null, null);
		}
		/** 110<=RSSI<120        2格 */  
		else if (110 <= intRssi && intRssi < 120) {
			Drawable drawable = tv_more_rssi.getResources().getDrawable(
					R.drawable.ico_rssi1);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_more_rssi.setCompoundDrawables(drawable, null, null, null);
		}
		/** 120<=RSSI<130      3格  */
		else if (120 <= intRssi && intRssi < 130) {
			Drawable drawable = tv_more_rssi.getResources().getDrawable(
					R.drawable.ico_rssi2);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_more_rssi.setCompoundDrawables(drawable, null, null, null);
		}
		/** 130<=RSSI<140      4格  */ 
		else if (130 <= intRssi && intRssi < 140) {
			Drawable drawable = tv_more_rssi.getResources().getDrawable(
					R.drawable.ico_rssi3);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_more_rssi.setCompoundDrawables(drawable, null, null, null);
		}
		/** RSSI>=140  5格  */ 
		else if (intRssi >= 140) {
			Drawable drawable = tv_more_rssi.getResources().getDrawable(
					R.drawable.ico_rssi4);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_more_rssi.setCompoundDrawables(drawable, null, null, null);
		}

		// 门开关状态
		tv_More_Door.setText(SysParameter.strDoorState);
		// 节点阈值
		for (NodeModel node : SysParameter.listNodeInfo) {
			// Only the first node whose number matches is used. If none matches, both limit views
			// keep their layout text.
			if (node.getmNode_No().equals(strNodeNo)) {
				// 温度
				tv_More_TemThreshold.setText(node.getmNode_MinTem() + "~"
						+ node.getmNode_MaxTem() + "");
				// 湿度
				tv_More_HemThreshold.setText(node.getmNode_MinHem() + "~"
						+ node.getmNode_MaxHem() + "");
				break;
			}
		}
		if (SysParameter.strDoorNo != null) {
			tv_More_DoorNo.setText("" + SysParameter.strDoorNo);
		} else {
			tv_More_DoorNo.setText("");
		}
		
		// The dialog cannot be cancelled, so the screen stays blocked until the data has loaded or
		// the activity is destroyed.
		pd = new ProgressDialog(this);
		pd.setMessage("正在处理数据,请稍后.");
		pd.setCancelable(false);
		pd.show();
		new drawingThread(strNodeNo).start();
	}

	@Override
	protected void onDestroy() {
		// The chart may still be loading: its dialog goes with the screen, and pd = null keeps
		// the loader from dismissing it again.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		super.onDestroy();
	}

	/**
	 * Runs the database query off the UI thread; it takes the node number from the constructor.
	 */
	private class drawingThread extends Thread {
		private String strNodeNo;

		/**
		 * With this constructor strNodeNo stays null.
		 */
		public drawingThread() {

		}

		public drawingThread(String strNodeNo) {
			super();
			this.strNodeNo = strNodeNo;
		}

		@Override
		public void run() {
			super.run();
			// sqLite is assigned only here, and the handler uses it to fetch limits, so message 1
			// must come from this thread.
			sqLite = SQLite.getInstance(NodeMoreInfoActivity.this);
			series = sqLite.getLocationDataSeries(strNodeNo);
			// When there is no data, no message is sent and no chart is drawn; the dialog is
			// dismissed straight from the worker thread.
			if (series != null) {
				Bundle b = new Bundle(); // 这里定义一个Bundle对象，存储需要传递的参数
				b.putString("NodeNO", strNodeNo);
				// 将Bundle对象assign给Message
				Message message = handlerAddView.obtainMessage(1); // 创建消息用于传递
				message.setData(b);
				// 发送消息
				message.sendToTarget();
			} else if (pd != null) {
				pd.dismiss();

			}
		}
	}

	/**
	 * Only the first of the three series gets a name. Colors go in order: a cyan-like blue for the
	 * data series, then red, then blue. The parameter order here is yMax then yMin, and they are
	 * passed into setChartSettings's yMin and yMax slots. The X range is fixed at 0..24.
	 */
	private View drawChart(String Title, String yTitle, String xTitle,
			double yMax, double yMin, String LineName, TimeSeries[] series) {
		String[] LineNames = new String[] { LineName, "", "" };
		XYMultipleSeriesDataset dataset = buildDataset(LineNames, series);

		int[] colors = new int[] { Color.argb(255, 0, 201, 255), Color.RED,
				Color.BLUE };
		PointStyle[] styles = new PointStyle[] { PointStyle.SQUARE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles, false);
		setChartSettings(renderer, Title, xTitle, yTitle, 0, 24, yMin, yMax);

		return ChartFactory.getTimeChartView(this, dataset, renderer, "");
	}

	/**
	 * Builds an XY multiple time dataset from the provided series.
	 * 
	 * @param titles
	 *            the series titles
	 * @param series
	 *            the time series to add
	 * @return the XY multiple time dataset
	 */
	protected XYMultipleSeriesDataset buildDataset(String[] titles,
			TimeSeries[] series) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// The loop runs once per title, so series must have at least as many entries. The titles
		// themselves are not applied, so each series keeps its own title.
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			dataset.addSeries(series[i]);
		}
		return dataset;
	}

	/**
	 * Builds an XY multiple series renderer.
	 * 
	 * @param colors
	 *            the series rendering colors
	 * @param styles
	 *            the series point styles
	 * @return the XY multiple series renderers
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles, boolean fill) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// One series renderer is added per color, in the same order as the dataset's series, so
		// colors[i] draws series[i].
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Sets a few of the series renderer settings.
	 * 
	 * @param renderer
	 *            the renderer to set the properties to
	 * @param title
	 *            the chart title
	 * @param xTitle
	 *            the title for the X axis
	 * @param yTitle
	 *            the title for the Y axis
	 * @param xMin
	 *            the minimum value on the X axis
	 * @param xMax
	 *            the maximum value on the X axis
	 * @param yMin
	 *            the minimum value on the Y axis
	 * @param yMax
	 *            the maximum value on the Y axis
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYTitle(yTitle);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);

		renderer.setXLabelsColor(Color.argb(255, 64, 64, 64));
		// Index 0 is the first Y scale, the only one this chart uses.
		renderer.setYLabelsColor(0, Color.argb(255, 64, 64, 64));
		renderer.setAxesColor(Color.BLACK);

		// 坐标轴刻度数字的颜色
		renderer.setLabelsColor(Color.argb(255, 64, 64, 64));
		// 坐标轴数字的大小
		renderer.setLabelsTextSize(15);
		// 设置坐标轴规格大小
		renderer.setAxisTitleTextSize(14);
		// 设置缩放
		renderer.setZoomButtonsVisible(false);

		// 设置显示网格
		renderer.setShowGrid(true);
		// 设置网格颜色
		renderer.setGridColor(Color.argb(255, 238, 238, 238));
		// 设置x轴刻度个数
		renderer.setXLabels(8);
		// 设置y轴的刻度个数
		renderer.setYLabels(10);
		// 设置y轴刻度的对齐方式
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		// 设置面板的X轴方向可移动
		renderer.setInScroll(true);
		renderer.setApplyBackgroundColor(true);
		// Alpha 0 makes the margin area around the plot fully transparent.
		renderer.setMarginsColor(Color.argb(0, 0xFF, 0, 0));
	}

}
