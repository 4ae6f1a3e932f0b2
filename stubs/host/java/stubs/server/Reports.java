// Part of the stand-in for the TH server (the real one is not to be had): the print texts and PDF reports.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Print texts and PDF reports computed from the stored readings.
 *
 * <p>Point text: {@code !DAY$HH:mm#T1#T2#@HH:mm#T1#T2#@!DAY2$...} (one column per probe, "--"
 * where a probe has no reading in the interval). Average text: {@code !DAY$HH:mm,avg#HH:mm,avg#
 * HH:mm,avg#@HH:mm,avg#@...} (three pairs per row). No data gives "" (ksoap: anyType{}).
 */
final class Reports {

    private static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    private Reports() {
    }

    static String format(LocalDateTime t) {
        return FULL.format(t);
    }

    /** "yyyy-MM-dd HH:mm[:ss]" as "yyyy-MM-ddTHH:mm:ss"; "" stays "" (ksoap: anyType{}). */
    static String iso(String s) {
        LocalDateTime t = parse(s);
        return t == null ? SoapService.nz(s) : FULL.format(t).replace(' ', 'T');
    }

    /** Parses "yyyy-MM-dd[ HH:mm[:ss]]" (or with a T); null when empty or unreadable. */
    static LocalDateTime parse(String s) {
        if (SoapService.empty(s)) {
            return null;
        }
        String t = s.trim().replace('T', ' ').replace('/', '-');
        t = t.length() > 19 ? t.substring(0, 19) : t;
        t = t.length() == 10 ? t + " 00:00:00" : t.length() == 16 ? t + ":00" : t;
        try {
            return LocalDateTime.parse(t, FULL);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The car's readings dated within [begin, end] (an empty bound is open), by date. */
    static List<Map<String, String>> select(ThServer s, String car, String begin, String end) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(SoapService.nz(car));
        if (ids.contains(s.equip.get("Car_ID")) || ids.contains(s.equip.get("Car_No"))) {
            ids.add(s.equip.get("Car_ID"));
            ids.add(s.equip.get("Car_No"));
        }
        LocalDateTime from = parse(begin), to = parse(end);
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : s.readings) {
            LocalDateTime t = parse(r.get("Date"));
            if (t != null && ids.contains(r.get("CarID")) && (from == null || !t.isBefore(from))
                    && (to == null || !t.isAfter(to))) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparing(r -> parse(r.get("Date"))));
        return out;
    }

    /** Readings grouped by the start of their interval (minutes, aligned to the hour). */
    private static TreeMap<LocalDateTime, List<Map<String, String>>> buckets(
            List<Map<String, String>> readings, String interval) {
        long step;
        try {
            step = Math.max(1, Long.parseLong(SoapService.nz(interval).replaceAll("\\D.*", "")));
        } catch (NumberFormatException e) {
            step = 5;
        }
        TreeMap<LocalDateTime, List<Map<String, String>>> out = new TreeMap<>();
        for (Map<String, String> r : readings) {
            long min = parse(r.get("Date")).toEpochSecond(ZoneOffset.UTC) / 60;
            LocalDateTime key = LocalDateTime.ofEpochSecond((min - min % step) * 60, 0, ZoneOffset.UTC);
            out.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
        }
        return out;
    }

    /** Column node ids: the car's probes by Node_OrderId, then other ids met in the readings. */
    private static List<String> columns(ThServer s, List<Map<String, String>> readings) {
        List<Map<String, String>> ps = new ArrayList<>(s.probes);
        ps.sort(Comparator.comparingLong((Map<String, String> p) -> num(p.get("Node_OrderId")))
                .thenComparing(p -> SoapService.nz(p.get("Node_No"))));
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, String> p : ps) {
            ids.add(p.get("Node_ID"));
        }
        for (Map<String, String> r : readings) {
            ids.add(r.get("NodeID"));
        }
        return new ArrayList<>(ids);
    }

    private static long num(String s) {
        try {
            return Long.parseLong(SoapService.nz(s).trim());
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /** One cell per column: the first reading's Tem of that probe in the bucket, else "--". */
    private static List<String> cells(List<String> cols, List<Map<String, String>> bucket) {
        List<String> out = new ArrayList<>();
        for (String id : cols) {
            String v = "--";
            for (Map<String, String> r : bucket) {
                if (id.equals(r.get("NodeID"))) {
                    v = r.get("Tem");
                    break;
                }
            }
            out.add(v);
        }
        return out;
    }

    static String pointText(ThServer s, String car, String begin, String end, String interval) {
        List<Map<String, String>> rs = select(s, car, begin, end);
        List<String> cols = columns(s, rs);
        StringBuilder sb = new StringBuilder();
        String day = null;
        for (Map.Entry<LocalDateTime, List<Map<String, String>>> b : buckets(rs, interval).entrySet()) {
            String d = DAY.format(b.getKey());
            if (!d.equals(day)) {
                sb.append('!').append(d).append('$');
                day = d;
            }
            sb.append(HM.format(b.getKey()));
            for (String c : cells(cols, b.getValue())) {
                sb.append('#').append(c);
            }
            sb.append("#@");
        }
        return sb.toString();
    }

    static String avgText(ThServer s, String car, String begin, String end, String interval) {
        StringBuilder sb = new StringBuilder();
        String day = null;
        int inRow = 0;
        for (Map.Entry<LocalDateTime, List<Map<String, String>>> b
                : buckets(select(s, car, begin, end), interval).entrySet()) {
            double sum = 0;
            int n = 0;
            for (Map<String, String> r : b.getValue()) {
                try {
                    sum += Double.parseDouble(r.get("Tem"));
                    n++;
                } catch (RuntimeException ignored) {
                    // not a number
                }
            }
            if (n == 0) {
                continue;
            }
            String d = DAY.format(b.getKey());
            if (!d.equals(day)) {
                if (inRow > 0) {
                    sb.append("#@");
                }
                sb.append('!').append(d).append('$');
                day = d;
                inRow = 0;
            } else if (inRow == 3) {
                sb.append("#@");
                inRow = 0;
            } else if (inRow > 0) {
                sb.append('#');
            }
            sb.append(HM.format(b.getKey())).append(',')
                    .append(String.format(Locale.ROOT, "%.1f", sum / n));
            inRow++;
        }
        return inRow > 0 ? sb.append("#@").toString() : sb.toString();
    }

    /** A PDF (A4, Helvetica, 50 lines a page) of the point table for the car and period. */
    static byte[] pdf(ThServer s, String car, String begin, String end, String interval) {
        List<Map<String, String>> rs = select(s, car, begin, end);
        List<String> cols = columns(s, rs);
        List<String> lines = new ArrayList<>();
        lines.add("Temperature report");
        lines.add("Car: " + SoapService.nz(car) + "  Equipment: " + s.equip.get("Car_No"));
        lines.add("From " + SoapService.nz(begin) + " to " + SoapService.nz(end)
                + ", interval " + SoapService.nz(interval) + " min");
        StringBuilder head = new StringBuilder("Time            ");
        for (String c : cols) {
            String no = c;
            for (Map<String, String> p : s.probes) {
                if (c.equals(p.get("Node_ID"))) {
                    no = p.get("Node_No");
                }
            }
            head.append("  ").append(no);
        }
        lines.add(head.toString());
        for (Map.Entry<LocalDateTime, List<Map<String, String>>> b : buckets(rs, interval).entrySet()) {
            StringBuilder row = new StringBuilder(DAY.format(b.getKey()) + " " + HM.format(b.getKey()));
            for (String c : cells(cols, b.getValue())) {
                row.append("  ").append(c);
            }
            lines.add(row.toString());
        }
        if (rs.isEmpty()) {
            lines.add("No data");
        }
        return pdf(lines);
    }

    /** Writes a minimal PDF 1.4 document of text lines. */
    static byte[] pdf(List<String> lines) {
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < lines.size(); i += 50) {
            pages.add(lines.subList(i, Math.min(lines.size(), i + 50)));
        }
        // objects: 1 catalog, 2 pages, 3 font, then page and content objects in pairs
        List<String> objs = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages.size(); i++) {
            StringBuilder text = new StringBuilder("BT /F1 10 Tf 14 TL 40 800 Td\n");
            for (String line : pages.get(i)) {
                text.append('(').append(pdfString(line)).append(") Tj T*\n");
            }
            text.append("ET\n");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font"
                    + " << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "endstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objs.size(); i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objs.get(i) + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objs.size() + 1) + " /Root 1 0 R >>\nstartxref\n"
                + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    /** Printable ASCII only (others become '?'), with ( ) \ escaped. */
    private static String pdfString(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                sb.append('\\').append(c);
            } else {
                sb.append(c >= 32 && c < 127 ? c : '?');
            }
        }
        return sb.toString();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }
}
