// Stand-in for the MOGA controller SDK (com.bda.controller): an axis event, with Android's axis numbers.
package com.bda.controller;

public class MotionEvent {
    public static final int AXIS_X = 0;
    public static final int AXIS_Y = 1;
    public static final int AXIS_Z = 11;
    public static final int AXIS_RZ = 14;
    public static final int AXIS_LTRIGGER = 17;
    public static final int AXIS_RTRIGGER = 18;
}
