// Stand-in for the vendor network SDK (android.taobao.apirequest): plain HTTP through HttpURLConnection.
package android.taobao.apirequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiRequestMgr {
    private static ApiRequestMgr instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ApiRequestMgr getInstance() {
        if (instance == null) {
            instance = new ApiRequestMgr();
        }
        return instance;
    }

    /** Sends the request on a worker thread; the listener gets the result there unless it was cancelled. */
    public ApiID asyncConnect(final String url, final ApiProperty property, final AsyncDataListener listener) {
        final ApiID id = new ApiID();
        id.future = executor.submit(new Runnable() {
            public void run() {
                ApiResult result = syncConnect(url, property);
                if (!id.cancelled && listener != null) {
                    listener.onDataArrive(result);
                }
            }
        });
        return id;
    }

    public void cancelConnect(ApiID id) {
        if (id != null) {
            id.cancelled = true;
            if (id.future != null) {
                id.future.cancel(true);
            }
        }
    }

    /** Sends the request on the calling thread. A failed connection gives a result with code -1. */
    public ApiResult syncConnect(String url, ApiProperty property) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (property != null && property.headers != null) {
                for (Map.Entry<String, String> h : property.headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (property != null && property.post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                if (property.postData != null) {
                    out.write(property.postData);
                }
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            return new ApiResult(code, body.toByteArray());
        } catch (IOException e) {
            return new ApiResult(-1, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
