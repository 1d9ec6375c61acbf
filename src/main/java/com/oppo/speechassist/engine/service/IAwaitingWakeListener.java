package com.oppo.speechassist.engine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.oppo.speechassist.engine.info.RecognizeResult;

/**
 * Binder interface of the speech service. Clients and the service share one process, so a binder
 * handed over is always the local object.
 */
public interface IAwaitingWakeListener extends IInterface {
    boolean onError(int error) throws RemoteException;
    boolean onStartAwaitingWaked() throws RemoteException;
    boolean onStopAwaitingWaked() throws RemoteException;
    boolean onWakedSucess(RecognizeResult result) throws RemoteException;

    abstract class Stub extends Binder implements IAwaitingWakeListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
