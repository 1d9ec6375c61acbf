package com.oppo.speechassist.engine.service.impl;

import android.content.Context;

import com.oppo.speechassist.engine.info.RecognizeResult;

/**
 * Stand-in for the second-pass semantic parse by a remote web service, which cannot be had here:
 * the result stays as the engine gave it and the parse completes at once.
 */
public class SogouResultParser {
    private SogouNLP.NLPListener mListener;

    public SogouResultParser(Context context) {
    }

    public boolean isRunning() {
        return false;
    }

    public void setListener(SogouNLP.NLPListener listener) {
        mListener = listener;
    }

    public void parse(RecognizeResult result) {
        if (mListener != null) {
            mListener.onCompleted();
        }
    }

    public void cancel() {
    }

    public void destroy() {
        mListener = null;
    }
}
