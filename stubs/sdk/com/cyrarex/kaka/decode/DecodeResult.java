// Stand-in for the vendor's native bar/QR decoder SDK (com.cyrarex.kaka.decode): the result bean.
package com.cyrarex.kaka.decode;

public class DecodeResult {
    /** 0 product bar code, 1 QR code, 2 courier code. */
    public int type;
    public String strCode;
    /** Bounds of the code in frame (or picture) coordinates. */
    public int x, y, width, height;

    @Override
    public String toString() {
        return "DecodeResult [type=" + type + ", strCode=" + strCode + ", x=" + x + ", y=" + y + ", width=" + width
                + ", height=" + height + "]";
    }
}
