/*
 * Turns a JSONArray of group and vehicle objects into list rows inflated from layout_vehicle_ev,
 * each sized from the display height captured in the constructor. getView reuses a recycled view
 * through the ViewHolder in its tag, attaches a click listener, then picks the icon and state text
 * from the object's Status, Time and H entries. An object with VehGroupID becomes a group row that
 * reports its id to EmuID. Any other object that has C reports its A value and the current array
 * length to SelectReslut.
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
import com.galravio.cloud_comm.bsj.company.interfas.EmuID;
import com.galravio.cloud_comm.bsj.company.net.SelectReslut;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车辆所有列表
 */

public class EmuListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Each call reads this array by index, so its length and order decide what rows exist and what
     * clicks report.
     */
    private final JSONArray array;
    /**
     * Only index 1 of this display size is used, to set the row height.
     */
    private final int[] displayPx;
    /**
     * Parsed Time of the vehicle row being bound, or null when Time is absent or empty.
     */
    private String[] timeState;
    private String[] mStatus = null;
    /**
     * Reassigned on each getView call and read only within that call.
     */
    private ViewHolder holder;
    public PopupWindow window;
    private SelectReslut selectReslut;
    private EmuID emuID;

    /**
     * The display size is read once here, so every row made later gets the same height.
     */
    public EmuListAdapter(Context context, JSONArray array, SelectReslut selectReslut, EmuID emuID) {
        this.array = array;
        this.context = context;
        this.selectReslut = selectReslut;
        this.emuID = emuID;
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
        // Each element must be a JSONObject, because a null from optJSONObject would make the has
        // calls below throw.
        final JSONObject object = array.optJSONObject(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_vehicle_ev, parent, false);
            // For example, displayPx[1] of 1500 gives 100 px rows, 33 px plate text and 25 px
            // state text, all by integer division.
            int vehicleItemHeight = displayPx[1] / 15;
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, vehicleItemHeight));
            holder.ivState = convertView.findViewById(R.id.layout_vehicle_imageview_state);
            holder.ivRight = convertView.findViewById(R.id.layout_vehicle_right);
            holder.tvName = convertView.findViewById(R.id.layout_vehicle_textview_plate);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, vehicleItemHeight / 3);
            holder.tvState = convertView.findViewById(R.id.layout_vehicle_textview_state);
            holder.tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX, vehicleItemHeight / 4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is set before the row content and reads the array by position when clicked,
        // so a reused view always reports its current row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (array.optJSONObject(position).has("VehGroupID")) {
                    emuID.state(array.optJSONObject(position).optString("VehGroupID"));
                } else if (array.optJSONObject(position).has("C")) {
                    // The second argument is the array length at click time, not the row's
                    // position.
                    selectReslut.result(array.optJSONObject(position).optString("A"), array.length());
                }
            }
        });
        // Group rows hide the state text and show ivRight; vehicle rows reverse both, so a
        // recycled view never keeps the wrong visibility.
        if (object.has("VehGroupID")) {
            holder.ivState.setImageResource(R.mipmap.ic_emu);
            holder.tvName.setText(object.optString("VehGroupName"));
            holder.tvState.setVisibility(View.GONE);
            holder.ivRight.setVisibility(View.VISIBLE);
        } else {
            holder.tvState.setVisibility(View.VISIBLE);
            holder.ivRight.setVisibility(View.GONE);
            holder.tvName.setText(object.optString("C"));
            timeState = null;
            // The Time value needs a '[' with a ',' after it; for example, "S[9,0]" displays as
            // "S:" plus CommonUtil.getTime("9"), and a string without those characters makes
            // substring throw.
            if (object.has("Time") && (!TextUtils.isEmpty(object.optString("Time")))) {
                timeState = new String[2];
                String strTime = object.optString("Time");
                int index1 = strTime.indexOf("[");
                timeState[0] = strTime.substring(0, index1);
                timeState[1] = CommonUtil.getTime(strTime.substring(index1 + 1, strTime.indexOf(",")));
            }
            if (object.has("Status")) {
                // The flags are compared as strings; reading index 1 needs at least two parts, and
                // index 2 is read only when the second flag is "1" and the first is not.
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
                    if (timeState != null) {
                        holder.tvState.setText(timeState[0] + ":" + timeState[1]);
                    } else {
                        holder.tvState.setText("");
                    }
                } else {
                    // Offline rows show the Time text if parsed, else H if not empty, else
                    // nothing.
                    String strLastTime = object.optString("H");
                    holder.ivState.setImageResource(R.mipmap.ic_car_offline);
                    if (timeState != null) {
                        holder.tvState.setText(timeState[0] + ":" + timeState[1]);
                    } else {
                        if (!TextUtils.isEmpty(strLastTime)) {
                            holder.tvState.setText(strLastTime);
                        } else {
                            holder.tvState.setText("");
                        }
                    }
                }
            } else {
                // No Status means offline; an absent H yields an empty string from optString.
                holder.ivState.setImageResource(R.mipmap.ic_car_offline);
                holder.tvState.setText("" + object.optString("H"));
            }
        }

        return convertView;
    }

    /**
     * Holds the row's views; ivRight is used only to show or hide it by row kind.
     */
    final class ViewHolder {
        private ImageView ivState;
        private ImageView ivRight;
        private TextView tvName;
        private TextView tvState;
    }
}
