/*
 * An information page titled "下载地址" whose content text is the fixed string returned by content.
 */
package com.cyvevik.th_mobile_app3;

// 下载地址界面：显示软件更新的下载地址（version.xml 所在目录）
public class DownAddressActivity extends InfoPageActivity {

	public DownAddressActivity() {
		super("下载地址");
	}

	@Override
	protected String content() {
		return "http://update.example:7070/Android_App_HD/";
	}
}
