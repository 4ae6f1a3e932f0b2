/*
 * Works the order screens of the car, of one probe and of the box gateway through their shared
 * add-order popup and hand-entry dialog. It then ends a trip from the home screen so that orders
 * get signed. Each test first stores car GW0001 with configure. Uploads are checked through
 * server.orders and server.signatures, and local state through the SQLite lists and the
 * failed-upload table. The grids' first item is a title row, which gridOrders skips and whose
 * count several checks include.
 */
package com.cyvevik.th_mobile_app3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;

import stubs.host.AndroidHost;

/** Orders of the car, of a probe and of the box gateway, and their signing at the trip's end. */
public class OrdersTest extends AppTestBase {


	/** Opens "add order" → "手动添加" and returns the dialog that asks for the number. */
	private AlertDialog handEntry(Activity a) {
		// Works on every screen that has this button and popup: the car, probe and box screens
		// alike.
		a.findViewById(R.id.ibtn_add_order).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_handmomt).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types the number into the dialog and confirms it. */
	private static void enter(AlertDialog d, String orderNo) {
		((EditText) shadowOf(d).getView()).setText(orderNo);
		// Tests call this several times on one dialog, and each call confirms once and then runs
		// the main looper.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The order numbers the screen's grid shows, after its title row. */
	private static String gridOrders(Activity a, int gridId) {
		ListAdapter ad = ((GridView) a.findViewById(gridId)).getAdapter();
		StringBuilder sb = new StringBuilder();
		// Item 0 is the title row, so reading starts at 1; each further item is a map with the key
		// OrderNo.
		for (int i = 1; i < ad.getCount(); i++) {
			sb.append(((Map<?, ?>) ad.getItem(i)).get("OrderNo")).append(' ');
		}
		return sb.toString().trim();
	}

	private static boolean serverHasOrder(String no) {
		// Only the first server order with that number is checked, and it counts only if it
		// carries batch 2612150842.
		for (Map<String, String> o : server.orders) {
			if (no.equals(o.get("Order_No"))) {
				return "2612150842".equals(o.get("Order__LotNumber"));
			}
		}
		return false;
	}

	@Test
	public void addTwoCarOrdersByHandAndRefuseAStoredNumber() {
		configure();
		OrderManageCarActivity a = Robolectric.buildActivity(OrderManageCarActivity.class).setup().get();
		AlertDialog d = handEntry(a);
		enter(d, "9000001");
		enter(d, "9000002");
		assertEquals("9000001 9000002", gridOrders(a, R.id.gvCarOrderInfo));
		// A number already stored is refused, and the grid is left as it was.
		enter(d, "9000001");
		assertEquals("运单号已存在", ShadowToast.getTextOfLatestToast());
		assertEquals("9000001 9000002", gridOrders(a, R.id.gvCarOrderInfo));
		// Car_State is not set here, so adding orders locally sends nothing to the server.
		assertEquals(2, server.orders.size()); // the data file's trip orders only: nothing uploaded
	}

	@Test
	public void deleteTickedOrder() {
		configure();
		SQLite db = SQLite.getInstance(RuntimeEnvironment.getApplication());
		db.addOrderInfo("9000001", "0", "0", "-1");
		db.addOrderInfo("9000002", "0", "0", "-1");
		OrderManageCarActivity a = Robolectric.buildActivity(OrderManageCarActivity.class).setup().get();
		GridView gv = (GridView) a.findViewById(R.id.gvCarOrderInfo);
		// Position 2 is the second order, 9000002, after the title row; clicking it ticks it for
		// deletion.
		gv.performItemClick(gv.getAdapter().getView(2, null, gv), 2, 2);
		a.findViewById(R.id.btn_deleteorder).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("9000001", gridOrders(a, R.id.gvCarOrderInfo));
		assertFalse(db.existOrderNo("9000002"));
	}

	@Test
	public void orderAddedDuringTripReachesServer() {
		// With the car on a trip, an order added by hand is uploaded at once.
		server.equip.put("Car_State", "0");
		configure();
		OrderManageCarActivity a = Robolectric.buildActivity(OrderManageCarActivity.class).setup().get();
		enter(handEntry(a), "9000003");
		waitFor("upload", 10000, () -> serverHasOrder("9000003")
				&& "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("ORD0001 ORD0002 9000003", gridOrders(a, R.id.gvCarOrderInfo));
		assertFalse(SQLite.getInstance(a).existFailOrderNo("9000003"));
	}

	@Test
	public void orderAddedDuringTripIsKeptWhenServerUnreachable() throws Exception {
		server.equip.put("Car_State", "0");
		configure();
		// A socket is bound only to obtain a free port and is closed before use, so the URL points
		// to a port where nothing is listening.
		try (ServerSocket closed = new ServerSocket(0)) {
			SysParameter.strWebserviceUrl = "http://127.0.0.1:" + closed.getLocalPort();
		}
		OrderManageCarActivity a = Robolectric.buildActivity(OrderManageCarActivity.class).setup().get();
		enter(handEntry(a), "9000004");
		waitFor("added", 10000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// The failed upload keeps the order in the failed-upload table, and the screen still
		// reports it as added.
		assertTrue(SQLite.getInstance(a).existFailOrderNo("9000004"));
		assertFalse(serverHasOrder("9000004"));
	}

	@Test
	public void addOrderToOneProbe() {
		configure();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NodeOrderManageActivity.class)
				.putExtra("NO", "1000000002").putExtra("NAME", "Rear");
		NodeOrderManageActivity a = Robolectric.buildActivity(NodeOrderManageActivity.class, i).setup().get();
		enter(handEntry(a), "9000005");
		assertEquals("9000005", gridOrders(a, R.id.gvCarOrderInfo));
		// The order was added to Rear, so probe 2001 still has only its title row, the one counted
		// here.
		assertEquals(1, SQLite.getInstance(a).getNotSignOrderInfoByNodeId("2001").size()); // title only
	}

	@Test
	public void boxGatewayOrderList() {
		configure();
		SQLite db = SQLite.getInstance(RuntimeEnvironment.getApplication());
		// Type "1" makes the car a box gateway, which sends the home screen's order button to the
		// box screen; initSysParameter loads the new type.
		db.updateEquipType("1");
		db.initSysParameter();
		db.addOrderInfo("9000006", "0", "1", "2001");
		db.addOrderInfo("9000007", "0", "1", "2002");
		AndroidHost.bindBluetoothLeService();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.btn_ordermanage).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		OrderManageBoxActivity a = Robolectric.buildActivity(OrderManageBoxActivity.class, next).setup().get();
		ListAdapter ad = ((GridView) a.findViewById(R.id.gvBoxOrderInfo)).getAdapter();
		// Three items: the title row and two orders, each shown with the probe number matching its
		// probe id.
		assertEquals(3, ad.getCount());
		assertEquals("9000006", ((Map<?, ?>) ad.getItem(1)).get("OrderNo"));
		assertEquals("1000000001", ((Map<?, ?>) ad.getItem(1)).get("NodeNo"));
		assertEquals("1000000002", ((Map<?, ?>) ad.getItem(2)).get("NodeNo"));
	}

	@Test
	public void endOfTripSignsOrdersOnServer() {
		server.equip.put("Car_State", "0");
		configure();
		AndroidHost.bindBluetoothLeService();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.btn_sendstate).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.send).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The car is on a trip, so pressing send asks whether to end it.
		assertEquals("确定结束发货？", shadowOf(confirm).getTitle());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("signature", 10000, () -> !server.signatures.isEmpty());
		Map<String, String> sig = server.signatures.get(0);
		assertEquals("1001", sig.get("CarId"));
		assertEquals("2612150842", sig.get("OrderLotNumber"));
		// As on the probe screen, a size of 1 is the title row alone, so every order was signed.
		assertEquals(1, SQLite.getInstance(home).getNotSignOrderInfo().size());
		assertEquals("false", SysParameter.strIsSending);
	}
}
