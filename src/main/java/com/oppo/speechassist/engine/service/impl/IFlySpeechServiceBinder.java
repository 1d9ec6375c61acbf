/*
 * Binder stub that serves one client: each call forwards to the shared SpeechServiceBinderManager
 * along with this client's SpeechBinder record, so the manager can tell callers apart. It keeps no
 * state beyond those two references, and all decisions and results come from the manager. As an
 * AIDL stub, its calls from other processes arrive on binder threads, so the manager may receive
 * them concurrently.
 */
package com.oppo.speechassist.engine.service.impl;

import android.content.Intent;
import android.os.RemoteException;

import com.oppo.speechassist.engine.service.IAwaitingWakeListener;
import com.oppo.speechassist.engine.service.INLPTextListener;
import com.oppo.speechassist.engine.service.ISpeechRecognizeListener;
import com.oppo.speechassist.engine.service.ISpeechServiceBinder;
import com.oppo.speechassist.engine.service.ISpeechServiceBinderListener;
import com.oppo.speechassist.engine.service.ISpeechSynthesizerListener;

public class IFlySpeechServiceBinder extends ISpeechServiceBinder.Stub {

    private static final String TAG = "SpeechServiceBinder";

    private SpeechServiceBinderManager mManager;

    private SpeechServiceBinderManager.SpeechBinder mInfo;

    /**
     * The record is shared with the manager, and fields written here, such as the listener, are
     * seen there.
     */
    public IFlySpeechServiceBinder(SpeechServiceBinderManager manager, SpeechServiceBinderManager.SpeechBinder info) {
        this.mManager = manager;
        this.mInfo = info;
    }

    @Override
    public boolean bindHandler(ISpeechServiceBinderListener listener) throws RemoteException {
        // The listener is stored before activation so the manager can reach the client while
        // activating. It stays stored even if activeHandler returns false.
        mInfo.listener = listener;
        return mManager.activeHandler(mInfo);
    }

    @Override
    public void startRecognize(Intent param, ISpeechRecognizeListener listener) throws RemoteException {
        // The listener is passed per call, unlike the binder listener, which lives on the record.
        mManager.startRecognize(param, listener, mInfo);
    }

    @Override
    public void startRecognizeUtilGetResult(Intent param, ISpeechRecognizeListener listener) throws RemoteException {
        mManager.startRecognizeUtilGetResult(param, listener, mInfo);
    }

    @Override
    public void startAwaitingWaked(IAwaitingWakeListener listener) throws RemoteException {
        mManager.startAwaitingWaked(listener, mInfo);
    }

    @Override
    public void startAwaitingWakedWithScene(IAwaitingWakeListener listener, int scene) throws RemoteException {
        mManager.startAwaitingWakedWithScene(listener, scene, mInfo);
    }

    @Override
    public void stopAwaitingWaked(IAwaitingWakeListener listener) throws RemoteException {
        mManager.stopAwaitingWaked(listener, mInfo);
    }

    @Override
    public void stopRecoginze(ISpeechRecognizeListener listener) throws RemoteException {
        mManager.stopRecoginze(listener, mInfo);
    }

    @Override
    public void cancelRecoginze() throws RemoteException {
        // This method and cancelRecognizeNow differ only in the manager method they reach.
        mManager.cancelRecoginze(mInfo);
    }

    @Override
    public void cancelRecognizeNow() throws RemoteException {
        mManager.cancelRecognizeNow(mInfo);
    }

    @Override
    public void startSpeak(String content, ISpeechSynthesizerListener listener, Intent param) throws RemoteException {
        mManager.startSpeak(content, listener, param, mInfo);
    }

    @Override
    public void stopSpeak(ISpeechSynthesizerListener listener) throws RemoteException {
        mManager.stopSpeak(listener, mInfo);
    }

    @Override
    public int isSpeaking() throws RemoteException {
        // Returns an int, not a boolean, as the manager encodes it; the four state queries below
        // do the same.
        return mManager.isSpeaking(mInfo);
    }

    @Override
    public int getRecognizeState() throws RemoteException {
        return mManager.getRecognizeState(mInfo);
    }

    @Override
    public int isRecording() throws RemoteException {
        return mManager.isRecording(mInfo);
    }

    @Override
    public int isRecognizing() throws RemoteException {
        return mManager.isRecognizing(mInfo);
    }

    @Override
    public int isIdle() throws RemoteException {
        return mManager.isIdle(mInfo);
    }

    @Override
    public int isAwaitingWake() throws RemoteException {
        return mManager.isAwaitingWake(mInfo);
    }

    @Override
    public void requestRecognizeScene(int scene) throws RemoteException {
        mManager.requestRecognizeScene(scene, mInfo);
    }

    @Override
    public boolean isBound() throws RemoteException {
        // Reports the manager's view of this record, which bindHandler activates and unBindHandler
        // deactivates.
        return mManager.isActive(mInfo);
    }

    @Override
    public void unBindHandler() throws RemoteException {
        mManager.unActiveHandler(mInfo);
    }

    @Override
    public void location() throws RemoteException {
        Log.d(TAG, "location");
        // Only the location request is logged here; the manager carries it out for this client.
        mManager.location(mInfo);
    }

    @Override
	public void stopLocation() throws RemoteException {
    	Log.d(TAG, "stop location");
    	mManager.stopLocation(mInfo);
	}

	@Override
    public void sendNLPText(String content, INLPTextListener listener) throws RemoteException {
        mManager.sendNLPText(content, listener, mInfo);
    }

	@Override
	public void requestBindOnScreenOff(boolean ifBindOnScreenOff) throws RemoteException {
		Log.d(TAG, "requestBindOnScreenOff "+ifBindOnScreenOff);
		// The flag is logged and then recorded with the manager against this client's record.
		mManager.requestBindOnScreenOff(mInfo, ifBindOnScreenOff);
	}

}
