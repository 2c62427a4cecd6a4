// Stand-in for the MOGA controller SDK (com.bda.controller): the listener the SDK calls.
package com.bda.controller;

public interface ControllerListener {
    void onKeyEvent(KeyEvent event);

    void onMotionEvent(MotionEvent event);

    void onStateEvent(StateEvent event);
}
