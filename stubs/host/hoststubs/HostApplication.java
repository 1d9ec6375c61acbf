package hoststubs;

import android.app.Application;

/**
 * The host's side of the application's start (named in robolectric.properties): puts the device's
 * media provider stand-in {@link HostMediaProvider} in place before the app runs.
 */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        HostMediaProvider.install(this);
    }
}
