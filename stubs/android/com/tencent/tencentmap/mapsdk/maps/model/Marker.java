// Stand-in for the Tencent map's Marker: a point on the map with a title and snippet; remove() takes it off the map.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public class Marker implements IOverlay {
    private final List<Marker> owner;
    private final LatLng position;
    private final String title;
    private String snippet;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public void remove() {
        owner.remove(this);
    }

    public void hideInfoWindow() {
        // 不画信息窗，无需隐藏
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
