/*
 * Exposes native actions of a WebActivity to JavaScript running in its WebView through the
 * dsbridge library. Each annotated method receives the JavaScript argument as an Object and, when
 * asynchronous, a CompletionHandler for sending a result back; synchronous ones return a String
 * instead. Most methods parse the argument's JSON text with Gson into a bean and forward one of
 * its fields to the activity. The activity given at construction is the shared state that all
 * forwarding calls rely on.
 */
package com.galravio.cloud_comm.bsjcloud.api;

import android.os.CountDownTimer;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.amap.api.location.AMapLocation;
import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.WebActivity;
import com.galravio.cloud_comm.bsj.bean.Image64;
import com.galravio.cloud_comm.bsj.bean.JpushInfo;
import com.galravio.cloud_comm.bsj.bean.LocationInfo;
import com.galravio.cloud_comm.bsj.bean.PhoneNum;
import com.galravio.cloud_comm.bsj.bean.ShareInfo;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class JsApi {
    private static final String TAG = "JsApi";

    /**
     * Target of every forwarded call; it is set once in the constructor.
     */
    private WebActivity activity;
    private AMapLocation mAMapLocation;


    public JsApi(WebActivity activity) {
        this.activity = activity;
    }





    /**
     * Synchronous call: the return value goes straight back to JavaScript with a marker appended,
     * e.g. "hi" becomes "hi［syn call］".
     */
    @JavascriptInterface
    public String testSyn(Object msg)  {
        return msg + "［syn call］";
    }

    /**
     * Asynchronous variant: the result is delivered through the handler rather than returned.
     */
    @JavascriptInterface
    public void testAsyn(Object msg, CompletionHandler<String> handler) {
        handler.complete(msg + " [ asyn call]");
    }

    /**
     * 测试返回功能
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void testNoArgAsyn(Object msg, final CompletionHandler<String> handler) {
        handler.complete("testNoArgAsyn   called [ asyn call]");
    }

    public String testNever(Object msg) throws JSONException {
        return ((JSONObject) msg).getString("msg") + "[ never call]";
    }

    /**
     * 结束网页
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void WebViewfinish(Object msg,final CompletionHandler<Object> handler){
        activity.WebViewfinish();
    }

    /**
     *
     * @param data 传进来的data
     * @param handler 传出去的handler
     */
    @JavascriptInterface
    public void CustomCode(Object data, final CompletionHandler<Object> handler){
        // Replies with a JSON object of fixed values plus the app name read from string resources;
        // appType is sent as an empty string.
        Map<String,Object> map = new HashMap<>();
        map.put("userId", "BD30");
        map.put("name",activity.getString(R.string.app_name));
        map.put("isBack",true);
        map.put("appType","");
        handler.complete(new JSONObject(map));
    }

    /**
     *  多次调用结果
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void callProgress(Object msg,
                             final CompletionHandler<Integer> handler) {
        // Counts down over 11 seconds with a tick about every second. Each tick posts the current
        // value and then decrements it, so JavaScript sees 10, 9, 8 and so on as progress.
        // onFinish then completes the call with 0.
        new CountDownTimer(11000, 1000) {
            int progress = 10;

            @Override
            public void onTick(long l) {
                handler.setProgressData(progress--);
            }

            @Override
            public void onFinish() {
                handler.complete(0);
            }
        }.start();
    }




    /**
     * 单次定位
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void SingleLocation(Object msg,final CompletionHandler<Object> handler){
        // The handler is passed on rather than completed here, so any reply comes from the
        // activity.
        activity.singleLocation(handler);
    }

    /**
     * js结束该app
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void exitPushApp(Object msg,final CompletionHandler<Object> handler){
        activity.exitPushApp(handler);
    }







    /**
     * 打电话
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void callPhone(Object msg,final CompletionHandler<Object> handler){
        // msg.toString() must be JSON whose fields map onto PhoneNum; only its phone field is
        // used.
        PhoneNum phoneNum = new Gson().fromJson(msg.toString(), PhoneNum.class);
        activity.callPhone(phoneNum.phone);
    }


    /**
     * 距离变化
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void DistanceChange(Object msg,final CompletionHandler<Object> handler){
        // The full LocationInfo bean is forwarded, not a single field.
        LocationInfo locationInfo = new Gson().fromJson(msg.toString(), LocationInfo.class);
        Log.i("DistanceChange", "DistanceChange: "+ msg.toString());
        activity.DistanceChange(locationInfo);
    }

    /**
     * 客服电话
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void CustomerServicePhone(Object msg,final CompletionHandler<Object> handler){
        Log.i(TAG, "CustomerServicePhone: "+msg.toString());
        PhoneNum phoneNum = new Gson().fromJson(msg.toString(), PhoneNum.class);
        activity.CustomerServicePhone(phoneNum.phone);
    }

    /**
     * 保存图片
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void saveQrcode(Object msg,final CompletionHandler<Object> handler){
        Image64 image64 = new Gson().fromJson(msg.toString(), Image64.class);
        // Expects a data-URL style string and passes on only its second comma-separated segment,
        // e.g. "data:image/png;base64,AAAA" gives "AAAA". The image string must contain a comma
        // for the index-1 lookup to succeed.
        activity.saveQrcode(image64.img.split(",")[1]);
    }

    /**
     * 商务电话
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void BusinessPhone(Object msg,final CompletionHandler<Object> handler){
        PhoneNum phoneNum = new Gson().fromJson(msg.toString(), PhoneNum.class);
        activity.BusinessPhone(phoneNum.phone);
    }


    /*****************************************************************
     * 功能区
     */
    @JavascriptInterface
    public void olderVersion(Object msg,final CompletionHandler<String> handler){
        activity.comeBackOldVersion();
    }

    /**
     * 去高德地图
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void ToMapGps(Object msg,final CompletionHandler<String> handler){
        LocationInfo locationInfo = new Gson().fromJson(msg.toString(), LocationInfo.class);
        // Gson parses msg into a LocationInfo, and the whole bean is handed to the activity.
        activity.ToMapGps(locationInfo);
    }

    @JavascriptInterface
    public void GetPushMsg(Object msg, final CompletionHandler<String> handler) {
        Log.i("________________", msg.toString());
        JpushInfo jpushInfo = new Gson().fromJson(msg.toString(), JpushInfo.class);
        // Registration happens only when the parsed userId is non-empty, and the JSON must include
        // userId for the length check to run.
        if (jpushInfo.userId.length()>0){
            activity.getRegisterJpush(jpushInfo);
        }
    }


    @JavascriptInterface
    public void tuanyou(Object msg, final CompletionHandler<String> handler) {
        Log.i("________________", msg.toString());
        activity.toTuanYouApp();
    }



    @JavascriptInterface
    public void personGetPushMsg(Object msg, final CompletionHandler<String> handler) {
        JpushInfo jpushInfo = new Gson().fromJson(msg.toString(), JpushInfo.class);
        // Same userId guard as GetPushMsg, but routed to the personal registration.
        if (jpushInfo.userId.length()>0){
            activity.getPersonalRegisterJpush(jpushInfo);
        }
        Log.i("________________", msg.toString());
    }

    @JavascriptInterface
    public void doShare(Object msg, final CompletionHandler<String> handler) {
        ShareInfo shareInfo = new Gson().fromJson(msg.toString(), ShareInfo.class);
        // Sharing starts only when the parsed title is non-empty.
        if (shareInfo.getTitle().length()>0){
            activity.toShare(shareInfo);
        }
        Log.d("________________",msg.toString());
    }

    @JavascriptInterface
    public void PlayAudio(Object msg, final CompletionHandler<String> handler) {
        activity.PlayAudio();
    }

    @JavascriptInterface
    public void playZhenDong(Object msg, final CompletionHandler<String> handler) {
        activity.playZhenDong();
    }

    @JavascriptInterface
    public void closeAudio(Object msg, final CompletionHandler<String> handler) {
        activity.closeAudio();
    }

    @JavascriptInterface
    public String testNoArgSyn(Object msg) throws JSONException {
        return "testNoArgSyn called [ syn call]";
    }
}
