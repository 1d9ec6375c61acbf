package com.taobao.statistic;

/** Kinds of control a tracked click comes from. */
public enum CT {
    Button, Image, Text, Dialog, List
}
