/*
 * Static state shared across the app: the page entry, the app folder, session values and the
 * vehicle ID. FILE_PATH is read from external storage only once, when the class loads.
 */
package com.galravio.cloud_comm.bsj.application;

import android.os.Environment;

/**
 * 全局资源
 */
public class Resource {
    /** 网页入口，打包在assets中 */
    public static final String HTML_PATH = "file:///android_asset/index.html";
    /** 应用的文件夹（末尾不带“/”） */
    public static String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/galravio";
    public static String sessionId = "";
    public static String loginToken = "";
    public static int isNewVersionLogin = 1;
    public static int cloudVehID;
}
