/*
 * Decides which of several client bindings owns the shared speech engine at any time. Clients get
 * a SpeechBinder from generateSpeechServiceBinder, and activeHandler then uses the transient flag
 * and level to let that binder take over, park it in the hold queue, or refuse it. Each engine
 * call first checks, under the read lock, that the caller is the active binder. Every change of
 * ownership takes the write lock, resets the engine and notifies listeners through onLoss,
 * onSuccess or onFree. A monitor thread probes the owner every five seconds, promotes the next
 * live held binder when the owner dies, and drops all bindings when the screen is off unless the
 * owner asked to stay connected.
 */
package com.oppo.speechassist.engine.service.impl;

import android.content.Context;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.oppo.speechassist.engine.service.IAwaitingWakeListener;
import com.oppo.speechassist.engine.service.INLPTextListener;
import com.oppo.speechassist.engine.service.ISpeechBinderInfo;
import com.oppo.speechassist.engine.service.ISpeechRecognizeListener;
import com.oppo.speechassist.engine.service.ISpeechServiceBinder;
import com.oppo.speechassist.engine.service.ISpeechServiceBinderListener;
import com.oppo.speechassist.engine.service.ISpeechSynthesizerListener;
import com.oppo.speechassist.engine.service.LocationManager;
import com.oppo.speechassist.engine.service.SpeechEngineHandler;
import com.oppo.speechassist.utils.Utils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SpeechServiceBinderManager {

	/**
	 * 日志TAG
	 */
	private static final String TAG = "SpeechServiceBinderManager";
	private static final String SPEECH_BINDER_MONITER_THREAD = "speech_binder_moniter_thread";
	/**
	 * Delay in milliseconds between monitor runs, so a dead or screen-off owner is noticed about 5
	 * s after the previous check.
	 */
	private static final int MONITER_INTERVAL = 5000;

	private static volatile SpeechServiceBinderManager mInstance;
	private static final Object LOCK = new Object();
	/**
	 * Ignores every callback. It replaces a missing or failed client listener, so later calls on
	 * mActiveInfo.listener need no null check.
	 */
	private static final ISpeechServiceBinderListener NULL_BINDER_LISTENER = new ISpeechServiceBinderListener.Stub() {

		@Override
		public void onLoss(boolean temporary) throws RemoteException {
		}

		@Override
		public void onFree() throws RemoteException {
		}

		@Override
		public void onSuccess() throws RemoteException {
		}

		@Override
		public void onError(int which) throws RemoteException {
		}

	};

	/**
	 * True from the engine reset until the engine's initialize callback runs. While it is set,
	 * activeHandler refuses new requests and innerIsActive reports every caller as inactive.
	 */
	private volatile boolean mActiving;

	private Context mContext;
	private Handler mHandler;
	private SpeechEngineHandler mEngineHandler;
	private final Object REC_LOCK = new Object();
	private final Object SPEAK_LOCK = new Object();
	/**
	 * The read lock guards the is-active check around each engine call, and the write lock guards
	 * every change of owner. Ownership therefore cannot switch in the middle of an engine call.
	 */
	private final ReadWriteLock MUTEX_BIND = new ReentrantReadWriteLock();
	private final Lock READ_LOCK_BIND = MUTEX_BIND.readLock();
	private final Lock WRITE_LOCK_BIND = MUTEX_BIND.writeLock();
	private HandlerThread mMoniterThread;
	private Handler mMoniterHandler;
	private SpeechBinderMoniterTask mBinderMoniterTask;

	/**
	 * incrementAndGet hands out ids from 1, so id 0 only ever belongs to an empty placeholder
	 * SpeechBinder.
	 */
	private AtomicInteger idGenerator = new AtomicInteger();
	/**
	 * Placeholder owner with id 0, level 65535 and non-transient. Any level up to 65535 may
	 * replace it.
	 */
	private SpeechBinder mActiveInfo = new SpeechBinder();
	/**
	 * Binders waiting for the engine, in arrival order; they are polled when the owner unbinds or
	 * dies.
	 */
	private ConcurrentLinkedQueue<SpeechBinder> mHoldSpeechBinders = new ConcurrentLinkedQueue<SpeechBinder>();

	private SpeechServiceBinderManager(Context context,
			SpeechEngineHandler engineHandler) {
		mContext = context;
		// The no-argument Handler binds to the constructing thread's Looper, so location work
		// posted to it runs there.
		mHandler = new Handler();
		mEngineHandler = engineHandler;
		mMoniterThread = new HandlerThread(SPEECH_BINDER_MONITER_THREAD);
		mMoniterThread.start();
		mMoniterHandler = new Handler(mMoniterThread.getLooper());
		mBinderMoniterTask = new SpeechBinderMoniterTask();
	}

	/**
	 * Double-checked locking on the volatile mInstance. Once an instance exists, later arguments
	 * are ignored, but a null argument still throws.
	 */
	public static final SpeechServiceBinderManager getInstance(Context context,
			SpeechEngineHandler engineHandler) {
		if (context == null || engineHandler == null) {
			throw new NullPointerException();
		}
		SpeechServiceBinderManager manager = mInstance;
		if (null == manager) {
			synchronized (LOCK) {
				manager = mInstance;
				if (null == manager) {
					manager = new SpeechServiceBinderManager(context,
							engineHandler);
					mInstance = manager;
				}
			}
		}
		return manager;
	}

	/**
	 * Drops the manager when its service is destroyed, so that the next service instance in this
	 * process builds its own.
	 */
	static void destroyInstance() {
		// HandlerThread.quit drops any monitor or release tasks still pending on that thread.
		synchronized (LOCK) {
			if (null != mInstance) {
				mInstance.mMoniterThread.quit();
				mInstance = null;
			}
		}
	}

	/**
	 * Returns true when info becomes the owner or is queued, and false when it is refused. A lower
	 * level number has priority: with an owner at level 3, a request at level 5 is refused (3 <
	 * 5), while a request at level 3 or lower takes over.
	 */
	public boolean activeHandler(final SpeechBinder info) {
		Log.d(TAG, "bindHandler" + " id: " + info.id + " name: " + info.name
				+ " enabled id " + mActiveInfo.id);
		WRITE_LOCK_BIND.lock();
		try {

			if (info == mActiveInfo) {
				Log.d(TAG, "bindHandler have bind");
				return false;
			}

			if (mActiving) {
				Log.d(TAG, "bindHandler binding...");
				return false;
			}

			final int level = info.level;
			final int actLevel = mActiveInfo.level;
			final boolean isTransient = info.isTransient;
			final boolean isActTransient = mActiveInfo.isTransient;

			// A transient request parks a real non-transient owner (id > 0) in the hold queue and
			// takes over whatever its level. Against the placeholder or another transient owner,
			// the level rule decides instead.
			if (isTransient) {
				if (isTransient && !isActTransient && 0 < mActiveInfo.id) {
					Log.d(TAG, "bindHandler new bind is transient.");
					removeDuplicateBinderFromHoldList(mActiveInfo);
					mHoldSpeechBinders.offer(mActiveInfo);
				} else if (actLevel < level) {
					Log.d(TAG, "bindHandler active level big.");
					return false;
				}
			} else {
				// A non-transient request never preempts a transient owner; it waits in the queue.
				// Posting the monitor task at once makes it probe the transient owner right away.
				if (isActTransient) {
					Log.d(TAG, "bindHandler active bind is transient.");
					removeDuplicateBinderFromHoldList(info);
					mHoldSpeechBinders.offer(info);
					mMoniterHandler.removeCallbacks(mBinderMoniterTask);
					mMoniterHandler.post(mBinderMoniterTask);
					return true;
				} else if (actLevel < level) {
					Log.d(TAG, "bindHandler active level big nt.");
					return false;
				}
			}

			// The outgoing owner hears onLoss(true). If that call fails, its listener is silenced
			// so later promotions or losses do not throw again.
			final ISpeechServiceBinderListener activeListener = mActiveInfo.listener;
			if (null != activeListener) {
				try {
					activeListener.onLoss(true);
				} catch (DeadObjectException e1) {
					mActiveInfo.listener = NULL_BINDER_LISTENER;
					Log.w(TAG,
							String.format(
									"Invoke %s listener's onLoss dead object error, the listener is dead.",
									mActiveInfo.name));
				} catch (RemoteException e1) {
					mActiveInfo.listener = NULL_BINDER_LISTENER;
					Log.w(TAG,
							String.format(
									"Invoke %s listener's onLoss remote error, the listener is dead.",
									mActiveInfo.name));
				} catch (Exception e1) {
					mActiveInfo.listener = NULL_BINDER_LISTENER;
					Log.w(TAG,
							String.format(
									"Invoke %s listener's onLoss error, the listener is dead.",
									mActiveInfo.name));
					e1.printStackTrace();
				}
			}

			// Set before the engine reset so that requests arriving during initialization are
			// refused.
			mActiving = true;

			if (null == info.listener) {
				info.listener = NULL_BINDER_LISTENER;
			}

			// The switch finishes only in the callback, under the write lock. Marking info old
			// makes a later promotion from the hold queue call onFree rather than onSuccess, and
			// the monitor starts its five-second cycle.
			mEngineHandler.reset();
			Log.d(TAG, "bindHandler start binding");
			mEngineHandler
					.isInitializeCompleted(new SpeechEngineHandler.InitializeCompletedListener() {
						@Override
						public void onInitialize() {
							WRITE_LOCK_BIND.lock();
							try {
								info.old = true;
								mActiveInfo = info;
								mActiving = false;
								info.listener.onSuccess();
								mMoniterHandler
										.removeCallbacks(mBinderMoniterTask);
								mMoniterHandler.postDelayed(mBinderMoniterTask,
										MONITER_INTERVAL);
								return;
							} catch (DeadObjectException e) {
								// The new binder stays the owner, but with a listener that ignores
								// callbacks.
								mActiveInfo.listener = NULL_BINDER_LISTENER;
								Log.w(TAG,
										"Invoke listener's onSuccess error, the listener is dead.");
								return;
							} catch (RemoteException e) {
								e.printStackTrace();
							} finally {
								WRITE_LOCK_BIND.unlock();
							}
						}
					});
		} finally {
			WRITE_LOCK_BIND.unlock();
		}
		return true;
	}

	/**
	 * Identity comparison against the owner, reported false throughout an activation. Callers hold
	 * one of the bind locks while calling it.
	 */
	private boolean innerIsActive(SpeechBinder info) {
		boolean enabled = false;

		if (mActiving) {
			Log.e(TAG, "check bind failed binding.");
		} else {
			if (mActiveInfo == info) {
				enabled = true;
			}

			if (enabled) {
				Log.d(TAG, "check bind success.");
			} else {
				Log.e(TAG, "check bind failed; " + "bindHandler id: " + info.id
						+ " enabled id: " + mActiveInfo.id + " enabled name : "
						+ mActiveInfo.name);
			}
		}

		return enabled;
	}

	/**
	 * A binder that is not the owner is only removed from the hold queue. The owner's release runs
	 * on the monitor thread and is checked again under the write lock, because ownership may
	 * change between the two steps.
	 */
	public void unActiveHandler(final SpeechBinder info) throws RemoteException {
		Log.d(TAG, "unBindHandler name " + info.name + " id " + info.id);
		READ_LOCK_BIND.lock();
		try {
			if (!innerIsActive(info)) {
				mHoldSpeechBinders.remove(info);
				return;
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}

		mMoniterHandler.post(new Runnable() {
			@Override
			public void run() {
				WRITE_LOCK_BIND.lock();
				try {
					if (!innerIsActive(info)) {
						return;
					}

					final ISpeechServiceBinderListener listener = mActiveInfo.listener;
					if (null != listener) {
						try {
							listener.onLoss(false);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

					// Drops any held entry for the same client, so the releasing binder is not
					// promoted straight back.
					removeDuplicateBinderFromHoldList(mActiveInfo);
					mEngineHandler.reset();
					mActiveInfo = new SpeechBinder();

					SpeechBinder speechBinder = null;
					// Promotion loop. getLevel serves as a liveness probe, and unreachable binders
					// are discarded. The first live one gets onFree if it has owned the engine
					// before, otherwise onSuccess. If that callback throws, the loop moves on to
					// the next held binder.
					while (null != (speechBinder = mHoldSpeechBinders.poll())) {
						try {
							speechBinder.binderInfo.getLevel();
						} catch (RemoteException e) {
							Log.i(TAG, speechBinder.name + " is dead.");
							continue;
						} catch (Exception e) {
							Log.i(TAG, speechBinder.name + " has exception."
									+ e.getMessage());
							continue;
						}
						mActiveInfo = speechBinder;
						
						try {
							if (mActiveInfo.old) {
								mActiveInfo.listener.onFree();
							} else {
								mActiveInfo.listener.onSuccess();
							}
							break;
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} finally {
					WRITE_LOCK_BIND.unlock();
				}
			}
		});
	}

	/**
	 * Matches by id or by equal binderInfo, so a client that registered twice with different ids
	 * is still caught. The queue's weakly consistent iterator tolerates removal during the walk.
	 */
	private void removeDuplicateBinderFromHoldList(SpeechBinder info) {
		Iterator<SpeechBinder> iterator = mHoldSpeechBinders.iterator();
		while (iterator.hasNext()) {
			SpeechBinder next = iterator.next();
			if (next.id == info.id || next.binderInfo.equals(info.binderInfo)) {
				mHoldSpeechBinders.remove(next);
				Log.i(TAG, " speech binder list contain duplicate binder. "
						+ next.id);
			}
		}
	}

	/**
	 * Per-client record: old marks a binder that has owned the engine before, and
	 * keepConnectOnScreenOff is read by the monitor.
	 */
	public final class SpeechBinder implements IBinder.DeathRecipient {
		int id;
		String name = "";
		int level = 65535;
		boolean isTransient;
		boolean old;
		ISpeechServiceBinderListener listener = NULL_BINDER_LISTENER;
		ISpeechBinderInfo binderInfo;
		boolean keepConnectOnScreenOff;

		@Override
		public void binderDied() {
		}
	}

	/**
	 * Reads name, level and transient flag from the client once; later changes on the client side
	 * are not seen. Returns null when the client cannot be reached, and otherwise a new
	 * IFlySpeechServiceBinder built from this manager and the holder.
	 */
	ISpeechServiceBinder generateSpeechServiceBinder(
			ISpeechBinderInfo iSpeechBinderInfo) {
		synchronized (this) {
			SpeechBinder holder = new SpeechBinder();
			try {
				holder.name = iSpeechBinderInfo.getName();
				holder.level = iSpeechBinderInfo.getLevel();
				holder.isTransient = iSpeechBinderInfo.isTransient();
			} catch (RemoteException e) {
				e.printStackTrace();
				return null;
			}

			holder.binderInfo = iSpeechBinderInfo;
			holder.id = idGenerator.incrementAndGet();

			Log.i(TAG, "generate speech service binder id " + holder.id);

			return new IFlySpeechServiceBinder(this, holder);
		}
	}

	/**
	 * Pattern shared by the engine calls below: a caller that is not the owner silently does
	 * nothing, and REC_LOCK serializes recognition-side engine calls.
	 */
	public void startRecognize(Intent option,
			ISpeechRecognizeListener listener, SpeechBinder info)
			throws RemoteException {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return;
			}

			synchronized (REC_LOCK) {
				mEngineHandler.startRecognize(option, listener);
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	/**
	 * 已废弃：只检查绑定状态，不再执行任何识别操作。
	 */
	@Deprecated
	public void startRecognizeUtilGetResult(Intent option,
			ISpeechRecognizeListener listener, SpeechBinder info)
			throws RemoteException {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return;
			}

			synchronized (REC_LOCK) {
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	public void startAwaitingWaked(IAwaitingWakeListener listener,
			SpeechBinder info) throws RemoteException {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return;
			}

			synchronized (REC_LOCK) {
				mEngineHandler.startAwaitingWaked(listener);
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	public void startAwaitingWakedWithScene(IAwaitingWakeListener listener,
			int scene, SpeechBinder info) throws RemoteException {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return;
			}

			synchronized (REC_LOCK) {
				mEngineHandler.startAwaitingWaked(listener, scene);
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	public void stopAwaitingWaked(IAwaitingWakeListener listener,
			SpeechBinder info) throws RemoteException {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return;
			}

			synchronized (REC_LOCK) {
				mEngineHandler.stopAwaitingWaked(listener);
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	public void stopRecoginze(ISpeechRecognizeListener listener,
			SpeechBinder info) throws RemoteException {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return;
			}

			synchronized (REC_LOCK) {
				mEngineHandler.stopRecoginze(listener);
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	public void cancelRecoginze(SpeechBinder info) throws RemoteException {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return;
			}

			synchronized (REC_LOCK) {
				mEngineHandler.cancelRecoginze();
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	public void cancelRecognizeNow(SpeechBinder info) throws RemoteException{
		READ_LOCK_BIND.lock();
		try {
			if (!innerIsActive(info)) {
				return;
			}
			synchronized (REC_LOCK) {
				mEngineHandler.cancelRecognizeNow();
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}
	/**
	 * SPEAK_LOCK is separate from REC_LOCK, so synthesis calls and recognition calls do not wait
	 * on each other.
	 */
	public void startSpeak(String msg, ISpeechSynthesizerListener listener,
			Intent options, SpeechBinder info) {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return;
			}

			synchronized (SPEAK_LOCK) {
				mEngineHandler.startSpeak(msg, listener, options);
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	public void stopSpeak(ISpeechSynthesizerListener listener, SpeechBinder info)
			throws RemoteException {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return;
			}

			synchronized (SPEAK_LOCK) {
				mEngineHandler.stopSpeak(listener);
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	/**
	 * Three-way result: -1 when the caller is not the owner, otherwise 1 or 0 from the engine.
	 */
	public int isSpeaking(SpeechBinder info) throws RemoteException {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return -1;
			}

			synchronized (SPEAK_LOCK) {
				return mEngineHandler.isSpeaking() ? 1 : 0;
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	public int getRecognizeState(SpeechBinder info) throws RemoteException {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return -1;
			}

			synchronized (REC_LOCK) {
				return mEngineHandler.getRecognizeState();
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	public int isRecording(SpeechBinder info) throws RemoteException {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return -1;
			}

			synchronized (REC_LOCK) {
				return mEngineHandler.isRecording() ? 1 : 0;
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	public int isRecognizing(SpeechBinder info) throws RemoteException {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return -1;
			}

			synchronized (REC_LOCK) {
				return mEngineHandler.isRecognizing() ? 1 : 0;
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	public int isIdle(SpeechBinder info) throws RemoteException {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return -1;
			}

			synchronized (REC_LOCK) {
				return mEngineHandler.isIdle() ? 1 : 0;
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	public int isAwaitingWake(SpeechBinder info) throws RemoteException {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return -1;
			}

			synchronized (REC_LOCK) {
				return mEngineHandler.isAwaitingWake() ? 1 : 0;
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	public void requestRecognizeScene(int scene, SpeechBinder info)
			throws RemoteException {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return;
			}

			synchronized (REC_LOCK) {
				mEngineHandler.requestRecognizeScene(scene);
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	/**
	 * Unlike innerIsActive, this ignores mActiving, so the previous owner still reads true until
	 * the initialize callback swaps mActiveInfo.
	 */
	public boolean isActive(SpeechBinder info) throws RemoteException {
		READ_LOCK_BIND.lock();
		try {
			return mActiveInfo == info;
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	public void location(SpeechBinder info) throws RemoteException {
		Log.d(TAG, "location");
		READ_LOCK_BIND.lock();
		try {
			if (innerIsActive(info)) {
				// Start and request run on mHandler's thread, while stopLocation calls cancel
				// directly on the caller's thread.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						LocationManager manager = LocationService
								.getLocationManager(mContext
										.getApplicationContext());
						manager.start();
						manager.requestLocation();
					}
				});
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}

	}

	public void stopLocation(SpeechBinder info) throws RemoteException {
		Log.d(TAG, "stop location");
		READ_LOCK_BIND.lock();
		try {
			if (innerIsActive(info)) {
				LocationManager manager = LocationService
						.getLocationManager(mContext.getApplicationContext());
				manager.cancel();
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}

	}

	public void sendNLPText(String text, INLPTextListener listener,
			SpeechBinder info) throws RemoteException {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return;
			}

			synchronized (REC_LOCK) {
				mEngineHandler.sendNLPText(text, listener);
			}
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	public void requestBindOnScreenOff(SpeechBinder info, boolean enabled) {
		READ_LOCK_BIND.lock();
		try {

			if (!innerIsActive(info)) {
				return;
			}

			// Stored on the owner only, so it is lost when another binder takes over.
			mActiveInfo.keepConnectOnScreenOff = enabled;
		} finally {
			READ_LOCK_BIND.unlock();
		}
	}

	/**
	 * Runs on the monitor thread. It first probes the owner and handles death, then applies the
	 * screen-off rule.
	 */
	private final class SpeechBinderMoniterTask implements Runnable {
		@Override
		public void run() {
			final ISpeechBinderInfo active = mActiveInfo.binderInfo;
			Log.i(TAG, "moniter " + mActiveInfo.name);
			boolean connect = true;

			if (null == active) {
				return;
			}

			try {
				// A RemoteException, DeadObjectException included, is taken to mean the owning
				// client is gone.
				active.getLevel();
			} catch (RemoteException e) {
				Log.i(TAG, "moniter " + mActiveInfo.name + " is dead.");
				WRITE_LOCK_BIND.lock();
				try {
					// The owner may have changed between the unlocked probe and taking the write
					// lock; only the probed binder is replaced.
					if (mActiveInfo.binderInfo != active) {
						return;
					}
					mActiveInfo = new SpeechBinder();
					mEngineHandler.reset();
					SpeechBinder speechBinder = null;
					while (null != (speechBinder = mHoldSpeechBinders.poll())) {
						try {
							speechBinder.binderInfo.getLevel();
						} catch (RemoteException e1) {
							Log.i(TAG, speechBinder.name + " is dead.");
							continue;
						} catch (Exception e1) {
							Log.i(TAG, speechBinder.name + " has exception."
									+ e1.getMessage());
							continue;
						}
						mActiveInfo = speechBinder;

						try {
							if (mActiveInfo.old) {
								mActiveInfo.listener.onFree();
							} else {
								mActiveInfo.listener.onSuccess();
							}
							// The monitor is rescheduled only when a new owner is promoted. With
							// an empty queue it stays idle until the next activation.
							mMoniterHandler.removeCallbacks(this);
							mMoniterHandler.postDelayed(this, MONITER_INTERVAL);
							return;
						} catch (RemoteException e1) {
							Log.w(TAG,
									"active info listener when invoke onFree or onSuccess method has died");
						}
					}
				} finally {
					WRITE_LOCK_BIND.unlock();
				}
				return;
			}

			WRITE_LOCK_BIND.lock();
			try {
				// While the screen is on, or the owner asked to stay connected, checking simply
				// continues every MONITER_INTERVAL.
				if (Utils.isScreenOn(mContext)
						|| mActiveInfo.keepConnectOnScreenOff) {
					mMoniterHandler.removeCallbacks(this);
					mMoniterHandler.postDelayed(this, MONITER_INTERVAL);
					return;
				}

				// screen is off and the active binder does not keep the connection
				if (connect) {
					try {
						mActiveInfo.listener.onLoss(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// On screen off the owner hears onLoss(true), the engine is reset, and both the
				// owner and all held binders are dropped. The monitor is not rescheduled.
				mEngineHandler.reset();
				mActiveInfo = new SpeechBinder();
				mHoldSpeechBinders.clear();
			} finally {
				WRITE_LOCK_BIND.unlock();
			}
		}

	}
}
