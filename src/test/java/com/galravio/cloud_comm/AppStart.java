/*
 * Runs the app's start and prints what the screen shows rather than asserting it. It prepares
 * CloudServer with an offered version and package bytes, launches through AppHost, and waits for
 * the page and the update popup. It then plays the page's WebViewfinish call on the bridge and
 * prints the loaded URL, the splash state and the update dialog's texts.
 */
package com.galravio.cloud_comm;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import cloudserver.CloudServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import wendu.dsbridge.DWebView;

/**
 * The app's start in its host (README): {@code mvn -q test -Dtest=AppStart}. The server
 * replacement offers version 1.0.1; the launcher intent starts the app; the page's load calls
 * WebViewfinish; what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        CloudServer server = AppHost.server();
        server.offeredVersion = "1.0.1";
        // The bytes come from the build's target folder, so the packaging step must have run
        // before this test.
        server.apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        WebActivity activity = AppHost.launch().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        // Both must hold: the URL shows the page was loaded, and the popup shows the update check
        // has answered.
        AppHost.idleUntil(() -> web.getLastLoadedUrl() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // the page, once loaded, calls WebViewfinish on the bridge
        ((DWebView.Bridge) web.getJavascriptInterface("_dsbridge")).call("WebViewfinish", "{\"data\":null}");
        // Waits until the WebViewfinish call has hidden the splash.
        AppHost.idleUntil(() -> activity.findViewById(R.id.splash).getVisibility() == View.GONE);

        System.out.println("web view URL: " + web.getLastLoadedUrl());
        System.out.println("splash: " + (activity.findViewById(R.id.splash).getVisibility() == View.GONE ? "gone" : "shown"));
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Prints "none" when no popup exists or it was closed; otherwise it prints the title, the
        // content, and the cancel and confirm button texts.
        System.out.println("update dialog: " + (dialog == null || !dialog.isShowing() ? "none" : text(dialog, R.id.dialog_common_title_tv)
                + " / " + text(dialog, R.id.dialog_common_content_tv) + " [" + text(dialog, R.id.dialog_common_cancel_tv)
                + "] [" + text(dialog, R.id.dialog_common_certain_tv) + "]"));
    }

    private static String text(PopupWindow dialog, int id) {
        return ((TextView) dialog.getContentView().findViewById(id)).getText().toString();
    }
}
