/*
 * Hosts the app's web front end in a DSBridge WebView and gives it native services: location,
 * navigation, calls, sharing, push registration, sound and vibration, image saving and
 * self-update. Startup checks permissions, then the page loads and the update check runs, whatever
 * the permission outcome. A single high-accuracy location client, created lazily in onResume,
 * keeps peolatLng current. DistanceChange, ToMapGps and singleLocation all read that value, so
 * each waits or degrades until a first fix arrives. The update flow shares the popup's text views
 * between showPopupWindow and the download callbacks, so the popup must exist before a download
 * starts.
 */
package com.galravio.cloud_comm;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsj.application.TrackingConfig;
import com.galravio.cloud_comm.bsj.bean.JpushInfo;
import com.galravio.cloud_comm.bsj.bean.LocationInfo;
import com.galravio.cloud_comm.bsj.bean.ShareInfo;
import com.galravio.cloud_comm.bsj.company.data.QueryData;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.DataCleanManager;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.api.JsApi;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivity;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudMonitorActivity;
import com.galravio.cloud_comm.bsjcloud.personal.main.CloudMainActivity;
import com.galravio.cloud_comm.bsjcloud.personal.setting.CloudPushRegister;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.Callback;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class WebActivity extends BaseActivity implements AMapLocationListener {

    /**
     * Bridge WebView: page handlers are invoked through callHandler, and native methods reach the
     * page via mJsApi.
     */
    private DWebView mDWebView;
    private JsApi mJsApi;
    /**
     * Set once a newer server version has been detected.
     */
    private boolean isUpdate = false;

    /**
     * Created on the first onResume and cleared in onDestroy, so a null value means no client is
     * running.
     */
    private AMapLocationClient locationClient = null;
    //声明mLocationOption对象
    private AMapLocationClientOption locationOption = null;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private ExitReceiver exitReceiver = new ExitReceiver();

    /**
     * Main-thread handler used to delay the first page load until the permission flow has settled.
     */
    private Handler handler = new Handler();

    /**
     * Every entry must be granted for checkPermissions to return true; a single missing one
     * triggers the runtime request.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.VIBRATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WAKE_LOCK
    };

    /**
     * Recreated on each showPopupWindow call, together with the text view fields below.
     */
    private PopupWindow mPwUpdate;
    private View views;
    /**
     * Reused by the download callbacks to show progress and to switch the confirm button to retry
     * or install.
     */
    private TextView mTvTitle, mTvContent, mTvCancle, mTvSure;
    /**
     * Holds the last URL segment including its leading slash; it is appended directly to the
     * storage path when the file is located.
     */
    private String apkName;
    private Vibrator mVibrator;
    /**
     * Lazily created in playSound and released and nulled in closeAudio, so null means no player
     * is held.
     */
    private MediaPlayer mMediaPlayer;
    private static final String TAG = "WebActivity";
    /**
     * One broadcast intent reused by DistanceChange; its extras are overwritten on each send.
     */
    private Intent intent = new Intent("com.galravio.update_diatance_broadcast_action");
    private RelativeLayout testConstrain;
    private ImageView mImageWelcome;
    /**
     * Boolean wrapper unboxed in onCreate, so the select result must not be null.
     */
    private Boolean isFirstCleanPre;

    /**
     * Action the ExitReceiver listens for; broadcasting it finishes this activity.
     */
    private static final String EXITACTION = "action.exit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar setup below needs the content view, so setContentView must run first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ImmersionBar.setTitleBar(this, findViewById(R.id.view1));
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .autoDarkModeEnable(true, 0.2f)
                .init();

        // When the stored flag reads false, shared preferences are wiped before the flag is
        // written back.
        isFirstCleanPre = new QueryData(this).select("String", "isFirstCleanPre");
        if (!isFirstCleanPre) {
            DataCleanManager.cleanSharedPreference(this);
        }
        // The flag is written on every launch, after the check, so the wipe above only happens
        // while it still reads false.
        new QueryData(this).update("String", "isFirstCleanPre", "yes");

        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction(EXITACTION);
        // Registered here and removed in onDestroy, tying the receiver's lifetime to this
        // activity.
        registerReceiver(exitReceiver, exitFilter);

        mDWebView = findViewById(R.id.webview);
        mImageWelcome = findViewById(R.id.splash);
        mImageWelcome.setImageResource(R.mipmap.welcome);
        mDWebView.getSettings().setAllowFileAccess(true);
        DWebView.setWebContentsDebuggingEnabled(true);

        mJsApi = new JsApi(this);
        // The bridge object is registered without a namespace, so the page calls its methods by
        // their bare names.
        mDWebView.addJavascriptObject(mJsApi, null);

        /**
         * 获取系统端权限
         */
        if (!checkPermissions()) {
            // The outcome arrives in onRequestPermissionsResult, which posts the same runnable;
            // the request code 0 is never checked there.
            ActivityCompat.requestPermissions(this, permissions, 0);
        } else {
            // All permissions already granted: the page loads after a short 100 ms delay.
            handler.postDelayed(runnable, 100);
        }

        // The weak-reference listener is kept in a field so every toShare call reuses it.
        mShareListener = new CustomShareListener(this);

    }

    /**
     * 获取存储卡的路径
     */
    private String getSdcardDir() {
        // Returns the external storage root only when the state is mounted; otherwise the caller
        // receives null.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Loads the bundled page and then starts the update check; posted from either branch of the
     * permission flow, so it runs whether or not permissions were granted.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mDWebView.loadUrl(Resource.HTML_PATH);

            //检测软件更新
            checkUpdate();
        }
    };

    /**
     * Configures one high-accuracy client with this activity as listener; results arrive in
     * onLocationChanged(AMapLocation), which fills peolatLng.
     */
    private void initLocations() {
        //初始化定位
        locationClient = new AMapLocationClient(WebActivity.this);
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位监听
        locationClient.setLocationListener(this);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so analytics can measure time spent on this screen.
        MobclickAgent.onResume(this);

        // The client is created only once per activity instance, so returning to the screen does
        // not start a second client.
        if (locationClient == null) {
            initLocations();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Tells the page the user has come back to this screen; the returned value is ignored.
        mDWebView.callHandler("personBack", new OnReturnValue<Boolean>() {
            @Override
            public void onValue(Boolean retValue) {

            }
        });
    }

    /**
     * Chooses a native screen only when the last login used the old version: the company
     * auto-login flag wins over the personal one, and with neither set the login screen opens. The
     * splash image is always hidden.
     */
    public void WebViewfinish() {
        Intent intent = new Intent();
        // Each preference is cast to Boolean and unboxed, so these keys must hold stored values.
        if ((Boolean) CommonUtil.getPreference("lastLoginTypeIsOldVersion", Boolean.class)) {
            Resource.isNewVersionLogin = 0;
            if ((Boolean) CommonUtil.getPreference("cloudAutoLogin", Boolean.class)) {
                intent = new Intent(this, CloudMonitorActivity.class);
                intent.putExtra("cloudAutoLogin", true);
            } else if ((Boolean) CommonUtil.getPreference("pCloudAutoLogin", Boolean.class)) {
                intent = new Intent(this, CloudMainActivity.class);
                intent.putExtra("pCloudAutoLogin", true);
            } else {
                intent.setClass(this, CloudLoginActivity.class);
            }
            startActivity(intent);
            showForwardAnim();
        }
        // View changes must happen on the main thread, so hiding the splash is posted there
        // whichever thread called this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mImageWelcome.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 发送定位变化信息
     */
    public void DistanceChange(LocationInfo locationInfo) {
        // Boxed Double values are unboxed into LatLng, so the page must supply both coordinates.
        Double lat = locationInfo.lat;
        Double lon = locationInfo.lon;
        //车的经纬度
        LatLng naviVehLatLng = new LatLng(lat, lon);

        // Without a phone fix nothing is broadcast, because receivers need both the vehicle and
        // person positions.
        if (peolatLng != null) {
            // Restricting the package keeps the broadcast inside this app.
            intent.setPackage(getPackageName());
            intent.putExtra("naviVehLatLng", naviVehLatLng);
            intent.putExtra("naviPeoLatLng", peolatLng);
            sendBroadcast(intent);
        }

    }

    /**
     * 拨打客服电话
     *
     * @param name
     */
    public void CustomerServicePhone(String name) {
        callPhone(name);
    }

    /**
     * 接收商务电话
     *
     * @param name
     */
    public void BusinessPhone(String name) {
        callPhone(name);
    }

    //定义拨打电话
    public void callPhone(String callPhone) {
        // ACTION_DIAL only fills in the dialer, so CALL_PHONE is not needed for this path.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + callPhone);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * 开启高德地图导航
     *
     * @param locationInfo
     */
    public void ToMapGps(LocationInfo locationInfo) {
        // The checks run in order (phone fix, network, GPS provider), and the first one that fails
        // shows a toast and stops.
        if (peolatLng == null) {
            ToastUtil.showShort("未获取到当前位置信息");
            return;
        }

        if (!CommonUtil.isNetworkConnected(this)) {
            ToastUtil.showShort("网络异常，请确认您的网络是否正常");
            return;
        }

        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; with GPS off, the user is sent to the location
        // settings screen instead.
        boolean ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (ok) {//开了定位服务
            Double lat = locationInfo.lat;
            Double lon = locationInfo.lon;
            //车的经纬度
            LatLng naviVehLatLng = new LatLng(lat, lon);

            // Only the destination is given; the start point is left null for the navigation page
            // to decide.
            Poi end = new Poi(null, naviVehLatLng, null);
            AmapNaviParams params = new AmapNaviParams(null, null, end, AmapNaviType.DRIVER, AmapPageType.ROUTE);
            AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), params, null);
            showForwardAnim();

        } else {
            ToastUtil.showLong("请开启GPS功能");
            //提示用户用户打开GPS
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showForwardAnim();
        }
    }

    //检查权限
    private boolean checkPermissions() {
        // Stops at the first permission not granted, so one missing entry is enough to trigger the
        // request.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(WebActivity.this, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denial shows a warning and still loads the page after 100 ms; full approval
        // waits 1000 ms instead.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
                handler.postDelayed(runnable, 100);
                return;
            }
        }
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The exit decision is made asynchronously in the page callback, so the return value below
        // cannot depend on it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            closeAudio();

            mDWebView.callHandler("PageGoBack", new OnReturnValue<Boolean>() {
                @Override
                public void onValue(Boolean retValue) {
                    // True from the page starts the exit sequence. Example: a press at 10000 ms
                    // with exitTime 0 gives a gap above 2000, so it toasts and stores 10000; a
                    // second press at 11500 ms gives a gap of 1500 and finishes.
                    if (retValue) {
                        if ((System.currentTimeMillis() - exitTime) > 2000) {
                            ToastUtil.showShort("再按一次退出程序");
                            exitTime = System.currentTimeMillis();
                        } else {
                            finish();
                        }
                    }
                }
            });

        }
        return false;
    }

    /**
     * Time of the last press that showed the press-again toast; 0 means none yet.
     */
    private long exitTime = 0;


    /**
     * Saves the old-version preference first, so a later WebViewfinish takes the old-version
     * route, then opens the login screen.
     */
    public void comeBackOldVersion() {
        // 记录最后一次登录类型为旧版本
        CommonUtil.setPreferences("lastLoginTypeIsOldVersion", true);
        Resource.isNewVersionLogin = 0;

        startActivity(new Intent(WebActivity.this, CloudLoginActivity.class));
        showForwardAnim();

    }

    /**
     * Switches to the old-version login and finishes this activity; it runs on whatever thread
     * schedules it.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            comeBackOldVersion();
            finish();
        }
    };

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only fixes with both latitude and longitude strictly positive replace peolatLng; others
        // leave the previous value in place.
        if (aMapLocation == null) {
            return;
        }
        double lat = aMapLocation.getLatitude();
        double lon = aMapLocation.getLongitude();
        if (!(lat <= 0 || lon <= 0)) {
            peolatLng = new LatLng(lat, lon);
        }
    }

    /**
     * Latest accepted phone position; it stays null until the first qualifying fix.
     */
    private LatLng peolatLng;

    /**
     * 单次定位
     */
    public void singleLocation(CompletionHandler<Object> handler) {
        // Logs through Gson, so a null position is logged as "null".
        Log.i(TAG, "singleLocation: " + new Gson().toJson(peolatLng));
        Map<String, Double> data = new HashMap<>();
        // Before any fix the page receives an empty JSON object instead of lat and lon keys.
        if (peolatLng != null) {
            data.put("lat", peolatLng.latitude);
            data.put("lon", peolatLng.longitude);
        }
        handler.complete(new JSONObject(data));
    }

    /**
     * 跳转团油应用，未安装时打开下载页
     */
    public void toTuanYouApp() {
        // The app is detected by checking that its data directory exists; if it is absent, the
        // download page opens in a browser.
        if (new File("/data/data/com.czb.chezhubang").exists()) {
            startActivity(getPackageManager().getLaunchIntentForPackage("com.czb.chezhubang"));
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://v3hy.czb365.com/download/MTZjNmY1ODg1ZjQ="));
            startActivity(intent);
        }
    }

    /**
     * 登录注册推送 云物流公司用户
     *
     * @param jpushInfo 推送信息
     */
    public void getRegisterJpush(JpushInfo jpushInfo) {
        // The session id and token are stored in static fields of Resource, where other code reads
        // them.
        Resource.sessionId = jpushInfo.sid;
        Resource.loginToken = jpushInfo.loginToken;
        // A missing mask falls back to the last saved company push setting, or to a fixed default
        // mask when that preference is empty.
        if (jpushInfo.mask == null) {
            if ("".equals(CommonUtil.getPreference("lastCompanyPushSet", String.class))) {
                jpushInfo.mask = "000000000000000000000000000";
            } else {
                jpushInfo.mask = (String) CommonUtil.getPreference("lastCompanyPushSet", String.class);
            }
        }
        // Registers as type 1 and passes the user id in the company position, leaving the personal
        // id empty.
        CloudPushRegister.getAliPushRegister(this, jpushInfo.mask, 1, jpushInfo.userId, "");
    }


    /**
     * 个人用户
     *
     * @param jpushInfo 推送信息
     */
    public void getPersonalRegisterJpush(JpushInfo jpushInfo) {
        Resource.sessionId = jpushInfo.sid;
        Resource.loginToken = jpushInfo.loginToken;
        // Same fallback as the company flow, but reading the personal push preference.
        if (jpushInfo.mask == null) {
            if ("".equals(CommonUtil.getPreference("lastPersonalPushSet", String.class))) {
                jpushInfo.mask = "000000000000000000000000000";
            } else {
                jpushInfo.mask = (String) CommonUtil.getPreference("lastPersonalPushSet", String.class);
            }
        }
        // Registers as type 2 with the user id in the personal position, which is the mirror image
        // of the company call.
        CloudPushRegister.getAliPushRegister(this, jpushInfo.mask, 2, "", jpushInfo.userId);
    }

    /**
     * 退出程序时调用释放阿里云推送
     *
     * @param handler
     */
    public void exitPushApp(CompletionHandler<Object> handler) {
        // Releases push registration; the bridge handler passed in is not completed here.
        CloudPushRegister.exitPushApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(exitReceiver);
        //分享释放资源
        UMShareAPI.get(this).release();

        // Stops any ringtone and looping vibration, which would otherwise outlive the activity.
        closeAudio();
        //销毁定位客户端
        if (locationClient != null){
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // Queries a fixed port on the configured host; the response is parsed in the success
        // listener below.
        TrackingRequest.sendRecordRequest(this, "http://" + TrackingApiConfig.SERVER_HOST + ":8237/", "", null,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // Keeps the text before the first closing address tag and drops its first
                        // eight characters; the rest is comma separated, with the version at index
                        // 1 and the download URL at index 2.
                        String versionInfo = response.split("</address>")[0].substring(8);
                        String[] split = versionInfo.split(",");
                        String[] latestVersion = split[1].trim().split("\\.");
                        String updateUrl = split[2];
                        String currentVersionName = CommonUtil.getCurrentVersionName(WebActivity.this);
                        String[] version = currentVersionName.trim().split("\\.");
                        int compare = 0;
                        // Compares version parts numerically from left to right and treats missing
                        // parts as 0. Example: current 1.2.10 against latest 1.3 gives 1 vs 1 = 0,
                        // then 2 vs 3 = -1, so an update is offered.
                        for (int i = 0; compare == 0 && i < Math.max(version.length, latestVersion.length); i++) {
                            compare = Long.compare(i < version.length ? Long.valueOf(version[i]) : 0,
                                    i < latestVersion.length ? Long.valueOf(latestVersion[i]) : 0);
                        }
                        if (compare < 0) {
                            isUpdate = true;
                            // The confirm button is disabled while downloading so repeated taps
                            // cannot start parallel downloads.
                            showPopupWindow("温馨提示", "检测到新版本，是否更新？", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mTvSure.setEnabled(false);
                                    // Example: for .../files/app-v2.apk, apkName becomes
                                    // "/app-v2.apk", including the slash.
                                    apkName = updateUrl.substring(updateUrl.lastIndexOf("/"));
                                    downloadApk(updateUrl);
                                }
                            });
                        }
                    }
                },
                new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String error) {
                        // Errors are only printed, so a failed check leaves the app running with
                        // no prompt.
                        System.out.println(error);
                    }
                });
    }

    private void showPopupWindow(String title, String content, View.OnClickListener onClickListener) {
        views = LinearLayout.inflate(this, R.layout.dialog_common, null);
        // Example: a 1080-pixel-wide screen gives a popup 972 pixels wide.
        int width = (int) (CommonUtil.getScreenWidth(this) * 0.9);
        mPwUpdate = new PopupWindow(views, width, ViewGroup.LayoutParams.WRAP_CONTENT);

        mTvTitle = views.findViewById(R.id.dialog_common_title_tv);
        mTvContent = views.findViewById(R.id.dialog_common_content_tv);
        mTvCancle = views.findViewById(R.id.dialog_common_cancel_tv);
        mTvSure = views.findViewById(R.id.dialog_common_certain_tv);


        mPwUpdate.setOutsideTouchable(false);
        // A non-focusable popup that ignores outside touches can only be closed through its own
        // buttons.
        mPwUpdate.setFocusable(false);
        mPwUpdate.setContentView(views);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity window while the popup is visible; the cancel handler restores alpha
        // 1.
        params.alpha = 0.2f;
        getWindow().setAttributes(params);

        mPwUpdate.showAtLocation(views, Gravity.CENTER, 0, 0);
        mTvTitle.setText(title);
        mTvContent.setText(content);
        // The caller's listener handles confirm; downloadApk later replaces it once the file
        // passes verification.
        mTvSure.setOnClickListener(onClickListener);
        mTvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPwUpdate.dismiss();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });


    }

    private void downloadApk(String url) {
        // Progress, success and error are all shown in the popup's text views, so the popup fields
        // must still belong to the visible popup.
        CommonUtil.DownLoadFile(url, apkName, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean b) {
                // Example: 1 of 3 bytes gives 33.33, which rounds to 33333; integer division by
                // 1000 shows 33%.
                float v = (float) current / total * 100;
                int downloadpercent = Math.round(v * 1000);
                mTvContent.setText("已下载" + downloadpercent / 1000 + "%");
            }

            @Override
            public void onSuccess(File file) {
                mTvSure.setEnabled(true);
                // A file that fails the package and signature check is never offered for
                // installation.
                if (!isSignedLikeThisApp(file)) {
                    mTvContent.setText("安装包校验失败");
                    return;
                }
                mTvSure.setText("安装");
                mTvSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The file is rebuilt from the storage path plus apkName and checked
                        // again, because it could be gone by the time the button is tapped.
                        File file = new File(TrackingConfig.DOCUMENT_FILE_PATH + apkName);
                        if (!file.exists()) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            // From Android 7 a content URI from FileProvider is required; the
                            // authority is the process name plus ".fileProvider", which must match
                            // the manifest entry.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//7.0
                            Uri uri = FileProvider.getUriForFile(
                                    WebActivity.this,
                                    CommonUtil.getAppProcessName(WebActivity.this) + ".fileProvider",
                                    file);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // From Android 8 the user must allow unknown-source installs;
                                // without it, settings open and the user must tap install again.
                                boolean b = getPackageManager().canRequestPackageInstalls();
                                if (!b) {
                                    ToastUtil.showShort("请允许安装未知应用！");
                                    startInstallPermissionSettingActivity();
                                    return;
                                }
                            }

                        } else {
                            // Before Android 7 a plain file URI is allowed.
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//7.0以下
                        }

                        // Deletes the download directory before launching the installer, which
                        // also removes the page bundle that toView loads.
                        File packageDir = new File(Resource.FILE_PATH + "/download");
                        if (packageDir.exists()) {
                            CommonUtil.deleteDirWihtFile(packageDir);
                        }
                        startActivity(intent);

                        // The process is killed right after the installer starts, so nothing after
                        // startActivity can run.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed download turns the confirm button into retry, which reuses the same
                // listener and starts the download again.
                mTvSure.setEnabled(true);
                mTvContent.setText("下载失败，请重试");
                mTvSure.setText("重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                mTvSure.setEnabled(true);
            }

            @Override
            public void onFinished() {
                mTvSure.setEnabled(true);

            }
        });

    }

    /**
     * 安装包须与本应用包名、签名相同
     */
    private boolean isSignedLikeThisApp(File apk) {
        // Accepts the archive only if its package name equals this app's and its signature array
        // matches this app's, element by element and in order.
        PackageManager packageManager = getPackageManager();
        PackageInfo apkInfo = packageManager.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        try {
            return apkInfo != null && apkInfo.signatures != null && getPackageName().equals(apkInfo.packageName)
                    && Arrays.equals(apkInfo.signatures, packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Unreachable for a normally installed app, since it looks up its own package; false
            // keeps the check closed.
            return false;
        }
    }

    private void startInstallPermissionSettingActivity() {
        // Opens the system page where the user can allow this app to install packages.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 把位置信息回传给网页
     */
    public void onLocationChanged(final Map map) {

        // Overloads the location listener method by name only; it forwards any map to the page's
        // upgradeCallBack handler as one JSON argument.
        mDWebView.callHandler("upgradeCallBack", new JSONObject[]{new JSONObject(map)}, new OnReturnValue<Object>() {

            @Override
            public void onValue(Object retValue) {
            }
        });
    }


    /**
     * 加载Web _VIEW
     *
     */
    public void toView() {
        // Loads the unpacked bundle from the download directory in app storage; the installer flow
        // deletes this directory.
        mDWebView.loadUrl("file://"+Resource.FILE_PATH + "/download/dist/index.html");
    }

    //分享配置
    private UMShareListener mShareListener;
    /**
     * Holds the activity weakly so a pending share callback does not keep a finished activity
     * alive.
     */
    private static class CustomShareListener implements UMShareListener {

        private WeakReference<WebActivity> mActivity;

        private CustomShareListener(WebActivity activity) {
            mActivity = new WeakReference<WebActivity>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Favorite results are matched by enum name and get their own message.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                // The listed platforms get no success toast; every other platform gets one.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(mActivity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Uses the same exclusion list as onResult, so those platforms show no failure toast.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancellation is announced for every platform, with no exclusions.
            Toast.makeText(mActivity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享
     *
     * @param shareInfo
     */
    public void toShare(ShareInfo shareInfo) {
        // A null payload from the page is ignored silently.
        if (shareInfo == null) return;

        SHARE_MEDIA mShareType = SHARE_MEDIA.WEIXIN;
        UMWeb web = new UMWeb(shareInfo.getUrl());

        web.setTitle(shareInfo.getTitle());      //标题
        web.setDescription(shareInfo.getDesc());  //描述

        // Unknown or missing type values keep the WeChat-friend default set above.
        if ("wxFriend".equals(shareInfo.getType())) {
            mShareType = SHARE_MEDIA.WEIXIN;
        } else if ("wxCircle".equals(shareInfo.getType())) {
            mShareType = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if ("qqFriend".equals(shareInfo.getType())) {
            mShareType = SHARE_MEDIA.QQ;
        } else if ("qqZone".equals(shareInfo.getType())) {
            mShareType = SHARE_MEDIA.QZONE;
        }

        // Results arrive in mShareListener; onActivityResult must forward to the share SDK for
        // this callback to fire.
        new ShareAction(this).setPlatform(mShareType).withMedia(web).setCallback(mShareListener).share();

    }

    /**
     * 播放提示音
     */
    public void PlayAudio() {
        playSound();
    }


    public void playZhenDong() {
        playVibrator();
    }

    //播放提示音
    private void playSound() {
        // The player is built only once and then reused, until closeAudio releases it.
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(this, RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE));
            //是否循环播放
            mMediaPlayer.setLooping(false);
            try {
                // Errors from prepare are only logged; playback is still attempted below.
                mMediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A call while the tone is still playing does not restart it.
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Required so the share SDK receives results from the share platforms' screens.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    //播放震动
    private void playVibrator() {
        //获得震动服务
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Alternates 100 ms pauses with 400 ms pulses; repeat index 1 loops the pattern from its
        // first pulse until cancel is called.
        long[] pattern = {100, 400, 100, 400, 100, 400, 100, 400};//震动
        mVibrator.vibrate(pattern, 1);
    }

    /**
     * 关闭 铃声和震动
     */
    public void closeAudio() {
        // The player is stopped, reset, released and nulled in that order, so the next playSound
        // builds a new one.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Cancels the looping vibration from playVibrator; without this it would continue
        // indefinitely.
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    class ExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast ends this activity, whatever its extras.
            finish();
        }
    }

    public void saveQrcode(String base64) {
        Log.i(TAG, "saveQrcode: " + base64);
        Bitmap iconBitmap = null;
        try {
            // Invalid Base64 throws and is caught; bytes that are not an image make
            // decodeByteArray return null. Both leave iconBitmap null and nothing is saved.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            iconBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "saveQrcode: " + iconBitmap);
        if (iconBitmap != null) {
            saveImageToGallery(iconBitmap);
        }
    }

    /**
     * 把图片保存到本地并通知图库
     */
    public void saveImageToGallery(Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
        // mkdir creates only the last directory level, so the external storage root must already
        // exist.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file name is the current time in milliseconds, so each save makes a new file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        // Quality 100 keeps JPEG loss at its minimum; on any write error the method returns before
        // the scan broadcast and the success toast.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // 最后通知图库更新
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        // The toast is posted to the main thread, since the caller's thread is not known here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WebActivity.this, "二维码保存成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 图片转成base64字符串
     *
     * @param filePath
     * @return
     */
    public String imageToBase64(String filePath) {
        // Null or empty paths return null at once, without touching the file system.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(filePath);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            // Any failure leaves result null, so callers get null for both bad paths and read
            // errors.
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取文件缓存地址
     *
     * @param filePath
     * @return
     */
    public String getAssetsCacheFile(String filePath) {
        // Copies the asset to the same relative path under the cache directory and overwrites any
        // earlier copy on each call.
        File cacheFile = new File(getCacheDir(), filePath);
        try (InputStream inputStream = getAssets().open(filePath);
             FileOutputStream outputStream = new FileOutputStream(cacheFile)) {

            int len = 0;
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Also reached when filePath names a subdirectory that does not yet exist under the
            // cache directory.
            return null;
        }
        return cacheFile.getAbsolutePath();
    }
}
