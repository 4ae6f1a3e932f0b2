/*
 * Drives the home screen against a simulated BLE gateway and the shared server. start stores the
 * configuration as a download would, opens the home screen and waits for the gateway connection.
 * Gateway notifications then feed the live grid, and choose presses buttons in the send-state
 * popup and confirms them. Each test checks what the app wrote to the gateway's characteristics,
 * what the server received and what the screen shows. The gateway field is set in each test, by
 * start or by Gateway.install, before the field is used.
 */
package com.cyvevik.th_mobile_app3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.cyvevik.biz.WebService;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.cyvevik.util.DataUtil;
import com.example.bluetoothlegatt.BluetoothLeService;
import com.example.bluetoothlegatt.NotityService;

import stubs.gateway.Gateway;
import stubs.host.AndroidHost;
import stubs.host.StartApp;

/** The home screen's jobs with the BLE gateway (issue 4) and the app's start (issue 2). */
public class GatewayJobsTest extends AppTestBase {
	/**
	 * The address start installs the gateway at; the first-start test expects it to end up in
	 * strBluetoothAddr.
	 */
	private static final String ADDRESS = "00:11:22:33:44:55";

	private Gateway gateway;

	@Test
	public void firstStartFindsGatewayAndDownloadsConfiguration() {
		// Gives the first probe a fractional minimum temperature, so the control frame below shows
		// how that value is sent.
		server.probes.get(0).put("Node_MinTem", "-2.7");
		gateway = Gateway.install(ADDRESS);
		AndroidHost.bindBluetoothLeService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first start runs on mChangeEquipThread, and the field is read again on every poll;
		// when that thread ends, the gateway has been found and the configuration downloaded.
		waitFor("the first start", 25000, () -> {
			Thread firstStart = a.mChangeEquipThread;
			return !firstStart.isAlive();
		});
		idle();

		assertEquals("GW0001", SysParameter.strEquip_No);
		assertEquals("1001", SysParameter.strEquip_ID);
		assertEquals(ADDRESS, SysParameter.strBluetoothAddr);
		assertEquals("TESTCAR01", text(a, R.id.tv_CarNo));
		assertEquals(2, SysParameter.listNodeInfo.size());
		// Three writes to 0xfff8 are expected: a single byte 1, then one frame for each of the two
		// probes.
		List<byte[]> control = gateway.written(0xfff8);
		assertEquals(3, control.size());
		assertArrayEquals(new byte[] {1}, control.get(0));
		// The probe number 1000000001 fits in four bytes as an unsigned value and fills the first
		// four bytes of the first probe's frame.
		assertArrayEquals(DataUtil.intToFourByteArray(1000000001L), Arrays.copyOf(control.get(1), 4));
		// Bytes 6 and 7 hold the minimum as a signed big-endian 16-bit whole number: -3 is 0xFFFD.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFD }, Arrays.copyOfRange(control.get(1), 6, 8)); // -2.7 → -3

		gateway.notifyReading("1000000001", 5.0, 60.0, 3.3, 200);
		gateway.notifyReading("1000000002", 6.0, 60.0, 3.3, 200);
		// gv is the home screen's static grid, and it gains one child for each probe that has
		// reported.
		waitFor("the probes on the grid", 5000, () -> MainActivity.gv.getChildCount() == 2);
		assertEquals("Front", text(MainActivity.gv.getChildAt(0), R.id.name));
		assertEquals("Rear", text(MainActivity.gv.getChildAt(1), R.id.name));
	}

	@Test
	public void liveReadingsShowOnTheGridWithTheirAlarmState() {
		start(false);
		gateway.notifyReading("1000000001", 5.2, 61.0, 3.3, 200);
		gateway.notifyReading("1000000002", 9.5, 58.0, 3.1, 180);
		waitFor("the readings on the grid", 5000, () -> MainActivity.gv.getChildCount() == 2);

		View front = MainActivity.gv.getChildAt(0);
		View rear = MainActivity.gv.getChildAt(1);
		assertEquals("5.2", text(front, R.id.tem));
		assertEquals("61.0", text(front, R.id.hem));
		// Front's 5.2 lies within its thresholds, while rear's 9.5 is above them. The state text
		// can carry a trailing space, which is why the rear check trims it.
		assertEquals("正常", text(front, R.id.state));
		assertEquals("9.5", text(rear, R.id.tem));
		assertEquals("温度报警", text(rear, R.id.state).trim());
	}

	@Test
	public void tripStartsAndEnds() {
		MainActivity a = start(false);

		// Pressing send the first time starts a trip: car state 0 reaches the server and a start
		// frame goes to 0xfff3.
		choose(a, R.id.send);
		waitFor("the trip on the server", 10000, () -> server.carStates.contains("0"));
		byte[] start = last(gateway.written(0xfff3));
		// The first four bytes carry the batch number. A value such as 2612150842 is larger than
		// Integer.MAX_VALUE, so getInt alone would give a negative number; the 0xFFFFFFFFL mask
		// reads it as unsigned.
		assertEquals(Long.parseLong(SysParameter.strBatchNo), ByteBuffer.wrap(start).getInt() & 0xFFFFFFFFL);
		// Byte 4 is the job code: 1 starts a trip and 4 ends it, while the unloading test expects
		// 2 and 3.
		assertEquals(1, start[4]);
		assertEquals(SysParameter.strBatchNo, server.sendRecords.get(server.sendRecords.size() - 1).get("SendRecord_LotNumber"));
		waitFor("the sending button", 2000, () -> "监控中".equals(text(a, R.id.btn_sendstate)));

		// Pressing send again during the trip ends it, with car state 1 on the server.
		choose(a, R.id.send);
		waitFor("the trip's end on the server", 10000, () -> server.carStates.contains("1"));
		assertEquals(4, last(gateway.written(0xfff3))[4]);
		assertEquals("false", SysParameter.strIsSending);
		waitFor("the idle button", 2000, () -> "发货状态".equals(text(a, R.id.btn_sendstate)));
	}

	@Test
	public void unloadingStartsAndEnds() {
		// The car is already sending here, because unloading is offered during a trip.
		MainActivity a = start(true);

		choose(a, R.id.unload);
		waitFor("the unloading on the server", 10000, () -> server.carStates.contains("2"));
		assertEquals(2, last(gateway.written(0xfff3))[4]);
		assertEquals(1, server.unloadRecords.size());
		waitFor("the unloading button", 2000, () -> "卸货中".equals(text(a, R.id.btn_sendstate)));

		choose(a, R.id.unload);
		waitFor("the unloading's end on the server", 10000, () -> server.carStates.contains("0"));
		assertEquals(3, last(gateway.written(0xfff3))[4]);
		assertTrue(server.unloadRecords.get(0).get("UnLoadRecord_EndTime").length() > 0);

		// the unloading alert: a second start keeps its one thread, and destroy ends it
		Supplier<Long> alertThreads = () -> Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getClass().getName().endsWith("NotityService$DealThread")).count();
		long before = alertThreads.get();
		// Two start commands on one service must add only one thread, and destroy must let that
		// thread end.
		ServiceController<NotityService> alert = Robolectric.buildService(NotityService.class).create()
				.startCommand(0, 1).startCommand(0, 2);
		assertEquals(before + 1, (long) alertThreads.get());
		alert.destroy();
		waitFor("the alert thread ended", 2000, () -> alertThreads.get() == before);
	}

	@Test
	public void tripReadingsReachTheServerThroughX81() {
		start(true);
		// The last upload was two minutes ago, so the next reading is due.
		SysParameter.UpdataDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - 120000));
		gateway.notifyReading("1000000001", 5.2, 61.0, 3.3, 200);
		waitFor("the X81 upload", 10000, () -> !server.readings.isEmpty());

		Map<String, String> r = server.readings.get(0);
		assertEquals("X81", r.get("Source"));
		assertEquals("1001", r.get("CarID"));
		assertEquals("2001", r.get("NodeID"));
		assertEquals(5.2, Double.parseDouble(r.get("Tem")), 0.001);

		// an order the server missed goes up once, however many readings follow
		SQLite sqLite = SQLite.getInstance(RuntimeEnvironment.getApplication());
		// The order is stored locally and listed in the failed-upload table, so the next due
		// upload is expected to resend it.
		sqLite.addOrderInfo("9000009", "0", "0", "-1");
		sqLite.insertOrderInfoToFailTb("9000009", "0", "-1", "2026-12-15 08:30:00");
		// Both readings arrive while the server is held, so both are handled before the first
		// resend is answered. Even then, RevOldBatchOrderData must be called only once.
		synchronized (server) { // the server answers once both readings are in
			gateway.notifyReading("1000000001", 5.3, 61.0, 3.3, 200);
			gateway.notifyReading("1000000002", 5.4, 61.0, 3.3, 200);
			waitFor("both readings", 5000, () -> BluetoothLeService.node.size() == 2
					&& "5.4".equals(BluetoothLeService.node.get(1).get("tem")));
		}
		waitFor("the order sent", 10000, () -> !sqLite.existFailOrderNo("9000009"));
		// Counts every operation the server logged for this method during the test.
		assertEquals(1, server.operations.stream().filter(o -> o.startsWith("RevOldBatchOrderData")).count());
	}

	@Test
	public void historyFramesAreStoredOncePerProbeInTwoMinutes() {
		start(false);
		// The frame times are t, t+60 s and t+150 s. With one record kept per probe per two
		// minutes, the 60 s frame is dropped and the 150 s frame is kept, which gives the 2
		// checked below.
		long t = System.currentTimeMillis() - 3600000;
		for (long offset : new long[] { 0, 60000, 150000 }) {
			gateway.notify(Gateway.HISTORY, Gateway.readingFrame("1000000001", new Date(t + offset), 5.0, 60.0, 3.3, 200));
		}
		SQLite sqLite = SQLite.getInstance(RuntimeEnvironment.getApplication());
		// Probe two's frame is sent last, so waiting for its series also covers the frames sent
		// before it.
		gateway.notify(Gateway.HISTORY, Gateway.readingFrame("1000000002", new Date(t + 30000), 6.0, 60.0, 3.3, 200));
		waitFor("history stored", 10000, () -> sqLite.getLocationDataSeries("1000000002") != null);
		idle();
		assertEquals(2, sqLite.getLocationDataSeries("1000000001")[0][0].getItemCount());
		// each probe's record keeps its own time
		assertEquals((t + 30000) / 60000, (long) sqLite.getLocationDataSeries("1000000002")[0][0].getX(0) / 60000);
	}

	@Test
	public void appStartedAsTheHostDoesShowsTheHomeScreen() {
		// StartApp.launch runs the app's normal start with the gateway at
		// StartApp.GATEWAY_ADDRESS; the checks cover the state the home screen first shows.
		MainActivity a = StartApp.launch(Gateway.install(StartApp.GATEWAY_ADDRESS));

		assertEquals("TESTCAR01", text(a, R.id.tv_CarNo));
		assertEquals("电量100%", text(a, R.id.txt_vol));
		assertEquals("丨车门(N/A)", text(a, R.id.tv_doorstate));
		GridView grid = a.findViewById(R.id.gv_run);
		assertEquals(2, grid.getChildCount());
		assertEquals("1000000001", text(grid.getChildAt(0), R.id.no));
		assertEquals("5.0", text(grid.getChildAt(0), R.id.tem));
		assertEquals("发货状态", text(a, R.id.btn_sendstate));
		assertEquals("设置", text(a, R.id.btn_set));
		assertTrue(a.findViewById(R.id.btn_ordermanage).isShown());
	}

	/**
	 * Configures the app for the server stand-in's equipment and gateway (as a download does),
	 * sending or not, then starts the home screen connected to the gateway.
	 */
	private MainActivity start(boolean sending) {
		// The gateway is installed before the service is bound and the screen built, so the
		// connection attempt finds it.
		gateway = Gateway.install(ADDRESS);
		SQLite sqLite = SQLite.getInstance(RuntimeEnvironment.getApplication());
		WebService webService = new WebService("GW0001", SysParameter.strWebserviceUrl);
		SysParameter.strBluetoothAddr = ADDRESS;
		// This call goes to the shared server through the proxy. The returned map then gets the
		// URL and, for a car that is sending, the trip fields before it is stored.
		HashMap<String, String> equip = webService.GetEquipInforByEquipNo("GW0001");
		equip.put("WebserviceUrl", SysParameter.strWebserviceUrl);
		if (sending) {
			equip.put("IsSending", "true");
			equip.put("BatchNo", "2612150842");
			equip.put("SendDate", "2026-12-15 08:30:00");
		}
		sqLite.UpdateEquitData(equip);
		// initSysParameter must come before UpdateNodeData, which uses the strEquip_ID it loads.
		sqLite.initSysParameter();
		sqLite.UpdateNodeData(webService.GetNodeInfo(SysParameter.strEquip_ID));

		AndroidHost.bindBluetoothLeService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting for the connection makes sure later notifications reach the app.
		waitFor("the gateway connection", 5000, gateway::isConnected);
		return a;
	}

	/** Opens the send-state popup, presses its button and confirms the dialog. */
	private static void choose(MainActivity a, int button) {
		a.findViewById(R.id.btn_sendstate).performClick();
		// The popup and the dialog are taken as the latest ones recorded, so no other popup or
		// dialog may open between these steps.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static byte[] last(List<byte[]> values) {
		// Throws on an empty list, so a check on a write that never happened fails here.
		return values.get(values.size() - 1);
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void homeKeyShowsLiveReadingsInAFloatingWindow() {
		MainActivity home = start(false);
		gateway.notifyReading("1000000001", 5.0, 60.0, 3.3, 200);
		waitFor("the reading on the grid", 5000, () -> MainActivity.gv.getChildCount() == 1);
		// Overlay drawing is allowed, so the home key can show the floating window.
		ShadowSettings.setCanDrawOverlays(true);
		// The app treats this broadcast with the reason "homekey" as the home key being pressed.
		home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));

		ShadowWindowManagerImpl wm = Shadow.extract(home.getApplication().getSystemService(Context.WINDOW_SERVICE));
		Supplier<Stream<TextView>> windows = () -> wm.getViews().stream()
				.filter(v -> v instanceof TextView).map(v -> (TextView) v);
		// The window reads "name temperature℃ humidity%", built from the reading sent above.
		waitFor("the floating window", 5000, () -> windows.get().anyMatch(
				v -> "Front 5.0℃ 60.0%".equals(v.getText().toString())));

		// Tapping the window removes it and starts MainActivity again. The second home key must
		// then show exactly one window.
		windows.get().findFirst().get().performClick();
		waitFor("the window gone", 5000, () -> windows.get().count() == 0);
		assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		waitFor("the floating window again", 5000, () -> windows.get().count() > 0);
		assertEquals(1, windows.get().count());
	}

	@Test
	public void locationFixReachesTheServerAsAGpsPoint() {
		MainActivity home = StartApp.launch(Gateway.install(StartApp.GATEWAY_ADDRESS));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		// The simulated fix is delivered to the app's location listener, which sends the point to
		// the server with the car id.
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor("the GPS point", 10000, () -> !server.gpsPoints.isEmpty());
		assertEquals("1001", server.gpsPoints.get(0).get("Equip_ID"));
		assertEquals("31.25", server.gpsPoints.get(0).get("Latitude"));
	}
}
