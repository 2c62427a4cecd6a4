/*
 * Stand-in for the app-store client's pipe service contract (an AIDL interface of that external
 * app). Only a binder from this process is taken; that client is not part of this game.
 */
package com.tencent.pipe;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IPipeInterface extends IInterface {
    String DESCRIPTOR = "com.tencent.pipe.IPipeInterface";

    void sendEvent(int eventCode, Map events) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IPipeInterface {
        public static IPipeInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // No constructor calls attachInterface in this stub, unlike an AIDL-generated Stub, so
            // Binder.queryLocalInterface gives null even for a binder made from this Stub.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPipeInterface ? (IPipeInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
