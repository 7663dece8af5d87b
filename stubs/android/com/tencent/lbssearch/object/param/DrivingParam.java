// Stand-in for the Tencent route search's DrivingParam: a driving route request with the car's road, heading and
// position accuracy.
package com.tencent.lbssearch.object.param;

public class DrivingParam extends RoutePlanningParam {
    private RoadType roadType;
    private int heading;
    private int accuracy;

    public DrivingParam roadType(RoadType roadType) {
        this.roadType = roadType;
        return this;
    }

    public DrivingParam heading(int heading) {
        this.heading = heading;
        return this;
    }

    public DrivingParam accuracy(int accuracy) {
        this.accuracy = accuracy;
        return this;
    }

    public enum RoadType {
        ON_MAIN_ROAD_BELOW_BRIDGE
    }
}
