package com.prirevik.stream;

import java.io.IOException;

/**
 * Stand-in for the imaging SDK's byte stream that decoders read and encoders write.
 */
public abstract class Stream {

    public abstract boolean isWritable();

    public abstract long getPosition();

    /** Writes len bytes of b at the current position. */
    public abstract void write(byte[] b, int offset, int len) throws IOException;

    /** Moves the current position. */
    public abstract void seek(long position) throws IOException;

    /** Reads the bytes from the current position to the end. */
    public abstract byte[] readAll() throws IOException;
}
