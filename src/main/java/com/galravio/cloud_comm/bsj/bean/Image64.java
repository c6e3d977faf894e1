/*
 * Data holder with a single public img string.
 */
package com.galravio.cloud_comm.bsj.bean;

public class Image64 {
    public String img;
}
