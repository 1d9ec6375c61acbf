package com.prirevik.stream;

import com.prirevik.base.Buffer;

/**
 * Stand-in for the imaging SDK's stream over a Buffer, starting at an offset; writing grows the buffer.
 */
public class BufferStream extends Stream {
    private final Buffer mBuffer;
    private int mPosition;

    public BufferStream(Buffer buffer, int offset) {
        if (buffer == null) throw new NullPointerException("buffer");
        mBuffer = buffer;
        mPosition = offset;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public long getPosition() {
        return mPosition;
    }

    @Override
    public void write(byte[] b, int offset, int len) {
        mBuffer.put(mPosition, b, offset, len);
        mPosition += len;
    }

    @Override
    public void seek(long position) {
        mPosition = (int) position;
    }

    @Override
    public byte[] readAll() {
        byte[] out = new byte[Math.max(0, mBuffer.getSize() - mPosition)];
        mBuffer.get(out, 0, mPosition, out.length);
        mPosition += out.length;
        return out;
    }
}
