/*
 * Overlay that animates four corner markers from the on-screen position of a box view to a
 * rectangle found in camera-frame coordinates. Call setBoxView and setCameraResolution first; the
 * view must also be measured so the scale ratios exist. setRects then converts the rect into view
 * coordinates, builds one main translate and three fading shadow animations per corner, and starts
 * them. The dispatch flag is shared state: it blocks overlapping runs and turns child drawing on
 * only while a run is active. The end of the left-top group clears the flag and hides every marker
 * again.
 */
package com.cyrarex.kakalib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.taobao.util.TaoLog;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.oppo.camera.R;

public class CameraLocateView extends FrameLayout implements Animation.AnimationListener {
	private final static String TAG = "CameraLocateView";
	
	/**
	 * Kept so the corner groups can build a Handler on the main looper and resolve ids by name.
	 */
	Context context;
	
	CornerImageGroup cornerLT;// left top
	CornerImageGroup cornerLB;// left bottom
	CornerImageGroup cornerRT;// right top
	CornerImageGroup cornerRB;// right bottom

	/**
	 * Zero means "not measured yet". These values are filled lazily by getCornerHeight and
	 * getCornerWidth.
	 */
	int cornerHeight = 0;
	int cornerWidth = 0;

	private Point mCameraResolution;// camera resolution,like 1920*1080,size

	View viewBox;
	private Rect mRectBox;
	/**
	 * True from a successful setRects until onAnimationEnd. While it is true, further setRects
	 * calls are ignored and children are drawn.
	 */
	boolean dispatch = false;
	

	public CameraLocateView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CameraLocateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Ids are looked up by name, with a compiled resource id as the fallback argument. Every
	 * marker starts invisible, so nothing shows before the first setRects.
	 */
	private void init() {
		int resourceid = KakaLibResourceUtil.getLayoutIdByName(context,
				"kakalib_layout_left_shadow",
				R.layout.details_rename_layout);
		View view = View.inflate(context, resourceid, this);

		cornerLT = new CornerImageGroup(
				(ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "corner_lt",
						R.array.pref_video_record_sound_entries)),
				(ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "corner_lt_shadow0",
						R.array.pref_video_record_sound_entryvalues)),
				(ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "corner_lt_shadow1",
						R.array.pref_video_hdr_entries)),
				(ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "corner_lt_shadow2",
						R.array.pref_video_hdr_entryvalues)));
		cornerLB = new CornerImageGroup(
				(ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "corner_lb",
						R.array.pref_camera_tapshutter_entries)),
				(ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "corner_lb_shadow0",
						R.array.pref_camera_tapshutter_entryvalues)),
				(ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "corner_lb_shadow1",
						R.array.camera_tapshutter_icons)),
				(ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "corner_lb_shadow2",
						R.array.camera_tapshutter_largeicons)));
		cornerRT = new CornerImageGroup(
				(ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "corner_rt",
						R.array.pref_camera_storage_entries)),
				(ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "corner_rt_shadow0",
						R.array.pref_camera_storage_entryvalues)),
				(ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "corner_rt_shadow1",
						R.array.camera_storage_icons)),
				(ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "corner_rt_shadow2",
						R.array.camera_storage_largeicons)));
		cornerRB = new CornerImageGroup(
				(ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "corner_rb",
						R.array.pref_rec_mode_entries)),
				(ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "corner_rb_shadow0",
						R.array.pref_rec_mode_entryvalues)),
				(ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "corner_rb_shadow1",
						R.array.rec_mode_icons)),
				(ImageView) view.findViewById(KakaLibResourceUtil.getIdByName(context, "corner_rb_shadow2",
						R.array.rec_mode_largeicons)));
		cornerLT.setVisibility(INVISIBLE);
		cornerLB.setVisibility(INVISIBLE);
		cornerRT.setVisibility(INVISIBLE);
		cornerRB.setVisibility(INVISIBLE);
	}

	/**
	 * corner image height
	 * 
	 * @return measured height of the left top corner image
	 */
	private int getCornerHeight() {
		// If the image still measures 0, nothing is cached and the lookup repeats on the next
		// call.
		if (cornerHeight == 0) {
			ImageView corner = (ImageView) findViewById(KakaLibResourceUtil.getIdByName(context, "corner_lt",
					R.array.pref_video_record_sound_entries));
			cornerHeight = corner.getMeasuredHeight();
		}
		return cornerHeight;
	}

	/**
	 * corner image width
	 * 
	 * @return measured width of the left top corner image
	 */
	private int getCornerWidth() {
		if (cornerWidth == 0) {
			ImageView corner = (ImageView) findViewById(KakaLibResourceUtil.getIdByName(context, "corner_lt",
					R.array.pref_video_record_sound_entries));
			cornerWidth = corner.getMeasuredWidth();
		}
		return cornerWidth;
	}

	/**
	 * 设置positionbox的精确位置参数
	 * @param rect
	 */
	public void setRects(Rect rect) {
		// Drops any new rect while a run is active, so animations never overlap.
		if(dispatch)
			return;
		dispatch = true;
		// Needs mCameraResolution to be set, and the ratios to be nonzero, before the first call.
		Rect rectTo = changeCoordinateSystem(rect);
		// A translate moves each image's top-left corner. Pulling right and bottom in by the
		// corner size keeps the right and bottom markers inside the target rect.
		rectTo.bottom -= getCornerHeight();
		rectTo.right -= getCornerWidth();
		// The start box is computed and trimmed only once and then reused, so every later run
		// starts from the same place.
		if (mRectBox == null) {
			mRectBox = computBoxRect();
			if (mRectBox != null) {
				mRectBox.bottom -= getCornerHeight();
				mRectBox.right -= getCornerWidth();
			}
		}

		TaoLog.Logd(TAG, "RectBox:" + mRectBox + "-rectTo:" + rectTo);
		// While the box view is unmeasured there is no start rect; the flag is reset so a later
		// call can try again.
		if (mRectBox != null) {
			TaoLog.Logd(TAG, "RectBox:" + mRectBox + "-rectTo:" + rectTo);
			//左上右下开始帧动画
			ImageGroupAnimation[] ia = generateAnimation(mRectBox,rectTo);
			cornerLT.startAnimation(ia[0]);
			// Only the left-top group reports its end to this view. Its finish ends the whole run,
			// even if the other groups are still running.
			ia[0].setAnimationlistener(this);
			cornerLB.startAnimation(ia[1]);
			cornerRT.startAnimation(ia[2]);
			cornerRB.startAnimation(ia[3]);
		} else {
			dispatch = false;
		}
		// Redraws so dispatchDraw picks up the new dispatch value.
		invalidate();
	}

	/**
	 * set box view, it used to compute the init position of rect, make anim have
	 * good animation for arrange box to arrange
	 * 
	 * @param view
	 */
	public void setBoxView(View view) {
		viewBox = view;
	}

	/**
	 * compute thr init positionbox ,it will make animation behinds position
	 * 
	 * @return box rect relative to this view, or null if the box is not measured yet
	 */
	private Rect computBoxRect() {
		// Returns null when the box view is missing or still reports a zero size.
		Rect rect = null;
		if (viewBox != null) {
			int mViewBoxW = viewBox.getMeasuredWidth();
			int mViewBoxH = viewBox.getMeasuredHeight();

			TaoLog.Logd(TAG, "boxw:" + mViewBoxW + "-boxh:" + mViewBoxH);
			if (mViewBoxW != 0 && mViewBoxH != 0) {
				int[] boxLoctaion = new int[2];
				int[] cameraLoactaion = new int[2];
				getLocationInWindow(cameraLoactaion);// this relative camera
				// position x and y in
				// window
				TaoLog.Logd(TAG, "this locationx:" + cameraLoactaion[0]
						+ "-this locationy:" + cameraLoactaion[1]);
				viewBox.getLocationInWindow(boxLoctaion);// positionbox relative
				// camera position x and y in
				// window
				TaoLog.Logd(TAG, "viewBoxLocationx:" + boxLoctaion[0]
						+ "-viewBoxLoactiony:" + boxLoctaion[1]);
				// Both locations are window coordinates, so their difference is the box offset
				// inside this view. For example, this view at (0,100) and a 300x300 box at
				// (60,400) give Rect(60,300,360,600).
				int xlt = boxLoctaion[0] - cameraLoactaion[0];
				int ylt = boxLoctaion[1] - cameraLoactaion[1];
				int xrb = xlt + mViewBoxW;
				int yrb = ylt + mViewBoxH;
				rect = new Rect(xlt, ylt, xrb, yrb);
			}
		}
		return rect;
	}

	/**
	 * 计算左上右下帧动画
	 * @param from
	 * @param to
	 * @return
	 */
	private ImageGroupAnimation[] generateAnimation(Rect from, Rect to) {
		ImageGroupAnimation[] ia = new ImageGroupAnimation[4];
		// Corner x comes from left or right, and y from top or bottom. The pairs are ordered LT,
		// LB, RT, RB, matching ia[0..3].
		Animation[] aia = getAnimation(from.left, to.left, from.top, to.top);// lt
		ia[0] = new ImageGroupAnimation(aia[0], aia[1], aia[2], aia[3],
				cornerLT);
		aia = getAnimation(from.left, to.left, from.bottom, to.bottom);// lb
		ia[1] = new ImageGroupAnimation(aia[0], aia[1], aia[2], aia[3],
				cornerLB);
		aia = getAnimation(from.right, to.right, from.top, to.top);// rt
		ia[2] = new ImageGroupAnimation(aia[0], aia[1], aia[2], aia[3],
				cornerRT);
		aia = getAnimation(from.right, to.right, from.bottom, to.bottom);// rb
		ia[3] = new ImageGroupAnimation(aia[0], aia[1], aia[2], aia[3],
				cornerRB);
		return ia;
	}
	
	/**
	 * 计算帧动画
	 * @param fx
	 * @param tx
	 * @param fy
	 * @param ty
	 * @return
	 */
	private Animation[] getAnimation(int fx, int tx, int fy, int ty) {
		TaoLog.Logd(TAG, "getAnim:fx:" + fx + "-tox:" + tx + "-fy:" + fy
				+ "-toy:" + ty);
		Animation[] animations = new Animation[4];
		animations[0] = getAnimation0(fx, tx, fy, ty);
		// The main image moves in 150 ms. The shadows use 200 ms each and start 100, 200 and 400
		// ms later, so the last one ends about 600 ms after the start.
		animations[0].setDuration(150);
		// Shadows start at alpha 0.8, 0.6 and 0.3 and fade to 0, leaving a fading trail behind the
		// marker.
		animations[1] = getAnimation1(fx, tx, fy, ty, 0.8f, 0.0f);
		animations[1].setDuration(200);
		animations[2] = getAnimation1(fx, tx, fy, ty, 0.6f, 0.0f);
		animations[2].setDuration(200);
		animations[3] = getAnimation1(fx, tx, fy, ty, 0.3f, 0.0f);
		animations[3].setDuration(200);
		return animations;
	}

	/**
	 * construct frame one animation
	 * 
	 * @param fx
	 * @param tx
	 * @param fy
	 * @param ty
	 * @return
	 */
	private Animation getAnimation0(int fx, int tx, int fy, int ty) {
		// The arguments are deltas from the image's layout position, not absolute coordinates.
		// setFillAfter keeps the image at the end point after the animation finishes.
		TranslateAnimation translateAnimation = new TranslateAnimation(fx, tx,
				fy, ty);
		translateAnimation.setFillAfter(true);
		return translateAnimation;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// When idle, child drawing is skipped and the canvas gets a transparent fill, so the
		// markers stay hidden whatever their visibility.
		if(dispatch)
			super.dispatchDraw(canvas);
		else
			canvas.drawColor(Color.TRANSPARENT);
	}

	/**
	 * construct animation of frame greater one
	 * 
	 * @param fx
	 * @param tx
	 * @param fy
	 * @param ty
	 * @param startAlpha
	 * @param endAlpha
	 * @return
	 */
	private Animation getAnimation1(int fx, int tx, int fy, int ty,
			float startAlpha, float endAlpha) {
		// false means the alpha and translate each keep their own interpolator. fillAfter on the
		// set holds the final faded and moved state.
		AnimationSet animSet = new AnimationSet(false);
		TranslateAnimation translateAnimation = new TranslateAnimation(fx, tx,
				fy, ty);
		AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
		animSet.addAnimation(alphaAnimation);
		animSet.addAnimation(translateAnimation);
		animSet.setFillAfter(true);
		return animSet;
	}

	/**
	 * setting camera resolution by camera open CameraLocateView can use it for
	 * compute position of corner ImageView
	 * 
	 * @param r
	 */
	public void setCameraResolution(Point r) {
		// Only the first resolution is used; later calls are ignored.
		if (mCameraResolution == null) {
			mCameraResolution = new Point();
			// The axes are swapped, so a 1920x1080 input is stored as x=1080, y=1920. This matches
			// a camera frame rotated by 90 degrees against the view.
			mCameraResolution.x = r.y;
			mCameraResolution.y = r.x;
			TaoLog.Logd(TAG, "width:" + getMeasuredWidth() + "-height:"
					+ getMeasuredHeight() + "-r.x:" + r.y + "-r.y:" + r.x);
			setParams(getMeasuredWidth(), getMeasuredHeight());
			TaoLog.Logd(TAG, "ratiow:" + ratiow + "-ratioh:" + ratioh);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Either this or setCameraResolution fills the ratios, whichever runs once both the size
		// and the resolution are known.
		setParams(getMeasuredWidth(), getMeasuredHeight());
	}

	float ratioh = 0.0f;
	float ratiow = 0.0f;

	/**
	 * prepare parameters for change coordinate system
	 * 
	 * @param surfaceWidth
	 * @param surfaceHeight
	 */
	private void setParams(int surfaceWidth, int surfaceHeight) {
		// Skips while the view is unmeasured or the resolution is unknown, leaving the ratios at
		// 0.
		if (surfaceHeight == 0 || surfaceWidth == 0 || mCameraResolution == null)
			return;
		// The ratios are computed once and never updated, even if the view is measured again at
		// another size.
		if (ratioh != 0.0f && ratiow != 0.0f)
			return;

		Point p = mCameraResolution;
		// For example, a 540x960 view with a stored resolution of 1080x1920 gives ratiow = ratioh
		// = 0.5.
		ratiow = (float) surfaceWidth / (float) (p.x);
		ratioh = (float) surfaceHeight / (float) (p.y);
	}

	/**
	 * Maps a rect from the camera coordinate system, which is rotated by 90
	 * degrees against the view, to this view's coordinate system and scales it
	 * by the view/camera size ratios
	 * @param input
	 * @return
	 */
	private Rect changeCoordinateSystem(Rect input) {
		// Camera y flipped against the stored width becomes view x, and camera x becomes view y.
		// With stored x=1080, ratios 0.5 and input (100,200,300,400): left=(1080-400)*0.5=340,
		// top=100*0.5=50, right=(1080-200)*0.5=440, bottom=300*0.5=150.
		int y = mCameraResolution.x - input.bottom;// left
		int x = input.left;// top
		int y1 = mCameraResolution.x - input.top;// right
		int x1 = input.right;// bottom
		int r_x = (int) (ratiow * y);
		int r_y = (int) (ratioh * x);
		int r_x1 = (int) (ratiow * y1);
		int r_y1 = (int) (ratioh * x1);
		Rect rt = new Rect();
		rt.left = r_x;
		rt.top = r_y;
		rt.right = r_x1;
		rt.bottom = r_y1;
		return rt;
	}

	/**
	 * One corner marker and its three trailing shadow images, always shown, hidden and animated
	 * together.
	 */
	class CornerImageGroup {
		ImageView img;
		ImageView shadow0;
		ImageView shadow1;
		ImageView shadow2;

		public CornerImageGroup(ImageView img, ImageView shadow0,
				ImageView shadow1, ImageView shadow2) {
			this.img = img;
			this.shadow0 = shadow0;
			this.shadow1 = shadow1;
			this.shadow2 = shadow2;
		}

		public void setVisibility(int visibility) {
			this.img.setVisibility(visibility);
			this.shadow0.setVisibility(visibility);
			this.shadow1.setVisibility(visibility);
			this.shadow2.setVisibility(visibility);
		}

		/**
		 * The main image starts at once. The shadows become visible only when their delayed start
		 * runs, so until then they keep their earlier visibility.
		 */
		public void startAnimation(final ImageGroupAnimation ia) {
			img.setVisibility(VISIBLE);
			img.startAnimation(ia.img);
			// Posted to the main looper because view animations must start on the UI thread.
			Handler ha = new Handler(context.getMainLooper());
			ha.postDelayed(new Runnable() {

				@Override
				public void run() {
					shadow0.startAnimation(ia.shadow0);
					shadow0.setVisibility(VISIBLE);
				}
			}, 100);
			ha.postDelayed(new Runnable() {

				@Override
				public void run() {
					shadow1.startAnimation(ia.shadow1);
					shadow1.setVisibility(VISIBLE);
				}
			}, 200);
			ha.postDelayed(new Runnable() {

				@Override
				public void run() {
					shadow2.startAnimation(ia.shadow2);
					shadow2.setVisibility(VISIBLE);
				}
			}, 400);
		}

	}

	/**
	 * Holds the four animations for one corner group and counts their end callbacks, so the
	 * listener hears about the end only when all four have finished.
	 */
	class ImageGroupAnimation implements Animation.AnimationListener {
		Animation img;
		Animation shadow0;
		Animation shadow1;
		Animation shadow2;
		CornerImageGroup imageGroup;

		Animation.AnimationListener listener;
		boolean isStart = false;
		/**
		 * Reaches 4 once, after the fourth end callback. The count is never reset, so each
		 * instance serves a single run; setRects builds new instances every time.
		 */
		int endCount = 0;

		public ImageGroupAnimation(Animation img, Animation shadow0,
				Animation shadow1, Animation shadow2, CornerImageGroup imageGroup) {
			this.img = img;
			this.shadow0 = shadow0;
			this.shadow1 = shadow1;
			this.shadow2 = shadow2;
			this.imageGroup = imageGroup;
			init();
		}

		private void init() {
			img.setAnimationListener(this);
			shadow0.setAnimationListener(this);
			shadow1.setAnimationListener(this);
			shadow2.setAnimationListener(this);
		}

		public void setAnimationlistener(Animation.AnimationListener listener) {
			this.listener = listener;
		}

		// notifies the listener once all four animations have ended
		@Override
		public void onAnimationEnd(Animation animation) {
			// The animation passed on is whichever of the four ended last.
			endCount++;
			if (endCount == 4 && listener != null)
				listener.onAnimationEnd(animation);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
			if (isStart)
				return;
			if (listener != null)
				listener.onAnimationStart(animation);
		}
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// Hides every group and clears dispatch so the next setRects is accepted. invalidate then
		// redraws the view empty.
		TaoLog.Logd(TAG, "onAnimationEnd");
		cornerLT.setVisibility(INVISIBLE);
		cornerLB.setVisibility(INVISIBLE);
		cornerRT.setVisibility(INVISIBLE);
		cornerRB.setVisibility(INVISIBLE);
		dispatch = false;
		invalidate();
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

}
