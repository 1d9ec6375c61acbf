/*
 * Keeps the recognition state as one int behind a read-write lock and exposes it through a binder
 * stub. The values 1, 2, 4 and 8 are distinct bits, but only one is held at a time. next steps
 * idle to recording to recognizing and back to idle, and awaiting wake returns to idle. The public
 * lock methods let callers hold the lock across several calls.
 */
package com.oppo.speechassist.engine.service.impl;

import com.oppo.speechassist.engine.service.ISpeechRecognizeState;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class IFlySpeechRecognizeState extends ISpeechRecognizeState.Stub {

    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private ReentrantReadWriteLock.ReadLock readLock = lock.readLock();

    private ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

    // 1 = idle, 2 = recording, 4 = recognizing, 8 = awaiting wake
    private int state;

    public IFlySpeechRecognizeState() {
        state = 1;
    }

    public void readLock() {
        readLock.lock();
    }

    public void readUnlock() {
        readLock.unlock();
    }

    public void writeLock() {
        writeLock.lock();
    }

    public void writeUnlock() {
        writeLock.unlock();
    }

    /**
     * reset and next take no lock themselves, so callers needing atomicity wrap them in writeLock
     * and writeUnlock.
     */
    @Override
    public void reset() {
        state = 1;
    }

    @Override
    public void next() {
        // A value with no case stays unchanged. For example, 2 becomes 4, and 4 goes back to 1.
        switch (state) {
        case 1:
            state = 2;
            break;
        case 2:
            state = 4;
            break;
        case 4:
            state = 1;
            break;
        case 8:
            state = 1;
            break;
        }
    }

    @Override
    public int getState() {
        readLock.lock();
        try {
            return state;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * No range check: a value other than 1, 2, 4 or 8 makes all four is-methods return false.
     * Calling this while holding the read lock blocks, because ReentrantReadWriteLock cannot
     * upgrade a read lock to a write lock.
     */
    public void setState(int s) {
        writeLock.lock();
        try {
            state = s;
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean isRecording() {
        readLock.lock();
        try {
            return state == 2;
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean isRecognizing() {
        readLock.lock();
        try {
            return state == 4;
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean isIdle() {
        readLock.lock();
        try {
            return state == 1;
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean isAwaitingWake() {
        readLock.lock();
        try {
            return state == 8;
        } finally {
            readLock.unlock();
        }
    }

}
