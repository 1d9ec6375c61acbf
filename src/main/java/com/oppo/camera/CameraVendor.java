package com.oppo.camera;

import android.hardware.Camera;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Reaches the vendor members of android.hardware.Camera that the platform SDK lacks (metadata
 * callback, camera mode, long shot, continuous shot) by reflection. Where the member is absent the
 * call does nothing and returns false, and the caller goes on with its fallback.
 */
public final class CameraVendor {
    private static final String TAG = "CameraVendor";

    /** The vendor's Camera.CameraMetaDataCallback. */
    public interface CameraMetaDataCallback {
        void onCameraMetaData(byte[] data, Camera camera);
    }

    private CameraVendor() {
    }

    /** Camera.setMetadataCb; a null callback removes the one set. */
    public static boolean setMetadataCb(Camera camera, final CameraMetaDataCallback callback) {
        Class<?> type;
        try {
            type = Class.forName("android.hardware.Camera$CameraMetaDataCallback");
        } catch (ClassNotFoundException e) {
            return false;
        }
        Object proxy = null;
        if (callback != null) {
            proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                    new InvocationHandler() {
                        public Object invoke(Object self, Method method, Object[] args) {
                            if ("onCameraMetaData".equals(method.getName())) {
                                callback.onCameraMetaData((byte[]) args[0], (Camera) args[1]);
                                return null;
                            } else if ("equals".equals(method.getName())) {
                                return self == args[0];
                            } else if ("hashCode".equals(method.getName())) {
                                return System.identityHashCode(self);
                            }
                            return callback.toString();
                        }
                    });
        }
        return call(camera, "setMetadataCb", new Class<?>[] {type}, proxy);
    }

    /** Camera.Parameters.setCameraMode. */
    public static boolean setCameraMode(Camera.Parameters parameters, int mode) {
        return call(parameters, "setCameraMode", new Class<?>[] {int.class}, mode);
    }

    /** Camera.setLongshot (Qualcomm). */
    public static boolean setLongshot(Camera camera, boolean enable) {
        return call(camera, "setLongshot", new Class<?>[] {boolean.class}, enable);
    }

    /** Camera.cancelContinuousShot (MTK). */
    public static boolean cancelContinuousShot(Camera camera) {
        return call(camera, "cancelContinuousShot", new Class<?>[0]);
    }

    private static boolean call(Object target, String name, Class<?>[] types, Object... args) {
        if (target == null) {
            return false;
        }
        Method method;
        try {
            method = target.getClass().getMethod(name, types);
        } catch (NoSuchMethodException e) {
            Log.v(TAG, name + " is not supported on this platform");
            return false;
        }
        try {
            method.invoke(target, args);
            return true;
        } catch (Exception e) {
            Log.e(TAG, name + " failed", e);
            return false;
        }
    }
}
