package com.oppo.speechassist.engine.service;

public interface SpeechEngineListener {
    void onEngineStop();

    void onEngineStart();
}
