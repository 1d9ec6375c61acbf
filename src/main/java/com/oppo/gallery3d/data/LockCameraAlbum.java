/*
 * Serves a camera album that has two modes. When unlocked, it forwards item lookups, counts and
 * reloads to a shared MixAlbum. When locked, it serves only the items cached in mMediaItems, which
 * addMediaItem fills newest-first. In lock mode, getMediaItem re-reads the requested window from
 * the media provider and checks cached files on disk. Missing items go to a pool job; onFutureDone
 * stores its result and posts a change notice, and the next reload drops those items from the
 * cache and bumps the version.
 */
package com.oppo.gallery3d.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.oppo.camera.R;
import com.oppo.gallery3d.app.GalleryApp;
import com.oppo.gallery3d.util.Future;
import com.oppo.gallery3d.util.FutureListener;
import com.oppo.gallery3d.util.ThreadPool;

import java.io.File;
import java.util.ArrayList;

public class LockCameraAlbum extends MediaSet implements FutureListener<ArrayList<MediaItem>> {

	public static final Path PATH = Path.fromString("/local/lockcamera/other");
	private static final String TAG = "LockCameraAlbum";
	private static final String[] COUNT_PROJECTION = { "count(*)" };
	/**
	 * Images and videos on external storage are watched; reload uses the notifier's dirty flag to
	 * decide whether to bump mDataVersion.
	 */
	private static final Uri[] mWatchUris = { MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI };

	private static final int INVALID_COUNT = -1;

	private final GalleryApp mApplication;
	private final ContentResolver mResolver;

	private final Uri mBaseUri;
	private String mBucketName;

	private final Path mItemPath;

	private final ChangeNotifier mNotifier;
	private final String[] mProjection;

	private final String mOrderClause;
	private final Handler mHandler;

	private int mCachedCount = INVALID_COUNT;
	/**
	 * Lock-mode cache: index 0 is the most recently added item, and in lock mode its size is the
	 * album count.
	 */
	private ArrayList<MediaItem> mMediaItems;
	/**
	 * Items the delete job reported as missing; set in onFutureDone and consumed, then nulled, by
	 * the next locked reload.
	 */
	private ArrayList<MediaItem> mLoadMediaItems;
	/**
	 * Only the most recently submitted job is tracked, so onFutureDone ignores results of any
	 * earlier job.
	 */
	private Future<ArrayList<MediaItem>> mLoadTask;

	private boolean mIslock = false;
	/**
	 * Resolved through the data manager from MixAlbum.PATH_NO_SCREENSHOT; the cast requires that
	 * path to yield a MixAlbum.
	 */
	private MixAlbum mMixMediaSet;

	public LockCameraAlbum(GalleryApp application, Path path) {
		super(path, nextVersionNumber());
		mApplication = application;
		mResolver = application.getContentResolver();
		mBucketName = mApplication.getResources().getString(
				R.string.camera_image_folder);
		mApplication.getAndroidContext();
		// Bound to the main looper so the notification posted from onFutureDone runs on the main
		// thread rather than on the pool thread.
		mHandler = new Handler(application.getMainLooper());
		
		mBaseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		mOrderClause = "datetaken DESC, _id DESC";
		// The refresh and addMediaItem loops read column 0 of this projection as the row id and
		// column 15 as the media type.
		mProjection = MixAlbum.PROJECTION;
		// Both images and videos get child paths under this image root.
		mItemPath = LocalImage.ITEM_PATH;

		mMediaItems = new ArrayList<MediaItem>();
		mMediaItems.clear();
		mNotifier = new ChangeNotifier(this, mWatchUris, application);
		mMixMediaSet = (MixAlbum) mApplication.getDataManager().getMediaSet(
				MixAlbum.PATH_NO_SCREENSHOT.toString());
		Log.i("LockCameraAlbum", "LockCameraAlbum construct");
	}

	/* This method is for the lock function:
	 * false is unLock mode; true is lock mode;
	 */
	public void setMode(boolean isLock) {
		// Acting only on a real change keeps repeated calls from bumping versions or notifying
		// listeners.
		if (mIslock != isLock) {
			mIslock = isLock;
			if (mIslock) {
				// Locking bumps this set's own version; unlocking bumps the mix album's version
				// instead, because items then come from it.
				mDataVersion = nextVersionNumber();
			} else {
				mMixMediaSet.updateVersion();
			}
			notifyContentChanged();
		}
		Log.i("LockCameraAlbum", "setMode mIslock:" + mIslock);
	}

	public boolean getMode() {
		return mIslock;
	}

	@Override
    public ArrayList<MediaItem> getMediaItem(int startIndex, int count) {
		ArrayList<MediaItem> result = null;
		if (!mIslock) {
			Log.i("LockCameraAlbum", "getMediaItem is unlocked: mMixMediaSet:"
					+ mMixMediaSet);
			result = mMixMediaSet.getMediaItem(startIndex, count);
		} else {
			result = new ArrayList<MediaItem>();
			refresh(startIndex, count, result);
			Log.i("LockCameraAlbum", "getMediaItem result.szie:" + result.size());
			int size = getMediaItemCount();
			ArrayList<MediaItem> del = new ArrayList<MediaItem>();
			ArrayList<MediaItem> arr = new ArrayList<MediaItem>();
			// The scan starts at startIndex and stops at the cache end or once count+1 existing
			// items are collected. With startIndex 0, count 2 and five existing files, it stops
			// after the third. A missing file is added to del wherever it falls in the range.
			for (int i = startIndex; i < size && arr.size() <= count; i++) {
				MediaItem it = mMediaItems.get(i);
				if (isValid(it)) {
					arr.add(it);
				} else {
					del.add(it);
				}
			}
			// A job is submitted only when at least one missing file was seen.
			if (del.size() > 0) {
				deleteItem(del);
			}
		}
		return result;
	}

	private void deleteItem(ArrayList<MediaItem> del) {
		// This instance is the listener, and the new future replaces mLoadTask, so only this job's
		// completion is acted on.
		mLoadTask = mApplication.getThreadPool().submit((new DelLoader(del)),this);
	}

	/**
	 * The item must be a LocalMediaItem; validity means only that its file path exists on disk.
	 */
	private static boolean isValid(MediaItem item) {
		String file = ((LocalMediaItem) item).filePath;
		File f = new File(file);
		return f.exists();
	}

	/**
	 * Joins the ids of cache indices [startIndex, min(size, startIndex+count)) into a list. For
	 * example, start 2, count 3, size 4 with ids 12 and 15 gives "(12,15)".
	 */
	private void refresh(int startIndex, int count, ArrayList<MediaItem> result) {
		int start = startIndex;
		int size = getMediaItemCount();
		int end = Math.min(size, start + count);

		StringBuffer conditionBuffer = new StringBuffer();
		conditionBuffer.append("(");
		for (int i = start; i < end; ++i) {
			MediaItem item = mMediaItems.get(i);
			conditionBuffer.append(((LocalMediaItem) item).id);
			conditionBuffer.append(",");
		}
		// A comma exists only if at least one id was appended, so an empty window issues no query
		// and leaves result empty.
		if (conditionBuffer.lastIndexOf(",") != -1) {
			conditionBuffer.deleteCharAt(conditionBuffer.lastIndexOf(","));
			conditionBuffer.append(")");
			refresh(conditionBuffer, result);
		}
	}

	/**
	 * The rows come back ordered by date taken, then id, descending, so result follows the query
	 * order rather than cache order. Rows that are neither image nor video are skipped. It returns
	 * the raw row count, or 0 when the query yields no cursor.
	 */
	private int refresh(StringBuffer conditionBuffer,ArrayList<MediaItem> result) {
		Uri uri = MediaStore.Files.getContentUri("external");
		String condition = "_id IN " + conditionBuffer;
		Cursor cursor = mResolver.query(uri, mProjection, condition, null, mOrderClause);
		int count = 0;
		if (cursor == null) {
			return 0;
		} else {
			DataManager dataManager = mApplication.getDataManager();
			try {
				while (cursor.moveToNext()) {
					int id = cursor.getInt(0);
					int mediaType = cursor.getInt(15);
					Log.i(TAG, "refresh type:" + mediaType);
					boolean isImage = false;
					if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
						Log.i(TAG, "refresh is image:");
						isImage = true;
						mItemPath.getChild(id);
					} else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
						Log.i(TAG, "refresh is video:");
						isImage = false;
						mItemPath.getChild(id);
					} else {
						continue;
					}

					Path mCurrentItem = LocalImage.ITEM_PATH.getChild(id);
					LocalMediaItem item = (LocalMediaItem) loadOrUpdateItem(mCurrentItem, cursor, dataManager, mApplication, isImage);
					result.add(item);

					Log.i(TAG, "refresh is result.size:" + result.size());
				}
				// This count includes rows skipped by the media-type check.
				count = cursor.getCount();
			} finally {
				cursor.close();
			}
		}
		return count;
	}

	public void clearMediaItem() {
		mMediaItems.clear();
	}

	public boolean IsLockMediaSetEmpty() {
		return mMediaItems.isEmpty();
	}

	//this method for update cache lockalbum
	public void addMediaItem(Uri itemUri) {
		DataManager dataManager = mApplication.getDataManager();
		long itemId = ContentUris.parseId(itemUri);
		Cursor cursor = mResolver.query(
				MediaStore.Files.getContentUri("external"),
				mProjection,
				BaseColumns._ID + "=?",
				new String[] {Long.toString(itemId)},
				mOrderClause);

		if (cursor == null) {
			Log.w(TAG, "query fail: " + itemUri);
		} else {
			try {
				while (cursor.moveToNext()) {
					int id = cursor.getInt(0);
					boolean isImage = false;
					int mediaType = cursor.getInt(15);
					Log.i(TAG, "addMediaItem type:" + mediaType);
					Path mCurrentItem = null;
					if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
						Log.i(TAG, "addMediaItem is image:");
						isImage = true;
						mCurrentItem = mItemPath.getChild(id);
					} else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
						Log.i(TAG, "addMediaItem is video:");
						isImage = false;
						mCurrentItem = mItemPath.getChild(id);
					} else {
						continue;
					}

					LocalMediaItem item = (LocalMediaItem) loadOrUpdateItem(mCurrentItem, cursor, dataManager, mApplication, isImage);
					mMediaItems.add(0, item);
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * A media object already known to the data manager is refreshed from the cursor and reused, so
	 * callers share one instance per path; otherwise a new LocalImage or LocalVideo is built from
	 * the current row.
	 */
	private static MediaItem loadOrUpdateItem(Path path, Cursor cursor,
			DataManager dataManager, GalleryApp app, boolean isImage) {
		LocalMediaItem item = (LocalMediaItem) dataManager.peekMediaObject(path);
		if (item == null) {
			if (isImage) {
				item = new LocalImage(path, app, cursor, true);
			} else {
				item = new LocalVideo(path, app, cursor, true);
			}
		} else {
			item.updateContentFromFile(cursor);
		}
		return item;
	}

	@Override
	public int getMediaItemCount() {
		int count = 0;

		if (!mIslock) {
			Log.i(TAG, "getMediaItemCount mMixMediaSet:" + mMixMediaSet.getMediaItemCount());
			count = mMixMediaSet.getMediaItemCount();
		} else {
			count = mMediaItems.size();
		}
		return count;
	}

	@Override
	public String getName() {
		return mBucketName;
	}

	@Override
	public long reload() {
		Log.i(TAG, "LockCameraAlbum reload");
		if (!mIslock) {
			mNotifier.isDirty();
			Log.i(TAG, "LockCameraAlbum reload 1");
			return mMixMediaSet.reload();
		} else {
			if (mLoadMediaItems != null) {
				mMediaItems.removeAll(mLoadMediaItems);
				mLoadMediaItems = null;
				mDataVersion = nextVersionNumber();
			}
			if (mNotifier.isDirty()) {
				mDataVersion = nextVersionNumber();
				mCachedCount = INVALID_COUNT;
			}
		}
		return mDataVersion;
	}

	@Override
	public int getSupportedOperations() {
		return 1029;
	}

	@Override
	public boolean isLeafAlbum() {
		return true;
	}

	/**
	 * Returns a copy of the items to delete, so the list being read is not touched on the pool
	 * thread. reload removes them from the cache using equals on each item.
	 */
	private class DelLoader implements ThreadPool.Job<ArrayList<MediaItem>> {
		private final ArrayList<MediaItem> mDelete;
		public DelLoader(ArrayList<MediaItem> del) {
			mDelete = del;
		}

		@Override
		public ArrayList<MediaItem> run(ThreadPool.JobContext jc) {
			ArrayList<MediaItem> list = new ArrayList<MediaItem>(mDelete);
			Log.i(TAG, "Deloader mMediaItems.size()" + mMediaItems.size());
			return list;
		}
	}

	@Override
	public void onFutureDone(Future<ArrayList<MediaItem>> future) {
		if (mLoadTask == future) {
			mLoadMediaItems = future.get();
			if (mLoadMediaItems == null) {
				mLoadMediaItems = new ArrayList<MediaItem>();
			}
			mHandler.post(new Runnable() {
				public void run() {
					Log.i(TAG,
							"onFutureDone notify content changed"
									+ mMediaItems.size());
					notifyContentChanged();
				}
			});
		}
	}
}
