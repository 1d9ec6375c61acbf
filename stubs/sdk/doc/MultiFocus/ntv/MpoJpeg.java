package doc.MultiFocus.ntv;

/**
 * Stand-in for the MPO library's picture type (the library is native and not to be had): one
 * picture of an MPO file, held as its JPEG bytes.
 */
public final class MpoJpeg {
    private final byte[] mData;

    public MpoJpeg(byte[] data) {
        mData = data;
    }

    /** The picture's JPEG data. */
    public byte[] GetBuffer() {
        return mData;
    }
}
