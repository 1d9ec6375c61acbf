package com.prirevik.caps.mpo;

import com.prirevik.stream.FileStream;
import com.prirevik.stream.Stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the imaging SDK's MPO (multi-picture) writer: the added JPEG streams are written one after
 * the other, the first carrying an APP2 "MPF" segment that marks the file as MPO.
 */
public class Mpo {
    private static final byte[] MPF_SEGMENT = {(byte) 0xff, (byte) 0xe2, 0, 8, 'M', 'P', 'F', 0, 0, 0};

    private final Stream mOut;
    private final List<byte[]> mPictures = new ArrayList<byte[]>();

    public Mpo(Stream out, FileStream.Access access) {
        if (out == null) throw new NullPointerException("out");
        mOut = out;
    }

    /** Adds the whole JPEG held by the stream. */
    public void addStream(Stream jpeg) throws IOException {
        jpeg.seek(0);
        mPictures.add(jpeg.readAll());
    }

    public void flush() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < mPictures.size(); i++) {
            byte[] jpeg = mPictures.get(i);
            if (i == 0) {
                out.write(jpeg, 0, 2);
                out.write(MPF_SEGMENT);
                out.write(jpeg, 2, jpeg.length - 2);
            } else {
                out.write(jpeg);
            }
        }
        byte[] bytes = out.toByteArray();
        mOut.write(bytes, 0, bytes.length);
    }
}
