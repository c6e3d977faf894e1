/*
 * Data holder with a single public phone string.
 */
package com.galravio.cloud_comm.bsj.bean;

public class PhoneNum {
    public String phone;
}
