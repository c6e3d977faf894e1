/*
 * Drives the vehicle list adapters, the cloud and file request helpers and the byte helpers under
 * Robolectric, each against a real endpoint or view. Every adapter test builds row views through
 * row and reads them back through text and icon, while listener output from adapters and requests
 * collects in calls. Request tests talk to the CloudServer handed out by AppHost, or to a local
 * HttpServer built by files, and wait with AppHost.idleUntil or idleFor. This waiting matters
 * because the results arrive on the main looper after background work. The destroyed latch links
 * the slow download in files to the listener that destroys the request.
 */
package com.galravio.cloud_comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud_comm.bsj.company.adapter.ARListAdapter;
import com.galravio.cloud_comm.bsj.company.adapter.EmuListAdapter;
import com.galravio.cloud_comm.bsj.company.adapter.ListAdapter;
import com.galravio.cloud_comm.bsj.company.adapter.LowpowerAdapter;
import com.galravio.cloud_comm.bsj.company.net.FormaterBytes;
import com.galravio.cloud_comm.bsj.company.net.HttpRequest;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivity;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cloudserver.CloudServer;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.cookie.DbCookieStore;

/**
 * The list adapters, the request helpers and the byte helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * Shared rows for the adapter tests: one group entry, then four vehicles whose Status triples
     * the tests map to the alarm, online, parking and offline icons. Each Time value holds a label
     * and a count of seconds in brackets. The tests expect "报警[3700,0]" to show "报警:1小时1分钟" (3700
     * s = 1 h 1 min 40 s, with the seconds dropped) and 90061 s = 86400 + 3600 + 61 to show 1 day,
     * 1 hour and 1 minute. The last vehicle has no Time, only H, which the adapters show as its
     * state.
     */
    private static final String ROWS = "[{\"VehGroupID\":\"g1\",\"VehGroupName\":\"车队一\"},"
            + "{\"A\":\"101\",\"C\":\"粤B1\",\"Status\":\"1,1,0\",\"Time\":\"报警[3700,0]\",\"Alarm\":\"[超速,疲劳]\"},"
            + "{\"A\":\"102\",\"C\":\"粤B2\",\"Status\":\"0,1,1\",\"Time\":\"行驶[90061,0]\"},"
            + "{\"A\":\"103\",\"C\":\"粤B3\",\"Status\":\"0,1,0\",\"Time\":\"停车[60,0]\"},"
            + "{\"A\":\"104\",\"C\":\"粤B4\",\"Status\":\"0,0,0\",\"H\":\"2026-12-01\"}]";
    /**
     * JUnit makes a fresh test instance per test method, so calls and destroyed start empty and
     * uncounted in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects, in arrival order, every string the adapter listeners and request callbacks report.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Counted down by the second download's listener; until then files() holds back the second
     * half of /slow.txt, for at most five seconds.
     */
    private final CountDownLatch destroyed = new CountDownLatch(1);
    private CloudServer server;
    private ListView list;

    @Before
    public void screen() throws Exception {
        // A real activity gives the ListView a themed context and a window, which inflating and
        // clicking rows needs.
        server = AppHost.server();
        Activity screen = Robolectric.buildActivity(CloudLoginActivity.class).setup().get();
        list = new ListView(screen);
        screen.setContentView(list);
    }

    /**
     * Attaches the adapter to the shared list, then inflates a new row for the position
     * (convertView null) with the list as parent.
     */
    private View row(BaseAdapter adapter, int position) {
        list.setAdapter(adapter);
        return adapter.getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // Reads back, through the Robolectric shadow, which resource id the row's drawable was
        // created from, so icons can be compared with R.mipmap ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void emuListShowsGroupsAndVehiclesByStatusAndReportsClicks() throws Exception {
        // The first listener gets a vehicle id and a count, and the second gets the group id.
        EmuListAdapter adapter = new EmuListAdapter(app, new JSONArray(ROWS),
                (id, count) -> calls.add(id + "/" + count), group -> calls.add("group " + group));
        // Position 0 is the group entry: it shows the group icon and name, keeps its arrow and
        // hides the state text.
        View group = row(adapter, 0);
        assertEquals(R.mipmap.ic_emu, icon(group, R.id.layout_vehicle_imageview_state));
        assertEquals("车队一", text(group, R.id.layout_vehicle_textview_plate));
        assertEquals(View.VISIBLE, group.findViewById(R.id.layout_vehicle_right).getVisibility());
        assertEquals(View.GONE, group.findViewById(R.id.layout_vehicle_textview_state).getVisibility());
        group.performClick();
        row(adapter, 1).performClick();
        // Clicking the group reports its id, and clicking vehicle 101 reports "101/5"; the second
        // value is 5 for these rows.
        assertEquals(Arrays.asList("group g1", "101/5"), calls);

        int[] icons = {R.mipmap.ic_car_alarm, R.mipmap.ic_car_online, R.mipmap.ic_car_parking, R.mipmap.ic_car_offline};
        String[] states = {"报警:1小时1分钟", "行驶:1天1小时1分钟", "停车:1分钟", "2026-12-01"};
        // Rows 1 to 4 hold the four vehicles; the fourth has no Time, so its state is its H value.
        for (int i = 0; i < 4; i++) {
            View vehicle = row(adapter, i + 1);
            assertEquals(icons[i], icon(vehicle, R.id.layout_vehicle_imageview_state));
            assertEquals(states[i], text(vehicle, R.id.layout_vehicle_textview_state));
        }
    }

    @Test
    public void listAdapterShowsAlarmsForTypeThreeAndOfflineTimes() throws Exception {
        SelectReslutLog log = new SelectReslutLog();
        // With type 3 the state text lists the Alarm entries joined by two spaces instead of the
        // time.
        assertEquals("超速  疲劳", text(row(new ListAdapter(app, new JSONArray(ROWS), log, 3), 1), R.id.layout_vehicle_textview_state));
        ListAdapter plain = new ListAdapter(app, new JSONArray(ROWS), log, 0);
        assertEquals("报警:1小时1分钟", text(row(plain, 1), R.id.layout_vehicle_textview_state));
        // The offline vehicle shows its H value after the prefix "离线:".
        View offline = row(plain, 4);
        assertEquals("离线:2026-12-01", text(offline, R.id.layout_vehicle_textview_state));
        // A click on the group row reports nothing through ListAdapter, and only the vehicle click
        // reaches the log.
        row(plain, 0).performClick();
        offline.performClick();
        assertEquals(Collections.singletonList("104/5"), calls);
    }

    private class SelectReslutLog implements com.galravio.cloud_comm.bsj.company.net.SelectReslut {
        @Override
        public void result(String id, int count) {
            calls.add(id + "/" + count);
        }
    }

    @Test
    public void arListReportsVehicleClicksWithThePlate() throws Exception {
        // The vehicle listener receives three values, here 2, the vehicle id and the plate.
        ARListAdapter adapter = new ARListAdapter(app, new JSONArray(ROWS),
                (type, id, plate) -> calls.add(type + " " + id + " " + plate), group -> calls.add("group " + group));
        // Row 2 is vehicle 102, so its click reports "2 102 粤B2" before the group click is made.
        row(adapter, 2).performClick();
        row(adapter, 0).performClick();
        assertEquals(Arrays.asList("2 102 粤B2", "group g1"), calls);
        assertEquals(R.mipmap.ic_car_online, icon(row(adapter, 2), R.id.layout_vehicle_imageview_state));
    }

    @Test
    public void reusedRowViewsDropTheGroupArrowAndTheOldTime() throws Exception {
        // The vehicle at index 2 has neither Time nor plate; reusing a row view for it shows
        // whether earlier text is cleared.
        JSONArray rows = new JSONArray("[{\"VehGroupID\":\"g7\",\"VehGroupName\":\"物流车队\"},"
                + "{\"A\":\"301\",\"C\":\"京B30001\",\"Status\":\"0,1,1\",\"Time\":\"行驶[3600,0]\"},"
                + "{\"A\":\"303\",\"Status\":\"0,1,0\"}]");
        // Both adapters are built with null listeners, which getView must accept as long as no row
        // is clicked.
        for (BaseAdapter adapter : new BaseAdapter[]{new EmuListAdapter(app, rows, null, null), new ARListAdapter(app, rows, null, null)}) {
            // A group row view is passed back as convertView for a vehicle, then for a vehicle
            // without Time.
            View reused = row(adapter, 0);
            adapter.getView(1, reused, list);
            assertEquals(View.GONE, reused.findViewById(R.id.layout_vehicle_right).getVisibility());
            // 3600 seconds is exactly one hour, so the minute part shows as 0.
            assertEquals("行驶:1小时0分钟", text(reused, R.id.layout_vehicle_textview_state));
            adapter.getView(2, reused, list);
            // A vehicle without Time must clear the time left by the previous binding, not keep
            // it.
            assertEquals("", text(reused, R.id.layout_vehicle_textview_state));
        }
    }

    @Test
    public void lowpowerRowsComeFromPlateStatusAndPower() {
        // Each entry is plate, status triple and power joined by '*'; the last entry is empty to
        // test reuse with nothing to show.
        LowpowerAdapter adapter = new LowpowerAdapter(app, Arrays.asList("粤B5*1,1,1*35%", "粤B6*0,1,0*20%", "粤B7*0,0,0*5%", ""));
        View alarm = row(adapter, 0);
        assertEquals("粤B5", text(alarm, R.id.list_lowpower_item_tvplate));
        assertEquals("电量:35%", text(alarm, R.id.list_lowpower_item_tvele));
        assertEquals(R.mipmap.ic_car_alarm, icon(alarm, R.id.list_lowpower_item_ivstate));
        assertEquals(R.mipmap.ic_car_parking, icon(row(adapter, 1), R.id.list_lowpower_item_ivstate));
        assertEquals(R.mipmap.ic_car_offline, icon(row(adapter, 2), R.id.list_lowpower_item_ivstate));
        // Rebinding the alarm row to the empty entry must blank both texts and remove the icon.
        adapter.getView(3, alarm, list);
        assertEquals("", text(alarm, R.id.list_lowpower_item_tvplate) + text(alarm, R.id.list_lowpower_item_tvele));
        assertNull(((ImageView) alarm.findViewById(R.id.list_lowpower_item_ivstate)).getDrawable());
    }

    @Test
    public void cloudRequestsGetPostBytesAndGzipWithTheCookie() throws Exception {
        // The server accepts old password "a" for vehicle 7, so the modify call succeeds and
        // stores "b".
        server.passwords.put("7", "a");
        Map<String, String> query = new HashMap<>();
        query.put("vid", "7");
        query.put("oldPwd", "a");
        query.put("newPwd", "b");
        CloudRequest.sendRecordRequest(app, "app/AppSingle/modifyPwd.json", query, calls::add, calls::add);
        // Callbacks arrive through the main looper, so each step idles until its answer is in
        // calls before asserting.
        AppHost.idleUntil(() -> !calls.isEmpty());
        assertEquals("{\"flag\":1,\"msg\":\"密码修改成功\"}", calls.get(0));
        assertEquals("b", server.passwords.get("7"));

        Map<String, String> push = new HashMap<>();
        for (String field : new String[]{"appId", "deviceId", "alarmConf", "userType", "sessionId", "loginToken"}) {
            push.put(field, field + "1");
        }
        CloudRequest.sendPushRequest(app, "/push/bycl/register.json", push, calls::add, calls::add);
        AppHost.idleUntil(() -> calls.size() > 1);
        assertEquals("{\"ret\":\"OK\"}", calls.get(1));
        // The server keys registrations by deviceId, and the stored body keeps each field sent.
        JsonObject registration = server.registrations.get("deviceId1");
        assertEquals("alarmConf1", registration.get("alarmConf").getAsString());

        // With no fences stored, the byte request gets the server's message that no fence is set.
        server.fences.clear();
        CloudRequest.sendRequestByte(app, "http/SafetyZone/GetVehicleCircle.json", Collections.singletonMap("vehicleId", "7"),
                bytes -> calls.add(new String(bytes, StandardCharsets.UTF_8)), calls::add);
        AppHost.idleUntil(() -> calls.size() > 2);
        assertEquals("{\"msg\":\"当前车辆暂未设置围栏\"}", calls.get(2));
        // The session cookie saved in the xUtils cookie store must show up in the cookie header of
        // the last request.
        String session = DbCookieStore.INSTANCE.getCookies().get(0).getValue();
        assertTrue(server.cookies.get(server.cookies.size() - 1).contains(session));

        server.vehicles.add("粤B12345");
        // CloudRequest.get is synchronous and returns the vehicle list body at once.
        assertEquals("{\"flag\":1,\"obj\":[\"粤B12345\"]}", CloudRequest.get());
    }

    @Test
    public void cloudRequestsReportNoNetworkAndTheServerDown() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network the error callback runs during the call itself, so no idling
        // is needed before the assert.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CloudRequest.sendRecordRequest(app, "app/App/x.json", null, calls::add, calls::add);
        assertEquals("网络异常，请确认您的网络是否正常", calls.get(0));
        // The saved network is restored so the later server-down case fails on the connection, not
        // on the network check.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // With the server stopped, the push request ends in the timeout message after its
        // background attempt.
        AppHost.serverDown();
        CloudRequest.sendPushRequest(app, "/push/bycl/exitPushApp.json", null, calls::add, calls::add);
        AppHost.idleUntil(() -> calls.size() > 1);
        assertEquals("网络连接超时，请重试！", calls.get(1));
    }

    /**
     * A loopback server for HttpRequest: /missing is 404, /escaped a quoted escaped text, any other path its name
     * (/chunked.txt without a length);
     * /slow.txt sends its first half, then the rest once {@code destroyed} is counted down.
     */
    private HttpServer files() throws Exception {
        // Port 0 takes a free loopback port, read back later through getAddress.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /escaped returns a quoted string with backslash, quote and unicode escapes, so
            // doSend's unquoting can be checked.
            byte[] body = (path.equals("/escaped") ? "\"a\\\\b\\\"c\\\\\\\\d 711-2\\n\\u4e2d\"" : "file " + path).getBytes(StandardCharsets.UTF_8);
            // A length of 0 makes the server send /chunked.txt in chunked form, without a
            // Content-Length.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, path.equals("/chunked.txt") ? 0 : body.length);
            if (path.equals("/slow.txt")) {
                // The first half is flushed at once so the client can report 50% while the server
                // waits on the latch.
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                try {
                    destroyed.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                exchange.getResponseBody().write(body, body.length / 2, body.length - body.length / 2);
            } else {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        files.start();
        return files;
    }

    /**
     * Sleeps in real time and advances the main looper in 50 ms steps, so background threads and
     * the messages they post both make progress.
     */
    private void idleFor(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void httpRequestSendsDownloadsInAChainUntilAFailureAndStopsReportingOnDestroy() throws Exception {
        HttpServer files = files();
        String base = "http://127.0.0.1:" + files.getAddress().getPort();
        HttpRequest request = new HttpRequest(app);
        request.doSend(base + "/escaped", (what, result) -> calls.add(what + " " + result));
        AppHost.idleUntil(() -> !calls.isEmpty());
        // The surrounding quotes are gone and each escape is undone, the unicode one included.
        assertEquals(HttpRequest.HTTP_DONE + " a\\b\"c\\\\d 711-2\n中", calls.get(0));

        calls.clear();
        // The chain runs chunked.txt, two.txt, then /missing returns 404; three.txt is never
        // fetched, because a failure ends the chain.
        request.downLoadFile(Arrays.asList(base + "/chunked.txt", base + "/two.txt", base + "/missing", base + "/three.txt"), 0,
                (what, result) -> calls.add(what + " " + result));
        idleFor(1500);
        String saved = android.os.Environment.getExternalStorageDirectory() + "/com.galravio.cloud_comm/apk/";
        // The next file starts before a file's HTTP_DONE is sent, so the two may arrive in either order.
        Collections.sort(calls);
        // After sorting, two HTTP_DONE results carry the saved paths, the 404 gives
        // HTTP_CONNECTFAIL with null, and a single HTTP_LOADPERCENT reports 100.
        assertEquals(Arrays.asList(HttpRequest.HTTP_DONE + " " + saved + "chunked.txt", HttpRequest.HTTP_DONE + " " + saved + "two.txt",
                HttpRequest.HTTP_CONNECTFAIL + " null", HttpRequest.HTTP_LOADPERCENT + " 100"), calls);
        assertEquals("file /two.txt", new String(Files.readAllBytes(Paths.get(saved, "two.txt")), StandardCharsets.UTF_8));

        calls.clear();
        // The first progress report destroys the request and then releases the rest of /slow.txt.
        request.downLoadFile(Arrays.asList(base + "/slow.txt", base + "/three.txt"), 0, (what, result) -> {
            calls.add(what + " " + result);
            request.destroy();
            destroyed.countDown();
        });
        idleFor(1500);
        // three.txt is still saved, so destroy stops only the reporting, not the chain of
        // downloads.
        assertEquals("file /three.txt", new String(Files.readAllBytes(Paths.get(saved, "three.txt")), StandardCharsets.UTF_8));
        // Only the 50% report made before destroy reaches the listener.
        assertEquals(Collections.singletonList(HttpRequest.HTTP_LOADPERCENT + " 50"), calls);
        files.stop(0);
    }

    @Test
    public void formaterBytesFollowItsRules() {
        FormaterBytes bytes = new FormaterBytes();
        // Each byte becomes two lowercase hex digits followed by a space, the last one included.
        assertEquals("0a ff 7f ", bytes.toHexString(new byte[]{10, (byte) 0xff, 0x7f}));
        // Two bytes are read high byte first: 0x12 * 256 + 0x34 = 4660, and 0xff 0xff gives 65535,
        // so neither byte is treated as signed.
        assertEquals(4660, bytes.byteToInt((byte) 0x12, (byte) 0x34));
        assertEquals(65535, bytes.byteToInt((byte) 0xff, (byte) 0xff));
        assertEquals("0003", bytes.appendZero(4, "粤B"));
        // A text longer than the width is returned whole: ten digits at width 1 stay "10".
        assertEquals("10", bytes.appendZero(1, "1234567890"));
        assertEquals("0005", bytes.appendZero(4, "粤B", 2));
        // Arguments combine high first: 0x0102 = 258, 0x010203 = 66051, 0x01020304 = 16909060.
        // 255,0,0,0 fills the sign bit, giving 0xFF000000 = -16777216.
        assertArrayEquals(new int[]{258, 66051, 16909060, -16777216},
                new int[]{bytes.byteToInteger(1, 2), bytes.byteToInteger(1, 2, 3), bytes.byteToInteger(1, 2, 3, 4), bytes.byteToInteger(255, 0, 0, 0)});
        // Each argument is masked to eight bits, so -1, -1 reads as 0xffff = 65535.
        assertEquals(65535, bytes.byteToInteger(-1, -1));
    }
}
