// Stand-in for the vendor's native bar/QR decoder SDK (com.cyrarex.kaka.decode): hands the work on to ZXing.
package com.cyrarex.kaka.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.cyrarex.kakalib.decode.util.CodeType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class KakaDecode {

    /** The code kinds to look for, as a set of CodeType format flags. */
    public enum KaKaDecodeSupportType {
        KaKaDecodeSupportTypeBarAndQRCode(CodeType.ALLCODE);

        final int flags;

        KaKaDecodeSupportType(int flags) {
            this.flags = flags;
        }
    }

    private static final int[] FLAGS = { CodeType.EAN13, CodeType.EAN8, CodeType.UPCA, CodeType.UPCE,
            CodeType.CODE39, CodeType.CODE128, CodeType.ITF, CodeType.QRCODE };
    private static final BarcodeFormat[] FORMATS = { BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_128,
            BarcodeFormat.ITF, BarcodeFormat.QR_CODE };

    /** Decodes the NV21 frame inside rect; null when no code is found. */
    public static DecodeResult yuvcodeDecode(YuvImage yuv, Rect rect, KaKaDecodeSupportType type) {
        int flags = type.flags;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv.getYuvData(), yuv.getWidth(),
                yuv.getHeight(), rect.left, rect.top, rect.width(), rect.height(), false);
        Result result = decode(source, flags, false);
        if (result != null) {
            return toDecodeResult(result, rect.left, rect.top, false, 0);
        }
        if ((flags & CodeType.ONED) == 0) {
            return null;
        }
        // A 1-D code held upright in portrait lies across the sensor frame: try the crop turned 90 degrees.
        int w = rect.width(), h = rect.height();
        byte[] crop = source.getMatrix();
        byte[] turned = new byte[crop.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                turned[x * h + (h - 1 - y)] = crop[y * w + x];
            }
        }
        result = decode(new PlanarYUVLuminanceSource(turned, h, w, 0, 0, h, w, false), flags & CodeType.ONED, false);
        return result == null ? null : toDecodeResult(result, rect.left, rect.top, true, h);
    }

    /** Looks for a QR code in the whole picture; null when none is found. */
    public static DecodeResult codeDecodePictureWithQr(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Result result = decode(new RGBLuminanceSource(w, h, pixels), CodeType.QRCODE, true);
        return result == null ? null : toDecodeResult(result, 0, 0, false, 0);
    }

    private static Result decode(LuminanceSource source, int flags, boolean tryHarder) {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        for (int i = 0; i < FLAGS.length; i++) {
            if ((flags & FLAGS[i]) != 0) {
                formats.add(FORMATS[i]);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (tryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            return null;
        }
    }

    /** turned: the points are in the crop turned clockwise, whose width is cropHeight. */
    private static DecodeResult toDecodeResult(Result result, int left, int top, boolean turned, int cropHeight) {
        DecodeResult r = new DecodeResult();
        BarcodeFormat f = result.getBarcodeFormat();
        r.type = f == BarcodeFormat.QR_CODE ? CodeType.QR
                : (f == BarcodeFormat.CODE_39 || f == BarcodeFormat.CODE_128) ? CodeType.Express : CodeType.BAR;
        r.strCode = result.getText();
        ResultPoint[] points = result.getResultPoints();
        if (points != null && points.length > 0) {
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (ResultPoint p : points) {
                if (p == null) {
                    continue;
                }
                float px = turned ? p.getY() : p.getX();
                float py = turned ? cropHeight - 1 - p.getX() : p.getY();
                minX = Math.min(minX, px);
                minY = Math.min(minY, py);
                maxX = Math.max(maxX, px);
                maxY = Math.max(maxY, py);
            }
            if (minX <= maxX) {
                r.x = left + (int) minX;
                r.y = top + (int) minY;
                r.width = (int) (maxX - minX);
                r.height = (int) (maxY - minY);
            }
        }
        return r;
    }
}
