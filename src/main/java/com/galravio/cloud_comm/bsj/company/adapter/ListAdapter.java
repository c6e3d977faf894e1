/*
 * Shows a JSONArray of vehicle objects as rows of layout_vehicle_ev, without group rows; each
 * row's icon comes from the Status flags, and its text from Time, from H or, when typeid is 3,
 * from the Alarm entry. Row and text sizes follow the display height read in the constructor, and
 * views are recycled through a ViewHolder stored in the tag. A click on a row whose object has A
 * passes that value and the array length to SelectReslut.
 */
package com.galravio.cloud_comm.bsj.company.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.company.net.SelectReslut;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车辆所有列表
 */
public class ListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Read by index on every bind and click; every element must be a JSONObject.
     */
    private final JSONArray array;
    private final int[] displayPx;
    private String[] timeState;
    private String[] mStatus = null;
    /**
     * Set anew on each getView call; it refers to the current row only during that call.
     */
    private ViewHolder holder;
    public PopupWindow window;
    private SelectReslut selectReslut;
    /**
     * Only the value 3 changes behaviour: online rows then show the Alarm text, and offline rows
     * whose first Status flag is "1" show the alarm icon and the Alarm text.
     */
    private int typeid = 0;

    public ListAdapter(Context context, JSONArray array, SelectReslut selectReslut, int typeid) {
        this.array = array;
        this.context = context;
        this.selectReslut = selectReslut;
        this.typeid = typeid;
        CommonUtil commonUtil = new CommonUtil();
        displayPx = commonUtil.getDisplayPxWithoutStateBar(context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject object = array.optJSONObject(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_vehicle_ev, parent, false);
            // For example, displayPx[1] of 2100 gives 140 px rows with 46 px and 35 px text sizes,
            // by integer division.
            int vehicleItemHeight = displayPx[1] / 15;
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, vehicleItemHeight));
            holder.ivState = convertView.findViewById(R.id.layout_vehicle_imageview_state);
            holder.tvName = convertView.findViewById(R.id.layout_vehicle_textview_plate);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, vehicleItemHeight / 3);
            holder.tvState = convertView.findViewById(R.id.layout_vehicle_textview_state);
            holder.tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX, vehicleItemHeight / 4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Replaced on each bind so that a recycled view clicks through to the position it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows without A ignore clicks; the length passed is that of the whole array.
                if (array.optJSONObject(position).has("A")) {
                    selectReslut.result(array.optJSONObject(position).optString("A"), array.length());
                }
            }
        });

        holder.tvName.setText(object.optString("C"));
        // Cleared per row so that Time parsed for an earlier row is never shown here.
        timeState = null;
        // Time must hold a '[' followed by a ','; for example, "T[55,1]" shows "T:" plus
        // CommonUtil.getTime("55"), while a missing '[' makes substring throw.
        if (object.has("Time") && (!TextUtils.isEmpty(object.optString("Time")))) {
            timeState = new String[2];
            String strTime = object.optString("Time");
            int index1 = strTime.indexOf("[");
            timeState[0] = strTime.substring(0, index1);
            timeState[1] = CommonUtil.getTime(strTime.substring(index1 + 1, strTime.indexOf(",")));
        }
        if (object.has("Status")) {
            // With "0,1,0" the second flag is "1" and the others are not, so the parking icon is
            // shown; an alarm first flag overrides the third flag.
            mStatus = object.optString("Status").split(",");
            if (mStatus[1].equals("1")) {
                if (mStatus[0].equals("1")) {
                    holder.ivState.setImageResource(R.mipmap.ic_car_alarm);
                } else {
                    if (mStatus[2].equals("1")) {
                        holder.ivState.setImageResource(R.mipmap.ic_car_online);
                    } else {
                        holder.ivState.setImageResource(R.mipmap.ic_car_parking);
                    }
                }
                // For typeid 3 the online row's text is the Alarm entry in place of the Time text.
                if (typeid != 3) {
                    if (timeState != null) {
                        holder.tvState.setText(timeState[0] + ":" + timeState[1]);
                    } else {
                        holder.tvState.setText("");
                    }
                } else {
                    // Brackets are removed and commas become two spaces; for example, "[a,b]"
                    // becomes "a  b".
                    String strAlarm = object.optString("Alarm").replace("[", "")
                            .replace(",", "  ").replace("]", "");
                    holder.tvState.setText(strAlarm);
                }
            } else {
                String strLastTime = object.optString("H");
                holder.ivState.setImageResource(R.mipmap.ic_car_offline);
                if (timeState != null) {
                    holder.tvState.setText(timeState[0] + ":" + timeState[1]);
                } else {
                    // H may be the literal text "null", which is treated like an empty value; H
                    // "Q" is shown as "离线:Q".
                    if (TextUtils.isEmpty(strLastTime) || strLastTime.equals("null")) {
                        holder.tvState.setText("");
                    } else {
                        holder.tvState.setText("离线:" + strLastTime);
                    }
                }
                // This runs after the offline icon and text are set, so for typeid 3 an alarm flag
                // replaces the icon; an empty Alarm keeps the offline text under the alarm icon.
                if (typeid == 3) {
                    if (mStatus[0].equals("1")) {
                        holder.ivState.setImageResource(R.mipmap.ic_car_alarm);
                        String strAlarm = object.optString("Alarm").replace("[", "")
                                .replace(",", "  ").replace("]", "");
                        if (!TextUtils.isEmpty(strAlarm)) {
                            holder.tvState.setText(strAlarm);
                        }
                    }
                }
            }
        } else {
            holder.ivState.setImageResource(R.mipmap.ic_car_offline);
            // A missing H or the literal "null" leaves the state text empty.
            if (object.has("H") && !object.optString("H").equals("null")) {
                holder.tvState.setText("" + object.optString("H"));
            } else {
                holder.tvState.setText("");
            }
        }
        return convertView;
    }

    /**
     * There is no ivRight here because this adapter never draws group rows.
     */
    final class ViewHolder {
        private ImageView ivState;
        private TextView tvName;
        private TextView tvState;
    }
}
