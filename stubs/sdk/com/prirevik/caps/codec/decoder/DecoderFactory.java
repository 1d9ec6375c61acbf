package com.prirevik.caps.codec.decoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the imaging SDK's decoder factory: the registry of decoder providers.
 */
public class DecoderFactory {
    private final List<JpegDecoderProvider> mProviders = new ArrayList<JpegDecoderProvider>();

    public void registerProvider(JpegDecoderProvider provider) {
        mProviders.add(provider);
    }
}
