// Stand-in for the vendor network SDK (android.taobao.apirequest): plain HTTP through HttpURLConnection.
package android.taobao.apirequest;

import org.json.JSONException;
import org.json.JSONObject;

/** A parsed reply envelope: {"success": bool, "errInfo": str, "data": {...}}. */
public class ApiResponse {
    public boolean success;
    public String errInfo;
    public JSONObject data;

    public ApiResponse parseResult(String str) {
        try {
            JSONObject json = new JSONObject(str);
            success = json.optBoolean("success");
            errInfo = json.optString("errInfo", null);
            data = json.optJSONObject("data");
        } catch (JSONException e) {
            success = false;
        }
        return this;
    }
}
