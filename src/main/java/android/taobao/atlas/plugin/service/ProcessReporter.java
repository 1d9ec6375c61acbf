/*
 * Serves PROCESS_REPORTER requests by writing the apk path given at construction into the reply.
 * The caller's pid is only logged, and the request data is ignored.
 */
package android.taobao.atlas.plugin.service;

import android.os.Parcel;
import android.taobao.atlas.log.Logger;
import android.taobao.atlas.log.LoggerFactory;

public class ProcessReporter extends ServiceProxy {
	protected static final Logger log = LoggerFactory.getInstance(ProcessReporter.class);
	private String mApkPath;

	public ProcessReporter(String path) {
		super(ProcessServiceId.PROCESS_REPORTER);
		mApkPath = path;
    }

    @Override
    protected boolean onTransact(Parcel data, Parcel reply,	int process) {
    	if(log.isDebugEnabled()){
    		log.debug("apk path: " + mApkPath + process);
    	}
		// With a null path the reply stays empty, but the call still reports success.
		if(mApkPath != null){
			reply.writeString(mApkPath);
		}
		return true;
    }
}
