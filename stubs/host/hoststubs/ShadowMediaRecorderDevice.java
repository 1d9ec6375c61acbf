package hoststubs;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device's video recorder (the native side of android.media.MediaRecorder) under
 * Robolectric: start() opens the MP4 file at the path (or the descriptor) the code set, pause()
 * holds the clock and start() after pause() resumes, as the device's recorder does; stop() writes
 * the file: its file-type box and a box holding the frame size and the recorded time, which
 * {@link ShadowMediaMetadataRetrieverDevice} reads back.
 */
@Implements(MediaRecorder.class)
public class ShadowMediaRecorderDevice extends ShadowMediaRecorder {
    /** An ISO base media file type box: the start of every MP4 file. */
    static final byte[] FTYP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    /** Type of the box that holds width, height (ints) and duration in ms (long). */
    static final int STREAM_BOX = 0x6672_6565; // "free"

    private DataOutputStream mOut;
    private long mStartedAt;
    private long mRecordedMs;
    private boolean mPaused;

    @Implementation
    @Override
    protected void start() {
        if (mPaused) {
            mPaused = false;
            mStartedAt = SystemClock.uptimeMillis();
            return;
        }
        try {
            mOut = new DataOutputStream(getOutputPath() != null ? new FileOutputStream(getOutputPath())
                    : new FileOutputStream(getOutputFileDescriptor()));
            mOut.write(FTYP);
        } catch (IOException e) {
            throw new IllegalStateException("start failed: " + getOutputPath(), e);
        }
        super.start();
        mRecordedMs = 0;
        mStartedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void pause() {
        if (mOut == null || mPaused) {
            throw new IllegalStateException("not recording");
        }
        mPaused = true;
        mRecordedMs += SystemClock.uptimeMillis() - mStartedAt;
    }

    @Implementation
    @Override
    protected void stop() {
        if (mOut == null) {
            throw new IllegalStateException("stop called before start");
        }
        if (!mPaused) {
            mRecordedMs += SystemClock.uptimeMillis() - mStartedAt;
        }
        mPaused = false;
        try {
            mOut.writeInt(24);
            mOut.writeInt(STREAM_BOX);
            mOut.writeInt(getVideoWidth());
            mOut.writeInt(getVideoHeight());
            mOut.writeLong(mRecordedMs);
            mOut.close();
        } catch (IOException e) {
            throw new IllegalStateException("stop failed: " + getOutputPath(), e);
        }
        mOut = null;
        super.stop();
    }
}
