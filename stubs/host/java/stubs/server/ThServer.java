// Stand-in for the TH server (the real one is not to be had): HTTP on 127.0.0.1, store and routing.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers, on JDK com.sun.net.httpserver at 127.0.0.1: the SOAP service
 * (POST .../webservice/Service.asmx), the PDF reports it exports (GET .../webservice/PATH) and the
 * update files (GET .../Android_App_HD/version.xml and the .apk it names). Requests are matched on
 * the path only, so proxied absolute-form request lines for the app's fixed hosts work too.
 *
 * <p>The public fields are the in-memory store: tests may read them and change them. Record maps
 * use the SOAP field names. Starting data comes from {@link #RESOURCE} (or a given file).
 */
public final class ThServer {

    /** Classpath location of the default data file. */
    public static final String RESOURCE = "/stubs/server/server-data.properties";
    /** Equipment fields, in reply order. */
    public static final String[] EQUIP_FIELDS = {"Car_ID", "Car_No", "Car_Name",
            "Car_UploadInterval", "Car_DoorNo", "Enter_Name", "Car_DriverName", "Car_CellPhoneNo",
            "Car_State"};
    /** Probe fields, in reply order. */
    public static final String[] PROBE_FIELDS = {"Node_ID", "Node_No", "Equip_ID", "Node_OrderId",
            "Node_Name", "Node_MaxTem", "Node_MinTem", "Node_MaxHem", "Node_MinHem",
            "Node_IsValidate"};

    /** The one equipment (EQUIP_FIELDS; Car_State "0" sending, "1" idle, "2" unloading). */
    public final Map<String, String> equip = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Probes (PROBE_FIELDS), as synced, renamed, re-thresholded and deleted by the app. */
    public final List<Map<String, String>> probes = new CopyOnWriteArrayList<>();
    /** Trips: Car_ID, SendRecord_LotNumber, SendRecord_BeginTime, SendRecord_EndTime. */
    public final List<Map<String, String>> sendRecords = new CopyOnWriteArrayList<>();
    /** Orders: Car_ID, Order__LotNumber, Order_No, Order_Type, Order_NodeId, Order_BeginTime, Order_EndTime. */
    public final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
    /** Unloads: Car_ID, SendLotNumber, UnLoadRecord_LotNumber, UnLoadRecord_BeginTime, UnLoadRecord_EndTime. */
    public final List<Map<String, String>> unloadRecords = new CopyOnWriteArrayList<>();
    /** Readings: CarID, NodeID, Tem, Hem, IsAlarm, Vol, RSSI, Date, DataType, Source ("X81"/"OLD"). */
    public final List<Map<String, String>> readings = new CopyOnWriteArrayList<>();
    /** GPS points: Equip_ID, Latitude, Longitude, Speed, DeclinationDirection, ReceiveSatelliteCount, Status, TemInfor, CREATED_DATE. */
    public final List<Map<String, String>> gpsPoints = new CopyOnWriteArrayList<>();
    /** SignOrder requests: CarId, OrderLotNumber, OrderNos, OrderSignTime. */
    public final List<Map<String, String>> signatures = new CopyOnWriteArrayList<>();
    /** UpProblemFeedBack requests: strUserId, strCarId, strTelephoneNo, strProblemContent. */
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    /** Car states set by UpdateCarState (and by resent batch records of type 2), in order. */
    public final List<String> carStates = new CopyOnWriteArrayList<>();
    /** SOAP operation names received, in order. */
    public final List<String> operations = new CopyOnWriteArrayList<>();
    /** Last request's parameters (LogionInfor included) per SOAP operation name. */
    public final Map<String, Map<String, String>> lastRequest = new ConcurrentHashMap<>();
    /** Exported PDF reports by the path GetExportReportUrl answered (served under /webservice/). */
    public final Map<String, byte[]> reports = new ConcurrentHashMap<>();

    /** Version offered by version.xml, compared by the app with its versionCode. */
    public volatile int version = 1;
    /** The "name" element of version.xml. */
    public volatile String appName = "th_mobile_app3";
    /** File name of the package under /Android_App_HD/ named by version.xml's url. */
    public volatile String apkName = "th_mobile_app3.apk";
    /** Whether GetEquipUpdateInfo reports a change (cleared by UpdateDealResult). */
    public volatile boolean equipUpdatePending;

    private final HttpServer http;
    private final ExecutorService pool;
    private final SoapService soap = new SoapService(this);

    private final Properties data;

    private ThServer(int port, Properties data) throws IOException {
        this.data = data;
        load(data);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ThServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the classpath data file. */
    public static ThServer start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts on 127.0.0.1:port with the data file at dataFile (null = the classpath one). */
    public static ThServer start(int port, String dataFile) throws IOException {
        Properties p = new Properties();
        try (InputStream in = dataFile != null ? new FileInputStream(dataFile)
                : ThServer.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IOException("missing " + RESOURCE);
            }
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return new ThServer(port, p);
    }

    /** Empties the store and loads the data file again, as a freshly started server has it. */
    public synchronized void reset() {
        for (List<?> l : List.of(probes, sendRecords, orders, unloadRecords, readings, gpsPoints,
                signatures, feedback, carStates, operations)) {
            l.clear();
        }
        equip.clear();
        lastRequest.clear();
        reports.clear();
        equipUpdatePending = false;
        load(data);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs alone: args[0] port (default 7070), args[1] optional data file. */
    public static void main(String[] args) throws IOException {
        ThServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 7070,
                args.length > 1 ? args[1] : null);
        System.out.println(s.baseUrl());
    }

    /** A record map from key/value pairs. */
    static Map<String, String> rec(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private void load(Properties p) {
        for (String f : EQUIP_FIELDS) {
            equip.put(f, p.getProperty("equip." + f, "").trim());
        }
        String carId = equip.get("Car_ID");
        TreeSet<Integer> idx = new TreeSet<>();
        for (String k : p.stringPropertyNames()) {
            String[] parts = k.split("\\.");
            if (parts.length == 3 && parts[0].equals("probe")) {
                idx.add(Integer.parseInt(parts[1]));
            }
        }
        for (int i : idx) {
            Map<String, String> probe = new LinkedHashMap<>();
            for (String f : PROBE_FIELDS) {
                probe.put(f, p.getProperty("probe." + i + "." + f, "").trim());
            }
            if (probe.get("Equip_ID").isEmpty()) {
                probe.put("Equip_ID", carId);
            }
            if (probe.get("Node_IsValidate").isEmpty()) {
                probe.put("Node_IsValidate", "true");
            }
            probes.add(probe);
        }
        String lot = p.getProperty("trip.LotNumber", "").trim();
        if (!lot.isEmpty()) {
            String begin = p.getProperty("trip.BeginTime", "").trim();
            sendRecords.add(rec("Car_ID", carId, "SendRecord_LotNumber", lot,
                    "SendRecord_BeginTime", begin, "SendRecord_EndTime", ""));
            for (String no : p.getProperty("trip.orders", "").split(",")) {
                if (!no.trim().isEmpty()) {
                    orders.add(rec("Car_ID", carId, "Order__LotNumber", lot, "Order_No", no.trim(),
                            "Order_Type", "0", "Order_NodeId", "-1", "Order_BeginTime", begin,
                            "Order_EndTime", ""));
                }
            }
            String unload = p.getProperty("trip.UnLoadLotNumber", "").trim();
            if (!unload.isEmpty()) {
                unloadRecords.add(rec("Car_ID", carId, "SendLotNumber", lot,
                        "UnLoadRecord_LotNumber", unload, "UnLoadRecord_BeginTime",
                        p.getProperty("trip.UnLoadBeginTime", "").trim(),
                        "UnLoadRecord_EndTime", ""));
            }
        }
        version = Integer.parseInt(p.getProperty("update.version", "1").trim());
        appName = p.getProperty("update.name", appName).trim();
        apkName = p.getProperty("update.apk", apkName).trim();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(); // also the path of an absolute-form URI
            path = path == null ? "" : path;
            String lower = path.toLowerCase(Locale.ROOT);
            boolean get = "GET".equalsIgnoreCase(ex.getRequestMethod());
            int web = lower.indexOf("/webservice/");
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())
                    && lower.endsWith("/webservice/service.asmx")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                SoapService.Reply r;
                synchronized (this) {
                    r = soap.handle(ex.getRequestHeaders().getFirst("SOAPAction"), body);
                }
                send(ex, r.status, "text/xml; charset=utf-8", r.xml.getBytes(StandardCharsets.UTF_8));
            } else if (get && lower.endsWith("/android_app_hd/version.xml")) {
                String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n"
                        + "  <version>" + version + "</version>\n"
                        + "  <name>" + appName + "</name>\n"
                        + "  <url>http://update.example:7070/Android_App_HD/" + apkName + "</url>\n"
                        + "</update>\n";
                send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
            } else if (get && lower.contains("/android_app_hd/") && lower.endsWith(".apk")) {
                // The body is a short text, not an installable package archive, although it is
                // served with the package content type.
                byte[] apk = ("PK stand-in package " + apkName + " version " + version)
                        .getBytes(StandardCharsets.US_ASCII);
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (get && web >= 0 && reports.containsKey(path.substring(web + 12))) {
                send(ex, 200, "application/pdf", reports.get(path.substring(web + 12)));
            } else {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A copy of the equipment map, safe to iterate. */
    Map<String, String> equipSnapshot() {
        synchronized (equip) {
            return new LinkedHashMap<>(equip);
        }
    }

    /** The records of list whose key equals value. */
    List<Map<String, String>> where(List<Map<String, String>> list, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : list) {
            if (value != null && value.equals(m.get(key))) {
                out.add(m);
            }
        }
        return out;
    }
}
