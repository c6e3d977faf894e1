package com.galravio.cloud_comm.bsj.company.interfas;

/**
 * 车组被点击，传出车组ID
 */
public interface EmuID {
    /**
     * Receives the groupId of the group that was tapped.
     */
    void state(String groupId);
}
