/*
 * Data holder for a latitude and longitude as boxed Doubles, null when unset.
 */
package com.galravio.cloud_comm.bsj.bean;

public class LocationInfo {
    public Double lat;
    public Double lon;
}
