package com.cyrarex.kakalib.api.beans;

/** The server's verdict on a URL: security "B" black-listed, "W" white-listed, anything else ("U") unknown. */
public class DBarcodeSafeResult {
    private String security;

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public boolean isUrlBlack() {
        return "B".equals(security);
    }

    public boolean isUrlWhite() {
        return "W".equals(security);
    }

    @Override
    public String toString() {
        return "DBarcodeSafeResult [security=" + security + "]";
    }
}
