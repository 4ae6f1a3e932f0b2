/*
 * Persists one string, UpdataDateTime, in the private preferences file THMoblieAPPHD through an
 * editor created once in the constructor.
 */
package com.cyvevik.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context context) {
		sp = context.getSharedPreferences("THMoblieAPPHD", Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	//UpdataDateTime
	public void setUpdataDateTime(String UpdataDateTime) {
		editor.putString("UpdataDateTime", UpdataDateTime);
		editor.commit();
	}
	
	public String getUpdataDateTime() {
		// Returns an empty string until a value has been stored.
		return sp.getString("UpdataDateTime", "");
	}
}
