package com.taobao.statistic;

/** Version information of the tracking library. */
public interface IBuild {
    String getBuildInfo();

    String getBuildNumber();

    String getBuildVersion();
}
