// Stand-in for the Tencent route search's DrivingParam: a driving route request. The road, heading and accuracy
// options are taken and not used: the stand-in's route is a straight line.
package com.tencent.lbssearch.object.param;

public class DrivingParam extends RoutePlanningParam {

    public DrivingParam roadType(RoadType roadType) {
        return this;
    }

    public DrivingParam heading(int heading) {
        return this;
    }

    public DrivingParam accuracy(int accuracy) {
        return this;
    }

    public enum RoadType {
        ON_MAIN_ROAD_BELOW_BRIDGE
    }
}
