/*
 * Binds a JSONArray of objects to list rows, where an object with VehGroupID becomes a group row
 * and any other object becomes a vehicle row. getView inflates layout_arvehicle only when no
 * recycled view is given, keeps its child views in a ViewHolder stored as the view's tag, then
 * fills the icon and texts from the object's Status, Time and H values. Row height and text sizes
 * come from the display size read once in the constructor. A click on a group row goes to the
 * EmuID callback; a click on another row that has C goes to the AREmuPlate callback.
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
import com.galravio.cloud_comm.bsj.company.net.AREmuPlate;
import com.galravio.cloud_comm.bsj.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车辆所有列表
 */

public class ARListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Backing data, read by index in getCount, getView and each click; the adapter keeps the
     * caller's reference, so changes to that array show once the list redraws.
     */
    private final JSONArray array;
    /**
     * Display size in pixels from CommonUtil; only index 1 is read, to size rows.
     */
    private final int[] displayPx;
    /**
     * Reset to null for each vehicle row; when set, [0] is the Time text before '[' and [1] is
     * CommonUtil.getTime of the text between '[' and the first ','.
     */
    private String[] timeState;
    private String[] mStatus = null;
    /**
     * Holder of the row being bound; it is reassigned on every getView call, so it is valid only
     * during that call.
     */
    private ViewHolder holder;
    public PopupWindow window;
    private AREmuPlate arEmuPlate;
    private EmuID emuID;

    public ARListAdapter(Context context, JSONArray array, AREmuPlate arEmuPlate, EmuID emuID) {
        this.array = array;
        this.context = context;
        this.arEmuPlate = arEmuPlate;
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
        // JSONArray.opt returns null for an out-of-range position instead of throwing.
        return array.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // optJSONObject returns null for an element that is not an object, and the has calls below
        // would then throw, so every element must be a JSONObject.
        final JSONObject object = array.optJSONObject(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_arvehicle, parent, false);
            // Row height is one fifteenth of displayPx[1]. For example, 1800 gives 120 px rows, 40
            // px name text and 30 px state text, all by integer division.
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
        // Group rows show the group icon, the VehGroupName text and ivRight, and hide the state
        // line.
        if (object.has("VehGroupID")) {
            holder.ivState.setImageResource(R.mipmap.ic_emu);
            holder.tvName.setText(object.optString("VehGroupName"));
            holder.tvState.setVisibility(View.GONE);
            holder.ivRight.setVisibility(View.VISIBLE);
        } else {
            // Visibility is set in both branches because a recycled view may last have shown the
            // other kind of row.
            holder.tvState.setVisibility(View.VISIBLE);
            holder.ivRight.setVisibility(View.GONE);
            holder.tvName.setText(object.optString("C"));
            timeState = null;
            // Time must contain '[' followed later by ','; otherwise substring throws. For
            // example, "X[123,45]" gives timeState "X" and getTime("123"), shown as "X:" plus that
            // result.
            if (object.has("Time") && (!TextUtils.isEmpty(object.optString("Time")))) {
                timeState = new String[2];
                String strTime = object.optString("Time");
                int index1 = strTime.indexOf("[");
                timeState[0] = strTime.substring(0, index1);
                timeState[1] = CommonUtil.getTime(strTime.substring(index1 + 1, strTime.indexOf(",")));
            }
            if (object.has("Status")) {
                // When the second flag is "1", a first flag of "1" picks the alarm icon, otherwise
                // a third flag of "1" picks the online icon, and anything else picks parking. For
                // example, "0,1,1" shows online, and "1,0,0" falls to the offline branch.
                mStatus = object.optString("Status").split(",");
                if (mStatus[1].equals("1")) {
                    if (mStatus[0].equals("1")) {
                        // 报警
                        holder.ivState.setImageResource(R.mipmap.ic_car_alarm);
                    } else {
                        if (mStatus[2].equals("1")) {
                            // 行驶
                            holder.ivState.setImageResource(R.mipmap.ic_car_online);
                        } else {
                            // 停车
                            holder.ivState.setImageResource(R.mipmap.ic_car_parking);
                        }
                    }
                    if (timeState != null) {
                        holder.tvState.setText(timeState[0] + ":" + timeState[1]);
                    } else {
                        holder.tvState.setText("");
                    }
                } else {
                    // Offline rows prefer the Time text, then fall back to H, then to an empty
                    // string.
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
                // Without Status the row is drawn offline with H as its text; optString gives ""
                // when H is absent.
                holder.ivState.setImageResource(R.mipmap.ic_car_offline);
                holder.tvState.setText("" + object.optString("H"));
            }
        }
        // The listener is replaced on every bind and reads the array by position at click time, so
        // a recycled view reports the row it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (array.optJSONObject(position).has("VehGroupID")) {
                    emuID.state(array.optJSONObject(position).optString("VehGroupID"));
                } else if (array.optJSONObject(position).has("C")) {

                    // The first argument is the literal 2; A and C are passed as strings, "" when
                    // missing.
                    arEmuPlate.content(2, array.optJSONObject(position).optString("A"),
                            array.optJSONObject(position).optString("C"));
                }
            }
        });

        return convertView;
    }

    /**
     * Child views of one row, kept in the row view's tag so that recycling skips the findViewById
     * lookups.
     */
    final class ViewHolder {
        private ImageView ivState;
        private ImageView ivRight;
        private TextView tvName;
        private TextView tvState;
    }
}
