/*
 * Plain holder bundling one TextView and one ImageView in package-private fields.
 */
package com.cyvevik.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class HolderView {  
	TextView textView;  
	ImageView imageView;  
}
