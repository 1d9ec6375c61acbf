package com.cyrarex.kakalib.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrarex.kaka.express.ExpressResult;

import java.util.ArrayList;

/** A courier reply: its data "list" read as the tracking entries. */
public class KakaLibAsyncExpressListener extends KaKaLibAsyncDataListener {
    @Override
    protected Object parse(JSONObject data) {
        ArrayList<ExpressResult> list = new ArrayList<ExpressResult>();
        JSONArray items = data.getJSONArray("list");
        for (int i = 0; items != null && i < items.size(); i++) {
            list.add(items.getJSONObject(i).toJavaObject(ExpressResult.class));
        }
        return list;
    }
}
