// Stand-in for the Tencent map's BitmapDescriptor: a marker's icon.
package com.tencent.tencentmap.mapsdk.maps.model;

public class BitmapDescriptor {
}
