/*
 * Process-wide logger that appends timestamped lines to per-category files on external storage and
 * mirrors messages to Logcat, doing nothing while the static islog flag is false. Each write
 * method lazily opens its own append-mode stream on first use and keeps it open across calls.
 * After a failed write it closes and clears that stream so the next call reopens the file.
 * deleteLog closes every stream held by the singleton, clears the fields and then removes the log
 * directories, so later writes create fresh files.
 */
package com.cyvevik.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {

    /**
     * Shared by every write method; timestamps carry milliseconds after a colon, as in
     * HH:mm:ss:SSS.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    private static LogUtils instance = null;
    /**
     * Stream for UploadLog/Upload-Log, opened by writeToUploadLog.
     */
    FileOutputStream fos;
    /**
     * Stream for ExceptionLog/AlarmSend-Log, opened by writeToLog.
     */
    FileOutputStream fos1;
    /**
     * Stream for THCSLog/THrepair-Log, opened by writeTorepairTHLog.
     */
    FileOutputStream fos2;
    /**
     * Stream for BatteryLog/Battery-Log, opened by writeBatteryStatusToTHLog.
     */
    FileOutputStream fos3;
    /** Writes LogFiles/THoldInsert-Log. */
    FileOutputStream fos4;

    /**
     * Private so that getInstance is the only way to obtain the object holding the streams.
     */
    private LogUtils() {
    }

    public static LogUtils getInstance() {
        // The lock is taken only while no instance exists; the second check inside it stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (LogUtils.class) {
                if (instance == null) {
                    instance = new LogUtils();
                }
            }
        }
        return instance;
    }

    //true 开启Log调试， false 关闭
    public static boolean islog = false;

    /**
     * 写入上传log
     */
    public void writeToUploadLog(String str) {
        // With logging off the method returns before formatting the time or touching storage.
        if (islog) {
            StringBuffer sb = new StringBuffer();
            String time = format.format(new Date());
            // Each record is one line: the timestamp, a colon and space, the message, then a
            // newline.
            sb.append(time + ": " + str + "\n");
            // The stream is opened only while fos is null and is then reused across calls; while
            // storage is not mounted the line is simply dropped.
            if (fos == null) {
                String fileName = "Upload-Log";
                //判断SD卡是否存在
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    try {
                        File fileStr = new File(
                                Environment.getExternalStorageDirectory()
                                        + "/UploadLog/");
                        // mkdir creates only this one folder under the storage root, and its
                        // result is not checked, so a failure shows up when the stream is opened.
                        if (!fileStr.exists()) {
                            fileStr.mkdir();
                        }
                        // Append mode keeps lines written by earlier runs instead of truncating
                        // the file.
                        fos = new FileOutputStream(
                                fileStr + "/" + fileName, true);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (fos != null) {

                try {
                    // getBytes uses the platform default charset.
                    fos.write(sb.toString().getBytes());
                } catch (Exception e) {
                    try {
                        // Closing and clearing fos after a write failure makes the next call
                        // reopen the file; the failed line itself is not rewritten.
                        fos.close();
                        fos = null;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * 写入蓄电池电压
     */
    public void writeBatteryStatusToTHLog(String str) {
        // Same open, append and retry rules as writeToUploadLog, but using fos3 and
        // BatteryLog/Battery-Log.
        if (islog) {
            StringBuffer sb = new StringBuffer();
            String time = format.format(new Date());
            sb.append(time + ": " + str + "\n");
            // Besides this method, only deleteLog touches fos3, closing and clearing it.
            if (fos3 == null) {
                String fileName = "Battery-Log";
                //判断SD卡是否存在
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    try {
                        File fileStr = new File(
                                Environment.getExternalStorageDirectory()
                                        + "/BatteryLog/");
                        if (!fileStr.exists()) {
                            fileStr.mkdir();
                        }
                        fos3 = new FileOutputStream(
                                fileStr + "/" + fileName, true);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (fos3 != null) {

                try {
                    fos3.write(sb.toString().getBytes());
                } catch (Exception e) {
                    try {
                        fos3.close();
                        fos3 = null;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        }
    }


    /**
     * 写入repair log
     */
    public void writeTorepairTHLog(String str) {
        // Uses fos2 and THCSLog/THrepair-Log; THCSLog is also one of the folders deleteLog
        // removes.
        if (islog) {
            StringBuffer sb = new StringBuffer();
            String time = format.format(new Date());
            sb.append(time + ": " + str + "\n");
            if (fos2 == null) {
                String fileName = "THrepair-Log";
                //判断SD卡是否存在
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    try {
                        File fileStr = new File(
                                Environment.getExternalStorageDirectory()
                                        + "/THCSLog/");
                        if (!fileStr.exists()) {
                            fileStr.mkdir();
                        }
                        fos2 = new FileOutputStream(
                                fileStr + "/" + fileName, true);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (fos2 != null) {

                try {
                    // A write failure closes and clears fos2 so the next call reopens the file.
                    fos2.write(sb.toString().getBytes());
                } catch (Exception e) {
                    try {
                        fos2.close();
                        fos2 = null;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        }
    }


    /**
     * Writes to ExceptionLog/AlarmSend-Log through fos1, with the same lazy open and
     * reopen-on-failure handling as the other writers.
     */
    public void writeToLog(String str) {
        if (islog) {
            StringBuffer sb = new StringBuffer();
            String time = format.format(new Date());
            sb.append(time + ": " + str + "\n");
            if (fos1 == null) {
                String fileName = "AlarmSend-Log";
                //判断SD卡是否存在
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    try {
                        File fileStr = new File(
                                Environment.getExternalStorageDirectory()
                                        + "/ExceptionLog/");
                        if (!fileStr.exists()) {
                            fileStr.mkdir();
                        }
                        // Appends to the existing file, so restarts keep earlier lines.
                        fos1 = new FileOutputStream(
                                fileStr + "/" + fileName, true);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (fos1 != null) {

                try {
                    fos1.write(sb.toString().getBytes());
                } catch (Exception e) {
                    try {
                        fos1.close();
                        fos1 = null;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        }
    }


    /**
     * Same open, append and retry rules as writeToUploadLog, using fos4.
     */
    public void writeToLogOldDataInsert(String str) {
        if (islog) {

            StringBuffer sb = new StringBuffer();
            String time = format.format(new Date());
            sb.append(time + ": " + str + "\n");
            if (fos4 == null) {
                String fileName = "THoldInsert-Log";
                //判断SD卡是否存在
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    try {
                        File fileStr = new File(
                                Environment.getExternalStorageDirectory()
                                        + "/LogFiles/");
                        // LogFiles is created here if absent and removed again by deleteLog.
                        if (!fileStr.exists()) {
                            fileStr.mkdir();
                        }
                        fos4 = new FileOutputStream(
                                fileStr + "/" + fileName, true);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (fos4 != null) {

                try {
                    fos4.write(sb.toString().getBytes());
                } catch (Exception e) {
                    try {
                        fos4.close();
                        fos4 = null;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Does nothing unless external storage is mounted. Open streams are closed first, so the next
     * line written opens a new file.
     */
    public static void deleteLog() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                // Without an instance no stream has been opened, so only the folders are deleted.
                if (instance != null) {
                    for (FileOutputStream s : new FileOutputStream[] { instance.fos,
                            instance.fos1, instance.fos2, instance.fos3, instance.fos4 }) {
                        if (s != null) {
                            // An exception from close jumps to the catch below, which skips
                            // clearing the fields and deleting every folder.
                            s.close();
                        }
                    }
                    instance.fos = instance.fos1 = instance.fos2 = instance.fos3 = instance.fos4 = null;
                }
                File THCSLog = new File(
                        Environment.getExternalStorageDirectory()
                                + "/THCSLog/");
                // Each folder is removed with all its contents; DataLog is deleted too, although
                // no method here writes to it.
                deleteDirWihtFile(THCSLog);
                File DataLog = new File(
                        Environment.getExternalStorageDirectory()
                                + "/DataLog/");
                deleteDirWihtFile(DataLog);
                File ExceptionLog = new File(
                        Environment.getExternalStorageDirectory()
                                + "/ExceptionLog/");
                deleteDirWihtFile(ExceptionLog);
                File LogFiles = new File(
                        Environment.getExternalStorageDirectory()
                                + "/LogFiles/");
                deleteDirWihtFile(LogFiles);
                File UploadLog = new File(
                        Environment.getExternalStorageDirectory()
                                + "/UploadLog/");
                deleteDirWihtFile(UploadLog);
                File BatteryLog = new File(
                        Environment.getExternalStorageDirectory()
                                + "/BatteryLog/");
                deleteDirWihtFile(BatteryLog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteDirWihtFile(File dir) {
        try {
            // Missing paths, plain files and null return quietly, so deleteLog can pass folders
            // that were never created.
            if (dir == null || !dir.exists() || !dir.isDirectory())
                return;
            // Children go first because File.delete removes a directory only when it is empty; if
            // listFiles returns null the NullPointerException is swallowed and nothing more is
            // deleted here.
            for (File file : dir.listFiles()) {
                if (file.isFile())
                    file.delete(); // 删除所有文件
                else if (file.isDirectory())
                    deleteDirWihtFile(file); // 递规的方式删除文件夹
            }
            // Fails silently, leaving the folder in place, when any child could not be deleted.
            dir.delete();// 删除目录本身
        } catch (Exception e) {

        }
    }


    public static void mLog(String TAG, String info) {
        // Logs at error level whatever the message's importance, and only while islog is true.
        if (islog) {
            Log.e(TAG, info);
        }
    }
}
