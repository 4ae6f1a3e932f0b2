package com.cyvevik.th_mobile_app3;

import android.support.v4.app.Fragment;

public class SearchNodeFragment extends Fragment {
}
