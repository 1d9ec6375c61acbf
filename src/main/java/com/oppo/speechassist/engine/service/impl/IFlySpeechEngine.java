/*
 * Wraps the speech service utility in one shared engine object that other code reaches through
 * createInstance. start builds the service with mInitListener, hands the service to the current
 * handler and loads the cached location. When the service reports that it is initialised, the init
 * listener sets up wake-up and local-grammar recognition and then synthesis. Both use listeners
 * that setSpeechEngineHandler took from the handler, so a handler set after that callback leaves
 * null listeners in the service. stop tears the service down and notifies the engine listener, and
 * dispose only drops the shared reference.
 */
package com.oppo.speechassist.engine.service.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.iflytek.business.speech.RecognitionListener;
import com.iflytek.business.speech.SpeechServiceUtil;
import com.iflytek.business.speech.SynthesizerListener;
import com.oppo.speechassist.engine.service.SpeechEngine;
import com.oppo.speechassist.engine.service.SpeechEngineHandler;
import com.oppo.speechassist.engine.service.SpeechEngineListener;

import java.util.concurrent.CountDownLatch;

public class IFlySpeechEngine implements SpeechEngine {

    private static final String TAG = "SpeechEngine";
    /**
     * Read outside the lock and again inside it in createInstance, so concurrent first calls still
     * end up with a single engine.
     */
    private static volatile IFlySpeechEngine instance = null;
    private static Object lock = new Object();
    private Context mContext;
    private SpeechServiceUtil mService;
    final CountDownLatch mStartCountDown = new CountDownLatch(2);
    /**
     * Guards start and stop so a repeated call of either does nothing until the other has run.
     */
    private boolean mStart;
    private static final String INIT_MSC_ADDRESS_CITY = "北京市";
    private IFlySpeechEngineHandler mSpeechHandler;
    private SynthesizerListener mSynListener;
    private RecognitionListener mRecListener;
    
    /**
     * A null context returns whatever instance exists, which may be null, without creating one. A
     * non-null context creates the engine on the first call, or else replaces the context of the
     * existing engine.
     */
    public static IFlySpeechEngine createInstance(Context context) {
        IFlySpeechEngine engine = instance;
        if (null != context) {
        	if(engine == null){
                synchronized (lock) {
                    engine = instance;
                    if (engine == null){
                        engine = new IFlySpeechEngine(context);
                        instance = engine;
                    }else{
                    	engine.mContext = context;
                    }
                }
        	}else{
        		engine.mContext = context;
        	}
        }
        return engine;
    }

    private IFlySpeechEngine(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    public void start() {
        if (!mStart) {
            Log.d(TAG, "Start speech engine.");
            if(mInitListener == null){
            	Log.e(TAG, "init listener is null");
            }
            // mInitListener is a field initialiser, so it is set at construction and is ready
            // before start can run; its callbacks drive the rest of the setup.
            mService = new SpeechServiceUtil(mContext, mInitListener, new Intent().putExtra("service_log_enable", true));
            // A handler set before start received a null service, so it is given the new one here.
            if (mSpeechHandler != null) {
                mSpeechHandler.setService(mService);
            }
            mStart = true;
            getLocByCacheFile();
        }
    }

    /**
     * Address and City fall back to the default constant, while Latitude, Longitude and Street are
     * applied only when stored, so LocationInfo keeps any earlier values for those. The update
     * time is set to now even when the preferences are empty.
     */
    private void getLocByCacheFile() {
        // load default location.
        SharedPreferences sp = mContext.getSharedPreferences("Location", Context.MODE_PRIVATE);
        String sLatitude = sp.getString("Latitude", null);
        String sLongitude = sp.getString("Longitude", null);
        String sAddress = sp.getString("Address", INIT_MSC_ADDRESS_CITY);
        String sCity = sp.getString("City", INIT_MSC_ADDRESS_CITY);
        String sStreet = sp.getString("Street", null);
        LocationInfo.setCity(sCity);
        LocationInfo.setAddress(sAddress);
        if(sLatitude != null){
        	LocationInfo.setLatitude(sLatitude);
        }
        if(sLongitude != null){
        	LocationInfo.setLongitude(sLongitude);
        }
        if(sStreet != null){
        	LocationInfo.setStreet(sStreet);
        }
        Log.d("parseFileData", "Pos:" + sAddress + "City:" + sCity+ "Street:" + sStreet);

        LocationInfo.setUpdateTime(System.currentTimeMillis());
    }

    @Override
    public void stop() {
        if (mStart) {
            // Recognition and speaking are stopped before destroy. Clearing the field lets the
            // next start build a new service.
            if (mService != null) {
                mService.stopRecognize();
                mService.stopSpeak();
                mService.destroy();
                mService = null;
            }
            // Runs even when mService was already null.
            listener.onEngineStop();
            mStart = false;
        }
    }

    @Override
    public void dispose() {
        // Does not stop the service; the next createInstance with a context builds a fresh engine.
        instance = null;
    }

    /**
     * A no-op default lets stop call the listener without a null check; setSpeechEngineListener
     * ignores null for the same reason.
     */
    private SpeechEngineListener listener = new SpeechEngineListener() {

        @Override
        public void onEngineStop() {

        }

        @Override
        public void onEngineStart() {

        }
    };

    public SpeechEngineListener getSpeechEngineListener() {
        return listener;
    }

    @Override
    public void setSpeechEngineListener(SpeechEngineListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public SpeechEngineHandler getSpeechEngineHandler() {
        return mSpeechHandler;
    }

    @Override
    public void setSpeechEngineHandler(SpeechEngineHandler handler) {
        // Any other handler type is ignored without notice. The cached listeners are what
        // onSpeechInit passes to the service.
        if (handler instanceof IFlySpeechEngineHandler) {
            mSpeechHandler = (IFlySpeechEngineHandler) handler;
            mSpeechHandler.setService(mService);
            mRecListener = mSpeechHandler.getRecognizerListener();
            mSynListener = mSpeechHandler.getTtsListener();
        }
    }

    private final SpeechServiceUtil.ISpeechInitListener mInitListener = new SpeechServiceUtil.ISpeechInitListener() {

        @Override
        public void onSpeechUninit() {
            Log.d(TAG, "Speech uninit...");
            // Relies on a handler having been set.
            mSpeechHandler.setRecInitCompleted(false);
            mSpeechHandler.onUninit();
            mService.stopRecognize();
        }

        @Override
        public void onSpeechInit() {
            Log.d(TAG, "Speech init...");
            Intent recIntent = new Intent();
            Bundle bundle = new Bundle();
            String[] initialIvwFiles = new String[1];
            initialIvwFiles[0] = "ivw/ivModel.LittleAsisstant_Ivw3.mp3";
            // The wake bundle carries one model file, and the local bundle carries five grammar
            // files and a 15000 ms session timeout.
            bundle.putInt("engine_res_type", 259);
            bundle.putStringArray("ivw_files", initialIvwFiles);
            recIntent.putExtra("engine_wake", bundle);

            String[] initialGrammars = new String[5];
            initialGrammars[0] = "aitalk/grammar_main.mp3";
            initialGrammars[1] = "aitalk/grammar_contacts.mp3";
            initialGrammars[2] = "aitalk/grammar_sms.mp3";
            initialGrammars[3] = "aitalk/grammar_select.mp3";
            initialGrammars[4] = "aitalk/grammar_phone_call.mp3";
            bundle = new Bundle();
            bundle.putInt("engine_res_type", 259);
            bundle.putInt("session_timeout", 15000);
            bundle.putStringArray("grammars_files", initialGrammars);
            recIntent.putExtra("engine_local", bundle);

            // A flush is requested until the stored flag says the grammar has been built.
            if (ifNeedBuildGrammar()) {
                recIntent.putExtra("grammars_flush", true);
            } else {
                recIntent.putExtra("grammars_flush", false);
            }
            if(mRecListener == null){
            	Log.w(TAG, "mRecListener is null");
            }
            mService.initRecognitionEngine(mRecListener, recIntent);
            // Synthesis is initialised after recognition, with an empty intent.
            Intent ttsIntent = new Intent();
            mService.initSynthesizerEngine(mSynListener, ttsIntent);
        }

        // When the preference is absent or false, this also sets the global
        // ServiceConfig.LOCAL_GRAMMAR_BUILDING. It never writes the preference and never resets
        // that flag.
        private boolean ifNeedBuildGrammar() {
            boolean ifNeedBuilding = false;
            boolean ifGrammarBuilded = mContext.getSharedPreferences("com.oppo.speechassist.service", Context.MODE_PRIVATE)
                    .getBoolean("local_gramar_builded", false);

            if (!ifGrammarBuilded) {
                Log.d(TAG, "need to build grammar.");
                ifNeedBuilding = true;
                ServiceConfig.LOCAL_GRAMMAR_BUILDING = true;
            } else {
                Log.d(TAG, "no need to build grammar.");
            }
            return ifNeedBuilding;
        }
    };
}
