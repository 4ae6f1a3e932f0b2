/*
 * Robolectric tests drive AddNodeFragmentActivity as a user would. Each test opens the screen and
 * clicks a title-bar popup item or grid tiles, then fills the EditTexts of the AlertDialog that
 * appears. It then checks the toast, the rows of the grid adapter, the local SQLite store and the
 * probe list of the inherited fake server. All helpers read the shared screen field, so open() or
 * a direct buildActivity assignment must come before grid, row, rows or tick. Actions that reach
 * the server finish on other threads, so those tests poll with waitFor rather than a single idle.
 */
package com.cyvevik.th_mobile_app3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.cyvevik.zxingqrcode.Zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import stubs.gateway.Gateway;
import stubs.host.AndroidHost;

public class ProbeManagementTest extends AppTestBase {
	/**
	 * Store returned by seedCar, used to check what the screen wrote locally.
	 */
	private SQLite sqLite;
	/**
	 * Activity under test; every helper reads views from it, so it is reassigned whenever a new
	 * instance is built.
	 */
	private AddNodeFragmentActivity screen;

	/** Downloads car GW0001 and its probes as the app's settings download does. */
	@Before
	public void downloadConfig() {
		sqLite = seedCar("0");
		// The equipment id must already be loaded into SysParameter, since syncUnsyncedProbes
		// expects uploaded probes to carry this "1001".
		assertEquals("1001", SysParameter.strEquip_ID);
	}

	@Test
	public void addProbeByHandAndRefuseStoredNumber() {
		open();
		popup(R.id.ibtn_addnode, R.id.btn_handmomt);
		// The same dialog stays usable after the first positive click, so the second entry below
		// reuses et rather than reopening the popup.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText et = editTexts(dialog).get(0);
		et.setText("1000000055");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(rows().contains("1000000055"));
		// 1000000001 is one of the two seeded probes, so it is refused and nothing is added.
		et.setText("1000000001");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("探头已存在", ShadowToast.getTextOfLatestToast());
		// Three rows are the two seeded probes plus 1000000055.
		assertEquals(3, rows().size());
	}

	@Test
	public void renameOneProbe() {
		open();
		tick("1000000001");
		popup(R.id.ibtn_modifynode, R.id.btn_rename);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		editTexts(dialog).get(0).setText("冷柜");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Renaming goes through the server and the toast comes later from another thread, so the
		// test polls for up to 10 s.
		waitFor("rename", 10000, () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server record and the grid row must both carry the new name, so the grid is
		// refreshed only after the server answers.
		assertEquals("冷柜", serverProbe("1000000001").get("Node_Name"));
		assertEquals("冷柜", row("1000000001").get("Node_Name"));
	}

	@Test
	public void setThresholdsOnTwoProbes() {
		open();
		tick("1000000001");
		tick("1000000002");
		popup(R.id.ibtn_modifynode, R.id.btn_ththreshold);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<EditText> fields = editTexts(dialog);
		// Fields are filled in dialog order: field 0 reaches the server as Node_MinTem and field 3
		// as Node_MaxHem, and the row's TH_Threshold joins fields 0 and 1 as "-5~30".
		fields.get(0).setText("-5");
		fields.get(1).setText("30");
		fields.get(2).setText("20");
		fields.get(3).setText("80");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("thresholds", 10000, () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Both ticked probes must get the same values from one dialog.
		for (String no : new String[] { "1000000001", "1000000002" }) {
			assertEquals("-5", serverProbe(no).get("Node_MinTem"));
			assertEquals("80", serverProbe(no).get("Node_MaxHem"));
			assertEquals("-5~30", row(no).get("TH_Threshold"));
		}
	}

	@Test
	public void deleteProbeKnownToServer() {
		open();
		tick("1000000002");
		popup(R.id.ibtn_modifynode, R.id.btn_deletenode);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("delete", 10000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The delete removes the probe from the server, the store and the grid, so only 1000000001
		// of the two seeded probes is left.
		assertNull(serverProbe("1000000002"));
		assertFalse(sqLite.existNodeNo("1000000002"));
		assertEquals(1, rows().size());

		// the screen is left while the next delete runs: the delete still ends and closes its dialog
		ActivityController<AddNodeFragmentActivity> left = Robolectric.buildActivity(AddNodeFragmentActivity.class).setup();
		// Helpers must act on the fresh instance, so screen is reassigned before tick and popup.
		screen = left.get();
		idle();
		tick("1000000001");
		popup(R.id.ibtn_modifynode, R.id.btn_deletenode);
		synchronized (server) { // the server answers once the screen is gone
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// idle runs the click's main-thread work while this block still holds the server's
			// monitor, and only then is the activity destroyed.
			idle();
			left.destroy();
		}
		// Once the block is left the server can answer, and the test passes only if the delete
		// flow still dismisses its dialog and updates the store after the activity is gone.
		waitFor("the delete's end", 10000, () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(sqLite.existNodeNo("1000000001"));
	}

	@Test
	public void syncUnsyncedProbes() {
		// A probe written straight into the store is not on the server yet, so the sync must
		// upload it.
		sqLite.addNodeInfo("1000000066", SysParameter.strEquip_ID);
		open();
		screen.findViewById(R.id.btn_synchserver).performClick();
		waitFor("sync", 10000, () -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> p = serverProbe("1000000066");
		assertEquals("1001", p.get("Equip_ID"));
		// The Node_ID the server assigned is written back into the row as Node_RealId.
		assertEquals(p.get("Node_ID"), row("1000000066").get("Node_RealId"));
		// getSynchNodeData returns "" once no probe is left to sync.
		assertEquals("", sqLite.getSynchNodeData());
		// Three rows are the two seeded probes plus 1000000066.
		assertEquals(3, rows().size());
	}

	@Test
	public void scanQrPictureToAddProbe() throws Exception {
		open();
		popup(R.id.ibtn_addnode, R.id.btn_scanCode);
		// Choosing scan finishes this screen and starts CaptureActivity with type "addnode".
		assertTrue(screen.isFinishing());
		Intent scan = shadowOf(screen).getNextStartedActivity();
		assertEquals("addnode", scan.getStringExtra("type"));
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries a bitmap that encodes the probe number, built by qrBitmap.
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", qrBitmap("1000000077")));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sqLite.existNodeNo("1000000077"));
		// After adding, the capture screen finishes and reopens AddNodeFragmentActivity.
		assertTrue(capture.isFinishing());
		assertEquals(AddNodeFragmentActivity.class.getName(),
				shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backWithUnsyncedProbesAsksToSync() {
		// A stored probe missing from the server makes Back ask for a sync instead of finishing.
		sqLite.addNodeInfo("1000000088", SysParameter.strEquip_ID);
		open();
		screen.findViewById(R.id.ibtn_addNode_back).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有未同步的探头,是否同步", shadowOf(dialog).getTitle().toString());
		assertFalse(screen.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button starts the sync, and the test waits for the probe to reach the
		// server.
		waitFor("sync", 10000, () -> serverProbe("1000000088") != null);
	}

	@Test
	public void searchTickTwoFoundProbesAndAddThem() {
		Gateway gw = Gateway.install("00:11:22:33:44:55");
		// The stub gateway's address is stored for TH-GW0001, and initSysParameter reloads the
		// parameters so that MainActivity connects to it.
		sqLite.update("TH-GW0001", gw.address());
		sqLite.initSysParameter();
		AndroidHost.bindBluetoothLeService();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the gateway connection", 5000, gw::isConnected);
		ActivityController<AddNodeFragmentActivity> page = Robolectric.buildActivity(AddNodeFragmentActivity.class).setup();
		screen = page.get();
		screen.findViewById(R.id.tv_search_tab).performClick();
		View search = screen.searchFragment.getView();
		search.findViewById(R.id.btn_beginsearch).performClick();
		// The write the test calls the search command is exactly one single-byte value, 4, under
		// 0xfff8.
		waitFor("the search command", 5000, () -> gw.written(0xfff8).size() == 1);
		assertArrayEquals(new byte[] { 4 }, gw.written(0xfff8).get(0));

		// Two readings from new probe numbers must show up as two tiles, in arrival order.
		gw.notifyReading("1000000071", 5.0, 60.0, 3.3, 190);
		gw.notifyReading("1000000072", 5.0, 60.0, 3.3, 180);
		GridView found = (GridView) search.findViewById(R.id.gv_searchnode);
		waitFor("the found probes", 5000, () -> found.getChildCount() == 2);
		assertEquals("1000000071", ((TextView) found.getChildAt(0).findViewById(R.id.search_nodeno)).getText().toString());
		for (int i = 0; i < 2; i++) {
			// Clicking each tile by position ticks both probes before the add button is pressed.
			found.performItemClick(found.getChildAt(i), i, i);
		}
		search.findViewById(R.id.btn_addnode).performClick();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sqLite.existNodeNo("1000000071"));
		assertTrue(sqLite.existNodeNo("1000000072"));

		// Destroying the page writes a second single-byte value, 5, which the test calls the stop
		// command.
		page.pause().stop().destroy();
		waitFor("the stop command", 5000, () -> gw.written(0xfff8).size() == 2);
		assertArrayEquals(new byte[] { 5 }, gw.written(0xfff8).get(1));
	}

	private void open() {
		// idle lets posted work such as the grid load finish before any assertion.
		screen = Robolectric.buildActivity(AddNodeFragmentActivity.class).setup().get();
		idle();
	}

	/** Opens the popup of a title-bar button and clicks one of its items. */
	private void popup(int button, int item) {
		screen.findViewById(button).performClick();
		// The latest popup window of the whole application is used, so the clicked button must
		// have opened a new popup.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pw.getContentView().findViewById(item).performClick();
	}

	private GridView grid() {
		// The grid lives in the addfragment's view, so this works only while that fragment has a
		// view.
		return (GridView) screen.addfragment.getView().findViewById(R.id.gv_addnode);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> row(String no) {
		for (int i = 0; i < grid().getAdapter().getCount(); i++) {
			Map<String, Object> r = (Map<String, Object>) grid().getAdapter().getItem(i);
			if (no.equals(r.get("Node_No"))) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Numbers are returned in adapter order, so the index of a number in this list is its grid
	 * position.
	 */
	private List<String> rows() {
		List<String> nos = new ArrayList<String>();
		for (int i = 0; i < grid().getAdapter().getCount(); i++) {
			nos.add((String) ((Map<?, ?>) grid().getAdapter().getItem(i)).get("Node_No"));
		}
		return nos;
	}

	private void tick(String no) {
		int pos = rows().indexOf(no);
		// A fresh item view is built for the position and clicked as a tap on that tile would be.
		grid().performItemClick(grid().getAdapter().getView(pos, null, grid()), pos, pos);
	}

	/**
	 * Scans the inherited server's probes by Node_No; null means the server has no such probe,
	 * which the delete test asserts.
	 */
	private static Map<String, String> serverProbe(String no) {
		for (Map<String, String> p : server.probes) {
			if (no.equals(p.get("Node_No"))) {
				return p;
			}
		}
		return null;
	}

	private static List<EditText> editTexts(AlertDialog dialog) {
		List<EditText> out = new ArrayList<EditText>();
		// Fields are collected depth-first, so list indexes follow the dialog's layout order.
		collect(shadowOf(dialog).getView(), out);
		return out;
	}

	private static void collect(View v, List<EditText> out) {
		// An EditText is taken without looking inside it; any other ViewGroup is searched child by
		// child.
		if (v instanceof EditText) {
			out.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static Bitmap qrBitmap(String text) throws Exception {
		// Encodes the text into a 200 x 200 QR matrix and copies it pixel by pixel, black for set
		// modules and white for the rest.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return bmp;
	}
}
