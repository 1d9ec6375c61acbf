/*
 * Proxy registered under PLUGIN_EXIT that sends an apk path to the other end of the channel to
 * request an exit. If the channel is still binding, exit remembers the path and registers this
 * object as a bind listener. When the manager reports the connection through onIPCBinded, the same
 * path is sent again. Any other result clears the pending path, and chearState clears it by hand.
 */
package android.taobao.atlas.plugin.service;

import android.os.Parcel;
import android.os.RemoteException;
import android.taobao.atlas.log.Logger;
import android.taobao.atlas.log.LoggerFactory;

public class PluginExit extends ServiceProxy implements IPCBindListener{
	protected static final Logger log = LoggerFactory.getInstance(PluginExit.class);
	private String mExitApkPath;

	public PluginExit() {
		super(ProcessServiceId.PLUGIN_EXIT);
    }

	public void exit(String path){
  	  	Parcel reply = Parcel.obtain();
		Parcel outData = Parcel.obtain();
		outData.writeString(path);
		try {
			int result = transact(outData, reply);
			if(result == ServiceProxyMgr.REMOTE_IPC_REBIND){
				// Registering on every retry is harmless because the manager skips listeners
				// already in its list.
				regBindSuccessListener(this);
				mExitApkPath = path;
				if(log.isDebugEnabled()){
					log.debug("exit failed,channel is not ready: " + path);
				}
			}
			else{
				// The path is cleared on success and on hard failure alike, so a later bind event
				// does not resend it.
				mExitApkPath = null;
				if(result == ServiceProxyMgr.REMOTE_REQUEST_SUCCESS){
					if(log.isDebugEnabled()){
						log.debug("exit success: " + path);
					}
				}
				else if(result == ServiceProxyMgr.REMOTE_REQUEST_FAILED){
					if(log.isWarnEnabled()){
						log.warn("exit failed: " + path);
					}
				}
				else if(result == ServiceProxyMgr.REMOTE_IPC_CANNOTBIND){
					if(log.isWarnEnabled()){
						log.warn("exit failed,channel is invalid: " + path);
					}
				}
			}
		} catch (RemoteException e) {
			// After a RemoteException the pending path keeps its previous value.
			log.error("RemoteException", e);
		}
		reply.recycle();
		outData.recycle();
	}

    @Override
    protected boolean onTransact(Parcel data, Parcel reply,	int process) {
		return true;
    }

    public void chearState(){
    	mExitApkPath = null;
    }

    @Override
    public void onIPCBinded() {
    	if(mExitApkPath != null){
    		if(log.isDebugEnabled()){
    			log.debug("exit retry: " + mExitApkPath);
    		}
    		exit(mExitApkPath);
    	}
    }

    @Override
    public void onIPCUnbinded() {
    }
}
