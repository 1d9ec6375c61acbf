/*
 * Static access point for the plugin's runtime environment. attach stores a RuntimeContext, and
 * the no-argument getters and exit all read from it, so attach must run first or they throw
 * NullPointerException. The Intent overloads and insertInfo2Intent read and write the apk path and
 * process name as string extras under the keys in Constants. exit asks a service in the container
 * application to end the app.
 */
package android.taobao.atlas.plugin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.taobao.atlas.RunningMode;
import android.taobao.atlas.log.Logger;
import android.taobao.atlas.log.LoggerFactory;

public class Plugin {
	/**
	 * A single context is shared by the whole process; a later attach replaces the earlier one.
	 */
	private static RuntimeContext mRuntimeContext;
	/**
	 * Shared Intent extra keys and actions. APK_PATH and PROCESSNAME key the extras handled below,
	 * EXIT_APP is the action that exit sends, and PLUGIN_APPLICATION_INTENT is set to true on
	 * ServiceProxyMgr's bind Intent.
	 */
	public static class Constants {
		public final static String APK_PATH = "apkpath";
		public final static String PROCESSNAME = "service";
		public final static String EXIT_APP = "exit";
		public final static String START_PROCESS = "start";
		public final static String STOP_PROCESS = "stop";
		public final static String START_ACTIVITY = "start_activity";
		public final static String START_SERVICE = "start_service";
		public final static String PLUGIN_INTENT = "plugin_intent";
		public final static String PLUGIN_PACKAGENAME = "plugin_packagename";
		public final static String PLUGIN_APPLICATION_INTENT = "plugin_send";
	}
	protected static final Logger log = LoggerFactory.getInstance(Plugin.class);

	public static void attach(RuntimeContext runtimeContext) {
	    mRuntimeContext = runtimeContext;
	}

	/**
	 * exit plugin
	 */
	public static void exit(Context context){
		// Outside plugin mode the call does nothing.
		if(RunningMode.isRunAsPlugin()){
			if(log.isDebugEnabled()){
				log.debug("exit apk");
			}
			Intent exitIntent = new Intent();
			// The target component uses the container application's package with mProcessName as
			// the class name, so that field must hold the container service's class name for the
			// exit request to reach it.
			exitIntent.setClassName(mRuntimeContext.mContainerApplication, mRuntimeContext.mProcessName);
			exitIntent.setAction(Plugin.Constants.EXIT_APP);
			context.startService(exitIntent);
		}
	}

	/**
	 * atlas framework version
	 */
	public final static String getAtlasVersion() {
		return "1.0.1";
	}

	/**
	 * 获取apk路径
	 */
	public static String getApkPath(){
		return mRuntimeContext.mStrApkPath;
	}

	/**
	 * 获取apk路径
	 */
	public static String getApkPath(Intent intent){
		// Returns null when the intent carries no such extra.
		return intent.getStringExtra(Constants.APK_PATH);
	}

	/**
	 * 获取当前进程名
	 */
	public static String getProcessName(){
		return mRuntimeContext.mProcessName;
	}

	/**
	 * 获取当前进程名
	 */
	public static String getProcessName(Intent intent){
		return intent.getStringExtra(Constants.PROCESSNAME);
	}

	/**
	 * 获取代理的Activity名称
	 */
	public static String getContainerActivityName(){
		return mRuntimeContext.mActivityName;
	}

	/**
	 * 获取代理的Application
	 */
	public static Application getContainerApplication(){
		return mRuntimeContext.mContainerApplication;
	}

	/**
	 *  向Intent中添加apkpath和processname（非空时）
	 */
	public static void insertInfo2Intent(Intent intent, String apkpath, String processname){
		// A null argument leaves any existing extra under that key untouched instead of writing
		// null.
		if(apkpath != null){
			intent.putExtra(Constants.APK_PATH, apkpath);
		}
		if(processname != null){
			intent.putExtra(Constants.PROCESSNAME, processname);
		}
	}
}
