package com.oppo.speechassist.engine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.content.Intent;

/**
 * Binder interface of the speech service. Clients and the service share one process, so a binder
 * handed over is always the local object.
 */
public interface ISpeechServiceBinder extends IInterface {
    boolean bindHandler(ISpeechServiceBinderListener listener) throws RemoteException;
    void startRecognize(Intent param, ISpeechRecognizeListener listener) throws RemoteException;
    void startRecognizeUtilGetResult(Intent param, ISpeechRecognizeListener listener) throws RemoteException;
    void startAwaitingWaked(IAwaitingWakeListener listener) throws RemoteException;
    void startAwaitingWakedWithScene(IAwaitingWakeListener listener, int scene) throws RemoteException;
    void stopAwaitingWaked(IAwaitingWakeListener listener) throws RemoteException;
    void stopRecoginze(ISpeechRecognizeListener listener) throws RemoteException;
    void cancelRecoginze() throws RemoteException;
    void cancelRecognizeNow() throws RemoteException;
    void startSpeak(String content, ISpeechSynthesizerListener listener, Intent param) throws RemoteException;
    void stopSpeak(ISpeechSynthesizerListener listener) throws RemoteException;
    int isSpeaking() throws RemoteException;
    int getRecognizeState() throws RemoteException;
    int isRecording() throws RemoteException;
    int isRecognizing() throws RemoteException;
    int isIdle() throws RemoteException;
    int isAwaitingWake() throws RemoteException;
    void requestRecognizeScene(int scene) throws RemoteException;
    boolean isBound() throws RemoteException;
    void unBindHandler() throws RemoteException;
    void location() throws RemoteException;
    void stopLocation() throws RemoteException;
    void sendNLPText(String content, INLPTextListener listener) throws RemoteException;
    void requestBindOnScreenOff(boolean ifBindOnScreenOff) throws RemoteException;

    abstract class Stub extends Binder implements ISpeechServiceBinder {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
