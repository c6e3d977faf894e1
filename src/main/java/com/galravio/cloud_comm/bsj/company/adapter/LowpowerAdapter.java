/*
 * Lists low-power entries from a List<String>, each made of three '*'-separated parts, inflating
 * list_lowpower_item and recycling it through a ViewHolder kept in the tag. getView splits each
 * entry, shows part 0 as the plate text and part 2 after "电量:", and passes part 1 to getLowPower,
 * which picks the state icon. getLowPower draws into the shared holder field, so it must run after
 * getView has set holder for the current row.
 */
package com.galravio.cloud_comm.bsj.company.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.cloud_comm.R;

import java.util.List;

/**
 * 低电量车辆列表
 */

public class LowpowerAdapter extends BaseAdapter {
    private List<String> list;
    private final Context context;
    private String[] lowPower = null;
    /**
     * Shared between getView and getLowPower; it refers to the row that getView is binding.
     */
    private ViewHolder holder;
    public PopupWindow window;
    private String lowpowerData = null;

    public LowpowerAdapter(Context context, List<String> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_lowpower_item, parent, false);
            holder.ivState = convertView.findViewById(R.id.list_lowpower_item_ivstate);
            holder.tvPlate = convertView.findViewById(R.id.list_lowpower_item_tvplate);
            holder.tvele = convertView.findViewById(R.id.list_lowpower_item_tvele);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        lowpowerData = list.get(position);
        // An empty entry shows an empty row. A non-empty entry with fewer than three "*" parts
        // throws.
        if (!TextUtils.isEmpty(lowpowerData)) {
            // 车牌*状态*电量
            lowPower = lowpowerData.split("\\*");
            // For example, "P1*0,1,0*35" splits into "P1", "0,1,0" and "35", giving the parking
            // icon, plate "P1" and "电量:35".
            getLowPower(lowPower[1]);
            holder.tvPlate.setText(lowPower[0] + "");
            holder.tvele.setText("电量:" + lowPower[2]);
        } else {
            // All three views are cleared so that a recycled row shows no data from a previous
            // entry.
            holder.ivState.setImageDrawable(null);
            holder.tvPlate.setText("");
            holder.tvele.setText("");
        }
        return convertView;
    }

    /**
     * Needs at least two comma parts, and three when the second is "1". Online rows show the alarm
     * icon whenever the first flag is "1", whatever the third flag; an offline row ignores the
     * other flags, so "1,0,1" still shows the offline icon.
     */
    public void getLowPower(String lowPowerdata) {

        String[] status = lowPowerdata.split(",");
        //status[0] 报警，status[1]在线，status[2]ACC
        if (status[1].equals("1")) {
            if (status[2].equals("1")) {
                if (status[0].equals("1")) {
                    holder.ivState.setImageResource(R.mipmap.ic_car_alarm);
                } else {
                    holder.ivState.setImageResource(R.mipmap.ic_car_online);
                }
            } else {
                if (status[0].equals("1")) {
                    holder.ivState.setImageResource(R.mipmap.ic_car_alarm);
                } else {
                    holder.ivState.setImageResource(R.mipmap.ic_car_parking);
                }
            }
        } else {
            holder.ivState.setImageResource(R.mipmap.ic_car_offline);
        }
    }

    final class ViewHolder {
        private ImageView ivState;
        private TextView tvPlate;
        private TextView tvele;
    }
}
