// Stand-in for the vendor network SDK (android.taobao.apirequest): plain HTTP through HttpURLConnection.
package android.taobao.apirequest;

import java.util.concurrent.Future;

/** Handle of one asynchronous request, given back to cancel it. */
public class ApiID {
    volatile Future<?> future;
    volatile boolean cancelled;
}
