/*
 * An indicator button tied to an IconListPreference that shows the icon for its current value, or
 * for an override value when one is set. overrideSettings and enableItems scan key/value pairs for
 * this preference's key, and they enable or disable the button. initializePopup inflates a
 * BasicIndicatorControl into the camera_app_root view, sized and offset by the number of entries,
 * and registers this indicator as its listener. When the popup reports a change, the icon is
 * reloaded, dismissPopupDelayed is called, and the event is passed on to this indicator's own
 * Listener.
 */
package com.oppo.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oppo.camera.IconListPreference;
import com.oppo.camera.R;

/**
 * 智能标识 功能选项框
 */
public class BasicIndicator extends AbstractIndicatorButton implements IndicatorControl.Listener {
    private static final String TAG = "BasicIndicator";
    /**
     * Entry count below which the popup uses the 2-row margin and the 2x2 size instead of the 3x2
     * one.
     */
    private static int BOUNDARY_5 = 5;
    private static int BOUNDARY_2 = 2;
    
	// current setting value interface
    public interface Listener {
        /**
         * Called after this indicator has already reloaded its icon for the new value.
         */
        void onSettingChanged();

        void startShowPopup();
    }
    // current setting value listener
    private  Listener mListener;
    /**
     * Holds a single listener; a new call replaces the old one, and null is allowed because each
     * call site checks for it.
     */
    public  void setSettingChangedListener(Listener listener) {
    	mListener = listener;
    }
    
    /**
     * When non-null, the icon shows this value instead of the preference value, and
     * overrideSettings has disabled the button.
     */
    private String mOverrideValue; // Could be null
    private IconListPreference mPreference;
    private Context   mContext;	
    
    /**
     * The preference must be non-null, because reloadPreference reads it straight away to set the
     * first icon.
     */
    public BasicIndicator(Context context, IconListPreference pref) {
        super(context);
        mContext = context;
        mPreference = pref;
        reloadPreference();
    }
    
    /**
     * Leaves mPreference unset, so getKey returns null for an indicator built this way.
     */
    public BasicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }	
    
    // Update the icon from the override value, or the preference value if none.
    @Override
    public void reloadPreference() {
        Log.v(TAG, "reloadPreference");	
        // The large icon ids run parallel to the preference values; without them, the single icon
        // is used whatever the value.
        int[] iconIds = mPreference.getLargeIconIds();
        if (iconIds != null) {           
            int index;
            if (mOverrideValue == null) {
                index = mPreference.findIndexOfValue(mPreference.getValue());
            } else {
                index = mPreference.findIndexOfValue(mOverrideValue);
                Log.v(TAG, "reloadPreference, index = " + index);	
            }
            // Index -1 means the value is not among the entries: the method logs, prints the
            // preference and returns early, keeping the old icon and skipping
            // super.reloadPreference.
            if (-1 == index) {
                Log.e(TAG, "Fail to find override value=" + mOverrideValue);
                mPreference.print();
                return;
            }
            setImageResource(iconIds[index]); 
        } else {
            setImageResource(mPreference.getSingleIcon());
        }  
        super.reloadPreference();
    }

    /**  获取 设置的key值*/
    public String getKey() {
        return (mPreference == null) ?  null : mPreference.getKey();
    }

    @Override
    public boolean isOverridden() {
        return (mOverrideValue != null);
    }
    
    /**
     * 设置数据
     */
    @Override
    public void overrideSettings(final String ... keyvalues) {
    	Log.v(TAG, "overrideSettings");	
        // keyvalues alternates key and value, so the array must have an even length and non-null
        // keys; only the first matching key is applied.
        for (int i = 0 ; i < keyvalues.length; i += 2) {
            String key = keyvalues[i];
            String value = keyvalues[i+1];
            if (key.equals(getKey())) {
                mOverrideValue = value;        /*设置overrive的值作为显示*/     
                // A null value clears the override and re-enables the button; a non-null value
                // disables it.
                setEnabled(value == null);
                break;
            }
        }
        // A preference with fewer than 2 entries is always disabled and unclickable, and it is
        // dimmed to 0.4 alpha only when mEnableSetAlpha is set.
        if (mPreference != null && mPreference.getEntries().length < 2) {
        	setEnabled(false);
        	setClickable(false);
        	if(mEnableSetAlpha){
        		setAlpha(0.4f);
        	}
        }
    }

    /** 根据key的值启用或禁用指示器 */
    @Override
    public void enableItems(final String ...keyvalues) {
        // Same pair scan as overrideSettings, but mOverrideValue and the icon are left unchanged.
        for (int i = 0 ; i < keyvalues.length; i += 2) {
            String key = keyvalues[i];
            String value = keyvalues[i+1];
            if (key.equals(getKey())) {
                setEnabled(value == null);
                break;
            }
        }
    }
    
    /** 初始化 弹出框 */
    @Override
    public void initializePopup() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so the popup can be added below with its own centred,
        // top-aligned params.
        ViewGroup root = (ViewGroup) getRootView().findViewById(R.id.camera_app_root);
        BasicIndicatorControl popup = (BasicIndicatorControl)
                inflater.inflate(R.layout.basic_setting_popup, root, false);
        popup.initialize(mPreference);
        popup.setSettingChangedListener(this);
        
        // For example, 4 entries fail the < 3 test and pass the < 5 test, so they get the 2x2
        // width and height and the 2-row top margin; 5 or more get 3x2 and the 3-row margin.
        int currentItemNum = mPreference.getEntries().length;
        int width = getWidth(currentItemNum);
        int height = getHeight(currentItemNum);
    	int topMargin = getTopMargin(currentItemNum);
        setBg(popup, currentItemNum);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.topMargin = topMargin;

        // Kept in mPopup so that clearPopup can later remove this same view from the root.
        mPopup = popup;
        root.addView(mPopup, params);
    }
    
    /**
     * Sets the same setting_bg drawable whatever the entry count.
     */
    private void setBg(BasicIndicatorControl popup, int value){
    	if(popup != null){
    		popup.setBackground(getResources().getDrawable(R.drawable.setting_bg));
    	}
    }
   
    private int getTopMargin(int currentItemNum){
    	int topMargin;
    	if(currentItemNum < BOUNDARY_5)
    		topMargin = (int)getResources().getDimension(R.dimen.popup_2row_top_magin);
    	else
    		topMargin = (int)getResources().getDimension(R.dimen.popup_3row_top_magin);
    	return topMargin;
    }
    
    private int getHeight(int currentItemNum){
    	int height;
    	// 1 or 2 entries use 1x2, 3 or 4 use 2x2, and 5 or more use 3x2.
    	if(currentItemNum < 3){
    		height = (int)getResources().getDimension(R.dimen.popup_1x2_height);
    	} else if(currentItemNum < BOUNDARY_5){
    		height = (int)getResources().getDimension(R.dimen.popup_2x2_height);
    	} else {
    		height = (int)getResources().getDimension(R.dimen.popup_3x2_height);
    	}
    	return height;
    }    
    
    private int getWidth(int currentItemNum){
    	int width;
    	// Uses the same thresholds as getHeight, so width and height always come from the same
    	// grid size.
    	if(currentItemNum < 3){
    		width = (int)getResources().getDimension(R.dimen.popup_1x2_width);
    	} else if(currentItemNum < BOUNDARY_5){
    		width = (int)getResources().getDimension(R.dimen.popup_2x2_width);
    	} else {
    		width = (int)getResources().getDimension(R.dimen.popup_3x2_width);
    	}
    	return width;
    }

    protected void clearPopup() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) getRootView().findViewById(R.id.camera_app_root);
        // Removes the popup from the same root it was added to; the null afterwards marks that no
        // popup exists.
        root.removeView(mPopup);
        mPopup = null;
    }

    @Override
    public void onSettingChanged() {
        // Refresh the icon and dismiss the popup once a value is chosen.
        reloadPreference();
        // The icon is reloaded first, so it already shows the new value when the listener is told.
        dismissPopupDelayed();   
        if (mListener != null) {
            mListener.onSettingChanged();
        }
    }
    @Override
    protected void startShowPopup() {
    	if(mListener != null){
    		// The request is passed to the owning listener, if there is one.
    		mListener.startShowPopup();
    	}
    }
    @Override
    public void dismiss() { 
        // Logged at error level and then delegated to dismissPopupDelayed, the same path used
        // after a setting change.
        Log.e(TAG, "dismiss");
        dismissPopupDelayed();     
    }
}
