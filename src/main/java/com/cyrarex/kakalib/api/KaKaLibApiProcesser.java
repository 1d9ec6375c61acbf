package com.cyrarex.kakalib.api;

import android.content.Context;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.AsyncDataListener;
import android.taobao.apirequest.TaoApiRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrarex.kakalib.util.KaKaLibUtils;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;

/**
 * The look-up server's calls. Every call goes to one endpoint with the API name, its version, the
 * app key and channel, and its arguments as JSON in "data". The reply is the envelope
 * {"success", "resultCode", "errInfo", "data"}.
 * <p>
 * Settings (system properties): kakalib.api.url the endpoint, kakalib.appkey and kakalib.appsecret the
 * app's access key and secret (none by default, and the library does not start without them).
 */
public class KaKaLibApiProcesser {
    private static final String DEFAULT_API_URL = "https://api.m.taobao.com/rest/api3.do";
    public static final String WHITE_HOSTS_API = "mtop.etao.kaka.whitehost.get";
    public static final String PR_MSG_API = "mtop.etao.kaka.prmsg.get";
    public static final String BARCODE_API = "mtop.etao.kaka.barcode.search";
    public static final String URL_CHECK_API = "mtop.etao.kaka.url.check";
    public static final String EXPRESS_API = "mtop.etao.kaka.express.search";
    private static String sTtid = "";

    public static String getApiUrl() {
        return System.getProperty("kakalib.api.url", DEFAULT_API_URL);
    }

    public static String getAPPKey() {
        return System.getProperty("kakalib.appkey", "");
    }

    public static String getAppsecret() {
        return System.getProperty("kakalib.appsecret", "");
    }

    /** The channel id: the library and the host app's package and version. */
    public static String getMTopTTID(Context context) {
        return "kakalib@" + context.getPackageName() + "_" + KaKaLibUtils.getAppVersionName(context);
    }

    public static void initHttpConfig(Context context, String appKey, String appSecret) {
        sTtid = getMTopTTID(context);
    }

    public static TaoApiRequest getCommonApiRequest(Context context, String api, String version) {
        TaoApiRequest req = new TaoApiRequest();
        req.addParams("api", api);
        req.addParams("v", version);
        req.addParams("appKey", getAPPKey());
        req.addParams("ttid", context == null ? sTtid : getMTopTTID(context));
        req.addParams("t", String.valueOf(System.currentTimeMillis() / 1000));
        return req;
    }

    public static String readWhiteHosts() throws IOException {
        return syncRead(WHITE_HOSTS_API).getString("hosts");
    }

    public static String readHuoyanPrMsg() throws IOException {
        return syncRead(PR_MSG_API).getString("msg");
    }

    private static JSONObject syncRead(String api) throws IOException {
        String url = getCommonApiRequest(null, api, "1.0").generalRequestUrl(getApiUrl());
        ApiResult r = ApiRequestMgr.getInstance().syncConnect(url, null);
        if (r.bytedata == null) {
            throw new IOException("no connection to " + getApiUrl());
        }
        if (!r.isSuccess()) {
            throw new HttpResponseException(r.resultCode, api);
        }
        JSONObject json = JSON.parseObject(new String(r.bytedata, "UTF-8"));
        if (!json.getBooleanValue("success") || json.getJSONObject("data") == null) {
            throw new HttpResponseException(r.resultCode, api + ": " + json.getString("errInfo"));
        }
        return json.getJSONObject("data");
    }

    private static ApiID async(TaoApiRequest req, AsyncDataListener listener) {
        return ApiRequestMgr.getInstance().asyncConnect(req.generalRequestUrl(getApiUrl()), null, listener);
    }

    public static ApiID asyncSearchBarCode(Context context, int type, String code, KaKaLibAsyncDataListener listener) {
        TaoApiRequest req = getCommonApiRequest(context, BARCODE_API, "1.0");
        req.addDataParam("type", String.valueOf(type));
        req.addDataParam("code", code);
        return async(req, listener);
    }

    public static ApiID asyncCheckUrlIsSafe(Context context, String url, AsyncDataListener listener) {
        TaoApiRequest req = getCommonApiRequest(context, URL_CHECK_API, "1.0");
        req.addDataParam("url", url);
        return async(req, listener);
    }

    public static ApiID asyncSearchExpress(String code, KakaLibAsyncExpressListener listener) {
        TaoApiRequest req = getCommonApiRequest(null, EXPRESS_API, "1.0");
        req.addDataParam("code", code);
        return async(req, listener);
    }
}
