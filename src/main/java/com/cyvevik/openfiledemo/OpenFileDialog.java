/*
 * Builds a dialog for choosing a folder. The FileSelectView list starts at the external storage
 * directory and shows rows for the filesystem root and the parent, then subfolders, then files
 * whose names match the suffix list. Tapping a folder moves into it. The dialog buttons read the
 * view's current path and hand a Bundle to the caller's CallbackBundle.
 */
package com.cyvevik.openfiledemo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cyvevik.th_mobile_app3.R;

/**
 * 文件夹选择对话框：浏览目录（根目录、上一级、文件夹、符合后缀的文件），按“确定”以当前文件夹回调 path。
 */
public class OpenFileDialog {
	public static Dialog createDialog(int id, Context context, String title, final CallbackBundle callback, String suffix, Map<String, Integer> images) {
		final FileSelectView fileView = new FileSelectView(context, suffix, images);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(fileView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bundle = new Bundle();
				// OK sends isClose "false" together with the folder currently shown, not a chosen
				// file.
				bundle.putString("isClose", "false");
				bundle.putString("path", fileView.path);
				callback.callback(bundle);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bundle = new Bundle();
				// Cancel sends only isClose "true", so the caller finds no "path" key in that
				// case.
				bundle.putString("isClose", "true");
				callback.callback(bundle);
			}
		});
		return builder.create();
	}

	/** 目录列表，点文件夹（或根目录、上一级）进入该目录 */
	static class FileSelectView extends ListView implements AdapterView.OnItemClickListener {
		String path = Environment.getExternalStorageDirectory().getPath();
		private String[] suffixes;
		private Map<String, Integer> images;
		private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		FileSelectView(Context context, String suffix, Map<String, Integer> images) {
			super(context);
			// Suffixes are lower-cased and split on ";", e.g. ".TXT;.log" gives [".txt", ".log"].
			// matches lower-cases each file name the same way, so the test ignores case.
			this.suffixes = suffix.toLowerCase().split(";");
			this.images = images;
			setOnItemClickListener(this);
			refreshFileList();
		}

		private void addItem(String name, String filePath, String imageKey) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", name);
			map.put("path", filePath);
			// Icons are looked up by key: "/" for root, ".." for parent, "." for folders and ".*"
			// for files. A key missing from images gives a null image value.
			map.put("img", images.get(imageKey));
			list.add(map);
		}

		private void refreshFileList() {
			list.clear();
			File dir = new File(path);
			// At the filesystem root getParent is null, so the root and parent rows are left out
			// there.
			if (dir.getParent() != null) {
				addItem("/", "/", "/");
				addItem("..", dir.getParent(), "..");
			}
			File[] files = dir.listFiles();
			// listFiles gives null for an unreadable or missing folder. Replacing it with an empty
			// array keeps the loops below working, so only the navigation rows appear.
			if (files == null) {
				files = new File[0];
			}
			// The files are sorted once and walked twice, so all folders come before matching
			// files and each group keeps sorted order.
			Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory()) {
					addItem(f.getName(), f.getPath(), ".");
				}
			}
			for (File f : files) {
				if (f.isFile() && matches(f.getName())) {
					addItem(f.getName(), f.getPath(), ".*");
				}
			}
			setAdapter(new SimpleAdapter(getContext(), list, R.layout.filedialogitem,
					new String[] { "img", "name" }, new int[] { R.id.filedialogitem_img, R.id.filedialogitem_name }));
		}

		private boolean matches(String name) {
			String lower = name.toLowerCase();
			for (String s : suffixes) {
				// An entry of ".*" accepts every file. Empty entries, such as one left by a
				// trailing ";", are skipped, because endsWith("") would match every name.
				if (s.equals(".*") || (!s.equals("") && lower.endsWith(s))) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			File f = new File((String) list.get(position).get("path"));
			// Tapping a file does nothing. Only folders, the root row and the parent row change
			// path and rebuild the list.
			if (f.isDirectory()) {
				path = f.getPath();
				refreshFileList();
			}
		}
	}
}
