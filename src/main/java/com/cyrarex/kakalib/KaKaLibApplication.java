/*
 * Sets up library-wide services when the application is created. All the work runs on one
 * background thread, so onCreate returns at once. init first sets the log switch and tracking. If
 * the API key or secret is empty, it shows a toast and stops there. Otherwise it configures HTTP,
 * the file root under external storage, and the image pool memory limit. It then fetches two
 * remote strings and caches them; network failures are only logged. init is static, so it can also
 * be called with any context, not just from onCreate.
 */
package com.cyrarex.kakalib;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.taobao.common.SDKConfig;
import android.taobao.util.MemoryManager;
import android.taobao.util.TaoLog;
import android.text.TextUtils;

import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.ToastUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;
import com.taobao.tao.imagepool.ImagePool;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public class KaKaLibApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		TaoLog.Logd("TAG","@_@ huoyan application create"+System.currentTimeMillis());
		init(getApplicationContext());
		TaoLog.Logd("TAG","@_@ huoyan application create end"+System.currentTimeMillis());
	}
	
	public static void init(final Context context){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				TaoLog.setLogSwitcher(!KaKaLibConfig.isReleaseMode);
				UserTrackHelper.init(context);// 初始化UT
				String appsecret = KaKaLibApiProcesser.getAppsecret();
				String appKey = KaKaLibApiProcesser.getAPPKey();
				// Returning here skips HTTP setup, storage and image pool configuration, and both
				// fetches.
				if(TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appsecret)){
					ToastUtil.toastLongMsg(context, "MTOP的APPKEY 或 APPSECRET 为空，请在KaKaLibApiProcesser中设置访问权限");
					return;
				}
				KaKaLibApiProcesser.initHttpConfig(context,appKey,appsecret);// 初始化网络请求相关配置
				SDKConfig.getInstance().setGlobalSaveFileRootDir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/taobao/" + context.getPackageName());
				// A third of the reported limit, clamped to between 1*1024*1024 and 5*1024*1024.
				// For example, a limit of 30*1024*1024 gives 10*1024*1024, which is cut to
				// 5*1024*1024.
				int maxMemory = MemoryManager.getInstance().getMemoryInfo().getLimitSize() / 3;
				if (maxMemory > 5 * 1024 * 1024) {// 内存大小大于5M，则只使用5M
					maxMemory = 5 * 1024 * 1024;
				} else if (maxMemory < 1024 * 1024) {// 内存大小小于1M，则使用1M
					maxMemory = 1024 * 1024;
				}
				ImagePool.instance().setMaxMemory(maxMemory);
				try {
					String whiteListMsg = KaKaLibApiProcesser.readWhiteHosts();
					// The white list is written only when non-empty; the second fetch below is
					// written whatever it returns.
					if(!TextUtils.isEmpty(whiteListMsg)){
						KaKaLibUtils.writeWhiteHosts(context,whiteListMsg);
					}
				} catch (HttpResponseException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				//将火眼PRMSG缓存
				try {
					String prmsgString = KaKaLibApiProcesser.readHuoyanPrMsg();
					KaKaLibUtils.writeHuoyanPRMsg(context,prmsgString);
				} catch (HttpResponseException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
}
