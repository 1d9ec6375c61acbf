package com.oppo.camera.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import com.oppo.camera.Camera;
import com.oppo.camera.Plugin.PluginManager;
import com.oppo.camera.R;
import com.oppo.camera.StartCamera;
import com.oppo.camera.Storage;
import com.oppo.camera.ui.menu.newmode.DragGrid;

import hoststubs.PluginServer;
import hoststubs.ShadowPackageInstaller;

import java.io.File;
import java.lang.reflect.Field;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownLoadActivityTest {
    private Context mContext;
    private static DownLoadService mService;
    private static ActivityController<DownLoadActivity> sStore;
    private static ActivityController<? extends Activity> sCamera;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // the host's part: the plug-in server on this machine, free storage
        ShadowSystemProperties.override("camera.server.url", PluginServer.get().upgradeUrl());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Storage.PLUGIN_DIRECTORY, 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        if (sStore != null) {
            sStore.pause().stop().destroy();
            sStore = null;
        }
        if (sCamera != null) {
            sCamera.pause().stop().destroy();
            sCamera = null;
        }
    }

    /** The user taps the mode drawer's last tile, "add"; the store starts with the drawer's intent. */
    private static DownLoadActivity openStoreFromDrawer(Camera camera) {
        DragGrid drawer = drawer(camera.getWindow().getDecorView());
        View add = drawer.getChildAt(drawer.getChildCount() - 1);
        float x = add.getLeft() + add.getWidth() / 2f;
        float y = add.getTop() + add.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // the network permission dialog asks first; the user allows
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        // the host's part: the store's service starts as the store binds it
        Intent service = new Intent(DownLoadService.SERVICE_ACTION).setPackage(camera.getPackageName());
        mService = Robolectric.buildService(DownLoadService.class, service).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(camera, DownLoadService.class), mService.onBind(service));
        // as on a device, the ad gallery's first selection is reported at its layout, after it has made
        // its indicators
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            sStore = Robolectric.buildActivity(DownLoadActivity.class, started.intent).setup();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        return sStore.get();
    }

    private static DragGrid drawer(View view) {
        if (view instanceof DragGrid) {
            return (DragGrid) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DragGrid found = drawer(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The launcher starts the camera, which loads its plug-ins and builds the mode drawer. */
    private static Camera startCamera() throws Exception {
        sCamera = StartCamera.launch();
        return (Camera) sCamera.get();
    }

    /**
     * The camera's upgrade check asks for the network at the first start; the user allows, and the
     * check offers the server's newer camera.
     */
    private static android.app.AlertDialog allowTheCamerasUpgradeCheck() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        final android.app.AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        StartCamera.idleUntil(500, () -> ShadowAlertDialog.getLatestAlertDialog() != asked);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A user who declines the camera's upgrade, so that the store can check the plug-ins. */
    private static Camera startCameraAndDeclineItsUpgrade() throws Exception {
        Camera camera = startCamera();
        allowTheCamerasUpgradeCheck().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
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
        final DownLoadActivity activity = openStoreFromDrawer(startCameraAndDeclineItsUpgrade());
        StartCamera.idleUntil(500, () -> mService.getPluginSize() > 0);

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
        final Camera camera = startCameraAndDeclineItsUpgrade();
        final DownLoadActivity activity = openStoreFromDrawer(camera);
        StartCamera.idleUntil(500, () -> mService.getPluginSize() > 0);
        DownLoadListView list = (DownLoadListView) activity.findViewById(R.id.down_load_manager_list);

        list.performItemClick(row(activity, 0), 0, 0);
        final PluginManager plugins = camera.getPluginManager();
        final String installed = activity.getString(R.string.plugin_installed);
        StartCamera.idleUntil(500, () -> plugins.getOptionItemList(0).size() > 1
                && installed.equals(text(row(activity, 0), R.id.plugin_state_text)));

        LocalDownloadinfo mono = mService.getPlugin(0);
        assertEquals(LocalDownloadinfo.PLUGIN_STATE_INSTALLED, mono.getPluginState());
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
        shadowOf(camera).receiveResult(new Intent(camera, DownLoadActivity.class), 1001, shadowOf(activity).getResultIntent());
        Field modes = Camera.class.getDeclaredField("mModeManager");
        modes.setAccessible(true);
        assertEquals("mono", ((com.oppo.camera.capmode.ModeManager) modes.get(camera)).getCurrentMode());
    }

    /** The user taps a row of the store's list (on its name, beside the state button). */
    private static void tapRow(DownLoadActivity activity, int position) {
        View row = row(activity, position);
        DownLoadListView list = (DownLoadListView) activity.findViewById(R.id.down_load_manager_list);
        View name = row.findViewById(R.id.plugin_name);
        int[] at = new int[2];
        int[] listAt = new int[2];
        name.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        float x = at[0] - listAt[0] + name.getWidth() / 2f;
        float y = at[1] - listAt[1] + name.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    @Test
    public void aDownloadedPluginThatIsNotTheAnnouncedPackageIsNotInstalled() throws Exception {
        // the server serves a package of the same plug-in and version, but not the one whose MD5 it announces
        File other = PluginServer.get().buildPackage("com.oppo.camera.mono", 3, "1.3-other",
                new File(mContext.getCacheDir(), "mono-other.apk"));
        PluginServer.get().serveInstead("com.oppo.camera.mono", other);
        try {
            final DownLoadActivity activity = openStoreFromDrawer(startCameraAndDeclineItsUpgrade());
            StartCamera.idleUntil(500, () -> mService.getPluginSize() > 0);

            tapRow(activity, 0);
            final String hint = activity.getString(R.string.down_load_plugin_apk_error_hint);
            StartCamera.idleUntil(500, () -> hint.equals(ShadowToast.getTextOfLatestToast())
                    || mService.getPlugin(0).getPluginState() == LocalDownloadinfo.PLUGIN_STATE_INSTALLED);

            assertEquals(hint, ShadowToast.getTextOfLatestToast());
            assertEquals(LocalDownloadinfo.PLUGIN_STATE_NEW, mService.getPlugin(0).getPluginState());
            assertEquals(activity.getString(R.string.plugin_download), text(row(activity, 0), R.id.plugin_state_text));
            assertTrue(mContext.getPackageManager().getInstalledPackages(0).stream()
                    .noneMatch(p -> "com.oppo.camera.mono".equals(p.packageName)));
            assertTrue(!new File(Storage.PLUGIN_DIRECTORY, "mono.apk").exists());
        } finally {
            PluginServer.get().serveInstead("com.oppo.camera.mono", null);
        }
    }

    @Test
    public void choosingAPluginWithoutRoomForItSaysSo() throws Exception {
        final DownLoadActivity activity = openStoreFromDrawer(startCameraAndDeclineItsUpgrade());
        StartCamera.idleUntil(500, () -> mService.getPluginSize() > 0);
        // the host's part: the storage is full
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
        DownLoadListView list = (DownLoadListView) activity.findViewById(R.id.down_load_manager_list);

        list.performItemClick(row(activity, 0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.down_load_no_enough_storage_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.plugin_download), text(row(activity, 0), R.id.plugin_state_text));
    }

    @Test
    public void newerVersionOnTheServerMarksTheInstalledPluginForUpgrade() throws Exception {
        // the host has version 2 installed; the server offers version 3
        File apk = PluginServer.get().buildPackage("com.oppo.camera.mono", 2, "1.2",
                new File(mContext.getCacheDir(), "mono.apk"));
        ShadowPackageInstaller.install(mContext.getPackageManager(), apk);
        final Camera camera = startCameraAndDeclineItsUpgrade();
        final DownLoadActivity activity = openStoreFromDrawer(camera);
        StartCamera.idleUntil(500, () -> mService.getPluginSize() > 0 && mService.getPlugin(0).getPluginState() == LocalDownloadinfo.PLUGIN_STATE_UPGRADE);

        LocalDownloadinfo mono = mService.getPlugin(0);
        assertEquals(LocalDownloadinfo.PLUGIN_STATE_UPGRADE, mono.getPluginState());
        assertEquals(3, mono.getPluginVersCode());
        assertEquals(activity.getString(R.string.plugin_upgrade), text(row(activity, 0), R.id.plugin_state_text));
        // the server's camera entry is newer too, but a check started by the store offers no camera upgrade
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void startingTheCameraOffersTheServersNewerCamera() throws Exception {
        Camera camera = startCamera();
        android.app.AlertDialog offer = allowTheCamerasUpgradeCheck();

        assertTrue(offer.isShowing());
        assertEquals("A new camera version is ready.", shadowOf(offer).getMessage().toString());
        // the server's plug-in is new to this camera: the drawer's "add" tile is marked
        DragGrid drawer = drawer(camera.getWindow().getDecorView());
        View add = drawer.getChildAt(drawer.getChildCount() - 1);
        assertEquals(View.VISIBLE, add.findViewById(R.id.image_new_plugin_plag).getVisibility());
        offer.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!CheckUpgradeTask.mTaskRunning);
    }
}
