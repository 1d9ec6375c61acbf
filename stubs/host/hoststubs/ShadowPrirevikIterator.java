package hoststubs;

import com.prirevik.base.Iterator;

import org.robolectric.annotation.Implements;

/**
 * Stands in for the imaging engine's native library (com.prirevik, loaded by JniCommonLibLoader) behind
 * com.prirevik.base.Iterator: its class set-up natives have nothing to do here.
 */
@Implements(Iterator.class)
public class ShadowPrirevikIterator {
}
