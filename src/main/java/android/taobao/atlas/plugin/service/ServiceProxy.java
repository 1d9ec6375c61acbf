/*
 * Base class for the per-service proxies. The constructor registers the instance with the
 * ServiceProxyMgr singleton under its id, release removes it, and transact wraps a request and
 * hands it to the manager. Subclasses implement onTransact to answer requests that arrive for
 * their id.
 */
package android.taobao.atlas.plugin.service;

import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

public abstract class ServiceProxy {
	private int mServiceId = -1;

	public ServiceProxy(int serviceid) {
		mServiceId = serviceid;
		// Construction needs ServiceProxyMgr.init to have run, since the registry map is only
		// created there.
		ServiceProxyMgr.getInstance().registerServiceProxy(serviceid, this);
    }

	public void release(){
		ServiceProxyMgr.getInstance().unregisterServiceProxy(mServiceId);
	}

    protected abstract boolean onTransact(Parcel data, Parcel reply, int process);

	/**
	 * The request is sent as an envelope of caller pid, byte length, then the marshalled request
	 * bytes. ProcessChannel.onTransact reads the same three items in this order. For example, a
	 * 40-byte request goes out as pid, 40, then the 40 bytes.
	 */
	protected int transact(Parcel in, Parcel out) throws RemoteException {
		Parcel outData = Parcel.obtain();
		try {
			int process = Process.myPid();
			outData.writeInt(process);
			byte[] cacheData = in.marshall();
			outData.writeInt(cacheData.length);
			outData.writeByteArray(cacheData);
			return ServiceProxyMgr.getInstance().transact(mServiceId, outData, out, 0);
		} finally {
			outData.recycle();
		}
	}

	protected void regBindSuccessListener(IPCBindListener listener){
		ServiceProxyMgr.getInstance().regBindSuccessListener(listener);
	}

	protected void unRegBindSuccessListener(IPCBindListener listener){
		ServiceProxyMgr.getInstance().unRegBindSuccessListener(listener);
	}
}
