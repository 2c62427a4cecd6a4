// Stand-in for the MOGA controller SDK (com.bda.controller), a device vendor's SDK that this project can't have.
// No controller service is bound: no controller is connected and every axis reads 0.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public class Controller {
    public static final int STATE_CURRENT_PRODUCT_VERSION = 4;
    public static final int ACTION_VERSION_MOGAPRO = 1;

    private ControllerListener mListener;

    private Controller() {
    }

    public static Controller getInstance(Context context) {
        return new Controller();
    }

    public boolean init() {
        return false;
    }

    public void setListener(ControllerListener listener, Handler handler) {
        mListener = listener;
    }

    public void exit() {
        mListener = null;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public int getState(int state) {
        return 0;
    }

    /** Info 2 is the number of active controllers: none here. */
    public int getInfo(int info) {
        return 0;
    }

    public float getAxisValue(int axis) {
        return 0.0f;
    }
}
