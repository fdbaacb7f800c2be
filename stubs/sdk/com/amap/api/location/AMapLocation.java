/*
 * Stand-in for the AMap location SDK: a location fix with the place names of its address.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String province;
    private final String city;
    private final String district;

    public AMapLocation(Location location, String province, String city, String district) {
        super(location);
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
