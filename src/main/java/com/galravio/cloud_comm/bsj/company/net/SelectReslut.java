package com.galravio.cloud_comm.bsj.company.net;

/**
 * 车辆被点击，传出车辆ID和列表总数
 */
public interface SelectReslut {
    /**
     * Receives vehicleId and the current count of the list.
     */
    void result(String vehicleId, int count);
}
