/*
 * Base type for the handlers the engine drives, plus a registry for one lazily created default
 * handler. IFlySpeechEngine uses the abstract hooks in both directions: it pushes the service in,
 * pulls the recognition and synthesis listeners out, and reports uninit.
 */
package com.oppo.speechassist.engine.service.impl;

import android.content.Context;

import com.iflytek.business.speech.RecognitionListener;
import com.iflytek.business.speech.SpeechServiceUtil;
import com.iflytek.business.speech.SynthesizerListener;
import com.oppo.speechassist.engine.service.SpeechEngineHandler;

abstract public class IFlySpeechEngineHandler implements SpeechEngineHandler {

    public static final int DEFAULT = 1;
    
    private static volatile IFlySpeechEngineHandler defEngineHandler = null;
    private static Object lock = new Object();

    /**
     * Only DEFAULT yields a handler, and any other type returns null. The first call creates the
     * default handler under the lock, and later calls only update its context.
     */
    public static IFlySpeechEngineHandler getInstance(int type, Context context) {
        IFlySpeechEngineHandler engineHandler = null;
        if (type == DEFAULT) {
        	engineHandler = defEngineHandler;
        	if(engineHandler == null){
                synchronized (lock) {
                	engineHandler = defEngineHandler;
                    if (engineHandler == null) {
                        engineHandler = new IFlyDefaultSpeechEngineHandler(context);
                        defEngineHandler = engineHandler;
                    }
                }        		
        	}else{
        		engineHandler.setContext(context);
        	}
        }
        return engineHandler;
    }
    
    public static void removeInstance(int type){
    	if(type == DEFAULT){
    		// The next getInstance for DEFAULT will build a new handler.
    		defEngineHandler = null;
    	}
    }
    
    protected abstract SynthesizerListener getTtsListener();
    
    protected abstract void setService(SpeechServiceUtil service);
    
    protected abstract RecognitionListener getRecognizerListener();
    
    protected abstract void setRecInitCompleted(boolean b);
    
    protected abstract void onUninit();

    protected abstract void setContext(Context context);

}
