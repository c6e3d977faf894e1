/* Stand-in for the Umeng SDK (analytics and share services, not served). */
package com.umeng.analytics;

import android.content.Context;

/**
 * Analytics: counts nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
