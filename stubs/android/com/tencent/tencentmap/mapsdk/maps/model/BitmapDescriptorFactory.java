// Stand-in for the Tencent map's BitmapDescriptorFactory: gives the default marker icon.
package com.tencent.tencentmap.mapsdk.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor();
    }
}
