/*
 * Holds url, title, desc and type strings behind getters only. With no setters or constructor, the
 * private fields stay null unless filled by reflection.
 */
package com.galravio.cloud_comm.bsj.bean;

public class ShareInfo {
    private String url;
    private String title;
    private String desc;
    private String type;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }
}
