/*
 * Publishes itself and a main-thread Handler as statics in onCreate, so getContext returns null
 * before then. attachBaseContext installs MultiDex first so classes in secondary dex files can
 * load.
 */
package com.taltatia.mortar;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.talrator.common.MySDKApplication;

public class MortarApplication extends MySDKApplication {
    private static Application s_context = null;
    public static Handler handler = null;

    public static Application getContext()
    {
        return s_context;
    }


    @Override
    public void onCreate()
    {
        super.onCreate();

        handler = new Handler();
        s_context = this;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
