package com.cyvevik.th_mobile_app3;

import java.util.ArrayList;
import java.util.HashMap;

import android.support.v4.app.FragmentActivity;

public class OrderSignFragmentActivity extends FragmentActivity {
	public static ArrayList<HashMap<String, Object>> thData = null;
}
