/*
 * Both addresses are fixed when the class loads, from the galravio.server system property or the
 * fallback host, on port 8083. Only TRACKING_HTTP_URL ends in a slash.
 */
package com.galravio.cloud_comm.bsj.application;

/**
 * 服务器地址配置
 */
public class TrackingApiConfig {
    /** 服务器主机，由系统属性 galravio.server 设置 */
    public static final String SERVER_HOST = System.getProperty("galravio.server", "203.0.113.10");
    public static final String TRACKING_HTTP_URL = "http://" + SERVER_HOST + ":8083/";
    public static final String TRACKING_PUSH_URL = "http://" + SERVER_HOST + ":8083";
}
