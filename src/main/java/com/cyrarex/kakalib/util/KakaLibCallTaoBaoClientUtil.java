/*
 * Opens screens of an external app from a scan result by sending an explicit Intent to a fixed
 * package and activity class. Both methods return whether startActivity returned without throwing.
 * The search method fails silently. The detail method shows a short toast and prints the stack
 * trace when the launch fails.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;
import android.content.Intent;
import android.taobao.util.TaoLog;

/**
 * 跳转主客处理类
 *
 */
public class KakaLibCallTaoBaoClientUtil {

    /**
     * 跳转主客搜索结果页
     * @param context 上下文
     * @param qr_result 搜索字符串
     * @return 返回调用主客标识
     */
    public static boolean goTaobaoClientSearchListActivity(Context context, String qr_result) {
        boolean called = false;
        Intent intent = new Intent();
        intent.setClassName("com.taobao.taobao", "com.taobao.tao.SearchListActivity");
        // A null query still launches the search screen, just without the "search" extra.
        if (qr_result != null) {
            intent.putExtra("search", qr_result);
        }

        // startActivity throws when the target app or activity is not installed, so the exception
        // is turned into a false return value instead.
        try {
            context.startActivity(intent);
            called = true;
        } catch (Exception ex) {
        }
        return called;
    }

    /**
     * 跳转主客商品详情页
     * @param context 上下文
     * @param qr_result qr结果字符串
     * @return 返回调用主客标识
     */
    public static boolean goTaobaoClientItemDetailActivity(Context context, String qr_result) {

        boolean called = false;
        try {
            Intent intent = new Intent();
            // 启动tb
            intent.putExtra("code", qr_result);
            // The extras are set before the class name, but the order does not matter because
            // nothing is sent until startActivity.
            TaoLog.Logd("CODE", "传给主客的QR结果" + qr_result);
            intent.putExtra("result_format", "QR_CODE");

                intent.setClassName("com.taobao.taobao",
                        "com.taobao.tao.ScanResultActivity");

            context.startActivity(intent);
            called = true;
        } catch (Exception ex) {
            ToastUtil.toastShortMsg(context, "主客不提供调用");
            ex.printStackTrace();
        }
        return called;
    }

}
