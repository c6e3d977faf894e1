package com.galravio.cloud_comm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import cloudserver.CloudServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the app as a phone would: the server replacement on loopback, the launcher intent, the
 * user's answers.
 */
public final class AppHost {
    /**
     * nanoTime gives each test run its own folder.
     */
    private static final Path EXTERNAL_STORAGE = Paths.get("target", "tmp", "external-" + System.nanoTime()).toAbsolutePath();
    private static CloudServer server;

    private AppHost() {
    }

    /**
     * The server replacement, started once (the surefire setting points the app at it), and the
     * phone's external storage, one folder for the whole run as on a phone.
     */
    public static synchronized CloudServer server() throws IOException {
        if (server == null) {
            // Same property that TrackingApiConfig reads, so the app and the server share one
            // address.
            server = CloudServer.start(System.getProperty("galravio.server"));
        }
        // Set on every call, since each test begins with fresh shadow state.
        ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(EXTERNAL_STORAGE));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return server;
    }

    /** Takes the server replacement down; the next server() starts a new one. */
    public static synchronized void serverDown() {
        // Only valid after server(); with no server running this throws.
        server.stop();
        server = null;
    }

    /** Sends the launcher intent and allows every permission that the app asks for (GPS on). */
    public static ActivityController<WebActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher must be WebActivity.
        assertEquals(WebActivity.class.getName(), launcher.getComponent().getClassName());
        // GPS is switched on before setup, so the screen sees it on first start.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, launcher).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // A permission request shows up as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A zeroed array means every permission is PERMISSION_GRANTED, which is 0.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        return controller;
    }

    /** Lets time pass on the main looper until the condition holds (background requests post their answers there). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 20 ms looper time plus 20 ms of sleep, about 20 s; it returns
        // without failing, so callers assert afterwards.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep lets background request threads run.
            Thread.sleep(20);
        }
    }
}
