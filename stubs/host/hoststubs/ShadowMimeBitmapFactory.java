package hoststubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

/**
 * Host fix for Robolectric's legacy graphics: its BitmapFactory fills outMimeType only when decoding a
 * stream, as a device does for files and byte arrays too. This sets it from the data's signature (JPEG,
 * PNG) after the legacy decode. Native graphics keep Robolectric's native BitmapFactory.
 */
@Implements(value = BitmapFactory.class, shadowPicker = ShadowMimeBitmapFactory.Picker.class, isInAndroidSdk = false)
public class ShadowMimeBitmapFactory extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        Bitmap bitmap = ShadowBitmapFactory.decodeFile(pathName, opts);
        if (opts != null && opts.outMimeType == null) {
            byte[] head = new byte[8];
            int n = 0;
            try (FileInputStream in = new FileInputStream(pathName)) {
                n = Math.max(0, in.read(head));
            } catch (IOException e) {
                // no file: no type
            }
            opts.outMimeType = mimeType(head, 0, n);
        }
        return bitmap;
    }

    @Implementation
    protected static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts) {
        Bitmap bitmap = ShadowBitmapFactory.decodeByteArray(data, offset, length, opts);
        if (opts != null && opts.outMimeType == null) {
            opts.outMimeType = mimeType(data, offset, length);
        }
        return bitmap;
    }

    private static String mimeType(byte[] d, int offset, int length) {
        if (length >= 3 && (d[offset] & 0xff) == 0xff && (d[offset + 1] & 0xff) == 0xd8
                && (d[offset + 2] & 0xff) == 0xff) {
            return "image/jpeg";
        }
        if (length >= 8 && (d[offset] & 0xff) == 0x89 && d[offset + 1] == 'P' && d[offset + 2] == 'N'
                && d[offset + 3] == 'G') {
            return "image/png";
        }
        return null;
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowMimeBitmapFactory.class, ShadowNativeBitmapFactory.class);
        }
    }
}
