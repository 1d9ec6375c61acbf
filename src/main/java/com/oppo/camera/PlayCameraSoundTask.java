/*
 * Plays the camera shutter sound on its own looper thread, so callers do not wait for playback.
 * The constructor starts the thread, which builds its Handler and then signals mLock.
 * playCameraSound posts a play request only once that handler exists. finishSoundThread waits for
 * the handler, drops pending plays and queues a quit ahead of everything else.
 */
package com.oppo.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class PlayCameraSoundTask {
    private static final int MSG_PLAY_CAMERA_SOUND = 0;
    private static final int MSG_PLAY_CAMERA_SOUND_QUIT = 1;
    private final BurstSoundTask mBurstSoundTask = new BurstSoundTask();
    private final Object mLock = new Object();

    private class BurstSoundTask extends Thread {
        /**
         * Volatile because the sound thread writes it and callers on other threads read it without
         * a lock.
         */
        private volatile MyHandler mSoundHandler;

        private class MyHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PLAY_CAMERA_SOUND:
                        // Sound plays only when the shared sound object exists and the sound
                        // setting is exactly "on".
                        if (Camera.mOppoCameraSound != null && "on".equals(Camera.cameraSound)) {
                            Camera.mOppoCameraSound.playSound(0);
                        }
                        break;
                    case MSG_PLAY_CAMERA_SOUND_QUIT:
                        Looper.myLooper().quit();
                        break;
                }
            }
        }

        @Override
        public void run() {
            setName("sound Looper thread");
            Looper.prepare();
            mSoundHandler = new MyHandler();
            // Wakes finishSoundThread if it is already waiting for the handler.
            synchronized (mLock) {
                mLock.notifyAll();
            }
            Looper.loop();
        }
    }

    public PlayCameraSoundTask() {
        mBurstSoundTask.start();
    }

    public void playCameraSound() {
        // Requests made before the looper thread has built its handler are dropped, not queued.
        if (mBurstSoundTask != null && mBurstSoundTask.mSoundHandler != null) {
            Message msg = mBurstSoundTask.mSoundHandler.obtainMessage(MSG_PLAY_CAMERA_SOUND, 0);
            mBurstSoundTask.mSoundHandler.sendMessage(msg);
        }
    }

    public void finishSoundThread() {
        if (mBurstSoundTask.isAlive()) {
            if (mBurstSoundTask.mSoundHandler == null) {
                synchronized (mLock) {
                    try {
                        while (mBurstSoundTask.mSoundHandler == null) {
                            mLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    };
                }
            }
            // Clearing queued plays and posting the quit at the front of the queue ends the loop
            // without playing sounds that are still waiting.
            mBurstSoundTask.mSoundHandler.removeMessages(MSG_PLAY_CAMERA_SOUND);
            Message msg = mBurstSoundTask.mSoundHandler.obtainMessage(MSG_PLAY_CAMERA_SOUND_QUIT);
            mBurstSoundTask.mSoundHandler.sendMessageAtFrontOfQueue(msg);
        }
    }
}
