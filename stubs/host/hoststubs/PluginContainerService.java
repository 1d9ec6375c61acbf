package hoststubs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the container application's channel service that a plug-in (android.taobao.atlas.plugin)
 * binds to. Its binder unpacks the plug-in's envelope (caller pid, length, marshalled request) and serves an
 * exit request (code 2) by recording the plug-in's path as exited. requestApkPath plays the container
 * asking a plug-in's own channel for its package path (code 1).
 */
public class PluginContainerService extends Service {
    private static final int PROCESS_REPORTER = 1;
    private static final int PLUGIN_EXIT = 2;

    public final List<String> exitedPlugins = new ArrayList<String>();

    private final Binder mChannel = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code != PLUGIN_EXIT) {
                return false;
            }
            data.readInt();
            byte[] request = new byte[data.readInt()];
            data.readByteArray(request);
            Parcel in = Parcel.obtain();
            in.unmarshall(request, 0, request.length);
            in.setDataPosition(0);
            exitedPlugins.add(in.readString());
            in.recycle();
            stopSelf();
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mChannel;
    }

    /** Asks a plug-in's channel for its package path; null when the plug-in does not answer. */
    public static String requestApkPath(IBinder pluginChannel) throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            byte[] bytes = request.marshall();
            data.writeInt(Process.myPid());
            data.writeInt(bytes.length);
            data.writeByteArray(bytes);
            if (!pluginChannel.transact(PROCESS_REPORTER, data, reply, 0)) {
                return null;
            }
            return reply.dataAvail() > 0 ? reply.readString() : null;
        } finally {
            request.recycle();
            data.recycle();
            reply.recycle();
        }
    }
}
