package com.cyrarex.kakalib.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrarex.kakalib.api.beans.TBBarcodeResult;

/** A bar-code reply read as a TBBarcodeResult. */
public class KaKaLibTaoBaoAsyncDataListener extends KaKaLibAsyncDataListener {
    @Override
    protected Object parse(JSONObject data) {
        return JSON.toJavaObject(data, TBBarcodeResult.class);
    }
}
