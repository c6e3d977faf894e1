/*
 * Lets the user change the account password. The submit button's click handler runs check() on the
 * three fields and either shows the winning problem as a toast or sends the old and new passwords
 * with the cloud vehicle ID to the server. While the request is open, the progress bar shows and
 * the button is disabled, and both callbacks undo that. On a success flag the screen opens the
 * login screen and closes itself and the main screen, so the user signs in again.
 */
package com.galravio.cloud_comm.bsjcloud.personal.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;
import com.galravio.cloud_comm.bsjcloud.company.main.CloudLoginActivity;
import com.galravio.cloud_comm.bsjcloud.personal.main.CloudMainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改密码
 */
@ContentView(R.layout.activity_cloudchange_password)
public class CloudChangePassowordActivity extends BaseActivity {
    @ViewInject(R.id.activity_change_password_linear_cloud)
    LinearLayout linear;
    @ViewInject(R.id.change_password_old_password_et_cloud)
    EditText mEtOldPassword;
    @ViewInject(R.id.change_password_new_password_et_cloud)
    EditText mEtNewPassword;
    @ViewInject(R.id.change_password_repeat_new_password_et_cloud)
    EditText mEtReNewPassword;

    @ViewInject(R.id.change_password_sumbit_btn_cloud)
    Button mBtCertain;
    private String title;

    /**
     * Bound by xUtils to the submit button; a null or empty tip from check() means the input
     * passed.
     */
    @Event(R.id.change_password_sumbit_btn_cloud)
    private void sumbit(View view) {
        String tip = check();
        if (!TextUtils.isEmpty(tip)) {
            ToastUtil.showShort(tip);
        } else {
            requestChangePas();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the immersive status bar only on KitKat and above, using the injected root
        // layout, which is why it runs after super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        // The toolbar title comes from the launching Intent's "title" extra and is passed to init
        // as is, null if absent.
        title = getIntent().getStringExtra("title");
        super.init(true, title, "", null);
    }

    /**
     * Each test overwrites tip, so the last failing test wins: a mismatch beats a missing old
     * password, which beats a missing new password, which beats a missing confirmation. For
     * example, old empty, new "a", confirm "b" returns the mismatch message.
     */
    private String check() {
        String tip = null;
        if (TextUtils.isEmpty(mEtReNewPassword.getText().toString())) {
            tip = "请确认输入新密码";
        }
        if (TextUtils.isEmpty(mEtNewPassword.getText().toString())) {
            tip = "请输入新密码";
        }
        if (TextUtils.isEmpty(mEtOldPassword.getText().toString())) {
            tip = "请输入原密码";
        }
        //输入的新密码一致
        if ((!TextUtils.isEmpty(mEtReNewPassword.getText().toString()) & !TextUtils.isEmpty(mEtNewPassword.getText().toString())) && !(mEtNewPassword.getText().toString().equals(mEtReNewPassword.getText().toString()))) {
            tip = "新密码与确认密码不相同";
        }
        return tip;
    }

    /**
     * Disabling the button before sending blocks a second request from repeated taps until a
     * callback re-enables it.
     */
    private void requestChangePas() {
        showProgressBar();
        mBtCertain.setEnabled(false);
        Map<String, String> map = new HashMap<>();
        map.put("vid", String.valueOf(Resource.cloudVehID));
        map.put("oldPwd", mEtOldPassword.getText().toString());
        map.put("newPwd", mEtNewPassword.getText().toString());
        CloudRequest.sendRecordRequest(this, "app/AppSingle/modifyPwd.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String results) {
                disMissProgressBar();
                mBtCertain.setEnabled(true);
                try {
                    // A missing or non-numeric "flag" reads as 0 and takes the failure branch,
                    // which shows the server's "msg" text.
                    if (new JSONObject(results).optInt("flag") == 1) {
                        ToastUtil.showShort(new JSONObject(results).optString("msg"));
                        startActivity(new Intent(CloudChangePassowordActivity.this, CloudLoginActivity.class));
                        finish();
                        // The main screen is reached through a static instance field that may
                        // already be null, hence the check.
                        if (CloudMainActivity.instance != null) {
                            CloudMainActivity.instance.finish();
                        }
                        showForwardAnim();
                    } else {
                        ToastUtil.showShort(new JSONObject(results).optString("msg"));
                    }
                } catch (JSONException e) {
                    // The progress bar and button were already restored above.
                    e.printStackTrace();
                    ToastUtil.showShort("修改密码失败");
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errMsg) {
                // Network or server errors restore the button so the user can retry, and show the
                // error text as given.
                disMissProgressBar();
                mBtCertain.setEnabled(true);
                ToastUtil.showShort(errMsg);
            }
        });
    }
}
