package com.prirevik.stream;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the imaging SDK's stream over a file.
 */
public class FileStream extends Stream {
    public enum Access {
        READ, WRITE
    }

    private final RandomAccessFile mFile;
    private final Access mAccess;

    public FileStream(String path, Access access) throws IOException {
        mAccess = access;
        mFile = new RandomAccessFile(path, access == Access.WRITE ? "rw" : "r");
        if (access == Access.WRITE) {
            mFile.setLength(0);
        }
    }

    @Override
    public boolean isWritable() {
        return mAccess == Access.WRITE;
    }

    @Override
    public long getPosition() {
        try {
            return mFile.getFilePointer();
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public void write(byte[] b, int offset, int len) throws IOException {
        mFile.write(b, offset, len);
    }

    @Override
    public void seek(long position) throws IOException {
        mFile.seek(position);
    }

    @Override
    public byte[] readAll() throws IOException {
        byte[] out = new byte[(int) (mFile.length() - mFile.getFilePointer())];
        mFile.readFully(out);
        return out;
    }

    public void close() throws IOException {
        mFile.close();
    }
}
