package com.cyrarex.kakalib.util;

/**
 * @brief 配置文件
 */
public class KaKaLibConfig {
    /*判断是否要调用相应的功能，默认打开*/
    // 需要开启主客组件初始化的动画
    public static final boolean needInitAnim = true;
    // 需要主客打开UserTrack功能
    public static final boolean needUserTrack = true;
    // 二维码确认商品弹出框出现
    public static boolean needQRTextDialog = true;
    // 确认商品弹出框上的商品信息
    public static boolean needProductMessageDialog = true;
    // 主客初始化需要完成
    public static final boolean needInitTaosdk = true;
    public static final boolean needInitUsertrack = true;
    public static final boolean isJar = true;
    // QR text need safe check from kaka server
    public static boolean needQRSafeCheckFromKakaServer = true;
    // true is actual enviroment,
    public static boolean isReleaseMode = true;
    // need catch crash for debug or release
    public static boolean needCatchCrash = false;

    /**
     * Non-final flags may be changed at runtime, but UserTrackHelper.init reads isReleaseMode and
     * needCatchCrash only once, so later changes do not reach tracking.
     */
    public static boolean useSystemProgressDialog = false;
}
