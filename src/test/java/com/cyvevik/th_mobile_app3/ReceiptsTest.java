/*
 * Robolectric tests of the receipt flows: the history tab of OrderSignFragmentActivity, order
 * picking through the car and box print screens, PrintPreviewActivity, and the Bluetooth printer
 * screens. History receipts draw on the fake server's readings, while trip receipts draw on
 * locationDataSave rows in the local store. The helpers chain screens by taking the next started
 * intent from a shadow, building the target activity with it, and passing its result back with
 * receiveResult. Receipt text is read from the IntentData singleton, exported or shared PDFs are
 * read back with PdfTextExtractor, and printed bytes come from the shadow socket's sink.
 * Background workers finish off the main thread, so tests poll with waitFor.
 */
package com.cyvevik.th_mobile_app3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Environment;
import android.os.Parcel;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvevik.model.IntentData;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXFileObject;

import stubs.gateway.Gateway;
import stubs.host.StartApp;

/** Receipts: history page, print preview, Bluetooth printer, PDF export and WeChat share (issue 8). */
public class ReceiptsTest extends AppTestBase {
	/**
	 * Saved as the app's printer and made bonded by pairedPrinter.
	 */
	private static final String PRINTER = "00:11:22:33:44:55";
	/**
	 * Second printer that is discovered and picked; it must replace PRINTER in the store.
	 */
	private static final String OTHER_PRINTER = "00:11:22:33:44:66";

	@Test
	public void historyPointPreviewPrintsOnPairedPrinter() throws Exception {
		SQLite sqLite = seedCar("0");
		sqLite.updatePrintBluetoothAddr(PRINTER);
		sqLite.initSysParameter();
		PipedInputStream sink = pairedPrinter();
		// Node IDs 2001 and 2002 fill the T1 and T2 columns; the third reading is for 2001 again,
		// five minutes after its first.
		server.readings.add(reading("2001", "3.5", "2026-12-15 08:31:00"));
		server.readings.add(reading("2002", "4.1", "2026-12-15 08:32:00"));
		server.readings.add(reading("2001", "3.6", "2026-12-15 08:36:00"));
		OrderSignFragmentActivity host = openHistory();
		assertEquals(Color.WHITE, ((TextView) host.findViewById(R.id.et_his_orderno)).getCurrentTextColor());
		pickTime(host, R.id.et_his_printbegintime, "2026-12-15 08:00");
		pickTime(host, R.id.et_his_printendtime, "2026-12-15 09:00");
		host.findViewById(R.id.btn_his_printpreview).performClick();
		PrintPreviewActivity preview = openPreview(host);

		// The picked begin time reaches the server as strBegin of GetPointTemPrintContentStr, in
		// minutes.
		assertEquals("2026-12-15 08:00", server.lastRequest.get("GetPointTemPrintContentStr").get("strBegin"));
		// Row 2 of the static thData holds the first readings: 2001's 3.5 in T1 and 2002's 4.1 in
		// T2.
		assertEquals("3.5", OrderSignFragmentActivity.thData.get(2).get("T1"));
		assertEquals("4.1", OrderSignFragmentActivity.thData.get(2).get("T2"));
		// The reading at 08:36 lands on the 08:35 line, and 2002 has no reading there, so its
		// column prints "--".
		assertTrue(IntentData.getInstance().getSTR_DATA().contains("08:35 3.6 --\n"));

		preview.findViewById(R.id.btn_okprint).performClick();
		// The print is written to the shadow socket, so the test waits until bytes reach the sink
		// and reads exactly that many.
		waitFor("printed text", 5000, () -> available(sink) > 0);
		byte[] printed = new byte[available(sink)];
		sink.read(printed);
		// The printer receives the preview text plus one newline, encoded as GBK.
		assertEquals(IntentData.getInstance().getSTR_DATA() + "\n", new String(printed, Charset.forName("GBK")));

		// a query that gets no answer: its PDF text holds no earlier rows and one footer
		try (ServerSocket closed = new ServerSocket(0)) {
			// A port that was bound and then closed has no listener, so the next query fails to
			// connect.
			SysParameter.strWebserviceUrl = "http://127.0.0.1:" + closed.getLocalPort();
		}
		host.findViewById(R.id.btn_his_printpreview).performClick();
		openPreview(host);
		String pdf = IntentData.getInstance().getSTR_PDFDATA();
		// When the query fails, the PDF must keep the header but hold none of the earlier 3.5
		// rows, and 签收人 must appear once, with its first and last index equal.
		assertTrue(pdf, pdf.contains("运单号") && !pdf.contains("3.5") && pdf.indexOf("签收人") == pdf.lastIndexOf("签收人"));
	}

	@Test
	public void ordersRestoredAtFirstStartArePrintable() {
		// The server equipment state is set before launch, since StartApp.launch runs the first
		// start that restores orders.
		server.equip.put("Car_State", "0");
		MainActivity home = StartApp.launch(Gateway.install(StartApp.GATEWAY_ADDRESS));
		home.findViewById(R.id.btn_ordersign).performClick();
		OrderSignFragmentActivity host = Robolectric.buildActivity(OrderSignFragmentActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		GridView orders = (GridView) host.findViewById(R.id.gv_ordersign);
		assertEquals("ORD0001", ((Map<?, ?>) orders.getAdapter().getItem(1)).get("OrderNo"));
		assertEquals("ORD0002", ((Map<?, ?>) orders.getAdapter().getItem(2)).get("OrderNo"));
		// Clicking by position with a null view ticks the orders at rows 1 and 2.
		orders.performItemClick(null, 1, 1);
		orders.performItemClick(null, 2, 2);
		host.findViewById(R.id.btn_ordersign_print).performClick();
		THCarDataPrintActivity print = Robolectric.buildActivity(THCarDataPrintActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		print.findViewById(R.id.btn_printpreview).performClick();
		PrintPreviewActivity preview = openPreview(print);
		// The car receipt shows picked order numbers joined by a comma.
		assertEquals("ORD0001,ORD0002", ((TextView) preview.findViewById(R.id.tv_ordernos)).getText().toString());
	}

	@Test
	public void historyAveragePreviewExportedAsPdf() throws Exception {
		seedCar("0");
		server.readings.add(reading("2001", "3.5", "2026-12-15 08:31:00"));
		server.readings.add(reading("2002", "4.1", "2026-12-15 08:32:00"));
		server.readings.add(reading("2001", "3.6", "2026-12-15 08:36:00"));
		ActivityController<OrderSignFragmentActivity> left = history();
		OrderSignFragmentActivity host = left.get();
		pickTime(host, R.id.et_his_printbegintime, "2026-12-15 08:00");
		pickTime(host, R.id.et_his_printendtime, "2026-12-15 09:00");
		((TextView) host.findViewById(R.id.et_his_orderno)).setText("WB5401");
		// Position 1 of the print type spinner selects the averaged receipt, which the preview
		// labels 平均温度.
		select(host, R.id.spr_his_printtype, 1);
		host.findViewById(R.id.btn_his_printpreview).performClick();
		PrintPreviewActivity preview = openPreview(host);

		assertEquals("平均温度", ((TextView) preview.findViewById(R.id.tv_printtype)).getText().toString());
		Map<?, ?> row = (Map<?, ?>) ((GridView) preview.findViewById(R.id.gv_printdata)).getAdapter().getItem(2);
		// Averaged rows are keyed by the start of the slot: readings at 08:31, 08:32 and 08:36
		// give a first row at 08:30.
		assertEquals("08:30", row.get("Date1"));
		assertEquals("3.8", row.get("T1"));
		assertEquals("3.6", row.get("T2"));

		String pdf = pdfText(export(preview));
		// The PDF carries the order number typed into et_his_orderno and the same 08:30 row as the
		// grid.
		assertTrue(pdf, pdf.contains("运单号 WB5401"));
		assertTrue(pdf, pdf.contains("08:30 3.8"));

		// the page is left while the receipt is built: no preview opens and nothing crashes
		previewThenLeave(left, "getDataThread");
		idle();
		// idle runs any posted work first, and no preview intent may have been started after the
		// host was destroyed.
		assertEquals(null, shadowOf(host).peekNextStartedActivity());
	}

	@Test
	public void historyA4ReportDownloadedAsPdf() throws Exception {
		seedCar("0");
		server.readings.add(reading("2001", "3.5", "2026-12-15 08:31:00"));
		OrderSignFragmentActivity host = openHistory();
		pickTime(host, R.id.et_his_printbegintime, "2026-12-15 08:00");
		pickTime(host, R.id.et_his_printendtime, "2026-12-15 09:00");
		// Position 1 of the page type spinner switches from the preview to a downloaded A4 report.
		select(host, R.id.spr_his_printpagetype, 1);
		host.findViewById(R.id.btn_his_printpreview).performClick();
		waitFor("PDF viewer", 10000, () -> shadowOf(host).peekNextStartedActivity() != null);

		Intent view = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The report opens as an ACTION_VIEW of application/pdf on a local file, whose text must
		// hold the 08:30 row.
		assertTrue(pdfText(new File(view.getData().getPath())).contains("08:30  3.5"));

		// without the equipment number nothing is downloaded, and the progress dialog closes
		SysParameter.strEquip_No = null;
		// The dialog must close even though no download runs.
		host.findViewById(R.id.btn_his_printpreview).performClick();
		waitFor("the dialog closed", 5000, () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void historyReportWithoutBeginTimeIsRefused() throws Exception {
		seedCar("0");
		ActivityController<OrderSignFragmentActivity> left = history();
		OrderSignFragmentActivity host = left.get();
		pickTime(host, R.id.et_his_printendtime, "2026-12-15 09:00");
		select(host, R.id.spr_his_printpagetype, 1);
		host.findViewById(R.id.btn_his_printpreview).performClick();
		// With no begin time the app shows the download-failed toast, and the server records no
		// report request.
		waitFor("refusal", 10000, () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.reports.isEmpty());

		// the screen is left before the refusal comes: the app doesn't crash
		previewThenLeave(left, "downReportDataThread");
	}

	@Test
	public void carTickedOrdersPreviewExportedAsPdf() throws Exception {
		SQLite sqLite = seedCar("0");
		// Three car orders are added and only A1001 and A1002 are shipped, and readings are then
		// stored 5 and 15 minutes after the trip begins.
		String begin = startTrip(sqLite, "'A1001','A1002'", "A1001", "A1002", "A1003");
		sqLite.locationDataSave("1001", "2001", "3.5", "50.0", "3.0", "200", "0", at(begin, 5), "N/A");
		sqLite.locationDataSave("1001", "2002", "4.1", "50.0", "3.0", "200", "0", at(begin, 5), "N/A");
		sqLite.locationDataSave("1001", "2002", "4.3", "50.0", "3.0", "200", "0", at(begin, 15), "N/A");
		sqLite.updateNodeName("'1000000001','1000000002'", "1,冷柜");
		OrderSignFragmentActivity host = Robolectric.buildActivity(OrderSignFragmentActivity.class).setup().get();
		GridView orders = (GridView) host.findViewById(R.id.gv_ordersign);
		orders.performItemClick(null, 1, 1);
		orders.performItemClick(null, 2, 2);
		host.findViewById(R.id.btn_ordersign_print).performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(THCarDataPrintActivity.class.getName(), started.getComponent().getClassName());
		// The intent passes picked orders as quoted numbers joined by commas in OrderNos and as a
		// pipe-joined list in OrderText.
		assertEquals("'A1001','A1002'", started.getStringExtra("OrderNos"));
		assertEquals("A1001|A1002", started.getStringExtra("OrderText"));
		THCarDataPrintActivity print = Robolectric.buildActivity(THCarDataPrintActivity.class, started).setup().get();
		print.findViewById(R.id.btn_printpreview).performClick();
		PrintPreviewActivity preview = openPreview(print);
		String receipt = IntentData.getInstance().getSTR_DATA();
		assertTrue(receipt, receipt.contains("运单号 A1001,A1002\n"));
		// substring(11, 16) of "yyyy-MM-dd HH:mm:30" is "HH:mm", so this checks the 5-minute line
		// with 3.5 under probe 1 and 4.1 under probe 2.
		assertTrue(receipt, receipt.contains(at(begin, 5).substring(11, 16) + "  3.5   4.1\n"));
		assertTrue(receipt, receipt.contains("         4.3\n")); // probe 1's column stays, blank

		String pdf = pdfText(export(preview));
		assertTrue(pdf, pdf.contains("运单号 A1001,A1002"));
		assertTrue(pdf, pdf.contains("3.5"));
	}

	@Test
	public void boxTickedOrdersPreviewSharedToWeChat() throws Exception {
		// Seeding with "1" makes order picking start THBxoDataPrintActivity instead of the car
		// print screen.
		SQLite sqLite = seedCar("1");
		sqLite.addOrderInfo("B2001", "0", "1", "2001");
		sqLite.addOrderInfo("B2002", "0", "1", "2002");
		String begin = startTrip(sqLite, "'B2001','B2002'");
		sqLite.locationDataSave("1001", "2001", "3.5", "50.0", "3.0", "200", "0", at(begin, 5), "N/A");
		sqLite.locationDataSave("1001", "2002", "4.1", "50.0", "3.0", "200", "0", at(begin, 5), "N/A");
		OrderSignFragmentActivity host = Robolectric.buildActivity(OrderSignFragmentActivity.class).setup().get();
		GridView orders = (GridView) host.findViewById(R.id.gv_ordersign);
		orders.performItemClick(null, 2, 2); // probe 1000000001's order
		orders.performItemClick(null, 4, 4); // probe 1000000002's order
		host.findViewById(R.id.btn_ordersign_print).performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(THBxoDataPrintActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("'B2001','B2002'", started.getStringExtra("OrderNos"));
		// Box receipts also pass the order ids given to addOrderInfo, quoted and joined by commas.
		assertEquals("'2001','2002'", started.getStringExtra("OrderIds"));
		assertEquals("B2001|B2002", started.getStringExtra("OrderText"));
		THBxoDataPrintActivity print = Robolectric.buildActivity(THBxoDataPrintActivity.class, started).setup().get();
		print.findViewById(R.id.btn_printpreview).performClick();
		PrintPreviewActivity preview = openPreview(print);
		// Box receipts show order numbers one per line.
		assertEquals("B2001\nB2002", ((TextView) preview.findViewById(R.id.tv_ordernos)).getText().toString());
		assertTrue(IntentData.getInstance().getSTR_DATA().contains("3.5   4.1\n"));
		// A reading saved after the first preview must appear in the next one, so each preview
		// reads the store again.
		sqLite.locationDataSave("1001", "2002", "4.3", "50.0", "3.0", "200", "0", at(begin, 15), "N/A");
		((TextView) print.findViewById(R.id.et_printbegintime)).setText(at(begin, 10).substring(0, 16));
		print.findViewById(R.id.btn_printpreview).performClick();
		openPreview(print);
		String later = IntentData.getInstance().getSTR_DATA();
		assertTrue(later, later.contains("         4.3\n"));

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// With this package installed, the share button offers the chat share dialog.
		shadowOf(preview.getPackageManager()).installPackage(weChat);
		preview.findViewById(R.id.btn_share).performClick();
		shadowOf(alert("分享到微信")).clickOnItem(0);
		// The share request is read from the static lastRequest of WXAPIFactory; item 0 of the
		// dialog sends to a session, and the shared file must be a readable PDF holding 3.5.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		String pdf = pdfText(new File(((WXFileObject) req.message.mediaObject).filePath));
		assertTrue(pdf, pdf.contains("3.5"));
	}

	@Test
	public void unreachablePrinterReplacedByOnePickedInBluetoothPrint() throws Exception {
		SQLite sqLite = seedCar("0");
		sqLite.updatePrintBluetoothAddr(PRINTER);
		sqLite.initSysParameter();
		pairedPrinter();
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
				.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// Connecting a socket for PRINTER throws, so printing fails with the
		// printer-connection-failed alert.
		shadowOf(socket).setConnectException(new IOException("out of reach"));
		socket.close();
		OrderSignFragmentActivity host = openHistory();
		pickTime(host, R.id.et_his_printbegintime, "2026-12-15 08:00");
		host.findViewById(R.id.btn_his_printpreview).performClick();
		PrintPreviewActivity preview = openPreview(host);
		preview.findViewById(R.id.btn_okprint).performClick();
		alert("打印机连接失败").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the alert leaves PRINTER unbonded and starts BluetoothPrintActivity to pick
		// another printer.
		assertEquals(BluetoothDevice.BOND_NONE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER).getBondState());

		Intent pick = shadowOf(preview).getNextStartedActivity();
		BluetoothPrintActivity printers = Robolectric.buildActivity(BluetoothPrintActivity.class, pick).setup().get();
		// A bonded imaging device is broadcast as found, so it fills the bonded list at row 0.
		found(OTHER_PRINTER);
		((ListView) printers.findViewById(R.id.bondDevices)).performItemClick(null, 0, 0);
		shadowOf(preview).receiveResult(pick, shadowOf(printers).getResultCode(), shadowOf(printers).getResultIntent());
		// The static address is cleared and reloaded from the store, which shows the pick was
		// saved and not only kept in memory.
		SysParameter.strPrintBluetoothAddr = null;
		sqLite.initSysParameter();
		assertEquals(OTHER_PRINTER, SysParameter.strPrintBluetoothAddr);
	}

	@Test
	public void printerSetInPersonalCenter() {
		SQLite sqLite = seedCar("0");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		center.findViewById(R.id.layout_printblueset).performClick();
		PrintBlueSetActivity printers = Robolectric.buildActivity(PrintBlueSetActivity.class,
				shadowOf(center).getNextStartedActivity()).setup().get();
		ListView unbonded = (ListView) printers.findViewById(R.id.unbondDevices);
		found(PRINTER, BluetoothClass.Device.Major.IMAGING, BluetoothDevice.BOND_NONE);
		// After the refused pairing the device stays in the unbonded list and the bonded list
		// stays empty.
		unbonded.performItemClick(null, 0, 0); // the pairing is refused
		assertEquals(1, unbonded.getAdapter().getCount());
		assertEquals(0, ((ListView) printers.findViewById(R.id.bondDevices)).getAdapter().getCount());
		printers.findViewById(R.id.searchDevices).performClick();
		// Searching again empties the unbonded list before new devices are found.
		assertEquals(0, unbonded.getAdapter().getCount());
		found(OTHER_PRINTER);
		((ListView) printers.findViewById(R.id.bondDevices)).performItemClick(null, 0, 0);
		// Picking a bonded printer closes the screen and saves its address, which is checked by
		// reloading it into the cleared static.
		assertTrue(printers.isFinishing());
		SysParameter.strPrintBluetoothAddr = null;
		sqLite.initSysParameter();
		assertEquals(OTHER_PRINTER, SysParameter.strPrintBluetoothAddr);
	}

	@Test
	public void foundPrinterReplacesEverySameNamedOtherDevice() {
		seedCar("0");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		PrintBlueSetActivity printers = Robolectric.buildActivity(PrintBlueSetActivity.class).setup().get();
		// All three devices get the name "Printer" from found().
		found("00:11:22:33:44:01", BluetoothClass.Device.Major.PHONE, BluetoothDevice.BOND_NONE);
		found("00:11:22:33:44:02", BluetoothClass.Device.Major.PHONE, BluetoothDevice.BOND_NONE);
		found(OTHER_PRINTER, BluetoothClass.Device.Major.IMAGING, BluetoothDevice.BOND_NONE);
		// After the imaging device arrives, only one unbonded row is left.
		assertEquals(1, ((ListView) printers.findViewById(R.id.unbondDevices)).getAdapter().getCount());
	}

	private static Map<String, String> reading(String nodeId, String tem, String date) {
		// One server reading for car 1001 with humidity fixed at 50.0; Map.of makes it immutable.
		return Map.of("CarID", "1001", "NodeID", nodeId, "Tem", tem, "Hem", "50.0", "Date", date);
	}

	private static OrderSignFragmentActivity openHistory() {
		return history().get();
	}

	private static ActivityController<OrderSignFragmentActivity> history() {
		// After the history tab is tapped, idle lets its views settle; the controller is returned
		// so tests can destroy the host later.
		ActivityController<OrderSignFragmentActivity> host = Robolectric.buildActivity(OrderSignFragmentActivity.class).setup();
		host.get().findViewById(R.id.tv_ordersign_history_tab).performClick();
		idle();
		return host;
	}

	/** Taps preview and leaves the history page before the server answers: the worker may not crash. */
	private static void previewThenLeave(ActivityController<OrderSignFragmentActivity> left, String worker) throws Exception {
		// Uncaught exceptions from workers are gathered here, and the previous default handler is
		// put back in finally even if the click or a join throws.
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			// Threads alive before the click are recorded, so only workers started by it are
			// joined.
			Set<Thread> earlier = Thread.getAllStackTraces().keySet();
			synchronized (server) { // the server answers once the screen is gone
				left.get().findViewById(R.id.btn_his_printpreview).performClick();
				left.destroy();
			}
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// A worker is a new thread whose class name ends with "$" plus the given name, and
				// each one is joined for at most 10 s.
				if (!earlier.contains(t) && t.getClass().getName().endsWith("$" + worker)) {
					t.join(10000);
				}
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		// The assertion runs after the handler is restored, with any gathered exceptions as its
		// message.
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	/** Taps a time field of the history page and picks the time in OrderSignHistoryActivity. */
	private static void pickTime(OrderSignFragmentActivity host, int field, String time) {
		host.findViewById(field).performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		OrderSignHistoryActivity picker = Robolectric.buildActivity(OrderSignHistoryActivity.class, started).setup().get();
		// Splitting on '-', ' ' and ':' turns "yyyy-MM-dd HH:mm" into five fields.
		String[] f = time.split("[- :]");
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1,
				Integer.parseInt(f[2]));
		TimePicker timePicker = (TimePicker) picker.findViewById(R.id.time_picker);
		timePicker.setHour(Integer.parseInt(f[3]));
		timePicker.setMinute(Integer.parseInt(f[4]));
		picker.findViewById(R.id.btn_time_ok).performClick();
		// The picker's result is handed back to the host as if the picker had returned it.
		shadowOf(host).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Picks a spinner item as a tap would: the real selection, reported after layout. */
	private static void select(Activity activity, int spinner, int position) {
		// The property is set only for this call and cleared once idle has let the selection
		// listener run.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		idle();
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Waits for the app to show the alert dialog with this title. */
	private static AlertDialog alert(String title) {
		// Polls for up to 20 s; String.valueOf lets a dialog with no title fail the match instead
		// of throwing.
		waitFor(title, 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the screen to start the print preview, and opens it. */
	private static PrintPreviewActivity openPreview(Activity from) {
		// peek leaves the intent queued until it exists, and get then takes it, so a second call
		// waits for the next preview.
		waitFor("print preview", 10000, () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(PrintPreviewActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PrintPreviewActivity.class, intent).setup().get();
	}

	/** Bluetooth on and a printer saved as the app's printer: its socket's sink receives the print. */
	private static PipedInputStream pairedPrinter() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
		// The device is marked bonded, so the app treats it as a paired printer.
		shadowOf(printer).setCreatedBond(true);
		shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
		BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// The test reads from the sink of this socket's output stream to see what the app printed.
		return shadowOf(socket).getOutputStreamSink();
	}

	/**
	 * A trip under way since 20 minutes ago (whole minute), with car orders added and the listed
	 * ones shipped, as MainActivity stores it; returns its begin "yyyy-MM-dd HH:mm".
	 */
	private static String startTrip(SQLite sqLite, String shipped, String... orders) {
		// The format drops seconds, so begin is a whole minute about 20 minutes ago and later
		// readings fall inside the trip.
		String begin = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 20 * 60000L));
		for (String no : orders) {
			sqLite.addOrderInfo(no, "0", "0", "-1");
		}
		// Only the orders in the shipped list get state "1" and the begin time.
		sqLite.updateOrderState("1", shipped, begin + ":00");
		// Both the static flags and the store mark the trip as under way, so screens that read
		// either one see it.
		SysParameter.strIsSending = "true";
		SysParameter.strSendDate = begin + ":00";
		sqLite.updateIsSend(true);
		return begin;
	}

	/** "yyyy-MM-dd HH:mm:30", the given minutes after begin. */
	private static String at(String begin, int minutes) throws Exception {
		Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(begin);
		// For example, a begin of "HH:mm" 10:00 and 5 minutes give 10:05:30 on the same day; the
		// date moves with the time across midnight.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(d.getTime() + minutes * 60000L)) + ":30";
	}

	/** Discovery reports a paired Bluetooth printer. */
	private static void found(String address) {
		found(address, BluetoothClass.Device.Major.IMAGING, BluetoothDevice.BOND_BONDED);
	}

	/** The discovery of a device named "Printer" of the given major class and bond state. */
	private static void found(String address, int majorClass, int bondState) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName("Printer");
		shadowOf(device).setBondState(bondState);
		Parcel p = Parcel.obtain();
		p.writeInt(majorClass);
		p.setDataPosition(0);
		// The BluetoothClass is unparceled from a Parcel holding only the major class int.
		shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(p));
		// The ACTION_FOUND broadcast carries the device, and idle delivers it to the screen's
		// receiver.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
	}

	/** Taps 导出, picks the folder "receipts" and returns the PDF written there. */
	private static File export(PrintPreviewActivity preview) {
		File folder = new File(Environment.getExternalStorageDirectory(), "receipts");
		// The folder is created first so that the folder dialog lists it.
		folder.mkdirs();
		preview.findViewById(R.id.btn_save).performClick();
		AlertDialog folders = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) shadowOf(folders).getView();
		// The folder row is found by its name.
		list.performItemClick(null, rowOf(list, "receipts"), 0);
		folders.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("export", 20000, () -> "导出成功".equals(ShadowToast.getTextOfLatestToast()));
		// The first file in the folder is returned, so the folder must hold only this export.
		return folder.listFiles()[0];
	}

	private static int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
				return i;
			}
		}
		// The test fails if the folder dialog has no row with this name.
		throw new AssertionError("no row " + name);
	}

	private static String pdfText(File file) throws Exception {
		PdfReader reader = new PdfReader(file.getPath());
		StringBuilder sb = new StringBuilder();
		// Pages are numbered from 1, and each page's text ends with a newline.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			sb.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
		}
		reader.close();
		return sb.toString();
	}

	private static int available(PipedInputStream in) {
		try {
			// IOException is rethrown as an AssertionError so this can be called inside waitFor's
			// lambda.
			return in.available();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
