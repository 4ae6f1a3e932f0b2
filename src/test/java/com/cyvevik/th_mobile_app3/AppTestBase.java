/*
 * Sets up what every app test shares: one HTTP server, started once per JVM and set as the JVM's
 * HTTP proxy, and a snapshot of the non-final statics of the app's classes, taken once when this
 * class loads. After each test, restoreStatics stops the app's leftover threads, resets the
 * server, empties the live rows and writes the snapshot back. Subclasses build screens with
 * download, configure and seedCar. They then use waitFor to wait for the app's background work and
 * idle to run what is already queued on the main looper. The field order matters: the server is
 * started before the snapshot, because static initializers run top to bottom.
 */
package com.cyvevik.th_mobile_app3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.cyvevik.biz.WebService;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.example.bluetoothlegatt.BluetoothLeService;

import stubs.host.AndroidHost;
import stubs.host.StartApp;
import stubs.server.ThServer;

/**
 * Base of the app's tests: one server stand-in for the JVM (the fixed hosts reach it as a proxy),
 * and the app's threads and static state ended and put back after each test, as a new process
 * would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final ThServer server = startServer();
	/**
	 * Taken at class load, before any test changes these classes, so it holds each field's
	 * starting value; restoreStatics relies on every key being a static non-final field.
	 */
	private static final Map<Field, Object> statics = snapshot(SysParameter.class, SQLite.class,
			MainActivity.class, BluetoothLeService.class, OrderSignFragmentActivity.class);

	private static ThServer startServer() {
		ThServer s;
		try {
			s = ThServer.start(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// These are system properties, so they hold for the whole JVM and every test class talks
		// to this one server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	private static Map<Field, Object> snapshot(Class<?>... classes) {
		Map<Field, Object> map = new HashMap<>();
		for (Class<?> c : classes) {
			// getDeclaredFields lists only the fields each class declares itself, so statics
			// inherited from superclasses are neither saved nor restored.
			for (Field f : c.getDeclaredFields()) {
				// Final fields are skipped because restoreStatics could not set them. A list or
				// map held in a saved field comes back as the same object with whatever it holds
				// then, which is why node is emptied separately.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					try {
						f.setAccessible(true);
						map.put(f, f.get(null));
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return map;
	}

	@Before
	public void playSounds() {
		AndroidHost.playSounds();
	}

	@After
	@SuppressWarnings("removal")
	public void restoreStatics() throws Exception {
		// the app's threads end with its process, before the next test's app starts
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads with default names, and threads whose class came from the test class loader,
			// are taken as the app's; the thread running this method is always spared.
			if (t != Thread.currentThread() && (t.getName().matches("Thread-\\d+")
					|| t.getClass().getClassLoader() == AppTestBase.class.getClassLoader())) {
				t.stop();
				// join waits at most 1000 ms per thread, so a thread that does not end cannot hang
				// the run.
				t.join(1000);
			}
		}
		server.reset();
		// The live rows shared with the home grid are emptied in place, so the next test's grid
		// starts with no probes.
		BluetoothLeService.node.clear();
		for (Map.Entry<Field, Object> e : statics.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
		// the next test's app opens its own, empty database
		Field db = SQLite.class.getDeclaredField("sqLite");
		db.setAccessible(true);
		db.set(null, null);
	}

	/** Types the number and the address on the gateway settings screen and taps "download". */
	protected static EquipSetActivity download(String equipNo, String address) {
		// the home screen's bound service, which the screen writes the new configuration to
		MainActivity.mBluetoothLeService = AndroidHost.bindBluetoothLeService();
		// setup() takes the screen through create, start and resume, so the views looked up next
		// already exist.
		EquipSetActivity a = Robolectric.buildActivity(EquipSetActivity.class).setup().get();
		EditText no = (EditText) a.findViewById(R.id.equipset_equipno);
		no.setText(equipNo);
		shadowOf(a).setCurrentFocus(no); // the field typed in holds the focus
		((EditText) a.findViewById(R.id.equipset_serveraddr)).setText(address);
		// The click only starts the download; callers wait for its outcome themselves, as
		// configure does with the toast.
		a.findViewById(R.id.equipset_btndownload).performClick();
		return a;
	}

	/** Downloads car GW0001's configuration through the gateway settings screen. */
	protected static void configure() {
		download("GW0001", server.baseUrl());
		// The toast marks the end of the download. Toasts are reset afterwards so later checks of
		// the latest toast see only what the test itself causes.
		waitFor("download", 10000, () -> ShadowToast.showedToast("获取成功"));
		ShadowToast.reset();
	}

	/** Saves car GW0001 (type "0" car, "1" box) and its probes as the download does, through SQLite. */
	protected static SQLite seedCar(String equipType) {
		SQLite sqLite = SQLite.getInstance(RuntimeEnvironment.getApplication());
		// The URL is whatever SysParameter holds at this point; seedCar sets none of its own.
		WebService ws = new WebService("GW0001", SysParameter.strWebserviceUrl);
		HashMap<String, String> equip = ws.GetEquipInforByEquipNo("GW0001");
		equip.put("WebserviceUrl", SysParameter.strWebserviceUrl);
		sqLite.UpdateEquitData(equip);
		// The order of these calls matters: initSysParameter loads what the two updates stored,
		// and UpdateNodeData needs the strEquip_ID that initSysParameter sets.
		sqLite.updateEquipType(equipType);
		sqLite.initSysParameter();
		sqLite.UpdateNodeData(ws.GetNodeInfo(SysParameter.strEquip_ID));
		return sqLite;
	}

	/** Runs the main looper until the condition holds, letting the app's threads work meanwhile. */
	protected static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
		StartApp.waitFor(what, timeoutMs, condition);
	}

	protected static void idle() {
		// Runs only tasks already posted to the main looper; work that background threads post
		// later needs waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
