// Stand-in for the Tencent map's UiSettings: which controls the map shows.
package com.tencent.tencentmap.mapsdk.maps;

public class UiSettings {
    boolean scaleViewEnabled;
    boolean compassEnabled;
    int compassPaddingX;
    int compassPaddingY;

    public void setScaleViewEnabled(boolean enabled) {
        scaleViewEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setCompassExtraPadding(int x, int y) {
        compassPaddingX = x;
        compassPaddingY = y;
    }
}
