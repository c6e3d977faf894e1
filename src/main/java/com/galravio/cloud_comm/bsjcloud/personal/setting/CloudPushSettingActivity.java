/*
 * Shows the message-center push settings: a master switch whose on/off state is stored in the
 * "isPushState" preference, and a list of alarm types built from a JSON array kept in the
 * "pushCloudalarmState" preference. onCreate restores both and hands the array and the pushid
 * callback to PushSettingAdapter. When the adapter calls state(json), the callback flips that
 * entry's state in the same array, saves the whole array back and refreshes the list. The no_push
 * control opens a dialog leading to the phone's auto-start settings.
 */
package com.galravio.cloud_comm.bsjcloud.personal.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.adapter.PushSettingAdapter;
import com.galravio.cloud_comm.bsj.company.interfas.PushAlarmID;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.CommonUtil;
import com.galravio.cloud_comm.bsj.util.IllegalQueryInfo;
import com.galravio.cloud_comm.bsj.util.MobileInfoUtils;
import com.galravio.cloud_comm.bsj.widget.ImmersedStatusbarUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息中心  —— 推送设置
 */
@ContentView(R.layout.activity_push)
public class CloudPushSettingActivity extends BaseActivity {
    @ViewInject(R.id.activity_push_register_iv)
    ImageView register;//推送开启按钮
    @ViewInject(R.id.activity_push_list)
    ListView pushlist;
    @ViewInject(R.id.activity_push_linear)
    LinearLayout linear;
    private PushSettingAdapter adapter;

    private String alarmState;
    private boolean isPushState = false;
    private JSONArray jsonarray;

    /**
     * The switch toggles isPushState, saves it at once and hides or shows the list to match, so
     * the list visibility follows the stored flag.
     */
    @Event({R.id.activity_push_register_iv, R.id.no_push})
    private void touchRegister(View view) {
        switch (view.getId()) {
            case R.id.activity_push_register_iv:
                if (isPushState) {
                    register.setImageResource(R.mipmap.ic_close);
                    isPushState = false;
                    CommonUtil.setPreferences("isPushState", isPushState);
                    pushlist.setVisibility(View.GONE);
                } else {
                    register.setImageResource(R.mipmap.ic_open);
                    isPushState = true;
                    CommonUtil.setPreferences("isPushState", isPushState);
                    pushlist.setVisibility(View.VISIBLE);
                    String changeText = "";
                    // Each entry's "state" goes to slot id-1, so ids must lie in 1..28, and the
                    // slots are then joined from last to first; for example, id 3 lands in slot 2
                    // and becomes the 26th of the 28 characters.
                    String pushState[] = new String[28];
                    for (int j = 0; j < jsonarray.length(); j++) {
                        pushState[jsonarray.optJSONObject(j).optInt("id") - 1] = jsonarray.optJSONObject(j).optString
                                ("state");
                    }
                    for (int j = pushState.length - 1; j >= 0; j--) {
                        changeText = changeText + pushState[j];
                    }
                }
                break;
            case R.id.no_push:
                showAlertDialog(this, "推送设置", "请确保开启授权自启动和唤醒功能", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MobileInfoUtils.jumpStartInterface(CloudPushSettingActivity.this);
                    }
                }, null);
                break;
        }
    }

    /**
     * A null negative listener still lets the Cancel button close the dialog, since dialog buttons
     * dismiss it by default.
     */
    public static void showAlertDialog(Context context, String title, String msg, DialogInterface.OnClickListener
            positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(msg)
                .setPositiveButton("去设置", positiveListener)
                .setNegativeButton("取消", negativeListener).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
        }
        super.init(true, "消息中心", "", null);
        isPushState = (boolean) CommonUtil.getPreference("isPushState", Boolean.class);
        // Sets the icon and list visibility from the restored flag so the screen opens as it was
        // left.
        if (isPushState) {
            register.setImageResource(R.mipmap.ic_open);
            pushlist.setVisibility(View.VISIBLE);
        } else {
            register.setImageResource(R.mipmap.ic_close);
            pushlist.setVisibility(View.GONE);
        }
        // When the stored list reads as empty, the default from IllegalQueryInfo.CLOUDALARM is
        // used and saved, so later toggles have an array to edit and persist.
        if (TextUtils.isEmpty(CommonUtil.getPreference("pushCloudalarmState", String.class) + "")) {
            alarmState = IllegalQueryInfo.CLOUDALARM;
            CommonUtil.setPreferences("pushCloudalarmState", alarmState);
        } else {
            alarmState = (String) CommonUtil.getPreference("pushCloudalarmState", String.class);
        }
        try {
            jsonarray = new JSONArray(alarmState);
            // pushid is a field initializer, so it already exists when it is passed to the adapter
            // here.
            adapter = new PushSettingAdapter(this, jsonarray, pushid);
            pushlist.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matching is by alarmType, and the new state is the inverse of the state in the passed item:
     * "1" becomes "0", anything else becomes "1". Only the first matching entry changes.
     */
    PushAlarmID pushid = new PushAlarmID() {
        @Override
        public void state(JSONObject json) {
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonObject = jsonarray.optJSONObject(i);
                if (json.optString("alarmType").equals(jsonObject.optString("alarmType"))) {
                    try {
                        if (json.optString("state").equals("1")) {
                            jsonObject.put("state", "0");
                        } else {
                            jsonObject.put("state", "1");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            String pushState[] = new String[28];
            for (int j = 0; j < jsonarray.length(); j++) {
                pushState[jsonarray.optJSONObject(j).optInt("id") - 1] = jsonarray.optJSONObject(j).optString("state");
            }
            // Slot 26, the entry with id 27, is forced to "0" in the joined string whatever its
            // stored state.
            pushState[26] = "0";
            String changeText = "";
            for (int j = pushState.length - 1; j >= 0; j--) {
                changeText = changeText + pushState[j];
            }
            // The full array, not the joined string, is what gets saved, and the same array backs
            // the adapter, so notifyDataSetChanged shows the flip.
            CommonUtil.setPreferences("pushCloudalarmState", jsonarray.toString());
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shown each time the screen comes back into view, for instance after returning from the
        // auto-start settings.
        Toast.makeText(this, "如果还无法接收到消息,请检查安全软件是否禁用相关权限", Toast.LENGTH_LONG).show();
    }
}
