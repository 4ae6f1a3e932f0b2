/*
 * Drives the gateway settings screen through AppTestBase.download against the shared server. It
 * checks what a download leaves in SysParameter, on the screen and in the database, then covers an
 * unknown equipment number and an empty one.
 */
package com.cyvevik.th_mobile_app3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.cyvevik.model.NodeModel;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;


/** The gateway settings screen's configuration download against the server stand-in. */
public class GatewayDownloadTest extends AppTestBase {


	@Test
	public void downloadFillsConfigurationProbesAndTripOrders() {
		// The later checks on strIsSending and the batch number depend on the server reporting
		// this car state.
		server.equip.put("Car_State", "0");
		// One stored reading for car 1001 and probe 2001, which later shows up as the single item
		// in probe 1000000001's series.
		server.readings.add(Map.of("CarID", "1001", "NodeID", "2001", "Tem", "4.5", "Hem", "50.0", "Vol", "3.3",
				"RSSI", "200", "Date", "2026-12-15 08:40:00", "IsAlarm", "0"));
		EquipSetActivity a = download("GW0001", server.baseUrl());
		waitFor("获取成功", 10000, () -> ShadowToast.showedToast("获取成功"));

		assertEquals("1001", SysParameter.strEquip_ID);
		assertEquals("TESTCAR01", SysParameter.strEquip_Name);
		assertEquals(server.baseUrl(), SysParameter.strWebserviceUrl);
		assertEquals("true", SysParameter.strIsSending);
		assertEquals("2612150842", SysParameter.strBatchNo);
		assertEquals("TESTCAR01", ((EditText) a.findViewById(R.id.equipset_carno)).getText().toString());
		assertEquals(2, SysParameter.listNodeInfo.size());
		NodeModel front = SysParameter.listNodeInfo.get(0);
		assertEquals("1000000001", front.getmNode_No());
		assertEquals("2001", front.getmNode_ID());
		SQLite db = SQLite.getInstance(a);
		assertTrue(db.existOrderNo("ORD0001"));
		assertTrue(db.existOrderNo("ORD0002"));
		// the trip's readings come down with it
		waitFor("the trip's readings", 10000, () -> db.getLocationDataSeries("1000000001") != null);
		assertEquals(1, db.getLocationDataSeries("1000000001")[0][0].getItemCount());
	}

	@Test
	public void unknownNumberFails() {
		download("GW9999", server.baseUrl());
		waitFor("获取失败", 10000, () -> "获取失败".equals(ShadowToast.getTextOfLatestToast()));
		// For a number the server does not know, the car id stays at its restored null.
		assertNull(SysParameter.strEquip_ID);
	}

	@Test
	public void emptyNumberIsRefused() {
		download("", server.baseUrl());
		// Nothing runs in the background in this case, so one pass of the main looper is enough
		// for the toast.
		idle();
		assertEquals("请输入设备编号", ShadowToast.getTextOfLatestToast());
		// An empty operations list shows the screen refused the input before any call to the
		// server.
		assertTrue(server.operations.isEmpty());
	}
}
