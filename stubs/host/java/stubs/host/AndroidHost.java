// Stand-in for the host's part that Robolectric leaves to its caller: Android binds a service of
// the app's own process by calling its onBind and handing that binder to the client.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.example.bluetoothlegatt.BluetoothLeService;

public final class AndroidHost {
	private AndroidHost() {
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
