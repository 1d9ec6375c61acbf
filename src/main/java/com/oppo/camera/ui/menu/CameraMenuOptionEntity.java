/*
 * Keeps the state of one camera menu option: the template items from CameraMenuOptionInfo, the
 * list of items currently shown, and the selected index and value. The selection is loaded from
 * the listener's SharedPreferences and falls back through a chain of defaults. setOptionValue
 * writes the selection back to those preferences. The add, remove and supported-items methods edit
 * the shown list so it keeps the template's order, then look up the selected index again. The
 * listener must already return preferences and config at construction. release() drops every
 * reference.
 */
package com.oppo.camera.ui.menu;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.oppo.camera.CameraProcessManager;
import com.oppo.camera.ui.CameraConfig;
import com.oppo.camera.ui.CameraUITool;

import java.util.ArrayList;
import java.util.List;

public class CameraMenuOptionEntity {

    private static final String TAG = "CameraMenuOptionEntity";
    /**
     * Position in mCurrentOptionItems, not in the template; it shifts whenever items are added or
     * removed before it.
     */
    private int mOptionIndex; //当前选中的设置项在当前列表中的Index
    /**
     * Starts as a copy of the template list, so removing entries does not touch the template,
     * though the item objects themselves are shared with it.
     */
    private ArrayList<OptionItemInfo> mCurrentOptionItems = null; //当前表项的所有内容
    private boolean mOptionEnabled = true;
    private CameraMenuOptionEntityListener mCameraMenuOptionEntityListener = null;
    private CameraMenuOptionInfo mCameraMenuOptionInfo = null;
    /**
     * Kept in step with mOptionIndex by the setters and by reloadOptionValue.
     */
    public String mOptionValue = null;

    public CameraMenuOptionEntity(CameraMenuOptionInfo info, CameraMenuOptionEntityListener listener) {

        mCameraMenuOptionInfo = info;
        mCameraMenuOptionEntityListener = listener;

        // When the check fails, the shown list stays null, so the getters that test for null
        // return null, false or 0 and no value is loaded.
        if (!CameraUITool.checkCameraMenuOptionInfo(mCameraMenuOptionInfo)) {
            Log.v(TAG, "CameraMenuOptionEntity(), mCameraMenuOptionInfo Error." + "key: " + info.getOptionKey());
        } else {
            mCurrentOptionItems = new ArrayList<OptionItemInfo>(mCameraMenuOptionInfo.getOptionItems());
            reloadOptionValue();
        }
    }

    public CameraMenuOptionEntityListener getCameraMenuOptionEntityListener(){
        return mCameraMenuOptionEntityListener;
    }

    public String getOptionKey(){
        return mCameraMenuOptionInfo != null ? mCameraMenuOptionInfo.getOptionKey() : null;
    }

    public String getOptionTitle(){
        return mCameraMenuOptionInfo != null ? mCameraMenuOptionInfo.getOptionTitle() : null;
    }

    public String getOptionValue(){
        return mOptionValue;
    }

    public String getOptionValueOfIndex(int index){
        // The index must lie in 0..getOptionItemSize()-1; this and the similar index getters do no
        // range check of their own.
        return mCurrentOptionItems != null ? mCurrentOptionItems.get(index).getItemValue() : null;
    }

    public boolean getOptionNetLocationPermssion(int index){
        return mCurrentOptionItems != null ? mCurrentOptionItems.get(index).getNetLocationPermission() : false;
    }

    public Bitmap getOptionIcon() {
        return mCurrentOptionItems != null ? mCurrentOptionItems.get(mOptionIndex).getItemIcon() : null;
    }

    public Bitmap getOptionIconOfIndex(int index) {
        return mCurrentOptionItems != null ? mCurrentOptionItems.get(index).getItemIcon() : null;
    }

    public Bitmap getOptionLightIcon() {
        return mCurrentOptionItems != null ? mCurrentOptionItems.get(mOptionIndex).getItemLightIcon() : null;
    }

    public Bitmap getOptionLightIconOfIndex(int index) {
        return mCurrentOptionItems != null ? mCurrentOptionItems.get(index).getItemLightIcon() : null;
    }

    public String getOptionValueName() {
        return mCurrentOptionItems != null ? mCurrentOptionItems.get(mOptionIndex).getItemValueName() : null;
    }

    public String getOptionValueNameOfIndex(int index) {
        return mCurrentOptionItems != null ? mCurrentOptionItems.get(index).getItemValueName() : null;
    }

    public Bitmap getOptionShutterNormalIcon() {
        return mCurrentOptionItems != null ? mCurrentOptionItems.get(mOptionIndex).getShutterNormalIcon() : null;
    }

    public Bitmap getOptionShutterNormalIconOfIndex(int index) {
        return mCurrentOptionItems != null ? mCurrentOptionItems.get(index).getShutterNormalIcon() : null;
    }

    public OptionItemInfo getOptionCurrentItem() {
        return mCurrentOptionItems != null ? mCurrentOptionItems.get(mOptionIndex) : null;
    }

    public OptionItemInfo getOptionItemOfIndex(int index) {
        // Returns null instead of reading past the end when index is at or beyond the list size.
        return mCurrentOptionItems != null && mCurrentOptionItems.size() > index
                ? mCurrentOptionItems.get(index) : null;
    }

    public boolean isOptionLightIconsNull() {
        // With no shown list this counts as having no light icon.
        return mCurrentOptionItems != null ? mCurrentOptionItems.get(mOptionIndex).getItemLightIcon() == null : true;
    }

    public int getOptionItemSize() {
        return mCurrentOptionItems != null ? mCurrentOptionItems.size() : 0;
    }

    public int getOptionIndex() {
        return mOptionIndex;
    }

    public boolean getOptionOnOff(){
        return mCameraMenuOptionInfo.getOptionOnOff();
    }

    public int getIndexOfValue(String value){
        return CameraUITool.findIndexOfValue(value, mCurrentOptionItems);
    }

    public int getOptionGroupType(){
        return mCameraMenuOptionInfo.getOptionGroupType();
    }

    public boolean getOptionEnabled(){
        return mOptionEnabled;
    }

    public void setOptionEnabled(boolean enabled){
        mOptionEnabled = enabled;
    }

    //设置当前值，不写入配置
    public boolean setOptionValueNoToPreferences(String value) {
        // Changes only memory: it reports true just when the value is found at a different index.
        // An unknown value, or the value already selected, leaves everything unchanged.
        boolean valueChanged = false;
        int index = CameraUITool.findIndexOfValue(value, mCurrentOptionItems);
        if (index >= 0 && index != mOptionIndex) {
            mOptionIndex = index;
            mOptionValue = mCurrentOptionItems.get(mOptionIndex).getItemValue();
            Log.v(TAG, "setOptionValueNoToPreferences(), key: " + getOptionKey() + ", mOptionValue: " + mOptionValue);
            valueChanged = true;
        }
        return valueChanged;
    }

    public void setOptionValue(String value) {
        // The value must be in the shown list; it is stored under the option key with apply(),
        // which updates the in-memory preferences at once and writes to disk in the background.
        int index = CameraUITool.findIndexOfValue(value, mCurrentOptionItems);
        if (index >= 0) {
            mOptionIndex = index;
            mOptionValue = value;
            //调用Preferences，key-value
            SharedPreferences.Editor editor = mCameraMenuOptionEntityListener.getSharedPreferences().edit();
            editor.putString(mCameraMenuOptionInfo.getOptionKey(), value);
            editor.apply();
        } else {
            Log.e(TAG, "setOptionValue fail!  index=" + index);
        }
    }

    public void setOptionValueIndex(int index) {
        // An out-of-range index is ignored silently, with no log.
        if (index >= 0 && index < mCurrentOptionItems.size()) {
            String value = mCurrentOptionItems.get(index).getItemValue();
            setOptionValue(value);
        }
    }

    public void setOptionItems(ArrayList<OptionItemInfo> list){
        // The caller's list is kept as it is, not copied, so later edits made here also show up in
        // the caller's list.
        mCurrentOptionItems = list;
        // The template is replaced only when the new list is larger; for example, 4 items against
        // a 3-item template become the template and the stored value is reloaded.
        if (mCurrentOptionItems.size() > mCameraMenuOptionInfo.getOptionItems().size()){      //已打开数量大于模板数量，更新模板
            mCameraMenuOptionInfo.setOptionItems(list);
            reloadOptionValue();
        }
    }

    /**
     * 限制条件:
     * 开关类型 | 无效
     * 不为当前的值 | 无效
     * 移除失败 | 无效
     **/
    public int removeOptionItem(String optionValue) {
        // On/off options keep a fixed item set, so nothing is removed and -1 is returned.
        if (mCameraMenuOptionInfo.getOptionOnOff()) {
            //当前是开关状态，不能移除
            return -1;
        }

        if (CameraUITool.findValueInList(optionValue, mCurrentOptionItems)) {
            int index = CameraUITool.findIndexOfValue(optionValue, mCurrentOptionItems);
            if (index >= 0) {
                mCurrentOptionItems.remove(index);
            }

            //删除的是当前的值时，改选第一项
            int size = mCurrentOptionItems.size();
            // If the removed item was the selected one, the first remaining item is selected and
            // saved. Otherwise the old value is looked up again, because removing an earlier item
            // shifts it. For example, in [a,b,c] with c at 2, removing a moves c to 1.
            if (size <= 0) {
                Log.v(TAG, "removeOptionItem(), the remain item is 0, Error");
            } else if (mOptionValue.equals(optionValue)) {
                mOptionValue = mCurrentOptionItems.get(0).getItemValue();
                mOptionIndex = 0;
                setOptionValue(mOptionValue);
            } else {
                mOptionIndex = CameraUITool.findIndexOfValue(mOptionValue, mCurrentOptionItems);
            }
            // Returns the position the removed item had in the shown list.
            return index;
        } else {
            return -1;
        }

    }

    public int removeOptionItemComplete(String optionValue) {
        int index = -1;
        if (mCurrentOptionItems != null) {
            index = removeOptionItem(optionValue);
            if (index >= 0) {
                // Also removes the item from the template, so updateSupportedItems and the
                // by-value addOptionItem can no longer bring it back.
                mCameraMenuOptionInfo.getOptionItems().remove(CameraUITool.findIndexOfValue(optionValue, mCameraMenuOptionInfo.getOptionItems()));
            }
        }
        return index;
    }

    public int addOptionItem(String optionValue) {
        int index = -1;
        if (mCameraMenuOptionInfo.getOptionOnOff()) {
            //当前是开关状态，不能添加
            return -1;
        }

        //如果已经存在当前的选项，则不用添加
        if (CameraUITool.findValueInList(optionValue, mCurrentOptionItems)) {
            return -1;
        }

        //模板中不存在这项，则不用添加
        if (!CameraUITool.findValueInList(optionValue, mCameraMenuOptionInfo.getOptionItems())) {
            return -1;
        }

        //查找在模板中的位置
        int orgIndex = CameraUITool.findIndexOfValue(optionValue, mCameraMenuOptionInfo.getOptionItems());
        // Inserts so the shown list keeps the template's order, after the nearest earlier template
        // item that is shown, or at 0 if none is shown. For example, with template [a,b,c,d] and
        // shown [a,d], adding c checks b (absent), then a (at 0), and inserts at 1, giving
        // [a,c,d].
        if (orgIndex == 0) { //放在第一个
            mCurrentOptionItems.add(orgIndex, mCameraMenuOptionInfo.getOptionItems().get(orgIndex));
            index = orgIndex;
        } else {
            index = 0;
            for (int i = orgIndex - 1; i >= 0; i --) { //向前查找到第一个在当前popuplist中存在的item的位置
                int tempIndex = CameraUITool.findIndexOfValue(mCameraMenuOptionInfo.getOptionItems().get(i).getItemValue(), mCurrentOptionItems);
                if (tempIndex >= 0) {
                    index = tempIndex + 1;
                    break;
                }
            }
            mCurrentOptionItems.add(index, mCameraMenuOptionInfo.getOptionItems().get(orgIndex));
        }

        //重新定位当前的值
        int size = mCurrentOptionItems.size();
        if (size <= 0) {
            Log.v(TAG, "addOptionItem(), the remain item is 0, Error");
        } else {
            // The insertion may shift the selected item, so its index is found again by value.
            mOptionIndex = CameraUITool.findIndexOfValue(mOptionValue, mCurrentOptionItems);
        }
        return index;
    }

    public boolean addOptionItem(OptionItemInfo optionItemInfo) {
        // Appends at the end of the shown list.
        return addOptionItem(optionItemInfo, mCurrentOptionItems.size());
    }

    public boolean addOptionItem(OptionItemInfo optionItemInfo, int index) {
        boolean isOk = false;
        if (CameraUITool.checkOptionItemInfo(optionItemInfo)) {
            if (CameraUITool.findValueInList(optionItemInfo.getItemValue(), mCurrentOptionItems)) {
                Log.v(TAG, "addOptionItem(), the optionItem value is exist, value: " + optionItemInfo.getItemValue());
            } else {
                // Out-of-range positions are clamped to 0..size, so add() never throws here.
                if (index < 0) {
                    index = 0;
                }
                if (index > mCurrentOptionItems.size()) {
                    index = mCurrentOptionItems.size();
                }
                mCurrentOptionItems.add(index, optionItemInfo);

                int tempIndex = 0;
                // The item goes into the template right after the template position of its new
                // left neighbour. If that neighbour is not in the template, indexOf gives -1 and
                // the item goes to the template front, as it does for index 0.
                if (index > 0) {
                    tempIndex = mCameraMenuOptionInfo.getOptionItems().indexOf(mCurrentOptionItems.get(index - 1)) + 1;//查找前一个元素的后一位为添加元素的位置
                }

                mCameraMenuOptionInfo.getOptionItems().add(tempIndex, optionItemInfo);
                isOk = true;
            }
        }
        return isOk;
    }

    /**
     * 模板中若存在该项，则在当前popuplist中打开(暂只需要打开)
     * 问题: 删除某些设置项，然后打开，该设置项在popuplist的位置
     * 1. 和模板一致(OK)
     * 2. 与关闭前保持一致(不做处理，最后一个)
     */
    public boolean updateSupportedItems(List<String> supportedItems) {
        Log.v(TAG, "updateSupportedItems(), supportedValues: " + supportedItems);
        int count;
        // A null or empty list clears the shown items and skips reloadOptionValue, so mOptionValue
        // and mOptionIndex keep their old values. The change count is the number of items removed.
        if (supportedItems == null || supportedItems.size() <= 0) {
            count = mCurrentOptionItems.size();
            mCurrentOptionItems.clear();
        } else {
            ArrayList<OptionItemInfo> tempOptionItems = new ArrayList<OptionItemInfo>(); //暂时的popuplist当前表项内容
            ArrayList<OptionItemInfo> templateList = mCameraMenuOptionInfo.getOptionItems();
            // Walks the template rather than supportedItems, so the result follows template order
            // and drops values the template lacks.
            for (int i = 0; i < templateList.size(); i ++) {
                if (supportedItems.indexOf(templateList.get(i).getItemValue()) >= 0) {
                    tempOptionItems.add(templateList.get(i));
                }
            }

            // 1. 判断列表数量变化
            count = Math.abs(mCurrentOptionItems.size() - tempOptionItems.size());

            // 2. 判断列表顺序变化
            if (count == 0) { // 个数一致时，判断顺序是否变化
                for (int i = 0; i < mCurrentOptionItems.size(); i ++) {
                    if (!mCurrentOptionItems.get(i).getItemValue().equals(tempOptionItems.get(i).getItemValue())) {
                        count += 1;
                    }
                }
            }

            // 3. 更新当前列表
            mCurrentOptionItems.clear();
            mCurrentOptionItems = tempOptionItems;
            if (mCurrentOptionItems.size() <= 0) {
                Log.v(TAG, "updateSupportedItems(), OptionItems.size() <= 0, Error");
            }
            Log.v(TAG, "updateSupportedItems(), count: " + count);
            Log.v(TAG, "updateSupportedItems(), size: " + mCurrentOptionItems.size());
            // Finds the stored value again in the new list and falls back to the first item if it
            // is no longer supported.
            reloadOptionValue();
        }

        return count > 0;
    }

    public void reloadOptionValue() {
        // With no items there is nothing to select, so the previous value and index are left as
        // they are.
        if (mCurrentOptionItems.size() > 0) {
            mOptionValue = mCameraMenuOptionEntityListener.getSharedPreferences().
                    getString(getOptionKey(), getOptionDefaultValue());
            mOptionIndex = CameraUITool.findIndexOfValue(mOptionValue, mCurrentOptionItems);
            // A stored value missing from the shown list falls back to the first item, not to the
            // default chain.
            if (mOptionIndex < 0) {
                mOptionIndex = 0;
                mOptionValue = mCurrentOptionItems.get(mOptionIndex).getItemValue();
            }
            Log.v(TAG, "reloadOptionValue(), mOptionValue: " + mOptionValue + ", key: " + getOptionKey());
        }
    }

    /**
     * Releases the template info and each shown item, then nulls the fields. Getters that check
     * for null then return null or 0, and other calls would dereference null.
     */
    public void release(){
        if (mCameraMenuOptionInfo != null){
            mCameraMenuOptionInfo.release();
            mCameraMenuOptionInfo = null;
        }
        if (mCurrentOptionItems != null){
            for (OptionItemInfo optionItemInfo : mCurrentOptionItems){
                if (optionItemInfo != null){
                    optionItemInfo.release();
                }
            }
            mCurrentOptionItems.clear();
            mCurrentOptionItems = null;
        }
        mCameraMenuOptionEntityListener = null;
    }

    /**
     * Tries the template default, then the CameraConfig default for this key and camera id, then
     * the first shown item; each candidate must be in the shown list. This needs a non-empty list,
     * which reloadOptionValue, its only caller, checks first.
     */
    private String getOptionDefaultValue() {
        String optionValue = mCameraMenuOptionInfo.getOptionDefaultValue();
        if (optionValue == null || !CameraUITool.findValueInList(optionValue, mCurrentOptionItems)) {
            optionValue = mCameraMenuOptionEntityListener.getCameraConfig().
                    getOptionKeyDefaultValue(getOptionKey(), mCameraMenuOptionEntityListener.getCameraId());
            if (optionValue == null || !CameraUITool.findValueInList(optionValue, mCurrentOptionItems)) {
                optionValue = mCurrentOptionItems.get(0).getItemValue();
            }
        }
        return optionValue;
    }

    /**
     * Callback the entity depends on; within this class only getSharedPreferences, getCameraConfig
     * and getCameraId are called.
     */
    public interface CameraMenuOptionEntityListener{

        void getGaussianBlurBitmap(CameraProcessManager.GaussianBlurAvailableListener listener);

        void onRotateCameraIdClicked();

        int getOrientation();

        int getCameraId();
        
        boolean onMenuButtonClick(String keyValue);

        CameraConfig getCameraConfig();

        boolean getMenuPanelEnable();

        SharedPreferences getSharedPreferences();

    }
}
