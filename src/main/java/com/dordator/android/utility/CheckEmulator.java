/*
 * Classifies the device as an emulator and returns a numeric code from isEmulator. The checks run
 * in a fixed order and stop at the first hit. Build property markers give 202, an "intel" or "amd"
 * string in /proc/cpuinfo gives 203, and having neither a usable Bluetooth adapter nor a light
 * sensor gives 204. A result of 0 means nothing matched or a check threw an Exception, which
 * isEmulator catches. Every method is static, no state is kept beyond the log tag, and each hit is
 * logged through LogManager.
 */
package com.dordator.android.utility;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;

import com.dordator.android.LogManager.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CheckEmulator {

    private static final String TAG = "CheckEmulator";
    /**
     * The cpuinfo check starts a child process, so it only runs when the Build property check has
     * already failed. The last branch needs both hardware signals, so a device that lacks only a
     * light sensor still yields 0.
     */
    public static int isEmulator(Context context) {
        try {
            if (isFeatures2()) {
                LogManager.getInstance().logInfo(TAG,"isFeatures2...true");
                return 202;
            } else if (checkIsNotRealPhone()) {
                LogManager.getInstance().logInfo(TAG,"checkIsNotRealPhone...true");
                return 203;
            } else if (notHasBlueTooth() && notHasLightSensorManager(context)) {
                LogManager.getInstance().logInfo(TAG,"notHasBlueTooth && notHasLightSensorManager...true");
                return 204;
            }
        } catch(Exception e) {
            // A failure here, such as a null SensorManager, is printed and falls through to 0, so
            // a caller cannot tell an error apart from a real device.
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Counts as no Bluetooth when there is no default adapter, or when the adapter's name is null
     * or empty, since TextUtils.isEmpty covers both.
     */
    public static boolean notHasBlueTooth() {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null) {
            LogManager.getInstance().logInfo(TAG,"notHasBlueTooth...BluetoothAdapter == null");
            return true;
        }
        else {
            String name = ba.getName();

            if (TextUtils.isEmpty(name)) {
                LogManager.getInstance().logInfo(TAG,"notHasBlueTooth...name is empty : "+name);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a boxed Boolean that is unboxed inside the && in isEmulator. getDefaultSensor
     * returns null when the device reports no light sensor.
     */
    public static Boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (sensor == null) {
            LogManager.getInstance().logInfo(TAG,"notHasBlueTooth...TYPE_LIGHT == null");
            return true;
        }
        return false;
    }

    /**
     * Builds a broad test from Build fields. "vbox" and "test-keys" are matched in the fingerprint
     * in any case, and the two "generic" prefixes on brand and device must both be present.
     */
    public static boolean isFeatures() {

        String feature = "Build.FINGERPRINT = " + Build.FINGERPRINT
                + ", Build.MODEL = " + Build.MODEL
                + ", Build.MANUFACTURER = " + Build.MANUFACTURER
                + ", Build.BRAND = " + Build.BRAND
                + ", Build.DEVICE = " + Build.DEVICE
                + ", Build.PRODUCT = " + Build.PRODUCT;
        Log.log(TAG, feature);
        LogManager.getInstance().logInfo(TAG,"isFeatures...feature = "+feature);
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);

    }

    /**
     * Checks PRODUCT, MANUFACTURER, BRAND, DEVICE, MODEL, HARDWARE and FINGERPRINT in that order
     * against fixed substrings and exact values, and returns true at the first match. Every
     * comparison is case-sensitive.
     */
    public static boolean isFeatures2() {

        Log.log(TAG, "isFeatures2...Build.FINGERPRINT = " + Build.FINGERPRINT
                + ", Build.MODEL = " + Build.MODEL
                + ", Build.MANUFACTURER = " + Build.MANUFACTURER
                + ", Build.BRAND = " + Build.BRAND
                + ", Build.DEVICE = " + Build.DEVICE
                + ", Build.PRODUCT = " + Build.PRODUCT);

        // For example, a PRODUCT of "sdk_gphone_x86" contains "sdk" and returns true here before
        // any other field is read.
        if (Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("sdk_x86")
                || Build.PRODUCT.contains("sdk_google")
                || Build.PRODUCT.contains("Andy")
                || Build.PRODUCT.contains("Droid4X")
                || Build.PRODUCT.contains("nox")
                || Build.PRODUCT.contains("vbox86p")) {
            return true;
        } else if (Build.MANUFACTURER.equals("Genymotion")
                || Build.MANUFACTURER.contains("Andy")
                || Build.MANUFACTURER.contains("nox")
                || Build.MANUFACTURER.contains("TiantianVM")) {
            return true;
        } else if (Build.BRAND.contains("Andy")) {
            return true;
        } else if (Build.DEVICE.contains("Andy")
                || Build.DEVICE.contains("Droid4X")
                || Build.DEVICE.contains("nox")
                || Build.DEVICE.contains("vbox86p")) {
            return true;
        } else if (Build.MODEL.contains("Emulator")
                || Build.MODEL.equals("google_sdk")
                || Build.MODEL.contains("Droid4X")
                || Build.MODEL.contains("TiantianVM")
                || Build.MODEL.contains("Andy")
                || Build.MODEL.equals("Android SDK built for x86_64")
                || Build.MODEL.equals("Android SDK built for x86")) {
            return true;
        } else if (Build.HARDWARE.equals("vbox86")
                || Build.HARDWARE.contains("nox")
                || Build.HARDWARE.contains("ttVM_x86")) {
            return true;
        } else if (Build.FINGERPRINT.contains("generic/sdk/generic")
                || Build.FINGERPRINT.contains("generic_x86/sdk_x86/generic_x86")
                || Build.FINGERPRINT.contains("Andy")
                || Build.FINGERPRINT.contains("ttVM_Hdragon")
                || Build.FINGERPRINT.contains("generic/google_sdk/generic")
                || Build.FINGERPRINT.contains("vbox86p")
                || Build.FINGERPRINT.contains("generic/vbox86p/vbox86p")) {
            return true;
        }
        return false;
    }

    /**
     * Runs cat on /proc/cpuinfo in a child process and returns the output in lower case, with the
     * lines joined and no separators. It returns "" if starting the process or reading fails. The
     * finally block closes the reader, closes the error stream and destroys the process on both
     * paths.
     */
    public static String readCpuInfo() {
        String result = "";
        Process process = null;
        BufferedReader responseReader = null;
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            // Lower-casing lets checkIsNotRealPhone match in any case. For example, a
            // "GenuineIntel" vendor line becomes "genuineintel", which contains "intel".
            result = sb.toString().toLowerCase();
        } catch (IOException ex) {
        } finally {
            if (responseReader != null) {
                try {
                    responseReader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                try {
                    process.getErrorStream().close();
                } catch (IOException ignored) {
                }
                process.destroy();
            }
        }
        return result;
    }

    /**
     * An empty string from a failed read matches neither term, so a read failure counts as a real
     * phone here.
     */
    public static boolean checkIsNotRealPhone() {
        String cpuInfo = readCpuInfo();
        if ((cpuInfo.contains("intel") || cpuInfo.contains("amd"))) {
            return true;
        }
        return false;
    }

}
