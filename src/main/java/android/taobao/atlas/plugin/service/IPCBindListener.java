package android.taobao.atlas.plugin.service;

/**
 * Told when the channel to the container's service is bound and when it is lost.
 */
public interface IPCBindListener {
	void onIPCBinded();
	void onIPCUnbinded();
}
