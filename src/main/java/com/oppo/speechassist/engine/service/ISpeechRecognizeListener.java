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
public interface ISpeechRecognizeListener extends IInterface {
    void onError(int error) throws RemoteException;
    void onStopSpeech() throws RemoteException;
    void onCancel() throws RemoteException;
    void onResults(RecognizeResult result) throws RemoteException;
    void onVolumeChanged(int volume) throws RemoteException;
    void onStartSpeech() throws RemoteException;

    abstract class Stub extends Binder implements ISpeechRecognizeListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
