package hoststubs;

import android.graphics.BitmapFactory;

import doc.MultiFocus.ntv.MpoImage;
import doc.MultiFocus.ntv.MpoJpeg;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for the native MPO library (libmpoapi) behind doc.MultiFocus.ntv.MpoImage. A file is MPO
 * when its first JPEG holds an APP2 "MPF" segment; its pictures are the JPEGs stored one after the
 * other (each from SOI to EOI).
 */
@Implements(MpoImage.class)
public class ShadowMpoImage {
    private List<byte[]> mJpegs = new ArrayList<byte[]>();

    @Implementation
    protected static boolean IsMpo(String path) {
        byte[] data = read(path);
        return data != null && hasMpf(data);
    }

    @Implementation
    protected static MpoImage Open(String path) {
        byte[] data = read(path);
        if (data == null || !hasMpf(data)) {
            return null;
        }
        MpoImage mpo = new MpoImage();
        ShadowMpoImage shadow = Shadow.extract(mpo);
        int start = 0;
        while (start >= 0) {
            int end = endOfJpeg(data, start);
            if (end < 0) {
                break;
            }
            byte[] jpeg = new byte[end - start];
            System.arraycopy(data, start, jpeg, 0, jpeg.length);
            shadow.mJpegs.add(jpeg);
            start = indexOfSoi(data, end);
        }
        return shadow.mJpegs.isEmpty() ? null : mpo;
    }

    @Implementation
    protected void Release() {
        mJpegs.clear();
    }

    @Implementation
    protected int GetJpegCount() {
        return mJpegs.size();
    }

    @Implementation
    protected MpoJpeg GetJpegAt(int index) {
        return (index < 0 || index >= mJpegs.size()) ? null : new MpoJpeg(mJpegs.get(index));
    }

    @Implementation
    protected MpoJpeg GetJpeg(int index, int ssScale) {
        return GetJpegAt(index);
    }

    @Implementation
    protected int GetWidth() {
        return bounds().outWidth;
    }

    @Implementation
    protected int GetHeight() {
        return bounds().outHeight;
    }

    private BitmapFactory.Options bounds() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        if (!mJpegs.isEmpty()) {
            BitmapFactory.decodeByteArray(mJpegs.get(0), 0, mJpegs.get(0).length, opts);
        }
        return opts;
    }

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return null;
        }
    }

    /** Walks the marker segments of the first JPEG up to its scan, looking for APP2 "MPF\0". */
    private static boolean hasMpf(byte[] d) {
        if (d.length < 4 || (d[0] & 0xff) != 0xff || (d[1] & 0xff) != 0xd8) {
            return false;
        }
        int pos = 2;
        while (pos + 4 <= d.length && (d[pos] & 0xff) == 0xff) {
            int marker = d[pos + 1] & 0xff;
            int len = ((d[pos + 2] & 0xff) << 8) | (d[pos + 3] & 0xff);
            if (marker == 0xda) {
                return false;
            }
            if (marker == 0xe2 && pos + 8 <= d.length && d[pos + 4] == 'M' && d[pos + 5] == 'P'
                    && d[pos + 6] == 'F' && d[pos + 7] == 0) {
                return true;
            }
            pos += 2 + len;
        }
        return false;
    }

    /** Returns the offset just past the EOI of the JPEG starting at start, or -1. */
    private static int endOfJpeg(byte[] d, int start) {
        int pos = start + 2;
        while (pos + 4 <= d.length && (d[pos] & 0xff) == 0xff) {
            int marker = d[pos + 1] & 0xff;
            int len = ((d[pos + 2] & 0xff) << 8) | (d[pos + 3] & 0xff);
            pos += 2 + len;
            if (marker == 0xda) {
                // entropy-coded data: the next marker other than a stuffed 00 or a restart is EOI
                for (; pos + 1 < d.length; pos++) {
                    int next = d[pos + 1] & 0xff;
                    if ((d[pos] & 0xff) == 0xff && next != 0 && (next < 0xd0 || next > 0xd7)) {
                        return next == 0xd9 ? pos + 2 : -1;
                    }
                }
                return -1;
            }
        }
        return -1;
    }

    private static int indexOfSoi(byte[] d, int from) {
        for (int i = from; i + 1 < d.length; i++) {
            if ((d[i] & 0xff) == 0xff && (d[i + 1] & 0xff) == 0xd8) {
                return i;
            }
        }
        return -1;
    }
}
