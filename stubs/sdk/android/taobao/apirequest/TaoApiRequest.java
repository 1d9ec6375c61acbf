// Stand-in for the vendor network SDK (android.taobao.apirequest): plain HTTP through HttpURLConnection.
package android.taobao.apirequest;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Builds a request URL: the plain parameters, plus the data parameters as one JSON "data" parameter. */
public class TaoApiRequest {
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> dataParams = new LinkedHashMap<String, String>();

    public void addParams(String key, String value) {
        params.put(key, value);
    }

    public void addDataParam(String key, String value) {
        dataParams.put(key, value);
    }

    public String generalRequestUrl(String baseUrl) {
        StringBuilder sb = new StringBuilder(baseUrl);
        if (baseUrl.indexOf('?') < 0) {
            sb.append('?');
        } else if (!baseUrl.endsWith("?") && !baseUrl.endsWith("&")) {
            sb.append('&');
        }
        Map<String, String> all = new LinkedHashMap<String, String>(params);
        all.put("data", new JSONObject(dataParams).toString());
        boolean first = true;
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
