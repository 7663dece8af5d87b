// Stand-in for AMap navigation's AmapNaviType: the kind of navigation.
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
