/*
 * Initialises xUtils once per process, before any activity, so x.app(), x.http() and x.view() work
 * everywhere in the app.
 */
package com.galravio.cloud_comm.bsj.application;

import android.app.Application;

import org.xutils.x;

/**
 * 应用入口：初始化xUtils
 */
public class CloudApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
