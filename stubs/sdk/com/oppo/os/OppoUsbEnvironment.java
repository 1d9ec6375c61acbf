package com.oppo.os;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

/**
 * Stand-in for the ROM class com.oppo.os.OppoUsbEnvironment (not in the SDK): the removable SD card
 * root and its state, read from the host's StorageManager volumes. A null context means the
 * running application. Without a removable volume there is no external SD: null path, "removed".
 */
public class OppoUsbEnvironment {

    private static StorageVolume findRemovable(Context context) {
        if (context == null) {
            context = ActivityThread.currentApplication();
        }
        if (context == null) {
            return null;
        }
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
            return null;
        }
        for (StorageVolume volume : sm.getStorageVolumes()) {
            if (volume.isRemovable() && volume.getDirectory() != null) {
                return volume;
            }
        }
        return null;
    }

    public static String getExternalPath(Context context) {
        StorageVolume volume = findRemovable(context);
        return volume == null ? null : volume.getDirectory().getPath();
    }

    public static File getExternalSdDirectory(Context context) {
        StorageVolume volume = findRemovable(context);
        return volume == null ? null : volume.getDirectory();
    }

    public static String getExternalSdState(Context context) {
        StorageVolume volume = findRemovable(context);
        return volume == null ? Environment.MEDIA_REMOVED : volume.getState();
    }
}
