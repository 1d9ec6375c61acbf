package com.cyrarex.kakalib.api.beans;

import android.text.TextUtils;

import java.io.Serializable;

/** A product found by bar code, prices as text with a trailing unit character (e.g. "12.50元"). */
public class TBBarcodeResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private String keyword;
    private String barcode;
    private String offline;
    private String online;
    private String pic;

    public boolean hasKeyWord() {
        return !TextUtils.isEmpty(keyword);
    }

    public boolean hasAnyPrice() {
        return !TextUtils.isEmpty(offline) || !TextUtils.isEmpty(online);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
