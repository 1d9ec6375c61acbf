package com.cyrarex.kakalib.api;

import com.alibaba.fastjson.JSONObject;

/**
 * A look-up reply as the listeners hand it on: the envelope {"success", "resultCode", "errInfo",
 * "data"}, the code asked for, and the data parsed into the listener's bean.
 */
public class KaKaLibApiResponse {
    public boolean success;
    /** 0: data holds the result; 2: the code is known but its data is being updated. */
    public int resultCode;
    public String errInfo;
    public JSONObject data;
    public Object parseObj;
    public String strCode;
}
