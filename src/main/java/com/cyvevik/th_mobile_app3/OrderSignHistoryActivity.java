package com.cyvevik.th_mobile_app3;

import android.app.Activity;

public class OrderSignHistoryActivity extends Activity {
}
