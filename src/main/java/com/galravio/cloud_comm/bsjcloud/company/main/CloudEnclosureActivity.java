/*
 * Shows one vehicle on an AMap map and lets the user set, delete or query a circular fence around
 * it through the tracking HTTP service. onCreate builds the marker icons, wires the map and
 * slider, then parses the vehicle JSON passed in the intent, draws the marker and asks the server
 * for the current fence. The fields isEnclosure, radius, circle, vehLatLng, lat and lon are shared
 * by the slider listener, the two request callbacks and the position broadcast receiver. A runtime
 * broadcast refreshes the vehicle position and marker, and onDestroy unregisters it and releases
 * the map view.
 */
package com.galravio.cloud_comm.bsjcloud.company.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 云车详情--设置围栏
 *
 */
@ContentView(R.layout.activity_cloud_enclosure)
public class CloudEnclosureActivity extends BaseActivity {
    /**
     * Injected from the content layout and handed to ImmersedStatusbarUtils on API 19 and above.
     */
    @ViewInject(R.id.activity_cloud_enclosure_linear)
    LinearLayout linear;
    @ViewInject(R.id.activity_cloud_enclosure_set_tv)
    TextView tvset;
    @ViewInject(R.id.activity_cloud_enclosure_delete_tv)
    TextView tvdelete;
    @ViewInject(R.id.activity_cloud_enclosure_query_tv)
    TextView tvquery;
    /**
     * Slider whose position maps to the fence radius as 200 + 48 * progress; moves are rejected
     * while isEnclosure is true.
     */
    @ViewInject(R.id.activity_cloud_enclosure_progress_sb)
    SeekBar sbprogress;
    @ViewInject(R.id.activity_cloud_enclosure_tvsbnumber)
    TextView tvsbnumber;
//    地图对象
    private AMap aMap;
    /**
     * Receives onCreate and onDestroy from this activity's lifecycle.
     */
    private MapView mapView;
    //车辆停止、在线、离线、报警 状态Marker图标
    private BitmapDescriptor carParking, carOnline, carOffline, carAlarm;
    //车辆Marker 图标
    private Marker mkVehicle;
    //位置改变返还data，车辆ID、经度、纬度、车辆组id
    private String data;
    /**
     * Read from keys a and e of the vehicle JSON and sent with each fence request.
     */
    private int vehicleId, groupId;
    /**
     * Raw values of keys j and i, sent unconverted to SetVehicleCircle.json, unlike vehLatLng
     * which is converted for the map.
     */
    private double lat, lon;
    /**
     * object holds the latest vehicle JSON; fenceObject holds the obj part of the last fence
     * response that had one.
     */
    private JSONObject object, fenceObject;
    //地址转换
    CoordinateConverter addressConverter;
    /**
     * Vehicle position after GPS-to-AMap conversion; null until drawMarker or the receiver sets
     * it, and getEnclosure only creates a circle once it is set.
     */
    private LatLng vehLatLng;
    /**
     * radius is the fence radius in metres, starting at 200 to match slider position 0, changed by
     * the slider and overwritten by a fence read from the server; result receives the screen width
     * and height in fitMarker.
     */
    private int radius = 200, result[] = new int[2];
    /**
     * True once the server reports or accepts a fence; while true the slider is locked.
     */
    private boolean isEnclosure = false;
    /**
     * The single fence overlay, created lazily and then reused, hidden or replaced.
     */
    private Circle circle;
    private LatLng latLng;
    /**
     * Last accepted slider position, restored when a locked slider is moved.
     */
    private int mProgress = 0;

    /**
     * Set sends the current slider radius, delete reuses the same call with radius 0, and query
     * reads the fence again.
     */
    @Event(value = {R.id.activity_cloud_enclosure_set_tv,
            R.id.activity_cloud_enclosure_delete_tv,
            R.id.activity_cloud_enclosure_query_tv})
    private void touchSettingEnclosure(View view) {
        switch (view.getId()) {
            case R.id.activity_cloud_enclosure_set_tv://设置围栏
                setOrDeleteEnclosure(radius);
                break;
            case R.id.activity_cloud_enclosure_delete_tv://删除围栏
                setOrDeleteEnclosure(0);
                // Shrinks the circle at once, before the server answers; the success callback
                // later hides it.
                if (circle != null) {
                    circle.setRadius(0);
                }
                break;
            case R.id.activity_cloud_enclosure_query_tv://获取围栏设置状态和围栏半径
                getEnclosure();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {     //4.4及以上版本使用
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        // Initial title; drawMarker later replaces it with the vehicle's c value.
        super.init(true, "围栏设置", "", null);
        // Icons are built before initData, because drawMarker assigns one of them to the marker.
        initBitmap();
        initWidget(savedInstanceState);
        initData();
        //注册广播位置发生变化
        registerPositionChangeReceiver();
    }


    /**
     * 初始化布局
     */
    public void initWidget(Bundle savedInstanceState) {
        mapView = findViewById(R.id.activity_cloud_enclosure_map);
        mapView.onCreate(savedInstanceState);//此方法必须调用
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        //地址转换
        addressConverter = new CoordinateConverter(this);
        //待转换的坐标类型为GPS
        addressConverter.from(CoordinateConverter.CoordType.GPS);
        // The one converter is shared by the vehicle and fence code, and each use sets coord then
        // calls convert, so those two calls must stay paired.
        sbprogress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While a fence exists the slider snaps back to mProgress, so the radius cannot
                // change without deleting first.
                if (isEnclosure) {
                    ToastUtil.showShort("围栏已设置");
                    sbprogress.setProgress(mProgress);
                } else {
                    // Before the first fence query creates a circle, slider moves are ignored and
                    // radius and mProgress stay as they were.
                    if (circle != null) {
                        mProgress = progress;
                        // Example: progress 5 gives 200 + 240 = 440 m.
                        radius = 200 + 48 * progress;
                        tvsbnumber.setText("围栏半径为:" + radius + "m");
                        circle.setRadius(radius);
                        circle.setVisible(true);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        data = getIntent().getStringExtra("vehicleInfo");
    }

    /**
     * 获取车辆信息并添加车辆Marker到地图
     */
    private void initData() {
        // A missing extra or a missing key a, e, i or j throws and is only logged, leaving no
        // marker and no fence query.
        try {
            // initWidget must run first, because it loads this data from the intent and sets up
            // the converter.
            object = new JSONObject(data);
            vehicleId = object.getInt("a");
            groupId = object.getInt("e");
            lon = object.getDouble("i");
            lat = object.getDouble("j");
            if (object != null && object.has("i") && object.has("j")) {
                // Drawing the marker first sets vehLatLng, which getEnclosure needs to place a new
                // circle.
                drawMarker(object);
                getEnclosure();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each status icon is scaled by fitMarker before being wrapped as a marker descriptor.
     */
    private void initBitmap() {
        carParking = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_carpark)));
        carOnline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caronline)));
        carOffline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caroffline)));
        carAlarm = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_caralarm)));
    }

    /**
     * 调整车辆图标的大小
     */
    private Bitmap fitMarker(BitmapDrawable drawable) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        result[0] = dm.widthPixels;
        result[1] = dm.heightPixels;
        Bitmap bitmapOrg = drawable.getBitmap();
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        //缩放后的宽为屏幕宽度的1/15
        float scale = (float) (result[0] / 15) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }

    /**
     * 获取围栏信息
     */
    public void getEnclosure() {
        // The progress bar is dismissed in both the success and the error callback.
        showProgressBar();
        Map<String, String> map = new HashMap<>();
        map.put("vehicleId", String.valueOf(vehicleId));
        map.put("groupId", String.valueOf(groupId));
        TrackingRequest.sendRecordRequest(this, TrackingApiConfig.TRACKING_HTTP_URL
                , "http/SafetyZone/GetVehicleCircle.json", map,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        disMissProgressBar();
                        // A response without the text obj means no fence; otherwise obj must carry
                        // radii, lon and lat or nothing on screen changes.
                        if (!response.contains("obj")) {
                            // First query with no fence: creates a hidden circle at the vehicle
                            // with the current radius so the slider has something to resize, and
                            // centres the camera on the vehicle at zoom 15.
                            if (circle == null) {
                                isEnclosure = false;
                                tvsbnumber.setText("当前车辆暂未设置围栏");
                                if (vehLatLng != null) {
                                    circle = aMap.addCircle(new CircleOptions().center(vehLatLng)
                                            .radius(radius).strokeColor(Color.argb(50, 1, 1, 1))
                                            .fillColor(Color.argb(50, 1, 1, 1)).strokeWidth(5));
//                    现在只显示车辆的地理位置，而不显示围栏
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vehLatLng, 15));
                                    circle.setVisible(false);
                                }
                            } else {
                                // A circle already exists, so it is only hidden and keeps its
                                // centre and radius.
                                tvsbnumber.setText("当前车辆暂未设置围栏");
                                circle.setVisible(false);
                            }
                            ToastUtil.showShort("当前车辆暂未设置围栏");
                        } else {
                            try {
                                JSONObject object = new JSONObject(response);
                                fenceObject = object.getJSONObject("obj");
                                if (fenceObject != null && fenceObject.has("radii")
                                        && fenceObject.has("lon") && fenceObject.has("lat")) {
                                    isEnclosure = true;
                                    // The server's fence coordinates go through the same GPS
                                    // conversion as the vehicle before display.
                                    latLng = new LatLng(fenceObject.optDouble("lat"), fenceObject.optDouble("lon"));
                                    addressConverter.coord(latLng);
                                    latLng = addressConverter.convert();
                                    // A set after a delete sends this radius until the slider moves.
                                    radius = fenceObject.optInt("radii");
                                    if (circle == null) {
                                        circle = aMap.addCircle(new CircleOptions().center(latLng)
                                                .radius(fenceObject.optInt("radii")).strokeColor(Color.argb(50, 1, 1, 1))
                                                .fillColor(Color.argb(50, 1, 1, 1)).strokeWidth(5));
                                    } else {
                                        circle.setCenter(latLng);
                                        circle.setRadius(fenceObject.optInt("radii"));

                                    }
                                    // Inverse of the slider formula with integer division: radii
                                    // 440 gives 5, while 300 gives 2, which the slider would show
                                    // as 296 m.
                                    mProgress = (fenceObject.optInt("radii") - 200) / 48;
                                    tvsbnumber.setText("围栏半径:" + fenceObject.optInt("radii") + "m");
                                    // isEnclosure is already true, so any listener call this
                                    // triggers leaves radius unchanged.
                                    sbprogress.setProgress(mProgress);
                                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                                    circle.setVisible(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String msg) {
                        disMissProgressBar();
                        ToastUtil.showShort("获取围栏信息失败");

                    }
                });
    }


    /*设置围栏--可作伪删除围栏*/
    public void setOrDeleteEnclosure(final int radius) {
        // The radius parameter shadows the field, and 0 makes this a delete; lat and lon are the
        // raw vehicle values, not the converted map position.
        showProgressBar();
        Map<String, String> map = new HashMap<>();
        map.put("vehicleId", String.valueOf(vehicleId));
        map.put("groupId", String.valueOf(groupId));
        map.put("radii", String.valueOf(radius));
        map.put("lat", String.valueOf(lat));
        map.put("lon", String.valueOf(lon));
        TrackingRequest.sendRecordRequest(this, TrackingApiConfig.TRACKING_HTTP_URL
                , "http/SafetyZone/SetVehicleCircle.json", map,
                new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        disMissProgressBar();
                        // Success is detected by the success text appearing anywhere in the
                        // response body.
                        if (radius != 0) {
                            if (response.contains("操作成功")) {
                                isEnclosure = true;
                                // The new fence is centred on the converted vehicle position, and
                                // any old circle is removed and replaced rather than updated.
                                latLng = vehLatLng;
                                if (circle != null) {
                                    circle.remove();
                                }
                                circle = aMap.addCircle(new CircleOptions().center(vehLatLng)
                                        .radius(radius).strokeColor(Color.argb(50, 1, 1, 1))
                                        .fillColor(Color.argb(50, 1, 1, 1)).strokeWidth(5));
                                tvsbnumber.setText("围栏半径:" + radius + "m");
                                ToastUtil.showShort("设置围栏成功");
                            } else {
                                ToastUtil.showShort("设置围栏失败");

                            }
                        } else {
                            // On delete the circle is hidden and moved back to the vehicle, so a
                            // later slider move shows it there.
                            if (response.contains("操作成功")) {
                                isEnclosure = false;
                                if (circle != null) {
                                    circle.setVisible(false);
                                    circle.setCenter(vehLatLng);
                                }
                                ToastUtil.showShort("删除围栏成功");
                            } else {
                                ToastUtil.showShort("删除围栏失败");

                            }
                        }
                    }
                },
                new TrackingRequest.ErrorResponseListener() {
                    @Override
                    public void onErrorResponse(String msg) {
                        disMissProgressBar();
                        // Shows the request layer's message as it is.
                        ToastUtil.showShort(msg);
                    }
                });
    }


    /*
* 添加车辆显示到地图上
* */
    private void drawMarker(JSONObject vehicle) {
        // A null or empty object skips the marker, but the camera move at the end still runs with
        // whatever vehLatLng holds.
        if (vehicle != null && vehicle.length() > 0) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.anchor(0.5f, 0.5f);
            mkVehicle = aMap.addMarker(markerOptions);
            mkVehicle.setPeriod(25);
            Double lng = vehicle.optDouble("i");
            Double lat = vehicle.optDouble("j");
            int dir = vehicle.optInt("m");
            int state = vehicle.optInt("p");
            // LatLng takes latitude first, so j goes before i.
            vehLatLng = new LatLng(lat, lng);
            //地址转换
            addressConverter.coord(vehLatLng);
            //转换成AMap能标示的坐标
            vehLatLng = addressConverter.convert();
            mkVehicle.setTitle(vehicle.optString("c"));
            // Replaces the title bar text with the vehicle's c value on every redraw.
            super.init(true, vehicle.optString("c"), null, null);
            // Key p selects the icon: 4 alarm, 2 parking, 1 online, and anything else, including a
            // missing key that optInt reads as 0, offline.
            if (state == 4) {
                mkVehicle.setIcon(carAlarm);
            } else if (state == 2) {
                mkVehicle.setIcon(carParking);
            } else if (state == 1) {
                mkVehicle.setIcon(carOnline);
            } else {
                mkVehicle.setIcon(carOffline);
            }
            // Heading m is mirrored for the marker: 90 becomes 270.
            mkVehicle.setRotateAngle(360 - dir);
            mkVehicle.setPosition(vehLatLng);
        }
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(vehLatLng));
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.galravio.enclosure_broadcast_action")) {
                // Each broadcast replaces data and object with the new vehicle JSON.
                data = (String) intent.getExtras().get("vehicleInfo");//返回车辆信息
                try {
                    object = new JSONObject(data);
                    if (object != null && object.has("i") && object.has("j")) {
                        // Converted here and again inside drawMarker from the same values; the
                        // fence circle is not moved.
                        vehLatLng = new LatLng(object.optDouble("j"), object.optDouble("i"));
                        addressConverter.coord(vehLatLng);
                        vehLatLng = addressConverter.convert();
                        lon = object.getDouble("i");
                        lat = object.getDouble("j");
                        // Redraws only once a marker exists; the old marker is removed before
                        // drawMarker adds a fresh one, so only the latest stays on the map.
                        if (mkVehicle != null) {
                            mkVehicle.remove();
                            drawMarker(object);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    };

    /**
     * 注册广播接收器
     */
    private void registerPositionChangeReceiver() {
        // The action string must match the one the sender uses.
        IntentFilter filter = new IntentFilter("com.galravio.enclosure_broadcast_action");//车辆位置更新
        // From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
        // limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }


    /**
     * Activity销毁时调用
     */
    @Override
    protected void onDestroy() {
        // Unregistering first stops position broadcasts from reaching the map after it is
        // destroyed.
        unregisterReceiver(receiver);
        mapView.onDestroy();
        super.onDestroy();
    }


}
