/*
 * The caller starts this with "type" and, for node orders, "nodeno" and "nodeid" extras. onCreate
 * launches the camera once, and onActivityResult decodes the returned picture and dispatches on
 * type. backToCaller then reopens the caller's page and finishes. Adding writes through the shared
 * SQLite helper and, while shipping, also uploads on a separate thread.
 */
package com.cyvevik.zxingqrcode.Zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.Toast;

import com.cyvevik.biz.WebService;
import com.cyvevik.model.NodeModel;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.cyvevik.th_mobile_app3.AddNodeFragmentActivity;
import com.cyvevik.th_mobile_app3.NodeOrderManageActivity;
import com.cyvevik.th_mobile_app3.OrderManageCarActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 扫码页：用相机拍照，解析照片中的二维码/条码，按调用方传入的 type 添加探头（addnode）、
 * 车辆运单（addorder）或探头运单（addnodeorder），然后回到调用方的页面。
 */
public class CaptureActivity extends Activity {
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	private SQLite sqLite;
	private String type;
	private String strNodeNo;
	private String strNodeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sqLite = SQLite.getInstance(this);
		Bundle b = getIntent().getExtras();
		type = b.getString("type");
		strNodeNo = b.getString("nodeno");
		strNodeId = b.getString("nodeid");
		// On recreation, such as after rotation, the saved state is not null, so the camera is not
		// launched a second time.
		if (savedInstanceState == null) {
			// With no output URI given, the camera returns only a small bitmap in the "data"
			// extra, which is what decode reads.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_IMAGE_CAPTURE) {
			return;
		}
		// A cancelled shot or missing data falls through to backToCaller with nothing added.
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			String strCode = decode((Bitmap) data.getExtras().get("data"));
			if (strCode == null) {
				Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			} else if ("addnode".equals(type)) {
				addNode(strCode.trim());
			} else if ("addorder".equals(type)) {
				// The vehicle page stores "-1" as the order's node id, while the node page passes
				// its nodeid extra.
				addOrder(strCode.trim(), "-1");
			} else if ("addnodeorder".equals(type)) {
				addOrder(strCode.trim(), strNodeId);
			}
		}
		// Runs in every case, so this page never stays open after one shot.
		backToCaller();
	}

	// 解析照片中的码，没有码时返回null
	private String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// The stride equals the width, so the rows pack into the array with no gaps.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		try {
			// Tries each supported code format in turn. A photo without a readable code raises
			// NotFoundException.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	// 同手动添加探头
	private void addNode(String strNodeNo) {
		// The probe number is the key, so a repeated scan only shows a toast.
		if (!sqLite.existNodeNo(strNodeNo)) {
			sqLite.addNodeInfo(strNodeNo, SysParameter.strEquip_ID);
			Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "探头已存在", Toast.LENGTH_SHORT).show();
		}
	}

	// 同手动添加运单：未发货时只存本地，发货中存本地并上传服务器
	private void addOrder(String strOrderNo, String strOrderNodeId) {
		if (SysParameter.strEquip_ID == null) {
			Toast.makeText(this, "设备信息有误，添加失败，请重新同步", Toast.LENGTH_SHORT).show();
		} else if (sqLite.existOrderNo(strOrderNo)) {
			Toast.makeText(this, "运单号已存在", Toast.LENGTH_SHORT).show();
		} else if (SysParameter.strIsSending.equals("false")) {
			sqLite.addOrderInfo(strOrderNo, "0", SysParameter.strEquipType, strOrderNodeId);
			Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
		} else {
			// The same timestamp goes to the batch record, the upload and, if the upload fails,
			// the fail table.
			String orderNowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			// Stored with state "1" and tied to the current batch number. The branch above stores
			// "0" and sets no batch.
			sqLite.addOrderInfo(strOrderNo, "1", SysParameter.strEquipType, strOrderNodeId);
			sqLite.updateAddBatchNo(SysParameter.strBatchNo, strOrderNo, orderNowTime);
			// The upload runs off the main thread, so the toast reports only the local add.
			new SyncAddOrderNoThread(strOrderNo, strOrderNodeId, orderNowTime).start();
			Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
		}
	}

	// 重新打开调用方的页面
	private void backToCaller() {
		Intent intent = new Intent();
		if ("addnode".equals(type)) {
			intent.setClass(this, AddNodeFragmentActivity.class);
		} else if ("addorder".equals(type)) {
			intent.setClass(this, OrderManageCarActivity.class);
		} else if ("addnodeorder".equals(type)) {
			intent.setClass(this, NodeOrderManageActivity.class);
			intent.putExtra("NO", strNodeNo);
			String strNodeName = strNodeNo;
			// Looks up the display name by probe number. The last match wins, and the number
			// itself is used when nothing matches.
			if (SysParameter.listNodeInfo != null) {
				for (NodeModel node : SysParameter.listNodeInfo) {
					if (node.getmNode_No().equals(strNodeNo)) {
						strNodeName = node.getmNode_Name();
					}
				}
			}
			intent.putExtra("NAME", strNodeName);
		}
		// An unknown type sets no class, so the activity just finishes.
		if (intent.getComponent() != null) {
			startActivity(intent);
		}
		finish();
	}

	// 上传发货中新增的运单，失败时存入失败表
	private class SyncAddOrderNoThread extends Thread {
		private String orderNo;
		private String orderNodeId;
		private String orderTime;

		public SyncAddOrderNoThread(String orderNo, String orderNodeId, String orderTime) {
			this.orderNo = orderNo;
			this.orderNodeId = orderNodeId;
			this.orderTime = orderTime;
		}

		@Override
		public void run() {
			WebService webservice = new WebService(SysParameter.strEquip_No, SysParameter.strWebserviceUrl);
			if (!webservice.UpLoadOrderNos(SysParameter.strEquip_ID, SysParameter.strBatchNo,
					orderNo + "," + SysParameter.strEquipType + "," + orderNodeId + "#", orderTime)) {
				// Runs only when the upload returns false; the row keeps the same order time.
				sqLite.insertOrderInfoToFailTb(orderNo, SysParameter.strEquipType, orderNodeId, orderTime);
			}
		}
	}
}
