/*
 * Android service that owns the speech engine, its handler and a binder manager, and keeps the
 * role-voice setting in sync. onCreate loads the saved role voice, creates and starts the engine,
 * attaches the handler, obtains the manager and registers for role-voice broadcasts; onDestroy
 * undoes this. Each bind returns a stub whose generateSpeechServiceBinder may run a single lexicon
 * update before delegating to the manager for a per-client binder.
 */
package com.oppo.speechassist.engine.service.impl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.oppo.speechassist.engine.service.ISpeechBinderInfo;
import com.oppo.speechassist.engine.service.ISpeechService;
import com.oppo.speechassist.engine.service.ISpeechServiceBinder;
import com.oppo.speechassist.engine.service.SpeechEngine;

public class SpeechService extends Service {
	private static final String TAG = "SpeechService";
	
	private static final String VOICE_SETTING_ACTION = "com.oppo.speechassist.settings.role_voice";
	private static final String ROLE_VOICE = "role_voice"; 

	private SpeechServiceBinderManager mManager;
	private SpeechEngine mEngine;
	private IFlySpeechEngineHandler mEngineHandler;
	
	/**
	 * 表示是否已经上传过字典
	 */
	private boolean mHasUploadDictionary;
	/**
	 * Init type from the most recent binder request; 0 until the first request.
	 */
	private int mInitedType;
	
	private ConfigReceiver mCfgReceiver;
	@Override
	public IBinder onBind(Intent intent) {
		// Falls back to 8 when the bind intent has no init_type extra.
		final int initType = intent.getIntExtra("init_type", 8);
		return new ISpeechService.Stub(){
			@Override
			public ISpeechServiceBinder generateSpeechServiceBinder(
					ISpeechBinderInfo info) throws RemoteException {
				if (info == null) {
					throw new NullPointerException(
							"speech binder info can't be null.");
				}
				// Locks the stub created by this onBind call, so it serialises requests arriving
				// through this binding.
				synchronized (this) {
					// Traced: type 1 after a different type updates the lexicon if not yet done;
					// type 9 passes the second test because 9 & 8 = 8; type 1 repeated matches
					// neither, since 1 & 8 = 0.
					if (initType == 1 && mInitedType != initType) {
						if (!mHasUploadDictionary) {
							mEngineHandler.updateLexicon(1);
						}
						mHasUploadDictionary = true;
					} else if ((initType & 8) > 0 && !mHasUploadDictionary){
						mEngineHandler.updateLexicon(1);
						mHasUploadDictionary = true;
					} 
					// Recorded after the lexicon check so a repeated type-1 request skips the
					// first branch.
					mInitedType = initType;
					return mManager.generateSpeechServiceBinder(info);
				}
			}
			
		};
	}
	
	@Override
	public void onCreate() {
		Log.d(TAG, "create");
		
		initConfig();
		
		mEngine = IFlySpeechEngine.createInstance(this);
		mEngineHandler =IFlySpeechEngineHandler.getInstance(IFlySpeechEngineHandler.DEFAULT, this);
		mEngine.start();
		mEngine.setSpeechEngineHandler(mEngineHandler);
		
		// Created after the handler because the manager is given it.
		mManager = SpeechServiceBinderManager.getInstance(this, mEngineHandler);
		
		regConfigBroadcast();
		
		super.onCreate();
	}
	
	
	private void initConfig() {
		SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// Default 9 matches the initial value in ServiceConfig, so a missing preference leaves it
		// unchanged.
		ServiceConfig.ROLE_VOICE = mSettings.getInt(ROLE_VOICE, 9);
	}
	
	private void regConfigBroadcast() {
		mCfgReceiver = new ConfigReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(VOICE_SETTING_ACTION);
		this.registerReceiver(mCfgReceiver, filter);
	}
	
	private void unregConfigBroadcast() {
		this.unregisterReceiver(mCfgReceiver);
	}
	
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "destory");
		unregConfigBroadcast();
		mEngine.dispose();
		
		mEngineHandler.destroy();
		// The service shares the camera's process: instead of ending the process, the
		// process-wide handler and manager are dropped so that a new service starts afresh.
		IFlySpeechEngineHandler.removeInstance(IFlySpeechEngineHandler.DEFAULT);
		SpeechServiceBinderManager.destroyInstance();
		
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "unbind");
		return super.onUnbind(intent);
	}
	
	/**
	 * Static so it holds no reference to the service; it writes preferences through the context it
	 * receives.
	 */
	private static final class ConfigReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (VOICE_SETTING_ACTION.equals(intent.getAction())) {
				int id = intent.getIntExtra(ROLE_VOICE, 0); 
				// A missing extra reads as 0 and is ignored, so 0 is never stored.
				if (id != 0) {
					ServiceConfig.ROLE_VOICE = id;
					
					SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
					// commit writes synchronously, so initConfig sees the value when the service
					// is created again.
					mSettings.edit().putInt(ROLE_VOICE, id).commit();
					
				}
				
			}
		}
		
		
	}
}
