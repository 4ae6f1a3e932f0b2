/*
 * A page showing only the title "固件升级", the back button and the base class's empty content.
 */
package com.cyvevik.th_mobile_app3;

// 网关固件升级界面（仅标题和返回）
public class FirmwareUpdateActivity extends InfoPageActivity {

	public FirmwareUpdateActivity() {
		super("固件升级");
	}
}
