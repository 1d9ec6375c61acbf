package com.prirevik.caps.codec.decoder;

/**
 * Stand-in for the imaging SDK's JPEG decoder provider: the entry a DecoderFactory keeps so that
 * JPEG input is decoded by JpegDecoder.
 */
public class JpegDecoderProvider {
    public JpegDecoderProvider() {
    }
}
