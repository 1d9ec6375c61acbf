/*
 * Drives a native-backed task in increments: subclasses supply done, step and abort, and step(int)
 * repeats them until finished or a time budget is spent, returning 1.0 when finished and 0.0
 * otherwise. CommonIterator wraps a native iterator built from an Iterator and reports progress as
 * completed over total iterations, using counters that its native calls fill in.
 */
package com.prirevik.base;

import com.prirevik.caps.Decoder;
import com.prirevik.jni.JniCommonLibLoader;
import com.prirevik.jni.JniLibLoaderSettings;
import com.prirevik.jni.JniPeer;

abstract public class Iterator extends JniPeer {

    // Class initialization
    private static native void nativeClassInit();
    private native void nativeDummy();

    static {
        // The library must be loaded before nativeClassInit, the first native call, or that call
        // fails to link.
        JniCommonLibLoader.loadFromSettings(new JniLibLoaderSettings());
        nativeClassInit();
    }

    // abstract methods
    public abstract boolean done() throws Exception;
    protected abstract float step() throws Exception;
    public abstract void abort();

    public float step(int runTime) throws Exception {
        if (runTime == 0) {
            // Complete with no limit on amount of time allowed.
            complete();
            return 1.0f;
        }

        // runTime counts microseconds; multiplying by a long avoids int overflow, so 500 gives a
        // budget of 500,000 ns.
        long nanosecondsAvailable = runTime * 1000L;

        long startTimeNanoSeconds = System.nanoTime();

        while (true) {
            // Are we done already?
            if (done())
                return 1.0f;

            // At least one step runs whenever the task is not done, even for a negative or tiny
            // budget; 0.0 can come back after the step that finished the task, and the next call
            // then returns 1.0 at once.
            step();

            // Discover how much time has actually been spent on this.
            long nanosecondsSpent = System.nanoTime() - startTimeNanoSeconds;

            // Have we spent a sufficient amount of time on this?
            if (nanosecondsSpent < nanosecondsAvailable)
                continue;

            return 0.0f;
        }
    }

    public void setGranularity(int granularity) {
        // Java level precondition
        if (granularity < 0) {
            throw new IllegalArgumentException();
        }
    }

    public Object getObject() {
        return null;
    }

    private final void complete() throws Exception {
        while (done() == false) {
            step();
        }
    }

    public class CommonIterator extends JniPeer {
        private boolean mIsDone = false;
        private int mIterationCount = -1;
        private int mTotalIterations = -1;

        public CommonIterator(Iterator iter) {
            nativeCreate(iter);
            nativeGetTotalIterations();
        }

        public boolean done() {
            return mIsDone;
        }

        public float step() {
            if (mIsDone) {
                throw new IllegalStateException();
            }

            nativeStep();

            float ret = 0.0f;
            // nativeStep may set mIsDone, which is why it is checked again after the call.
            if (mIsDone) {
                return 1.0f;
            }

            // If the total number of iterations is unknown (not positive),
            // we return 1.0f to be on the safe side.
            if (mTotalIterations <= 0) {
                ret = 1.0f;
            } else {
                nativeGetIterationCount();
                // Example: 3 of 12 iterations gives 0.25; counts past the total are clamped, so 15
                // of 12 gives 1.0.
                ret = ((float)mIterationCount) / ((float)mTotalIterations);
                if (ret > 1.0f)
                    ret = 1.0f;
            }

            return ret;
        }

        /**
         * Calling this more than once reaches nativeAbort only the first time.
         */
        public void abort() {
            if (!mIsDone) {
                nativeAbort();
                mIsDone = true;
            }
        }

        private native void nativeCreate(Iterator iter);
        private native void nativeStep();
        private native void nativeBeginRender(Image image, Decoder decoder);
        private native void nativeGetIterationCount();
        private native void nativeGetTotalIterations();
        private native void nativeAbort();
    }
}
