package com.oppo.speechassist.engine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the speech service. Clients and the service share one process, so a binder
 * handed over is always the local object and asInterface returns it as is.
 */
public interface ISpeechService extends IInterface {
    ISpeechServiceBinder generateSpeechServiceBinder(ISpeechBinderInfo info) throws RemoteException;

    abstract class Stub extends Binder implements ISpeechService {
        private static final String DESCRIPTOR = "com.oppo.speechassist.engine.service.ISpeechService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISpeechService asInterface(IBinder obj) {
            return obj == null ? null : (ISpeechService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
