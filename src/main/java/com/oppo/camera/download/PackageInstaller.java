package com.oppo.camera.download;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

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
            final String descriptor = observerType.getName();
            final Binder binder = new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                        throws RemoteException {
                    if (code == IBinder.FIRST_CALL_TRANSACTION) {
                        data.enforceInterface(descriptor);
                        observer.packageInstalled(data.readString(), data.readInt());
                        return true;
                    }
                    return super.onTransact(code, data, reply, flags);
                }
            };
            platformObserver = Proxy.newProxyInstance(observerType.getClassLoader(), new Class<?>[] {observerType},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if ("asBinder".equals(method.getName())) {
                                return binder;
                            }
                            if ("packageInstalled".equals(method.getName())) {
                                observer.packageInstalled((String) args[0], (Integer) args[1]);
                            }
                            return null;
                        }
                    });
            binder.attachInterface((IInterface) platformObserver, descriptor);
        }
        install.invoke(packageManager, packageUri, platformObserver, flags, installerPackageName);
    }
}
