package com.galravio.cloud_comm.bsj.company.interfas;

import org.json.JSONObject;

/**
 * 推送设置中某一报警类型的开关被点击
 */
public interface PushAlarmID {
    /**
     * Receives the JSON object of the row that was tapped.
     */
    void state(JSONObject json);
}
