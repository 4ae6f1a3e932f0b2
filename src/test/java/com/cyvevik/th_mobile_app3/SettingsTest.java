/*
 * Drives the app's settings screens under Robolectric. Each test builds the screens it needs, taps
 * rows and buttons, then pumps the main looper with waitFor while the app's threads work. It then
 * checks SysParameter's statics, the SQLite rows, the values the Gateway recorded as written and
 * what server saw. Screens are chained through open, which reads the intent a tapped row recorded
 * and builds that activity by hand, because Robolectric only records started activities. Results
 * going back are handed over with receiveResult for the same reason. Gateway tests install the
 * device before connectedHome builds MainActivity.
 */
package com.cyvevik.th_mobile_app3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.cyvevik.model.NodeModel;
import com.cyvevik.model.SQLite;
import com.cyvevik.model.SysParameter;
import com.example.bluetoothlegatt.BluetoothLeService;

import stubs.gateway.Gateway;
import stubs.host.AndroidHost;

/** Personal center: gateway type, alarm sound and volume, feedback, messages and about. */
public class SettingsTest extends AppTestBase {


	/** Configures the app for GW0001 at gateway's address and starts the home screen connected to it. */
	private MainActivity connectedHome(Gateway gateway) {
		configure();
		SQLite db = SQLite.getInstance(RuntimeEnvironment.getApplication());
		// Stores the gateway's address under "TH-GW0001" in the database. initSysParameter reloads
		// SysParameter's statics from the database, so it has to come after this update to pick
		// the address up.
		db.update("TH-GW0001", gateway.address());
		db.initSysParameter();
		// The service's binder is registered before MainActivity is built, so a bind made during
		// the activity's setup finds it.
		AndroidHost.bindBluetoothLeService();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// isConnected holds only once the GATT link is up and the app has subscribed to the live
		// characteristic 0xfff4, so readings can be notified right after this returns.
		waitFor("the gateway connection", 5000, gateway::isConnected);
		return home;
	}

	/** Taps a row and starts the screen it opens. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from, int rowId) {
		// performClick only records the started intent. getNextStartedActivity consumes it, so the
		// next open call sees only what the next tap started; a row that starts nothing gives null
		// and a NullPointerException on the next line.
		from.findViewById(rowId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			// The activity is built with the recorded intent so its extras reach the new screen.
			return (T) Robolectric.buildActivity(
					(Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps a row that ignores a second tap within a second (DataUtil.isFastDoubleClick). */
	private static <T extends Activity> T openSlowly(Activity from, int rowId) throws Exception {
		Thread.sleep(1000);
		return open(from, rowId);
	}

	/**
	 * Depth-first search of the view tree that returns the first ListView found, or null when
	 * there is none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	private static PersonalCenterActivity personalCenter() {
		return Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
	}

	@Test
	public void switchCarToBoxClearsProbesAndOrdersAndDownloadsAgain() {
		configure();
		SQLite db = SQLite.getInstance(RuntimeEnvironment.getApplication());
		// Seeds a probe and an order that switching to the box type has to clear.
		db.addNodeInfo("1000000009", "1001");
		db.addOrderInfo("9000001", "0", "0", "-1");
		AndroidHost.bindBluetoothLeService();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		PersonalCenterActivity pc = open(home, R.id.btn_set);
		// Cleared so the check below sees only the calls made after the switch.
		server.operations.clear();

		pc.findViewById(R.id.layout_choosebox).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("download", 10000, () -> ShadowToast.showedToast("获取成功"));

		assertEquals("1", SysParameter.strEquipType);
		assertTrue(server.operations.contains("GetRealTimeNodeInfo"));
		// After the download the list holds two probes, and none of them is the seeded 1000000009.
		assertEquals(2, SysParameter.listNodeInfo.size());
		for (NodeModel n : SysParameter.listNodeInfo) {
			assertNotEquals("1000000009", n.getmNode_No());
		}
		assertFalse(db.existOrderNo("9000001"));
		pc.findViewById(R.id.ibtn_personalcenter_back).performClick();
		// The back button only finishes the screen, so its cancelled result is handed to home by
		// hand before home's texts are checked.
		shadowOf(home).receiveResult(new Intent(home, PersonalCenterActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("运单绑定", ((TextView) home.findViewById(R.id.tv_id)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.ibtn_add_node).getVisibility());
	}

	@Test
	public void buzzerOffAndOn() {
		Gateway gw = Gateway.install("00:11:22:33:44:55");
		connectedHome(gw);
		EquipSetActivity set = open(personalCenter(), R.id.layout_gatewayset);
		set.findViewById(R.id.btn_change_buzzerstatus).performClick();
		// The first tap changes the status at once. The writes to 0xfff8 are checked later: 6 for
		// the first tap and 7 for the second, which leaves the status at "1".
		assertEquals("0", SysParameter.strBuzzerStatus);
		set.findViewById(R.id.btn_change_buzzerstatus).performClick();
		waitFor("the buzzer commands", 5000, () -> gw.written(0xfff8).size() == 2);
		assertArrayEquals(new byte[] { 6 }, gw.written(0xfff8).get(0));
		assertArrayEquals(new byte[] { 7 }, gw.written(0xfff8).get(1));
		assertEquals("1", SysParameter.strBuzzerStatus);
	}

	@Test
	public void resetProbes() throws Exception {
		Gateway gw = Gateway.install("00:11:22:33:44:55");
		connectedHome(gw);
		EquipSetActivity set = open(personalCenter(), R.id.layout_gatewayset);
		// Without this sleep, a tap less than a second after the previous one is dropped and no
		// command is written.
		Thread.sleep(1000); // the reset row ignores a tap within a second of the last one
		set.findViewById(R.id.layout_REST).performClick();
		waitFor("the reset command", 5000, () -> gw.written(0xfff8).size() == 1);
		assertArrayEquals(new byte[] { 3 }, gw.written(0xfff8).get(0));
		// Advances the main looper's clock twelve seconds so that delayed work posted after the
		// reset runs and shows its toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals("已重置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeGatewayThroughTheScanList() {
		Gateway first = Gateway.install("00:11:22:33:44:55");
		MainActivity home = connectedHome(first);
		Gateway second = Gateway.install("00:11:22:33:44:66", "GW0002");
		server.equip.put("Car_No", "GW0002");
		server.equip.put("Car_Name", "TESTCAR02");
		EquipSetActivity set = open(open(home, R.id.btn_set), R.id.layout_gatewayset);
		BluetoothResetActivity scan = open(set, R.id.equipset_btnresetBlueTooth);
		ListView devices = findList(scan.getWindow().getDecorView());
		waitFor("both gateways listed", 5000, () -> devices.getAdapter().getCount() == 2);
		// The scan order is not fixed, so the row is picked by the second gateway's address, for
		// example row 1 when row 0 holds 00:11:22:33:44:55.
		int row = devices.getAdapter().getItem(0).toString().contains(second.address()) ? 0 : 1;
		// Each row's item is the advertised name and the address, joined by a newline.
		assertEquals("TH-GW0002\n00:11:22:33:44:66", devices.getAdapter().getItem(row));
		devices.performItemClick(null, row, row);
		assertTrue(scan.isFinishing());
		// The scan screen's result is delivered to set by hand, with the code and intent it
		// finished with.
		shadowOf(set).receiveResult(new Intent(set, BluetoothResetActivity.class), shadowOf(scan).getResultCode(),
				shadowOf(scan).getResultIntent());

		waitFor("the new gateway's configuration", 20000, () -> ShadowToast.showedToast("设备信息下载成功"));
		assertEquals("GW0002", ((EditText) set.findViewById(R.id.equipset_equipno)).getText().toString());
		assertEquals("TESTCAR02", ((EditText) set.findViewById(R.id.equipset_carno)).getText().toString());
		waitFor("the configuration written", 5000, () -> !second.written(0xfff8).isEmpty());
		assertArrayEquals(new byte[] { 1 }, second.written(0xfff8).get(0));
		// Nulled first, so the assertion after initSysParameter proves the new address was saved
		// to the database and not just left in memory.
		SysParameter.strBluetoothAddr = null;
		SQLite.getInstance(set).initSysParameter();
		assertEquals("00:11:22:33:44:66", SysParameter.strBluetoothAddr);
		assertEquals("1001", SysParameter.strEquip_ID);
	}

	@Test
	public void alarmSoundTwoSoundsOnAnAlarmReading() throws Exception {
		Gateway gw = Gateway.install("00:11:22:33:44:55");
		MainActivity home = connectedHome(gw);
		AppSysSetActivity set = open(open(home, R.id.btn_set), R.id.layout_appsysset);
		SelectRingActivity ring = openSlowly(set, R.id.layout_choosering);
		ring.findViewById(R.id.rb_ring2).performClick();
		assertTrue(ring.isFinishing());
		shadowOf(set).receiveResult(new Intent(set, SelectRingActivity.class), Activity.RESULT_OK, null);
		assertEquals("报警铃声2", ((TextView) set.findViewById(R.id.tv_selectedring)).getText().toString());
		// Same pattern: cleared so the check shows the chosen ring was stored, as the raw resource
		// id in decimal text.
		SysParameter.strAlarmSound = null;
		SQLite.getInstance(set).initSysParameter();
		assertEquals(Integer.toString(R.raw.bj2), SysParameter.strAlarmSound);

		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects the shadow of every MediaPlayer the app creates from here on, so the count
		// below tells how many sounds were started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// A 5.0 °C reading produces no sound. The 9.5 °C reading on the second probe starts one
		// player. A further 9.6 °C reading on that same probe starts no second player, so players
		// stays at one.
		gw.notifyReading("1000000001", 5.0, 60.0, 3.3, 200);
		waitFor("the normal reading", 5000, () -> MainActivity.gv.getChildCount() == 1);
		assertTrue(players.isEmpty());
		gw.notifyReading("1000000002", 9.5, 60.0, 3.3, 200);
		waitFor("the ring", 5000, () -> players.size() == 1);
		ShadowMediaPlayer sound = players.get(0);
		assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
		assertEquals(DataSource.toDataSource("android.resource://" + home.getPackageName() + "/" + R.raw.bj2),
				sound.getDataSource());
		assertEquals(AudioManager.STREAM_RING, sound.getAudioAttributes().getVolumeControlStream());
		gw.notifyReading("1000000002", 9.6, 60.0, 3.3, 200);
		// node.get(1) is the second probe's map, and its "tem" is the temperature as text; this
		// waits until the app has taken in the 9.6 reading.
		waitFor("the second alarm reading", 5000, () -> "9.6".equals(BluetoothLeService.node.get(1).get("tem")));
		assertEquals(1, players.size());
	}

	@Test
	public void setRingVolume() {
		AppSysSetActivity set = open(personalCenter(), R.id.layout_appsysset);
		AudioManager am = (AudioManager) set.getSystemService(Context.AUDIO_SERVICE);
		// Checked first, so the assertion after setProgress proves the seek bar changed the ring
		// volume.
		assertNotEquals(3, am.getStreamVolume(AudioManager.STREAM_RING));
		((SeekBar) set.findViewById(R.id.seekbar_volumecontrol)).setProgress(3);
		assertEquals(3, am.getStreamVolume(AudioManager.STREAM_RING));
		// the screen's volume polling ends with it
		Supplier<Long> polls = () -> Thread.getAllStackTraces().values().stream().filter(trace -> Arrays.stream(trace)
				.anyMatch(f -> f.getClassName().endsWith("AppSysSetActivity$myVolThread"))).count();
		long before = polls.get();
		// A second screen adds exactly one poller to the baseline, and destroying it must bring
		// the count back to the baseline.
		ActivityController<AppSysSetActivity> other = Robolectric.buildActivity(AppSysSetActivity.class).setup();
		waitFor("its polling", 2000, () -> polls.get() == before + 1);
		other.destroy();
		waitFor("the polling ended", 2000, () -> polls.get() == before);
	}

	@Test
	public void sendFeedback() {
		configure();
		UserFeedBackActivity fb = open(personalCenter(), R.id.layout_userfeedback);
		((EditText) fb.findViewById(R.id.et_feedback_content)).setText("探头2读数不刷新");
		((EditText) fb.findViewById(R.id.et_feedback_phone)).setText("13900000000");
		fb.findViewById(R.id.btn_feedback_submit).performClick();
		// Waits on the latest toast text, so an earlier toast with other text does not end the
		// wait.
		waitFor("feedback", 10000, () -> "提交成功,感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> f = server.feedback.get(0);
		assertEquals("探头2读数不刷新", f.get("strProblemContent"));
		assertEquals("13900000000", f.get("strTelephoneNo"));
		// The submitted form carries the content, the phone number and the car id "1001".
		assertEquals("1001", f.get("strCarId"));
		assertTrue(fb.isFinishing());
	}

	@Test
	public void emptyFeedbackIsRefused() {
		UserFeedBackActivity fb = open(personalCenter(), R.id.layout_userfeedback);
		fb.findViewById(R.id.btn_feedback_submit).performClick();
		// Runs the main looper once, since an empty submission is refused at once without any
		// request.
		idle();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertTrue(server.feedback.isEmpty());
	}

	@Test
	public void messageRemindersListTripStartAndEnd() {
		SQLite db = SQLite.getInstance(RuntimeEnvironment.getApplication());
		// Two travel log rows are added, the start at 08:30 and the end at 18:05.
		db.addTravelLog("开始发货", "您已经开始了本次送货 ", "1", "2026-12-15 08:30", "1");
		db.addTravelLog("结束发货", "本次送货结束", "1", "2026-12-15 18:05", "1");
		MessRemindFragmentTab m = open(personalCenter(), R.id.layout_messageremind);
		ListAdapter ad = ((ListView) m.findViewById(R.id.lv_messremind)).getAdapter();
		assertEquals(2, ad.getCount());
		// The list puts the later entry first, so item 0 is the end with the pressed timeline icon
		// and item 1 is the start with the normal icon. The start text keeps its trailing space.
		Map<?, ?> end = (Map<?, ?>) ad.getItem(0);
		assertEquals("本次送货结束", end.get("content"));
		assertEquals("2026-12-15 18:05", end.get("time"));
		assertEquals(R.drawable.ico_timeline_pressed, end.get("image"));
		Map<?, ?> start = (Map<?, ?>) ad.getItem(1);
		assertEquals("您已经开始了本次送货 ", start.get("content"));
		assertEquals(R.drawable.ico_timeline_normal, start.get("image"));
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		// The server reports version 2, which is above the app's 1.0 shown on the version screen.
		server.version = 2;
		AboutActivity about = open(personalCenter(), R.id.layout_about);
		// Keeps the update row's one-second tap guard from dropping this tap.
		Thread.sleep(1000);
		about.findViewById(R.id.layout_updata).performClick();
		waitFor("update offer", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(offer).getTitle());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
		// still returns it.
		waitFor("installer", 10000, () -> shadowOf(about).peekNextStartedActivity() != null);

		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets a content URI from the app's file provider, not a file path, pointing
		// at the APK saved under the cache directory's update folder.
		assertEquals("content://com.cyvevik.th_mobile_app3.fileprovider/update/th_mobile_app3.apk",
				install.getData().toString());
		File apk = new File(about.getCacheDir(), "update/th_mobile_app3.apk");
		assertEquals("PK stand-in package th_mobile_app3.apk version 2",
				new String(Files.readAllBytes(apk.toPath()), StandardCharsets.US_ASCII));
		// A finished download also sets MainActivity's haveNewSoft flag.
		assertTrue(MainActivity.haveNewSoft);
	}

	@Test
	public void homeStartNoticesNewerVersionAndTheNoticeOpensTheApp() {
		server.version = 2;
		AndroidHost.bindBluetoothLeService();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// MainActivity's own start checks the version and posts a notification when the server's
		// version is newer, without any tap.
		waitFor("notice", 10000, () -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification notice = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(new ComponentName(home, MainActivity.class),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent());
	}

	@Test
	public void sameVersionIsLatest() throws Exception {
		AboutActivity about = open(personalCenter(), R.id.layout_about);
		Thread.sleep(1000);
		about.findViewById(R.id.layout_updata).performClick();
		waitFor("answer", 10000, () -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// When the versions match, only the toast appears and no update dialog is built.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void versionProblemsAndDownloadAddressScreens() throws Exception {
		AboutActivity about = open(personalCenter(), R.id.layout_about);
		// Each row keeps the one-second tap guard, so openSlowly waits before every tap.
		VersionmoreActivity version = openSlowly(about, R.id.layout_versionmore);
		assertEquals("当前版本：1.0", ((TextView) version.findViewById(R.id.tv_info_content)).getText().toString());
		CommProblemActivity problems = openSlowly(about, R.id.layout_commproblem);
		assertEquals("常见问题", ((TextView) problems.findViewById(R.id.tv_info_title)).getText().toString());
		DownAddressActivity address = openSlowly(about, R.id.layout_downaddress);
		assertEquals("http://update.example:7070/Android_App_HD/",
				((TextView) address.findViewById(R.id.tv_info_content)).getText().toString());
		// The back button on the info screen finishes that screen.
		address.findViewById(R.id.ibtn_info_back).performClick();
		assertTrue(address.isFinishing());
	}
}
