/*
 * Opens each native screen with the intent its caller sends and drives it as a user would, against
 * the shared CloudServer from AppHost. The fence tests cover set, query, delete, a position
 * broadcast and a server outage. The password tests cover field checks, a refused old password and
 * a successful change, and the rest cover the recharge link and the push switches. Server answers
 * arrive asynchronously, so each step that depends on one waits in AppHost.idleUntil first.
 */
package com.galravio.cloud_comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudEnclosureActivity;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivity;
import com.galravio.cloud_comm.bsjcloud.personal.main.CloudMainActivity;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudChangePassowordActivity;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudChargeActivity;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudPushSettingActivity;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;

import cloudserver.CloudServer;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The native screens, each opened by the intent that its caller sends.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeScreensTest {
    /**
     * Vehicle passed as the vehicleInfo extra. The tests expect 7 to come back as the server's
     * fence key, the plate as the marker and screen title, and 22.5 and 113.9 as the fence lat and
     * lon.
     */
    private static final String VEHICLE = "{\"a\":7,\"e\":3,\"c\":\"粤B12345\",\"i\":113.9,\"j\":22.5,\"m\":90,\"p\":1}";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by all tests, since AppHost starts it once per run.
     */
    private CloudServer server;

    /**
     * The server outlives each test, so its fences and request log are cleared here. Stored
     * passwords are not cleared, so the tests that use them set them first.
     */
    @Before
    public void server() throws Exception {
        server = AppHost.server();
        server.fences.clear();
        server.requests.clear();
    }

    /**
     * setup() takes the screen through create, start and resume, so it is ready for taps.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, String extra, String value) {
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra(extra, value)).setup();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A person's tap: xUtils' @Event drops a second click within 300 ms. */
    private static void tap(Activity screen, int id) throws InterruptedException {
        // 310 rather than 300 leaves a margin above that window.
        Thread.sleep(310);
        screen.findViewById(id).performClick();
    }

    /**
     * Opens the fence screen and waits for its first fence query: the request log proves the query
     * was sent, and a non-empty status text proves its answer was shown.
     */
    private CloudEnclosureActivity fence() throws Exception {
        CloudEnclosureActivity fence = open(CloudEnclosureActivity.class, "vehicleInfo", VEHICLE).get();
        AppHost.idleUntil(() -> server.requests.contains("/http/SafetyZone/GetVehicleCircle.json")
                && !text(fence, R.id.activity_cloud_enclosure_tvsbnumber).isEmpty());
        return fence;
    }

    private static Marker marker(CloudEnclosureActivity fence) throws Exception {
        // The marker is private to the screen, so reflection reads it.
        Field field = CloudEnclosureActivity.class.getDeclaredField("mkVehicle");
        field.setAccessible(true);
        return (Marker) field.get(fence);
    }

    /**
     * Full fence cycle on one vehicle: set, read back from a second screen, delete, then set
     * again.
     */
    @Test
    public void fenceIsSetQueriedAndDeleted() throws Exception {
        CloudEnclosureActivity fence = fence();
        assertEquals("粤B12345", marker(fence).getTitle());
        assertEquals("粤B12345", text(fence, R.id.title_name_tv));
        assertEquals("当前车辆暂未设置围栏", text(fence, R.id.activity_cloud_enclosure_tvsbnumber));
        ((SeekBar) fence.findViewById(R.id.activity_cloud_enclosure_progress_sb)).setProgress(10);
        // Slider position 10 must read as 680 m.
        assertEquals("围栏半径为:680m", text(fence, R.id.activity_cloud_enclosure_tvsbnumber));
        tap(fence, R.id.activity_cloud_enclosure_set_tv);
        AppHost.idleUntil(() -> "设置围栏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored fence uses the vehicle's own coordinates from VEHICLE.
        assertEquals("{\"radii\":680,\"lat\":22.5,\"lon\":113.9}", server.fences.get("7").toString());

        // A second screen proves the fence came back from the server, not from the first screen's
        // memory.
        CloudEnclosureActivity again = fence();
        tap(again, R.id.activity_cloud_enclosure_query_tv);
        AppHost.idleUntil(() -> "围栏半径:680m".equals(text(again, R.id.activity_cloud_enclosure_tvsbnumber)));
        // Querying also moves the slider back to the matching position.
        assertEquals(10, ((SeekBar) again.findViewById(R.id.activity_cloud_enclosure_progress_sb)).getProgress());
        tap(again, R.id.activity_cloud_enclosure_delete_tv);
        AppHost.idleUntil(() -> "删除围栏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.fences.isEmpty());
        // The slider still sits at 10 from the query, so the new fence is again 680 m.
        tap(again, R.id.activity_cloud_enclosure_set_tv);
        AppHost.idleUntil(() -> server.fences.containsKey("7"));
        assertEquals(680, server.fences.get("7").get("radii").getAsInt());
    }

    /**
     * A fence added on the server after the screen reported none must show on the next query,
     * where 440 m goes with slider position 5.
     */
    @Test
    public void aFenceFoundAfterANoFenceQueryIsShown() throws Exception {
        CloudEnclosureActivity fence = fence();
        server.fences.put("7", JsonParser.parseString("{\"radii\":440,\"lat\":22.5,\"lon\":113.9}").getAsJsonObject());
        tap(fence, R.id.activity_cloud_enclosure_query_tv);
        AppHost.idleUntil(() -> "围栏半径:440m".equals(text(fence, R.id.activity_cloud_enclosure_tvsbnumber)));
        assertEquals(5, ((SeekBar) fence.findViewById(R.id.activity_cloud_enclosure_progress_sb)).getProgress());
    }

    /**
     * A broadcast to the app's own package with lat 22.6 must move the marker north by 0.1, and
     * the next fence must be set at the new latitude.
     */
    @Test
    public void thePositionBroadcastMovesTheVehicleAndTheFenceFollows() throws Exception {
        CloudEnclosureActivity fence = fence();
        double before = marker(fence).getPosition().latitude;
        app.sendBroadcast(new Intent("com.galravio.enclosure_broadcast_action").setPackage(app.getPackageName())
                .putExtra("vehicleInfo", VEHICLE.replace("22.5", "22.6")));
        AppHost.idleUntil(() -> marker(fence).getPosition().latitude > before);
        // Compared with a tolerance, since 22.6 - 22.5 is not exactly 0.1 in doubles.
        assertEquals(0.1, marker(fence).getPosition().latitude - before, 0.001);
        tap(fence, R.id.activity_cloud_enclosure_set_tv);
        AppHost.idleUntil(() -> server.fences.containsKey("7"));
        assertEquals(22.6, server.fences.get("7").get("lat").getAsDouble(), 1e-9);
    }

    /**
     * With the server down, the first query fails with a toast. A new server at the same address
     * then serves delete and set from the same open screen, without reopening it.
     */
    @Test
    public void fenceQueryWithTheServerDownFailsAndDeleteAndSetWorkOnceItIsBack() throws Exception {
        AppHost.serverDown();
        CloudEnclosureActivity fence = open(CloudEnclosureActivity.class, "vehicleInfo", VEHICLE).get();
        AppHost.idleUntil(() -> "获取围栏信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取围栏信息失败", ShadowToast.getTextOfLatestToast());
        // server() starts a fresh instance, so its empty fence map is the one checked below.
        CloudServer back = AppHost.server();
        tap(fence, R.id.activity_cloud_enclosure_delete_tv);
        AppHost.idleUntil(() -> "删除围栏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("删除围栏成功", ShadowToast.getTextOfLatestToast());
        tap(fence, R.id.activity_cloud_enclosure_set_tv);
        AppHost.idleUntil(() -> "设置围栏成功".equals(ShadowToast.getTextOfLatestToast()));
        // No slider change was made, so the sent radius is 200.
        assertEquals(200, back.fences.get("7").get("radii").getAsInt());
    }

    /**
     * Opens the password screen with its title extra, fills the old, new and repeat fields, and
     * taps submit; the screen is returned for checks.
     */
    private CloudChangePassowordActivity passwordScreen(String old, String fresh, String repeat) throws Exception {
        CloudChangePassowordActivity screen = open(CloudChangePassowordActivity.class, "title", "修改密码").get();
        ((EditText) screen.findViewById(R.id.change_password_old_password_et_cloud)).setText(old);
        ((EditText) screen.findViewById(R.id.change_password_new_password_et_cloud)).setText(fresh);
        ((EditText) screen.findViewById(R.id.change_password_repeat_new_password_et_cloud)).setText(repeat);
        tap(screen, R.id.change_password_sumbit_btn_cloud);
        return screen;
    }

    /**
     * A successful change needs a vehicle ID, a known password on the server, and a live
     * CloudMainActivity that the change is expected to close.
     */
    @Test
    public void changePasswordStoresTheNewOneAndGoesToLogin() throws Exception {
        Resource.cloudVehID = 7;
        server.passwords.put("7", "old123");
        CloudMainActivity main = Robolectric.buildActivity(CloudMainActivity.class).setup().get();
        CloudChangePassowordActivity screen = passwordScreen("old123", "new456", "new456");
        assertEquals("修改密码", text(screen, R.id.title_name_tv));
        // The screen finishing marks that the server's answer has been handled.
        AppHost.idleUntil(screen::isFinishing);
        assertEquals("new456", server.passwords.get("7"));
        assertEquals(CloudLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void changePasswordChecksTheFieldsAndShowsTheServersRefusal() throws Exception {
        // Each row holds the old, new and repeat input and the expected toast. The last row shows
        // that mismatched new and repeat values are reported even when the old password is empty.
        String[][] cases = {{"", "", "", "请输入原密码"}, {"a", "", "", "请输入新密码"}, {"a", "b", "", "请确认输入新密码"},
                {"", "b", "c", "新密码与确认密码不相同"}};
        for (String[] fields : cases) {
            passwordScreen(fields[0], fields[1], fields[2]);
            assertEquals(fields[3], ShadowToast.getTextOfLatestToast());
        }
        // No field check may reach the server.
        assertTrue(server.requests.isEmpty());

        Resource.cloudVehID = 7;
        server.passwords.put("7", "old123");
        CloudChangePassowordActivity screen = passwordScreen("wrong", "new456", "new456");
        // The button is disabled while the request runs and enabled again by its answer, so
        // re-enabling is the wait signal.
        assertFalse(screen.findViewById(R.id.change_password_sumbit_btn_cloud).isEnabled());
        AppHost.idleUntil(() -> screen.findViewById(R.id.change_password_sumbit_btn_cloud).isEnabled());
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("old123", server.passwords.get("7"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void rechargeCodeOpensThePaymentAddress() throws Exception {
        // Tapping the code image must open the payment address with ACTION_VIEW.
        CloudChargeActivity screen = Robolectric.buildActivity(CloudChargeActivity.class).setup().get();
        tap(screen, R.id.activity_setting_charge_iv);
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("https://qr.alipay.com/example-payment-code", pay.getDataString());
    }

    /**
     * Returns the resource ID the view's drawable was made from, to tell ic_open from ic_close.
     */
    private static int shownResource(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Walks the push switches: the master switch on and off, one alarm row toggled and kept across
     * a new screen, and the settings shortcut with its dialog and the toast on return.
     */
    @Test
    public void pushSettingsSwitchTheAlarmTypesAndKeepThem() throws Exception {
        ActivityController<CloudPushSettingActivity> controller = Robolectric.buildActivity(CloudPushSettingActivity.class).setup();
        CloudPushSettingActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.activity_push_list);
        // 28 rows, one per entry of the alarm list.
        assertEquals(28, list.getAdapter().getCount());
        // isPushState is unset here, which getPreference reads as false; the list starts hidden
        // and the switch closed.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(R.mipmap.ic_close, shadowOf(((ImageView) screen.findViewById(R.id.activity_push_register_iv)).getDrawable()).getCreatedFromResId());

        tap(screen, R.id.activity_push_register_iv);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(true, CommonUtil.getPreference("isPushState", Boolean.class));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("紧急报警", ((TextView) row.findViewById(R.id.list_push_item_tv)).getText().toString());
        assertEquals(R.mipmap.ic_open, shownResource(row, R.id.list_push_item_iv));
        // Row 0 starts at state "1"; one tap must store it as "0" in the pushCloudalarmState JSON.
        row.performClick();
        assertEquals("0", new JSONArray((String) CommonUtil.getPreference("pushCloudalarmState", String.class)).getJSONObject(0).getString("state"));

        // A second screen, opened in the same test, must pick up the stored switch and row state.
        ListView reopened = Robolectric.buildActivity(CloudPushSettingActivity.class).setup().get().findViewById(R.id.activity_push_list);
        assertEquals(View.VISIBLE, reopened.getVisibility());
        assertEquals(R.mipmap.ic_close, shownResource(reopened.getAdapter().getView(0, null, reopened), R.id.list_push_item_iv));

        tap(screen, R.id.activity_push_register_iv);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(false, CommonUtil.getPreference("isPushState", Boolean.class));

        // The no_push link asks first through a dialog; its positive button opens the app's system
        // details page.
        tap(screen, R.id.no_push);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("推送设置", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before checking the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.galravio.cloud_comm", settings.getDataString());
        // Coming back from the settings page must show the hint about security software.
        controller.pause().stop().restart();
        assertEquals("如果还无法接收到消息,请检查安全软件是否禁用相关权限", ShadowToast.getTextOfLatestToast());
    }
}
