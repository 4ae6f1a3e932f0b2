package com.cyvevik.th_mobile_app3;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.host.AndroidHost;

public class SmokeTest extends AppTestBase {
	@Test
	public void homeStarts() {
		AndroidHost.bindBluetoothLeService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertNotNull(a.findViewById(R.id.gv_run));
	}
}
