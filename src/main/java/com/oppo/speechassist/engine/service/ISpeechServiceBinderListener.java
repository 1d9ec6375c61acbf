package com.oppo.speechassist.engine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the speech service. Clients and the service share one process, so a binder
 * handed over is always the local object.
 */
public interface ISpeechServiceBinderListener extends IInterface {
    void onSuccess() throws RemoteException;
    void onLoss(boolean temporary) throws RemoteException;
    void onFree() throws RemoteException;
    void onError(int which) throws RemoteException;

    abstract class Stub extends Binder implements ISpeechServiceBinderListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
