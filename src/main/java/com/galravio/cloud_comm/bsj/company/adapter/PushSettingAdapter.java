/*
 * Shows each object of a JSON array as a list row with its alarmType label and an open or closed
 * icon, and hands the tapped row's object to a PushAlarmID listener. The adapter never changes the
 * array itself, so what a tap does is up to the listener. A new state appears only when rows are
 * bound again from the updated array.
 */
package com.galravio.cloud_comm.bsj.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.interfas.PushAlarmID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送设置：每种报警类型一行，点击切换开关
 */
public class PushSettingAdapter extends BaseAdapter {
    private final Context context;
    private final JSONArray array;
    private final PushAlarmID pushAlarmID;

    public PushSettingAdapter(Context context, JSONArray array, PushAlarmID pushAlarmID) {
        this.context = context;
        this.array = array;
        this.pushAlarmID = pushAlarmID;
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        return array.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and only their text, icon and listener are replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_push_item, parent, false);
        }
        // Only state "1" counts as on. "0", any other text, or a missing key (optString gives "")
        // shows the closed icon.
        final JSONObject object = array.optJSONObject(position);
        ((TextView) convertView.findViewById(R.id.list_push_item_tv)).setText(object.optString("alarmType"));
        ((ImageView) convertView.findViewById(R.id.list_push_item_iv)).setImageResource(
                "1".equals(object.optString("state")) ? R.mipmap.ic_open : R.mipmap.ic_close);
        // A new listener is set on every bind, so a recycled row reports the object of its current
        // position, not the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushAlarmID.state(object);
            }
        });
        return convertView;
    }
}
