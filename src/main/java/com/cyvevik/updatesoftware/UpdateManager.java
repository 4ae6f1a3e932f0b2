package com.cyvevik.updatesoftware;

import java.util.HashMap;

import android.content.Context;

public class UpdateManager {
	public UpdateManager(Context context, HashMap<String, String> hashMap) {
	}

	public void showNoticeDialog() {
	}
}
