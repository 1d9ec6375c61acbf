package com.oppo.speechassist.engine.service;

/**
 * Lifecycle of the speech engine that the service drives.
 */
public interface SpeechEngine {
    void start();

    void stop();

    void dispose();

    void setSpeechEngineListener(SpeechEngineListener listener);

    void setSpeechEngineHandler(SpeechEngineHandler handler);
}
