/*
 * Runs the update flow once the caller has parsed version.xml into a map. First a confirm dialog
 * is shown, then a progress dialog that cannot be cancelled while a worker thread streams the file
 * at the map's "url" into cache/update, and finally an install intent is sent through
 * FileProvider. The worker never touches views; it reports percent, finish or failure as messages
 * to a main-looper handler, which updates or dismisses the dialog.
 */
package com.cyvevik.updatesoftware;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

// 软件更新：提示有新版本，下载 version.xml 中 url 指向的安装包（显示进度），下载完交给系统安装器
public class UpdateManager {
	private static final int DOWNLOAD = 1; // 下载中
	private static final int DOWNLOAD_FINISH = 2; // 下载完成
	private static final int DOWNLOAD_FAIL = 3; // 下载失败

	private Context mContext;
	private HashMap<String, String> mHashMap; // version.xml 的内容
	private ProgressDialog mDownloadDialog;
	private File mApkFile;

	/**
	 * Bound to the main looper so the worker's messages are handled on the UI thread, where the
	 * dialog may be touched.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mDownloadDialog.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败,稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context, HashMap<String, String> hashMap) {
		this.mContext = context;
		this.mHashMap = hashMap;
	}

	// 显示软件更新对话框
	public void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle("软件更新").setMessage("检测到新版本，是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	// 显示下载进度并开始下载
	private void showDownloadDialog() {
		mDownloadDialog = new ProgressDialog(mContext);
		mDownloadDialog.setTitle("正在更新");
		mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadDialog.setMax(100);
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
		new downloadApkThread().start();
	}

	// 下载安装包到本软件的缓存目录
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				String strUrl = mHashMap.get("url");
				HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
				conn.setConnectTimeout(5000);
				// This is -1 when the server sends no length. In that case no progress messages
				// are sent, and the bar stays at 0 until the finish message.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File dir = new File(mContext.getCacheDir(), "update");
				dir.mkdirs();
				// Uses the last path segment of the URL as the file name, so ".../app.apk" is
				// saved as update/app.apk.
				mApkFile = new File(dir, strUrl.substring(strUrl.lastIndexOf('/') + 1));
				FileOutputStream fos = new FileOutputStream(mApkFile);
				byte[] buf = new byte[4096];
				int count = 0;
				int numread;
				while ((numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						// Percent of the bytes read so far, e.g. 1024 of 4096 bytes gives 25.
						mHandler.obtainMessage(DOWNLOAD, count * 100 / length, 0).sendToTarget();
					}
				}
				fos.close();
				is.close();
				// Any exception before this point, such as a bad URL or a failed write, sends the
				// fail message instead.
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	}

	// 交给系统安装器安装
	private void installApk() {
		// The authority must match a FileProvider declared for this package whose paths cover the
		// cache "update" folder.
		Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mApkFile);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		// The read grant lets the installer open the content URI, and NEW_TASK lets a context that
		// is not an activity start it.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(i);
	}
}
