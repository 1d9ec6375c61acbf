package hoststubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Stand-in for the device's media decoder behind android.media.MediaMetadataRetriever under
 * Robolectric: for a file that {@link ShadowMediaRecorderDevice} wrote, it reports the duration
 * and frame size, and gives a frame of that size (one solid colour). Other sources answer as
 * Robolectric's retriever does.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetrieverDevice extends ShadowMediaMetadataRetriever {
    private static final int FRAME_COLOR = Color.rgb(40, 120, 200);

    private int[] mSize;
    private long mDurationMs;

    private void read(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        byte[] ftyp = new byte[ShadowMediaRecorderDevice.FTYP.length];
        in.readFully(ftyp);
        if (Arrays.equals(ftyp, ShadowMediaRecorderDevice.FTYP) && in.readInt() == 24
                && in.readInt() == ShadowMediaRecorderDevice.STREAM_BOX) {
            mSize = new int[] {in.readInt(), in.readInt()};
            mDurationMs = in.readLong();
        }
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        try (InputStream in = new FileInputStream(path)) {
            read(in);
        } catch (IOException e) {
            mSize = null;
        }
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        super.setDataSource(fd, offset, length);
        try {
            FileInputStream in = new FileInputStream(fd);
            in.getChannel().position(offset);
            read(in);
        } catch (IOException e) {
            mSize = null;
        }
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        if (mSize == null) {
            return super.extractMetadata(keyCode);
        }
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return Long.toString(mDurationMs);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return Integer.toString(mSize[0]);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return Integer.toString(mSize[1]);
            default:
                return null;
        }
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (mSize == null) {
            return super.getFrameAtTime(timeUs, option);
        }
        Bitmap frame = Bitmap.createBitmap(mSize[0], mSize[1], Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOR);
        return frame;
    }
}
