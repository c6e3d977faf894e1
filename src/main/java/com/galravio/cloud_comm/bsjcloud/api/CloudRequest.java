/*
 * Sends HTTP requests to the tracking backend through the xUtils client and turns their outcomes
 * into calls on TrackingRequest listeners. Each public send method first checks connectivity and
 * reports a fixed error message when offline. Otherwise it builds a RequestParams from a base URL
 * plus the operation name, copies the map entries in as query parameters, and hands off to a
 * private core method that issues the call asynchronously. The static result_cookies string is
 * shared by the GET and POST text paths: a successful response fills it, and later requests send
 * it as a Cookie header. get is a separate, blocking call made with the Apache client.
 */
package com.galravio.cloud_comm.bsjcloud.api;

import android.content.Context;
import android.util.Log;

import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.TrackingApiConfig;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import java.net.HttpCookie;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class CloudRequest {
    /**
     * Cookie value replayed on later requests. It stays empty until the first successful text
     * response, and it is shared by coreRequest and corePushRequest but not by coreRequestByte.
     */
    static String result_cookies = "";

    /**
     * 采集数据上传接口
     *
     * @param mContext
     * @param operate    接口名
     * @param params
     * @param mSuccessListener
     * @param mErrorListener
     */
    public static void sendRecordRequest(Context mContext,
                                         String operate,
                                         Map<String, String> params,
                                         final TrackingRequest.SuccessResponseListener mSuccessListener,
                                         final TrackingRequest.ErrorResponseListener mErrorListener) {
        // When offline, no request is built and the error listener is called at once on the
        // caller's thread.
        if (CommonUtil.isNetworkConnected(mContext)) {
            // The operation name is appended directly to the base URL, so it must carry any
            // separator the base URL lacks.
            String url = TrackingApiConfig.TRACKING_HTTP_URL + operate;
            RequestParams rp = new RequestParams(url);
            // A null map is allowed and yields a request with no query parameters.
            if (params != null) {
                Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    rp.addQueryStringParameter(entry.getKey(), entry.getValue());
                }
            }

            CloudRequest.coreRequest(rp, mSuccessListener, mErrorListener);
        } else {
            mErrorListener.onErrorResponse("网络异常，请确认您的网络是否正常");
        }
    }
    /**
     * 推送接口
     *
     * @param mContext
     * @param operate    接口名
     * @param params
     * @param mSuccessListener
     * @param mErrorListener
     */
    public static void sendPushRequest(Context mContext,
                                         String operate,
                                         Map<String, String> params,
                                         final TrackingRequest.SuccessResponseListener mSuccessListener,
                                         final TrackingRequest.ErrorResponseListener mErrorListener) {
        if (CommonUtil.isNetworkConnected(mContext)) {
            // Push calls use a different base URL from the record and byte uploads.
            String url = TrackingApiConfig.TRACKING_PUSH_URL + operate;
            RequestParams rp = new RequestParams(url);
            // Marks the request as JSON content; the query parameters added below are later
            // serialized into the body by corePushRequest.
            rp.setAsJsonContent(true); //设置是否提交json 内容
            if (params != null) {
                Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    rp.addQueryStringParameter(entry.getKey(), entry.getValue());
                }
            }

            CloudRequest.corePushRequest(rp, mSuccessListener, mErrorListener);
        } else {
            mErrorListener.onErrorResponse("网络异常，请确认您的网络是否正常");
        }
    }
    /**
     * 核心网络请求
     *
     * @param rp
     * @param mSuccessListener
     * @param mErrorListener
     */
    private static void coreRequest(RequestParams rp,
                                    final TrackingRequest.SuccessResponseListener mSuccessListener,
                                    final TrackingRequest.ErrorResponseListener mErrorListener) {
        // The header is sent only after an earlier success has stored a cookie. The 30-second
        // connect timeout is also applied only in that case, so a first request uses the library
        // default.
        if (!result_cookies.isEmpty()) {
            rp.addHeader("Cookie", result_cookies);
            rp.setConnectTimeout(30000);
        }
        // Asynchronous GET: the outcome arrives through the callbacks below, not as a return
        // value.
        x.http().get(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Scans every cookie in the xUtils cookie store, not only those from this
                // response. Each cookie with a non-null name overwrites result_cookies, so the
                // value of the last such cookie wins. Only the value is kept, so the later Cookie
                // header carries that bare value without a name.
                List<HttpCookie> httpCookies =DbCookieStore.INSTANCE.getCookies();
                for (int i=0;i<httpCookies.size();i++){
                    HttpCookie cookie = httpCookies.get(i);
                    if(cookie.getName() !=null){
                        result_cookies = cookie.getValue();
                    }
                }
                // The cookie is updated before the success listener runs, so a request started
                // from inside the listener already carries it.
                mSuccessListener.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every failure is reported with the same fixed timeout message; the actual
                // throwable goes only to the log.
                mErrorListener.onErrorResponse("网络连接超时，请重试！");
                LogUtil.e(ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation passes the exception text to the error listener instead of the
                // fixed message.
                mErrorListener.onErrorResponse(cex.toString());
            }

            @Override
            public void onFinished() {
                System.out.println();
            }
        });
    }
    private static void corePushRequest(RequestParams rp,
                                    final TrackingRequest.SuccessResponseListener mSuccessListener,
                                    final TrackingRequest.ErrorResponseListener mErrorListener) {
        if (!result_cookies.isEmpty()) {
            rp.addHeader("Cookie", result_cookies);
            rp.setConnectTimeout(30000);
        }
        try {
            // Serializes the parameters collected so far into a JSON string and sets it as the
            // body. If that fails, the error listener is called and nothing is posted.
            rp.setBodyContent(rp.toJSONString());
        } catch (JSONException e) {
            mErrorListener.onErrorResponse(e.toString());
            return;
        }
        // Same cookie and error handling as coreRequest, but the request is sent as a POST.
        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<HttpCookie> httpCookies =DbCookieStore.INSTANCE.getCookies();
                for (int i=0;i<httpCookies.size();i++){
                    HttpCookie cookie = httpCookies.get(i);
                    if(cookie.getName() !=null){
                        result_cookies = cookie.getValue();
                    }
                }
                mSuccessListener.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mErrorListener.onErrorResponse("网络连接超时，请重试！");
                LogUtil.e(ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                mErrorListener.onErrorResponse(cex.toString());
            }

            @Override
            public void onFinished() {
                System.out.println();
            }
        });
    }
    /**
     * Blocking fetch of vehicle info from a fixed path on port 8083 of SERVER_HOST, so it must run
     * off the main thread. The body is read only through GZIPInputStream, so the server must
     * answer gzip-compressed. Returns the UTF-8 text, or null on any exception.
     */
    public static String get() {
        System.out.println("--开始--->");
        HttpGet request = new HttpGet("http://" + TrackingApiConfig.SERVER_HOST + ":8083/app/App/getVehInfo.json?");
        HttpClient httpClient = new DefaultHttpClient();
        request.addHeader("accept-encoding", "gzip");
        // Initial capacity only; the buffer grows as chunks are appended.
        ByteArrayBuffer bytes = new ByteArrayBuffer(8192);
        String description = "";
        try {
            HttpResponse res = httpClient.execute(request);
            HttpEntity he = res.getEntity();

            GZIPInputStream zipin = new GZIPInputStream(he.getContent());//接收返回的流并转换成GZIPInputStream格式
            byte[] buffer = new byte[4096];
            int n;
            // Reads up to 4096 bytes per pass until end of stream. For example, a 10000-byte body
            // arrives in chunks of at most 4096, 4096 and 1808 bytes.
            while ((n = zipin.read(buffer)) != -1) {//读取输入流
                bytes.append(buffer, 0, n);//添加到缓冲区
            }
            zipin.close();
            description = new String(bytes.toByteArray(), "utf-8");//按照utf-8编码转成字符串
            System.out.println("--结束--->");
        } catch (Exception e) {
            Log.i("ERR", e.toString());
            return null;
        } finally {
            // Runs on both success and failure and releases the connections of the client, which
            // is created fresh for each call.
            httpClient.getConnectionManager().shutdown();
        }

        return description;
    }

    /**
     * 采集数据上传接口
     *
     * @param mContext
     * @param operate          接口名
     * @param params
     * @param mSuccessListener
     * @param mErrorListener
     */
    public static void sendRequestByte(Context mContext,
                                        String operate,
                                        Map<String, String> params,
                                        final TrackingRequest.SuccessResponsByteListener mSuccessListener,
                                        final TrackingRequest.ErrorResponseListener mErrorListener) {
        // Same connectivity check and URL building as sendRecordRequest, but the response is
        // delivered as raw bytes.
        if (CommonUtil.isNetworkConnected(mContext)) {
            String url = TrackingApiConfig.TRACKING_HTTP_URL + operate;
            RequestParams rp = new RequestParams(url);
            if (params != null) {
                Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    rp.addQueryStringParameter(entry.getKey(), entry.getValue());
                }
            }

            CloudRequest.coreRequestByte(rp, mSuccessListener, mErrorListener);
        } else {
            mErrorListener.onErrorResponse("网络异常，请确认您的网络是否正常");
        }
    }
    /**
     * 核心网络请求
     *
     * @param rp
     * @param mSuccessListener
     * @param mErrorListener
     */
    private static void coreRequestByte(RequestParams rp,
                                                final TrackingRequest.SuccessResponsByteListener mSuccessListener,
                                                final TrackingRequest.ErrorResponseListener mErrorListener) {
        // Unlike the text paths, this one applies no Cookie header or custom timeout and does not
        // update result_cookies.
        x.http().get(rp, new Callback.CommonCallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] result) {

                        // Both branches forward the array unchanged, so an empty body also reaches
                        // onResponseByte.
                        if (result.length>0){
                            mSuccessListener.onResponseByte(result);
                        }else {
                            mSuccessListener.onResponseByte(result);
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        mErrorListener.onErrorResponse("网络连接超时，请重试！");
                        LogUtil.e(ex.toString());
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        mErrorListener.onErrorResponse(cex.toString());
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }
}
