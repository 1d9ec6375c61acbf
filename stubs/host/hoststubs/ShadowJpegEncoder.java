package hoststubs;

import com.prirevik.caps.codec.encoder.JpegEncoder;

import org.robolectric.annotation.Implements;

/**
 * Stands in for the imaging engine's native library behind com.prirevik.caps.codec.encoder.JpegEncoder:
 * its class set-up native has nothing to do here; the encoding is ShadowJpegEncoderRenderIterator's.
 */
@Implements(JpegEncoder.class)
public class ShadowJpegEncoder {
}
