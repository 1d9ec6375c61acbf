/*
 * Client-side proxy, registered under COMPONENT_STARTER, that asks the other end of the channel to
 * start an activity. startActivity packs an opcode followed by the Intent, sends it through
 * ServiceProxy.transact, and only logs the outcome. A request made while the channel is rebinding
 * is dropped, not queued. Incoming calls for this id are accepted without being read.
 */
package android.taobao.atlas.plugin.service;

import android.content.Intent;
import android.os.Parcel;
import android.os.RemoteException;
import android.taobao.atlas.log.Logger;
import android.taobao.atlas.log.LoggerFactory;

public class ComponentStarter extends ServiceProxy {
	protected static final Logger log = LoggerFactory.getInstance(ComponentStarter.class);
	public final static int START_ACTIVITY = 1;

	public ComponentStarter() {
		super(ProcessServiceId.COMPONENT_STARTER);
    }

	/**
	 * 启动container中的Activity
	 */
    public void startActivity(Intent i){
    	Parcel outData = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// The opcode goes first so the receiver can tell which request follows. The Intent is
		// written with writeValue, so the receiver has to read it back with readValue.
		outData.writeInt(START_ACTIVITY);
		outData.writeValue(i);
		try {
			int result = transact(outData, reply);
			if(result == ServiceProxyMgr.REMOTE_IPC_REBIND){
				if(log.isDebugEnabled()){
					log.debug("startActivity failed, channel is not ready");
				}
			}
			else if(result == ServiceProxyMgr.REMOTE_REQUEST_SUCCESS){
				if(log.isDebugEnabled()){
					log.debug("startActivity success");
				}
			}
			else if(result == ServiceProxyMgr.REMOTE_REQUEST_FAILED){
				log.error("startActivity failed");
			}
			else if(result == ServiceProxyMgr.REMOTE_IPC_CANNOTBIND){
				log.error("startActivity failed, channel is invalid");
			}
		} catch (RemoteException e) {
			log.error("RemoteException >>>",e);
		}
		// Both parcels go back to the pool after the call, including when a RemoteException was
		// caught.
		outData.recycle();
		reply.recycle();
    }

    @Override
    protected boolean onTransact(Parcel data, Parcel reply,	int process) {
		return true;
    }
}
