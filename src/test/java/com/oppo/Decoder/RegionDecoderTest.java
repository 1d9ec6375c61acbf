package com.oppo.Decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionDecoderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] image(int w, int h, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    private static void assertTile(RegionDecoder decoder, int index, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        Bitmap tile = decoder.decodeRegion(index, new Rect(8, 16, 8 + w, 16 + h), opts);
        assertEquals(w, tile.getWidth());
        assertEquals(h, tile.getHeight());
    }

    @Test
    public void decodesTilesOfJpegAndPngAndRejectsOtherData() throws Exception {
        File jpeg = tmp.newFile("a.jpg");
        Files.write(jpeg.toPath(), image(320, 240, Bitmap.CompressFormat.JPEG));
        RegionDecoder fromFile = RegionDecoder.decodeFile(jpeg.getPath());
        assertTrue(fromFile instanceof OriginalRegionDecoder);
        assertEquals(320, fromFile.getWidth());
        assertEquals(240, fromFile.getHeight());
        assertTile(fromFile, 0, 64, 32);

        byte[] png = image(200, 100, Bitmap.CompressFormat.PNG);
        RegionDecoder fromBytes = RegionDecoder.decodeByteArray(png, 0, png.length);
        assertEquals(200, fromBytes.getWidth());
        assertEquals(100, fromBytes.getHeight());
        assertTile(fromBytes, 0, 40, 20);

        assertNull(RegionDecoder.decodeByteArray(new byte[] {1, 2, 3, 4}, 0, 4));
    }

    @Test
    public void decodesEachPictureOfAnMpoFile() throws Exception {
        byte[] first = image(320, 240, Bitmap.CompressFormat.JPEG);
        byte[] second = image(160, 120, Bitmap.CompressFormat.JPEG);
        // an APP2 "MPF" segment right after the first SOI marks the file as MPO
        byte[] app2 = {(byte) 0xff, (byte) 0xe2, 0, 8, 'M', 'P', 'F', 0, 0, 0};
        ByteArrayOutputStream mpo = new ByteArrayOutputStream();
        mpo.write(first, 0, 2);
        mpo.write(app2);
        mpo.write(first, 2, first.length - 2);
        mpo.write(second);
        File file = tmp.newFile("b.mpo");
        Files.write(file.toPath(), mpo.toByteArray());

        RegionDecoder decoder = RegionDecoder.decodeFile(file.getPath());
        assertTrue(decoder instanceof MpoRegionDecoder);
        assertEquals(320, decoder.getWidth());
        assertTile(decoder, 1, 100, 80);
        assertNull(decoder.decodeRegion(2, new Rect(0, 0, 10, 10), new BitmapFactory.Options()));
    }
}
