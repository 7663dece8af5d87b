// Stand-in for the Tencent route search's BicyclingParam: a bicycle route request.
package com.tencent.lbssearch.object.param;

public class BicyclingParam extends RoutePlanningParam {
}
