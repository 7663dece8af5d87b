// Stand-in for the Tencent map's IOverlay: anything put on the map (Marker, Polyline).
package com.tencent.tencentmap.mapsdk.maps.model;

public interface IOverlay {
}
