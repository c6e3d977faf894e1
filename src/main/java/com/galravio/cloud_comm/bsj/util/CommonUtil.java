/*
 * Static helpers used across the app: preference reads and writes on the one "cloud_comm" file,
 * network and package queries, an update download into the update folder, recursive folder
 * deletion, and text for a number of seconds as days, hours and minutes. Preferences and downloads
 * go through x.app() and x.http(), so xUtils must be initialised first.
 */
package com.galravio.cloud_comm.bsj.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.galravio.cloud_comm.bsj.application.TrackingConfig;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 常用工具
 */
public class CommonUtil {

    private static SharedPreferences preferences() {
        return x.app().getSharedPreferences("cloud_comm", Context.MODE_PRIVATE);
    }

    /**
     * 读取配置；未设置时Boolean为false，String为""
     */
    public static Object getPreference(String key, Class type) {
        // Only Boolean is read as a boolean; any other class, Integer included, reads a string.
        if (type == Boolean.class) {
            return preferences().getBoolean(key, false);
        }
        return preferences().getString(key, "");
    }

    public static void setPreferences(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any non-Boolean value is stored as its text: 5 becomes "5", and null becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getCurrentVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 下载文件到 TrackingConfig.DOCUMENT_FILE_PATH + name
     */
    public static void DownLoadFile(String url, String name, Callback.ProgressCallback<File> callback) {
        RequestParams params = new RequestParams(url);
        // name is appended as is, and DOCUMENT_FILE_PATH has no trailing slash. So "/app.apk"
        // gives .../galravio/update/app.apk, while "app.apk" gives .../updateapp.apk.
        params.setSaveFilePath(TrackingConfig.DOCUMENT_FILE_PATH + name);
        // Keeps exactly that file name instead of one taken from the response.
        params.setAutoRename(false);
        x.http().get(params, callback);
    }

    public static String getAppProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        // Falls back to the package name when no running process has this pid.
        return context.getPackageName();
    }

    /**
     * 删除文件夹及其中的文件
     */
    public static void deleteDirWihtFile(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirWihtFile(file);
                } else {
                    file.delete();
                }
            }
        }
        // Deleted last, because a folder must be empty before it can be deleted. If dir is a plain
        // file, listFiles gives null and only this line runs.
        dir.delete();
    }

    /**
     * 秒数转为时长文字，如 90061 为“1天1小时1分钟”
     */
    public static String getTime(String seconds) {
        long total;
        try {
            total = Long.parseLong(seconds.trim());
        } catch (NumberFormatException e) {
            // Text that is not a whole number is returned unchanged.
            return seconds;
        }
        long day = total / 86400;
        long hour = total % 86400 / 3600;
        StringBuilder time = new StringBuilder();
        if (day > 0) {
            time.append(day).append("天");
        }
        // Hours show whenever days do: 86400 gives "1天0小时0分钟", while 3599 gives just "59分钟".
        if (day > 0 || hour > 0) {
            time.append(hour).append("小时");
        }
        // Leftover seconds are dropped: 90061 % 3600 = 61, and 61 / 60 = 1 minute.
        return time.append(total % 3600 / 60).append("分钟").toString();
    }

    /**
     * 屏幕宽度和除去状态栏的高度（像素）
     */
    public int[] getDisplayPxWithoutStateBar(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1920-pixel-high screen with a 72-pixel status bar gives 1848.
        return new int[]{dm.widthPixels, dm.heightPixels - ImmersedStatusbarUtils.getStatusBarHeight(context)};
    }
}
