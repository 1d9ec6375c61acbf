/*
 * Runs the plugin download screen: it starts and binds the download service, gives the list view
 * to a DownLoadAdapter that fills the list and calls back through the listener methods, and shows
 * a rotating ad gallery built from image ids in the launching intent's "camera_intent_data"
 * bundle. Every way out (back key, store panel tap, opening a plugin) first asks the adapter
 * whether leaving needs confirmation, and if so shows a dialog whose OK button sets the
 * application exit flag. Otherwise back finishes with result 1002, opening a plugin finishes with
 * 1001 plus the chosen camera mode, and the panel finishes with no result set. Pause and resume
 * are forwarded to the adapter and the ad view, so the ad timer runs only while the screen is
 * resumed.
 */
package com.oppo.camera.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.oppo.camera.Camera;
import com.oppo.camera.MyApplication;
import com.oppo.camera.R;
import com.oppo.camera.statistics.CameraStatisticsUtil;

public class DownLoadActivity extends Activity implements DownLoadAdapter.DownLoadAapterListener {
    private static final String TAG = "DownLoadActivity";
    
    /**
     * Action to start the camera's download manager
     */
    public static final String DOWNLOAD_MANAGER_ACTION = "action_download_manager";
    
    // screen hint type for download
    private static final int TYPE_NOT_ENOUGH_STORAGE = 0;
    /**
     * Hint codes accepted by showDownLoadHint; a code with no case in its switch, 3 for example,
     * shows nothing.
     */
    private static final int TYPE_NETWORK_ERROR = 1;
    private static final int TYPE_CONNECTION_ERROR = 2;
    private static final int TYPE_PLUGIN_APK_ERROR = 4;
    
    /**
     * True between onPause and onResume; hints that arrive in that window are dropped, not queued.
     */
    private boolean mActivityPause = false;
    
    private RelativeLayout mPluginStorePanel = null;
    private DownLoadListView mListView = null;
    /**
     * Supplies the service connection used to bind and unbind, and decides whether leaving needs
     * confirmation; it is nulled in onDestroy, which is why the callbacks check for null.
     */
    private DownLoadAdapter mDownLoadManager = null;
    // Toast for showing hint of screen when downloading
    private Toast mDownLoadScreenHint = null;
    // camera's ad view
    private DownLoadAdView mDownLoadAdView = null;
    // the container of the advertisement ovals
    private LinearLayout mOvalLayout = null;
    // image id list of advertisement
    private int[] mAdImageId = null;
    
    /**
     * Built lazily on the first showFinishDialog call and reused after that.
     */
    private AlertDialog.Builder mFinishDialogBuilder = null;
    private AlertDialog mFinishDialog = null;
    
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only a true result from the adapter opens the plugin at that row.
            if(mDownLoadManager != null && mDownLoadManager.onItemClick(parent, view, position, id)) {
                // open plugin
                onOpenPlugin(position);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate()");
        // The static flag stops a second upgrade check from starting while one is still running,
        // for example when the activity is created again.
        if(!CheckUpgradeTask.mTaskRunning) {
            // check update
            new CheckUpgradeTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        Intent intent = new Intent("com.oppo.camera.download.DownLoadService").setPackage(getPackageName());
        // Starting the service as well as binding it keeps it alive after the unbind in onDestroy;
        // a bind with BIND_AUTO_CREATE alone would tie its lifetime to this activity.
        startService(intent); 

        // The launching intent must carry the "camera_intent_data" bundle, because it is
        // dereferenced again below to read the ad image ids.
        mDownLoadManager = new DownLoadAdapter(getApplicationContext(), getIntent().getBundleExtra("camera_intent_data"),
                this);
        bindService(intent, mDownLoadManager.getServiceConnection(), Context.BIND_AUTO_CREATE);
        
        // set the destination full screen
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The flag is cleared and then set, so the window ends up full screen whatever its earlier
        // flags were.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.down_load_transfer_manager);
        // load down load manager list view
        mListView = (DownLoadListView)findViewById(R.id.down_load_manager_list);
        mListView.setAdapter(mDownLoadManager);
        // bind list view for download manager
        mDownLoadManager.setListView(mListView);
        mListView.setOnItemClickListener(mItemClickListener);
        // load plugin store panel
        mPluginStorePanel = (RelativeLayout)findViewById(R.id.plugin_playstore_panel);
        mPluginStorePanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Behaves like back but finishes without setResult, so the caller gets the default
                // canceled result instead of 1002.
                if(mDownLoadManager != null && mDownLoadManager.getNeedShowFinishDialog()) {
                    showFinishDialog();
                } else {
                    finish();
                    overridePendingTransition(R.anim.camera_activity_in, R.anim.down_load_activity_out);
                }
            } 
        });
        // get the advertisement images data     
        mAdImageId = this.getIntent().getBundleExtra("camera_intent_data").getIntArray("download_image_list");
        // init ad view
        mDownLoadAdView = (DownLoadAdView)findViewById(R.id.down_ad_image_view);
        mOvalLayout = (LinearLayout)findViewById(R.id.down_ad_ovalLayout);
        // The ad view builds one indicator dot per image inside mOvalLayout and marks the current
        // one with the selected drawable.
        mDownLoadAdView.initPluginAdView(mAdImageId, mOvalLayout, R.drawable.indicator_selected, R.drawable.indicator_normal);
    }
    
    @Override
    public void onBackPressed() {
        if(mDownLoadManager != null && mDownLoadManager.getNeedShowFinishDialog()) {
            showFinishDialog();
        } else {
        	// back to camera
        	Intent intent = new Intent();
            intent.setClass(this, Camera.class);
            // 1002 marks a plain return to the camera; onOpenPlugin uses 1001, so the caller can
            // tell the two exits apart.
            setResult(1002, intent);
        	finish();
            overridePendingTransition(R.anim.camera_activity_in, R.anim.down_load_activity_out);
        }
    }
    
    @Override
    public void onOpenPlugin(int position) {
        Log.v(TAG, "onOpenPlugin(), position: " + position);
        // Also reached from mItemClickListener, so the confirmation check covers plugin opening
        // whichever way it starts.
        if(mDownLoadManager != null && mDownLoadManager.getNeedShowFinishDialog()) {
            showFinishDialog();
        } else {
            Intent intent = new Intent();
            // The camera mode for this row goes back under "download_intent_data_mode".
            intent.putExtra("download_intent_data_mode", mDownLoadManager.getCameraModeValue(position));
            setResult(1001, intent);
            finish();
            overridePendingTransition(R.anim.camera_activity_in, R.anim.down_load_activity_out);
        }
    }
    
    /**
     * Show finish alert dialog
     */
    private void showFinishDialog() {
        // The first call builds both the builder and mFinishDialog; later calls only show the
        // existing dialog if it is not already on screen.
        if(mFinishDialogBuilder == null) {
            mFinishDialogBuilder = new AlertDialog.Builder(this);
            mFinishDialogBuilder.setTitle(R.string.dialog_title);
            mFinishDialogBuilder.setMessage(R.string.finish_camera_alart);
            mFinishDialogBuilder.setPositiveButton(R.string.dialog_ok,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only a positive button is set; OK raises the application-wide exit
                            // flag and then finishes without setting a result.
                            MyApplication.setExit(true);
                            finish();
                        }
                    });
            mFinishDialog = mFinishDialogBuilder.create();
        }
        // show dialog
        if(!mFinishDialog.isShowing()) {
            mFinishDialog.show();
        }
    }
    
    @Override
    public void showDownLoadHint(final int type) {
        // show hint
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!mActivityPause) {
                    // Cancelling the previous toast makes a new hint replace it at once rather
                    // than wait behind it.
                    if(mDownLoadScreenHint != null) {
                        mDownLoadScreenHint.cancel();
                        mDownLoadScreenHint = null;
                    }
                    switch (type) {
                    case TYPE_NOT_ENOUGH_STORAGE:
                        mDownLoadScreenHint = Toast.makeText(
                                DownLoadActivity.this, R.string.down_load_no_enough_storage_hint, Toast.LENGTH_LONG);
                        mDownLoadScreenHint.show();
                        break;
                    case TYPE_NETWORK_ERROR:
                        mDownLoadScreenHint = Toast.makeText(
                                DownLoadActivity.this, R.string.camera_network_not_connection_hint, Toast.LENGTH_LONG);
                        mDownLoadScreenHint.show();
                        break;
                    case TYPE_CONNECTION_ERROR:
                        mDownLoadScreenHint = Toast.makeText(
                                DownLoadActivity.this, R.string.camera_network_error_hint, Toast.LENGTH_LONG);
                        mDownLoadScreenHint.show();
                        break;
                    case TYPE_PLUGIN_APK_ERROR:
                        mDownLoadScreenHint = Toast.makeText(
                                DownLoadActivity.this, R.string.down_load_plugin_apk_error_hint, Toast.LENGTH_LONG);
                        mDownLoadScreenHint.show();
                        break;
                    default:
                        break;
                    }
                }
            }
        });
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume()");
        CameraStatisticsUtil.onResume(this);
        // Cleared before the adapter resumes, so any hint it raises while resuming is shown.
        mActivityPause = false;
        if(mDownLoadManager != null) {
            mDownLoadManager.onResume();
        }
        if(mDownLoadAdView != null) {
            // Restarts the ad auto-switch timer that onPause stopped.
            mDownLoadAdView.onResume();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Set straight after super.onPause so hints posted from this point on are ignored.
        mActivityPause = true;
        if(mDownLoadManager != null) {
            mDownLoadManager.onPause();
        }
        if(mDownLoadAdView != null) {
            mDownLoadAdView.onPause();
        }
        CameraStatisticsUtil.onPause(this);
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy()");
        // The connection comes from mDownLoadManager, so the unbind has to happen before the
        // adapter is destroyed and nulled below.
        unbindService(mDownLoadManager.getServiceConnection());
        if(mDownLoadManager != null) {
            mDownLoadManager.onDestroy();
            mDownLoadManager = null;
        }
        if(mListView != null) {
            // remove adapter
            mListView.setAdapter(null);
            mListView = null;
        }
        if(mDownLoadScreenHint != null) {
            mDownLoadScreenHint.cancel();
            mDownLoadScreenHint = null;
        }
        if(mDownLoadAdView != null) {
            // release tears down the dots, the images, the timer and the handler, so no switch
            // tick runs after destroy.
            mDownLoadAdView.release();
            mDownLoadAdView = null;
        }
        mPluginStorePanel = null;
        super.onDestroy();
    }
    

}
