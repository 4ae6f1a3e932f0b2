// Stand-in for the host's part that Robolectric leaves to its caller: Android binds a service of
// the app's own process by calling its onBind and handing that binder to the client, creates and
// starts each service the app asks to start (Robolectric only records the request), destroys a
// service that has stopped itself, and plays the app's sounds.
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
	 * Destroys each service that has stopped itself, then runs each start the app has asked for
	 * since the last call: a service not running is created first, then its onStartCommand gets the
	 * request's intent.
	 */
	public static void startRequestedServices() {
		Application app = RuntimeEnvironment.getApplication();
		started.values().removeIf(s -> s.get().getApplication() != app || destroyIfStopped(s));
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls;
			try {
				cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			ServiceController<?> service = started.get(cls);
			if (service == null || destroyIfStopped(service)) {
				service = Robolectric.buildService(cls, intent).create();
				started.put(cls, service);
			}
			// Flags are always 0 here, and one startId counter runs across all services. Android
			// numbers each service's starts on their own.
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	private static boolean destroyIfStopped(ServiceController<?> service) {
		if (!shadowOf(service.get()).isStoppedBySelf()) {
			return false;
		}
		service.destroy();
		return true;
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
