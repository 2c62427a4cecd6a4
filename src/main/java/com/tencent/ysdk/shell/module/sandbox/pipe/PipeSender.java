/*
 * Forwards event codes and their maps to a remote service through a bound IPipeInterface, and
 * binds to that service lazily on the first send. While no interface is connected, events are
 * queued in mEventCache. onServiceConnected flushes the queue in insertion order through
 * sendIPCEvent. onServiceDisconnected clears the interface and the bind flag, so the next send
 * queues its event and binds again.
 */
package com.tencent.ysdk.shell.module.sandbox.pipe;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.tencent.pipe.IPipeInterface;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PipeSender implements ServiceConnection {
    private static final String TAG = "pipe_sandbox";

    /**
     * Becomes true only in onServiceConnected, so every send made before the connection arrives
     * calls bindService again.
     */
    private  boolean mHasBind = false;
    private IPipeInterface mPipeInterface;
    /**
     * Events waiting for a connection, kept in send order as event code and map pairs.
     */
    private List<Pair<Integer, Map>> mEventCache = new ArrayList<>();

    private  static PipeSender sInstance;

    public static PipeSender getInstance() {
        if (sInstance == null) {
            sInstance = new PipeSender();
        }
        return sInstance;
    }

    private void bindService(Context context) {
        Logger.d(TAG, "request bind pipe service");
        Intent intent = new Intent();
        intent.setAction("com.tencent.ysdk.framework.communicate.PipeService");
        intent.setPackage("com.tencent.android.qqdownloader");
        // Registers the shared singleton as the connection, so the callbacks update the same
        // instance that sendIPCEvent reads, whatever instance made the call.
        context.bindService(intent, getInstance(), Context.BIND_AUTO_CREATE);
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.d(TAG, "pipe service has connected");
        mHasBind = true;
        mPipeInterface = IPipeInterface.Stub.asInterface(service);

        // Each cached event now goes through the connected path of sendIPCEvent. It is removed
        // even when sendEvent throws RemoteException, because that exception is logged inside
        // sendIPCEvent.
        if (!mEventCache.isEmpty() && mPipeInterface != null) {
            for (Iterator<Pair<Integer, Map>> iterator = mEventCache.iterator(); iterator.hasNext(); ) {
                Pair<Integer, Map> pair = iterator.next();
                sendIPCEvent(pair.first, pair.second);
                iterator.remove();
            }
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With the interface cleared, later sends are cached; clearing mHasBind makes the next
        // send request a bind again.
        mPipeInterface = null;
        mHasBind = false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sendIPCEvent(int eventCode, Map events) {
        try {
            // A null map is replaced by an empty HashMap, so the remote side and the cache always
            // receive a map.
            if (events == null) {
                events = new HashMap();
            }
            if (mPipeInterface != null) {
                mPipeInterface.sendEvent(eventCode, events);
                Logger.d(TAG, "event : " + eventCode + " has send");
            } else {
                Logger.d(TAG, "service not connect");
                if (!mHasBind) {
                    bindService(YSDKSystem.getInstance().getApplicationContext());
                }
                boolean add = mEventCache.add(new Pair(eventCode, events));
                if(add) {
                    Logger.d(TAG, "event:" + eventCode + " has cached");
                }
            }
        } catch (RemoteException e) {
            Logger.e(TAG, e);
        }
    }
}
