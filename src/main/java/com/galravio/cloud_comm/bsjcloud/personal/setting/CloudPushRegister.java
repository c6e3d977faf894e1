/*
 * Registers this device with the push server and later unregisters it, using the device ID
 * reported by the push SDK plus the session ID and login token held in Resource.
 * getAliPushRegister sends the alarm settings and either a user ID or a vehicle ID depending on
 * the user type, and shows a toast only when the server reports failure. exitPushApp sends just
 * the device and session data and ignores the reply. Both read Resource at call time, so they send
 * whatever values it holds at that moment.
 */
package com.galravio.cloud_comm.bsjcloud.personal.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 阿里推送的注册
 */

public class CloudPushRegister {
    private static String uid;
    private static final String TAG = "CloudPushRegister";

    /**
     * 向推送服务器注册当前设备及报警设置
     */
    public static void getAliPushRegister(Context context, String alarmConf, int userType, String pushID, String vehicleID) {
        //阿里推送获取返回设备唯一id
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        Log.i(TAG, "getAliPushRegister: " + deviceId);
        //推送服务器注册参数
        Map<String, String> params = new HashMap<>();
        params.put("appId", "APP_ID_PLACEHOLDER");    //阿里推送的appId
        params.put("deviceId", deviceId);   //设备ID，由阿里推送服务器返回的
        params.put("alarmConf", alarmConf);  //消息设置，28位 例如（0000000000000001111111111111）
        params.put("userType", String.valueOf(userType));
        // userType 1 sends pushID as userId with an empty vehicleId, and userType 2 sends
        // vehicleID with an empty userId; any other value sends neither key.
        if (userType == 1) {
            params.put("userId", pushID);//个人推送时上传标识，企业推送时上传为空
            params.put("vehicleId", "");//企业推送时上传标识，个人推送时上传为空
        } else if (userType == 2) {
            params.put("userId", "");//个人推送时上传标识，企业推送时上传为空
            params.put("vehicleId", vehicleID);//企业推送时上传标识，个人推送时上传为空
        }
        params.put("sessionId", Resource.sessionId);
        params.put("loginToken", Resource.loginToken);
        CloudRequest.sendPushRequest(context, "/push/bycl/register.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String results) {
                try {
                    JSONObject jsonObject = new JSONObject(results);
                    Log.i(TAG, "onResponse: " + jsonObject);
                    // Only a "ret" of "FAIL" produces a toast, using the server's non-empty msg or
                    // else a generic failure text; "OK", other values or a missing "ret" stay
                    // silent.
                    if (jsonObject.has("ret")) {
                        if (!jsonObject.optString("ret").equals("OK")) {
                            if (jsonObject.optString("ret").equals("FAIL")) {
                                if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.optString("msg"))) {
                                    ToastUtil.showShort(jsonObject.optString("msg"));
                                } else {
                                    ToastUtil.showShort("开启推送功能失败");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only printed, so a malformed reply gives the user no
                    // message.
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errMsg) {
                // Transport errors always show the generic failure toast, whatever errMsg says.
                ToastUtil.showShort("开启推送功能失败");
            }
        });
    }

    /**
     * 退出当前推送App并清空推送设置
     */
    public static void exitPushApp(Context context) {
        Log.i(TAG, "exitPushApp: ");
        //阿里推送获取返回设备唯一id
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        //推送服务器请求参数
        Map<String, String> params = new HashMap<>();
        params.put("appId", "APP_ID_PLACEHOLDER");    //阿里推送的appId
        params.put("deviceId", deviceId);   //设备ID，由阿里推送服务器返回的
        params.put("sessionId", Resource.sessionId);
        params.put("loginToken", Resource.loginToken);
        // The reply is only logged and errors are ignored, so a failed unregister never reaches
        // the user or the caller.
        CloudRequest.sendPushRequest(context, "/push/bycl/exitPushApp.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String results) {
                try {
                    JSONObject jsonObject = new JSONObject(results);
                    Log.i(TAG, "onResponse: " + jsonObject);
                    jsonObject.has("ret");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errMsg) {
            }
        });
    }
}
