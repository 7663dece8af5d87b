// Stand-in for AMap navigation's INaviInfoCallback: the navigation page's callback (the app passes null).
package com.amap.api.navi;

public interface INaviInfoCallback {
}
