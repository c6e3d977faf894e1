/*
 * Launches the app from its launcher intent and drives the WebActivity bridge the way the page
 * does. call passes a method name and a JSON payload through the "_dsbridge" JavaScript interface
 * and returns the synchronous answer. Async answers are read by pageAnswer from the last script
 * evaluated on the page. Each test starts against the CloudServer from AppHost, which offers
 * version 1.0.0 with an empty request log, so no update is offered unless a test raises the
 * version. Results are checked through Robolectric shadows of the started intents, broadcasts,
 * toasts, popups, location, media and vibration.
 */
package com.galravio.cloud_comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.application.TrackingConfig;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivity;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudMonitorActivity;
import com.galravio.cloud_comm.bsjcloud.personal.main.CloudMainActivity;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudserver.CloudServer;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import wendu.dsbridge.DWebView;

/**
 * The app started by its launcher intent, the page's calls on the bridge, the
 * app's calls to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the location service; phoneFix feeds it a GPS fix and the ToMapGps test turns the
     * GPS provider off.
     */
    private final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    private CloudServer server;
    private ActivityController<WebActivity> controller;
    private WebActivity activity;
    private ShadowWebView web;

    @Before
    public void server() throws Exception {
        server = AppHost.server();
        // Matching the installed version keeps the update dialog away; the APK bytes are what a
        // download of the update would save.
        server.offeredVersion = "1.0.0";
        server.apk = "an APK".getBytes("UTF-8");
        server.registrations.clear();
        server.requests.clear();
    }

    private void launch() throws Exception {
        // Waits until the WebView has loaded a URL and the server has seen a request for "/", so
        // the page is up before any bridge call.
        controller = AppHost.launch();
        activity = controller.get();
        web = shadowOf((WebView) activity.findViewById(R.id.webview));
        AppHost.idleUntil(() -> web.getLastLoadedUrl() != null && server.requests.contains("/"));
    }

    /** The phone's GPS gets a fix at 22.54, 113.95. */
    private void phoneFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        locations.simulateLocation(fix);
        // Idling delivers the simulated fix to listeners that the activity registered on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void launchWithPhoneLocation() throws Exception {
        launch();
        phoneFix();
    }

    /** Calls the bridge as the page does; async answers go to the page function cb. */
    private String call(String method, String data) {
        // The payload wraps data with callback "cb", so every async answer is evaluated as a call
        // to cb.
        return ((DWebView.Bridge) web.getJavascriptInterface("_dsbridge"))
                .call(method, "{\"data\":" + data + ",\"callback\":\"cb\"}");
    }

    /** The last answer that reached the page function cb. */
    private JSONObject pageAnswer() throws Exception {
        // Idles first so that answers posted to the main looper are evaluated before the last
        // script is read.
        shadowOf(Looper.getMainLooper()).idle();
        String script = web.getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("cb("));
        // Strips the leading "cb(" and the trailing ")", so "cb({...})" yields the JSON object
        // between them.
        return new JSONObject(script.substring(3, script.length() - 1));
    }

    private Intent started() {
        // Returns and consumes the next started intent, or null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private PopupWindow dialog() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private String dialogText(int id) {
        return ((TextView) dialog().getContentView().findViewById(id)).getText().toString();
    }

    private void tapDialog(int id) {
        dialog().getContentView().findViewById(id).performClick();
    }

    /** The app is signed with key 0a0b; the phone reads the downloaded file as this app's package signed with apkKey. */
    private void newerVersionDownloaded(String apkKey, int awaitedView, String awaited) throws Exception {
        // The installed package gets key 0a0b, and the downloaded archive is read as the same
        // package signed with apkKey, so the key decides whether the update checks out.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        PackageInfo apk = new PackageInfo();
        apk.packageName = app.getPackageName();
        apk.signatures = new Signature[]{new Signature(apkKey)};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(TrackingConfig.DOCUMENT_FILE_PATH + "/cloud_comm.apk", apk);
        // Offering a newer version than the installed one makes the app show the update dialog
        // after launch.
        server.offeredVersion = "1.0.1";
        launch();
        AppHost.idleUntil(() -> dialog() != null);
        assertEquals("检测到新版本，是否更新？", dialogText(R.id.dialog_common_content_tv));
        tapDialog(R.id.dialog_common_certain_tv);
        // Downloading runs after the confirm tap, so the test waits until the awaited view shows
        // the awaited text.
        AppHost.idleUntil(() -> awaited.equals(dialogText(awaitedView)));
    }

    @Test
    public void updateDownloadsTheNewerVersionAndInstallsItThroughTheFileProvider() throws Exception {
        // A matching key ends the download with the confirm button reading install.
        newerVersionDownloaded("0a0b", R.id.dialog_common_certain_tv, "安装");
        assertEquals("已下载100%", dialogText(R.id.dialog_common_content_tv));
        // With install permission granted, the confirm tap starts the package installer view
        // through the FileProvider authority.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        tapDialog(R.id.dialog_common_certain_tv);
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.galravio.cloud_comm.fileProvider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/update/cloud_comm.apk"));
        // The downloaded file holds exactly the server's APK bytes.
        assertEquals("an APK", new String(Files.readAllBytes(Paths.get(TrackingConfig.DOCUMENT_FILE_PATH, "cloud_comm.apk")), "UTF-8"));
    }

    @Test
    public void updateWithoutInstallPermissionOpensTheUnknownSourcesSetting() throws Exception {
        newerVersionDownloaded("0a0b", R.id.dialog_common_certain_tv, "安装");
        // Without install permission the tap opens the unknown-sources setting and shows a toast
        // instead.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        tapDialog(R.id.dialog_common_certain_tv);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started().getAction());
        assertEquals("请允许安装未知应用！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpdateThatIsNotThisAppsSignedPackageIsNotOffered() throws Exception {
        // A different key puts the check failure in the dialog text, and the button only confirms.
        newerVersionDownloaded("0c0d", R.id.dialog_common_content_tv, "安装包校验失败");
        assertEquals("确定", dialogText(R.id.dialog_common_certain_tv));
    }

    @Test
    public void theSameVersionOffersNoUpdate() throws Exception {
        launch();
        // Half a second of looper time is given for a late dialog, which must not appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(server.requests.contains("/"));
        assertNull(dialog());
    }

    @Test
    public void webViewFinishHidesTheSplashAndOpensTheOldVersionScreenByTheAutoLoginFlags() throws Exception {
        launch();
        // With no login flags set, the call hides the splash and starts no screen.
        call("WebViewfinish", "null");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
        assertNull(started());

        CommonUtil.setPreferences("lastLoginTypeIsOldVersion", true);
        // Flags accumulate across calls, so each later flag must override the earlier ones; starts
        // here need no idling.
        call("WebViewfinish", "null");
        assertEquals(CloudLoginActivity.class.getName(), started().getComponent().getClassName());
        CommonUtil.setPreferences("pCloudAutoLogin", true);
        call("WebViewfinish", "null");
        Intent main = started();
        assertEquals(CloudMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("pCloudAutoLogin", false));
        CommonUtil.setPreferences("cloudAutoLogin", true);
        call("WebViewfinish", "null");
        // cloudAutoLogin wins over the other flags and also leaves isNewVersionLogin at 0.
        assertEquals(CloudMonitorActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(0, Resource.isNewVersionLogin);
    }

    @Test
    public void olderVersionRemembersTheOldLoginAndOpensTheLoginScreen() throws Exception {
        launch();
        call("olderVersion", "null");
        assertEquals(CloudLoginActivity.class.getName(), started().getComponent().getClassName());
        // The old-login flag is stored, so a later WebViewfinish would open the login screen
        // again.
        assertEquals(true, CommonUtil.getPreference("lastLoginTypeIsOldVersion", Boolean.class));
    }

    @Test
    public void singleLocationAnswersThePhoneLocation() throws Exception {
        launchWithPhoneLocation();
        call("SingleLocation", "null");
        // The answer comes through cb with the fix's latitude and longitude.
        JSONObject location = pageAnswer().getJSONObject("data");
        assertEquals(22.54, location.getDouble("lat"), 1e-9);
        assertEquals(113.95, location.getDouble("lon"), 1e-9);
    }

    @Test
    public void singleLocationWithoutAFixAnswersAnEmptyObject() throws Exception {
        launch();
        call("SingleLocation", "null");
        // With no fix the page gets an empty data object rather than an error.
        assertEquals(0, pageAnswer().getJSONObject("data").length());
    }

    @Test
    public void distanceChangeBroadcastsTheVehicleAndThePhone() throws Exception {
        launchWithPhoneLocation();
        call("DistanceChange", "{\"lat\":22.6,\"lon\":114.0}");
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent sent = broadcasts.get(broadcasts.size() - 1);
        // The broadcast is limited to this app's package and carries the vehicle position from the
        // page and the phone position from the fix.
        assertEquals("com.galravio.update_diatance_broadcast_action", sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());
        assertEquals(22.6, ((LatLng) sent.getParcelableExtra("naviVehLatLng")).latitude, 1e-9);
        assertEquals(113.95, ((LatLng) sent.getParcelableExtra("naviPeoLatLng")).longitude, 1e-9);
    }

    @Test
    public void toMapGpsRoutesToTheVehicle() throws Exception {
        launchWithPhoneLocation();
        call("ToMapGps", "{\"lat\":22.6,\"lon\":114.0}");
        Intent route = started();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The geo URI centres on the vehicle and queries the same point.
        assertEquals("geo:22.6,114.0?q=22.6,114.0", route.getDataString());
    }

    @Test
    public void toMapGpsNeedsALocationANetworkAndTheGps() throws Exception {
        launch();
        // Three checks are made in order: without a fix, then without a network, then with the GPS
        // off, each giving its own toast.
        call("ToMapGps", "{\"lat\":22.6,\"lon\":114.0}");
        assertEquals("未获取到当前位置信息", ShadowToast.getTextOfLatestToast());
        phoneFix();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        call("ToMapGps", "{\"lat\":22.6,\"lon\":114.0}");
        assertEquals("网络异常，请确认您的网络是否正常", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        call("ToMapGps", "{\"lat\":22.6,\"lon\":114.0}");
        assertEquals("请开启GPS功能", ShadowToast.getTextOfLatestToast());
        // With the GPS off the app also opens the location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
    }

    @Test
    public void phoneCallsDialTheNumber() throws Exception {
        launch();
        // Each of the three methods opens the dialer with the number, and none places a call.
        for (String method : new String[]{"CustomerServicePhone", "BusinessPhone", "callPhone"}) {
            call(method, "{\"phone\":\"4008001234\"}");
            Intent dial = started();
            assertEquals(method, Intent.ACTION_DIAL, dial.getAction());
            assertEquals(method, "tel:4008001234", dial.getDataString());
        }
    }

    @Test
    public void saveQrcodeSavesTheImageUnderBooheeAndAnnouncesIt() throws Exception {
        launch();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG is sent as a base64 data URL, the format saveQrcode reads.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        call("saveQrcode", "{\"img\":\"data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The media-scanner broadcast names the saved file, which is checked for its folder, its
        // .jpg name and a non-empty body.
        File saved = new File(scan.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Boohee"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg") && saved.length() > 0);
        assertEquals("二维码保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getPushMsgRegistersTheCompanyUserAndPersonGetPushMsgThePersonalOne() throws Exception {
        launch();
        // A company registration sends userType 1, sid as sessionId and a 27-zero alarmConf.
        call("GetPushMsg", "{\"sid\":\"s1\",\"loginToken\":\"t1\",\"userId\":\"u1\"}");
        AppHost.idleUntil(() -> !server.registrations.isEmpty());
        JsonObject company = server.registrations.values().iterator().next();
        assertEquals("1", company.get("userType").getAsString());
        assertEquals("u1", company.get("userId").getAsString());
        assertEquals("000000000000000000000000000", company.get("alarmConf").getAsString());
        assertEquals("s1", company.get("sessionId").getAsString());

        call("personGetPushMsg", "{\"sid\":\"s2\",\"loginToken\":\"t2\",\"mask\":\"1010\",\"userId\":\"v9\"}");
        // The test reads the first registration until its userType becomes 2, the personal
        // registration.
        AppHost.idleUntil(() -> "2".equals(server.registrations.values().iterator().next().get("userType").getAsString()));
        JsonObject personal = server.registrations.values().iterator().next();
        // The personal registration sends the userId as vehicleId and the mask as alarmConf.
        assertEquals("v9", personal.get("vehicleId").getAsString());
        assertEquals("1010", personal.get("alarmConf").getAsString());
        assertEquals("t2", personal.get("loginToken").getAsString());
    }

    @Test
    public void aFailedPushRegistrationIsToastedWithTheServersMessage() throws Exception {
        launch();
        // An empty sid is refused by the server, whose message the app shows as a toast; nothing
        // is stored.
        call("GetPushMsg", "{\"sid\":\"\",\"loginToken\":\"t1\",\"userId\":\"u1\"}");
        AppHost.idleUntil(() -> "缺少参数sessionId".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("缺少参数sessionId", ShadowToast.getTextOfLatestToast());
        assertTrue(server.registrations.isEmpty());
    }

    @Test
    public void anEmptyUserIdSendsNoPushRegistration() throws Exception {
        launch();
        // The log is cleared after launch, so only requests made by these three calls are counted.
        server.requests.clear();
        call("GetPushMsg", "{\"sid\":\"s1\",\"loginToken\":\"t1\",\"userId\":\"\"}");
        call("personGetPushMsg", "{\"sid\":\"s1\",\"loginToken\":\"t1\",\"userId\":\"\"}");
        call("exitPushApp", "null");
        AppHost.idleUntil(() -> !server.requests.isEmpty());
        // Both registration calls with an empty userId send nothing, so only the exit request
        // reaches the server.
        assertEquals(Collections.singletonList("/push/bycl/exitPushApp.json"), server.requests);
    }

    @Test
    public void exitPushAppDropsTheRegistration() throws Exception {
        launch();
        call("GetPushMsg", "{\"sid\":\"s1\",\"loginToken\":\"t1\",\"userId\":\"u1\"}");
        AppHost.idleUntil(() -> !server.registrations.isEmpty());
        call("exitPushApp", "null");
        // exitPushApp removes the stored registration on the server.
        AppHost.idleUntil(() -> server.registrations.isEmpty());
        assertTrue(server.registrations.isEmpty());
    }

    @Test
    public void tuanyouOpensThePartnerDownloadPage() throws Exception {
        launch();
        call("tuanyou", "null");
        Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The call opens a fixed download page in a view intent.
        assertEquals("https://v3hy.czb365.com/download/MTZjNmY1ODg1ZjQ=", page.getDataString());
    }

    @Test
    public void doShareSharesThePageToTheNamedPlatform() throws Exception {
        launch();
        // The type names the target platform; the app falls back to a system chooser wrapping an
        // ACTION_SEND.
        call("doShare", "{\"url\":\"https://example.com/v\",\"title\":\"车辆位置\",\"desc\":\"粤B12345\",\"type\":\"wxCircle\"}");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is title, description and url, one per line.
        assertEquals("车辆位置\n粤B12345\nhttps://example.com/v", send.getStringExtra(Intent.EXTRA_TEXT));
        // The toast names the platform chosen by the type, followed by a success message.
        assertEquals("WEIXIN_CIRCLE 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doShareWithAnEmptyTitleSharesNothing() throws Exception {
        launch();
        // An empty title stops the share before any intent is started.
        call("doShare", "{\"url\":\"https://example.com/v\",\"title\":\"\",\"desc\":\"d\",\"type\":\"qqFriend\"}");
        assertNull(started());
    }

    @Test
    public void playAudioAndPlayZhenDongRingAndVibrateUntilCloseAudio() throws Exception {
        Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
        // The default ringtone is set and given a 3000 ms entry in ShadowMediaPlayer so the player
        // can prepare it.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, ringtone);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each player created, so the test can check the one PlayAudio starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        launch();
        call("PlayAudio", "null");
        call("playZhenDong", "null");
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(players.get(0).isPlaying());
        assertTrue(vibrator.isVibrating());
        // The vibration pattern is 100 ms and 400 ms, repeated four times.
        assertArrayEquals(new long[]{100, 400, 100, 400, 100, 400, 100, 400}, vibrator.getPattern());

        // A single closeAudio stops both the ringtone and the vibration.
        call("closeAudio", "null");
        assertFalse(players.get(0).isPlaying());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void customCodeAndTheDemoCallsAnswerThePage() throws Exception {
        launch();
        call("CustomCode", "null");
        JSONObject custom = pageAnswer().getJSONObject("data");
        // CustomCode answers the page with a user id, the app name and isBack true.
        assertEquals("BD30", custom.getString("userId"));
        assertEquals(app.getString(R.string.app_name), custom.getString("name"));
        assertTrue(custom.getBoolean("isBack"));

        // The synchronous demo calls return their answer from call, while the async ones answer
        // through cb.
        assertEquals("hi［syn call］", new JSONObject(call("testSyn", "\"hi\"")).getString("data"));
        assertEquals("testNoArgSyn called [ syn call]", new JSONObject(call("testNoArgSyn", "null")).getString("data"));
        call("testAsyn", "\"hi\"");
        assertEquals("hi [ asyn call]", pageAnswer().getString("data"));
        call("testNoArgAsyn", "null");
        assertEquals("testNoArgAsyn   called [ asyn call]", pageAnswer().getString("data"));

        call("callProgress", "null");
        JSONObject progress = pageAnswer();
        // callProgress first answers 10 with complete false, and twelve seconds of looper time let
        // it run down to 0 with complete true.
        assertEquals(10, progress.getInt("data"));
        assertFalse(progress.getBoolean("complete"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        JSONObject done = pageAnswer();
        assertEquals(0, done.getInt("data"));
        assertTrue(done.getBoolean("complete"));
    }

    @Test
    public void testNeverIsNotCallableFromThePage() throws Exception {
        launch();
        // Code -1 is what the bridge answers for a method the page may not call.
        assertEquals(-1, new JSONObject(call("testNever", "{\"msg\":\"x\"}")).getInt("code"));
    }

    @Test
    public void theBackKeyAsksThePageThenWarnsAndASecondPressFinishes() throws Exception {
        launch();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key asks the page through PageGoBack, and the page's "true" reply lets the app
        // handle it.
        assertTrue(web.getLastEvaluatedJavascript().contains("\"PageGoBack\""));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press within two seconds finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondBackPressAfterTwoSecondsOnlyWarnsAgain() throws Exception {
        launch();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        // Thread.sleep rather than looper idling, so the two-second window is measured in real
        // time.
        Thread.sleep(2100);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertFalse(activity.isFinishing());
        // Both presses only warn, giving two toasts and no finish.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void restartAsksThePersonBackHandlerAndLocationChangesReachUpgradeCallBack() throws Exception {
        launch();
        int listeners = locations.getLocationUpdateListeners().size();
        // A full stop and restart must not register a second location listener and must tell the
        // page through personBack.
        controller.pause().stop().restart().start().resume();
        assertEquals(listeners, locations.getLocationUpdateListeners().size());
        assertTrue(web.getLastEvaluatedJavascript().contains("\"personBack\""));
        Map<String, Object> position = new HashMap<>();
        position.put("lat", 22.5);
        // A location change passed to the activity reaches the page as an upgradeCallBack call
        // with the position as JSON.
        activity.onLocationChanged(position);
        String script = web.getLastEvaluatedJavascript();
        assertTrue(script, script.contains("\"upgradeCallBack\"") && script.contains("{\"lat\":22.5}"));
    }

    @Test
    public void webFilesLoadConvertAndCopy() throws Exception {
        launch();
        activity.toView();
        // toView loads the downloaded index.html from local files.
        assertEquals("file://" + Resource.FILE_PATH + "/download/dist/index.html", web.getLastLoadedUrl());
        File image = File.createTempFile("qrcode", ".png");
        Files.write(image.toPath(), "abc".getBytes("UTF-8"));
        // The three bytes "abc" encode to "YWJj" plus the trailing newline of Android's default
        // Base64 flags.
        assertEquals("YWJj\n", activity.imageToBase64(image.getPath()));
        String copy = activity.getAssetsCacheFile("index.html");
        // getAssetsCacheFile copies the asset into the cache directory and returns that copy's
        // path.
        assertEquals(new File(app.getCacheDir(), "index.html").getPath(), copy);
        assertTrue(new String(Files.readAllBytes(Paths.get(copy)), "UTF-8").contains("WebViewfinish"));
    }
}
