/*
 * A horizontally paged grid of camera setting buttons. initialize creates one
 * RotateIconTextViewPopup per preference key and counts pages of nine, and onLayout places the
 * items three per row and three rows per page. A tap either flips an on/off preference here or
 * passes the tap to the item's own popup. A horizontal drag scrolls the view, and on release
 * snapToScreen starts a Scroller animation with an overshoot interpolator. computeScroll moves the
 * view along that animation and, once it ends, commits mNextScreen as mCurrentScreen; dispatchDraw
 * draws two page dots over the children.
 */
package com.oppo.camera.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.oppo.camera.ListPreference;
import com.oppo.camera.PreferenceGroup;
import com.oppo.camera.R;
import com.oppo.camera.Storage;

public class ExpandSettingSubControl extends IndicatorControl implements
		View.OnClickListener, RotateIconTextViewPopup.Listener {

	private static final String TAG = "ExpandSettingSubControl";

	private static final int INVALID_SCREEN = -1;
	private static final int SNAP_VELOCITY = 600;
	private static final float BASELINE_FLING_VELOCITY = 2500.f;
	private static final float FLING_VELOCITY_INFLUENCE = 0.4f;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Number of pages, set by setDefinedPages as the item count divided by nine and rounded up;
	 * snapToScreen uses it as the upper bound for page targets.
	 */
	private int SCREEN_BOUND_DEFINED;
	private WorkspaceOvershootInterpolator mScrollInterpolator;
	protected PreferenceGroup mPreferenceGroup;
	private int mCurrentScreen;
	/**
	 * Page that an animation is heading for; it stays INVALID_SCREEN until snapToScreen sets it,
	 * and computeScroll copies it into mCurrentScreen and resets it once the scroller finishes.
	 */
	private int mNextScreen = INVALID_SCREEN;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;

	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Becomes TOUCH_STATE_SCROLLING once a horizontal drag passes the touch slop, or when a press
	 * lands while an animation is still running; onInterceptTouchEvent then takes the gesture away
	 * from the items.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	private static final int INVALID_POINTER = -1;
	private int mActivePointerId = INVALID_POINTER;

	private int mTouchSlop;
	private int mMaximumVelocity;
	private int mOverscrollDistance;
	protected String[] mKeys;
	/**
	 * The preference of the item tapped last; the location dialog's positive button writes to it,
	 * so it relies on onClick having run first.
	 */
	protected ListPreference mCurrentPreference;
	private Context mContext;

	private boolean mFirstLayout = true;

	interface ScrollToScreenCallback {
		public abstract void onScrollFinish(int currentIndex);
	}

	private ScrollToScreenCallback mScrollToScreenCallback;
	private int itemSize;
	private int pageWidth;
	private int pageHeight;
	private int scrollGuideWidth;
	private int scrollGuideHeight;
	private int scrollGuideMarginBottom;
	private int scrollGuideGap;
	private int mDefaultScreen;
	/**
	 * Items per row, used by onLayout to start a new row after every third visible item.
	 */
	private int BOUNDARY = 3;
	private boolean mbCmccVersion = false;

	/**
	 * Ease-out curve that can overshoot: with tension T, getInterpolation returns 0 at t=0 and 1
	 * at t=1, and rises past 1 in between whenever T is above 0.
	 */
	private class WorkspaceOvershootInterpolator implements Interpolator {
		private static final float DEFAULT_TENSION = 1.3f;
		private float mTension = 1.3f;

		public WorkspaceOvershootInterpolator() {
		}

		/**
		 * Spreads the default tension over the pages being crossed, so a longer jump overshoots
		 * less; for example, a distance of 2 gives 1.3/2 = 0.65, and a distance of 0 or less keeps
		 * 1.3.
		 */
		public void setDistance(int distance) {
			mTension = distance > 0 ? DEFAULT_TENSION / distance
					: DEFAULT_TENSION;
		}

		/**
		 * With zero tension the curve becomes (t-1)^3+1, a plain cubic ease-out that never passes
		 * its end point.
		 */
		public void disableSettle() {
			mTension = 0.f;
		}

		/**
		 * Shifts t into [-1, 0] and applies the cubic; at t=0 this gives (-(T+1)+T)+1 = 0, so each
		 * animation starts at its start position.
		 */
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * ((mTension + 1) * t + mTension) + 1.0f;
		}
	}

	public ExpandSettingSubControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mbCmccVersion = context.getPackageManager()
				.hasSystemFeature("oppo.cmcc.test");
		mContext = context;

		itemSize = getContext().getResources().getDimensionPixelSize(
				R.dimen.setting_item_height_or_width);
		pageWidth = getContext().getResources().getDimensionPixelSize(
				R.dimen.other_setting_width);
		pageHeight = getContext().getResources().getDimensionPixelSize(
				R.dimen.other_setting_height);
		scrollGuideWidth = getContext().getResources().getDimensionPixelSize(
				R.dimen.scroll_guide_width);
		scrollGuideHeight = getContext().getResources().getDimensionPixelSize(
				R.dimen.scroll_guide_height);
		scrollGuideMarginBottom = getContext().getResources()
				.getDimensionPixelSize(R.dimen.setting_scroll_guide_margin_bottom);
		scrollGuideGap = getContext().getResources().getDimensionPixelSize(
				R.dimen.scroll_guide_gap);
		mDefaultScreen = 0;

		setHapticFeedbackEnabled(false);

		// Runs after mDefaultScreen is set, because initWorkspace copies it into mCurrentScreen.
		initWorkspace();
	}

	private void initWorkspace() {
		Log.v(TAG, "initWorkspave");
		Context context = getContext();
		mScrollInterpolator = new WorkspaceOvershootInterpolator();
		// The Scroller keeps this interpolator, so later calls to setDistance or disableSettle
		// change the curve of the next animation.
		mScroller = new Scroller(context, mScrollInterpolator);
		mCurrentScreen = mDefaultScreen;
		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mOverscrollDistance = configuration.getScaledOverscrollDistance();
	}

	public void setScrollToScreenCallback(
			ScrollToScreenCallback scrollToScreenCallback) {
		mScrollToScreenCallback = scrollToScreenCallback;
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	/**
	 * Jumps straight to a page with no animation: any running scroll is cut short, the index is
	 * clamped to [0, child count - 1], and the view scrolls to index * width.
	 */
	public void setCurrentScreen(int currentScreen, int width) {
		if (!mScroller.isFinished())
			mScroller.abortAnimation();
		mCurrentScreen = Math.max(0,
				Math.min(currentScreen, getChildCount() - 1));
		if (mScrollToScreenCallback != null) {
			mScrollToScreenCallback.onScrollFinish(mCurrentScreen);
		}
		scrollTo(mCurrentScreen * width, 0);
		invalidate();
	}

	/**
	 * Each view's id is its index in keys, and onClick and overrideSettings use that id to find
	 * the item's key again. The empty callback installed here stays in place until
	 * setScrollToScreenCallback replaces it.
	 */
	public void initialize(PreferenceGroup group, String[] keys) {
		mPreferenceGroup = group;
		mKeys = keys;
		for (int i = 0; i < keys.length; ++i) {
			RotateIconTextViewPopup view = new RotateIconTextViewPopup(
					getContext(), mPreferenceGroup.findPreference(keys[i]));
			view.setSettingChangedListener(this);
			view.setId(i);
			view.setOrientation(mOrientation, false);
			view.setOnClickListener(this);
			view.setGravity(Gravity.CENTER);
			mItemViews.add(view);

			view.setGravity(Gravity.CENTER);
			addView(view);
		}

		setDefinedPages();

		setScrollToScreenCallback(new ScrollToScreenCallback() {
			@Override
			public void onScrollFinish(int currentIndex) {
			}
		});
		requestLayout();

	}

	/**
	 * Rounds up to whole pages of nine: 9 items give 1 page, 10 give 2, and 0 give 0.
	 */
	private void setDefinedPages() {
		if (mItemViews != null) {
			int count = mItemViews.size();
			if (count % 9 == 0) {
				SCREEN_BOUND_DEFINED = count / 9;
			} else {
				SCREEN_BOUND_DEFINED = count / 9 + 1;
			}
		}
	}

	@Override
	public void reloadPreference() {
		if (mPreferenceGroup != null) {
			mPreferenceGroup.reloadValue();
		}
		if (mItemViews != null) {
			for (RotateIconTextView v : mItemViews) {
				((RotateIconTextViewPopup) v).reloadPreference();
			}
		}
	}

	@Override
	public void overrideSettings(String... keyvalues) {
		Log.v(TAG, "overrideSettings");
		if (keyvalues.length % 2 != 0) {
			throw new IllegalArgumentException();
		}
		ListPreference lp;
		String cameraMode = "common";
		lp = mPreferenceGroup.findPreference("pref_camera_mode_key");
		if (lp != null) {
			cameraMode = lp.getValue();
		}

		boolean CAMERA_ENTRY_FROM_OTHER_APP;

		// The value of the first pair decides whether the camera was entered from another app;
		// when it is "2", the recording mode item is disabled below.
		if ("2".equals(keyvalues[1])) {
			CAMERA_ENTRY_FROM_OTHER_APP = true;
		} else {
			CAMERA_ENTRY_FROM_OTHER_APP = false;
		}
		Log.e(TAG, "CAMERA_ENTRY_FROM_OTHER_APP = "
				+ CAMERA_ENTRY_FROM_OTHER_APP);
		for (RotateIconTextView view : mItemViews) {
			String subKey = mKeys[((RotateIconTextViewPopup) view).getId()];
			// An item whose preference has fewer than two entries is disabled and skips its own
			// overrideSettings, since the continue jumps past it.
			if (mPreferenceGroup.findPreference(subKey).getEntries().length < 2) {
				((RotateIconTextViewPopup) view).setEnabledExt(false);
				continue;
			}

			if ("pref_camera_scenemode_key".equals(subKey)) {
				if ("hdr".equals(cameraMode)) {
					((RotateIconTextViewPopup) view).setEnabledExt(false);
				} else {
					((RotateIconTextViewPopup) view).setEnabledExt(true);
				}
			} else if ("pref_camera_whitebalance_key".equals(subKey)) {
				lp = mPreferenceGroup.findPreference("pref_camera_scenemode_key");
				// If there is no scene mode preference, the white balance item keeps its current
				// state and also skips its own overrideSettings.
				if (lp == null) {
					continue;
				}
				// White balance can be changed only when the scene mode is "auto" and the camera
				// mode is not HDR.
				if ("auto".equals(lp.getValue()) && !"hdr".equals(cameraMode)) {
					((RotateIconTextViewPopup) view).setEnabledExt(true);
				} else {
					((RotateIconTextViewPopup) view).setEnabledExt(false);
				}
			} else if ("pref_camera_sound_key".equals(subKey)) {

			}
			else if ("pref_rec_mode_key".equals(subKey)) {
				if (CAMERA_ENTRY_FROM_OTHER_APP) {
					((RotateIconTextViewPopup) view).setEnabledExt(false);
				}
			}
			// This check runs after the chain above, so a removed external card disables the
			// storage item whatever branch ran before.
			if ("pref_camera_storage_key".equals(subKey)) { // External
															// storage removed
				if (Storage.isExternalRemoved()) {
					((RotateIconTextViewPopup) view).setEnabledExt(false);
				}
			}
			((RotateIconTextViewPopup) view).overrideSettings(keyvalues);
		}
	}

	@Override
	public void enableItems(String... keyvalues) {
		Log.d(TAG, "enableItems");
		// The same pair rule as in overrideSettings; every item gets the full list and decides for
		// itself what applies to it.
		if (keyvalues.length % 2 != 0) {
			throw new IllegalArgumentException();
		}
		for (RotateIconTextView v : mItemViews) {
			((RotateIconTextViewPopup) v).enableItems(keyvalues);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		Log.e(TAG, "setEnabled");
		super.setEnabled(enabled);
		for (RotateIconTextView v : mItemViews) {
			((RotateIconTextViewPopup) v).setEnabled(enabled);
		}
	}

	/**
	 * Returns the first open popup found while walking the items in order, or null when no item
	 * has one open.
	 */
	public View getActiveSettingPopup() {
		for (RotateIconTextView v : mItemViews) {
			IndicatorControl popupWindow = ((RotateIconTextViewPopup) v)
					.getPopupWindow();
			if (popupWindow != null) {
				return popupWindow;
			}
		}
		return null;
	}

	/**
	 * Stops at the first item that reports it closed a popup, so at most one popup is dismissed
	 * per call.
	 */
	public boolean dismissSubSettingPopup() {
		for (RotateIconTextView v : mItemViews) {
			if (((RotateIconTextViewPopup) v).dismissPopup()) {
				invalidate();
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		for (int index = 0; index < getChildCount(); index += 1) {
			final View child = getChildAt(index);
			// A measure spec of 0 is UNSPECIFIED, so each child takes its own wanted size;
			// onLayout then gives every child an itemSize square anyway.
			child.measure(0, 0);
		}
	}

	/**
	 * Only visible items are counted in j, so GONE items leave no gap. Items 1 to 9 fill a 3x3
	 * grid on the first page and items 10 to 18 fill the same grid shifted right by pageWidth.
	 * Items after the 18th keep adding rows on the second page.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = mItemViews.size();
		if (count == 0) {
			return;
		}

		int increment = itemSize;
		int j = 0;
		int Xoffset = leftMagin;
		int Yoffset = topMagin;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(indexOfChild(mItemViews.get(i)));
			if (child.getVisibility() == View.GONE) {
				continue;
			}

			child.layout(Xoffset, Yoffset, Xoffset + increment, itemSize
					+ Yoffset);

			Xoffset = Xoffset + increment + edgeMagin;

			j++;
			if (j % BOUNDARY == 0) {
				// After the ninth item the rows belong to the second page, so each new row starts
				// at pageWidth instead of at the left margin.
				if (j > 9) {
					Xoffset = leftMagin + pageWidth;
				} else {
					Xoffset = leftMagin;
				}
				Yoffset = Yoffset + itemSize + edgeMagin;
			}
			// After the ninth item, placement moves back to the top row of the second page.
			if (j == 9) {
				Xoffset = leftMagin + pageWidth;
				Yoffset = topMagin;
			}
		}
	}

	/**
	 * Switches the tapped preference on and then opens the system location settings; an exception
	 * from either step is caught and ignored.
	 */
	private final DialogInterface.OnClickListener mLocationDialogSettingListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				mCurrentPreference.setValue("on");
				getContext().startActivity(
						new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			} catch (Exception e) {
			}
		}

	};

	/**
	 * The view's id is an index into both mKeys and mItemViews. For an on/off preference, any
	 * value other than "on" becomes "on". Other preferences let the item's popup handle the tap,
	 * given the number of entry values.
	 */
	@Override
	public void onClick(View v) {
		int i = v.getId();
		Log.d(TAG, "onClick, id = " + i);

		if (mPreferenceGroup != null) {
			mCurrentPreference = mPreferenceGroup.findPreference(mKeys[i]);
		}
		
		boolean isOnOff = mCurrentPreference.getOnOffState();
		
		if(isOnOff) {
			String value = mCurrentPreference.getValue();
			Log.e(TAG, "value = " + value);
			if (value != null) {
				if ("pref_camera_recordlocation_key".equals(mKeys[i]) && "off".equals(value)) {
					// Turning record location on with neither the GPS nor the network provider
					// enabled shows a dialog instead of changing the value.
					if (!getLocationAvaliable()) {
						android.app.AlertDialog.Builder mBuilder = new AlertDialog.Builder(
								getContext(), R.style.DialogAlert);
						mBuilder.setTitle(R.string.location_title);
						mBuilder.setMessage(R.string.location_content);
						mBuilder.setPositiveButton(
								R.string.location_setting,
								mLocationDialogSettingListener);
						mBuilder.setNegativeButton(R.string.location_cancle, null);
						mBuilder.create().show();
					} else {
						// In this branch the value is "off", so this always switches the
						// preference on.
						if(value.equals("on")) {
							mCurrentPreference.setValue("off");
						} else {
							mCurrentPreference.setValue("on");
						}
						reloadPreference();
						if (mListener != null) {
							mListener.onSettingChanged();
						}
					}
				} else {
					if(value.equals("on")) {
						mCurrentPreference.setValue("off");
					} else {
						mCurrentPreference.setValue("on");
					}
					reloadPreference();
					if (mListener != null) {
						mListener.onSettingChanged();
					}
				}
			}
		} else {
			int currentItemNum = mCurrentPreference.getEntryValues().length;
			((RotateIconTextViewPopup) mItemViews.get(i)).respondClick(currentItemNum);
		}
	}

	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Bitmap selected = BitmapFactory.decodeResource(getResources(),
				R.drawable.selected_seting_page);
		Bitmap unselected = BitmapFactory.decodeResource(getResources(),
				R.drawable.unselected_seting_page);
		// Only two dots are drawn, one each side of the page centre, and mScrollX and mScrollY
		// keep them fixed on screen while the content scrolls. For example, with pageWidth 300,
		// gap 10 and dot width 20, the dots sit at x 125 and 155. The left dot is highlighted only
		// when mCurrentScreen is 0.
		if (mCurrentScreen == 0) {
			canvas.drawBitmap(selected,
					mScrollX + (pageWidth - scrollGuideGap) / 2
							- scrollGuideWidth,
					mScrollY + pageHeight - scrollGuideHeight
							- scrollGuideMarginBottom, null);
			canvas.drawBitmap(unselected,
					mScrollX + (pageWidth + scrollGuideGap) / 2, mScrollY
							+ pageHeight - scrollGuideHeight
							- scrollGuideMarginBottom, null);
		} else {
			canvas.drawBitmap(unselected,
					mScrollX + (pageWidth - scrollGuideGap) / 2
							- scrollGuideWidth,
					mScrollY + pageHeight - scrollGuideHeight
							- scrollGuideMarginBottom, null);
			canvas.drawBitmap(selected,
					mScrollX + (pageWidth + scrollGuideGap) / 2, mScrollY
							+ pageHeight - scrollGuideHeight
							- scrollGuideMarginBottom, null);
		}
	}

	/**
	 * Called during drawing: while the animation runs it copies the scroller position and asks for
	 * another frame, and the frame after it ends commits the pending page, clamped to [0, child
	 * count - 1].
	 */
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mScrollX = mScroller.getCurrX();
			mScrollY = mScroller.getCurrY();
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			mCurrentScreen = Math.max(0,
					Math.min(mNextScreen, getChildCount() - 1));
			if (mScrollToScreenCallback != null) {
				mScrollToScreenCallback.onScrollFinish(mCurrentScreen);
			}
			mNextScreen = INVALID_SCREEN;
		}
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		// Once a drag has begun, every later move is taken at once, without more slop checks.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		acquireVelocityTrackerAndAddMovement(ev);

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			final float x = ev.getX();
			final float y = ev.getY();
			mLastMotionX = x;
			mLastMotionY = y;
			mActivePointerId = ev.getPointerId(0);

			// A press while an animation is still running counts as scrolling, so the gesture goes
			// to this view rather than to an item.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;
		}

		case MotionEvent.ACTION_MOVE:
			final int pointerIndex = ev.findPointerIndex(mActivePointerId);
			final float x = ev.getX(pointerIndex);
			final float y = ev.getY(pointerIndex);
			// mLastMotionX is not updated on moves here, so the slop is measured from the point
			// where the press began.
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			final int yDiff = (int) Math.abs(y - mLastMotionY);

			final int touchSlop = mTouchSlop;
			boolean xMoved = xDiff > touchSlop;
			boolean yMoved = yDiff > touchSlop;

			// Only horizontal movement starts a page drag; vertical movement past the slop leaves
			// the state at rest.
			if (xMoved || yMoved) {
				if (xMoved) {
					mTouchState = TOUCH_STATE_SCROLLING;
				}

			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			mActivePointerId = INVALID_POINTER;
			releaseVelocityTracker();
			break;
		}

		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		acquireVelocityTrackerAndAddMovement(ev);

		final int action = ev.getAction();
		final int width = getWidth();
		// Picks the page whose centre is nearest: with width 300, an mScrollX of 160 gives
		// (160+150)/300 = 1 and an mScrollX of 140 gives 0.
		final int whichScreen = (mScrollX + (width / 2)) / width;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = ev.getX();
			mActivePointerId = ev.getPointerId(0);
			break;

		case MotionEvent.ACTION_MOVE:

			Log.e(TAG, "onTouchEvent(MotionEvent.ACTION_MOVE), mTouchState = "
					+ mTouchState);

			final int pointerIndex = ev.findPointerIndex(mActivePointerId);
			final float x = ev.getX(pointerIndex);
			final float deltaX = mLastMotionX - x;

			mLastMotionX = x;

			// A negative deltaX means the finger moved right, so the view scrolls toward x 0 but
			// stops mOverscrollDistance before it.
			if (deltaX < 0) {
				final int availableToScroll = mScrollX + mOverscrollDistance;
				if (availableToScroll > 0) {
					scrollBy((int) Math.max(-availableToScroll, deltaX), 0);
				}

			} else if (deltaX > 0) {
				// Scrolling right is limited by the right edge of the last child plus the
				// overscroll distance.
				final View last = getChildAt(getChildCount() - 1);
				final int availableToScroll = last.getRight() - mScrollX
						- getWidth() + mOverscrollDistance;
				if (availableToScroll > 0) {
					scrollBy((int) Math.min(availableToScroll, deltaX), 0);
				}
			} else {
				awakenScrollBars();
			}
			break;

		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityX = (int) velocityTracker
					.getXVelocity(mActivePointerId);
			final float scrolled = (float) mScrollX / width;

			// A positive velocity means a fling to the right, toward the previous page. For
			// example, with width 300, mCurrentScreen 1 and mScrollX 250, whichScreen is 1 and
			// scrolled is 0.83, so the target is min(1, 0) = 0.
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(
						Math.min(whichScreen,
								scrolled < whichScreen ? mCurrentScreen - 1
										: mCurrentScreen), velocityX, true);
			} else if (velocityX < -SNAP_VELOCITY
					&& mCurrentScreen < getChildCount() - 1) {
				final int bound = getChildCount() - 1;
				snapToScreen(
						Math.max(
								whichScreen,
								scrolled > whichScreen ? mCurrentScreen + 1
										: mCurrentScreen), velocityX, true);
			} else {
				snapToScreen(whichScreen, 0, true);
			}

			mTouchState = TOUCH_STATE_REST;
			mActivePointerId = INVALID_POINTER;
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToScreen(whichScreen, 0, true);
			mTouchState = TOUCH_STATE_REST;
			mActivePointerId = INVALID_POINTER;
			releaseVelocityTracker();
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Creates the tracker on first use, so it is non-null by the time ACTION_UP reads it;
	 * releaseVelocityTracker drops it at the end of each gesture.
	 */
	private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * The public form has no fling velocity and never overshoots, because it passes settleQuickly
	 * as false.
	 */
	public void snapToScreen(int whichScreen) {
		snapToScreen(whichScreen, 0, false);
	}

	/**
	 * After clamping, whichScreen is always below SCREEN_BOUND_DEFINED unless there are no pages
	 * (both 0), so only an empty control skips the animation. The callback is told the target
	 * before the animation starts and again from computeScroll when it ends.
	 */
	private void snapToScreen(int whichScreen, int velocity,
			boolean settleQuickly) {
		// The target is clamped to the last page.
		whichScreen = Math.max(0, Math.min(whichScreen, SCREEN_BOUND_DEFINED - 1));
		if (SCREEN_BOUND_DEFINED != whichScreen) {
			mNextScreen = whichScreen;
			if (mScrollToScreenCallback != null) {
				mScrollToScreenCallback.onScrollFinish(whichScreen);
			}
			Log.d(TAG, "snapToScreen  mNextScreen is " + mNextScreen);
			View focusedChild = getFocusedChild();
			if (focusedChild != null && whichScreen != mCurrentScreen
					&& focusedChild == getChildAt(mCurrentScreen)) {
				focusedChild.clearFocus();
			}
			// Timing example: a one-page move gives 200 ms; with no velocity this becomes 300 ms,
			// and at 5000 px/s it becomes 200 + (200 / 2) * 0.4 = 240 ms. Velocity over the
			// baseline makes the extra time smaller.
			final int screenDelta = Math.max(1,
					Math.abs(whichScreen - mCurrentScreen));
			int newX = whichScreen * getWidth();
			final int delta = newX - mScrollX;
			int duration = (screenDelta + 1) * 100;

			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}

			if (settleQuickly) {
				mScrollInterpolator.setDistance(screenDelta);
			} else {
				mScrollInterpolator.disableSettle();
			}

			velocity = Math.abs(velocity);
			if (velocity > 0) {
				// BASELINE_FLING_VELOCITY is a float, so the division is done in float and the
				// compound assignment casts the result back to int.
				duration += (duration / (velocity / BASELINE_FLING_VELOCITY))
						* FLING_VELOCITY_INFLUENCE;
			} else {
				duration += 100;
			}

			awakenScrollBars(duration);
			mScroller.startScroll(mScrollX, 0, delta, 0, duration);
			invalidate();
		}
	}

	/**
	 * Without animation the width passed is 0, so the view scrolls to x 0. Afterwards the child at
	 * mDefaultScreen, the first item, gets focus.
	 */
	public void moveToDefaultScreen(boolean animate) {
		if (animate) {
			snapToScreen(mDefaultScreen);
		} else {
			setCurrentScreen(mDefaultScreen, 0);
		}
		getChildAt(mDefaultScreen).requestFocus();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.d(TAG, "dispatchTouchEvent");
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Location counts as available when either the "gps" or the "network" provider is enabled.
	 */
	private boolean getLocationAvaliable() {
		boolean mIsLocationAvaliable = Settings.Secure.isLocationProviderEnabled(
				getContext().getContentResolver(), "gps");
		boolean mIsNetAvaliable = Settings.Secure.isLocationProviderEnabled(
				getContext().getContentResolver(), "network");
		return mIsLocationAvaliable || mIsNetAvaliable;
	}

	@Override
	public void onSettingChanged() {
		if (mListener != null) {
			mListener.onSettingChanged();
		}
	}
}
