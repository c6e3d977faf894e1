package com.galravio.cloud_comm.bsj.company.net;

/**
 * 车辆被点击，传出类型、车辆ID和车牌
 */
public interface AREmuPlate {
    /**
     * Receives type, vehicleId and plate of the tapped vehicle.
     */
    void content(int type, String vehicleId, String plate);
}
