package com.oppo.camera.download;

import android.content.pm.PackageManager;
import android.net.Uri;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Reaches the system installer's hidden PackageManager.installPackage, which only a system app may
 * call. Where it is absent the call throws, and the caller takes its failure path.
 */
public class PackageInstaller {
    public static void installPackage(PackageManager packageManager, Uri packageUri,
            final PackageInstallObserver observer, int flags, String installerPackageName) throws Exception {
        Class<?> observerType = Class.forName("android.content.pm.IPackageInstallObserver");
        Method install = packageManager.getClass().getMethod("installPackage", Uri.class, observerType,
                int.class, String.class);
        Object platformObserver = null;
        if (observer != null) {
            platformObserver = Proxy.newProxyInstance(observerType.getClassLoader(), new Class<?>[] {observerType},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if ("packageInstalled".equals(method.getName())) {
                                observer.packageInstalled((String) args[0], (Integer) args[1]);
                            }
                            return null;
                        }
                    });
        }
        install.invoke(packageManager, packageUri, platformObserver, flags, installerPackageName);
    }
}
