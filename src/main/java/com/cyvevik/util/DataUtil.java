/*
 * Static byte and time helpers: hex text to bytes and back, big-endian splitting of integers,
 * minute and day/hour/minute gaps between times, and a click throttle kept in one static
 * timestamp.
 */
package com.cyvevik.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtil {

    public static byte[] getBytesByString(String data) {
        byte[] bytes = null;
        // Tokens are parsed as hex and cut to their low 8 bits, so "0A FF" gives {10, -1}; input
        // made only of spaces splits to no tokens and yields null.
        String[] s = data.split(" ");
        if (s.length > 0) {
            bytes = new byte[s.length];
            for (int i = 0; i < s.length; i++) {
                bytes[i] = (byte) Integer.parseInt(s[i], 16);
            }
        }
        return bytes;
    }

    public static byte[] intToFourByteArray(long i) {
        // Keeps only the low 32 bits, high byte first: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
        return new byte[]{
                (byte) ((i >> 24) & 0xFF),
                (byte) ((i >> 16) & 0xFF),
                (byte) ((i >> 8) & 0xFF),
                (byte) (i & 0xFF)
        };
    }



    public static byte[] intToTwoByteArray(int i) {
        byte[] result = new byte[2];
        //由高位到低位
        result[0] = (byte) ((i >> 8) & 0xFF);
        result[1] = (byte) (i & 0xFF);
        return result;
    }

    private static long lastClickTime;
    /**
     * Only a false result records its time, so taps keep returning true until 1000 ms after the
     * last accepted one.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static long TimeDiff(String pBeginTime, String pEndTime) {
        long l = -1;
        try {
            SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Any parse failure returns -1; 08:15 to 09:45 on the same day gives 90, truncated
            // toward zero.
            Long beginL = dfs.parse(pBeginTime).getTime();
            Long endL = dfs.parse(pEndTime).getTime();
            Long min = (endL - beginL) / (60 * 1000);

            l = min;
        } catch (Exception e) {

        }
        return l;
    }

    public static String TimeDiff(Date pBeginTime, Date pEndTime) {
        String s = "00天0小时0分钟";
        try {
            Long beginL = pBeginTime.getTime();
            Long endL = pEndTime.getTime();
            // A gap of 90,061,000 ms splits into 1天1小时1分钟; a null argument returns the default
            // string.
            Long day = (endL - beginL) / (24 * 60 * 60 * 1000);
            Long hour = (endL - beginL) % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
            Long min = ((endL - beginL) % (24 * 60 * 60 * 1000) % (60 * 60 * 1000)) / (60 * 1000);

            s = day + "天" + hour + "小时" + min + "分钟";
        } catch (Exception e) {

        }
        return s;
    }

    public static String bytesToHexString(byte[] src) {

        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null, not an empty string; each byte is zero-padded, so {10,
        // -1} gives "0aff".
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
