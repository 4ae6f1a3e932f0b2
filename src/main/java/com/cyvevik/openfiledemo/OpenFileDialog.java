package com.cyvevik.openfiledemo;

import java.util.Map;

import android.app.Dialog;
import android.content.Context;

public class OpenFileDialog {
	public static Dialog createDialog(int id, Context context, String title, CallbackBundle callback, String suffix, Map<String, Integer> images) {
		return new Dialog(context);
	}
}
