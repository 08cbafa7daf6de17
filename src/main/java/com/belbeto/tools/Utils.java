/*
 * Static helpers with no shared state. They cover component and service checks through system
 * managers, unit and date conversion, phone-number masking, version lookup, network and location
 * checks, opening a downloaded package and showing a positioned toast. The system-service checks
 * return false when the manager is unavailable.
 */
package com.belbeto.tools;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 常用工具方法
 */
public class Utils {

    /**
     * The pattern uses digits only, so Long.parseLong in formatDateNotCh can read the formatted
     * result.
     */
    private static final String DATE_NOT_CH = "yyyyMMdd";

    /**
     * 确保组件(如开机广播接收者)处于启用状态;被禁用时重新启用
     *
     * @param className 组件的完整类名,如 "com.belbeto.receiver.BluetoothStateReceiver"
     */
    public static void ensureComponentEnabled(Context context, String className) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, className);
        // Only the explicit DISABLED state is changed, and DEFAULT is left as is. DONT_KILL_APP
        // keeps the app's process running while the setting changes.
        if (pm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * dp 转 px
     */
    public static float dp2px(float dp, DisplayMetrics metrics) {
        // Multiplies by the screen density: 16dp at density 3.0 gives 48px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * 隐藏手机号中间四位,如 13812345678 -> 138****5678;不足 11 位时原样返回
     */
    public static String maskPhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() < 11) {
            return phoneNumber;
        }
        // Keeps the first three characters and everything from index 7 on. A 14-character
        // "+8613812345678" becomes "+86****2345678".
        return phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
    }

    /**
     * 毫秒值转为不含中文的日期数字,如 20170812(作为日志分组的日期)
     */
    public static long formatDateNotCh(long ms) {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe. The
        // day follows the device time zone, so 0 ms gives 19700101 at UTC+8 but 19691231 at UTC-5.
        return Long.parseLong(new SimpleDateFormat(DATE_NOT_CH, Locale.getDefault()).format(new Date(ms)));
    }

    /**
     * @return 应用的 versionName,获取失败返回 ""
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return 应用的 versionCode,获取失败返回 0
     */
    public static int getVersionCode(Context context) {
        try {
            // This versionCode is the number that the update check compares with the server's
            // version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 定位服务是否打开(GPS 或网络定位任一打开即可,6.0 以上扫描 BLE 需要)
     */
    public static boolean isGpsEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider counts, so a device with only network location turned on returns true.
        return gps || network;
    }

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 判断服务是否正在运行
     *
     * @param serviceName 服务的完整类名,如 "com.belbeto.presenter.service.BluetoothService"
     */
    public static boolean isServiceWork(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for all running services rather than a limited count.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Compares full class names exactly, so passing a simple class name never matches.
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 打开安装包进行安装
     */
    public static void openApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type sends the intent to the system package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets this activity start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 显示指定位置的 Toast
     *
     * @param gravity 如 Gravity.CENTER
     */
    public static void showToast(Context context, int resId, int duration, int gravity) {
        Toast toast = Toast.makeText(context, resId, duration);
        // Both offsets are 0, so the toast sits exactly at the given gravity.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
