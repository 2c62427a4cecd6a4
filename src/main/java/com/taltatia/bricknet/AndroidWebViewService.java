/*
 * Manages web-view sessions layered inside one FrameLayout on behalf of native code. Each session
 * is created in one of three tiers, base, a single modal, or overlay, and is kept in static state
 * guarded by s_syncObject, which is also given to each session. After every creation, the UI
 * thread restacks the views so base sessions sit lowest, then the modal, then the overlays, with
 * each tier ordered by ascending priority. setActivity and setFrameLayout must be called, and
 * Initialise must run before any session call, because it creates the lists and the lock.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AndroidWebViewService
{
    private static FrameLayout s_parentLayout = null;

    /**
     * Created in Initialise; synchronizing on it before then throws NullPointerException.
     */
    private static Object s_syncObject = null;

    private static Activity s_activity = null;

    private static final String TAG = AndroidWebViewService.class.getName();

    // The session types
    private static final int TYPE_BASE = 0;
    private static final int TYPE_MODAL = 1;
    private static final int TYPE_OVERLAY = 2;
    
    // The session comparator
    private static SessionComparator s_comparator = null;

    // The base sessions
    private static ArrayList<AndroidWebViewSession> s_baseSessions = null;

    // The modal session
    private static AndroidWebViewSession s_modalSession = null;

    // The overlay sessions
    private static ArrayList<AndroidWebViewSession> s_overlaySessions = null;

    public static void Initialise()
    {
        Log.d(TAG, "Initialising AndroidWebViewService");

        s_syncObject = new Object();
        s_baseSessions = new ArrayList<AndroidWebViewSession>();
        s_overlaySessions = new ArrayList<AndroidWebViewSession>();

        if(s_activity == null)
        {
            Log.e(TAG, "Activity is not set");
        }
    }

    public static void setActivity(Activity activity)
    {
        s_activity = activity;
    }

    public static void setFrameLayout(FrameLayout parentLayout)
    {
        s_parentLayout = parentLayout;
    }

    /**
     * Reports the parent layout's current size in pixels, which is 0 until the layout has been
     * measured.
     */
    public static int GetScreenWidth()
    {
        return s_parentLayout.getWidth();
    }

    public static int GetScreenHeight()
    {
        return s_parentLayout.getHeight();
    }

    /**
     * Returns the display's density scale. For example, a 320 dpi screen gives 2.0, so 100 dp is
     * 200 pixels.
     */
    public static float GetDensity()
    {
        DisplayMetrics dm = new DisplayMetrics();
        s_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        return dm.density;
    }

    /**
     * Returns null without creating anything when a modal session is requested while one already
     * exists. sessionPtr is passed straight to the session.
     */
    public static Object CreateSession(int type, String name, int priority, int sessionPtr)
    {
        Log.d(TAG, "CreateSession: type=" + type + " name=" + name + " priority=" + priority);

        AndroidWebViewSession session;
        synchronized(s_syncObject)
        {
            // Make sure that a modal session is not already running
            if(type == TYPE_MODAL && s_modalSession != null)
            {
                Log.e(TAG, "Can only have one modal session running at once");
                return null;
            }

            // Create the session
            session = new AndroidWebViewSession(s_activity, s_parentLayout, name, priority, sessionPtr);
            // A type other than the three tiers still creates a session, but it joins no list, so
            // reordering never moves it.
            if(type == TYPE_BASE)
            {
                s_baseSessions.add(session);
            }
            else if(type == TYPE_MODAL)
            {
                s_modalSession = session;
            }
            else if(type == TYPE_OVERLAY)
            {
                s_overlaySessions.add(session);
            }
        }

        // Initialise the session
        session.Initialise(s_syncObject);

        // Run on the main thread event queue
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // Reorder the web views
                ReorderWebViews();
            }
        });

        Log.d(TAG, "Session created");

        return session;
    }

    /** Called by a session as it is destroyed, so its slot (the modal one too) is free again. */
    static void RemoveSession(AndroidWebViewSession session)
    {
        synchronized(s_syncObject)
        {
            s_baseSessions.remove(session);
            s_overlaySessions.remove(session);
            if(s_modalSession == session)
            {
                s_modalSession = null;
            }
        }
    }

    public static void ReorderWebViews()
    {
        Log.d(TAG, "ReorderWebViews");

        // Synchronise with the sessions
        synchronized(s_syncObject)
        {
            Log.i(TAG, "doing ReorderWebViews");

            // Create the comparator if necessary
            if(s_comparator == null)
            {
                s_comparator = new SessionComparator();
            }

            // Sort the sessions
            if(s_baseSessions.isEmpty() == false)
            {
                // Collections.sort is stable, so sessions with equal priority keep their creation
                // order.
                Collections.sort(s_baseSessions, s_comparator);
            }

            if(s_overlaySessions.isEmpty() == false)
            {
                Collections.sort(s_overlaySessions, s_comparator);
            }
            
            // Bring base to front first
            for(AndroidWebViewSession ses : s_baseSessions)
            {
                Log.d(TAG, "base session bringing to front: " + ses.GetName() + '-' + ses.GetPriority());
                s_parentLayout.bringChildToFront(ses);
            }

            // Then modal
            if(s_modalSession != null)
            {
                Log.d(TAG, "modal session bringing to front: " + s_modalSession.GetName() + '-' + s_modalSession.GetPriority());
                s_parentLayout.bringChildToFront(s_modalSession);
            }

            // Then overlay
            for(AndroidWebViewSession ses : s_overlaySessions)
            {
                Log.d(TAG, "overlay session bringing to front: " + ses.GetName() + '-' + ses.GetPriority());
                s_parentLayout.bringChildToFront(ses);
            }
        }
    }
    
    // Class used to compare the sessions for priority ordering
    public static class SessionComparator implements Comparator<AndroidWebViewSession>
    {
        /**
         * Orders sessions by ascending priority, so priorities 3 and 7 give -1, and equal
         * priorities give 0.
         */
        @Override
        public int compare(AndroidWebViewSession lhs, AndroidWebViewSession rhs)
        {
            int cmpResult = 0;

            // Get the details
            int lp = lhs.GetPriority();
            int rp = rhs.GetPriority();

            // Compare the priority
            if(lp < rp)
            {
                cmpResult = -1;
            }
            else if(lp == rp)
            {
                 cmpResult = 0;
            }
            else if(lp >  rp)
            {
                 cmpResult = 1;
            }
            
            return cmpResult;
        }
    }
}
