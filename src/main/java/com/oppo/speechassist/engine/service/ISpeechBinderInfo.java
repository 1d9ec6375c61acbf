package com.oppo.speechassist.engine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.oppo.speechassist.engine.info.EngineTypeSet;

/**
 * Binder interface of the speech service. Clients and the service share one process, so a binder
 * handed over is always the local object.
 */
public interface ISpeechBinderInfo extends IInterface {
    int getLevel() throws RemoteException;
    String getName() throws RemoteException;
    boolean isTransient() throws RemoteException;
    EngineTypeSet initType() throws RemoteException;

    abstract class Stub extends Binder implements ISpeechBinderInfo {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
