// Stand-in for the BLE gateway device (not rebuilt): plays it on Robolectric's Bluetooth shadows.
package stubs.gateway;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The gateway as the app sees it over BLE: a device at {@link #install}'s address that shows up in
 * BLE scans (advertising service 0xfff0 and its name) and, when the app connects, offers service
 * 0xfff0 with 0xfff3/0xfff8 (write: the commands are kept, see {@link #written}), 0xfff9 (read: the
 * gateway number in ASCII), 0xfffa (read: work state, battery %) and 0xfff4/0xfff5/0xfff6 (notify:
 * live, history and print frames, see {@link #notify}). Commands 1..4 on 0xfff3 set the work state
 * (1 shipping, 2 unloading, 3 back to shipping, 4 idle).
 *
 * <p>Frames use THDataDealMethod's layout: reading {@code 00 | probe u32 | YYMMDDhhmmss BCD | tem
 * s16 0.1°C | hem u16 0.1% | vol 0.1V | rssi}. Install before the app connects (for the first
 * start, before MainActivity starts).
 */
public final class Gateway {

    public static final int SERVICE = 0xfff0;
    public static final int SHIPMENT = 0xfff3;
    public static final int CONTROL = 0xfff8;
    public static final int NUMBER = 0xfff9;
    public static final int STATE = 0xfffa;
    public static final int LIVE = 0xfff4;
    public static final int HISTORY = 0xfff5;
    public static final int PRINT = 0xfff6;

    private final String address;
    private final String name;
    private final BluetoothGattService service;
    private final ConcurrentHashMap<Integer, List<byte[]>> written = new ConcurrentHashMap<>();
    private final Set<Integer> subscribed = ConcurrentHashMap.newKeySet();
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private volatile int workState;
    private final int battery = 100;

    private Gateway(String address, String number) {
        this.address = address;
        this.name = "TH-" + number;
        service = new BluetoothGattService(uuid(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int c : new int[] {SHIPMENT, CONTROL}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid(c),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        for (int c : new int[] {NUMBER, STATE}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid(c),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        }
        for (int c : new int[] {LIVE, HISTORY, PRINT}) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(c),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            ch.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902),
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(ch);
        }
        characteristic(NUMBER).setValue(number.getBytes(StandardCharsets.US_ASCII));
        updateState();
    }

    /** A gateway numbered "GW0001" (the number the server stand-in knows) at address. */
    public static Gateway install(String address) {
        return install(address, "GW0001");
    }

    /**
     * Puts a gateway with this number at address (e.g. "00:11:22:33:44:55"): offered to BLE scans
     * (as "TH-" + number) and answering the app's GATT connection to that address.
     */
    public static Gateway install(String address, String number) {
        Gateway gw = new Gateway(address, number);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(gw.name);
        shadowOf(device).setGattConnectionInterceptor(gw::attach);
        // Advertising data: complete list of 16-bit service UUIDs (0xfff0), complete local name.
        byte[] nameBytes = gw.name.getBytes(StandardCharsets.US_ASCII);
        byte[] adv = new byte[4 + 2 + nameBytes.length];
        adv[0] = 3;
        adv[1] = 0x03;
        adv[2] = (byte) (SERVICE & 0xff);
        adv[3] = (byte) (SERVICE >> 8);
        adv[4] = (byte) (nameBytes.length + 1);
        adv[5] = 0x09;
        System.arraycopy(nameBytes, 0, adv, 6, nameBytes.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(adv), -50, SystemClock.elapsedRealtimeNanos()));
        return gw;
    }

    public String address() {
        return address;
    }

    /** Whether the app is connected and has subscribed to the live frames. */
    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && subscribed.contains(LIVE);
    }

    /** The values written to a characteristic (e.g. 0xfff3, 0xfff8), oldest first. */
    public List<byte[]> written(int characteristic) {
        List<byte[]> l = written.get(characteristic);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    /** Notifies a live reading of probe probeNo taken now. */
    public void notifyReading(String probeNo, double tem, double hem, double vol, int rssi) {
        notify(LIVE, readingFrame(probeNo, new Date(), tem, hem, vol, rssi));
    }

    /**
     * Notifies frame on 0xfff4 (live), 0xfff5 (history) or 0xfff6 (print), as the gateway does; the
     * app must be connected and subscribed to it.
     */
    public void notify(int characteristic, byte[] frame) {
        if (gatt == null || !subscribed.contains(characteristic)) {
            throw new IllegalStateException("the app has not subscribed to 0x"
                    + Integer.toHexString(characteristic));
        }
        BluetoothGattCharacteristic c = characteristic(characteristic);
        c.setValue(frame);
        // The app's callback runs at once, on the thread that calls notify. Android delivers
        // characteristic changes to BluetoothGattCallback later, on a binder thread.
        app.onCharacteristicChanged(gatt, c, frame.clone());
    }

    /** A 17-byte reading frame (type 0x00). */
    public static byte[] readingFrame(String probeNo, Date time, double tem, double hem, double vol,
            int rssi) {
        byte[] f = new byte[17];
        head(f, 0x00, probeNo, time);
        int t = (int) Math.round(tem * 10);
        int h = (int) Math.round(hem * 10);
        f[11] = (byte) (t >> 8);
        f[12] = (byte) t;
        f[13] = (byte) (h >> 8);
        f[14] = (byte) h;
        f[15] = (byte) Math.round(vol * 10);
        f[16] = (byte) rssi;
        return f;
    }

    private static void head(byte[] f, int type, String probeNo, Date time) {
        long no = Long.parseLong(probeNo);
        f[0] = (byte) type;
        for (int i = 0; i < 4; i++) {
            f[1 + i] = (byte) (no >> (24 - 8 * i));
        }
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        int[] parts = {c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND)};
        for (int i = 0; i < 6; i++) {
            f[5 + i] = (byte) ((parts[i] / 10) << 4 | parts[i] % 10);
        }
    }

    private void attach(BluetoothGatt g) {
        ShadowBluetoothGatt sg = shadowOf(g);
        app = sg.getGattCallback();
        gatt = g;
        subscribed.clear();
        sg.setGattCallback(new Relay());
        sg.addDiscoverableService(service);
        for (int c : new int[] {LIVE, HISTORY, PRINT}) {
            sg.allowCharacteristicNotification(characteristic(c));
        }
        // The link comes up a moment later, as a real connection does.
        new Handler(Looper.getMainLooper()).post(() -> sg.notifyConnection(address));
    }

    private void updateState() {
        characteristic(STATE).setValue(new byte[] {(byte) workState, (byte) battery});
    }

    private BluetoothGattCharacteristic characteristic(int c) {
        return service.getCharacteristic(uuid(c));
    }

    private static int shortUuid(UUID u) {
        return (int) (u.getMostSignificantBits() >> 32) & 0xffff;
    }

    private static UUID uuid(int c) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", c));
    }

    /** Sits between the shadow and the app's callback: keeps the writes, then passes all on. */
    private final class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            int id = shortUuid(c.getUuid());
            byte[] v = c.getValue() == null ? new byte[0] : c.getValue().clone();
            written.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add(v);
            if (id == SHIPMENT && v.length == 5) {
                int[] next = {workState, 1, 2, 1, 0};
                if (v[4] >= 1 && v[4] <= 4) {
                    workState = next[v[4]];
                    updateState();
                }
            }
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // Only the enable value is acted on, so writing the disable value leaves the
            // characteristic subscribed here. Under the BLE standard, writing 0x0000 to the client
            // configuration descriptor stops notifications.
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                subscribed.add(shortUuid(d.getCharacteristic().getUuid()));
            }
            app.onDescriptorWrite(g, d, status);
        }
    }
}
