/*
 * Drives the iFly SpeechServiceUtil for wake-word listening, recognition, text search and speech
 * synthesis, turning the client's listeners and scene numbers into engine intents. Public requests
 * update a shared IFlySpeechRecognizeState and post messages to mHandler, so start, stop, cancel
 * and search commands reach mService in posting order on the handler's thread. The engine reports
 * back through RecListener and TtsListener, which forward results and errors to whichever client
 * listener is current. Recognition is gated by mRecInitCompleted under mRecInitLock, which covers
 * engine initialisation and any dictionary rebuild; synthesis waits on mLockSynInit until
 * TtsListener.onInit. A request made while the engine reinitialises is kept in mStartRecInfo and
 * replayed from RecListener.onInit.
 */
package com.oppo.speechassist.engine.service.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.iflytek.business.speech.AddressInfo;
import com.iflytek.business.speech.RecognitionListener;
import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.SpeechServiceUtil;
import com.iflytek.business.speech.SynthesizerListener;
import com.oppo.speechassist.engine.info.ModuleType;
import com.oppo.speechassist.engine.info.RecognizeResult;
import com.oppo.speechassist.engine.service.Dictionary;
import com.oppo.speechassist.engine.service.IAwaitingWakeListener;
import com.oppo.speechassist.engine.service.INLPTextListener;
import com.oppo.speechassist.engine.service.ISpeechRecognizeListener;
import com.oppo.speechassist.engine.service.ISpeechSynthesizerListener;
import com.oppo.speechassist.engine.service.ResultParser;
import com.oppo.speechassist.engine.service.SpeechEngineHandler;
import com.oppo.speechassist.utils.Constants;
import com.oppo.speechassist.utils.Utils;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class <code>IFlyDefaultSpeechEngineHandler</code> handles speech recognition,
 * wake-up, text search and synthesis requests through the iFly speech service.
 */
public final class IFlyDefaultSpeechEngineHandler extends IFlySpeechEngineHandler {

    private static final String TAG = "IFlySpeechEngineHandler";
    /**
     * Gates every debug log call in this class; it is public, so other code can read it too.
     */
    public static final boolean DEBUG = true;
    /**
     * Read in innerStartRecognize to fill the "pcm_log" extra; while it is false, every
     * recognition intent carries pcm_log=false.
     */
    private static final boolean PCM_LOG_ENABLED = false;

    /**
     * Captures each run of characters in the class (ASCII a-z, A-Z and the '|' inside the
     * brackets) as group 1, which startSpeak wraps in role tags.
     */
    private static final String PATTERN = "([\\u0061-\\u007a|\\u0041-\\u005a]+)";
    /**
     * the message to start and stop speech recognize
     */
    private static final int START_RECOGNIZE = 1,
            START_AWAITING_WAKE = 2,
            CANCEL_RECOGNIZE = 3,
            STOP_RECOGNIZE = 4,
            STOP_AWAITING_WAKE = 5,
            SEARCH_TEXT = 6,
            INIT_IVW_SCENE = 7;

    /**
     * Milliseconds. innerOnError compares mRecordTime against this; a recording that ended after
     * 450 ms reports ERROR_RECORD_TOO_SHORT instead of the mapped code.
     */
    private static final int MIN_RECORD_TIME = 600;

    /**
     * Extra key set only on the intent that onGrammarResult builds to restart recognition on the
     * "selectgm" grammar.
     */
    private static final String CONTINUOUS_REC = "continuous_rec";

    /**
     * The single recognition state that the client-facing methods, the handler and the engine
     * callbacks all read and write; most entry points act only in the state they check here.
     */
    private final IFlySpeechRecognizeState mSpeechRecognizeState = new IFlySpeechRecognizeState();
    
    /**
     * The client listener for the current recognition. It is replaced on each start and set to
     * null after a RemoteException, so every use checks for null first.
     */
    private ISpeechRecognizeListener mRecListener;

    /**
     * Created once in init and handed to the engine through reInitRecognitionEngine and
     * getRecognizerListener.
     */
    private RecListener mRecognizerListener;
    
    /**
     * Set when a cancel is issued and consumed by the next RecListener.onError, which then returns
     * silently. onRecordStart and onRecordEnd also return early while it is set.
     */
    private volatile boolean mCancelRecognize;
    
    /**
     * mIsSendNLP routes results and errors to mSearchTxtListener instead of mRecListener while a
     * text search runs. mStartRecAfterUpDic makes onGrammarResult start a "selectgm" recognition
     * once the select lexicon upload succeeds.
     */
    private boolean mIsSendNLP, mStartRecAfterUpDic;
    
    private ISpeechSynthesizerListener mSynListener;
    
    private TtsListener mTtsListener;
    
    private INLPTextListener mSearchTxtListener;
    
    /**
     * Builds contact and app word lists. Its results arrive in dListener.onCompleted.
     */
    private final DictionaryManager mDic;
    
    /**
     * Mark which word lists the next dListener.onCompleted may push. Each is cleared after its
     * lexicon is sent.
     */
    private boolean mUpdateApp, mUpdateContacts;
    
    /**
     * The last type passed to updateLexicon. RecListener.onInit and error 800024 reuse it to
     * regenerate the dictionary.
     */
    private int mUpdateDicType;
    
    /**
     * False while the engine initialises or a dictionary rebuild is pending. It is written under
     * mRecInitLock and also read without it in updateLexicon's callers' threads.
     */
    private volatile boolean mRecInitCompleted;
    
    /**
     * The lock to update dictionary
     */
    private final ReentrantLock mRecInitLock = new ReentrantLock();
    
    /**
     * Signalled by setIdleStateFromRecognize; dListener.onCompleted waits on it until recognition
     * and recording have stopped.
     */
    private final Condition mUpdateDicComplete = mRecInitLock.newCondition();
    /**
     * Signalled whenever mRecInitCompleted becomes true; startRecognize waits on it.
     */
    private final Condition mRecInitComplete = mRecInitLock.newCondition();
    /**
     * mLockSynInit guards mSynInitCompleted and is waited on by startSpeak. The other three guard
     * the wake-model reinit flag, the cancel check against onError and onRecordEnd, and
     * mAwaitingWakeListener.
     */
    private final Object mLockSynInit = new Object(), mLockAwaitingWakeReinit = new Object(), 
            mLockCancel = new Object(), mLockAwaitingWakeListener = new Object();

    /**
     * Holds at most one waiter from isInitializeCompleted; it is called once and cleared wherever
     * initialisation completes.
     */
    private SpeechEngineHandler.InitializeCompletedListener mInitCompletedListener;
    
    private IAwaitingWakeListener mAwaitingWakeListener;
    
    /**
     * mReinitAwaitingWake is true between posting INIT_IVW_SCENE and the engine's onInit for the
     * new wake model. While it is set, innerStartAwaitingWaked refuses new requests and onInit
     * skips its normal work.
     */
    private volatile boolean mSynInitCompleted, mReinitAwaitingWake;
    
    /**
     * One instance is reused: updateAddress refreshes its fields in place and exchangeIntent puts
     * it into each web recognition intent.
     */
    private final AddressInfo mAddress = new AddressInfo();
    
    private Context mContext;
    
    private IFlyXmlResultParser mParser;

    /**
     * Created lazily on the first "WAKE" result in checkAwakeAndStartRecognize.
     */
    private ResultParser<RecognizeResult, IFlyXmlWakedResultParser.WakedResultPair> mWakedParser;

    private SogouNLP mSogouNLP;

    private SpeechServiceUtil mService;

    private Pattern mPatternEnWord;
    
    /**
     * Bound to the Looper of the thread that runs the constructor, so all posted recognizer
     * commands run there in FIFO order.
     */
    private final Handler mHandler;

    /**
     * mLastLocUpdateTime stops updateAddress from copying an unchanged location. mRecordTime is
     * the duration of the last recording, written in onRecordEnd.
     */
    private long mLastLocUpdateTime, mRecordTime;

    protected SharedPreferences mSettings;

    /**
     * A pending start request kept so RecListener.onInit can replay it after the engine
     * reinitialises. hasStartRec is cleared in onRecordStart; the awaiting-wake fields are reset
     * to scene 8 once the wake ends or fails.
     */
    private class StartRecInfo {
        private ISpeechRecognizeListener listener;
        private Intent params;
        private boolean hasStartRec;
        private boolean hasStartAwait;
        private IAwaitingWakeListener listenerAW;
        private int wakeScene;
    }

    /**
     * Mutated from client calls and engine callbacks without a lock.
     */
    private StartRecInfo mStartRecInfo = new StartRecInfo();
    
    /**
     * mTtsIntent is built once and its extras are overwritten on each startSpeak. mNlpTextIntent
     * holds the latest text search request.
     */
    private Intent mTtsIntent, mNlpTextIntent;

    /**
     * -1 means no requested scene. Otherwise the value overrides the scene of exactly one
     * following recognition or text search, and is then reset.
     */
    private int mRequstScene = -1;

    /**
     * Wake scene whose model is currently loaded. Starting at 8 lets the first scene-8 wake
     * request skip the model reload.
     */
    private int mSceneAwaitingWake = 8;

    /**
     * mRecSourcePath comes from the "rec_source_path" extra and is forwarded as "source_pcm" on
     * the next start message; innerStartAwaitingWaked clears it.
     */
    private String mIvwScenePath, mRecSourcePath;

    /**
     * Used in place of a null listener in startSpeak and stopSpeak, so TtsListener always has a
     * target; every callback returns false.
     */
    private final ISpeechSynthesizerListener NULL__SYNTHESIZER_LISTENER = 
            new ISpeechSynthesizerListener.Stub() {
        
        @Override
        public boolean onStartSynthesize() throws RemoteException {
            return false;
        }
        
        @Override
        public boolean onInterrupted() throws RemoteException {
            return false;
        }
        
        @Override
        public boolean onCompletedSynthesize() throws RemoteException {
            return false;
        }
    };
    
    /**
     * Must run on a thread with a Looper, because the no-argument Handler constructor binds to the
     * current thread's Looper and throws otherwise.
     */
    protected IFlyDefaultSpeechEngineHandler(Context context) {
      mContext = context;
      // Private preference file; RecListener.onInit records the "local_gramar_builded" flag here.
      mSettings = mContext.getSharedPreferences("com.oppo.speechassist.service", Context.MODE_PRIVATE);
      mHandler = new Handler() {  
            @Override  
            public void handleMessage(Message msg) {  
                switch (msg.what) { 
                // Clears a pending wake-model reinit, then falls through so the recognizer is
                // stopped exactly as for a cancel.
                case STOP_AWAITING_WAKE:
                    synchronized (mLockAwaitingWakeReinit) {
                        if (mReinitAwaitingWake) {
                            mReinitAwaitingWake = false;
                        }
                    }
                    // fall through to stop the recognizer
                case CANCEL_RECOGNIZE:
                    // Without a service the command is dropped and the state reset to 1, so
                    // callers polling isIdle are not left waiting. This return skips
                    // super.handleMessage.
                    if (mService == null) {                        
                        mSpeechRecognizeState.setState(1);
                        return;
                    }
                    // If the session was a wake session, the engine's following error is swallowed
                    // through mCancelRecognize, and the saved wake request is cleared so onInit
                    // will not restart it.
                    mService.stopRecognize();
                    if (mSpeechRecognizeState.isAwaitingWake()) {
                        synchronized (mLockAwaitingWakeListener) {
                            mCancelRecognize = true;
                            if (DEBUG)
                                Log.d(TAG, "onStopAwaitingWaked current listener is " + mAwaitingWakeListener);
                            mSpeechRecognizeState.setState(1);
                            if (mAwaitingWakeListener != null) {
                                // Resetting to scene 8 matches the defaults written in
                                // checkAwakeAndStartRecognize and innerOnError.
                                mStartRecInfo.hasStartAwait = false;
                                mStartRecInfo.listenerAW = null;
                                mStartRecInfo.wakeScene = 8;

                                try {
                                    mAwaitingWakeListener.onStopAwaitingWaked();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    // A dead remote listener is dropped so later callbacks do not
                                    // call it again.
                                    mAwaitingWakeListener = null;
                                }
                            }
                        }
                    }
                    break; 
                case STOP_RECOGNIZE: 
                    if (mService == null) {                        
                        mSpeechRecognizeState.setState(1);
                        return;
                    }
                    // STOP_RECOGNIZE ends the session through endRecognize, while cancel uses
                    // stopRecognize; stopRecoginze posts this only while recording.
                    mService.endRecognize();
                    break;
                case START_RECOGNIZE:
                case START_AWAITING_WAKE:
                    if (mService == null) {                        
                        mSpeechRecognizeState.setState(1);
                        return;
                    }
                    // Both start messages carry a complete engine intent built by
                    // innerStartRecognize, sendAwaitingWakeMsg or onGrammarResult.
                    Intent intent = (Intent) msg.obj;
                    if (null != mRecSourcePath)
                        intent.putExtra("source_pcm", mRecSourcePath);
                    mService.startRecognize(intent);
                    break;
                case SEARCH_TEXT:
                    if (mService == null) {                        
                        mSpeechRecognizeState.setState(1);
                        return;
                    }
                    
                    // A running wake session is ended first, so the search does not compete with
                    // the wake listener.
                    if (mSpeechRecognizeState.isAwaitingWake()) {
                        mService.endRecognize();
                    }
                    
                    // The search listener learns of the start before searchText is called; a
                    // RemoteException drops it.
                    if (mSearchTxtListener != null) {
                        try {
                            mSearchTxtListener.onStart();
                        } catch (RemoteException e) {
                            mSearchTxtListener = null;
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    mService.searchText((Intent) msg.obj);
                    break;
                case INIT_IVW_SCENE:
                    // arg1 carries the wake scene from innerStartAwaitingWaked. The model reload
                    // runs here so it is queued ahead of the START_AWAITING_WAKE message posted
                    // right after it.
                    int scene = msg.arg1;
                    initIvwScene(scene);
                    break;
                }  
                // Reached only through a break; the null-service branches return before this call.
                super.handleMessage(msg);  
            }  
          
      };
      
      // DictionaryManager receives this handler before init creates the parser and listeners.
      mDic = new DictionaryManager(this, context);
      init();
    }
    
    /**
     * Creates the parser, the engine callback objects and the NLP helper. The callbacks exist
     * before setService, so the owner can register them with the service first.
     */
    private void init() {
        mParser = new IFlyXmlResultParser();
        mRecognizerListener = new RecListener();
        mTtsListener = new TtsListener();
        mSogouNLP = new SogouNLP(mContext);
    }

    @Override
    public void startAwaitingWaked(IAwaitingWakeListener listener) {
        if (DEBUG) Log.d(TAG, "start awaiting waked, speech recognize state : " + 
                mSpeechRecognizeState.getState());
        // Scene 8 is the default wake scene; it sends ivw_cm 70 and loads the default wake model.
        innerStartAwaitingWaked(listener, 8);
    }

    /**
     * Unlike startRecognize, this does not wait for initialisation: the request is dropped if the
     * engine is not ready, or if the state is not idle, or if a model reload is pending.
     */
    private void innerStartAwaitingWaked(IAwaitingWakeListener listener, int scene) {
        // Make sure initialize completed
        mRecInitLock.lock();
        try {
            if (!mRecInitCompleted) {
                Log.i(TAG, "rec init not complete, return.");
                return;
            }
        } finally {
            mRecInitLock.unlock();
        }

        // The listener is stored under its lock because checkAwakeAndStartRecognize and
        // innerOnError read it under the same lock on the engine's callback thread.
        if (mSpeechRecognizeState.isIdle() && !mReinitAwaitingWake) {
            mIsSendNLP = false;
            mRecSourcePath = null;
            synchronized (mLockAwaitingWakeListener) {
                mCancelRecognize = false;
                mAwaitingWakeListener = listener;
            }
            // Saved so RecListener.onInit can call this method again with the same listener and
            // scene if the engine reinitialises.
            mStartRecInfo.hasStartAwait = true;
            mStartRecInfo.listenerAW = listener;
            mStartRecInfo.wakeScene = scene;
            // A new scene needs a different wake model. For example, scene 9 after scene 8 sets
            // mSceneAwaitingWake to 9, posts INIT_IVW_SCENE with arg1 9, then posts the start; the
            // following onInit only clears the reinit flag.
            if (mSceneAwaitingWake != scene) {
                mSceneAwaitingWake = scene;
                synchronized (mLockAwaitingWakeReinit) {
                    mReinitAwaitingWake = true;
                    mHandler.sendMessage(
                            Message.obtain(mHandler, INIT_IVW_SCENE, mSceneAwaitingWake, 0));
                    sendAwaitingWakeMsg(mSceneAwaitingWake);
                }
            } else {
                sendAwaitingWakeMsg(scene);
            }
        }
    }

    /**
     * Sets the state before posting, so a second caller already sees a non-idle state and returns.
     */
    private void sendAwaitingWakeMsg(int scene) {
        Intent intent = new Intent();

        // The default scene 8 gets an ivw_cm value of 70 and every other scene 20.
        if (8 == scene) {
            intent.putExtra("ivw_cm", 70);
        } else {
            intent.putExtra("ivw_cm", 20);
        }

        intent.putExtra("engine_type", 256);
        mSpeechRecognizeState.setState(8);
        mHandler.sendMessage(Message.obtain(mHandler, START_AWAITING_WAKE, intent));
    }

    @Override
    public void startAwaitingWaked(IAwaitingWakeListener listener, int scene) {
        if (DEBUG) Log.d(TAG, "start awaiting waked, speech recognize state : " +
                mSpeechRecognizeState.getState());
        if (DEBUG) Log.d(TAG, "start awaiting waked with scene.");
        innerStartAwaitingWaked(listener, scene);
    }

    /**
     * Scenes 9 and 10 each have their own model file; any other scene, including 8, uses the
     * default model.
     */
    private void initIvwScene(int scene) {
        switch (scene) {
            case 9:
                mIvwScenePath = "ivw/ivModel.MutiCamera_Ivw3.mp3";
                break;
            case 10:
                mIvwScenePath = "ivw/ivModel_AccRej.mp3";
                break;
            default:
                mIvwScenePath = "ivw/ivModel.LittleAsisstant_Ivw3.mp3";
        }

        reInitRecognitionEngine(mIvwScenePath);
    }

    /**
     * Reinitialises both engines in one call: "engine_wake" carries the chosen wake file and
     * "engine_local" carries the five local grammar files with a 15000 session timeout.
     * grammars_flush is false.
     */
    private void reInitRecognitionEngine(String iFlyScenePath) {
        Intent recIntent = new Intent();

        Bundle ivwBundle = new Bundle();
        String res_files[] = {iFlyScenePath};
        ivwBundle.putInt("engine_res_type", 259);
        ivwBundle.putStringArray("ivw_files", res_files);
        recIntent.putExtra("engine_wake", ivwBundle);

        String grammar_files[] = {"aitalk/grammar_main.mp3",
                "aitalk/grammar_contacts.mp3",
                "aitalk/grammar_sms.mp3", "aitalk/grammar_select.mp3", "aitalk/grammar_phone_call.mp3"};

        Bundle recBundle = new Bundle();
        recBundle.putInt("engine_res_type", 259);
        recBundle.putInt("session_timeout", 15000);
        recBundle.putStringArray("grammars_files", grammar_files);
        recIntent.putExtra("engine_local", recBundle);
        recIntent.putExtra("grammars_flush", false);
        // Only logs; the engine is given mRecognizerListener, not mRecListener.
        if (null == mRecListener) {
            Log.w(TAG, "mRecListener is null");
        }

        mService.initRecognitionEngine(mRecognizerListener, recIntent);
    }

    /**
     * Acts only in the awaiting-wake state. The passed listener, which may be null as in reset,
     * replaces the current one, so onStopAwaitingWaked goes to the caller.
     */
    @Override
    public void stopAwaitingWaked(IAwaitingWakeListener listener) {
        if (DEBUG) Log.d(TAG, "stop awaiting waked, speech recognize state : " + 
                mSpeechRecognizeState.getState());
        if (mSpeechRecognizeState.isAwaitingWake()) {
            synchronized(mLockAwaitingWakeListener) {
                mAwaitingWakeListener = listener;
            }
            // Clearing the flag here and in the handler keeps a reinit started earlier from making
            // the next onInit return early.
            synchronized (mLockAwaitingWakeReinit) {
                mReinitAwaitingWake = false;
                mHandler.sendMessage(Message.obtain(mHandler, STOP_AWAITING_WAKE));
            }
        }
    }

    @Override
    public void stopRecoginze(ISpeechRecognizeListener listener) {
        if (DEBUG) Log.d(TAG, "stop recognize, speech recognize state : " + 
                mSpeechRecognizeState.getState());
        // Outside recording, no engine call is made; the listener still gets onStopSpeech
        // directly, so the caller receives its callback either way.
        if (mSpeechRecognizeState.isRecording()) {
            if (DEBUG) Log.d(TAG, "ifly engine stop recoginze.");
            mHandler.sendMessage(Message.obtain(mHandler, STOP_RECOGNIZE));
        } else {
            if (listener != null) {
                try {
                    listener.onStopSpeech();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }            
        }
    }

    @Override
    public void cancelRecoginze() {
        innerCancelRecoginze(false);
    }

    @Override
    public void cancelRecognizeNow() {
        innerCancelRecoginze(true);
    }

    /**
     * Blocks the caller until initialisation completes. Each pass reports onError(65543) before
     * waiting, so a caller woken without completion hears it again. await releases mRecInitLock,
     * letting onInit or onGrammarResult take it and signal.
     */
    @Override
    public void startRecognize(Intent outIntent, ISpeechRecognizeListener listener) {
        Log.i(TAG, "start recognize.");
        mRecInitLock.lock();
        try {
            while (!mRecInitCompleted) {
                if (DEBUG) Log.d(TAG, "recognizer init not completed.");
                try {
                    listener.onError(65543);
                    // An interrupt is only logged; the loop keeps waiting until mRecInitCompleted
                    // is true.
                    mRecInitComplete.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (DEBUG) Log.d(TAG, "recognizer init completed start recognize");
            // Clears any stale cancel flag so the new session's first onError is delivered. The
            // start is built while the lock is still held.
            mCancelRecognize = false;
            innerStartRecognize(outIntent, listener);
        } finally {
            mRecInitLock.unlock();
        }
    }

    @Override
    public void sendNLPText(String text, INLPTextListener listener) {
        if (DEBUG) Log.d(TAG, "send nlp text, speech recognize state : " + 
                mSpeechRecognizeState.getState());
        // Text search starts only from idle; otherwise the call is ignored without a callback.
        if (mSpeechRecognizeState.isIdle()) {
            int scene;
            mIsSendNLP = true;
            mCancelRecognize = false;
            mSearchTxtListener = listener;
        
            boolean isRequestScene = false;
            if (mRequstScene != -1) {
                isRequestScene = true;
                if (DEBUG) Log.d(TAG, "search text request scene : " + mRequstScene);
            }
            
            // A requested scene is used once and reset. The default scene 5 falls to the "all"
            // search type in setIFlyWebScene.
            if (isRequestScene) {
                scene = mRequstScene;
                mRequstScene = -1;
            } else {
                scene = 5;
            }
            
            mNlpTextIntent = new Intent();
            mNlpTextIntent.putExtra("search_text", text);            
            setIFlyWebScene(scene, mNlpTextIntent, true);

            // State 4 is set before posting, so a concurrent start sees a non-idle state.
            mSpeechRecognizeState.setState(4);
            mHandler.sendMessage(Message.obtain(mHandler, SEARCH_TEXT, mNlpTextIntent));
        }
    }
    
    /**
     * Runs only from idle, and posts START_RECOGNIZE only when exchangeIntent returns true. A
     * missing "engine_type" extra means type 3, which sets both local and web scenes.
     */
    private void innerStartRecognize(Intent outIntent, ISpeechRecognizeListener listener) {
        try {
            if (DEBUG) Log.d(TAG, "start recognize, speech recognize state : " + 
                mSpeechRecognizeState.getState());
            if (mSpeechRecognizeState.isIdle()) {
                mIsSendNLP = false;
                Intent intent = new Intent();
                int type = outIntent.getIntExtra("engine_type", 3);
                if (exchangeIntent(outIntent, intent, type, listener)) {
                    if (PCM_LOG_ENABLED) {
                        intent.putExtra("pcm_log", true);
                    } else {
                        intent.putExtra("pcm_log", false);
                    }
                    // The state and the saved request are recorded before posting, so a concurrent
                    // onInit can replay the same intent and listener.
                    mSpeechRecognizeState.setState(2);
                    mStartRecInfo.hasStartRec = true;
                    mStartRecInfo.listener = listener;
                    mStartRecInfo.params = intent;
                    if (DEBUG) Log.d(TAG, "ifly engine start recoginze.");
                    mRecListener = listener;
                    mHandler.sendMessage(Message.obtain(mHandler, START_RECOGNIZE, intent));
                }
            }
            
        } catch (Exception e) {
            
            e.printStackTrace();
        }
        
    }

    /**
     * Copies options from the client intent into the engine intent and returns whether recognition
     * may start now. Example: type 3, scene 6, network up gives engine_type 17, local_result_score
     * 55, local_scene "wrapct", web_scene "contacts" and parser module CONTACTS.
     */
    private boolean exchangeIntent(Intent exIntent, Intent intent, 
            int type, ISpeechRecognizeListener listener) {
        
        // The location is refreshed before mAddress is put into the intent for types 2 and 3.
        updateAddress();
        
        int scene;
        mRecSourcePath = exIntent.getStringExtra("rec_source_path");
        // Voice activity timing values for every type.
        intent.putExtra("vad_end_time", 1500);
        intent.putExtra("vad_front_time", 6000);
        
        boolean isRequestScene = false;
        if (mRequstScene != -1) {
            isRequestScene = true;
            if (DEBUG) Log.d(TAG, "start rec request scene : " + mRequstScene);
        }
        
        if (isRequestScene) {
            scene = mRequstScene;
            mRequstScene = -1;
        } else {
            scene = exIntent.getIntExtra("scene_type", 5);
        }
        
        // Reset so a later result uses ModuleType.NULL unless setIFlyLocalScene sets a module;
        // type 2 never calls it, so web-only results stay NULL and onResult skips NLP.
        mParser.setModuleType(ModuleType.NULL); 
        
        switch (type) {
        case 1:
            // Scene 3 first uploads the select lexicon and returns false, so no start is posted
            // here. The state and listener are set so onGrammarResult's later START_RECOGNIZE
            // finds them.
            if (needUpdateDictionary(exIntent, scene)) {
                mSpeechRecognizeState.setState(2);
                if (DEBUG) Log.d(TAG, "Ifly engine start recoginze.");
                mRecListener = listener;
                return false;
            }
            intent.putExtra("engine_type", 1);
            intent.putExtra("local_result_score", 42);
            setIFlyLocalScene(scene, intent);
            break;
        case 2:
            intent.putExtra("engine_type", 16);
            intent.putExtra("addr_info", mAddress);
            setIFlyWebScene(scene, intent, false);
            break;
        case 3:
            intent.putExtra("engine_type", 17);
            intent.putExtra("addr_info", mAddress);
            // The local result score is 42 when there is no network and 55 when there is.
            if (!Utils.getNetworkConnectState(mContext)) {
                intent.putExtra("local_result_score", 42);
            } else {
                intent.putExtra("local_result_score", 55);
            }
            setIFlyLocalScene(scene, intent);
            setIFlyWebScene(scene, intent, false);
            break;
        // An unknown type returns false, so innerStartRecognize posts nothing and the state stays
        // idle.
        default:
            return false;
        }
        return true;
    }

    /**
     * Only scene 3 needs an upload: the "engine_lexicon" strings become the "<select>" lexicon of
     * the "selectgm" grammar. The call goes to mService directly, not through the handler.
     */
    private boolean needUpdateDictionary(Intent outIntent, int scene) {
        boolean needUpdate = true;
        switch (scene) {
        case 3:
            String[] list = outIntent.getStringArrayExtra("engine_lexicon");
            Intent lexiconIntent = new Intent();
            lexiconIntent.putExtra("engine_type", 1);
            lexiconIntent.putExtra("local_lexicon_name", "<select>");
            lexiconIntent.putExtra("local_lexicon_item", list);
            lexiconIntent.putExtra("grammars_names", new String[] {"selectgm"});
            mStartRecAfterUpDic = true;
            mService.updateLexicon(lexiconIntent);
            break;
        default:
            needUpdate = false;
            break;
        }
        return needUpdate;
    }

    /**
     * Copies LocationInfo into the shared mAddress only when its update time is newer than the
     * last copy, and returns whether it did.
     */
    private boolean updateAddress() {
        boolean ret = false;
        long locUpdateTime = LocationInfo.getUpdateTime();
        if (locUpdateTime > mLastLocUpdateTime) {
            ret = true;
            String addrStr = LocationInfo.getAddress();
            mAddress.setAddressName(addrStr);
            mAddress.setCity(LocationInfo.getCity());
            mAddress.setStreet(LocationInfo.getStreet());
            mAddress.setLongtitude(LocationInfo.getLongitude());
            mAddress.setLatitude(LocationInfo.getLatitude());
            mLastLocUpdateTime = locUpdateTime;
            if (DEBUG) Log.d(TAG, "need udpate location : " + addrStr);
        }
        return ret;
    }

    /**
     * Maps the client scene to a local grammar name and, for four scenes, a parser module. Scene 7
     * and the default leave the module at the NULL set by exchangeIntent.
     */
    private void setIFlyLocalScene(int scene, Intent intent) {
        String iFlyScene;
        switch (scene) {
        case 1:
            iFlyScene = "app";
            mParser.setModuleType(ModuleType.APP);
            break;
        case 6:
            iFlyScene = "wrapct";
            mParser.setModuleType(ModuleType.CONTACTS);
            break;
        case 4:
            iFlyScene = "smsgm";
            mParser.setModuleType(ModuleType.SMS);
            break;
        case 2:
            iFlyScene = "phcall";
            mParser.setModuleType(ModuleType.TELEPHONE);
            break;
        case 7:
            iFlyScene = "sms.irf";
            break;
        default:
            iFlyScene = "maingm";
        }
        
        intent.putExtra("local_scene", iFlyScene);
    }

    /**
     * Uses the same scene numbers as the local mapping; the value goes under "search_type" for
     * text search and "web_scene" for recognition.
     */
    private void setIFlyWebScene(int scene, Intent intent, boolean isSearchText) {
        String iFlyScene;
        
        switch (scene) {
        case 1:
            iFlyScene = "app";
            break;
        case 6:
            iFlyScene = "contacts";
            break;
        case 4:
            iFlyScene = "message";
            break;
        case 2:
            iFlyScene = "telephone";
            break;
        default:
            iFlyScene = "all";
        }
        
        if (isSearchText) {
            intent.putExtra("search_type", iFlyScene);
        } else {            
            intent.putExtra("web_scene", iFlyScene);
        }
    }

    /**
     * Under mLockCancel, so onError and onRecordEnd see mCancelRecognize consistently. Cancelling
     * is skipped in awaiting-wake and idle states; a wake session is stopped through
     * stopAwaitingWaked.
     */
    private void innerCancelRecoginze(boolean isNow) {
        if (DEBUG) Log.d(TAG, "cancel recognize, speech recognize state : " + 
                mSpeechRecognizeState.getState());
        synchronized (mLockCancel) {
            if ((isNow || mSpeechRecognizeState.isRecognizing()) &&
                    !mSpeechRecognizeState.isAwaitingWake() && !mSpeechRecognizeState.isIdle()) {
                mHandler.sendMessage(Message.obtain(mHandler, CANCEL_RECOGNIZE));
                // Set so the error the engine raises for the stopped session is swallowed once in
                // onError.
                mCancelRecognize = true;
                mSogouNLP.cancel();
                if (DEBUG) Log.d(TAG, "Cancel recoginze success.");
                // The state goes back to idle at once, without waiting for the engine, and waiters
                // on mUpdateDicComplete are signalled.
                setIdleStateFromRecognize();
                try {
                    // A running text search gets onCancel; otherwise the recognition listener
                    // does. A RemoteException drops whichever listener was called.
                    if (mIsSendNLP && mSearchTxtListener != null) {
                        mSearchTxtListener.onCancel();
                        mIsSendNLP = false;
                    } else if (mRecListener != null) {
                        mRecListener.onCancel();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    if (mIsSendNLP) {                        
                        mSearchTxtListener = null;
                        mIsSendNLP = false;
                    } else {
                        mRecListener = null;
                    }
                }
            }
        }
    }

    /**
     * True in either the recognizing or the recording state; startSpeak uses this to avoid
     * speaking over an active recognition.
     */
    private boolean innerIsRecoginzing() {
        return mSpeechRecognizeState.isRecognizing() || mSpeechRecognizeState.isRecording();
    }

    /**
     * Receives every recognizer callback from the engine. It tracks whether the current session is
     * a wake session and how many grammar callbacks a dictionary update still expects.
     */
    private class RecListener extends RecognitionListener.Stub {
        
        /**
         * mIsAwaitingWake chooses the wake path in onResult and innerOnError. mFirst lets onInit
         * check for an unfinished dictionary update only once.
         */
        private boolean mIsAwaitingWake, mFirst = true;

        /**
         * Incremented by dListener.onCompleted (2 for contacts, 1 for apps) and decremented by
         * each onGrammarResult during an update.
         */
        private int mLocalGrammarCount;

        private boolean mUpdateDic;
        
        private long mRecordStartTime;

        private boolean mHasRecordEndTime;

        /**
         * Runs after each engine initialisation. It either completes initialisation right away or
         * starts a dictionary rebuild that completes later in onGrammarResult or dListener.
         */
        public void onInit() throws RemoteException {
            Log.i(TAG, "RecognitionListener | onInit......");
            
            synchronized (mLockAwaitingWakeReinit) {
                // A wake-model swap from innerStartAwaitingWaked already queued its start message,
                // so this onInit only clears the flag and returns, skipping the dictionary checks.
                if (mReinitAwaitingWake) {
                    Log.i(TAG, "onInit reinit awaiting wake " + mReinitAwaitingWake);
                    mReinitAwaitingWake = false;
                    return;
                }
            }

            mRecInitLock.lock();
            try {
                boolean isFirst = mFirst;
                // While local grammar building is flagged, a pending updateLexicon type starts a
                // rebuild; the built flag is then saved to preferences and the global flag
                // cleared, so this branch runs once.
                if (ServiceConfig.LOCAL_GRAMMAR_BUILDING) {
                    if (mUpdateDicType > 0) {
                        Log.i(TAG, "onInit update dic type " + mUpdateDicType);
                        mRecInitCompleted = false;
                        mDic.generate(dListener, mUpdateDicType);
                        mUpdateDic = true;
                    }

                    mSettings.edit().putBoolean("local_gramar_builded", true).commit();
                    ServiceConfig.LOCAL_GRAMMAR_BUILDING = false;
                } else if (isFirst) {
                    // On the first init only, an update left unfinished before is redone with type
                    // 1, which covers contacts and apps.
                    if (mDic.notCompletedLastUpdate()) {
                        Log.i(TAG, "onInit last update dic not completed.");
                        mRecInitCompleted = false;
                        mDic.generate(dListener, 1);
                        mUpdateDic = true;
                    }   
                    mFirst = false;
                }
                Log.i(TAG, "update Dic " + mUpdateDic + " init completed listener " + mInitCompletedListener);
                // With no rebuild pending, initialisation is complete. A waiting init listener
                // takes priority over replaying a saved recognition, which takes priority over a
                // saved wake request; at most one of these happens.
                if (!mUpdateDic) {
                    mRecInitCompleted = true;
                    if (mInitCompletedListener != null) {
                        mInitCompletedListener.onInitialize();
                        mInitCompletedListener = null;
                    } else if (mStartRecInfo.hasStartRec) {
                        Log.i(TAG, "start rec info, has start rec.");
                        mStartRecInfo.hasStartRec = false;
                        mRecListener = mStartRecInfo.listener;
                        mHandler.sendMessage(Message.obtain(mHandler, START_RECOGNIZE, mStartRecInfo.params));
                    } else if (mStartRecInfo.hasStartAwait) {
                        Log.i(TAG, "start rec info, has start awaiting wake.");
                        innerStartAwaitingWaked(mStartRecInfo.listenerAW, mStartRecInfo.wakeScene);
                    }
                    // Wakes every startRecognize blocked in await, and each then rechecks
                    // mRecInitCompleted.
                    mRecInitComplete.signalAll();
                    mDic.registerObserver();
                }
            } finally {
                mRecInitLock.unlock();
            }
        }

        public void onVolumeGet(int volume) throws RemoteException {
            if (mRecListener != null) {
                try {
                    mRecListener.onVolumeChanged(volume);
                } catch (RemoteException e) {
                    mRecListener = null;
                }
            }
        }

        @Override
        public void onGrammarResult(int grammarId, int errorCode) throws RemoteException {
            if (DEBUG) Log.d(TAG, "RecognitionListener | onGrammarResult errorCode " + errorCode
                    + " " + mUpdateDic);
            mRecInitLock.lock();
            try {
                if (mUpdateDic) {
                    --mLocalGrammarCount;
                    if (mLocalGrammarCount == 0) {
                        mDic.setUpdateState(3);
                        if (mInitCompletedListener != null) {
                            mInitCompletedListener.onInitialize();
                            mInitCompletedListener = null;
                        }
                        mRecInitCompleted = true;
                        mRecInitComplete.signalAll();
                        mDic.registerObserver();
                        mUpdateDic = false;
                        return;
                    }
                }
            } finally {
                mRecInitLock.unlock();
            }
            // Reached when no update finished on this callback. A successful select-lexicon upload
            // from needUpdateDictionary starts local recognition on "selectgm" with score 12 and
            // continuous_rec; a failure only clears the pending start.
            if (mStartRecAfterUpDic && errorCode == 0) {
                mStartRecAfterUpDic = false;
                Intent intent = new Intent();
                intent.putExtra("engine_type", 1);
                intent.putExtra("local_result_score", 12);
                intent.putExtra("local_scene", "selectgm");
                intent.putExtra(CONTINUOUS_REC, true);
                mHandler.sendMessage(Message.obtain(mHandler, START_RECOGNIZE, intent));
            } else if (errorCode != 0) {
                mStartRecAfterUpDic = false;
            }
        }

        /**
         * A wake session that is not a text search only checks for the wake word. Otherwise the
         * result is parsed, optionally sent through NLP, and delivered to the search or
         * recognition listener.
         */
        public void onResult(RecognizerResult result) throws RemoteException {
            if (DEBUG) Log.d(TAG, "RecognitionListener | onResults");
            
            if (mIsAwaitingWake && !mIsSendNLP) {
                checkAwakeAndStartRecognize(result);
            } else {
                mCancelRecognize = false;
                final RecognizeResult[] results = mParser.parse(result);
                final boolean resultFound = results != null && results.length > 0;
                int engineType;
                
                // Engine 16 is the web-only engine type set in exchangeIntent; its results are
                // tagged engine type 2, and any other engine is tagged 1.
                if (result.mEngine == 16) {
                    engineType = 2;
                } else {
                    engineType = 1;
                }
                
                // Both paths set idle first and deliver only the first parsed result. onError
                // passes it unchanged, while onCompleted marks it source 1 for a text search or 2
                // for recognition.
                SogouNLP.NLPListener listener = new SogouNLP.NLPListener() {
                    
                    public void onError() {
                        setIdleStateFromRecognize();
                        try {
                            if (resultFound) {
                                if (mIsSendNLP && mSearchTxtListener != null) {
                                    mSearchTxtListener.onResults(results[0]);
                                    mIsSendNLP = false;
                                } else if (mRecListener != null) {
                                    mRecListener.onResults(results[0]);
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            if (mIsSendNLP) {
                                mSearchTxtListener = null;
                                mIsSendNLP = false;
                            } else {
                                mRecListener = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An unexpected exception is reported as Constants.ERROR_ACTION
                            // through the same routing as engine errors.
                            innerOnError(Constants.ERROR_ACTION, mIsAwaitingWake);
                        }
                    }

                    public void onCompleted() {
                        setIdleStateFromRecognize();
                        try {
                            if (resultFound) {
                                if (mIsSendNLP && mSearchTxtListener != null) {
                                    results[0].setSourceType(1);
                                    mSearchTxtListener.onResults(results[0]);
                                    mIsSendNLP = false;
                                } else if (mRecListener != null) {
                                    results[0].setSourceType(2);
                                    mRecListener.onResults(results[0]);
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            if (mIsSendNLP) {
                                mSearchTxtListener = null;
                                mIsSendNLP = false;
                            } else {
                                mRecListener = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            innerOnError(Constants.ERROR_ACTION, mIsAwaitingWake);
                        }
                    }

                    public void onCancel() {

                    }
                };
                
                // With nothing parsed, the listener still gets a null result, so the client is not
                // left waiting.
                if (!resultFound) {
                    setIdleStateFromRecognize();
                    if (mIsSendNLP && mSearchTxtListener != null) {
                        mSearchTxtListener.onResults(null);
                        mIsSendNLP = false;
                    } else if (mRecListener != null) {
                        mRecListener.onResults(null);
                    }
                    
                } else {
                    results[0].setEngineType(engineType);
                    // NLP is tried only for a known module with the network up. If it is skipped
                    // or sendNLP returns false, onCompleted runs at once on this thread.
                    if (ModuleType.NULL.equals(results[0].getType()) || 
                            !Utils.getNetworkConnectState(mContext) || 
                                !mSogouNLP.sendNLP(results[0], listener)) {
                        listener.onCompleted();
                    }
                }
                
                
            }
        }

        /**
         * The first error after a cancel is consumed and dropped. Otherwise a wake session is
         * marked so innerOnError routes to the wake listener, the state goes idle and the code is
         * mapped.
         */
        public void onError(int type) throws RemoteException {
            if (DEBUG) Log.d(TAG, "RecognitionListener | onError error: " + type);
            synchronized (mLockCancel) {
                if (mCancelRecognize) {
                    mCancelRecognize = false;
                    return;
                }
            }
            
            if (mSpeechRecognizeState.isAwaitingWake()) {
                synchronized (mLockAwaitingWakeListener) {
                    mIsAwaitingWake = true;
                }
            }
            mCancelRecognize = false;
            setIdleStateFromRecognize();
            innerOnError(type, mIsAwaitingWake);
        }
        
        public void onSpeechStart() throws RemoteException {
            if (DEBUG) Log.d(TAG, "RecognitionListener | onSpeechStart");
        }

        public void onSpeechEnd() throws RemoteException {
            if (DEBUG) Log.d(TAG, "RecognitionListener | onSpeechEnd");
        }

        /**
         * While a cancel is pending, nothing happens and the flag stays set for onError. Clearing
         * hasStartRec stops onInit from replaying a request that has already started recording.
         */
        public void onRecordStart() throws RemoteException {
            if (DEBUG) Log.d(TAG, "RecognitionListener | onRecordStart");
            if (mCancelRecognize) {
                if (DEBUG) Log.d(TAG, "onRecordStart canceled recognize");
            } else {
                mStartRecInfo.hasStartRec = false;
                if (mSpeechRecognizeState.isAwaitingWake()) {
                    synchronized (mLockAwaitingWakeListener) {
                        mIsAwaitingWake = true;
                        if (DEBUG)
                            Log.d(TAG, "onStartAwaitingWaked current listener is " 
                                    + mAwaitingWakeListener);
                        if (mAwaitingWakeListener != null) {
                            try {
                                mAwaitingWakeListener.onStartAwaitingWaked();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                mAwaitingWakeListener = null;
                            } catch (Exception e) {
                                Log.w(TAG, e.getMessage());
                            }
                        }
                    }
                } else {
                    // A normal session records its start time and clears the end flag, so
                    // innerOnError measures only this recording.
                    mIsAwaitingWake = false;
                    mSpeechRecognizeState.setState(2);
                    mRecordStartTime = System.currentTimeMillis();
                    mHasRecordEndTime = false;
                    if (mRecListener != null) {
                        try {
                            mRecListener.onStartSpeech();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mRecListener = null;
                        } catch (Exception e) {
                            Log.e("onBeginningOfSpeech failed.", e);
                        }
                    }
                }
            }
        }

        /**
         * Ignored after a cancel. Otherwise the state moves to 4 and the recording length is
         * stored for the too-short check in innerOnError.
         */
        public void onRecordEnd() throws RemoteException {
            if (DEBUG) Log.d(TAG, "RecognitionListener | onRecordEnd");
            synchronized (mLockCancel) {
                if (mCancelRecognize) {
                    if (DEBUG) Log.d(TAG, "onEndOfSpeech canceled recognize");
                    return;
                }
            }

            mSpeechRecognizeState.setState(4);
            mRecordTime = System.currentTimeMillis() - mRecordStartTime;
            mHasRecordEndTime = true;
            if (mRecListener != null) {
                try {
                    mRecListener.onStopSpeech();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mRecListener = null;
                } catch (Exception e) {
                    Log.e("onEndOfSpeech failed.", e);
                }
            }
        }
        
        /**
         * The state returns to 1 for any wake result. Only content "WAKE" clears the saved wake
         * request and parses the result with the scene whose model was loaded.
         */
        private void checkAwakeAndStartRecognize(RecognizerResult result) throws RemoteException {
            int scene;
            scene = mSceneAwaitingWake;

            mSpeechRecognizeState.setState(1);

            if ("WAKE".equals(result.mContent)) {
                Log.d("jdoe", "awake\u2026\u2026");
                mStartRecInfo.hasStartAwait = false;
                mStartRecInfo.listenerAW = null;
                mStartRecInfo.wakeScene = 8;
                if (mAwaitingWakeListener != null) {
                    if (mWakedParser == null) {
                        mWakedParser = new IFlyXmlWakedResultParser();
                    }
                    IFlyXmlWakedResultParser.WakedResultPair params = 
                            new IFlyXmlWakedResultParser.WakedResultPair();
                    params.result = result;
                    params.scene = scene;
                    
                    RecognizeResult recResult = mWakedParser.parse(params);
                    
                    // The listener is checked again under its lock because stopAwaitingWaked or
                    // reset can replace or clear it on another thread.
                    synchronized (mLockAwaitingWakeListener) {
                        if (mAwaitingWakeListener != null) {
                            try {
                                mAwaitingWakeListener.onWakedSucess(recResult);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                mAwaitingWakeListener = null;
                            }
                        }
                    }
                }
            }
        }

        public void onPartialResult(RecognizerResult result)
                throws RemoteException {
            if (DEBUG) Log.d(TAG, "RecognitionListener | onPartialResult "
                    + result.mXmlDoc);
        }

        /**
         * Maps engine error codes onto client codes; codes not listed become 65538, and 65542
         * passes through unchanged. A recording that ended under MIN_RECORD_TIME overrides the
         * mapped code, except for 800001.
         */
        private void innerOnError(int errType, boolean isAwaitingWake) {
            boolean isEarlyEnd = mHasRecordEndTime? mRecordTime < MIN_RECORD_TIME : false;
            boolean unaccessService = false;
            switch (errType) {
            case 12000:
            case 10114:
            case 800008:
            case 801009:
            case 800004:
            case 10214:
                errType = 65537;
                break;
            case 800010:
            case 10118:
            case 800012:
                errType = 65538;
                break;
            case 800001:
                isEarlyEnd = false;
                errType = 65541;
                break;
            case 800013:
            case 800022:
            case 800021:
            case 800003:
                errType = 65539;
                break;
            // This code also marks initialisation incomplete and rebuilds the dictionary with the
            // last type, then reports 65540 like the codes after it.
            case 800024:
                mRecInitLock.lock();
                try {
                    mRecInitCompleted = false;
                    mDic.generate(dListener, mUpdateDicType, true);
                    mUpdateDic = true;
                } finally {
                    mRecInitLock.unlock();
                }
                // fall through
            case 13000:
            case 800006:
            case 800007:
            case 800011:
            case 801007:
            case 800014:
            case 800016:
            case 800018:
            case 800019:
            case 800020:
            case 800025:
                errType = 65540;
                break;
            // 65542 is also raised by onUninit. It keeps the saved wake request, so a later onInit
            // can restart awaiting wake.
            case 65542:
                unaccessService = true;
                break;
            // Also stops the recognizer directly on this callback thread, not through the handler.
            case 800026:
                errType = 65540;
                mService.stopRecognize();
                break;
            default:
                errType = 65538;
            }

            if (isEarlyEnd) {
                errType = Constants.ERROR_RECORD_TOO_SHORT;
            }

            // A text search gets the error first; a wake session gets it next, under the listener
            // lock; otherwise it goes to the recognition listener.
            if (mIsSendNLP && mSearchTxtListener != null) {
                try {
                    mSearchTxtListener.onError(errType);
                    mIsSendNLP = false;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mSearchTxtListener = null;
                    mIsSendNLP = false;
                } catch (Exception e) {
                    Log.e("search onError failed.", e);
                }
            } else if (isAwaitingWake && !mIsSendNLP) {
                synchronized (mLockAwaitingWakeListener) {
                    if (mAwaitingWakeListener != null) {                            
                        Log.i(TAG, "error, state is awaiting wake " + unaccessService);
                        try {
                            if (!unaccessService) {
                                mStartRecInfo.hasStartAwait = false;
                                mStartRecInfo.listenerAW = null;
                                mStartRecInfo.wakeScene = 8;
                            }
                            mAwaitingWakeListener.onError(errType);
                        } catch (RemoteException e) {
                            Log.e("awaiting onError failed.", e);
                            mAwaitingWakeListener = null;
                        }
                    }
                }
            } else if (mRecListener != null) {
                try {
                    mRecListener.onError(errType);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mRecListener = null;
                } catch (Exception e) {
                    Log.e("onError failed.", e);
                }
            }
        }
    }
    
    
    @Override
    public void setService(SpeechServiceUtil service) {
        // Must be set before any handler message or speech call; the handler checks for null, but
        // the other direct mService calls do not.
        mService = service;
    }
    
    /**
     * Besides returning the state to 1, this wakes one waiter in dListener.onCompleted, which then
     * rechecks that recognition and recording have stopped.
     */
    private void setIdleStateFromRecognize() {
        if (DEBUG) Log.d(TAG, "set idle state");
        mSpeechRecognizeState.setState(1);
        mRecInitLock.lock();
        try {
            mUpdateDicComplete.signal();
        } finally {
            mRecInitLock.unlock();
        }
    }

    /**
     * Unregisters the dictionary observer before tearing down the NLP helper and the service.
     */
    @Override
    public void destroy() {
        if (DEBUG) Log.d(TAG, "destroy.");
        mDic.unregisterObserver();
        mSogouNLP.destroy();
        mService.destroy();
    }

    @Override
    public void stopSpeak(ISpeechSynthesizerListener listener) {
        if (DEBUG) Log.d(TAG, "stopSpeak, " + "Thread name: " + Thread.currentThread().getName());
        
        // The listener is swapped only when something is speaking, so the interrupt callback from
        // stopSpeak reaches the caller or the no-op stub.
        if (mService.isSpeaking()) {
            mSynListener = listener == null ? NULL__SYNTHESIZER_LISTENER : listener;
            mService.stopSpeak();
        }
    }

    @Override
    public void startSpeak(String text, ISpeechSynthesizerListener listener, Intent params) {
        if (DEBUG) Log.d(TAG, "startSpeak, " + "Thread name: " + Thread.currentThread().getName());
        
        // Blocks until TtsListener.onInit sets mSynInitCompleted; the loop rechecks after each
        // wake.
        synchronized (mLockSynInit) {
            while (!mSynInitCompleted) {
                if (DEBUG) Log.d(TAG, "synthesizer init not completed.");
                try {
                    mLockSynInit.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (DEBUG) Log.d(TAG, "synthesizer init completed.");
        }
        
        
        // Awaiting wake does not block speech, but any other recognizing or recording state makes
        // the request return silently, as a null text does.
        boolean isRecognizing = !mSpeechRecognizeState.isAwaitingWake() && innerIsRecoginzing();
        
        if (isRecognizing) {
            return;
        }
        
        if (text == null) {
            return;
        }
        
        // Any current utterance is stopped first, so its interrupt callback still goes to the old
        // mSynListener before it is replaced.
        if (mService.isSpeaking()) {
            mService.stopSpeak();
        }
        
        mSynListener = listener == null ? NULL__SYNTHESIZER_LISTENER : listener;
        // Built once with its fixed type extra; setTtsParams then overwrites the stream and role
        // on every call.
        if (mTtsIntent == null) {
            mTtsIntent = new Intent();
            mTtsIntent.putExtra("type", 4097);
        }
        setTtsParams(params);
        if (mPatternEnWord == null) {
            mPatternEnWord = Pattern.compile(PATTERN);
        }

        // Wrap latin words with role tags so they are spoken by the English voice
        Matcher matcher = mPatternEnWord.matcher(text);
        boolean find = false;
        StringBuffer sb = null;
        String matchStr = null;
        // The role used for matched Latin runs is 9, or 4 when the configured voice role is 24.
        int en_role = 9;
        if (ServiceConfig.ROLE_VOICE == 24) {
            en_role = 4;
        }
        // The replacement string is built once on the first match, with $1 as the matched run.
        // Example: role 3 and text "打开 WiFi" become "打开 [m9]WiFi[m3]".
        while (matcher.find()) {
            if (matchStr == null) {
                sb = new StringBuffer();
                matchStr = "[m" + en_role + "]$1[m" + ServiceConfig.ROLE_VOICE + "]";
                find = true;
            }

            matcher.appendReplacement(sb, matchStr);
        }

        // With no match the text is sent unchanged; both paths add the "[x0]" prefix.
        if (find) {
            matcher.appendTail(sb);
            mService.speak("[x0]" + sb.toString(), mTtsIntent);
        } else {
            mService.speak("[x0]" + text, mTtsIntent);
        }
    }

    /**
     * Without params the stream is AudioManager.STREAM_MUSIC, which is also the default when
     * params lack "stream_type". The role is sent as a string.
     */
    private void setTtsParams(Intent params) {
        // Both values are written on every call, so a call without params resets the previous
        // stream and role.
        int stream = AudioManager.STREAM_MUSIC;
        int role = ServiceConfig.ROLE_VOICE;
        if (params != null) {
            stream = params.getIntExtra("stream_type", AudioManager.STREAM_MUSIC);
            role = params.getIntExtra("role_voice", ServiceConfig.ROLE_VOICE);
        }
        mTtsIntent.putExtra("stream", stream);
        mTtsIntent.putExtra("role_cn", Integer.toString(role));
    }

    @Override
    public boolean isSpeaking() {
        return mService.isSpeaking();
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public int getRecognizeState() {
        return mSpeechRecognizeState.getState();
    }

    @Override
    public boolean isRecording() {
        return mSpeechRecognizeState.isRecording();
    }

    @Override
    public boolean isRecognizing() {
        return mSpeechRecognizeState.isRecognizing();
    }

    @Override
    public boolean isIdle() {
        return mSpeechRecognizeState.isIdle();
    }
    
    @Override
    public boolean isAwaitingWake() {
        return mSpeechRecognizeState.isAwaitingWake();
    }

    /**
     * Listeners are cleared before stopping, so callbacks raised by the stop calls reach no
     * client. A wake session is stopped with a null listener, any other non-idle state is
     * cancelled at once, and stopRecognize is then called in every case.
     */
    @Override
    public void reset() {
        if (DEBUG) Log.d(TAG, "reset");
        mSynListener = null;
        mRecListener = null;
        synchronized (mLockAwaitingWakeListener) {
            mAwaitingWakeListener = null;
        }
        mService.stopSpeak();
        synchronized (mLockAwaitingWakeReinit) {
            if (mReinitAwaitingWake) {
                mReinitAwaitingWake = false;
            }
        }
        if (mSpeechRecognizeState.isAwaitingWake()) {
            stopAwaitingWaked(null);
        } else if (!mSpeechRecognizeState.isIdle()) {
            cancelRecognizeNow();
        }
        mService.stopRecognize();
    }

    /**
     * Clears any pending wake-model reinit, then, if a session is active, injects error 65542
     * through the normal onError path. That error is swallowed if a cancel is still pending.
     */
    @Override
    public void onUninit() {
        synchronized (mLockAwaitingWakeReinit) {
            if (mReinitAwaitingWake) {
                mReinitAwaitingWake = false;
            }
        }
        if (!mSpeechRecognizeState.isIdle()) {
            try {
                mRecognizerListener.onError(65542);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards synthesizer events to mSynListener, which is never null after a startSpeak or
     * stopSpeak.
     */
    private class TtsListener extends SynthesizerListener.Stub {

        @Override
        public void onProgressCallBack(int progress) throws RemoteException {
        }

        @Override
        public void onPlayCompletedCallBack(int errorCode) throws RemoteException {
            if (DEBUG) Log.d(TAG, "onPlayCompletedCallBack, " + "Thread name: " + Thread.currentThread().getName());
            if (mSynListener != null) {
                mSynListener.onCompletedSynthesize();
            }
        }

        @Override
        public void onInterruptedCallback() throws RemoteException {
            if (DEBUG) Log.d(TAG, "onInterruptedCallback, " + "Thread name: " + Thread.currentThread().getName());
            // The interrupt is forwarded only after a 300 ms pause on the callback thread; an
            // interrupt during the pause is ignored.
            try {
                TimeUnit.MILLISECONDS.sleep(300L);
            } catch (InterruptedException e) {
            }
            if (mSynListener != null) {
                mSynListener.onInterrupted();
            }
        }
        
        @Override
        public void onPlayBeginCallBack() throws RemoteException {
            if (DEBUG) Log.d(TAG, "onPlayBeginCallBack, " + "Thread name: " + Thread.currentThread().getName());
            if (mSynListener != null) {
                mSynListener.onStartSynthesize();
            }
        }

        @Override
        public void onInit() throws RemoteException {
            if (DEBUG) Log.d(TAG, "synthesizer init completed. ");
            // Sets the flag and wakes every startSpeak blocked on mLockSynInit.
            synchronized (mLockSynInit) {
                mSynInitCompleted = true;
                mLockSynInit.notifyAll();
            }
        }
    }

    @Override
    public RecognitionListener getRecognizerListener() {
        return mRecognizerListener;
    }
    
    @Override
    public SynthesizerListener getTtsListener() {
        return mTtsListener;
    }

    /**
     * Calls the listener at once if initialisation is complete; otherwise stores it, replacing any
     * earlier one, for whichever path completes initialisation next.
     */
    @Override
    public void isInitializeCompleted(SpeechEngineHandler.InitializeCompletedListener listener) {
       mRecInitLock.lock();
       try {
           if (mRecInitCompleted) {
               listener.onInitialize();
           } else {
               mInitCompletedListener = listener;
           }
       } finally {
           mRecInitLock.unlock();
       }
    }

    @Override
    public void updateLexicon(int type) {
        mRecInitLock.lock();
        try {
            mUpdateDicType = type;
            switch (type) {
            case 3:
                mUpdateApp = true;
                break;
            case 2:
                mUpdateContacts = true;
                break;
            case 1:
                mUpdateContacts = true;
                mUpdateApp = true;
                break;
            }
            // A rebuild starts only on a ready engine outside local grammar building; otherwise
            // the stored type is used by the next onInit while building is flagged.
            if (mRecInitCompleted && !ServiceConfig.LOCAL_GRAMMAR_BUILDING) {
                mDic.generate(dListener, type);
                mRecognizerListener.mUpdateDic = true;
            }
        } finally {
            mRecInitLock.unlock();
        }
    }

    /**
     * Receives generated word lists: key 2 holds contacts and key 3 apps. A list is pushed only if
     * its update flag is set and the list is present.
     */
    private final Dictionary.DictionaryGenerateListener dListener = 
            new Dictionary.DictionaryGenerateListener() {
        
        @Override
        public void onCompleted(Map<Integer, String[]> maps) {
            Log.d(TAG, "Dictionary generate completed. ");
            String[] listContacts = maps.get(2);
            String[] listApps = maps.get(3);
            boolean contacts = mUpdateContacts && listContacts != null;
            boolean apps = mUpdateApp && listApps != null;
            mRecInitLock.lock();
            try {
                // During an update with something to push, initialisation is marked incomplete and
                // the upload waits for recognition and recording to stop. await fully releases the
                // reentrant lock, even when updateLexicon(int, Map) already holds it.
                if (mRecognizerListener != null && mRecognizerListener.mUpdateDic) {
                    if (contacts || apps) {
                        mRecInitCompleted = false;
                        while (mSpeechRecognizeState.isRecognizing() || mSpeechRecognizeState.isRecording()) {
                            Log.i(TAG, "update dictionary but is not idle");
                            try {
                                mUpdateDicComplete.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i(TAG, "update dictionary become idle");
                        if (contacts) {
                            // Adds the number of onGrammarResult callbacks that must arrive before
                            // initialisation completes.
                            mRecognizerListener.mLocalGrammarCount += 2;
                        }
                        if (apps) {
                            mRecognizerListener.mLocalGrammarCount++;
                        }
                    } else {
                        // Nothing to push, so the update finishes here: state 3, waiters
                        // signalled, and no lexicon sent.
                        Log.i(TAG, "not need update dictionary. " + (mInitCompletedListener != null));
                        if (mInitCompletedListener != null) {                        
                            mInitCompletedListener.onInitialize();
                            mInitCompletedListener = null;
                        }
                        mRecInitCompleted = true;
                        mRecInitComplete.signalAll();
                        mRecognizerListener.mUpdateDic = false;
                        mDic.setUpdateState(3);
                        return;
                    }
                }
                
            } finally {
                mRecInitLock.unlock();
            }

            // Runs after the lock is released. Contacts go to four grammars with a flush, apps to
            // "maingm" only, and each flag is cleared after its upload.
            mDic.setUpdateState(2);
            if (contacts) {
                String[] listNames = {"maingm", "wrapct", "smsgm", "phcall"};
                Intent lexiconIntent = new Intent();
                lexiconIntent.putExtra("engine_type", 17);
                lexiconIntent.putExtra("local_lexicon_name", "<contact>");
                lexiconIntent.putExtra("lexicon_flush", true);
                lexiconIntent.putExtra("local_lexicon_item", listContacts);
                lexiconIntent.putExtra("grammars_names", listNames);
                mService.updateLexicon(lexiconIntent);
                mUpdateContacts = false;
            }
            if (apps) {
                String[] listNames = {"maingm"};
                Intent lexiconIntent = new Intent();
                lexiconIntent.putExtra("engine_type", 1);
                lexiconIntent.putExtra("local_lexicon_name", "<apps>");
                lexiconIntent.putExtra("local_lexicon_item", listApps);
                lexiconIntent.putExtra("grammars_names", listNames);
                lexiconIntent.putExtra("lexicon_flush", true);
                mService.updateLexicon(lexiconIntent);
                mUpdateApp = false;
            }
        }
        
    };

    /**
     * Same marking as updateLexicon(int), but the caller supplies the word lists, so
     * dListener.onCompleted is called synchronously under the lock with update state 1 set first.
     */
    @Override
    public void updateLexicon(int type, Map<Integer, String[]> maps) {
        mRecInitLock.lock();
        try {
            mUpdateDicType = type;
            switch (type) {
            case 3:
                mUpdateApp = true;
                break;
            case 2:
                mUpdateContacts = true;
                break;
            case 1:
                mUpdateContacts = true;
                mUpdateApp = true;
                break;
            }
            if (mRecInitCompleted && !ServiceConfig.LOCAL_GRAMMAR_BUILDING) {
                mRecognizerListener.mUpdateDic = true;
                mDic.setUpdateState(1);
                dListener.onCompleted(maps);
            }
        } finally {
            mRecInitLock.unlock();
        }
    }

    @Override
    public void requestRecognizeScene(int scene) {
        // Not synchronised; the next exchangeIntent or sendNLPText consumes the value and resets
        // it to -1.
        mRequstScene = scene;
        if (DEBUG) Log.d(TAG, "request scene : " + mRequstScene);
    }

    /**
     * Only stores the flag under the lock; it does not signal mRecInitComplete or call the init
     * listener.
     */
    @Override
    protected void setRecInitCompleted(boolean isCompleted) {
        Log.i(TAG, "set init completed " + isCompleted);
        mRecInitLock.lock();
        try {
            mRecInitCompleted = isCompleted;
        } finally {
            mRecInitLock.unlock();
        }
    }
}
