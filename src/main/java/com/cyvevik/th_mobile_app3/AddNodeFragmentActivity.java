/*
 * Hosts a two-page pager, with the add fragment on page 0 and the search fragment on page 1, plus
 * two tab labels and an underline image that slides under the selected tab. The header buttons
 * open drop-down popups. Each popup entry dismisses its popup, restores the button icon and then
 * calls a method on the add fragment, switches to the search page, or launches the QR scanner. The
 * on-screen back button and the hardware back key both ask the SQLite store for unsynchronised
 * node data, and either offer to sync or finish the activity.
 */
package com.cyvevik.th_mobile_app3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvevik.model.SQLite;
import com.cyvevik.th_mobile_app.customcontrol.MyFragmentPagerAdapter;
import com.cyvevik.zxingqrcode.Zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AddNodeFragmentActivity extends FragmentActivity {

	private static final String TAG = "MainActivity";
	
	private TextView tvTabAddNode,tvTabSearchNode;
	private ImageView ivSelectLine;
	private ImageButton ibtnBack,ibtn_addnode,ibtn_modifynode;
	private ViewPager mPager;
	private PopupWindow popupAddNodeWindow,popupModfiyWindow;
	
	private Resources resources;
	private ArrayList<Fragment> fragmentsList;
	/**
	 * Page that was selected before the latest change. onPageSelected compares against it to pick
	 * the underline slide direction and which tab to grey out, then overwrites it.
	 */
	private int currIndex = 0;
	private int bottomLineWidth;
	/**
	 * Left x of the underline when it is centred in the first tab, which is half the screen wide.
	 */
	private int offset = 0;
	/**
	 * Left x of the second tab, which is half the screen width in pixels. The underline slides
	 * between offset and this value.
	 */
	private int position_one;
	private SQLite sqLite;
	AddNodeFragment addfragment;
	SearchNodeFragment searchFragment;
	public static ArrayList<HashMap<String,Object>> thData = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sqLite = SQLite.getInstance(AddNodeFragmentActivity.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addnode_frame);
		resources = getResources();
		// Measures the underline and the screen before the pager is built, so offset and
		// position_one are set before any page change animates the underline.
		InitWidth();
		InitTextView();
		InitViewPager();
	}

	/*** 
	 * 初始化AddNode层控件
	 */
	private void InitTextView() {
		tvTabAddNode = (TextView) findViewById(R.id.tv_addnode_tab);
		tvTabSearchNode = (TextView) findViewById(R.id.tv_search_tab);
		ibtnBack = (ImageButton) findViewById(R.id.ibtn_addNode_back);
		ibtn_addnode = (ImageButton) findViewById(R.id.ibtn_addnode);
		ibtn_modifynode = (ImageButton) findViewById(R.id.ibtn_modifynode);
		tvTabAddNode.setOnClickListener(new MyOnClickListener(0));
		tvTabSearchNode.setOnClickListener(new MyOnClickListener(1));
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(AddNodeFragmentActivity.this);
				// Any non-empty string from getSynchNodeData counts as pending node data, and only
				// then is the dialog shown. With an empty string the activity finishes at once.
				if(!"".equals(sqLite.getSynchNodeData())){
					builder.setTitle("有未同步的探头,是否同步");
					builder.setCancelable(true);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming starts the sync on the add fragment and leaves this
							// activity open. Only Cancel finishes it.
							addfragment.synchserver();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AddNodeFragmentActivity.this.finish();
						}
					});
					Dialog alertDialog = builder.create();  
					alertDialog.show(); 
				}else{
					AddNodeFragmentActivity.this.finish();
				}
				
			}
		});
		ibtn_addnode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pressed icon stays until a background touch or any popup entry dismisses the
				// popup, and each of those sets top_add_up back.
				ibtn_addnode.setImageResource(R.drawable.top_add_down);
				//显示popup
				View popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popwin_addnode, null, false);
				// A focusable popup sized to its content and anchored under the tapped button. A
				// new popup is inflated on every tap.
				popupAddNodeWindow = new PopupWindow(popupWindow_view, 
			    		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupAddNodeWindow.showAsDropDown(v);
				//pop窗口的触摸事件
				popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Runs for touches on the popup area that its buttons do not take. The
						// null check matters because the entry handlers also dismiss the popup and
						// clear this field.
						if(popupAddNodeWindow !=null &&popupAddNodeWindow.isShowing()){
							popupAddNodeWindow.dismiss();  
							popupAddNodeWindow = null;
							ibtn_addnode.setImageResource(R.drawable.top_add_up);
						}				
						return false;
					}
				});
				//扫码添加
				popupWindow_view.findViewById(R.id.btn_scanCode).setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(AddNodeFragmentActivity.this, CaptureActivity.class);
						Bundle bundle = new Bundle();
						// Tells the scanner that the scan is for adding a node. This activity
						// finishes right after starting it, so it does not stay on the back stack.
						bundle.putString("type", "addnode");
						intent.putExtras(bundle);
						startActivity(intent);
						AddNodeFragmentActivity.this.finish();
					}
				});
				//手动添加
				popupWindow_view.findViewById(R.id.btn_handmomt).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(popupAddNodeWindow !=null &&popupAddNodeWindow.isShowing()){
							popupAddNodeWindow.dismiss();  
							popupAddNodeWindow = null;
							ibtn_addnode.setImageResource(R.drawable.top_add_up);
						}
						//手动添加方法
						addfragment.handmomt();
					}
				});
				//搜索
				popupWindow_view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(popupAddNodeWindow !=null &&popupAddNodeWindow.isShowing()){
							popupAddNodeWindow.dismiss();  
							popupAddNodeWindow = null;
							ibtn_addnode.setImageResource(R.drawable.top_add_up);
						}
						//切换到搜索页
						mPager.setCurrentItem(1);
					}
				});
			}
		});
		ibtn_modifynode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the same pattern as the add popup: a pressed icon, a dismiss on background
				// touch, and each entry resets top_modify_up before it delegates to the add
				// fragment.
				ibtn_modifynode.setImageResource(R.drawable.top_modify_down);
				//显示popup
				View popupWindow_view = getLayoutInflater().inflate(R.layout.activity_popwin_modfiy, null, false);
				popupModfiyWindow = new PopupWindow(popupWindow_view, 
			    		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupModfiyWindow.showAsDropDown(v);
				//pop背景点击事件
				popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(popupModfiyWindow !=null &&popupModfiyWindow.isShowing()){
							popupModfiyWindow.dismiss();  
							popupModfiyWindow = null;
							ibtn_modifynode.setImageResource(R.drawable.top_modify_up);
						}				
						return false;
					}
				});
				//重命名节点按钮
				popupWindow_view.findViewById(R.id.btn_rename).setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(popupModfiyWindow !=null &&popupModfiyWindow.isShowing()){
							popupModfiyWindow.dismiss();  
							popupModfiyWindow = null;
							ibtn_modifynode.setImageResource(R.drawable.top_modify_up);
						}
						//重命名节点方法
						addfragment.rename();
					}
				});
				popupWindow_view.findViewById(R.id.btn_ththreshold).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(popupModfiyWindow !=null &&popupModfiyWindow.isShowing()){
							popupModfiyWindow.dismiss();  
							popupModfiyWindow = null;
							ibtn_modifynode.setImageResource(R.drawable.top_modify_up);
						}
						//修改温度阈值和湿度阈值
						addfragment.ththreshold();
					}
				});
				popupWindow_view.findViewById(R.id.btn_deletenode).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(popupModfiyWindow !=null &&popupModfiyWindow.isShowing()){
							popupModfiyWindow.dismiss();  
							popupModfiyWindow = null;
							ibtn_modifynode.setImageResource(R.drawable.top_modify_up);
						}
						//删除探头
						addfragment.deletenode();
					}
				});
			}
		});
	}
	
	/*** 
	 * 初始化AddNode层ViewPager
	 */
	private void InitViewPager() {
		// The order in the list fixes the page indices, 0 for add and 1 for search.
		// onPageSelected, the tab listeners and the search popup entry all rely on these indices.
		mPager = (ViewPager) findViewById(R.id.vAddNodePager);
		fragmentsList = new ArrayList<Fragment>();
		addfragment = new AddNodeFragment();
		searchFragment = new SearchNodeFragment();
		fragmentsList.add(addfragment);
		fragmentsList.add(searchFragment);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentsList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/*** 
	 * 获得当前屏幕的宽度，计算下划线偏移
	 */
	private void InitWidth() {
		ivSelectLine = (ImageView) findViewById(R.id.iv_sign_line);
		// Read from the layout params, so the underline needs a fixed pixel width in its layout.
		// The WRAP_CONTENT and MATCH_PARENT constants are negative.
		bottomLineWidth = ivSelectLine.getLayoutParams().width;
		Log.d(TAG, "cursor imageview width=" + bottomLineWidth);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Example: a 1080 px screen and a 200 px underline give offset (540 − 200) / 2 = 170 and
		// position_one 540.
		offset = (int) ((screenW / 2.0 - bottomLineWidth) / 2);
		Log.i(TAG, "offset=" + offset);
		position_one = (int) (screenW / 2.0);
	}
	
	/**
	 * ViewPager切换监听事件
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					// Slides from the second tab back to the first. The x values are animation
					// deltas relative to the view's laid-out position.
					animation = new TranslateAnimation(position_one, offset, 0, 0);
					tvTabSearchNode.setTextColor(resources.getColor(R.color.lightwhite));
					ibtn_modifynode.setVisibility(View.VISIBLE);
				}
				tvTabAddNode.setTextColor(resources.getColor(R.color.selectred));			
				// Reloads the add page's grid every time page 0 is selected.
				addfragment.refurbishAddNodeGridview();
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_one, 0, 0);
					tvTabAddNode.setTextColor(resources.getColor(R.color.lightwhite));
					// The modify button applies only to the add page. It is hidden on the search
					// page and shown again on return.
					ibtn_modifynode.setVisibility(View.GONE);
				}
				tvTabSearchNode.setTextColor(resources.getColor(R.color.selectred));
				break;
			}
			// Stored before the animation starts, so the next change knows which tab the underline
			// sits under.
			currIndex = arg0;
			// setFillAfter keeps the underline at its end position after the 300 ms slide, instead
			// of snapping back.
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivSelectLine.startAnimation(animation);
		}
	}

	/**
	 * 导航切换监听事件
	 *
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index passed to setCurrentItem: 0 for the add tab and 1 for the search tab.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
			
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same unsynchronised-data check and dialog as the on-screen back button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(AddNodeFragmentActivity.this);
			if(!"".equals(sqLite.getSynchNodeData())){
				builder.setTitle("有未同步的探头,是否同步");
				builder.setCancelable(true);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addfragment.synchserver();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AddNodeFragmentActivity.this.finish();
					}
				});
				Dialog alertDialog = builder.create();  
				alertDialog.show(); 
			}else{
				AddNodeFragmentActivity.this.finish();
			}
		}
		return false;
	}
}
