// Stand-in for the vendor image SDK (android.taobao.imagebinder): loads pictures over HTTP into the ImagePool
// and shows them in ImageViews.
package android.taobao.imagebinder;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResult;
import android.view.View;
import android.widget.ImageView;

import com.taobao.tao.imagepool.ImagePool;

public class ImagePoolBinder implements ImageBinder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean showProgress;

    public ImagePoolBinder(String name, Application app, int priority, int type) {
    }

    /** Whether the view is dimmed while its picture loads. */
    public void showProgress(boolean show) {
        showProgress = show;
    }

    public void setImageDrawable(final String url, final ImageView view) {
        Bitmap cached = ImagePool.instance().get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setTag(url);
        if (showProgress) {
            view.setAlpha(0.5f);
        }
        new Thread(new Runnable() {
            public void run() {
                ApiResult r = ApiRequestMgr.getInstance().syncConnect(url, null);
                final Bitmap bmp = r.isSuccess() ? BitmapFactory.decodeByteArray(r.bytedata, 0, r.bytedata.length) : null;
                if (bmp != null) {
                    ImagePool.instance().put(url, bmp);
                }
                mainHandler.post(new Runnable() {
                    public void run() {
                        view.setAlpha(1f);
                        if (bmp != null && url.equals(view.getTag())) {
                            view.setImageBitmap(bmp);
                        }
                    }
                });
            }
        }).start();
    }
}
