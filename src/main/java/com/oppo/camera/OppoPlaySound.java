/*
 * Plays short camera sounds through a SoundPool, with loadCameraSound filling a map from indexes
 * 0, 1, 2 and 4 to loaded sound ids and playSound looking the index up there. When the device
 * reports the "oppo.cmcc.test" feature the pool uses stream 7 and plays regardless of ringer mode;
 * otherwise it uses the system stream and plays only in normal ringer mode. destroy releases the
 * pool, so neither loading nor playing may follow it.
 */
package com.oppo.camera;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class OppoPlaySound {
    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundPoolMap = null;
    private Context mContext;
    private AudioManager mAudioManager;
    private final static String TAG = "OppoPlaySound";
    private boolean mbCmccVersion;
    public static String ON = "on";

    public OppoPlaySound(Context context, String isChineseArea) {
        mbCmccVersion = context.getPackageManager().hasSystemFeature("oppo.cmcc.test");
        if (mbCmccVersion) {
            // stream type 7: system-enforced stream, plays regardless of ringer mode
            mSoundPool = new SoundPool(10, 7, 1);
        } else {
            mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 1);
        }
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public void loadCameraSound() {
        // The null check makes repeated calls load the sounds only once.
        if (mSoundPoolMap == null) {
            mSoundPoolMap = new HashMap<Integer, Integer>();
            mSoundPoolMap.put(0,
                    mSoundPool.load(mContext, R.raw.camera_shutter, 0));
            mSoundPoolMap.put(1,
                    mSoundPool.load(mContext, R.raw.camera_video_start, 0));
            mSoundPoolMap.put(2,
                    mSoundPool.load(mContext, R.raw.camera_video_end, 0));
            mSoundPoolMap.put(4,
                    mSoundPool.load(mContext, R.raw.camera_time_lapse, 0));
        }
    }

    public int getRingerMode() {
        // Falls back to normal mode when the manager is null, as it is after destroy.
        return mAudioManager != null ? mAudioManager.getRingerMode() : AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * index must be a key loaded by loadCameraSound (0, 1, 2 or 4); before loading nothing plays.
     * Both branches play once at full volume, priority 0, no loop and rate 1.0.
     */
    public void playSound(int index) {
        if (mbCmccVersion) {
            if (mSoundPoolMap != null) {
                mSoundPool.play(mSoundPoolMap.get(index), 1.0f, 1.0f, 0, 0, 1.0f);
            }
        } else {
            if (mSoundPoolMap != null && (getRingerMode() == AudioManager.RINGER_MODE_NORMAL)) {
                mSoundPool.play(mSoundPoolMap.get(index), 1.0f, 1.0f, 0, 0, 1.0f);
            }
        }
    }

    public void destroy() {
        if (mSoundPoolMap != null) {
            mSoundPoolMap.clear();
            mSoundPoolMap = null;
        }
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        mAudioManager = null;
    }
}
