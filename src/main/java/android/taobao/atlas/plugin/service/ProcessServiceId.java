/*
 * Service ids under which each ServiceProxy registers; they become the Binder transaction codes,
 * and ServiceProxyMgr rejects -1.
 */
package android.taobao.atlas.plugin.service;

public class ProcessServiceId {
	public final static int PROCESS_REPORTER = 1;
	public final static int PLUGIN_EXIT = 2;
	public final static int COMPONENT_STARTER = 3;

	public final static int SERVICE_USERID = 1001;
}
