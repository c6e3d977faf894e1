/*
 * Base for the app's screens: it injects xUtils annotations on create, fills a shared title bar,
 * and keeps one progress dialog per screen for reuse.
 */
package com.galravio.cloud_comm.bsj.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galravio.cloud_comm.R;

import org.xutils.x;

/**
 * 所有界面的基类：注入xUtils注解，标题栏，进度框
 */
public class BaseActivity extends Activity {
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so the subclass's annotated views and click handlers
        // are bound before the subclass's onCreate goes on past its super call.
        x.view().inject(this);
    }

    /**
     * 填写标题栏
     *
     * @param back     是否显示返回（点击关闭界面）
     * @param title    标题
     * @param right    右侧文字
     * @param listener 右侧文字的点击事件
     */
    public void init(boolean back, String title, String right, View.OnClickListener listener) {
        // The current content view must hold title_back_tv, title_name_tv and title_right_tv, or
        // findViewById returns null here.
        TextView tvBack = findViewById(R.id.title_back_tv);
        tvBack.setVisibility(back ? View.VISIBLE : View.GONE);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_name_tv)).setText(title);
        TextView tvRight = findViewById(R.id.title_right_tv);
        tvRight.setText(right);
        // A null listener leaves the right text without a click handler.
        tvRight.setOnClickListener(listener);
    }

    public void showForwardAnim() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void showProgressBar() {
        // Created once and reused, so repeated calls show the same dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
        }
        progressDialog.show();
    }

    public void disMissProgressBar() {
        // Does nothing if showProgressBar was never called.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
