/*
 * Empties every preference file found in the app's shared_prefs folder.
 */
package com.galravio.cloud_comm.bsj.util;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的数据
 */
public class DataCleanManager {

    /**
     * 清空本应用所有的SharedPreferences
     */
    public static void cleanSharedPreference(Context context) {
        String[] names = new File(context.getFilesDir().getParentFile(), "shared_prefs").list();
        if (names == null) {
            return;
        }
        for (String name : names) {
            if (name.endsWith(".xml")) {
                // Strips the 4-character ".xml" suffix to get the preference name, so
                // "cloud_comm.xml" becomes "cloud_comm". commit writes synchronously, so the files
                // are empty when the method returns.
                context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE)
                        .edit().clear().commit();
            }
        }
    }
}
