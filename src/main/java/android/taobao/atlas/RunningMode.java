package android.taobao.atlas;

import android.taobao.atlas.hack.Reflect;
import android.taobao.atlas.plugin.Plugin;

/**
 * Tells whether this code runs as a plug-in inside a container application: it does once the
 * container has attached its runtime context (Plugin.attach); stand-alone it never is.
 */
public class RunningMode {

	public static boolean isRunAsPlugin() {
		return Reflect.fieldGet(Plugin.class, null, "mRuntimeContext") != null;
	}
}
