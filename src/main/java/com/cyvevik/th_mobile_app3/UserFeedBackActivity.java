/*
 * Sends user feedback. Submit checks that the trimmed content is not empty, shows a progress
 * dialog and starts FeedBackThread. The thread calls WebService.UpProbleFeedBack with the user id,
 * equipment id, phone and content. It then posts the result to the UI thread, which dismisses the
 * dialog and either closes the page or shows a failure toast.
 */
package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvevik.biz.WebService;
import com.cyvevik.model.SysParameter;

// 意见反馈界面：把反馈内容和联系电话提交到服务器（UpProbleFeedBack）
public class UserFeedBackActivity extends Activity {

	private EditText etContent;
	private EditText etPhone;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userfeedback);

		etContent = (EditText) findViewById(R.id.et_feedback_content);
		etPhone = (EditText) findViewById(R.id.et_feedback_phone);

		findViewById(R.id.ibtn_userfeedback_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_feedback_submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strContent = etContent.getText().toString().trim();
				if (strContent.equals("")) {
					Toast.makeText(UserFeedBackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				} else {
					pd = new ProgressDialog(UserFeedBackActivity.this);
					pd.setMessage("正在提交.");
					// The dialog can't be dismissed by back or by outside taps, so it stays up
					// until the thread reports back.
					pd.setCancelable(false);
					pd.show();
					// The phone number is optional; it is trimmed and sent even when empty.
					new FeedBackThread(strContent, etPhone.getText().toString().trim()).start();
				}
			}
		});
	}

	// 提交反馈的线程
	private class FeedBackThread extends Thread {
		private String strContent;
		private String strPhone;

		public FeedBackThread(String strContent, String strPhone) {
			this.strContent = strContent;
			this.strPhone = strPhone;
		}

		@Override
		public void run() {
			super.run();
			WebService webservice = new WebService(SysParameter.strEquip_No, SysParameter.strWebserviceUrl);
			final boolean result = webservice.UpProbleFeedBack(SysParameter.strUserId,
					SysParameter.strEquip_ID, strPhone, strContent);
			// The network call runs on this worker thread, and the dialog and toasts are handled
			// on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pd.dismiss();
					if (result) {
						Toast.makeText(UserFeedBackActivity.this, "提交成功,感谢您的反馈", Toast.LENGTH_SHORT).show();
						// Only a success closes the page. On failure the typed text stays, so the
						// user can submit again.
						finish();
					} else {
						Toast.makeText(UserFeedBackActivity.this, "提交失败,请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
