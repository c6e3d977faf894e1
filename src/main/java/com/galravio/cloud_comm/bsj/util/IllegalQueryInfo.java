package com.galravio.cloud_comm.bsj.util;

/**
 * 报警类型
 */
public class IllegalQueryInfo {
    /**
     * 推送设置的28种报警类型（JSON数组），state为"1"时推送
     */
    public static final String CLOUDALARM = "["
            + "{\"id\":1,\"alarmType\":\"紧急报警\",\"state\":\"1\"},"
            + "{\"id\":2,\"alarmType\":\"超速报警\",\"state\":\"1\"},"
            + "{\"id\":3,\"alarmType\":\"疲劳驾驶\",\"state\":\"1\"},"
            + "{\"id\":4,\"alarmType\":\"危险预警\",\"state\":\"1\"},"
            + "{\"id\":5,\"alarmType\":\"GNSS模块故障\",\"state\":\"1\"},"
            + "{\"id\":6,\"alarmType\":\"GNSS天线未接或被剪断\",\"state\":\"1\"},"
            + "{\"id\":7,\"alarmType\":\"GNSS天线短路\",\"state\":\"1\"},"
            + "{\"id\":8,\"alarmType\":\"终端主电源欠压\",\"state\":\"1\"},"
            + "{\"id\":9,\"alarmType\":\"终端主电源掉电\",\"state\":\"1\"},"
            + "{\"id\":10,\"alarmType\":\"终端显示器故障\",\"state\":\"1\"},"
            + "{\"id\":11,\"alarmType\":\"TTS模块故障\",\"state\":\"1\"},"
            + "{\"id\":12,\"alarmType\":\"摄像头故障\",\"state\":\"1\"},"
            + "{\"id\":13,\"alarmType\":\"IC卡模块故障\",\"state\":\"1\"},"
            + "{\"id\":14,\"alarmType\":\"超速预警\",\"state\":\"1\"},"
            + "{\"id\":15,\"alarmType\":\"疲劳驾驶预警\",\"state\":\"1\"},"
            + "{\"id\":16,\"alarmType\":\"当天累计驾驶超时\",\"state\":\"1\"},"
            + "{\"id\":17,\"alarmType\":\"超时停车\",\"state\":\"1\"},"
            + "{\"id\":18,\"alarmType\":\"进出区域\",\"state\":\"1\"},"
            + "{\"id\":19,\"alarmType\":\"进出路线\",\"state\":\"1\"},"
            + "{\"id\":20,\"alarmType\":\"路段行驶时间不足或过长\",\"state\":\"1\"},"
            + "{\"id\":21,\"alarmType\":\"路线偏离报警\",\"state\":\"1\"},"
            + "{\"id\":22,\"alarmType\":\"车辆VSS故障\",\"state\":\"1\"},"
            + "{\"id\":23,\"alarmType\":\"车辆油量异常\",\"state\":\"1\"},"
            + "{\"id\":24,\"alarmType\":\"车辆被盗\",\"state\":\"1\"},"
            + "{\"id\":25,\"alarmType\":\"车辆非法点火\",\"state\":\"1\"},"
            + "{\"id\":26,\"alarmType\":\"车辆非法位移\",\"state\":\"1\"},"
            + "{\"id\":27,\"alarmType\":\"碰撞预警\",\"state\":\"0\"},"
            + "{\"id\":28,\"alarmType\":\"侧翻预警\",\"state\":\"1\"}"
            + "]";
}
