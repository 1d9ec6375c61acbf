/*
 * Process-wide singleton that keeps a Binder channel to a service in the container application and
 * routes requests by service id. init binds to the named service. Once connected,
 * ServiceProxy.transact calls go out through the remote binder with the service id as transaction
 * code. When the channel is missing or dead, transact starts a new bind instead of sending and
 * reports that to the caller. Bind listeners hear when the connection comes up or drops, and a
 * dropped connection is rebound after a delay on the main thread until destroy is called. Incoming
 * calls on ProcessChannel are unpacked and dispatched to the proxy registered for the code.
 */
package android.taobao.atlas.plugin.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.taobao.atlas.log.Logger;
import android.taobao.atlas.log.LoggerFactory;
import android.taobao.atlas.plugin.Plugin;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;

public class ServiceProxyMgr implements Callback{
	private static ServiceProxyMgr sServiceProxyMgr;
	private Application mApp;
	private String mChannelService;
	/**
	 * Binder from the connected container service. It is null until a connection is made and again
	 * after a disconnect.
	 */
	private IBinder mRemoteChannel;
	private ProcessChannel mLocalChannel;
	protected SparseArray<ServiceProxy> mServiceProxys;
	private ArrayList<IPCBindListener> mBinderListeners;
	private boolean mInited = false;
	private boolean mDestroy = false;
	/**
	 * True from a successful bindService call until a connection callback runs, so repeated bind
	 * attempts while one is pending are skipped.
	 */
	private boolean mBindering = false;
	private Handler mRebindHandler;
	private ServiceConnection mServiceConnector;
	protected static final Logger log = LoggerFactory.getInstance(ServiceProxyMgr.class);
	public final static int INVALIDATE_SERVICE_ID = -1;
	public final static String REQUEST_PROCESS_ID = "process_key";
	/**
	 * Results returned by transact. -3 means no bind could be started, and -2 means a bind is
	 * started or pending and the request was not sent. -1 means the remote call returned false,
	 * and 1 means it returned true.
	 */
	public final static int REMOTE_IPC_CANNOTBIND = -3;
	public final static int REMOTE_IPC_REBIND = -2;
	public final static int REMOTE_REQUEST_FAILED = -1;
	public final static int REMOTE_REQUEST_SUCCESS = 1;

	protected ServiceProxyMgr(){
    }

	public static synchronized ServiceProxyMgr getInstance(){
		if(sServiceProxyMgr == null){
			sServiceProxyMgr = new ServiceProxyMgr();
		}
		return sServiceProxyMgr;
	}

	/**
	 * Only the first call has any effect. It reads Plugin.getContainerApplication, so
	 * Plugin.attach must have run, and it must come before any ServiceProxy is constructed. The
	 * first bind uses the container's base context, while cxt is kept for later rebinds.
	 */
	public void init(Application cxt, String channelService){
		if(!mInited){
			mApp = cxt;
			mChannelService = channelService;
			mServiceProxys = new SparseArray<ServiceProxy>();
			mBinderListeners = new ArrayList<IPCBindListener>();
			Context base = Plugin.getContainerApplication().getBaseContext();
			bindService(base, channelService);
			mLocalChannel = new ProcessChannel();
			mInited = true;
			mRebindHandler = new Handler(Looper.getMainLooper(), this);
		}
	}

	/**
	 * Creates the local binder lazily if init has not made one yet.
	 */
	protected Binder getLoaclChannel(){
		if(mLocalChannel == null){
			mLocalChannel = new ProcessChannel();
		}
		return mLocalChannel;
	}

	/**
	 * Re-registering an id with an object of the same class replaces the old one, while a proxy of
	 * another class under the same id throws. For example, a second PluginExit under id 2 replaces
	 * the first.
	 */
	public void registerServiceProxy(int serviceId, ServiceProxy sp){
		if(serviceId == INVALIDATE_SERVICE_ID){
			throw new RuntimeException("invalid service id,please don't use -1 for id");
		}
		ServiceProxy pr = mServiceProxys.get(serviceId);
		if(pr != null){
			if(!pr.getClass().getName().equals(sp.getClass().getName())){
				throw new RuntimeException("service id conflict");
			}
		}
		mServiceProxys.put(serviceId, sp);
	}

	public void unregisterServiceProxy(int serviceId){
		mServiceProxys.remove(serviceId);
	}

	protected int transact(int serviceId, Parcel in, Parcel out, int flag) throws RemoteException{
		// isBinderAlive catches a channel whose remote process has died. In that case the request
		// is not sent at all.
		if(mRemoteChannel != null && mRemoteChannel.isBinderAlive()){
			boolean result = mRemoteChannel.transact(serviceId, in, out, flag);
			if(result){
				return REMOTE_REQUEST_SUCCESS;
			}
			else{
				return REMOTE_REQUEST_FAILED;
			}
		}
		else{
			// bindService returns true at once while a bind is already pending, so callers see
			// REMOTE_IPC_REBIND rather than starting a second attempt.
			boolean result = bindService(Plugin.getContainerApplication(), mChannelService);
			if(result){
				return REMOTE_IPC_REBIND;
			}
			else{
				return REMOTE_IPC_CANNOTBIND;
			}
		}
	}

	protected void regBindSuccessListener(IPCBindListener listener){
		// Duplicates are ignored, so a listener registered repeatedly is notified once per event.
		synchronized (mBinderListeners) {
			if(!mBinderListeners.contains(listener)){
				mBinderListeners.add(listener);
			}
		}
	}

	protected void unRegBindSuccessListener(IPCBindListener listener){
		synchronized (mBinderListeners) {
			mBinderListeners.remove(listener);
		}
	}

	public void destroy(){
		// This is set first so that neither a later disconnect callback nor a queued rebind
		// message starts a new bind.
		mDestroy = true;
		if(mServiceConnector != null){
			Plugin.getContainerApplication().unbindService(mServiceConnector);
		}
		mServiceProxys.clear();
		mServiceConnector = null;
		mRebindHandler = null;
	}

	private boolean bindService(Context cxt, String channelService){
		if(mBindering){
			return true;
		}
		Intent i = new Intent();
		// Each bind creates a new ServiceConnectionReceiver. The one that connects is the one
		// later kept in mServiceConnector for unbinding.
		i.setClassName(cxt, channelService);
		i.putExtra(Plugin.Constants.PLUGIN_APPLICATION_INTENT, true);
		boolean result = cxt.bindService(i, new ServiceConnectionReceiver(), Context.BIND_AUTO_CREATE);
		if(result){
			// Only a successful request marks a bind as pending, so after a failure the next call
			// tries again.
			mBindering = result;
		}
		return result;
	}

    public class ServiceConnectionReceiver implements ServiceConnection{
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        	if(log.isDebugEnabled()){
        		log.debug("Binder service success");
        	}
        	// The binder and this connection are stored before listeners run, so a listener such
        	// as PluginExit can send through the channel from inside onIPCBinded. mBindering is
        	// cleared only after every listener has run.
        	mRemoteChannel = service;
        	mServiceConnector = this;
        	synchronized (mBinderListeners) {
        		Iterator<IPCBindListener> it = mBinderListeners.iterator();
        		while (it.hasNext()) {
        			IPCBindListener listener = it.next();
        			listener.onIPCBinded();
        		}
			}
        	mBindering = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        	if(log.isDebugEnabled()){
        		log.debug("unBinder service success");
        	}
        	// The channel is dropped and this connection unbound before listeners hear of it.
        	// Unless the manager is destroyed, a rebind is then queued 500 ms later, with
        	// REMOTE_IPC_REBIND as the message code that handleMessage checks.
        	mRemoteChannel = null;
        	Plugin.getContainerApplication().unbindService(this);
        	mServiceConnector = null;
        	synchronized (mBinderListeners) {
        		Iterator<IPCBindListener> it = mBinderListeners.iterator();
        		while (it.hasNext()) {
        			IPCBindListener listener = it.next();
        			listener.onIPCUnbinded();
        		}
			}
        	mBindering = false;
        	if(!mDestroy){
        		mRebindHandler.sendEmptyMessageDelayed(REMOTE_IPC_REBIND, 500);
        	}
        }
    }

    public class ProcessChannel extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        	boolean result = false;
			// The transaction code is the service id. A code with no registered proxy yields false
			// without reading the data.
			ServiceProxy sp = mServiceProxys.get(code);
			if(sp != null){
				int callerPid = data.readInt();
				Parcel in = Parcel.obtain();
				int length = data.readInt();
				// The length prefix sizes the buffer so readByteArray gets an array of exactly the
				// written length.
				byte[] requestData = new byte[length];
				data.readByteArray(requestData);
		        in.unmarshall(requestData, 0, requestData.length);
		        // unmarshall leaves the position at the end of the data, so it is reset before the
		        // proxy reads its request.
		        in.setDataPosition(0);
				result = sp.onTransact(in, reply, callerPid);
				in.recycle();
			}
			return result;
        }
    }

	@Override
	public boolean handleMessage(Message msg) {
		// Only the delayed rebind message is acted on, and it binds again from the stored
		// application's base context unless destroy has run.
		if(msg.what == REMOTE_IPC_REBIND){
			if(!mDestroy){
				bindService(mApp.getBaseContext(), mChannelService);
			}
		}
		return false;
	}
}
