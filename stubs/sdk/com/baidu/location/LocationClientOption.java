package com.baidu.location;

/**
 * Stand-in for the location SDK's options; the stand-in client reads none of them.
 */
public class LocationClientOption {
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setAddrType(String addrType) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setProdName(String prodName) {
    }

    public void disableCache(boolean disable) {
    }
}
