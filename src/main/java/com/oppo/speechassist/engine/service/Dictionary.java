package com.oppo.speechassist.engine.service;

import java.util.Map;

/**
 * Builds the word lists for the engine's grammars: key 2 holds contact names, key 3 app names.
 */
public interface Dictionary {

    interface DictionaryGenerateListener {
        void onCompleted(Map<Integer, String[]> maps);
    }

    void generate(DictionaryGenerateListener listener, int app, boolean immediate);

    void generate(DictionaryGenerateListener listener, int app);
}
