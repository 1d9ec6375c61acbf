// Stand-in for the vendor image SDK (android.taobao.imagebinder): binds a picture at a URL to an ImageView.
package android.taobao.imagebinder;

import android.widget.ImageView;

public interface ImageBinder {
    void setImageDrawable(String url, ImageView view);
}
