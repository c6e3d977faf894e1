/*
 * Shows short or long toasts through the xUtils application context, so no Activity is needed once
 * xUtils is initialised.
 */
package com.galravio.cloud_comm.bsj.util;

import android.widget.Toast;

import org.xutils.x;

public class ToastUtil {

    public static void showShort(String msg) {
        Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(x.app(), msg, Toast.LENGTH_LONG).show();
    }
}
