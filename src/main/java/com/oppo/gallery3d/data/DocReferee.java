/*
 * Decides whether a media item counts as a supported document image and reports each answer
 * through one optional Listener. requestAssess answers false at once for null items,
 * non-LocalImage items and images whose parent directory name equals the doc_dir string resource.
 * It reuses a verdict already cached in isSupportedDoc, and otherwise hands the image to the
 * subclass's assess, which reports through notifyListener.
 */
package com.oppo.gallery3d.data;

import com.oppo.camera.R;
import com.oppo.gallery3d.app.GalleryActivity;

import java.io.File;

public abstract class DocReferee {
    /**
     * Values cached in LocalImage.isSupportedDoc; only UNKNOWN makes requestAssess call assess.
     */
    public static final int DOC_IMAGE_UNKNOWN = 0;
    public static final int DOC_IMAGE_SUPPORT = 1;
    public static final int DOC_IMAGE_NONSUPPORT = 2;
    
    public interface Listener {
        public void onAssess(MediaItem item, boolean support);
    }
    
    protected Listener mListener;
    
    public static DocReferee getDocReferee(GalleryActivity activity) {
        return new DocRefereeImpl(activity);
    }
    
    public void requestAssess(GalleryActivity activity, MediaItem item) {
        if (item == null || !(item instanceof LocalImage)) {
            notifyListener(item, false);
        } else {
            if (isInDocDir(activity, (LocalImage) item)) {
                notifyListener(item, false);
            } else {
                if (((LocalImage) item).isSupportedDoc != DOC_IMAGE_UNKNOWN) {
                    notifyListener(item, ((LocalImage) item).isSupportedDoc == DOC_IMAGE_SUPPORT);
                } else {
                    assess((LocalImage) item);
                }
            }
        }
    }
    
    private boolean isInDocDir(GalleryActivity activity, LocalImage item) {
        File file = new File(item.filePath);
        return file.getParentFile().getName().equals(activity.getResources().getString(R.string.doc_dir));
    }
    
    public void setListener(Listener listener) {
        mListener = listener;
    }
    
    /**
     * A null listener makes every verdict silently dropped.
     */
    protected void notifyListener(MediaItem item, boolean support) {
        if (mListener != null) {
            mListener.onAssess(item, support);
        }
    }
    
    abstract protected void assess(LocalImage item);
}
