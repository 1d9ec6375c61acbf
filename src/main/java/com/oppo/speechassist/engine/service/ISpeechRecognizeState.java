package com.oppo.speechassist.engine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the speech service. Clients and the service share one process, so a binder
 * handed over is always the local object.
 */
public interface ISpeechRecognizeState extends IInterface {
    void reset() throws RemoteException;
    void next() throws RemoteException;
    int getState() throws RemoteException;
    boolean isRecording() throws RemoteException;
    boolean isRecognizing() throws RemoteException;
    boolean isIdle() throws RemoteException;
    boolean isAwaitingWake() throws RemoteException;

    abstract class Stub extends Binder implements ISpeechRecognizeState {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
