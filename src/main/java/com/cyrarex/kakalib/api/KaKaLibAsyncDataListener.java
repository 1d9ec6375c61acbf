package com.cyrarex.kakalib.api;

import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.AsyncDataListener;
import android.taobao.util.TaoLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrarex.kakalib.api.beans.ProductInfo;

/**
 * Parses a bar-code reply into getApiResponse(): subclasses call super.onDataArrive first. A failed
 * transfer or an unreadable body gives a response with success false.
 */
public class KaKaLibAsyncDataListener implements AsyncDataListener {
    private volatile String strCode;
    private volatile KaKaLibApiResponse apiResponse;

    public void setStrCode(String strCode) {
        this.strCode = strCode;
    }

    public String getStrCode() {
        return strCode;
    }

    public KaKaLibApiResponse getApiResponse() {
        return apiResponse;
    }

    @Override
    public void onDataArrive(ApiResult result) {
        KaKaLibApiResponse r = new KaKaLibApiResponse();
        r.strCode = strCode;
        if (result != null && result.isSuccess()) {
            try {
                JSONObject json = JSON.parseObject(new String(result.bytedata, "UTF-8"));
                r.success = json.getBooleanValue("success");
                r.resultCode = json.getIntValue("resultCode");
                r.errInfo = json.getString("errInfo");
                r.data = json.getJSONObject("data");
                if (r.success && r.resultCode == 0 && r.data != null) {
                    r.parseObj = parse(r.data);
                }
            } catch (Exception e) {
                TaoLog.Loge("KaKaLibAsyncDataListener", "bad reply " + e);
                r.success = false;
            }
        }
        apiResponse = r;
    }

    /** The bean the data stands for. */
    protected Object parse(JSONObject data) {
        return JSON.toJavaObject(data, ProductInfo.class);
    }
}
