package com.iflytek.business.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the speech SDK's client of the vendor speech engine (a separate APK with a native
 * recognizer, which cannot be had here). It keeps the lexicons sent to its grammars and the wake
 * words of the loaded wake model (the asset named in "ivw_files", one word a line, the line
 * number being the word's id). It hears the words given to {@link Microphone} while a
 * recognition runs and answers in the SDK's biz_result XML: a wake word gives a "WAKE" result
 * with the word's id; other words are matched against the lexicons (local engine, 1) and else
 * answered by the web engine (16). Every callback is posted to the main looper, as the engine's
 * binder callbacks arrive after the call returns.
 */
public class SpeechServiceUtil {
    private static final String TAG = "SpeechServiceUtil";
    private static final int ENGINE_LOCAL = 1, ENGINE_WEB = 16, ENGINE_WAKE = 256;
    private static final int ERROR_NO_MATCH = 800010;

    public interface ISpeechInitListener {
        void onSpeechInit();

        void onSpeechUninit();
    }

    private interface Callback {
        void run() throws RemoteException;
    }

    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private RecognitionListener mRecListener;
    private SynthesizerListener mSynListener;
    private List<String> mWakeWords = new ArrayList<String>();
    private final Map<String, String[]> mLexicons = new LinkedHashMap<String, String[]>();
    private Intent mSession;
    private volatile boolean mSpeaking;
    private int mUtterance;

    public SpeechServiceUtil(Context context, final ISpeechInitListener listener, Intent params) {
        mContext = context;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeechInit();
            }
        });
    }

    private void post(final Callback callback) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.run();
                } catch (RemoteException e) {
                    Log.w(TAG, "callback failed", e);
                }
            }
        });
    }

    public void initRecognitionEngine(final RecognitionListener listener, Intent params) {
        mRecListener = listener;
        Bundle wake = params.getBundleExtra("engine_wake");
        if (wake != null && wake.getStringArray("ivw_files") != null) {
            mWakeWords = readWords(wake.getStringArray("ivw_files")[0]);
        }
        post(new Callback() {
            public void run() throws RemoteException {
                listener.onInit();
            }
        });
    }

    public void initSynthesizerEngine(final SynthesizerListener listener, Intent params) {
        mSynListener = listener;
        post(new Callback() {
            public void run() throws RemoteException {
                listener.onInit();
            }
        });
    }

    private List<String> readWords(String asset) {
        List<String> words = new ArrayList<String>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(mContext.getAssets().open(asset), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                words.add(line.trim().toLowerCase(Locale.ROOT));
            }
        } catch (IOException e) {
            Log.w(TAG, "no wake model " + asset);
        }
        return words;
    }

    public synchronized void startRecognize(Intent params) {
        mSession = params;
        Microphone.attach(this);
        final RecognitionListener listener = mRecListener;
        post(new Callback() {
            public void run() throws RemoteException {
                listener.onRecordStart();
            }
        });
    }

    public synchronized void stopRecognize() {
        mSession = null;
        Microphone.detach(this);
    }

    /**
     * Ends recording: a recognition that heard nothing reports no match.
     */
    public synchronized void endRecognize() {
        Intent session = mSession;
        stopRecognize();
        if (session != null && session.getIntExtra("engine_type", ENGINE_LOCAL | ENGINE_WEB) != ENGINE_WAKE) {
            final RecognitionListener listener = mRecListener;
            post(new Callback() {
                public void run() throws RemoteException {
                    listener.onRecordEnd();
                    listener.onError(ERROR_NO_MATCH);
                }
            });
        }
    }

    /**
     * The words reach the recording engine. Returns false when nothing records.
     */
    synchronized boolean hear(String words) {
        Intent session = mSession;
        if (session == null) {
            return false;
        }
        final RecognitionListener listener = mRecListener;
        int type = session.getIntExtra("engine_type", ENGINE_LOCAL | ENGINE_WEB);
        if (type == ENGINE_WAKE) {
            String said = words.toLowerCase(Locale.ROOT);
            for (int id = 0; id < mWakeWords.size(); id++) {
                if (!mWakeWords.get(id).isEmpty() && said.contains(mWakeWords.get(id))) {
                    stopRecognize();
                    final RecognizerResult result = new RecognizerResult();
                    result.mEngine = ENGINE_WAKE;
                    result.mContent = "WAKE";
                    result.mXmlDoc = "<biz_result><status>success</status><result><focus>wake</focus>"
                            + "<object><id>" + id + "</id></object></result></biz_result>";
                    post(new Callback() {
                        public void run() throws RemoteException {
                            listener.onResult(result);
                        }
                    });
                    break;
                }
            }
            return true;
        }
        stopRecognize();
        final RecognizerResult result = understand(words, type, session.getStringExtra("web_scene"));
        post(new Callback() {
            public void run() throws RemoteException {
                listener.onRecordEnd();
                if (result == null) {
                    listener.onError(ERROR_NO_MATCH);
                } else {
                    listener.onResult(result);
                }
            }
        });
        return true;
    }

    /**
     * A lexicon item in the words is a local hit (focus from the lexicon, the item in its slot);
     * otherwise the web engine answers with the scene asked for, or "other", and the words as the
     * question. Null when only the local engine runs and nothing matches.
     */
    private RecognizerResult understand(String words, int type, String webScene) {
        String said = words.toLowerCase(Locale.ROOT);
        String slot = null, item = null;
        for (Map.Entry<String, String[]> lexicon : mLexicons.entrySet()) {
            for (String candidate : lexicon.getValue()) {
                if (candidate != null && !candidate.isEmpty() && said.contains(candidate.toLowerCase(Locale.ROOT))
                        && (item == null || candidate.length() > item.length())) {
                    slot = lexicon.getKey().replace("<", "").replace(">", "");
                    item = candidate;
                }
            }
        }
        RecognizerResult result = new RecognizerResult();
        String focus, object;
        if (item != null && (type & ENGINE_LOCAL) != 0) {
            result.mEngine = ENGINE_LOCAL;
            focus = "apps".equals(slot) ? "app" : "contact".equals(slot) ? "contacts" : slot;
            object = "<" + slot + ">" + escape(item) + "</" + slot + ">";
        } else if ((type & ENGINE_WEB) != 0) {
            result.mEngine = ENGINE_WEB;
            focus = webScene != null && !"all".equals(webScene) ? webScene
                    : "apps".equals(slot) ? "app" : "contact".equals(slot) ? "contacts" : "other";
            object = item != null ? "<name>" + escape(item) + "</name>" : "<question>" + escape(words) + "</question>";
        } else {
            return null;
        }
        result.mXmlDoc = "<biz_result><status>success</status><rawtext>" + escape(words) + "</rawtext>"
                + "<result><focus>" + focus + "</focus><object>" + object + "</object><content>"
                + escape(words) + "</content></result></biz_result>";
        return result;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * A typed text goes to the web engine's semantic search, with "search_type" as the scene.
     */
    public void searchText(Intent params) {
        final RecognizerResult result = understand(params.getStringExtra("search_text"), ENGINE_WEB,
                params.getStringExtra("search_type"));
        final RecognitionListener listener = mRecListener;
        post(new Callback() {
            public void run() throws RemoteException {
                listener.onResult(result);
            }
        });
    }

    /**
     * Keeps the items under the lexicon's name (added to it unless "lexicon_flush" replaces it)
     * and reports one built grammar for each engine in "engine_type" (1 local, 16 web).
     */
    public synchronized void updateLexicon(Intent params) {
        String name = params.getStringExtra("local_lexicon_name");
        String[] items = params.getStringArrayExtra("local_lexicon_item");
        if (items == null) {
            items = new String[0];
        }
        String[] old = mLexicons.get(name);
        if (old != null && !params.getBooleanExtra("lexicon_flush", false)) {
            String[] all = new String[old.length + items.length];
            System.arraycopy(old, 0, all, 0, old.length);
            System.arraycopy(items, 0, all, old.length, items.length);
            items = all;
        }
        mLexicons.put(name, items);
        int type = params.getIntExtra("engine_type", ENGINE_LOCAL);
        final RecognitionListener listener = mRecListener;
        for (int engine : new int[] {ENGINE_LOCAL, ENGINE_WEB}) {
            if ((type & engine) != 0) {
                post(new Callback() {
                    public void run() throws RemoteException {
                        listener.onGrammarResult(0, 0);
                    }
                });
            }
        }
    }

    public boolean isSpeaking() {
        return mSpeaking;
    }

    /**
     * Plays the text: the play begins, then completes, unless stopped first.
     */
    public synchronized void speak(String text, Intent params) {
        mSpeaking = true;
        final int utterance = ++mUtterance;
        final SynthesizerListener listener = mSynListener;
        post(new Callback() {
            public void run() throws RemoteException {
                listener.onPlayBeginCallBack();
            }
        });
        post(new Callback() {
            public void run() throws RemoteException {
                synchronized (SpeechServiceUtil.this) {
                    if (utterance != mUtterance || !mSpeaking) {
                        return;
                    }
                    mSpeaking = false;
                }
                listener.onPlayCompletedCallBack(0);
            }
        });
    }

    public synchronized void stopSpeak() {
        if (mSpeaking) {
            mSpeaking = false;
            final SynthesizerListener listener = mSynListener;
            post(new Callback() {
                public void run() throws RemoteException {
                    listener.onInterruptedCallback();
                }
            });
        }
    }

    public void destroy() {
        stopRecognize();
        mSpeaking = false;
    }
}
