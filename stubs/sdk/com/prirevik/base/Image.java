package com.prirevik.base;

import java.nio.ByteBuffer;

/**
 * Stand-in for the imaging SDK's uncompressed image: pixels of a size in a config, held in a byte buffer.
 * toArgb/fromArgb convert the pixels for the SDK stand-in's decoders and encoders.
 */
public class Image {
    public enum Config {
        YVU_420SP(12), YUV_422SP(16), RGB_565(16), RGB_565_D(16), ARGB_8888(32), YUV422_Y1UY2V(16);

        private final int mBitsPerPixel;

        Config(int bitsPerPixel) {
            mBitsPerPixel = bitsPerPixel;
        }

        public int getBitsPerPixel() {
            return mBitsPerPixel;
        }
    }

    private final Size mDimensions;
    private final Config mConfig;
    private final ByteBuffer mBuffer;

    public Image(Size dimensions, Config config) {
        this(new Buffer(byteCount(dimensions, config)), dimensions, config);
    }

    /** The image's pixels are the buffer's bytes (at least as many as the size and config need). */
    public Image(Buffer buffer, Size dimensions, Config config) {
        mDimensions = dimensions;
        mConfig = config;
        int count = byteCount(dimensions, config);
        if (buffer.array().length < count) {
            int missing = count - buffer.getSize();
            buffer.put(buffer.getSize(), new byte[missing], 0, missing);
        }
        mBuffer = ByteBuffer.wrap(buffer.array(), 0, count).slice();
    }

    private static int byteCount(Size size, Config config) {
        return size.getWidth() * size.getHeight() * config.getBitsPerPixel() / 8;
    }

    public Size getDimensions() {
        return mDimensions;
    }

    public Config getConfig() {
        return mConfig;
    }

    public ByteBuffer asBuffer() {
        return mBuffer;
    }

    /** The pixels as ARGB colours, row by row. */
    public int[] toArgb() {
        int w = mDimensions.getWidth();
        int h = mDimensions.getHeight();
        int[] argb = new int[w * h];
        byte[] d = mBuffer.array();
        int base = mBuffer.arrayOffset();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                switch (mConfig) {
                    case ARGB_8888: {
                        int p = base + i * 4;
                        argb[i] = (d[p + 3] & 0xff) << 24 | (d[p] & 0xff) << 16 | (d[p + 1] & 0xff) << 8 | (d[p + 2] & 0xff);
                        break;
                    }
                    case RGB_565:
                    case RGB_565_D: {
                        int p = base + i * 2;
                        int v = (d[p] & 0xff) | (d[p + 1] & 0xff) << 8;
                        argb[i] = 0xff000000 | ((v >> 11) & 0x1f) << 19 | ((v >> 5) & 0x3f) << 10 | (v & 0x1f) << 3;
                        break;
                    }
                    case YVU_420SP: {
                        int yy = d[base + i] & 0xff;
                        int c = base + w * h + (y / 2) * w + (x & ~1);
                        argb[i] = yuvToArgb(yy, d[c + 1] & 0xff, d[c] & 0xff);
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("Unsupported config " + mConfig);
                }
            }
        }
        return argb;
    }

    /** Sets the pixels from ARGB colours, row by row, of this image's size. */
    public void fromArgb(int[] argb) {
        int w = mDimensions.getWidth();
        int h = mDimensions.getHeight();
        byte[] d = mBuffer.array();
        int base = mBuffer.arrayOffset();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int c = argb[i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                switch (mConfig) {
                    case ARGB_8888: {
                        int p = base + i * 4;
                        d[p] = (byte) r;
                        d[p + 1] = (byte) g;
                        d[p + 2] = (byte) b;
                        d[p + 3] = (byte) (c >>> 24);
                        break;
                    }
                    case RGB_565:
                    case RGB_565_D: {
                        int v = (r >> 3) << 11 | (g >> 2) << 5 | (b >> 3);
                        d[base + i * 2] = (byte) v;
                        d[base + i * 2 + 1] = (byte) (v >> 8);
                        break;
                    }
                    case YVU_420SP: {
                        d[base + i] = (byte) clamp((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                        if ((x & 1) == 0 && (y & 1) == 0) {
                            int p = base + w * h + (y / 2) * w + x;
                            d[p] = (byte) clamp((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                            d[p + 1] = (byte) clamp((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                        }
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("Unsupported config " + mConfig);
                }
            }
        }
    }

    private static int yuvToArgb(int y, int u, int v) {
        int c = y - 16;
        int d = u - 128;
        int e = v - 128;
        int r = clamp((298 * c + 409 * e + 128) >> 8);
        int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
        int b = clamp((298 * c + 516 * d + 128) >> 8);
        return 0xff000000 | r << 16 | g << 8 | b;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
