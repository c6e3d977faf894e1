/*
 * Data holder for the sid, loginToken, mask and userId strings.
 */
package com.galravio.cloud_comm.bsj.bean;

public class JpushInfo {
    public String sid;
    public String loginToken;
    public String mask;
    public String userId;
}
