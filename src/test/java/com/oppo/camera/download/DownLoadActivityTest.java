package com.oppo.camera.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.oppo.camera.Camera;
import com.oppo.camera.Plugin.PluginManager;
import com.oppo.camera.R;
import com.oppo.camera.Storage;

import hoststubs.PluginServer;
import hoststubs.ShadowPackageInstaller;

import java.io.File;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DownLoadActivityTest {
    private Context mContext;
    private DownLoadService mService;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // the host's part: the plug-in server on this machine, free storage, the store's service bound
        ShadowSystemProperties.override("camera.server.url", PluginServer.get().upgradeUrl());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Storage.PLUGIN_DIRECTORY, 100000, 100000, 100000);
        Intent service = new Intent(DownLoadService.SERVICE_ACTION).setPackage(mContext.getPackageName());
        mService = Robolectric.buildService(DownLoadService.class, service).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(mContext, DownLoadService.class), mService.onBind(service));
    }

    /** Opens the store as the mode drawer's "add" tile does (DragGrid), with no plug-in installed. */
    private ActivityController<DownLoadActivity> openStore() {
        return openStore(new ArrayList<LocalDownloadinfo>());
    }

    /** Opens the store as the mode drawer's "add" tile does (DragGrid), with the camera's installed plug-ins. */
    private ActivityController<DownLoadActivity> openStore(ArrayList<LocalDownloadinfo> installed) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("camera_intent_data_plugins", installed);
        bundle.putInt("camera_id", 0);
        bundle.putIntArray("download_image_list", new int[] {R.drawable.indicator_normal});
        Intent intent = new Intent(mContext, DownLoadActivity.class).putExtra("camera_intent_data", bundle);
        return Robolectric.buildActivity(DownLoadActivity.class, intent).setup();
    }

    /** The launcher starts the camera, which loads its plug-ins. */
    private static Camera startCamera() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final Camera camera = Robolectric.buildActivity(Camera.class, launch).setup().get();
        idleUntil(() -> camera.getPluginManager().getPlugins() != null);
        return camera;
    }

    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(DownLoadActivity activity, int position) {
        DownLoadListView list = (DownLoadListView) activity.findViewById(R.id.down_load_manager_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void storeListsTheServersPlugins() throws Exception {
        final DownLoadActivity activity = openStore().get();
        idleUntil(() -> mService.getPluginSize() > 0);

        assertEquals(1, mService.getPluginSize());
        LocalDownloadinfo mono = mService.getPlugin(0);
        assertEquals("com.oppo.camera.mono", mono.getPluginPackName());
        View row = row(activity, 0);
        assertEquals("Mono", text(row, R.id.plugin_name));
        assertEquals("Black-and-white pictures", text(row, R.id.plugin_desc));
        assertEquals(activity.getString(R.string.plugin_download), text(row, R.id.plugin_state_text));
        assertTrue(mono.getPluginSize() > 0);
    }

    @Test
    public void choosingAPluginDownloadsInstallsAndOpensIt() throws Exception {
        final Camera camera = startCamera();
        final DownLoadActivity activity = openStore(camera.getDownloadinfos(new ArrayList<String>())).get();
        idleUntil(() -> mService.getPluginSize() > 0);
        DownLoadListView list = (DownLoadListView) activity.findViewById(R.id.down_load_manager_list);

        list.performItemClick(row(activity, 0), 0, 0);
        final PluginManager plugins = camera.getPluginManager();
        final String installed = activity.getString(R.string.plugin_installed);
        idleUntil(() -> plugins.getOptionItemList(0).size() > 1
                && installed.equals(text(row(activity, 0), R.id.plugin_state_text)));

        LocalDownloadinfo mono = mService.getPlugin(0);
        assertEquals(4, mono.getPluginState());
        assertEquals(3, mContext.getPackageManager().getPackageInfo("com.oppo.camera.mono", 0).versionCode);
        assertNotNull(mono.getPluginIconPath());
        assertEquals(installed, text(row(activity, 0), R.id.plugin_state_text));

        // the camera's plug-in manager got the new plug-in: its mode joins the mode menu beside the others
        assertEquals(2, plugins.getOptionItemList(0).size());
        assertEquals("mono", plugins.getOptionItemList(0).get(1).getItemValue());

        // the installed row opens its mode: back to the camera with that mode
        list.performItemClick(row(activity, 0), 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(1001, shadowOf(activity).getResultCode());
        String mode = shadowOf(activity).getResultIntent().getStringExtra("download_intent_data_mode");
        assertEquals("mono", mode);
        assertTrue(camera.setCurrentMode(mode));
    }

    @Test
    public void newerVersionOnTheServerMarksTheInstalledPluginForUpgrade() throws Exception {
        // the host has version 2 installed; the server offers version 3
        File apk = PluginServer.get().buildPackage("com.oppo.camera.mono", 2, "1.2",
                new File(mContext.getCacheDir(), "mono.apk"));
        ShadowPackageInstaller.install(mContext.getPackageManager(), apk);
        final Camera camera = startCamera();
        ArrayList<String> installedModes = new ArrayList<String>();
        installedModes.add("mono");
        final DownLoadActivity activity = openStore(camera.getDownloadinfos(installedModes)).get();
        idleUntil(() -> mService.getPluginSize() > 0 && mService.getPlugin(0).getPluginState() == 0);

        LocalDownloadinfo mono = mService.getPlugin(0);
        assertEquals(0, mono.getPluginState());
        assertEquals(3, mono.getPluginVersCode());
        assertEquals(activity.getString(R.string.plugin_upgrade), text(row(activity, 0), R.id.plugin_state_text));
        // the server's camera entry is newer too, but a check started by the store offers no camera upgrade
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
