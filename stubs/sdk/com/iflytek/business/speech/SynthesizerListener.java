package com.iflytek.business.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the speech SDK's synthesis callback interface.
 */
public interface SynthesizerListener extends IInterface {
    void onProgressCallBack(int progress) throws RemoteException;

    void onPlayCompletedCallBack(int errorCode) throws RemoteException;

    void onInterruptedCallback() throws RemoteException;

    void onPlayBeginCallBack() throws RemoteException;

    void onInit() throws RemoteException;

    abstract class Stub extends Binder implements SynthesizerListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
