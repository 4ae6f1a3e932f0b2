package com.cyvevik.zxingqrcode.Zxing;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
