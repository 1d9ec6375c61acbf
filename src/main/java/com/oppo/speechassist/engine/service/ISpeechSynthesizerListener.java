package com.oppo.speechassist.engine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the speech service. Clients and the service share one process, so a binder
 * handed over is always the local object.
 */
public interface ISpeechSynthesizerListener extends IInterface {
    boolean onStartSynthesize() throws RemoteException;
    boolean onInterrupted() throws RemoteException;
    boolean onCompletedSynthesize() throws RemoteException;

    abstract class Stub extends Binder implements ISpeechSynthesizerListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
