package com.prirevik.base;

/**
 * Stand-in for the imaging SDK's byte buffer: holds getSize() bytes and grows when a stream writes past
 * its capacity.
 */
public class Buffer {
    private byte[] mData;
    private int mSize;

    public Buffer(byte[] data) {
        mData = data;
        mSize = data.length;
    }

    /** An empty buffer with room for capacity bytes. */
    public Buffer(int capacity) {
        mData = new byte[Math.max(capacity, 1)];
    }

    /** A copy of the remaining bytes of buffer. */
    public Buffer(java.nio.ByteBuffer buffer) {
        mData = new byte[buffer.remaining()];
        buffer.duplicate().get(mData);
        mSize = mData.length;
    }

    public int getSize() {
        return mSize;
    }

    /** Copies len bytes from offset srcOffset of this buffer to dst at dstOffset. */
    public void get(byte[] dst, int dstOffset, int srcOffset, int len) {
        if (srcOffset + len > mSize) {
            throw new IndexOutOfBoundsException("only " + mSize + " bytes held");
        }
        System.arraycopy(mData, srcOffset, dst, dstOffset, len);
    }

    /** Writes len bytes of src at position pos, growing the buffer as needed. */
    public void put(int pos, byte[] src, int offset, int len) {
        if (pos + len > mData.length) {
            byte[] bigger = new byte[Math.max(pos + len, mData.length * 2)];
            System.arraycopy(mData, 0, bigger, 0, mSize);
            mData = bigger;
        }
        System.arraycopy(src, offset, mData, pos, len);
        mSize = Math.max(mSize, pos + len);
    }

    /** The backing array; its first getSize() bytes are the content. */
    public byte[] array() {
        return mData;
    }
}
