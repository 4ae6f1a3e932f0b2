/*
 * A page showing only the title "常见问题", the back button and the base class's empty content.
 */
package com.cyvevik.th_mobile_app3;

// 常见问题界面（仅标题和返回）
public class CommProblemActivity extends InfoPageActivity {

	public CommProblemActivity() {
		super("常见问题");
	}
}
