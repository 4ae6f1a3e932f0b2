// Part of the stand-in for the TH server (the real one is not to be had): its SOAP operations.
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SOAP operations of the stand-in server. Each reply is
 * {@code <OpResponse xmlns="http://vendor.example/"><OpResult>...</OpResult></OpResponse>}; row
 * results are a diffgram of named tables, which ksoap prints as
 * {@code anyType{diffgram=anyType{NewDataSet=anyType{Table=anyType{K=V; }; }; }; }}.
 */
final class SoapService {

    static final String NS = "http://vendor.example/";

    static final class Reply {
        final int status;
        final String xml;

        Reply(int status, String xml) {
            this.status = status;
            this.xml = xml;
        }
    }

    private static final Pattern BODY = Pattern.compile("<(?:[\\w.-]+:)?Body\\b[^>]*>");
    private static final Pattern START = Pattern.compile("<(?:[\\w.-]+:)?([\\w.-]+)\\b[^>]*?(/?)>");
    private static final Pattern PARAM = Pattern.compile(
            "<(?:[\\w.-]+:)?([\\w.-]+)([^>]*?)(?:/>|>(.*?)</(?:[\\w.-]+:)?\\1\\s*>)", Pattern.DOTALL);

    private final ThServer s;

    SoapService(ThServer s) {
        this.s = s;
    }

    /** Answers one request; the caller holds the server's lock. */
    Reply handle(String soapAction, String body) {
        Map<String, String> in = new LinkedHashMap<>();
        String method = parseRequest(body, in);
        String op = soapAction == null ? "" : soapAction.replace("\"", "").trim();
        op = op.substring(op.lastIndexOf('/') + 1);
        if (op.isEmpty()) {
            op = method == null ? "" : method;
        }
        if (op.isEmpty()) {
            return fault("no SOAP operation");
        }
        s.operations.add(op);
        s.lastRequest.put(op, in);
        try {
            return new Reply(200, envelope(op, call(op, in)));
        } catch (RuntimeException e) {
            return fault(op + ": " + e);
        }
    }

    /** The XML inside OpResult, or null for a reply without a result element. */
    private String call(String op, Map<String, String> in) {
        String carId = s.equip.get("Car_ID");
        switch (op) {
            case "GetEquipInforByEquipEnterInfo": {
                Map<String, String> e = s.equipSnapshot();
                return e.get("Car_No").equals(in.get("strEquipNo")) ? kv(e) : null;
            }
            case "GetNodeInfo":
                return rows("Table", s.where(s.probes, "Equip_ID", in.get("Equip_ID")),
                        ThServer.PROBE_FIELDS);
            case "GetRealTimeNodeInfo": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> p : s.where(s.probes, "Equip_ID", in.get("Equip_ID"))) {
                    out.add(ThServer.rec("RealTimeNode_ID", p.get("Node_ID"),
                            "RealTimeNode_No", p.get("Node_No"), "Car_ID", p.get("Equip_ID"),
                            "RealTimeNode_OrderNo", p.get("Node_OrderId"),
                            "RealTimeNode_Name", p.get("Node_Name"),
                            "RealTimeNode_MaxTem", p.get("Node_MaxTem"),
                            "RealTimeNode_MinTem", p.get("Node_MinTem"),
                            "RealTimeNode_MaxHem", p.get("Node_MaxHem"),
                            "RealTimeNode_MinHem", p.get("Node_MinHem")));
                }
                return rows("Table", out, null);
            }
            case "SynchNodeInfo": {
                int n = 0;
                for (String[] f : records(in.get("CmdContent"), 8)) {
                    int k = f.length;
                    Map<String, String> p = findProbe(f[0]);
                    if (p == null) {
                        p = new LinkedHashMap<>();
                        for (String field : ThServer.PROBE_FIELDS) {
                            p.put(field, "");
                        }
                        p.put("Node_ID", String.valueOf(nextProbeId()));
                        p.put("Node_No", f[0]);
                        s.probes.add(p);
                    }
                    boolean noCar = f[2].isEmpty() || f[2].equals("null");
                    p.put("Equip_ID", noCar ? carId : f[2]);
                    p.put("Node_OrderId", f[1]);
                    p.put("Node_Name", String.join(",", Arrays.copyOfRange(f, 3, k - 4)));
                    p.put("Node_MaxTem", f[k - 4]);
                    p.put("Node_MinTem", f[k - 3]);
                    p.put("Node_MaxHem", f[k - 2]);
                    p.put("Node_MinHem", f[k - 1]);
                    p.put("Node_IsValidate", "true");
                    n++;
                }
                return bool(n > 0);
            }
            case "UpdateServerNodeInfo": {
                String v = in.get("setValue");
                int comma = v == null ? -1 : v.indexOf(',');
                if (comma < 0) {
                    return bool(false);
                }
                List<Map<String, String>> ps = chosenProbes(in);
                for (Map<String, String> p : ps) {
                    p.put("Node_OrderId", v.substring(0, comma));
                    p.put("Node_Name", v.substring(comma + 1));
                }
                return bool(!ps.isEmpty());
            }
            case "UpdateServerThresholdInfo": {
                String[] v = String.valueOf(in.get("setValue")).split(",", -1);
                if (v.length != 4) {
                    return bool(false);
                }
                List<Map<String, String>> ps = chosenProbes(in);
                for (Map<String, String> p : ps) {
                    p.put("Node_MinTem", v[0]);
                    p.put("Node_MaxTem", v[1]);
                    p.put("Node_MinHem", v[2]);
                    p.put("Node_MaxHem", v[3]);
                }
                return bool(!ps.isEmpty());
            }
            case "DeleteServerNodeInfo": {
                List<Map<String, String>> ps = chosenProbes(in);
                s.probes.removeAll(ps);
                return bool(!ps.isEmpty());
            }
            case "RevBatchX81DataCarryType":
            case "RevBatchOldDataCarryType": {
                int n = 0;
                for (String[] f : records(in.get("CmdContent"), 9)) {
                    s.readings.add(ThServer.rec("CarID", f[0], "NodeID", f[1], "Tem", f[2],
                            "Hem", f[3], "IsAlarm", f[4], "Vol", f[5], "RSSI", f[6], "Date", f[7],
                            "DataType", f[8], "Source", op.startsWith("RevBatchX81") ? "X81" : "OLD"));
                    n++;
                }
                return bool(n > 0);
            }
            case "UploadGPSNoConv": {
                Map<String, String> g = new LinkedHashMap<>(in);
                g.remove("LogionInfor");
                g.put("CREATED_DATE", Reports.format(java.time.LocalDateTime.now()));
                s.gpsPoints.add(g);
                return bool(true);
            }
            case "UploadOldGPSNoConv": {
                int n = 0;
                for (String[] f : records(in.get("CmdContent"), 9)) {
                    int k = f.length;
                    s.gpsPoints.add(ThServer.rec("Equip_ID", f[0], "Latitude", f[1],
                            "Longitude", f[2], "Speed", f[3], "DeclinationDirection", f[4],
                            "ReceiveSatelliteCount", f[5], "Status", f[6],
                            "TemInfor", String.join(",", Arrays.copyOfRange(f, 7, k - 1)),
                            "CREATED_DATE", f[k - 1]));
                    n++;
                }
                return bool(n > 0);
            }
            case "UpdateCarStateSendRecord_MobilePhone": {
                String state = in.get("CarState");
                if (empty(in.get("LotNumber")) || !("0".equals(state) || "1".equals(state))) {
                    return bool(false);
                }
                Map<String, String> r = sendRecord(in.get("Car_ID"), in.get("LotNumber"));
                r.put(state.equals("0") ? "SendRecord_BeginTime" : "SendRecord_EndTime",
                        nz(in.get("RecordTime")));
                return bool(true);
            }
            case "UpdateUnLoadRecord_MobilePhone": {
                String state = in.get("UnLoadState");
                if (empty(in.get("UnLoadLotNumber")) || !("0".equals(state) || "1".equals(state))) {
                    return bool(false);
                }
                Map<String, String> r = unloadRecord(in.get("Car_ID"), in.get("SendLotNumber"),
                        in.get("UnLoadLotNumber"));
                r.put(state.equals("0") ? "UnLoadRecord_BeginTime" : "UnLoadRecord_EndTime",
                        nz(in.get("RecordTime")));
                return bool(true);
            }
            case "UpLoadOrderNosCarryType": {
                int n = 0;
                for (String item : nz(in.get("OrderContent")).split("#")) {
                    String[] f = item.split(",", -1);
                    if (!f[0].trim().isEmpty()) {
                        order(in.get("CarId"), in.get("OrderLotNumber"), f[0].trim(),
                                f.length > 1 ? f[1] : "", f.length > 2 ? f[2] : "",
                                in.get("OrderBeginTime"), null);
                        n++;
                    }
                }
                return bool(n > 0);
            }
            case "SignOrder": {
                Map<String, String> sig = new LinkedHashMap<>(in);
                sig.remove("LogionInfor");
                s.signatures.add(sig);
                List<String> nos = list(in.get("OrderNos"));
                for (Map<String, String> o : s.where(s.orders, "Order__LotNumber",
                        in.get("OrderLotNumber"))) {
                    if (nos.isEmpty() || nos.contains(o.get("Order_No"))) {
                        o.put("Order_EndTime", nz(in.get("OrderSignTime")));
                    }
                }
                return bool(true);
            }
            case "RevOldBatchOrderDataCarryType": {
                int n = 0;
                for (String[] f : records(in.get("CmdContent"), 6)) {
                    String car = f[0], lot = f[1], no = f[2], type = f[5];
                    String begin = "0".equals(f[3]) ? "" : f[3], end = "0".equals(f[4]) ? "" : f[4];
                    if (type.equals("0")) {
                        Map<String, String> r = sendRecord(car, lot);
                        putIfSet(r, "SendRecord_BeginTime", begin);
                        putIfSet(r, "SendRecord_EndTime", end);
                    } else if (type.equals("1")) {
                        String[] l = lot.split("\\|", -1);
                        order(car, l[0], no, l.length > 1 ? l[1] : "", l.length > 2 ? l[2] : "",
                                begin, end);
                    } else if (type.equals("2")) {
                        setCarState(car, lot);
                    } else if (type.equals("3")) {
                        Map<String, String> r = unloadRecord(car, lot, no);
                        putIfSet(r, "UnLoadRecord_BeginTime", begin);
                        putIfSet(r, "UnLoadRecord_EndTime", end);
                    }
                    n++;
                }
                return bool(n > 0);
            }
            case "UpdateCarState":
                return bool(setCarState(in.get("Car_ID"), in.get("CarState")));
            case "GetServerSendInfoCarId": {
                Map<String, String> r = last(s.where(s.sendRecords, "Car_ID", in.get("strCarId")));
                return r == null ? "" : kv(ThServer.rec(
                        "SendRecord_LotNumber", r.get("SendRecord_LotNumber"),
                        "SendRecord_BeginTime", Reports.iso(r.get("SendRecord_BeginTime")),
                        "SendRecord_EndTime", Reports.iso(r.get("SendRecord_EndTime"))));
            }
            case "GetServerOrderInfoByLotNum": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> o : s.where(s.orders, "Order__LotNumber",
                        in.get("OrderLotNumber"))) {
                    out.add(ThServer.rec("Car_ID", o.get("Car_ID"),
                            "Order__LotNumber", o.get("Order__LotNumber"), "Order_No", o.get("Order_No"),
                            "Order_BeginTime", Reports.iso(o.get("Order_BeginTime")),
                            "Order_EndTime", Reports.iso(o.get("Order_EndTime"))));
                }
                return rows("CarInfo", out, null);
            }
            case "GetServerUnLoadRecordByLotNum": {
                Map<String, String> r = last(s.where(s.unloadRecords, "SendLotNumber",
                        in.get("LotNumber")));
                return r == null ? "" : kv(ThServer.rec("SendLotNumber", r.get("SendLotNumber"),
                        "UnLoadRecord_LotNumber", r.get("UnLoadRecord_LotNumber"),
                        "UnLoadRecord_BeginTime", Reports.iso(r.get("UnLoadRecord_BeginTime")),
                        "UnLoadRecord_EndTime", Reports.iso(r.get("UnLoadRecord_EndTime"))));
            }
            case "GetServerOldDataByLotNum": {
                Map<String, String> r = last(s.where(s.sendRecords, "SendRecord_LotNumber",
                        in.get("LotNumber")));
                return r == null ? rows("CarInfo", new ArrayList<>(), null) : oldData(
                        in.get("strCarId"), r.get("SendRecord_BeginTime"), r.get("SendRecord_EndTime"));
            }
            case "GetServerOldDataByTime":
                return oldData(in.get("strCarId"), in.get("strBeginTime"), in.get("strEndTime"));
            case "GetPointTemPrintContentStr":
                return esc(Reports.pointText(s, in.get("strCarNo"), in.get("strBegin"),
                        in.get("strEnd"), in.get("strIntervalTime")));
            case "GetAvgTemPrintContentStr":
                return esc(Reports.avgText(s, in.get("strCarNo"), in.get("strBegin"),
                        in.get("strEnd"), in.get("strIntervalTime")));
            case "GetExportReportUrl": {
                if (in.get("strBegin") == null || in.get("strBegin").isEmpty()) {
                    return esc(""); // no report without a begin time
                }
                String path = "Report/report" + (s.reports.size() + 1) + ".pdf";
                s.reports.put(path, Reports.pdf(s, in.get("strCarId"), in.get("strBegin"),
                        in.get("strEnd"), in.get("strIntervalTime")));
                return esc(path);
            }
            case "UpProblemFeedBack": {
                Map<String, String> f = new LinkedHashMap<>(in);
                f.remove("LogionInfor");
                s.feedback.add(f);
                return bool(true);
            }
            case "GetEquipUpdateInfo": {
                if (!s.equipUpdatePending || !carId.equals(in.get("strCarId"))) {
                    return "";
                }
                Map<String, String> e = s.equipSnapshot();
                List<Map<String, String>> eq = new ArrayList<>();
                eq.add(ThServer.rec("Car_Name", e.get("Car_Name"),
                        "Car_UploadInterval", e.get("Car_UploadInterval")));
                return diffgram(table("EquipInfo", eq, null) + table("NodeInfo",
                        s.where(s.probes, "Equip_ID", carId), new String[] {"Node_No", "Node_Name",
                                "Node_OrderId", "Node_MaxTem", "Node_MinTem", "Node_MaxHem", "Node_MinHem"}));
            }
            case "UpdateDealResult":
                s.equipUpdatePending = false;
                return bool(true);
            case "UpdateSoftwareVersionTwo":
            case "UpdateLocalICCID":
                return bool(true);
            default:
                throw new IllegalArgumentException("unknown operation");
        }
    }

    // ---- store helpers ----

    private Map<String, String> findProbe(String nodeNo) {
        List<Map<String, String>> l = s.where(s.probes, "Node_No", nodeNo);
        return l.isEmpty() ? null : l.get(0);
    }

    private long nextProbeId() {
        long max = 0;
        for (Map<String, String> p : s.probes) {
            try {
                max = Math.max(max, Long.parseLong(p.get("Node_ID")));
            } catch (NumberFormatException ignored) {
                // non-numeric id
            }
        }
        return max + 1;
    }

    /** Probes named by the parallel lists strNodeIds / strNodeNos. */
    private List<Map<String, String>> chosenProbes(Map<String, String> in) {
        List<String> ids = list(in.get("strNodeIds"));
        List<String> nos = list(in.get("strNodeNos"));
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : s.probes) {
            if (ids.contains(p.get("Node_ID")) || nos.contains(p.get("Node_No"))) {
                out.add(p);
            }
        }
        return out;
    }

    private Map<String, String> sendRecord(String car, String lot) {
        Map<String, String> r = last(s.where(s.sendRecords, "SendRecord_LotNumber", lot));
        if (r == null) {
            r = ThServer.rec("Car_ID", nz(car), "SendRecord_LotNumber", lot,
                    "SendRecord_BeginTime", "", "SendRecord_EndTime", "");
            s.sendRecords.add(r);
        }
        return r;
    }

    private Map<String, String> unloadRecord(String car, String sendLot, String unloadLot) {
        Map<String, String> r = last(s.where(s.unloadRecords, "UnLoadRecord_LotNumber", unloadLot));
        if (r == null) {
            r = ThServer.rec("Car_ID", nz(car), "SendLotNumber", nz(sendLot),
                    "UnLoadRecord_LotNumber", unloadLot, "UnLoadRecord_BeginTime", "",
                    "UnLoadRecord_EndTime", "");
            s.unloadRecords.add(r);
        }
        return r;
    }

    private void order(String car, String lot, String no, String type, String nodeId,
            String begin, String end) {
        Map<String, String> o = null;
        for (Map<String, String> x : s.where(s.orders, "Order__LotNumber", nz(lot))) {
            if (no.equals(x.get("Order_No"))) {
                o = x;
            }
        }
        if (o == null) {
            o = ThServer.rec("Car_ID", nz(car), "Order__LotNumber", nz(lot), "Order_No", no,
                    "Order_Type", "", "Order_NodeId", "", "Order_BeginTime", "", "Order_EndTime", "");
            s.orders.add(o);
        }
        putIfSet(o, "Order_Type", type);
        putIfSet(o, "Order_NodeId", nodeId);
        putIfSet(o, "Order_BeginTime", begin);
        putIfSet(o, "Order_EndTime", end);
    }

    private boolean setCarState(String car, String state) {
        if (car == null || !car.equals(s.equip.get("Car_ID")) || empty(state)) {
            return false;
        }
        s.equip.put("Car_State", state);
        s.carStates.add(state);
        return true;
    }

    private String oldData(String car, String begin, String end) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : Reports.select(s, car, begin, end)) {
            out.add(ThServer.rec("CarID", r.get("CarID"), "NodeID", r.get("NodeID"),
                    "Tem", r.get("Tem"), "Hem", r.get("Hem"), "Vol", r.get("Vol"),
                    "RSSI", r.get("RSSI"), "Date", Reports.iso(r.get("Date")),
                    "IsAlarm", r.get("IsAlarm")));
        }
        return rows("CarInfo", out, null);
    }

    // ---- parsing ----

    /** Fills params from the request body and answers the method element's name. */
    static String parseRequest(String body, Map<String, String> params) {
        Matcher b = BODY.matcher(body);
        if (!b.find()) {
            return null;
        }
        Matcher m = START.matcher(body);
        if (!m.find(b.end())) {
            return null;
        }
        String method = m.group(1);
        if (m.group(2).isEmpty()) {
            Matcher end = Pattern.compile("</(?:[\\w.-]+:)?" + Pattern.quote(method) + "\\s*>")
                    .matcher(body);
            String content = body.substring(m.end(), end.find(m.end()) ? end.start() : body.length());
            Matcher p = PARAM.matcher(content);
            while (p.find()) {
                boolean nil = p.group(2).matches("(?s).*\\bnil\\s*=\\s*[\"'](true|1)[\"'].*");
                params.put(p.group(1), nil ? null : unescape(p.group(3) == null ? "" : p.group(3)));
            }
        }
        return method;
    }

    /**
     * The data parts of "!,01,LEN,DATA,#" records, split on commas (at least min fields; records
     * with fewer are skipped). LEN counts the characters of DATA.
     */
    static List<String[]> records(String cmd, int min) {
        List<String[]> out = new ArrayList<>();
        String c = nz(cmd);
        int i = 0;
        while (true) {
            int p = c.indexOf("!,01,", i);
            if (p < 0) {
                break;
            }
            int q = c.indexOf(',', p + 5);
            if (q < 0) {
                break;
            }
            String data;
            int next;
            try {
                int len = Integer.parseInt(c.substring(p + 5, q).trim());
                data = c.substring(q + 1, q + 1 + len);
                next = q + 1 + len;
            } catch (RuntimeException e) { // bad length: fall back to the ",#" terminator
                int t = c.indexOf(",#", q + 1);
                next = t < 0 ? c.length() : t;
                data = c.substring(q + 1, next);
            }
            String[] f = data.split(",", -1);
            if (f.length >= min) {
                out.add(f);
            }
            i = Math.max(next, p + 5);
        }
        return out;
    }

    private static String unescape(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            int semi = s.indexOf(';', i);
            if (s.charAt(i) == '&' && semi > i) {
                String e = s.substring(i + 1, semi);
                String r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("amp") ? "&"
                        : e.equals("quot") ? "\"" : e.equals("apos") ? "'" : null;
                if (r == null && e.startsWith("#x")) {
                    r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
                } else if (r == null && e.startsWith("#")) {
                    r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
                }
                if (r != null) {
                    sb.append(r);
                    i = semi + 1;
                    continue;
                }
            }
            sb.append(s.charAt(i++));
        }
        return sb.toString();
    }

    // ---- reply building ----

    static String envelope(String op, String result) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>")
                .append('<').append(op).append("Response xmlns=\"").append(NS).append('"');
        if (result == null) {
            sb.append(" />");
        } else {
            sb.append("><").append(op).append("Result>").append(result).append("</").append(op)
                    .append("Result></").append(op).append("Response>");
        }
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }

    private static Reply fault(String message) {
        return new Reply(500, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(message)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
    }

    /** Elements K for each entry (only the given fields when fields is not null). */
    private static String kv(Map<String, String> m, String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String k : fields == null || fields.length == 0 ? m.keySet().toArray(new String[0]) : fields) {
            String v = m.get(k);
            if (v == null || v.isEmpty()) {
                sb.append('<').append(k).append(" />");
            } else {
                sb.append('<').append(k).append('>').append(esc(v)).append("</").append(k).append('>');
            }
        }
        return sb.toString();
    }

    private static String table(String name, List<Map<String, String>> rows, String[] fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) {
            sb.append('<').append(name).append(" diffgr:id=\"").append(name).append(i + 1)
                    .append("\" msdata:rowOrder=\"").append(i).append("\">")
                    .append(kv(rows.get(i), fields)).append("</").append(name).append('>');
        }
        return sb.toString();
    }

    private static String diffgram(String tables) {
        return "<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\""
                + " xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">"
                + (tables.isEmpty() ? "" : "<NewDataSet xmlns=\"\">" + tables + "</NewDataSet>")
                + "</diffgr:diffgram>";
    }

    private static String rows(String name, List<Map<String, String>> rows, String[] fields) {
        return diffgram(table(name, rows, fields));
    }

    static String esc(String s) {
        return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\r", "&#13;");
    }

    private static String bool(boolean b) {
        return b ? "true" : "false";
    }

    private static Map<String, String> last(List<Map<String, String>> l) {
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** A comma list, trimmed, quotes removed, empty items dropped. */
    private static List<String> list(String s) {
        List<String> out = new ArrayList<>();
        for (String x : nz(s).split(",")) {
            x = x.replace("'", "").trim();
            if (!x.isEmpty()) {
                out.add(x);
            }
        }
        return out;
    }

    private static void putIfSet(Map<String, String> m, String k, String v) {
        if (!empty(v)) {
            m.put(k, v);
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
