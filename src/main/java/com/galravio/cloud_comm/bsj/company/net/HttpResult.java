package com.galravio.cloud_comm.bsj.company.net;

/**
 * HttpRequest的结果回调
 */
public interface HttpResult {
    /**
     * Receives the caller's what code together with the response text.
     */
    void result(int what, String result);
}
