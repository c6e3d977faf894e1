/* Stand-in for the AMap location SDK (a device service, not served): Android's LocationManager gives the fixes. */
package com.amap.api.location;

/**
 * The stand-in always uses every enabled provider, which is what high accuracy asks for.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }
}
