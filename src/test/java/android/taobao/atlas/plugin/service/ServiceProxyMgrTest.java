package android.taobao.atlas.plugin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.taobao.atlas.RunningMode;
import android.taobao.atlas.hack.Reflect;
import android.taobao.atlas.plugin.Plugin;
import android.taobao.atlas.plugin.RuntimeContext;

import hoststubs.PluginContainerService;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceProxyMgrTest {

    @After
    public void tearDown() {
        Reflect.fieldSet(ServiceProxyMgr.class, null, "sServiceProxyMgr", null);
        Reflect.fieldSet(Plugin.class, null, "mRuntimeContext", null);
    }

    @Test
    public void pluginTalksToItsContainerOverTheChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PluginContainerService container = Robolectric.setupService(PluginContainerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PluginContainerService.class.getName()), container.onBind(null));
        RuntimeContext rc = new RuntimeContext();
        rc.mContainerApplication = app;
        rc.mStrApkPath = "/data/app/scanplugin.apk";
        Plugin.attach(rc);
        assertTrue(RunningMode.isRunAsPlugin());

        ServiceProxyMgr.getInstance().init(app, PluginContainerService.class.getName());
        new ProcessReporter(Plugin.getApkPath());
        // Asked before the channel is bound: the exit waits for the bind, then goes out.
        new PluginExit().exit(Plugin.getApkPath());
        assertTrue(container.exitedPlugins.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("/data/app/scanplugin.apk"), container.exitedPlugins);
        assertEquals("/data/app/scanplugin.apk",
                PluginContainerService.requestApkPath(ServiceProxyMgr.getInstance().getLoaclChannel()));
    }
}
