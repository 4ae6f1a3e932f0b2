/*
 * Shows and changes the alarm ringtone choice and the ring-stream volume. The ringtone label comes
 * from matching SysParameter.strAlarmSound against three raw ring resources, both at start and
 * whenever SelectRingActivity returns. A seek bar writes the ring volume to AudioManager as it
 * moves. A background thread posts a message every 100 ms so a main-thread handler can reset the
 * bar's range and position from the system volume, and onDestroy interrupts that thread.
 */
package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.cyvevik.model.SysParameter;
import com.cyvevik.util.DataUtil;

/*************************
** 用户配置，包括报警铃声和铃声音量设置
*************************/
public class AppSysSetActivity extends Activity {

	LinearLayout layout_choosering; 
	TextView tv_selectedring;
	ScrollView scroll_appsysset;
	ImageButton ibtn_appsysset_back;
	/**
	 * The label number is the array index plus one. strAlarmSound must hold one of these resource
	 * IDs as decimal text; a different ID leaves the label unchanged, and non-numeric text makes
	 * Integer.parseInt throw.
	 */
	int[] ringArray = new int[] {R.raw.bj1,R.raw.bj2,R.raw.bj3};
	SeekBar seekbar_volumecontrol;
	/**
	 * The what code sent by the polling thread to myHandler.
	 */
	protected static final int PROGRESS_CHANGED = 0x101;    //调整音量信息
    private AudioManager mAudioManager;
    Thread myVolThread = null;
    private int maxVolume;
    private int currentVolume; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_appsysset);
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		tv_selectedring = (TextView)findViewById(R.id.tv_selectedring);
		scroll_appsysset = (ScrollView)findViewById(R.id.scroll_appsysset);
		ibtn_appsysset_back = (ImageButton)findViewById(R.id.ibtn_appsysset_back);
		layout_choosering = (LinearLayout)findViewById(R.id.layout_choosering);
		seekbar_volumecontrol = (SeekBar)findViewById(R.id.seekbar_volumecontrol);
		
		// Example: if strAlarmSound holds the ID of R.raw.bj2, the loop stops at k = 1 and the
		// label ends in 2.
		for (int k=0;k<ringArray.length;k++) {
			if(ringArray[k] == Integer.parseInt(SysParameter.strAlarmSound)) {
				tv_selectedring.setText("报警铃声" + String.valueOf(k+1));
				break;
			}
		}
		
		//返回
		ibtn_appsysset_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppSysSetActivity.this.finish();
			}
		});
		layout_choosering.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isFastDoubleClick filters out rapid repeat taps, so a double tap opens a single
				// picker.
				if (!DataUtil.isFastDoubleClick()) {
					Intent intent = new Intent(AppSysSetActivity.this,SelectRingActivity.class);
					// Request code 1 is not checked later. onActivityResult rereads the choice on
					// any return, even a cancelled one.
					startActivityForResult(intent, 1);
				} 
				
			}
		});
		
		//报警铃声设置背景
		layout_choosering.setOnTouchListener(new OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the click listener on the same row still receives the tap.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {		
					layout_choosering.setBackgroundResource(R.drawable.bg_set_down);
				}else if(event.getAction() == MotionEvent.ACTION_UP) {
					layout_choosering.setBackgroundResource(R.drawable.bg_set_content);
				}					
				return false;
			}
		});
		
		//滚动条触摸设置背景
		scroll_appsysset.setOnTouchListener(new OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the scroll view restores the normal row background, so the row does
				// not stay pressed when the gesture becomes a scroll and no ACTION_UP reaches the
				// row.
				layout_choosering.setBackgroundResource(R.drawable.bg_set_content);
				return false;
			}
		});
		
		// Makes the hardware volume keys adjust the ring stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_RING);
		OnSeekBarChangeListener seekBarChangeListener  =  new  OnSeekBarChangeListener(){ 
	        @Override 
	        public  void  onProgressChanged(SeekBar seekBar,  int  progress,  boolean  fromUser){ 
	            //当滑竿发生改变时,更新目标音量 
	            mAudioManager.setStreamVolume(AudioManager.STREAM_RING,  progress,  0 ); 
	            
	        } 
	 
	        @Override 
	        public  void  onStartTrackingTouch(SeekBar seekBar) { 
	 
	        } 
	 
	        @Override 
	        public  void  onStopTrackingTouch(SeekBar seekBar) { 
	 
	        } 
		}; 
		//为seekbar绑定事件监听 
		seekbar_volumecontrol.setOnSeekBarChangeListener(seekBarChangeListener);		 
		//初始化滑竿改变状态 
		seekbar_volumecontrol.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_RING)); 
		// The field and the inner Runnable class share the name myVolThread. The new expression
		// builds the class, not the field.
		myVolThread = new Thread(new myVolThread());
		myVolThread.start();
	}

	@Override
	protected void onDestroy() {
		// the volume polling ends with the screen
		myVolThread.interrupt();
		super.onDestroy();
	}
	
	//每100毫秒将当前音量同步到滑竿
	class myVolThread implements Runnable {		
		public void run() {
			// Thread.sleep clears the interrupt flag when it throws, so the catch sets the flag
			// again and the loop then exits.
			while(!Thread.currentThread().isInterrupted()) {
				Message message = new Message();
				message.what = PROGRESS_CHANGED;
				myHandler.sendMessage(message);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {					
					Thread.currentThread().interrupt();
				}
			}
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so setVolum runs on the UI
	 * thread even though the messages come from the polling thread.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case PROGRESS_CHANGED:
					setVolum();
					break;
			}
		}
	};
	
	/**
	 * Rereads both the max and the current volume on every tick, so volume changes made elsewhere,
	 * such as with the volume keys, show on the bar within about 100 ms.
	 */
	private void setVolum() {
        // 最大音量 
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING); 
        seekbar_volumecontrol.setMax(maxVolume);
        // 当前音量 
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING); 
        //设置拖动条当前的位置  
        seekbar_volumecontrol.setProgress(currentVolume); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (int k=0;k<ringArray.length;k++) {
			if(ringArray[k] == Integer.parseInt(SysParameter.strAlarmSound)) {
				tv_selectedring.setText("报警铃声" + String.valueOf(k+1));
				break;
			}
		}
	}
}
