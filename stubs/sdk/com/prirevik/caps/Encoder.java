package com.prirevik.caps;

import com.prirevik.base.Iterator;

/**
 * Stand-in for the imaging SDK's encoder: renders a Session's picture to an output.
 */
public abstract class Encoder {
    protected abstract Iterator render(Session session);
}
