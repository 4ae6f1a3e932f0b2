// Stand-in for the host's part that Robolectric leaves to its caller: Android binds a service of
// the app's own process by calling its onBind and handing that binder to the client, creates and
// starts each service the app asks to start (Robolectric only records the request), and plays the
// app's sounds.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.example.bluetoothlegatt.BluetoothLeService;

public final class AndroidHost {
	/** The started services of the current application, by class. */
	private static final Map<Class<?>, ServiceController<?>> started = new HashMap<>();
	private static int startId;

	private AndroidHost() {
	}

	/**
	 * Runs each start the app has asked for since the last call: a service not running (never
	 * created, of an earlier application, or stopped by itself) is created first, then its
	 * onStartCommand gets the request's intent.
	 */
	public static void startRequestedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls;
			try {
				cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			ServiceController<?> service = started.get(cls);
			if (service == null || service.get().getApplication() != app || shadowOf(service.get()).isStoppedBySelf()) {
				service = Robolectric.buildService(cls, intent).create();
				started.put(cls, service);
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** The phone plays each of the app's sounds, for two seconds. */
	public static void playSounds() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** Creates BluetoothLeService in this process and hands its binder to whoever binds it. */
	public static BluetoothLeService bindBluetoothLeService() {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), service.onBind(null));
		return service;
	}
}
