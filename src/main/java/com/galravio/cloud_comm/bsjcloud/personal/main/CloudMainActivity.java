/*
 * Main screen for personal users; it publishes its live instance in a static field.
 */
package com.galravio.cloud_comm.bsjcloud.personal.main;

import android.os.Bundle;

import com.galravio.cloud_comm.bsj.main.BaseActivity;

/**
 * 个人用户主界面
 */
public class CloudMainActivity extends BaseActivity {
    /** 存活时为当前实例，供其它界面关闭它 */
    public static CloudMainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared on destroy so the field does not keep a finished screen.
        instance = null;
    }
}
