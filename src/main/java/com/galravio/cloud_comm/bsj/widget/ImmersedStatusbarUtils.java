/*
 * Lets a screen draw under a transparent status bar, and keeps content clear of the bar by padding
 * the top of a chosen view.
 */
package com.galravio.cloud_comm.bsj.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * 沉浸式状态栏
 */
public class ImmersedStatusbarUtils {

    /**
     * 状态栏设为透明，view 下移到状态栏之下
     */
    public static void initAfterSetContentView(Activity activity, View view) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Top padding is replaced by the bar height; the other three sides are kept.
        view.setPadding(view.getPaddingLeft(), getStatusBarHeight(activity), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform has no such resource.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
