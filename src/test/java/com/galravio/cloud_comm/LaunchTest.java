/*
 * Checks the launch path end to end. The launcher intent must open WebActivity inside
 * CloudApplication, the splash must show at first, and the bundled page must load with the
 * _dsbridge interface attached. An offered version of 1.0.1 must then bring up the update dialog.
 */
package com.galravio.cloud_comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud_comm.bsj.application.CloudApplication;
import com.galravio.cloud_comm.bsj.application.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherLoadsThePageAndOffersTheNewerVersion() throws Exception {
        // Runs before launch, since AppHost.server() also sets up the external storage the app
        // reads.
        AppHost.server().offeredVersion = "1.0.1";
        final WebActivity activity = AppHost.launch().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof CloudApplication);
        // Checked right after launch, before the page has reported back, so the splash is still
        // up.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());

        final ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        // Waits for both the page load and the popup, since the update check answers from a
        // background request.
        AppHost.idleUntil(() -> Resource.HTML_PATH.equals(web.getLastLoadedUrl())
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals(Resource.HTML_PATH, web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("_dsbridge"));
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(dialog.isShowing());
        assertEquals("检测到新版本，是否更新？",
                ((TextView) dialog.getContentView().findViewById(R.id.dialog_common_content_tv)).getText().toString());
    }
}
