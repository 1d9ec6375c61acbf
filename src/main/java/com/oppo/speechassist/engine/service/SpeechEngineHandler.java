package com.oppo.speechassist.engine.service;

import android.content.Intent;

import java.util.Map;

/**
 * The engine operations that the binder manager hands on for the active client.
 */
public interface SpeechEngineHandler {

    /**
     * Called once the recognizer has finished initialising.
     */
    interface InitializeCompletedListener {
        void onInitialize();
    }

    void startAwaitingWaked(IAwaitingWakeListener listener);

    void startAwaitingWaked(IAwaitingWakeListener listener, int scene);

    void stopAwaitingWaked(IAwaitingWakeListener listener);

    void stopRecoginze(ISpeechRecognizeListener listener);

    void cancelRecoginze();

    void cancelRecognizeNow();

    void startRecognize(Intent intent, ISpeechRecognizeListener listener);

    void sendNLPText(String text, INLPTextListener listener);

    void destroy();

    void stopSpeak(ISpeechSynthesizerListener listener);

    void startSpeak(String text, ISpeechSynthesizerListener listener, Intent params);

    boolean isSpeaking();

    int getRecognizeState();

    boolean isRecording();

    boolean isRecognizing();

    boolean isIdle();

    boolean isAwaitingWake();

    void reset();

    void isInitializeCompleted(InitializeCompletedListener listener);

    void updateLexicon(int type);

    void updateLexicon(int type, Map<Integer, String[]> maps);

    void requestRecognizeScene(int scene);
}
