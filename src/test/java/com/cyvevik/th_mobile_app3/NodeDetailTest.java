/*
 * Seeds car GW0001 and two stored readings of probe 1000000001, and adds a matching live row to
 * BluetoothLeService.node by hand. It then taps that row on the home grid and builds the detail
 * screen from the intent the tap started. The detail screen must show the row's values and the
 * probe's thresholds, plus a chart whose first series holds both stored temperatures in the order
 * they were saved.
 */
package com.cyvevik.th_mobile_app3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.cyvevik.model.SQLite;
import com.example.bluetoothlegatt.BluetoothLeService;

import stubs.host.AndroidHost;

public class NodeDetailTest extends AppTestBase {

	@Test
	public void tappedProbeShowsItsReadingsAndChart() {
		SQLite sqLite = seedCar("0");
		// Probe 1000000001 (server id 2001) has two stored readings; the gateway shows the last.
		sqLite.locationDataSave("1001", "2001", "4.5", "55.0", "3.1", "130", "0", "2026-12-15 09:00:00", "N/A");
		sqLite.locationDataSave("1001", "2001", "6.5", "60.0", "3.1", "130", "0", "2026-12-15 09:01:00", "N/A");
		HashMap<String, String> row = new HashMap<String, String>();
		// Keys and values alternate in the array, so the loop below steps by two.
		String[] kv = { "no", "1000000001", "name", "Front", "tem", "6.5", "hem", "60.0", "vdd", "3.1",
				"rssi", "130", "time", "2026-12-15 09:01:00", "state", "正常", "alarmstate", "0",
				"doorstate", "N/A" };
		for (int i = 0; i < kv.length; i += 2) {
			row.put(kv[i], kv[i + 1]);
		}
		// The row is added before the home screen is built, so the grid shows it with no gateway
		// at all.
		BluetoothLeService.node.add(row);

		AndroidHost.bindBluetoothLeService();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		GridView gv = (GridView) home.findViewById(R.id.gv_run);
		// getView builds a row view for performItemClick; position 0 is the only row.
		gv.performItemClick(gv.getAdapter().getView(0, null, gv), 0, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		// The detail screen is built from the exact intent the tap produced, so it gets every
		// extra the home screen put in it.
		NodeMoreInfoActivity more = Robolectric.buildActivity(NodeMoreInfoActivity.class, detail).setup().get();
		LinearLayout chartHost = (LinearLayout) more.findViewById(R.id.view_more_tem);
		// The chart is added after the screen starts, so the test waits for its host to gain a
		// child.
		waitFor("chart", 10000, () -> chartHost.getChildCount() > 0);

		assertEquals("1000000001", text(more, R.id.tv_more_nodeno));
		assertEquals("Front", text(more, R.id.nodemoretitle));
		assertEquals("6.5", text(more, R.id.tv_more_tem));
		assertEquals("60.0", text(more, R.id.tv_more_hem));
		// The thresholds come from the seeded car's probe data, not from the live row.
		assertEquals("2~8", text(more, R.id.tv_more_temthreshold));
		assertEquals("10~90", text(more, R.id.tv_more_hemthreshold));
		// The first series holds temperature: 4.5, then 6.5, in the order they were saved.
		TimeSeries tem = ((GraphicalView) chartHost.getChildAt(0)).getDataset().getSeriesAt(0);
		assertEquals(2, tem.getItemCount());
		assertEquals(4.5, tem.getY(0), 0.001);
		assertEquals(6.5, tem.getY(1), 0.001);
	}

	private static String text(NodeMoreInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
