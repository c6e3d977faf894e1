package com.galravio.cloud_comm.bsj.application;

/**
 * 文件配置
 */
public class TrackingConfig {
    /** 更新安装包的保存文件夹 */
    public static String DOCUMENT_FILE_PATH = Resource.FILE_PATH + "/update";
}
