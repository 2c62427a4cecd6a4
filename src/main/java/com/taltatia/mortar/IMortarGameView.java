/*
 * Contract a game view implementation must meet: pause and resume, screen size updates, key
 * events, queued runnables, and access to its surface, holder and touch handler.
 */
package com.taltatia.mortar;

import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

interface IMortarGameView
{
    void onPause();
    void onResume();
    void UpdateScreenSize( int w, int h );
    void RegisterKeyEvent( KeyEvent event );
    void queueEvent(java.lang.Runnable r);
    
    SurfaceView getSurfaceView();
    SurfaceHolder getHolder();
    TouchInputHandler getTouchInputHandler();

    void forceLayout();
}
