package com.dordator.android.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.service.NoticeService;
import com.mirero.ecloud.utils.Encript;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers: device and app info, digests and the login cipher, the time formats the server
 * and the lists use, screen sizes, the launcher badge and the polling service.
 *
 * Time formats: the server's date parameters (message and contact sync) are "yyyyMMddHHmmss";
 * times stored and shown in lists (message times, search history, collections) are
 * "yyyy-MM-dd HH:mm:ss". Both sort as text in time order.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Format of the server's date parameters, e.g. "20200515040041".
     */
    public static final String FORMAT_SERVER = "yyyyMMddHHmmss";
    /**
     * Format of stored and listed times, e.g. "2020-05-15 04:00:41".
     */
    public static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * How far back the first message request reaches: 30 days.
     */
    private static final int MESSAGE_DAYS = 30;

    private static Context getContext() {
        return HuaXiaMOAApplication.getAppContext();
    }

    /* ---------------- device and app ---------------- */

    /**
     * Device model name, e.g. "Pixel 7"; sent as client_id and phone_type.
     */
    public static String getDevice() {
        return Build.MODEL;
    }

    /**
     * versionName of this app, "" when it cannot be read.
     */
    public static String getVersionName() {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.log(TAG, e);
            return "";
        }
    }

    /**
     * Package name of this app. Before the Application has started, the package of the app's R
     * class (the manifest package) is given.
     */
    public static String getPackageName() {
        Context context = getContext();
        if (context != null) {
            return context.getPackageName();
        }
        return com.dordator.android.R.class.getPackage().getName();
    }

    /**
     * The phone's IMEI; where the system does not hand it out (no permission, newer Android),
     * the device's ANDROID_ID.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            Log.log(TAG, e);
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei == null ? "" : imei;
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Host of a URL, e.g. "oa.corp.example" for "https://oa.corp.example/a?b"; "" when there is
     * none.
     */
    public static String getHost(String url) {
        if (url == null) {
            return "";
        }
        String host = Uri.parse(url.trim()).getHost();
        return host == null ? "" : host;
    }

    /* ---------------- digests and cipher ---------------- */

    /**
     * MD5 of the UTF-8 bytes of str as 32 upper-case hex digits.
     */
    public static String encryptByMD5(String str) {
        return Encript.md5(str == null ? "" : str).toUpperCase(Locale.US);
    }

    /**
     * MD5 of a file's content as 32 lower-case hex digits (the form md5sum prints), "" when the
     * file cannot be read.
     */
    public static String encryptByMD5File(File file) {
        String md5 = Encript.getFileMD5(file);
        return md5 == null ? "" : md5.toLowerCase(Locale.US);
    }

    /**
     * AES (ECB mode, PKCS5 padding) of content with key; the key's length picks AES-128/192/256.
     */
    public static byte[] encryptAES(byte[] content, byte[] key) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(content);
    }

    /* ---------------- times ---------------- */

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Parses a time in either of the two formats (server or list); null when it is neither.
     */
    private static Date parse(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String t = time.trim();
        String[] patterns = {FORMAT_TIME, FORMAT_SERVER, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            SimpleDateFormat sdf = new SimpleDateFormat(p, Locale.US);
            sdf.setLenient(false);
            try {
                return sdf.parse(t);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * Start time of the message requests in server format: now minus 30 days.
     */
    public static String getMessageTime() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -MESSAGE_DAYS);
        return format(FORMAT_SERVER, c.getTime());
    }

    /**
     * Now, "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return format(FORMAT_TIME, new Date());
    }

    /**
     * Now in server format, "yyyyMMddHHmmss".
     */
    public static String getCurrentTime2() {
        return format(FORMAT_SERVER, new Date());
    }

    /**
     * Now in milliseconds.
     */
    public static Long getTimeLong() {
        return System.currentTimeMillis();
    }

    /**
     * A time in either format as milliseconds; 0 when it cannot be read.
     */
    public static long getTimeLong(String time) {
        Date d = parse(time);
        return d == null ? 0 : d.getTime();
    }

    /**
     * Date and time drawn on a hand signature, "yyyy-MM-dd HH:mm".
     */
    public static String getSignDate() {
        return format("yyyy-MM-dd HH:mm", new Date());
    }

    /**
     * A server-format time as "yyyy-MM-dd HH:mm:ss" for showing; the text unchanged when it is not
     * in server format.
     */
    public static String convertDateString(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_SERVER, Locale.US);
        sdf.setLenient(false);
        try {
            return format(FORMAT_TIME, sdf.parse(time.trim()));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * A message date for a list row: "HH:mm" today, "MM-dd HH:mm" this year, else
     * "yyyy-MM-dd"; the text unchanged when it cannot be read.
     */
    public static String getDateString(String time) {
        return listDate(time, "MM-dd HH:mm");
    }

    /**
     * A time for the message list: "HH:mm" today, "MM-dd" this year, else "yyyy-MM-dd"; the text
     * unchanged when it cannot be read.
     */
    public static String formatDateTime2(String time) {
        return listDate(time, "MM-dd");
    }

    // "HH:mm" today, thisYear within this year, else "yyyy-MM-dd"; the text unchanged when unread
    private static String listDate(String time, String thisYear) {
        Date d = parse(time);
        if (d == null) {
            return time == null ? "" : time;
        }
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        if (DateUtil.isSameDay(d, now.getTime())) {
            return format("HH:mm", d);
        }
        if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return format(thisYear, d);
        }
        return format("yyyy-MM-dd", d);
    }

    /**
     * The later of two times of the same format (compared as text); a null or empty one loses.
     */
    public static String compareDate(String time1, String time2) {
        if (TextUtils.isEmpty(time1)) {
            return time2;
        }
        if (TextUtils.isEmpty(time2)) {
            return time1;
        }
        return time1.compareTo(time2) >= 0 ? time1 : time2;
    }

    /**
     * True while no more than minutes minutes have passed since lastTime (milliseconds), e.g. the
     * last gesture unlock; false for -1 (none yet).
     */
    public static boolean isTimeExceedM(long lastTime, int minutes) {
        return System.currentTimeMillis() - lastTime <= minutes * 60 * 1000L;
    }

    /**
     * True when more than hours hours have passed since lastTime (milliseconds).
     */
    public static boolean isTimeExceedH(long lastTime, long hours) {
        return System.currentTimeMillis() - lastTime > hours * 60 * 60 * 1000L;
    }

    /**
     * True when the time lies within the last 24 hours.
     */
    public static boolean isNew(String time) {
        long t = getTimeLong(time);
        if (t == 0) {
            return false;
        }
        long diff = System.currentTimeMillis() - t;
        return diff >= 0 && diff < 24 * 60 * 60 * 1000L;
    }

    /* ---------------- names and files ---------------- */

    /**
     * Full name from last and first name (Chinese order, no space); a missing part is left out.
     */
    public static String jointName(String lastName, String firstName) {
        StringBuilder sb = new StringBuilder();
        if (lastName != null && !lastName.equals("null")) {
            sb.append(lastName.trim());
        }
        if (firstName != null && !firstName.equals("null")) {
            sb.append(firstName.trim());
        }
        return sb.toString();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /* ---------------- screen ---------------- */

    public static int dip2px(Context context, float dpValue) {
        return DisplayUtil.dip2px(context, dpValue);
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidthPX(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Screen width in dp.
     */
    public static int getScreenWidthDip(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dm.widthPixels / dm.density);
    }

    /* ---------------- badge and polling service ---------------- */

    /**
     * Shows count on the app's launcher icon (0 clears it), through the launcher badge broadcast.
     */
    public static void setBadgeNum(Context context, int count) {
        if (context == null) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        ComponentName component = launch.getComponent();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }

    /**
     * Starts the message polling service.
     */
    public static void startNoticeService(Context context) {
        Intent intent = new Intent(context, NoticeService.class);
        context.startService(intent);
    }

    /**
     * Has the alarm start the polling service again timeInMillis from now; a later call with the
     * same requestCode replaces the pending alarm.
     */
    public static void startAlarm4Service(Context context, long timeInMillis, int requestCode) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        Intent intent = new Intent(context, NoticeService.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pi = PendingIntent.getService(context, requestCode, intent, flags);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeInMillis, pi);
    }
}
