package com.iflytek.business.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the speech SDK's recognition callback interface (the engine runs in another APK
 * that cannot be had here).
 */
public interface RecognitionListener extends IInterface {
    void onInit() throws RemoteException;

    void onVolumeGet(int volume) throws RemoteException;

    void onGrammarResult(int grammarId, int errorCode) throws RemoteException;

    void onResult(RecognizerResult result) throws RemoteException;

    void onError(int error) throws RemoteException;

    void onSpeechStart() throws RemoteException;

    void onSpeechEnd() throws RemoteException;

    void onRecordStart() throws RemoteException;

    void onRecordEnd() throws RemoteException;

    void onPartialResult(RecognizerResult result) throws RemoteException;

    abstract class Stub extends Binder implements RecognitionListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
