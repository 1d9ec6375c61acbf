package hoststubs;

import com.prirevik.base.Iterator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the imaging engine's native job runner behind com.prirevik.base.Iterator.CommonIterator:
 * a step runs the whole job of the engine-backed iterator (see ShadowJpegEncoderRenderIterator) and marks
 * the job done.
 */
@Implements(className = "com.prirevik.base.Iterator$CommonIterator")
public class ShadowPrirevikCommonIterator {
    /** A native engine job, run in one step. */
    interface NativeJob {
        void run() throws Exception;
    }

    @RealObject
    private Object mRealIterator;
    private Iterator mJobIterator;

    @Implementation
    protected void nativeCreate(Iterator iter) {
        mJobIterator = iter;
    }

    @Implementation
    protected void nativeStep() throws Exception {
        Object job = Shadow.extract(mJobIterator);
        if (job instanceof NativeJob) {
            ((NativeJob) job).run();
        }
        ReflectionHelpers.setField(mRealIterator, "mIsDone", true);
    }
}
