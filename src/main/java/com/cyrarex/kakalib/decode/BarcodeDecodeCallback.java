package com.cyrarex.kakalib.decode;

/**
 * Progress of one decode: start on the caller's thread, then success or failure on the UI thread.
 */
public interface BarcodeDecodeCallback<T> {
    void decodeStart();

    void decodeSuccess(T result);

    void decodeFailed(Exception exception);
}
