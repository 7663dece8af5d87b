// Stand-in for the Tencent route search's WalkingParam: a walking route request.
package com.tencent.lbssearch.object.param;

public class WalkingParam extends RoutePlanningParam {
}
