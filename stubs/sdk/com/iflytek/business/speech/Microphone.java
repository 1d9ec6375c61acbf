package com.iflytek.business.speech;

/**
 * Stand-in for the microphone that the speech engine records from: a run or a test hands it the
 * user's words as text, and the engine that is listening hears them.
 */
public final class Microphone {
    private static SpeechServiceUtil sListening;

    private Microphone() {
    }

    static synchronized void attach(SpeechServiceUtil engine) {
        sListening = engine;
    }

    static synchronized void detach(SpeechServiceUtil engine) {
        if (sListening == engine) {
            sListening = null;
        }
    }

    /**
     * The user says these words. Returns false when no engine is recording.
     */
    public static boolean say(String words) {
        SpeechServiceUtil engine;
        synchronized (Microphone.class) {
            engine = sListening;
        }
        return engine != null && engine.hear(words);
    }
}
