/*
 * Holds the container environment a plugin runs in as six public fields. copy moves each field
 * from src to dst through Reflect, looking fields up by name on each object's runtime class. dst
 * is typed Object, so it need not be a RuntimeContext. It only needs to declare fields with the
 * same names and assignable types.
 */
package android.taobao.atlas.plugin;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.taobao.atlas.hack.Reflect;

public class RuntimeContext {
	public Application mContainerApplication;
	public PackageInfo mPackageInfo;
	public String mProcessName;
	public String mActivityName;
	public PackageManager mPackageManager;
	public String mStrApkPath;

	public static void copy(RuntimeContext src, Object dst) {
		// Each field is read from src and immediately written to dst under the same name. The
		// casts only check the read value's type before it is stored, in the order the fields are
		// declared.
		Application containerApplication = (Application) Reflect.fieldGet(src.getClass(), src,
                                                                          "mContainerApplication");
		Reflect.fieldSet(dst.getClass(), dst, "mContainerApplication", containerApplication);
		PackageInfo packageInfo = (PackageInfo) Reflect.fieldGet(src.getClass(), src, "mPackageInfo");
		Reflect.fieldSet(dst.getClass(), dst, "mPackageInfo", packageInfo);
		String processName = (String) Reflect.fieldGet(src.getClass(), src, "mProcessName");
		Reflect.fieldSet(dst.getClass(), dst, "mProcessName", processName);
		String activityName = (String) Reflect.fieldGet(src.getClass(), src, "mActivityName");
		Reflect.fieldSet(dst.getClass(), dst, "mActivityName", activityName);
		PackageManager packageManager = (PackageManager) Reflect.fieldGet(src.getClass(), src,
                                                                          "mPackageManager");
		Reflect.fieldSet(dst.getClass(), dst, "mPackageManager", packageManager);
		String apkPath = (String) Reflect.fieldGet(src.getClass(), src, "mStrApkPath");
		Reflect.fieldSet(dst.getClass(), dst, "mStrApkPath", apkPath);
	}
}
