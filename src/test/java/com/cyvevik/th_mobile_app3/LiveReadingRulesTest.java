/*
 * Builds reading frames with Gateway.readingFrame and passes them as hex straight to
 * THDataDealMethod.dealNowNodesData. It then reads the rows this leaves in
 * BluetoothLeService.node, checking alarm codes and the rule that drops a temperature too far from
 * the one shown. A last test checks IPAddressUtils.int2ip.
 */
package com.cyvevik.th_mobile_app3;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.cyvevik.util.DataUtil;
import com.example.bluetoothlegatt.BluetoothLeService;
import com.example.bluetoothlegatt.THDataDealMethod;

import stubs.gateway.Gateway;

/** The rules of the live path that the home grid rests on, and the address format. */
public class LiveReadingRulesTest extends AppTestBase {
	/**
	 * JUnit builds a new instance for each test, so every test gets its own deal.
	 */
	private final THDataDealMethod deal = new THDataDealMethod();

	private void live(String probeNo, double tem, double hem, double vol) {
		byte[] frame = Gateway.readingFrame(probeNo, new Date(), tem, hem, vol, 200);
		// The current time makes the frame count as a live reading for the grid's rows.
		deal.dealNowNodesData(DataUtil.bytesToHexString(frame), RuntimeEnvironment.getApplication());
	}

	private static HashMap<String, String> row(String probeNo) {
		// Looks a row up by its "no" key; a missing row fails the test through the AssertionError
		// below.
		for (HashMap<String, String> row : BluetoothLeService.node) {
			if (probeNo.equals(row.get("no"))) {
				return row;
			}
		}
		throw new AssertionError("no row for " + probeNo);
	}

	@Test
	public void bothOutOfRangeGiveCodeThreeAndLowVoltageWins() {
		seedCar("0"); // thresholds 2~8 ℃, 10~90 %
		live("1000000001", 9.5, 95.0, 3.3);
		live("1000000002", 9.5, 95.0, 2.3);

		// With both temperature and humidity out of range the code is 3; at 2.3 V the low-voltage
		// code 6 replaces it.
		assertEquals("3", row("1000000001").get("alarmstate"));
		assertEquals("温湿度报警 ", row("1000000001").get("state"));
		assertEquals("6", row("1000000002").get("alarmstate"));
		assertEquals("电量过低 ", row("1000000002").get("state"));
	}

	@Test
	public void readingMoreThanTenDegreesFromTheShownOneIsDropped() {
		seedCar("0");
		live("1000000001", 5.0, 50.0, 3.3);
		// 15.5 is 10.5 above the shown 5.0, so it is dropped. 16.0 is dropped too, which shows a
		// dropped value never becomes the new reference: otherwise 16.0 would be only 0.5 away
		// from it.
		live("1000000001", 15.5, 50.0, 3.3);
		assertEquals("5.0", row("1000000001").get("tem"));
		live("1000000001", 16.0, 50.0, 3.3);
		assertEquals("5.0", row("1000000001").get("tem"));
	}

	@Test
	public void ipv4AddressKeepsItsDots() {
		// The lowest byte becomes the first part of the address: 0xC0 is 192, 0xA8 is 168, 0x01 is
		// 1 and 0x05 is 5.
		assertEquals("192.168.1.5", IPAddressUtils.int2ip(0x0501A8C0));
	}
}
