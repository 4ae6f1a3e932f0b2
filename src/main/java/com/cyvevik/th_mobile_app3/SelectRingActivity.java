/*
 * Lets the user pick one of three alarm sounds with radio buttons. ringArray and radioIds pair by
 * index. The stored choice, SysParameter.strAlarmSound, is the decimal text of a raw resource id.
 */
package com.cyvevik.th_mobile_app3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;

// 报警铃声选择界面：选中 bj1~bj3 之一，保存后返回
public class SelectRingActivity extends Activity {

	int[] ringArray = new int[] { R.raw.bj1, R.raw.bj2, R.raw.bj3 };
	int[] radioIds = new int[] { R.id.rb_ring1, R.id.rb_ring2, R.id.rb_ring3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectring);

		findViewById(R.id.ibtn_selectring_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RadioGroup rgRing = (RadioGroup) findViewById(R.id.rg_selectring);
		// 勾选当前的铃声
		for (int k = 0; k < ringArray.length; k++) {
			// The current sound is checked before the listener is attached, so the initial check
			// neither saves nor closes the page. If nothing matches, no button is checked.
			if (Integer.toString(ringArray[k]).equals(SysParameter.strAlarmSound)) {
				rgRing.check(radioIds[k]);
			}
		}
		rgRing.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int k = 0; k < radioIds.length; k++) {
					if (radioIds[k] == checkedId) {
						String strAlarmSound = Integer.toString(ringArray[k]);
						// The global value changes only when the database update succeeds, but the
						// page returns RESULT_OK and closes either way.
						if (SQLite.getInstance(SelectRingActivity.this).updateAlarmSound(strAlarmSound)) {
							SysParameter.strAlarmSound = strAlarmSound;
						}
						setResult(RESULT_OK);
						finish();
					}
				}
			}
		});
	}
}
