// Stand-in for the vendor network SDK (android.taobao.apirequest): plain HTTP through HttpURLConnection.
package android.taobao.apirequest;

/** Receives the result of an asynchronous request on the network thread. */
public interface AsyncDataListener {
    void onDataArrive(ApiResult result);
}
