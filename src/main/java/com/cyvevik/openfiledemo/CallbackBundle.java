/*
 * Single-method callback that hands a Bundle to the implementer.
 */
package com.cyvevik.openfiledemo;

import android.os.Bundle;

public interface CallbackBundle {
	public abstract void callback(Bundle bundle);
}
