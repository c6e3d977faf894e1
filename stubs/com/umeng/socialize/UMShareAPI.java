/* Stand-in for the Umeng SDK (analytics and share services, not served). */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * The share sheet reports no activity result and holds nothing to release.
 */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
