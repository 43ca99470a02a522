/*
 * Collects device and environment facts as static, stateless lookups: screen size and density, OS
 * and build strings, CPU and memory figures, boot time, SIM state, and root and emulator
 * heuristics. Values come from Build fields, system services, a getprop child process and a sysfs
 * file. Many failures become fallback values such as 0, -1, false or "armeabi" instead of
 * exceptions. isRooted combines isEmulator, the build tags, a Superuser file check and
 * hasSuBinary's PATH search, and stops at the first check that matches.
 */
package com.sq.sdk.tool.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.cyrelia.common.util.TypeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TimeZone;

public class DeviceUtils {

    /**
     * The private constructor keeps the class static-only; each method takes what it needs as
     * arguments and keeps no state between calls.
     */
    private DeviceUtils(){}


    /**
     * Width comes from the resources' display metrics, which can differ from the full-display real
     * metrics that getDensity reads.
     */
    public static int getWpixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHpixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }
    /**
     * Returns "1" by default and "4" only when isHarmonyOs reports true; both are plain strings,
     * not numbers.
     */
    public static String getOS() {
        String os = "1";
        if (isHarmonyOs()) {
            os = "4";
        }
        return os;
    }
    /**
     * Example: a device whose release string is 13 gives "android+13".
     */
    public static String getOver() {
        return "android+" + android.os.Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    public static boolean isScreenOrientationPortrait(Context context) {
        // Landscape and undefined both give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Uses the standard-time short name, so daylight saving does not change the result; a null or
     * empty name becomes an empty string, so callers never get null.
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        String displayName = tz.getDisplayName(false, TimeZone.SHORT);
        if (TextUtils.isEmpty(displayName)) {
            displayName = "";
        }
        return displayName;
    }


    /**
     * 鸿蒙操作系统判断
     *
     * @return true 属于HarmonyOS false非HarmonyOS
     */
    public static boolean isHarmonyOs() {
        // Looks the build class up by reflection and invokes its getOsBrand method with the Class
        // object as receiver; any Throwable, including the class being absent, is swallowed and
        // gives false.
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return osBrand != null && "harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
        }
        return false;
    }


    /**
     * Counts processors available to the JVM at the moment of the call, so repeated calls can
     * return different values.
     */
    public static int availableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Returns total RAM in bytes from MemoryInfo.totalMem, or 0 when no activity service is
     * returned; getMemoryInfo reports the same figure in megabytes.
     */
    public static long getRamTotal(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long total = 0L;
        ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(mInfo);
            total = mInfo.totalMem;
        }
        return total;
    }

    /**
     * Reads densityDpi from the default display's real metrics; the result stays 0 when no window
     * service is returned.
     */
    public static int getDensity(Context context) {
        int density = 0;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (manager != null) {
            manager.getDefaultDisplay().getRealMetrics(metrics);
            density = metrics.densityDpi;
        }
        return density;
    }

    /**
     * Example: totalMem of 4294967296 bytes gives 4294967296.0 / 1048576 = 4096.0, and 3000000000
     * bytes gives about 2861.02, keeping the fraction.
     */
    public static Double getMemoryInfo(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        //返回的是MB为单位的总RAM内存
        //处理总内存
        double memory = info.totalMem * 1.0;
        //long 转化为double再除于（1024 * 1024）
        return memory / (1024 * 1024);
    }

    /**
     * Reduces the primary ABI reported by getprop to one of three strings. Anything containing
     * x86, x86_64 included, becomes "x86"; anything containing armeabi-v7a or arm64-v8a becomes
     * "armeabi-v7a"; everything else becomes "armeabi".
     */
    public static String getCPUABI() {
        String abi = "armeabi", x86Abi = "x86";
        String basicABI = "armeabi-v7a";
        Process process = null;
        BufferedReader reader = null;
        try {
            //获取设备abi信息
            process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // readLine returns null when the process prints nothing; the contains call below then
            // throws, and the catch turns that into "armeabi".
            abi = reader.readLine();
            //x86架构
            if (abi.contains(x86Abi)) {
                abi = x86Abi;
            } else {//arm架构
                if (!abi.contains(basicABI) && !abi.contains("arm64-v8a")) {
                    abi = "armeabi";
                } else {
                    abi = basicABI;
                }
            }
        } catch (Exception e) {
            abi = "armeabi";
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignore) {
            }
            if (process != null) {
                process.destroy();
            }
        }
        return abi;
    }

    /**
     * Reads cpu0's maximum frequency from sysfs, where the kernel reports it in kHz, and parses it
     * with 0 as the fallback. An IOException, such as a missing file, also returns 0.
     */
    public static int getMaxCPU() {
        FileReader fr = null;
        BufferedReader br = null;
        int freq = 0;
        try {
            fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            br = new BufferedReader(fr);
            //解析获取到的CPU最大频率
            String text = br.readLine().trim();
            freq = TypeUtil.safeParseInteger(text, 0);
            return freq;
        } catch (IOException e) {
            e.printStackTrace();
            return freq;
        } finally {
            // Each close has its own try, so a failure closing one reader does not skip closing
            // the other.
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Estimates boot time as wall-clock now minus time since boot, with nanoseconds / 1000000
     * giving milliseconds. Example: now = 1000000000 ms and elapsed = 3600000000000 ns (3600000
     * ms) gives 996400000. Because it uses the wall clock, changing the system time shifts the
     * result.
     */
    public static long getBootTime() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtimeNanos() / 1000000;
    }

    // 检查设备是否被Root
    public static boolean isRooted(Context context) {
        // 检查模拟器

        if (!isEmulator(context)) {
            // 检查Build.TAGS的状态
            String tags = Build.TAGS;
            // The test-keys tag check runs only when isEmulator is false, so an emulator is not
            // flagged by its build tags alone; the Superuser file and su checks run either way.
            if (tags != null && tags.contains("test-keys")) {
                return true;
            }
        }

        // 检查是否存在Superuser.apk
        File file = new File("/system/app/Superuser.apk");
        if (file.exists()) {
            return true;
        }
        // Reached only when neither earlier check matched.
        return hasSuBinary();
    }

    /**
     * Looks for a file named su in each PATH directory. The built-in directory list is used only
     * when PATH is unset or empty, not in addition to it. Any exception, such as a
     * SecurityException from exists, gives false.
     */
    private static boolean hasSuBinary() {
        try {
            String pathEnv = System.getenv("PATH");
            String[] paths = (pathEnv != null && !pathEnv.isEmpty())
                    ? pathEnv.split(":")
                    : new String[]{
                    "/sbin/",
                    "/system/bin/",
                    "/system/xbin/",
                    "/data/local/xbin/",
                    "/data/local/bin/",
                    "/system/sd/xbin/",
                    "/system/bin/failsafe/",
                    "/data/local/"
            };

            for (String path : paths) {
                // The two-argument File constructor inserts a separator, so PATH entries without a
                // trailing slash work as well as the slashed defaults.
                File file = new File(path, "su");
                if (file.exists()) {
                    return true;
                }
            }

        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Reports an emulator when the product is "sdk" or "google_sdk", or when the Secure ANDROID_ID
     * setting is null. An exception while reading settings leaves the result false.
     */
    public static boolean isEmulator(Context context) {
        boolean result = false;
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);


            if ("sdk".equals(android.os.Build.PRODUCT)
                    || "google_sdk".equals(android.os.Build.PRODUCT)
                    || androidId == null) {
                result = true;
            }

        } catch (Exception e) {

        }


        return result;
    }


    /**
     * 获取卡的数量
     */
    public static int getSimCount(Context context) {
        // Returns -1 both for a missing READ_PHONE_STATE permission and for any Throwable,
        // including a null SubscriptionManager, so -1 stays distinct from a real count of 0 active
        // subscriptions.
        try {
            if (context.checkPermission(
                    Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(),
                    android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return -1;
            }
            SubscriptionManager subscriptionManager = context.getSystemService(SubscriptionManager.class);
            return subscriptionManager.getActiveSubscriptionInfoCount();

        } catch (Throwable ex) {

        }

        return -1;
    }

    /**
     * sim卡状态
     */
    public static int getSimState(Context context) {
        // -1 means no permission or no telephony service; any other value is a TelephonyManager
        // SIM_STATE_* constant.
        int simState = -1;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager mgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (mgr != null) {
                simState = mgr.getSimState();
            }
        }
        return simState;

    }

    /**
     * sim卡是否可用
     */
    public static boolean isSIMCardAvailable(final Context context) {
        if (PackageManager.PERMISSION_GRANTED ==
                ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager mgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Only SIM_STATE_READY counts as available. Absent, locked or unknown states, any
                // exception and a missing permission all return false.
                if (TelephonyManager.SIM_STATE_READY == mgr.getSimState()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }







}
