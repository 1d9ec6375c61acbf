/*
 * Shows the camera plugin download list and keeps each row in step with a bound DownLoadService,
 * which owns the plugin list and its states. The service reports changes through
 * PluginStateChangerListenerImpl, which turns most of them into Messages for MainHandler.
 * MainHandler finds the visible row for a position with getListItemView and updates its
 * ViewHolder. Row clicks and state-icon clicks go back to the service to download or install, or
 * to the host listener to open a plugin. setListView must be called before any message or click
 * reaches a row lookup; onResume and onPause attach and detach the service listener, and onDestroy
 * recycles the shared bitmaps.
 */
package com.oppo.camera.download;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.camera.R;

import java.util.ArrayList;

public class DownLoadAdapter extends BaseAdapter {

    private final static String TAG = "DownLoadAdapter";

    /**
     * Host callbacks: onOpenPlugin receives the adapter position of an installed plugin, and
     * showDownLoadHint receives the service's failType unchanged.
     */
    public interface DownLoadAapterListener {
        void onOpenPlugin(int position);

        void showDownLoadHint(int failType);
    }

    /**
     * Receives service callbacks by adapter position. Row changes are queued on mMainHandler as
     * Messages with the position in arg1, so the view work runs inside MainHandler.handleMessage.
     */
    private class PluginStateChangerListenerImpl implements DownLoadService.PluginStateChangerListener {

        @Override
        public void onPluginStateChanger(int position, int state, boolean isDownLoadedState) {
            // A negative position matches no row, so it is dropped before a Message is taken from
            // the pool.
            if (position < 0) {
                return;
            }

            Message msg = Message.obtain();
            msg.arg1 = position;
            msg.arg2 = state;

            // The installed state is never forwarded from here. A row reaches it through
            // InstallAnimationListenerImpl.onAnimationEnd once the installing animation finishes.
            if (state == LocalDownloadinfo.PLUGIN_STATE_INSTALLED) {
                return;
            }

            // A finished download first plays the downloaded animation, and the new state is
            // applied when it ends; every other state is applied to the row at once.
            if (isDownLoadedState) {
                msg.what = MSG_CODE_UPDATE_ITEM_STATE_START_ANIMATION;
            } else {
                msg.what = MSG_CODE_UPDATE_ITEM_STATE;
            }

            mMainHandler.sendMessage(msg);
        }

        @Override
        public void onDownLoadUpdateProgress(int position, int progress) {
            // The progress travels in arg2, and MainHandler ignores negative values.
            if (position >= 0) {
                mMainHandler.obtainMessage(MSG_CODE_UPDATE_DOWN_LOAD_PROGRESS, position, progress).sendToTarget();
            }
        }

        @Override
        public void onDownLoadPluginIcon(int position) {
            if (position < 0) {
                return;
            }

            Message msg = Message.obtain();
            msg.arg1 = position;
            msg.what = MSG_CODE_UPDATE_PLUGIN_ICON;
            mMainHandler.sendMessage(msg);
        }

        @Override
        public void showDownLoadHint(int failType) {
            // The hint is passed straight to the host without the handler, and is dropped when no
            // listener is set.
            if (mDownLoadAapterListener != null) {
                mDownLoadAapterListener.showDownLoadHint(failType);
            }
        }

        @Override
        public void onDownDataListChange() {
            Log.v(TAG, "onDownDataListChange()");
            // Redraws every visible row, and getCount reads the service's current size again.
            DownLoadAdapter.this.notifyDataSetChanged();
        }

    }

    /**
     * Each case looks the row up again by position and checks the holder's stored position. A
     * recycled row view may now be bound to another plugin, and it must not receive this update.
     */
    @SuppressLint("HandlerLeak")
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            ViewHolder viewHolderTmp;

            switch (msg.what) {
            case MSG_CODE_UPDATE_ITEM_STATE: {

                final int position = msg.arg1;
                final int pluginState = msg.arg2;
                viewHolderTmp = getListItemView(position);
                // Example: with first visible position 5, position 7 maps to child 2, and that
                // child's holder must still report 7 before it is touched.
                if (viewHolderTmp != null && viewHolderTmp.getPosition() == position) {

                    // Sets the position on the state view before setPluginState starts the
                    // installing animation on it.
                    if (pluginState == LocalDownloadinfo.PLUGIN_STATE_INSTALLING) {
                        viewHolderTmp.mPluginStateIcon.setPosition(position);
                    }

                    viewHolderTmp.setPluginState(pluginState);
                }
            }
                break;
            case MSG_CODE_UPDATE_ITEM_STATE_START_ANIMATION: {
                final int pluginState = msg.arg2;
                final int position = msg.arg1;
                final ViewHolder pluginViewHolder = getListItemView(position);
                if (pluginViewHolder != null && pluginViewHolder.getPosition() == position) {
                    // The holder is captured here and checked again when the animation ends,
                    // because the row can be rebound to another position while the animation runs.
                    pluginViewHolder.mPluginStateIcon.startDownLoadedAnimation(new PluginStateView.AnimationListener() {

                        @Override
                        public boolean onAnimationStart(int postion) {
                            return false;
                        }

                        @Override
                        public boolean onAnimationEnd(int postion) {
                            if (pluginViewHolder.getPosition() == position) {
                                pluginViewHolder.setPluginState(pluginState);
                            }
                            return false;
                        }

                    });
                }
            }
                break;
            case MSG_CODE_UPDATE_DOWN_LOAD_PROGRESS: {
                final int position = msg.arg1;
                final int progress = msg.arg2;
                viewHolderTmp = getListItemView(position);
                // The position is set on the state view before its progress changes, which ties
                // the view's drawing to this row.
                if (viewHolderTmp != null && viewHolderTmp.getPosition() == position && progress >= 0) {

                    viewHolderTmp.mPluginStateIcon.setPosition(position);
                    viewHolderTmp.updateDownLoadProgress(progress);
                }
            }
                break;
            case MSG_CODE_UPDATE_PLUGIN_ICON: {
                final int position = msg.arg1;
                viewHolderTmp = getListItemView(position);
                // getItem returns null while no service is bound, and the icon is then left
                // unchanged.
                LocalDownloadinfo downLoadinfo = (LocalDownloadinfo) getItem(position);
                if (viewHolderTmp != null && viewHolderTmp.getPosition() == position && downLoadinfo != null) {
                    viewHolderTmp.mPluginIconView.setImageBitmap(downLoadinfo.getPluginIcon());
                }
            }
                break;
            }
        }
    }

    /**
     * Values for Message.what that MainHandler dispatches on.
     */
    private static final int                                   MSG_CODE_UPDATE_ITEM_STATE                    = 0;
    private static final int                                   MSG_CODE_UPDATE_ITEM_STATE_START_ANIMATION    = 1;
    private static final int                                   MSG_CODE_UPDATE_DOWN_LOAD_PROGRESS            = 2;
    private static final int                                   MSG_CODE_UPDATE_PLUGIN_ICON                   = 3;

    /**
     * These three sizes are static but are written by every constructor from resources, so all
     * adapters share the values the last constructor read.
     */
    private static int                                         LIST_ITEM_HEIGHT                              = 0;

    private static int                                         PLUGIN_DESC_MAX_WIDTH                         = 0;

    private static int                                         PLUGIN_DESC_NAME_MARGIN_LEFT                  = 0;

    /**
     * Per-state drawable and string ids. The downloading state has no label id because its label
     * is the percentage text from updateDownLoadProgress.
     */
    private final static int                                   UPGRADE_IMAGE_ID                              = R.drawable.plugin_state_upgrade;
    private final static int                                   DOWNLOAD_IMAGE_ID                             = R.drawable.plugin_state_download;
    private final static int                                   DOWNLOADING_IMAGE_ID                          = R.drawable.plugin_state_downloading;
    private final static int                                   INSTALLING_IMAGE_ID                           = R.drawable.plugin_state_installing;
    private final static int                                   INSTALLED_IMAGE_ID                            = R.drawable.plugin_state_installed;
    private final static int                                   UNINSTALLED_IMAGE_ID                          = R.drawable.plugin_state_install;

    private final static int                                   UPGRADE_TEXT_ID                               = R.string.plugin_upgrade;
    private final static int                                   DOWNLOAD_TEXT_ID                              = R.string.plugin_download;
    private final static int                                   INSTALLING_TEXT_ID                            = R.string.plugin_installing;
    private final static int                                   INSTALLED_TEXT_ID                             = R.string.plugin_installed;
    private final static int                                   UNINSTALLED_TEXT_ID                           = R.string.plugin_install;

    private Bundle                                             mBundle                                       = null;
    private Context                                            mContext                                      = null;
    private ListView                                           mListView                                     = null;
    private Handler                                            mMainHandler                                  = null;
    private DownLoadService                                    mDownLoadService                              = null;
    private DownLoadService.PluginStateChangerListener         mPluginStateChangerListener                   = null;
    private DownLoadAapterListener                             mDownLoadAapterListener                       = null;

    /**
     * Mutable ARGB_8888 copies shared by the state view of every row this adapter inflates, and
     * recycled in onDestroy.
     */
    private Bitmap                                             mDowningImage                                 = null;
    private Bitmap                                             mInstallingImage                              = null;

    public DownLoadAdapter(Context context, Bundle bundle, DownLoadAapterListener listener) {
        mContext = context;
        mMainHandler = new MainHandler();
        mPluginStateChangerListener = new PluginStateChangerListenerImpl();
        mDownLoadAapterListener = listener;
        mBundle = bundle;

        LIST_ITEM_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.down_list_item_height);

        PLUGIN_DESC_MAX_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.plugin_desc_text_max_width);

        // The panel starts to the right of the icon. For example, a name margin of 16 px plus an
        // icon size of 48 px gives a left margin of 64 px.
        PLUGIN_DESC_NAME_MARGIN_LEFT = context.getResources().getDimensionPixelSize(R.dimen.down_list_item_plugin_name_margin_left)
                + context.getResources().getDimensionPixelSize(R.dimen.down_list_item_plugin_icon_size);

        // copy with isMutable true returns a new editable bitmap; only the copy is kept.
        mDowningImage = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.plugin_state_downloading).copy(
                Bitmap.Config.ARGB_8888, true);
        mInstallingImage = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.plugin_state_installing_animation).copy(
                Bitmap.Config.ARGB_8888, true);
    }

    /**
     * The host binds the service with this connection. On connect it reads the camera id and
     * plugin list from the Bundle given to the constructor.
     */
    public ServiceConnection getServiceConnection() {
        return mConnection;
    }

    /**
     * getListItemView reads this list without a null check, so it must be set before handler
     * messages, clicks or animation callbacks arrive.
     */
    public void setListView(ListView list) {
        mListView = list;
    }

    public void setDownLoadService(DownLoadService service) {
        mDownLoadService = service;
    }

    /**
     * Detaches from the service and drops every queued row update, so no message from before the
     * pause runs while the screen is paused.
     */
    public void onPause() {
        if (mDownLoadService != null) {
            mDownLoadService.setPluginStateChangerListener(null);
        }

        mMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Re-attaches the listener and invalidates the data, so every row is rebuilt from the service
     * state and picks up changes made while detached.
     */
    public void onResume() {
        if (mDownLoadService != null) {
            mDownLoadService.setPluginStateChangerListener(mPluginStateChangerListener);
        }

        notifyDataSetInvalidated();
    }

    /**
     * Reports false while no service is bound.
     */
    public boolean getNeedShowFinishDialog() {
        if (mDownLoadService != null) {
            return mDownLoadService.getNeedShowFinishDialog();
        }

        return false;
    }

    /**
     * Drops references and recycles the two shared bitmaps. The service listener itself is
     * detached only in onPause.
     */
    public void onDestroy() {
        mListView = null;
        mMainHandler = null;
        mBundle = null;
        mPluginStateChangerListener = null;
        mDownLoadAapterListener = null;

        if (mDowningImage != null) {
            mDowningImage.recycle();
            mDowningImage = null;
        }
        if (mInstallingImage != null) {
            mInstallingImage.recycle();
            mInstallingImage = null;
        }
    }

    @Override
    public int getCount() {
        // With no service bound the list has no rows.
        if (mDownLoadService != null) {
            return mDownLoadService.getPluginSize();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mDownLoadService != null) {
            return mDownLoadService.getPlugin(position);
        }

        return null;
    }

    /**
     * Row ids are the positions themselves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the ViewHolder kept in the view's tag, binds it to the position, fills it from the
     * plugin record, and then places the name and description panel.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent ignores the layout's root layout params; the panel's
            // params are replaced below anyway.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.down_load_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mPluginIconView = (ImageView) convertView.findViewById(R.id.plugin_icon);
            viewHolder.mPluginNameView = (TextView) convertView.findViewById(R.id.plugin_name);
            viewHolder.mPluginDesc = (TextView) convertView.findViewById(R.id.plugin_desc);
            viewHolder.mPluginStateIcon = (PluginStateView) convertView.findViewById(R.id.plugin_state_icon);
            viewHolder.mPluginStateText = (TextView) convertView.findViewById(R.id.plugin_state_text);
            viewHolder.mProgressBar = (RoundProgressBar) convertView.findViewById(R.id.plugin_state_progress);

            // One shared click listener serves all rows and finds the row's position from the
            // state view's tag.
            viewHolder.mPluginStateIcon.setOnClickListener(mPluginStateIconClickListener);
            viewHolder.mPluginStateIcon.setDownLoadingImage(mDowningImage);
            viewHolder.mPluginStateIcon.setInstallingImage(mInstallingImage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled view takes on the new position here, which is the value that MainHandler's
        // position checks compare against.
        viewHolder.setTag(position);
        LocalDownloadinfo downLoadinfo = (LocalDownloadinfo) getItem(position);
        if (downLoadinfo != null) {

            viewHolder.mPluginStateIcon.setTag(position);
            viewHolder.updatePluginView(downLoadinfo);

            // Center the name/description panel vertically inside the list item
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.plugin_name_desc_panel);

            // Text is measured at most PLUGIN_DESC_MAX_WIDTH wide; with UNSPECIFIED the height
            // size is ignored, so each view takes its natural height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(PLUGIN_DESC_MAX_WIDTH, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(LIST_ITEM_HEIGHT, View.MeasureSpec.UNSPECIFIED);
            viewHolder.mPluginDesc.measure(widthSpec, heightSpec);
            viewHolder.mPluginNameView.measure(widthSpec, heightSpec);
            layout.measure(widthSpec, heightSpec);

            int nameAndDescHeight = viewHolder.mPluginDesc.getMeasuredHeight()
                    + viewHolder.mPluginNameView.getMeasuredHeight();
            // Example: a 96 px item with a 30 px name and a 26 px description gives (96 - 56) / 2
            // = 20 px. Text taller than the item gives a negative margin.
            int topMargin = (LIST_ITEM_HEIGHT - nameAndDescHeight) / 2;

            // New params are set on every bind: the panel's measured width, and a height of
            // exactly the two texts' combined height.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layout.getMeasuredWidth(),
                    nameAndDescHeight);
            layoutParams.leftMargin = PLUGIN_DESC_NAME_MARGIN_LEFT;
            layoutParams.topMargin = topMargin;
            layout.setLayoutParams(layoutParams);
        }

        return convertView;
    }

    /**
     * Returns true only for the installed state when the row is not running its installing
     * animation, or when the row is off screen. The upgrade and new states start a download, and
     * the uninstalled state installs the apk. Both of these, and every other state, return false.
     */
    public boolean onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.v(TAG, "onItemClick(), position: " + position);
        LocalDownloadinfo downLoadinfo = (LocalDownloadinfo) getItem(position);
        boolean result = false;
        if (downLoadinfo != null) {
            ViewHolder viewHolder = null;

            switch (downLoadinfo.getPluginState()) {

            // Both the upgrade and the new state start a download, but only while a service is
            // bound.
            case LocalDownloadinfo.PLUGIN_STATE_UPGRADE:
            case LocalDownloadinfo.PLUGIN_STATE_NEW:
                if (mDownLoadService != null) {
                    mDownLoadService.startDownLoadPlugin(position);
                }
                break;
            // Downloading and installing rows ignore clicks.
            case LocalDownloadinfo.PLUGIN_STATE_DOWNLOADING:
                break;
            case LocalDownloadinfo.PLUGIN_STATE_INSTALLING:
                break;
            case LocalDownloadinfo.PLUGIN_STATE_INSTALLED:
                // isInstallingAnimation is asked about this position, so a row still animating
                // after the service reported installed returns false.
                viewHolder = getListItemView(position);
                if (viewHolder != null) {
                    if (!viewHolder.mPluginStateIcon.isInstallingAnimation(position)) {
                        result = true;
                    }
                } else {
                    result = true;
                }
                break;
            case LocalDownloadinfo.PLUGIN_STATE_UNINSTALLED:
                if (mDownLoadService != null) {
                    mDownLoadService.installPluginApk(position);
                }
                break;
            default:
                break;
            }
        }
        return result;
    }

    /**
     * Returns the plugin's value when the package manager finds its package, "common" when it does
     * not, and null when there is no record at this position.
     */
    public String getCameraModeValue(int position) {
        LocalDownloadinfo downLoadinfo = (LocalDownloadinfo) getItem(position);
        String value = null;
        if (downLoadinfo != null) {
            try {
                // getPackageInfo throws NameNotFoundException for an unknown package, which the
                // catch turns into the "common" fallback; GET_UNINSTALLED_PACKAGES also matches
                // packages that still have data kept on the device.
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(
                        downLoadinfo.getPluginPackName(), PackageManager.GET_UNINSTALLED_PACKAGES);
                if (packageInfo != null) {
                    return downLoadinfo.getPluginValue();
                }
            } catch (Exception e) {
            }
            // Reached on any exception or when no package info is returned.
            value = "common";
        }
        return value;
    }

    /**
     * Converts an adapter position into a child index of the visible range. Example: with first
     * visible 3, position 5 gives child 2. Positions above the first visible one, or beyond the
     * last child, give null because getChildAt returns null out of range.
     */
    private ViewHolder getListItemView(int position) {
        int first = mListView.getFirstVisiblePosition();
        if (position - first >= 0) {
            View view = mListView.getChildAt(position - first);
            if (view != null) {
                return (ViewHolder) view.getTag();
            }
        }
        return null;
    }

    /**
     * Reads the row position from the clicked view's Integer tag, which getView and
     * ViewHolder.setTag keep current, and acts on the plugin's service state at that position.
     */
    private final View.OnClickListener mPluginStateIconClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ViewHolder viewHolder = null;
            int position = (Integer) v.getTag();
            LocalDownloadinfo downLoadinfo = (LocalDownloadinfo) DownLoadAdapter.this.getItem(position);
            switch (downLoadinfo.getPluginState()) {
            // Upgrade and new both request a download of this position.
            case LocalDownloadinfo.PLUGIN_STATE_UPGRADE:
                if (mDownLoadService != null) {
                    mDownLoadService.startDownLoadPlugin(position);
                }
                break;
            case LocalDownloadinfo.PLUGIN_STATE_NEW:
                if (mDownLoadService != null) {
                    mDownLoadService.startDownLoadPlugin(position);
                }
                break;
            case LocalDownloadinfo.PLUGIN_STATE_DOWNLOADING:
                break;
            case LocalDownloadinfo.PLUGIN_STATE_INSTALLING:
                break;
            // A downloaded but not installed plugin starts its apk install through the service.
            case LocalDownloadinfo.PLUGIN_STATE_UNINSTALLED:
                if (mDownLoadService != null) {
                    mDownLoadService.installPluginApk(position);
                }
                break;
            // Once installed, the plugin opens unless this row's installing animation is still running.
            // An off-screen row opens at once.
            case LocalDownloadinfo.PLUGIN_STATE_INSTALLED:
                viewHolder = getListItemView(position);
                if (viewHolder != null) {
                    if (!viewHolder.mPluginStateIcon.isInstallingAnimation(position)
                            && mDownLoadAapterListener != null) {
                        mDownLoadAapterListener.onOpenPlugin(position);
                    }
                } else if (mDownLoadAapterListener != null) {
                    mDownLoadAapterListener.onOpenPlugin(position);
                }
                break;
            default:
                break;
            }

        }
    };

    /**
     * Kept in each row view's tag. mPosition is the adapter position the row is currently bound
     * to, and it is the key every asynchronous update checks.
     */
    private final class ViewHolder {

        private int              mPosition        = 0;
        private ImageView        mPluginIconView  = null;
        private TextView         mPluginNameView  = null;
        private TextView         mPluginDesc      = null;
        private RoundProgressBar mProgressBar     = null;
        private PluginStateView  mPluginStateIcon = null;
        private TextView         mPluginStateText = null;

        /**
         * Updates both the holder and the state view's tag, so click handling and row updates
         * agree on the row's position.
         */
        public void setTag(int position) {
            mPosition = position;
            if (mPluginStateIcon != null) {
                mPluginStateIcon.setTag(position);
            }
        }

        public int getPosition() {
            return mPosition;
        }

        /**
         * Fills the row from a plugin record. A null record leaves the row unchanged.
         */
        public void updatePluginView(LocalDownloadinfo downLoadinfo) {
            if (downLoadinfo == null) {
                return;
            }
            mPluginIconView.setImageBitmap(downLoadinfo.getPluginIcon());
            mPluginNameView.setText(downLoadinfo.getPluginNameByLanguage());
            mPluginDesc.setText(downLoadinfo.getPluginDescByLanguage());
            setPluginState(downLoadinfo.getPluginState());

            // setPluginState sets only the icon for the downloading state, so the percentage text,
            // bar and icon progress are filled in here from the stored progress.
            if (downLoadinfo.getPluginState() == LocalDownloadinfo.PLUGIN_STATE_DOWNLOADING) {
                mProgressBar.setProgress(downLoadinfo.getDownLoadProgress());
                this.updateDownLoadProgress(downLoadinfo.getDownLoadProgress());
                mPluginStateIcon.setDownLoadProgress(downLoadinfo.getDownLoadProgress());
            }
        }

        /**
         * Maps a state to icon, label and bar. The downloading state changes only the icon, because
         * updateDownLoadProgress fills in the text and bar. Unknown states leave the row
         * unchanged.
         */
        public void setPluginState(int pluginState) {

            switch (pluginState) {
            case LocalDownloadinfo.PLUGIN_STATE_UPGRADE:
                mPluginStateIcon.setImageResource(UPGRADE_IMAGE_ID);
                mPluginStateText.setText(UPGRADE_TEXT_ID);
                // Upgrade shows a full bar, like installing, installed and uninstalled; only the
                // new state shows an empty bar.
                mProgressBar.setProgress(mProgressBar.getMaxProgress());
                mPluginStateIcon.setDownLoadProgress(0);
                break;
            case LocalDownloadinfo.PLUGIN_STATE_NEW:
                mPluginStateIcon.setImageResource(DOWNLOAD_IMAGE_ID);
                mPluginStateText.setText(DOWNLOAD_TEXT_ID);
                mProgressBar.setProgress(0);
                mPluginStateIcon.setDownLoadProgress(0);
                break;
            case LocalDownloadinfo.PLUGIN_STATE_DOWNLOADING:
                mPluginStateIcon.setImageResource(DOWNLOAD_IMAGE_ID);
                break;
            case LocalDownloadinfo.PLUGIN_STATE_INSTALLING:
                mPluginStateIcon.setImageResource(INSTALLING_IMAGE_ID);
                mPluginStateText.setText(INSTALLING_TEXT_ID);
                mProgressBar.setProgress(mProgressBar.getMaxProgress());
                mPluginStateIcon.setDownLoadProgress(0);
                // Each installing bind starts the animation with a new listener, which checks the
                // service state each time the animation ends.
                mPluginStateIcon.startInstallingAnimation(new InstallAnimationListenerImpl());
                break;
            case LocalDownloadinfo.PLUGIN_STATE_INSTALLED:
                mPluginStateIcon.setImageResource(INSTALLED_IMAGE_ID);
                mPluginStateText.setText(INSTALLED_TEXT_ID);

                mProgressBar.setProgress(mProgressBar.getMaxProgress());
                // Stopping the animation here ends the wait that InstallAnimationListenerImpl's
                // callbacks run during.
                mPluginStateIcon.stopInstallingAnimation();
                mPluginStateIcon.setDownLoadProgress(0);
                break;
            case LocalDownloadinfo.PLUGIN_STATE_UNINSTALLED:
                mPluginStateIcon.setImageResource(UNINSTALLED_IMAGE_ID);
                mPluginStateText.setText(UNINSTALLED_TEXT_ID);
                mProgressBar.setProgress(mProgressBar.getMaxProgress());
                mPluginStateIcon.stopInstallingAnimation();
                mPluginStateIcon.setDownLoadProgress(0);
                break;
            default:
                break;
            }
        }

        /**
         * Example: progress 42 shows "42%", sets the bar and the icon progress to 42, and switches
         * the icon to the download image.
         */
        public void updateDownLoadProgress(int progress) {
            if (mPluginStateText != null) {
                mPluginStateText.setText(progress + "%");
            }

            if (mProgressBar != null) {
                mProgressBar.setProgress(progress);
            }

            if (mPluginStateIcon != null) {
                mPluginStateIcon.setDownLoadProgress(progress);
            }

            mPluginStateIcon.setImageResource(DOWNLOAD_IMAGE_ID);

        }
    }

    /**
     * Ends the installing animation's cycle. It switches the row to the installed state once the
     * service reports it.
     */
    private class InstallAnimationListenerImpl implements PluginStateView.AnimationListener {

        /**
         * Takes no action when the animation starts and returns false.
         */
        @Override
        public boolean onAnimationStart(int postion) {
            return false;
        }

        @Override
        public boolean onAnimationEnd(int postion) {
            // Returns false only when the row is visible, still bound to this position and the
            // service state is not installed. Any other case returns true, including when a lookup throws.
            boolean result = true;
            try {
                if (postion >= 0) {
                    ViewHolder viewHolderTmp = getListItemView(postion);
                    LocalDownloadinfo downLoadinfo = (LocalDownloadinfo) getItem(postion);
                    if (viewHolderTmp != null && downLoadinfo != null && viewHolderTmp.getPosition() == postion) {
                        // The installed state is applied only after the service reports it. This
                        // is the path by which a row becomes installed, since
                        // PluginStateChangerListenerImpl drops that state.
                        if (downLoadinfo.getPluginState() == LocalDownloadinfo.PLUGIN_STATE_INSTALLED) {
                            viewHolderTmp.setPluginState(LocalDownloadinfo.PLUGIN_STATE_INSTALLED);
                        }
                        if (downLoadinfo.getPluginState() != LocalDownloadinfo.PLUGIN_STATE_INSTALLED) {
                            result = false;
                        }
                    }
                }
            } catch (Exception e) {
                Log.v(TAG, "onAnimationEnd(), position: " + postion + ", Exception: " + e.toString());
            }
            return result;
        }

    }

    /**
     * Links the adapter to a DownLoadService in the same process through its LocalBinder, and
     * seeds the service with the camera id and plugins the host passed in the Bundle.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.v(TAG, "onServiceDisconnected()");
            // With the service gone, getCount returns 0 and the list empties.
            mDownLoadService = null;
            notifyDataSetChanged();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.v(TAG, "onServiceConnected()");
            mDownLoadService = ((DownLoadService.LocalBinder) service).getService();

            // Bundle.getInt returns 0 when the key is absent.
            final int cameraId = mBundle.getInt("camera_id");
            mDownLoadService.setCameraId(cameraId);

            final ArrayList<LocalDownloadinfo> list = mBundle
                    .getParcelableArrayList("camera_intent_data_plugins");
            // getParcelableArrayList returns null when the key is absent, and the null is passed
            // to the service as it is.
            mDownLoadService.setPluginList(list);
            mDownLoadService.setPluginStateChangerListener(mPluginStateChangerListener);
            // Invalidates rather than notifies, so every row is rebuilt from the service's new
            // list.
            notifyDataSetInvalidated();

            Log.v(TAG, "onServiceConnected(), mDownLoadService: " + mDownLoadService
                    + ", cameraId: " + cameraId);
        }
    };

}
