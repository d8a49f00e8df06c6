/*
 * Groups small Android helpers: reading the device IMEI with a text-file fallback, formatting call
 * durations and timestamps for the call log, hiding the system bars, and reading the app's
 * version. getIMEI tries the telephony service first; when that gives null or fails, getFileImei
 * reads imei.txt from the external storage root through getFile. The other helpers are independent
 * and keep no state beyond the storage path fixed when the class loads.
 */
package com.pelsavik.rtc.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    /**
     * IMEI 获取
     */
    public static String getIMEI(Context context, int slotId) {
        String imei = "";
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei(int) is looked up by reflection, so an absent method throws and ends in the
            // file fallback below.
            Method method = telephony.getClass().getMethod("getImei", int.class);
            imei = (String) method.invoke(telephony, slotId);
            // 获取不到 IMEI 时使用指定文件中的 IMEI
            if (imei == null) {
                imei = getFileImei();
            }
        } catch (Exception e) {
            // Errors, such as a refused permission, also use the IMEI saved in the file.
            imei = getFileImei();
        }
        // The file fallback returns an empty string on failure, so the result is never null,
        // though it may be empty.
        return imei;
    }

    /**
     * Read once when the class is initialised, so the path is the external storage root as it was
     * at that moment.
     */
    private final static String filePath = Environment.getExternalStorageDirectory().getPath();

    /**
     * 从外部存储的 imei.txt 读取 IMEI
     */
    private static String getFileImei() {
        return getFile("imei.txt");
    }

    private static String getFile(String file) {
        StringBuilder ret = new StringBuilder();
        File dir = new File(filePath);
        File files = new File(dir, file);
        // A directory, or a name that does not end in "txt", is skipped and gives an empty string.
        if (!files.isDirectory() && files.getName().endsWith("txt")) {
            try (InputStream instream = new FileInputStream(files)) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                //分行读取
                while ((line = buffreader.readLine()) != null) {
                    // Lines are joined with no separator and the result is trimmed, so
                    // "1234\n5678\n" reads as "12345678"; a missing or unreadable file is only
                    // logged and leaves the result empty.
                    ret.append(line);
                }
            } catch (FileNotFoundException e) {
                Log.d(file, "The File doesn't not exist.");
            } catch (IOException e) {
                Log.d(file, e.getMessage());
            }
        }
        return ret.toString().trim();
    }

    /**
     * 秒转 00:00 格式
     */
    public static String timeFormat(long seconds) {
        String timeStr = "00:00";
        // Worked cases: 7 gives "00:07", 42 gives "00:42" and 125 gives "02:05"; 300 seconds or
        // more keeps the default "00:00".
        if (seconds < 10) {
            timeStr = "00:0" + seconds;
        } else if (seconds < 60) {
            timeStr = "00:" + seconds;
        } else if (seconds < 300) {
            // Minutes are 1 to 4 in this branch, so a single leading zero always gives two digits.
            timeStr = "0" + seconds / 60 + ":";
            timeStr += ((seconds % 60) < 10 ? ("0" + seconds % 60) : String.valueOf(seconds % 60));
        }
        return timeStr;
    }

    /**
     * 通话记录显示时间
     */
    public static String timeStamp2Date(long time, String format) {
        // time is in milliseconds, as Date expects; zero or negative values show nothing.
        if (time <= 0) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            // The default shows the month without padding, the day padded to two digits and
            // 24-hour time, formatted in the device's default time zone and locale.
            format = "M/dd HH:mm";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(time));
    }

    /**
     * 隐藏底部导航栏
     */
    public static void hideBottomNav(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(0);
        int option = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Immersive sticky mode lets a swipe show the bars briefly before they hide again, and
        // layout fullscreen lets content extend under them.
        decorView.setSystemUiVisibility(option);
    }

    /**
     * 获取版本号 versionCode
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Stays 0 when the package name is not found, so callers see 0 instead of an exception.
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取版本名称 versionName
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Stays null when the package lookup fails.
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
