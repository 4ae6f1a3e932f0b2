/*
 * Shows the app's own versionName as the body of the page titled 版本说明. If the package lookup
 * fails, the page reads just "当前版本：" with a blank version.
 */
package com.cyvevik.th_mobile_app3;

import android.content.pm.PackageManager.NameNotFoundException;

// 版本说明界面：显示本软件的版本
public class VersionmoreActivity extends InfoPageActivity {

	public VersionmoreActivity() {
		super("版本说明");
	}

	@Override
	protected String content() {
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "当前版本：" + version;
	}
}
