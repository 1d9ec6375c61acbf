package com.prirevik.caps;

import com.prirevik.base.Iterator;

/**
 * Stand-in for the imaging SDK's session: a decoder (the picture) that filters change and encoders render.
 */
public class Session {
    private final Decoder mDecoder;

    public Session(Decoder decoder) {
        if (decoder == null) throw new NullPointerException("decoder");
        mDecoder = decoder;
    }

    public Decoder getDecoder() {
        return mDecoder;
    }

    public Iterator render(Encoder encoder) {
        return encoder.render(this);
    }
}
