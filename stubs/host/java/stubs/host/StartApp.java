// The start command: runs the app under Robolectric as a phone would, with the server and gateway
// stand-ins, then prints its home screen's texts and saves a screenshot to target/home.png.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.cyvevik.model.NodeModel;
import com.cyvevik.model.SysParameter;
import com.cyvevik.th_mobile_app3.MainActivity;
import com.cyvevik.th_mobile_app3.R;
import com.example.bluetoothlegatt.BluetoothLeService;

import stubs.gateway.Gateway;
import stubs.server.ThServer;

public final class StartApp {
    /** The gateway stand-in's address. */
    public static final String GATEWAY_ADDRESS = "00:11:22:33:44:55";

    private StartApp() {
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Home.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    /**
     * Starts the app as a phone does, with gateway installed beforehand: binds BluetoothLeService,
     * starts MainActivity (Robolectric has started LocationApplication) and runs the main looper
     * until the first start has finished (gateway number read, configuration downloaded and written
     * to the gateway) and the gateway has reported each configured probe once (5.0 °C, 60 %, 3.3 V).
     * Takes about 11 s: the app waits 10 s before it reads the gateway number.
     */
    public static MainActivity launch(Gateway gateway) {
        AndroidHost.playSounds();
        AndroidHost.bindBluetoothLeService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the first start", 30000, () -> {
            Thread firstStart = activity.mChangeEquipThread;
            return firstStart == null || !firstStart.isAlive();
        });
        idle();
        if (SysParameter.listNodeInfo == null || SysParameter.listNodeInfo.isEmpty()) {
            throw new AssertionError("no probes after the first start");
        }
        waitFor("the gateway connection", 5000, gateway::isConnected);
        for (NodeModel n : SysParameter.listNodeInfo) {
            gateway.notifyReading(n.getmNode_No(), 5.0, 60.0, 3.3, 200);
        }
        waitFor("the probes on the grid", 5000,
                () -> MainActivity.gv.getChildCount() == SysParameter.listNodeInfo.size());
        return activity;
    }

    /** Runs the main looper until condition holds, letting the app's threads work meanwhile. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            // Services the app asked to start run only here, once per poll. Android creates and
            // starts them by itself shortly after startService.
            AndroidHost.startRequestedServices();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's run: the stand-ins, the app's first start, a few readings, the home screen. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Home {
        @Test
        public void start() throws Exception {
            ThServer server = ThServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            try {
                Gateway gateway = Gateway.install(GATEWAY_ADDRESS);
                MainActivity activity = launch(gateway);
                double tem = 4.0;
                for (NodeModel n : SysParameter.listNodeInfo) {
                    gateway.notifyReading(n.getmNode_No(), tem += 2.5, 55.0, 3.2, 190);
                }
                waitFor("the readings", 5000, () -> "9.0".equals(BluetoothLeService.node.get(1).get("tem")));
                print(activity);
                screenshot(activity, new File("target/home.png"));
            } finally {
                server.stop();
            }
        }

        private static void print(MainActivity a) {
            System.out.println("车号: " + text(a, R.id.tv_CarNo));
            System.out.println("电量: " + text(a, R.id.txt_vol));
            System.out.println("车门: " + text(a, R.id.tv_doorstate));
            GridView gv = a.findViewById(R.id.gv_run);
            for (int i = 0; i < gv.getChildCount(); i++) {
                View row = gv.getChildAt(i);
                System.out.println("探头 " + (i + 1) + ": " + text(row, R.id.no) + " | " + text(row, R.id.name)
                        + " | " + text(row, R.id.tem) + " | " + text(row, R.id.hem) + " | "
                        + text(row, R.id.state));
            }
            System.out.println("按钮: " + text(a, R.id.btn_sendstate) + " | " + text(a, R.id.btn_ordermanage)
                    + " | " + text(a, R.id.btn_ordersign) + " | " + text(a, R.id.btn_set));
        }

        private static String text(MainActivity a, int id) {
            return ((TextView) a.findViewById(id)).getText().toString();
        }

        private static String text(View row, int id) {
            return ((TextView) row.findViewById(id)).getText().toString();
        }

        private static void screenshot(MainActivity a, File file) throws Exception {
            View decor = a.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("截图: " + file.getAbsolutePath());
        }
    }
}
