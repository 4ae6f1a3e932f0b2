/*
 * Lists nearby Bluetooth devices in two lists, paired and unpaired, and lets the user switch the
 * adapter on or off, scan, pair a device and pick a paired one whose address goes back to the
 * calling activity. onCreate binds the views, registers a broadcast receiver and starts a scan if
 * the adapter is already on. Scan results arrive through the receiver, which filters same-named
 * entries by major device class and routes each device into bondDevices or unbondDevices. Every
 * list change rebuilds the matching row maps, refreshes the adapter and resizes the ListView to
 * fit all rows. The receiver also keeps the switch icon and the enabled states in step with
 * adapter on/off events, and it is unregistered in onDestroy.
 */
package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvevik.adapter.BluePrinterAdapter;
import com.cyvevik.util.ToastUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 蓝牙打印机连接
 */
public class BluetoothPrintActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Unpaired devices from the current scan; row i of data1 is built from element i, so a clicked
	 * position indexes straight into this list.
	 */
	private ArrayList<BluetoothDevice> unbondDevices = null; 
	/**
	 * Paired devices from the current scan, kept index-for-index with the rows in data.
	 */
	private ArrayList<BluetoothDevice> bondDevices = null;
	private ListView unbondDevicesListView = null;   //未配对设备的ListView
	private ListView bondDevicesListView = null;     //已经配对设备的ListView
	private Button switchBT = null;					 //开启蓝牙开关按钮
	private Button searchDevices = null;			 //搜索设备的按钮
	private ProgressBar pb_searching;                //搜索的进度条
	/**
	 * Set by searchDevices and cleared by stopSearchDevices; it decides whether the search button
	 * starts a scan or cancels it.
	 */
	private boolean isSearching = false;			 //判断是否正在搜索设备  
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//android手机中的蓝牙适配器
	private BluePrinterAdapter bindAdapter;
	private BluePrinterAdapter unBondAdapter;
	/**
	 * Row maps behind bindAdapter (data) and unBondAdapter (data1); each is created once and then
	 * cleared and refilled in place, so its adapter keeps the same list object.
	 */
	private ArrayList<HashMap<String,String >> data;
	private ArrayList<HashMap<String,String >> data1;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//设置无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bluetoothprint_layout);
		// initListener must run before initIntentFilter and searchDevices, because it creates the
		// device lists and binds the views that the receiver and the scan both touch.
		initListener();    //初始化事件
		initIntentFilter();  //初始化过滤器
		if(isOpen()){		//进入蓝牙连接页面如果蓝牙是开户着的话就立即进行搜索扫描
			searchDevices();
		}
		
	}
	
	/**
	 * 初始化事件
	 */
	private  void initListener(){
		unbondDevicesListView = (ListView)findViewById(R.id.unbondDevices);
		bondDevicesListView = (ListView)findViewById(R.id.bondDevices);
		switchBT = (Button)findViewById(R.id.openBluetooth_tb);
		searchDevices = (Button)findViewById(R.id.searchDevices);
		pb_searching = (ProgressBar)findViewById(R.id.pb_searching);
		unbondDevices = new ArrayList<BluetoothDevice>();
		bondDevices = new ArrayList<BluetoothDevice>();
		Button returnButton = (Button)findViewById(R.id.return_Bluetooth_btn); //返回按钮
		ImageButton returnIbutton = (ImageButton)findViewById(R.id.ibtn_printdevice_back);
        // initView reads switchBT and searchDevices, so it has to come after the findViewById
        // calls above.
        initView();
		switchBT.setOnClickListener(this);
		searchDevices.setOnClickListener(this);
		returnButton.setOnClickListener(this);
		returnIbutton.setOnClickListener(this);
		
	}
	/**
	 * Picks the open or closed icon for the switch from the current adapter state, and disables
	 * the search button while the adapter is off; later changes are applied by the receiver's
	 * state branch.
	 */
	public void initView(){
        if (isOpen()) {   //初始化时开启按钮
        	System.out.println("蓝牙有开!");
        	Drawable drawable = switchBT.getResources().getDrawable(R.drawable.bg_open);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			switchBT.setCompoundDrawables(null, null, drawable, null);
		}
		if (!isOpen()) {   //初始化时关闭按钮
			System.out.println("蓝牙没开!");
			Drawable drawable1 = switchBT.getResources().getDrawable(R.drawable.bg_close);
			/// 这一步必须要做,否则不会显示.
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
			switchBT.setCompoundDrawables(null, null, drawable1, null);
			searchDevices.setEnabled(false);
		}
	}
	
	/**
	 * 实现onClickListener接口重写的方法监听事件
	 */
	@Override
	public void onClick(View v) {
		// The search button toggles: it starts a scan when none is running and cancels the running
		// one otherwise.
		if(v.getId() == R.id.searchDevices){
			if(!isSearching){
				searchDevices();
			}
			else{
				stopSearchDevices(true);
			}
		}
		else if(v.getId() == R.id.return_Bluetooth_btn){   //点击了返回按钮
			// Apart from picking a paired device, the two return buttons are the only ways out,
			// since onKeyDown swallows Back; both cancel discovery before finishing.
			stopSearchDevices(true);
			finish(); 
		}
		else if(v.getId() == R.id.ibtn_printdevice_back){   //点击了返回按钮
			stopSearchDevices(true);
			finish(); 
		}
		else if(v.getId() == R.id.openBluetooth_tb){  //点击的是开启按钮
			// Opening goes through the system enable request and closing calls disable directly;
			// in both cases the icon and enabled states change only when ACTION_STATE_CHANGED
			// reaches the receiver.
			if(!isOpen()){    //说明原来是关闭蓝牙
				System.out.println("蓝牙关闭的情况");
				openBluetooth(this);
			}
			else{
				System.out.println("蓝牙打开的情况");
				closeBluetooth();    //说明原来是打开蓝牙
			}
		}
	}
	
	/**
	 * 返回蓝牙有没有打开
	 * @return
	 */
	public boolean isOpen(){
		return bluetoothAdapter.isEnabled();
	}
	
	/**
	 * 打开蓝牙 
	 * @param activity  上下文
	 */
	public void openBluetooth(Activity activity){
		//提示用户打开蓝牙
		Intent enableBtIntent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);   //BluetoothAdapter.ACTION_REQUEST_ENABLE值就是为了获取请求启用的Action
		startActivityForResult(enableBtIntent,1);
	}
	
	/**
	 * 关闭蓝牙
	 */
	public void closeBluetooth(){
		// Discovery is cancelled first, which resets the search button text and hides the progress
		// bar before the adapter goes off.
		stopSearchDevices(true);
		bluetoothAdapter.disable();
	}
	
	/**
	 * 搜索附近的所有的蓝牙设备
	 */
	public synchronized void  searchDevices(){
		// Both lists start empty on each scan, and so do the rows on screen.
		bondDevices.clear();
		unbondDevices.clear();
		// Refreshing with the emptied lists clears both ListViews and shrinks them to zero height
		// before any result arrives.
		addBondDevicesToListView();
		addUnbondDevicesToListView();
		// Found devices arrive later and asynchronously as ACTION_FOUND broadcasts handled by
		// receiver.
		bluetoothAdapter.startDiscovery();   //开始搜索设备
		isSearching = true;
		pb_searching.setVisibility(View.VISIBLE);
		searchDevices.setText("搜索中...");
		ToastUtils.toast(getApplicationContext(), "开始搜索蓝牙打印机");
	}
	
	/**
	 * 停止设备搜索
	 */
	public synchronized void stopSearchDevices(boolean isCannel){
		// isCannel is false when discovery has already ended on its own; then only the UI state is
		// reset.
		if(isCannel){
			bluetoothAdapter.cancelDiscovery();    //取消设备搜索
		}
		isSearching = false;
		pb_searching.setVisibility(View.GONE);
		searchDevices.setText("搜索设备");
	}
	
	/**
	 * 初始化过滤器用来判断蓝牙设备搜索是否结束
	 */
	private void initIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registered once per activity instance; onDestroy unregisters it.
		registerReceiver(receiver, intentFilter);
	}
	
	/**
	 * 监听蓝牙的搜索结果
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// An IMAGING-class device first removes same-named entries of other classes from
			// unbondDevices and is then kept. Any other device is dropped when an IMAGING entry
			// with the same name is already in unbondDevices. E.g. a phone "P1" found after an
			// IMAGING "P1" is skipped, while an IMAGING "P1" found after a phone "P1" replaces it.
			// Only the unpaired list is checked.
			if(BluetoothDevice.ACTION_FOUND.equals(action)){
				BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				System.out.println("搜索到的设备名称："+bluetoothDevice.getName()+"   "+bluetoothDevice.getAddress());
				int bluetoothClass = bluetoothDevice.getBluetoothClass().getMajorDeviceClass();   //返回蓝牙设备的主设备类型
				//对于同一个名字的设备如果发现同时居然有手机和蓝牙打印机的设备就把手机这条给删除了
				if(bluetoothClass == BluetoothClass.Device.Major.IMAGING){
					deleteBluetoothName(bluetoothDevice.getName());
				}
				else{
					if(isExistBluetoothName(bluetoothDevice.getName())){
						System.out.println("删除设备"+bluetoothDevice.getAddress());
						return;
					}
					
				}
					// The bond state at discovery time decides the list. A device that was dropped
					// above never reaches this point.
					if(bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED){   //如果已经是配对的
						addBandDevices(bluetoothDevice);       //把一个搜索到的配对的设备添加到ArrayList和ListView中
						
					}
					else{
						addUnbondDevices(bluetoothDevice);     //把一个搜素到的未配对的设备添加到ArrayList和ListView中  
					}
				}
			else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
				
			}
			else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
				System.out.println("设备搜索完毕");
				// Discovery finished by itself, so cancelDiscovery is skipped and only the button
				// and progress bar are reset.
				stopSearchDevices(false);
				ToastUtils.toast(getApplicationContext(), "搜索完毕");
			}
			if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
				// Intermediate states such as turning on or turning off leave the UI unchanged;
				// only STATE_ON and STATE_OFF update it.
				if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON){
					System.out.println("--------打开蓝牙-----------");  //蓝牙开启
					Drawable drawable = switchBT.getResources().getDrawable(R.drawable.bg_open);
					/// 这一步必须要做,否则不会显示.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					switchBT.setCompoundDrawables(null, null, drawable, null);
					searchDevices.setEnabled(true);
					// The device lists are greyed out together with the search button while the
					// adapter is off.
					bondDevicesListView.setEnabled(true);
					unbondDevicesListView.setEnabled(true);
				}
				else if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF){
					System.out.println("--------关闭蓝牙-----------");
					Drawable drawable = switchBT.getResources().getDrawable(R.drawable.bg_close);
					/// 这一步必须要做,否则不会显示.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					switchBT.setCompoundDrawables(null, null, drawable, null);
					searchDevices.setEnabled(false);
					bondDevicesListView.setEnabled(false);
					unbondDevicesListView.setEnabled(false);
				}
			}
		}
	};
	
	/**
	 * 对于同一个名字的设备如果发现同时居然有手机和蓝牙打印机的设备就把手机这条给删除了
	 */
	private void deleteBluetoothName(String bluetoothName){
		// A null name is compared as the text "null", so an unnamed device matches other unnamed
		// entries.
		if(bluetoothName == null)
			bluetoothName = "null";
		
		for(int i=0; i<unbondDevices.size(); i++){
			
			int type = unbondDevices.get(i).getBluetoothClass().getMajorDeviceClass();  //设备主类型
			String name = unbondDevices.get(i).getName();
			if(name == null)
				name="null";
			if((bluetoothName.equals(name)) && type != BluetoothClass.Device.Major.IMAGING){
				System.out.println("删除设备"+unbondDevices.get(i).getAddress());
				unbondDevices.remove(i);
				// Stepping back keeps the loop on the element that shifted into slot i; for [P1
				// phone, P1 phone, B], removing index 0 moves the second P1 to index 0, and it is
				// checked next.
				i--;
			}
			
		}
		// The unpaired ListView is rebuilt even when nothing was removed.
		addUnbondDevicesToListView();
	}
	
	/**
	 * 是否已经存在同名的蓝牙打印机
	 * @param bluetoothName  蓝牙打印机的名字
	 * @return    true存在  false不存在
	 */
	private boolean isExistBluetoothName(String bluetoothName){
		boolean result = false;
		if(bluetoothName == null)
			bluetoothName = "null";
		
		for(int i=0; i<unbondDevices.size(); i++){
			
			int type = unbondDevices.get(i).getBluetoothClass().getMajorDeviceClass();  //设备主类型
			String name = unbondDevices.get(i).getName();
			if(name == null)
				name="null";
			// Only an IMAGING-class entry counts as existing; same-named entries of other classes
			// return false.
			if((bluetoothName.equals(name)) && type == BluetoothClass.Device.Major.IMAGING){
				result =true;
				break;
			}
			
		}
		return result;
	}
	
	/**
	 * 将已经配对的蓝牙打印机添加的配对蓝牙listview中
	 */
	private void addBondDevicesToListView(){
 		if(data == null)
 			data = new ArrayList<HashMap<String,String>>();
 		
 		int len = bondDevices.size();
 		System.out.println("已绑定设备数量："+len);
 		data.clear();
		   for(int i=0; i<len; i++){
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// Name and address are joined by two spaces; a null name shows as the text "null".
				hashMap.put("name_address", bondDevices.get(i).getName()+"  "+bondDevices.get(i).getAddress());
				// The major class is stored as its decimal integer text.
				hashMap.put("type", bondDevices.get(i).getBluetoothClass().getMajorDeviceClass()+"");
				data.add(hashMap);
		   }
		   // The first call creates the adapter over data; later calls only notify it, because
		   // data was refilled in place.
		   if(bindAdapter == null){
			   bindAdapter = new BluePrinterAdapter(this, data);
	            //设置给ListView绑定一个适配器
			   bondDevicesListView.setAdapter(bindAdapter);
		   }
		   else{
			   bindAdapter.notifyDataSetChanged();
			   bondDevicesListView.invalidate();
		   }
		   
		   // Resizing after every refresh keeps the ListView as tall as all of its current rows.
		   setListViewHeightBasedOnChildren(bondDevicesListView);
	
		
		//点击已配对的蓝牙打印机后将其地址返回给上一个页面
		bondDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				BluetoothDevice printDevices = bondDevices.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The address goes back under the key "result" with RESULT_OK to the activity that
				// started this one for a result.
				bundle.putString("result", printDevices.getAddress());
				intent.putExtras(bundle);
				BluetoothPrintActivity.this.setResult(RESULT_OK, intent);
				BluetoothPrintActivity.this.finish();
				
			}
		});
	}
	
	/**
	 * 将没有配对的蓝牙打印机添加的未配对蓝牙listview中
	 */
	private void addUnbondDevicesToListView(){
		if(data1 == null)
 			data1 = new ArrayList<HashMap<String,String>>();
		int len = unbondDevices.size();
		System.out.println("未绑定设备数量："+len);
		data1.clear();
		for(int i=0; i<len; i++){
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("name_address", unbondDevices.get(i).getName()+"  "+unbondDevices.get(i).getAddress());
			hashMap.put("type", unbondDevices.get(i).getBluetoothClass().getMajorDeviceClass()+"");
			data1.add(hashMap);
		}
		
		
		   if(unBondAdapter == null){
			   unBondAdapter = new BluePrinterAdapter(this, data1);
			 //设置给ListView绑定一个适配器
			   unbondDevicesListView.setAdapter(unBondAdapter);
		   }
		   else{
			   unBondAdapter.notifyDataSetChanged();
			   unbondDevicesListView.invalidate();
		   }
		 
		unbondDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				try{
					// Discovery is cancelled before pairing is started.
					stopSearchDevices(true);   //取消搜索蓝牙打印机
					
					//得到bluetoothDevice对应的class对象  
					Method createBondMethod = BluetoothDevice.class.getMethod("createBond"); 
					//执行配对动作; a refused pairing leaves the device unpaired
					if (!(Boolean) createBondMethod.invoke(unbondDevices.get(position))) {
						throw new Exception("createBond refused");
					}
					
					//把配对的蓝牙打印机添加到已配对的蓝牙打印机之中
					bondDevices.add(unbondDevices.get(position));
					unbondDevices.remove(position);
					addBondDevicesToListView();
					addUnbondDevicesToListView();
				}catch (Exception e) {  
                    Toast.makeText(getApplicationContext(), "配对失败！", Toast.LENGTH_SHORT).show();  
				} 
			}
		});
		
		setListViewHeightBasedOnChildren(unbondDevicesListView);
	}
	
	/**
	 * 添加一个未配对的设备
	 * @param device  未配对的设备
	 */
	public void addUnbondDevices(BluetoothDevice device){
		// Repeat broadcasts for an equal device add no second entry, but the ListView is rebuilt
		// either way.
		if(!unbondDevices.contains(device)){
			unbondDevices.add(device);
		}
		addUnbondDevicesToListView();
	}
	
	/**
	 * 添加一个配对的设备
	 * @param device   配对着的设备
	 */
	public void addBandDevices(BluetoothDevice device){
		if(!bondDevices.contains(device)){
			bondDevices.add(device);
		}
		addBondDevicesToListView();
	}
	
	/**
	 * 设置listview的高度
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// With no view or no adapter there is nothing to measure, so the height is left as it is.
		if (listView == null) {
			return;
		}
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// Each row is inflated fresh and measured with unspecified specs (0), so it reports
			// its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 60px with a 2px divider give 180 + 2*2 = 184;
		// an empty list gives 0.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
	}
	
	/**
	 * 捕获用户输入的按键监听事件，返回键被屏蔽
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so it never finishes the activity; leaving goes through the return
		// buttons or a device pick.
		switch (keyCode) { 
		    case KeyEvent.KEYCODE_BACK: 
		        return true;  
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 当BluetoothPrintActivity 页面关闭时自动删除注册广播
	 */
	protected void onDestroy() {
		// Balances the registerReceiver call in initIntentFilter.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
}
