/*
 * Sends GET requests through xUtils and reports each outcome through one of three single-method
 * listener interfaces. sendRecordRequest checks connectivity first. It then joins url and operate
 * into the address, adds params as query-string pairs, and maps the xUtils callback onto the
 * success or error listener. Both listeners must be non-null, since either may be called.
 */
package com.galravio.cloud_comm.bsj.api;

import android.content.Context;

import com.galravio.cloud_comm.bsj.util.CommonUtil;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求
 */
public class TrackingRequest {

    public interface SuccessResponseListener {
        void onResponse(String response);
    }

    public interface SuccessResponsByteListener {
        void onResponseByte(byte[] response);
    }

    public interface ErrorResponseListener {
        void onErrorResponse(String error);
    }

    /**
     * GET请求 url + operate，参数作为查询串
     */
    public static void sendRecordRequest(Context mContext,
                                         String url,
                                         String operate,
                                         Map<String, String> params,
                                         final SuccessResponseListener mSuccessListener,
                                         final ErrorResponseListener mErrorListener) {
        // With no active network, the error listener is called at once on the caller's thread and
        // no request is made.
        if (!CommonUtil.isNetworkConnected(mContext)) {
            mErrorListener.onErrorResponse("网络异常，请确认您的网络是否正常");
            return;
        }
        // Plain concatenation: TRACKING_HTTP_URL already ends in "/", so operate needs no leading
        // slash.
        RequestParams rp = new RequestParams(url + operate);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                rp.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        x.http().get(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mSuccessListener.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every failure, whatever its cause, is reported with this one fixed message.
                mErrorListener.onErrorResponse("网络连接超时，请重试！");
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
