/*
 * A composite menu item that draws an optional icon and text over an optional half-transparent
 * background, and arranges them for the current screen rotation. The setters create each child
 * view lazily on first use, and release() drops them so the same setters can create them again.
 * setOrientation() stores the rotation in degrees. onLayout() then places the children, and
 * getViewWidth()/getViewHeight() give matching sizes. For 0 and 180 the icon sits to the left of
 * the text, and for 90 and 270 they are stacked vertically. Padding and gaps come from the layout
 * listener, and text colours and size come from the text listener.
 */
package com.oppo.camera.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.oppo.camera.R;
import com.oppo.camera.ui.CameraUITool;
import com.oppo.camera.ui.RotateImageView;

public class IconTextItemView extends BasicItemView {

	private static final String TAG = "IconTextItemView";
	
	private RotateImageView mItemIconView = null;
	
	private RotateTitleView mItemTextView = null;
	
	private ImageView mBgImageView = null;
	
	/**
	 * Normal icon; setSelectState() swaps it back in when the item is deselected.
	 */
	private Bitmap mItemIcon = null;
	private Bitmap mItemHightLightIcon = null;
	
	/**
	 * Size of the most recent bitmap passed to either icon setter, or 0 for null; layout and size
	 * queries use it even before any bitmap is drawn.
	 */
	private int mIconWidth = 0;
	private int mIconHeight = 0;
	
	/**
	 * Pixel width of the sample label measured in setItemText(), used as the smallest text slot so
	 * short labels do not make the item narrower.
	 */
	private int mTextMinWidth = 0;
	
	/**
	 * Current rotation in degrees; layout and size code recognises 0, 90, 180 and 270.
	 */
	private int mOrientation = 0;

	private int mNormalColor;
	
	private int mSelectColor;
	
	public IconTextItemView(Context context) {
		super(context);
	}
	
	@Override
	public void setItemViewBgColor(int nomalColor, int selectColor) {
		// The background view is added at index 0 so it is drawn behind the icon and text.
		if(mBgImageView == null) {
			mBgImageView = new ImageView(mContext);
			mBgImageView.setAlpha(0.5f);
			addView(mBgImageView, 0);
		}
		mNormalColor = nomalColor;
		mSelectColor = selectColor;
		mBgImageView.setBackgroundColor(nomalColor);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Press feedback exists only after setItemViewBgColor() has created the background. The
		// result of super is still returned, so click handling in the parent class carries on.
		if(mBgImageView != null) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mBgImageView.setBackgroundColor(mSelectColor);
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBgImageView.setBackgroundColor(mNormalColor);
				
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setImageIcon(Bitmap bitmap) {
		if(mItemIconView == null) {
			mItemIconView = new RotateImageView(mContext);
			addView(mItemIconView);
			// A view created late copies the item's current enabled state and dimming, so it
			// matches the views that already exist.
			boolean enable = isEnabled();
			mItemIconView.setEnabled(enable);
			mItemIconView.setAlpha(enable ? 1.0f: 0.5f);
		}
		
		// Icon size comes from this bitmap. For example, a 48x48 bitmap reserves a 48 pixel icon
		// slot in layout; null reserves none.
		if(bitmap != null) {
			mIconWidth = bitmap.getWidth();
			mIconHeight = bitmap.getHeight();
		}else {
			mIconWidth = 0;
			mIconHeight = 0;
		}
		
		mItemIcon = bitmap;
		mItemIconView.setImageBitmap(mItemIcon);
	}
	
	@Override
    public void setHightLightIcon(Bitmap bitmap) {
        if(mItemIconView == null) {
            mItemIconView = new RotateImageView(mContext);
            addView(mItemIconView);
            boolean enable = isEnabled();
            mItemIconView.setEnabled(enable);
            mItemIconView.setAlpha(enable ? 1.0f: 0.5f);
        }
        
        if(bitmap != null) {
            mIconWidth = bitmap.getWidth();
            mIconHeight = bitmap.getHeight();
        }else {
            mIconWidth = 0;
            mIconHeight = 0;
        }
        
        // Shares the icon view and size fields with setImageIcon(). Whichever setter runs last
        // decides the bitmap shown and the size used for layout until the select state changes.
        mItemHightLightIcon = bitmap;
        mItemIconView.setImageBitmap(mItemHightLightIcon);
    }

	@Override
	public void setItemText(String text) {
		// The text listener is read here, so it must be set before the first call.
		if(mItemTextView == null) {
			mItemTextView = new RotateTitleView(mContext);
			mItemTextView.setTextColor(mItemTextListener.getItemTextNormalColor());
			mItemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTextListener.getItemTextSize());
			mItemTextView.setAlpha(0.7f);

			mItemTextView.setShadowLayer(5.0f, 0.0f, 2.0f, Color.parseColor("#000000"));
			mItemTextView.setGravity(Gravity.CENTER);
			addView(mItemTextView);
			
			//get the min width of title text view
			mItemTextView.setText(mContext.getResources().getString(R.string.camera_label));
			mTextMinWidth = CameraUITool.getTextViewWidth(mItemTextView);
			
			// The sample text is only used to measure the minimum width. It is cleared before the
			// real text is set below.
			mItemTextView.setText(null);
			boolean enable = isEnabled();
			mItemTextView.setAlpha(enable ? 1.0f: 0.5f);
		}
		mItemTextView.setText(text);
		// Measured right away because onLayout() reads the measured width and height.
		mItemTextView.measure(SCREEN_WIDTH, SCREEN_HEIGHT);
	}
	
	@Override
	public void setSelectState(boolean isSelect) {
		if(mItemTextView != null) {
			// Selected text is fully opaque and uses the select colour; unselected text returns to
			// 0.7 alpha and the normal colour.
			mItemTextView.setAlpha(isSelect ? 1.0f:0.7f);
			mItemTextView.setTextColor(isSelect ?
										mItemTextListener.getItemTextSelectColor() :
										mItemTextListener.getItemTextNormalColor());
		}
		
		if(mItemIconView != null) {
			mItemIconView.setImageBitmap(isSelect ? mItemHightLightIcon : mItemIcon);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(mItemIconView != null) {
			mItemIconView.setEnabled(enabled);
		}
		
		// Clickability follows the enabled state, so a disabled item delivers no clicks.
		setClickable(enabled);
	}
	
	@Override
	public void setViewEnabled(boolean enabled, boolean child_lock_ashed) {
		setEnabled(enabled);
		
		// The item is dimmed to 0.5 only when the caller asks for it and the item is disabled.
		// Enabling the item always restores full opacity.
		child_lock_ashed = child_lock_ashed && !enabled;
		if(mItemIconView != null) {
			mItemIconView.setAlpha(child_lock_ashed ? 0.5f : 1.0f);
 		}
		
		if(mItemTextView != null) {
			mItemTextView.setAlpha(child_lock_ashed ? 0.5f : 1.0f);
		}
		
		setAlpha(child_lock_ashed ? 0.5f : 1.0f);
	}
	
	@Override
	public void setOrientation(int degree, boolean animation) {
		// Repeating the same degree does nothing, so no redundant invalidation happens.
		if(mOrientation != degree) {
			mOrientation = degree;
			if(mItemIconView != null) {
				// Children get 0 instead of 180 because dispatchDraw() rotates the whole canvas
				// for 0 and 180. Only 90 and 270 are rotated per child.
				mItemIconView.setOrientation(
						 degree == 180 ? 0 : degree, false);
			}
			
			if(mItemTextView != null) {
				mItemTextView.setOrientation(
						degree == 180 ? 0 : degree, false);
			}
			invalidate();
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// For 0 and 180 the whole item is rotated about its centre; for 180 this turns the
		// horizontal row upside down. For 90 and 270 the canvas is left as is, because each child
		// rotates itself.
		if(mOrientation % 180 == 0) {
			canvas.rotate(-mOrientation,getWidth() / 2 , getHeight() / 2);
			
		}
		super.dispatchDraw(canvas);
		
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int item_width = right - left;
		int item_height = bottom - top;
		int offset_x = 0;
		int offset_y = 0;
		switch(mOrientation) {
		case 90:
			if(mBgImageView != null) {
				// The background covers the whole item before any padding is taken off.
				mBgImageView.layout(offset_x, offset_y, item_width, item_height);
			}
			
			// rotated item: left/right paddings run along the y axis, top/bottom along the x axis
			if(mItemViewLayoutListener != null) {
				offset_y = mItemViewLayoutListener.getPaddingLeft();
				offset_x = mItemViewLayoutListener.getPaddingTop();
				item_height -= mItemViewLayoutListener.getPaddingLeft();
				item_height -= mItemViewLayoutListener.getPaddingRight();
				item_width -= mItemViewLayoutListener.getPaddingTop();
				item_width -= mItemViewLayoutListener.getPaddingBottom();
			}
			
			if(mItemIconView != null) {
				// The icon is centred across the width and pinned to the bottom edge. Example:
				// inner height 200, icon height 40 and left padding 10 put the icon top at 10 +
				// 160 = 170.
				offset_x += (item_width - mIconWidth) / 2;
				offset_y += item_height - mIconHeight;
				mItemIconView.layout(offset_x,
									 offset_y,
									 mIconWidth + offset_x,
									 mIconHeight + offset_y);
				
				if(mItemViewLayoutListener != null) {
					// The cursor moves up by the icon/text gap, and x is restored so the text can
					// centre itself. With a gap of 8, the text's bottom edge becomes 162.
					offset_y -= mItemViewLayoutListener.getPaddingIconText();
				}
				offset_x -= (item_width - mIconWidth) / 2;
			}
			
			if(mItemTextView != null) {
				int text_view_height = mItemTextView.getMeasuredHeight();
				int text_view_width = mItemTextView.getMeasuredWidth();
				
				// The text box height is the largest of the measured height, the minimum width and
				// the measured width, so rotated text always has room along the vertical axis.
				text_view_height = text_view_height > mTextMinWidth ? text_view_height : mTextMinWidth;
				text_view_height = text_view_height > text_view_width ? text_view_height : text_view_width;
				
				offset_y -= text_view_height;
				offset_x += (item_width - text_view_width) / 2;
				
				mItemTextView.layout(offset_x,
						offset_y,
						offset_x + text_view_width,
						offset_y + text_view_height);
				
				// Padding centres the measured text inside the enlarged box.
				int padding_left = (text_view_width - mItemTextView.getMeasuredWidth()) / 2;
				int padding_top = (text_view_height - mItemTextView.getMeasuredHeight()) / 2;
				mItemTextView.setPadding(padding_left, padding_top, padding_left, padding_top);
			}
			
			break;
			
		case 270:
			if(mBgImageView != null) {
				mBgImageView.layout(offset_x, offset_y, item_width, item_height);
			}
			
			if(mItemViewLayoutListener != null) {
				offset_y = mItemViewLayoutListener.getPaddingLeft();
				offset_x = mItemViewLayoutListener.getPaddingTop();
				item_height -= mItemViewLayoutListener.getPaddingLeft();
				item_height -= mItemViewLayoutListener.getPaddingRight();
				item_width -= mItemViewLayoutListener.getPaddingTop();
				item_width -= mItemViewLayoutListener.getPaddingBottom();
			}
			
			if(mItemIconView != null) {
				// For 270 the order is reversed from 90: the icon sits at the top, and the text
				// goes below it after the gap.
				offset_x += (item_width - mIconWidth) / 2;
				mItemIconView.layout(offset_x,
									 offset_y,
									 mIconWidth + offset_x,
									 mIconHeight + offset_y);
				
				offset_y += mIconHeight;
				if(mItemViewLayoutListener != null) {
					offset_y += mItemViewLayoutListener.getPaddingIconText();
				}
				offset_x -= (item_width - mIconWidth) / 2;
			}
			
			if(mItemTextView != null) {
				// The rotated text gets a square box with a side equal to the largest of text
				// width, minimum width and line height. Example: text 80, minimum 100 and line
				// height 30 give a side of 100, with padding 10 left/right and 35 top/bottom.
				int text_view_height = CameraUITool.getTextViewWidth(mItemTextView);
				int text_view_width = mItemTextView.getLineHeight();
				text_view_height = text_view_height > mTextMinWidth ? text_view_height : mTextMinWidth;
				text_view_height = text_view_height > text_view_width ? text_view_height : text_view_width;
				text_view_width = text_view_height;
				
				offset_x += (item_width - text_view_width) / 2;
				mItemTextView.layout(offset_x,
						offset_y,
						offset_x + text_view_width,
						offset_y + text_view_height);
				
				int padding_left = (text_view_width - CameraUITool.getTextViewWidth(mItemTextView)) / 2;
				int padding_top = (text_view_height - mItemTextView.getLineHeight()) / 2;
				mItemTextView.setPadding(padding_left, padding_top, padding_left, padding_top);
			}
			break;
			
			
		case 0:
		case 180:
		default:
			if(mBgImageView != null) {
				mBgImageView.layout(offset_x, offset_y, item_width, item_height);
			}
			
			if(mItemViewLayoutListener != null) {
				offset_x = mItemViewLayoutListener.getPaddingLeft();
				offset_y = mItemViewLayoutListener.getPaddingTop();
				item_width -= mItemViewLayoutListener.getPaddingLeft();
				item_width -= mItemViewLayoutListener.getPaddingRight();
				item_height -= mItemViewLayoutListener.getPaddingTop();
				item_height -= mItemViewLayoutListener.getPaddingBottom();
			}
			
			if(mItemIconView != null) {
				// The icon is pinned to the left and centred vertically. Afterwards the cursor
				// moves past it plus the gap, and y is reset for the text.
				offset_y += (item_height - mIconHeight) / 2;
				mItemIconView.layout(offset_x,
									 offset_y,
									 mIconWidth + offset_x,
									 mIconHeight + offset_y);
				
				offset_x += mIconWidth;
				if(mItemViewLayoutListener != null) {
					offset_x += mItemViewLayoutListener.getPaddingIconText();
				}
				offset_y -= (item_height - mIconHeight) / 2;
			}
			
			if(mItemTextView != null) {
				int text_view_width = mItemTextView.getMeasuredWidth();
				int text_view_height = mItemTextView.getMeasuredHeight();
				// A label narrower than the minimum is shifted right by half the difference,
				// centring it in the slot that getViewWidth() reserved. Example: minimum 120 and
				// text 60 shift it by 30.
				if(text_view_width < mTextMinWidth) {
					offset_x += (mTextMinWidth - text_view_width) / 2;
				}
				offset_y += (item_height - text_view_height) / 2;
				mItemTextView.layout(offset_x,
						offset_y,
						offset_x + text_view_width,
						offset_y + text_view_height);
				// Padding is cleared because a rotated layout may have left centring padding on
				// the text view.
				mItemTextView.setPadding(0, 0, 0, 0);
			}
			
			break;
			
		}
	}
	
	@Override
	public int getViewWidth() {
		int content_width = 0;
		switch(mOrientation) {
		case 90:
		case 270:
			content_width = mIconHeight;
			if(mItemTextView != null) {
				content_width = mItemTextView.getLineHeight() >= mIconHeight ?
								mItemTextView.getLineHeight() : mIconHeight;
				
			}
			
			if(mItemViewLayoutListener != null) {
				content_width += mItemViewLayoutListener.getPaddingTop();
				content_width += mItemViewLayoutListener.getPaddingBottom();
				if(content_width <= mItemViewLayoutListener.getLayoutHeight()) {
					content_width = mItemViewLayoutListener.getLayoutHeight();
				}
			}
			
			break;
			
		case 0:
		case 180:
			content_width = mIconWidth;
			if(mItemTextView != null) {
				int text_width = CameraUITool.getTextViewWidth(mItemTextView);
				// The minimum applies to the text slot alone. Example: icon 40, text 60,
				// minimum 120 gives 160.
				content_width += text_width > mTextMinWidth ? text_width : mTextMinWidth;
			}
			
			if(mItemViewLayoutListener != null) {
				content_width += mItemViewLayoutListener.getPaddingLeft();
				content_width += mItemViewLayoutListener.getPaddingRight();
				content_width += mItemViewLayoutListener.getPaddingIconText();
				if(content_width <= mItemViewLayoutListener.getLayoutWidth()) {
					content_width = mItemViewLayoutListener.getLayoutWidth();
				}
			}
			break;
			
		default:
			// Any other rotation reports a width of 0.
			break;
		}
		return content_width;
	}
	
	@Override
	public int getViewHeight() {
		int content_height = 0;
		switch(mOrientation) {
		case 90:
		case 270:
			
			// When rotated, the height is icon width plus text width. The minimum applies to that
			// sum rather than to the text alone. Example: icon 40, text 60 and minimum 120 give
			// 120. The floor is the listener's layout width because the item is turned sideways.
			content_height = mIconWidth;
			if(mItemTextView != null) {
				content_height += CameraUITool.getTextViewWidth(mItemTextView);
				content_height = content_height > mTextMinWidth ? content_height : mTextMinWidth;
			}
			
			if(mItemViewLayoutListener != null) {
				content_height += mItemViewLayoutListener.getPaddingLeft();
				content_height += mItemViewLayoutListener.getPaddingRight();
				content_height += mItemViewLayoutListener.getPaddingIconText();
				if(content_height <= mItemViewLayoutListener.getLayoutWidth()) {
					content_height = mItemViewLayoutListener.getLayoutWidth();
				}
			}
			break;
			
		case 0:
		case 180:
			content_height = mIconHeight;
			if(mItemTextView != null) {
				// The upright height is the taller of the text line and the icon plus vertical
				// padding, and at least the listener's layout height.
				content_height = mItemTextView.getLineHeight() >= mIconHeight ?
								 mItemTextView.getLineHeight() : mIconHeight;
								 
			}
			
			if(mItemViewLayoutListener != null) {
				content_height += mItemViewLayoutListener.getPaddingTop();
				content_height += mItemViewLayoutListener.getPaddingBottom();
				
				if(content_height <= mItemViewLayoutListener.getLayoutHeight()) {
					content_height = mItemViewLayoutListener.getLayoutHeight();
				}
			}
			break;
			
		default:
			break;
		}
		
		return content_height;
	}
	
	@Override
	public void release() {
		if(mItemIconView != null) {
			// The bitmap is detached before the view is dropped. Every reference is set to null so
			// the lazy setters rebuild fresh views if the item is reused.
			mItemIconView.setImageBitmap(null);
			removeView(mItemIconView);
			mItemIconView = null;
		}
		
		if(mItemTextView != null) {
			removeView(mItemTextView);
			mItemTextView = null;
		}

		if(mBgImageView != null) {
			removeView(mBgImageView);
			mBgImageView = null;
		}
		
		mItemHightLightIcon = null;
		mItemIcon = null;
		super.release();
	}
}
