/*
 * Shows the data-plan renewal screen; tapping its image opens a fixed payment URL through an
 * ACTION_VIEW Intent, so the system picks whichever app handles that link.
 */
package com.galravio.cloud_comm.bsjcloud.personal.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.main.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 流量续费界面
 */

@ContentView(R.layout.activity_setting_charge)
public class CloudChargeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is fixed here, unlike screens that read it from the Intent.
        super.init(true, "流量续费", null, null);
    }

    @Event({R.id.activity_setting_charge_iv})
    private void onClickViewImage(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // 此处填写二维码图片中扫描后的url
        Uri content_url = Uri.parse("https://qr.alipay.com/example-payment-code");
        intent.setData(content_url);
        startActivity(intent);
        showForwardAnim();
    }
}
