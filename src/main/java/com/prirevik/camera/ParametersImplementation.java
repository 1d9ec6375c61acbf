/*
 * Translates feature-camera settings into string key/value pairs on the platform camera
 * parameters, using the inherited set/get helpers and the mParameters map. Several settings (zero
 * shutter lag, total captures, burst interval, exposures, forced software burst, panorama) are
 * also kept in fields, so getters can answer from them when the hardware lists no matching
 * support. The capture-mode setters write "cap-mode", and the HDR, natural-flash and lowlight
 * modes also write "cam-mode". Getters that parse numbers read the current parameter strings on
 * each call.
 */
package com.prirevik.camera;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/* package */ class ParametersImplementation extends ParametersBase implements FeatureCamera.Parameters {
     private static final String TAG = "ParametersImplementation";

     //Keys
     private static final String KEY_CAM_MODE = "cam-mode";
     /**
      * The value written to cam-mode whenever HDR, natural-flash or lowlight capture mode is
      * selected.
      */
     private static final String KEY_CAM_MODE_VALUE_1 = "1";
     private static final String KEY_CAPTURE_MODE = "cap-mode";
     private static final String KEY_CAPTURE_MODE_NORMAL = "normal";
     /**
      * Chosen by setBurstTotalCaptures for counts from 2 up to BURST_MAX_NUMBER; other counts
      * select normal.
      */
     private static final String KEY_CAPTURE_MODE_BURST = "burstshot";   
     private static final String KEY_CAPTURE_MODE_HDR = "prirevik_hdr";
     private static final String KEY_CAPTURE_MODE_NF = "prirevik_nf";
     private static final String KEY_CAPTURE_MODE_LOWLIGHT = "prirevik_lowlight";
     private static final String KEY_CAPTURE_BURST_INTERVAL = "capture-burst-interval";
     private static final String KEY_CAPTURE_BURST_RETROACTIVE = "capture-burst-retroactive";
     private static final String KEY_CAPTURE_BURST_TOTAL = "burst-num";
     private static final String KEY_CAPTURE_ZSL = "zsd-mode";
     private static final String KEY_CAPTURE_ISO = "iso-speed";    
     private static final String KEY_CAPTURE_HDR_EXPOSURES = "prirevik-hdr-evs";
     private static final String KEY_CAPTURE_MODE_LOWLIGHT_ISOS = "prirevik-lowlight-isos";
     private static final String KEY_CAPTURE_PANORAMA = "continuous-temporal-bracketing";
 
    // ZSL values
     private static final String KEY_ZSL_ON = "on";
     private static final String KEY_ZSL_OFF = "off";
     private static final String ERR_CAM_ID_MISSING = "specify camera ID";

     //Constraints
     private static final int BURST_MAX_NUMBER = 16;
    
     //Members
     private int [] mExposures = new int[1];
     /**
      * Held only in this object; setTotalCaptures does not write any camera parameter.
      */
     private int mTotalCaptures = 1;
     /**
      * Fallback interval that getBurstCaptureInterval returns when the hardware key is not
      * supported; it starts at 100.
      */
     private int mBurstInterval = 100;
     private boolean mForceSWBurst = false;
     private boolean mZslMode = false;
     /**
      * Compared in setPanoramaMode so the key is written only on a change; because it starts
      * false, a first call with false writes nothing.
      */
     private boolean mPanoramaMode = false;

     /////////////////////////////////////////
     // Class implementation
     /////////////////////////////////////////
     protected ParametersImplementation(android.hardware.Camera camera) {
         super(camera);
     }

     @Override
     public boolean getZeroShutterLag() {
         return mZslMode;
     }

     @Override
     public void setZeroShutterLag (boolean value) {
         Log.d(TAG,"setZeroShutterLag:" + value);
         // Maps the boolean onto the zsd-mode strings "on" and "off" before caching it.
         if (value == true) set(KEY_CAPTURE_ZSL ,KEY_ZSL_ON);
         else set(KEY_CAPTURE_ZSL, KEY_ZSL_OFF);
         mZslMode = value;
     }

     /**
      * This overload ignores cameraID and only updates the cached flag, so no zsd-mode parameter
      * is written.
      */
     public void setZeroShutterLag (boolean value, int cameraID) {
         mZslMode = value;
     }

     @Override
     public boolean isZeroShutterLagSupported() {
         return true;
     }

     public boolean isZeroShutterLagSupported(int cameraID) {
         return true;
     }
     @Override
     public void setPanoramaMode(boolean mode) {
         // Skipping equal values avoids rewriting the bracketing key on repeated calls.
         if (mode != mPanoramaMode)
         {
            //Continuous bracketing is toggled with the values enable/disable
             if(mode)
                set(KEY_CAPTURE_PANORAMA,"enable");
             else
                set(KEY_CAPTURE_PANORAMA,"disable");
            mPanoramaMode = mode;
         }
    }

    @Override
     public int getTotalCaptures() {
         return mTotalCaptures;
     }

     @Override
     public void setBurstTotalCaptures(int value) {
         // The count is cached first, whatever its value, before the capture mode is picked.
         setTotalCaptures(value);
         int max = getMaxBurstTotalCaptures();
         // For example, 5 selects burstshot, while 1, 0, negatives or 20 select normal; in every
         // case burst-num is still written with the raw value.
         if(value > 1 && value <= max) {
             set(KEY_CAPTURE_MODE , KEY_CAPTURE_MODE_BURST);
         } else {
             set(KEY_CAPTURE_MODE , KEY_CAPTURE_MODE_NORMAL);		
         }
         set(KEY_CAPTURE_BURST_TOTAL, value);

     }

     @Override
     public void setTotalCaptures(int value) {
         mTotalCaptures = value;
     }

     @Override
     public int getMaxBurstTotalCaptures() {
         return BURST_MAX_NUMBER;
     }

     @Override
     public int getBurstRetroactiveCaptures() {
         // A missing key reads as 0; a non-numeric value makes parseInt throw
         // NumberFormatException.
         String retro = mParameters.get(KEY_CAPTURE_BURST_RETROACTIVE);
         return (retro == null) ? 0 : Integer.parseInt(retro);
     }

     @Override
     public void setBurstRetroactiveCaptures(int value) {
         // When the reported maximum is 0, only a value of 0 passes this check, and the next check
         // then writes nothing.
         if (value < 0 || value > getMaxBurstRetroactiveCaptures()) {
             throw new IllegalArgumentException("Value outside valid range. Value was: " + value + 
                     " Valid range is: [" + 0 + ", " + getMaxBurstRetroactiveCaptures() +"]");
         }

         if(!(getMaxBurstRetroactiveCaptures() <= 0)) {
             set(KEY_CAPTURE_BURST_RETROACTIVE, value);
         }
     }

     @Override
     public int getMaxBurstRetroactiveCaptures() {
         // The "-values" key is read as a single integer giving the maximum, not as a list; a
         // missing key gives 0.
         String retro = mParameters.get("capture-burst-retroactive-values");
         return (retro != null) ? Integer.parseInt(retro) : 0;
     }

     @Override
     public int getBurstCaptureInterval() {
         int result;
         // With support, the live parameter is read, for example "120" gives 120 and a missing key
         // gives 0; without it, the cached interval is returned.
         if(isBurstIntervalSupported()) {
             String interval = mParameters.get(KEY_CAPTURE_BURST_INTERVAL);
             result = (interval == null) ? 0 : Integer.parseInt(interval);
         } else {
             result = mBurstInterval;
         }

         return result;
     }

     @Override
     public void setBurstCaptureInterval(int value) {
         // Cached before the support check so getBurstCaptureInterval can still return it when the
         // key is not written.
         mBurstInterval = value;
         if(isBurstIntervalSupported()) {
             set(KEY_CAPTURE_BURST_INTERVAL, value);
         }
     }

     @Override
     public boolean isBurstIntervalSupported() {
         String interval = mParameters.get("capture-burst-interval-values");
         // Support is reported only when the values key exists and parses to exactly 0; a
         // non-numeric value throws NumberFormatException.
         return interval != null && Integer.parseInt(interval) == 0;
     }

     @Override
     public List<Integer> getExposureBracketing() {
         List<Integer> result;
         if(isExposureBracketingSupported())
         {
             // Now try to get it from the current mParameters
             String evs = mParameters.get(KEY_CAPTURE_HDR_EXPOSURES);
             // A missing or empty EV list falls back to a one-element list holding the current
             // exposure compensation.
             if(null == evs || 0 == evs.length())
             {
                 result = new ArrayList<Integer>(1);
                 int expComp = getExposureCompensation();
                 result.add(expComp);
             }
             else
             {
                 // Turns the stored comma-separated string, such as "-2,0,2", back into integers.
                 result = splitInt(evs);
             }
         }
         else
         {
             result = new ArrayList<Integer>(mExposures.length);
             for(int val : mExposures)
                 result.add(val);
         }
         return result;
     }

     @Override
     public void setExposureBracketing(int... exposures) {
         if(null == exposures || 0 == exposures.length)
             throw new IllegalArgumentException("exposures may not be null or have length 0");

         // The caller's array is stored itself, not a copy, so later changes to that array show up
         // in the cached exposures.
         mExposures = exposures;
         if(isExposureBracketingSupported()) {
             // Builds a comma-separated list, for example {-2, 0, 2} becomes "-2,0,2".
             String evs = "";
             // We already know that the length is at least 1
             evs += exposures[0];
             for(int i = 1; i < exposures.length; i++)
                 evs += "," + exposures[i];

             set(KEY_CAPTURE_HDR_EXPOSURES, evs);
         }
     }

     @Override
     public boolean isExposureBracketingSupported() {
         return true;
     }

     @Override
     public boolean isSWBurstForced() {
         return mForceSWBurst;
     }

     @Override
     public void setForcedSWBurst(boolean forced) {
         mForceSWBurst = forced;
     }

     @Override
     public List<Integer> getSupportedIso() {
         // Reads the "iso-speed-values" list and converts each entry to a number.
         String values = get(KEY_CAPTURE_ISO + "-values");
         List<String> valueList = split(values);
         List<Integer> resultList = new ArrayList<Integer>(10);

         if (null != valueList && !valueList.isEmpty()) 
         {
             for (String value: valueList)
             {
                 // "auto" has no number; other values are "ISO" followed by the number
                 if (0 == value.compareTo("auto"))
                     resultList.add(new Integer(0));
                 else{
                        try 
                        {
                          // Drops the three-character "ISO" prefix, so "ISO400" gives 400; entries
                          // that do not parse are skipped silently.
                          Integer result = new Integer(value.substring(3));
                          resultList.add(result);
                        } 
                        catch (NumberFormatException e) {
                     }
                    }   
             }  
         }

         // An empty result is returned as null rather than an empty list, so callers must check
         // for null.
         if (resultList.isEmpty()) resultList = null;
         return resultList;        
     }

     @Override
     public int getIso() {

         String currentIso = get(KEY_CAPTURE_ISO);
         int isoResult = 0;
         // "auto" has no number; other values are "ISO" followed by the number
         if (null == currentIso || 0 == currentIso.compareTo("auto"))
             isoResult = 0;
         else 
         {
             // Starts at -1 so a value that fails to parse is reported as -1, distinct from 0 for
             // auto or missing.
             isoResult  = -1;
            try 
            {
                isoResult = Integer.parseInt(currentIso.substring(3));
            } 
            catch (NumberFormatException nex) 
            {
            }           
         }
         return isoResult;
     }

     @Override
     public void setIso(int iso) 
     {
         String iso_hw = "auto";
         // Only 100, 200, 400, 800 and 1600 map to hardware strings, for example 800 becomes
         // "ISO800"; any other number, such as 300 or 0, sets auto.
         switch(iso) 
         {
             case 100:
             case 200:
             case 400:
             case 800:
             case 1600:
                 iso_hw = "ISO" + iso;
                 break;
             default:
                 break;
         }
         set(KEY_CAPTURE_ISO, iso_hw);
     }

     /**
      * HDR needs both the capture-mode key and cam-mode set to "1".
      */
     @Override
     public void setModeToHdr() {
         Log.d(TAG, "set capture mode to HDR mode");    
         set(KEY_CAPTURE_MODE, KEY_CAPTURE_MODE_HDR);
         Log.d(TAG, "set parameters: key="+ KEY_CAPTURE_MODE + ",value="+KEY_CAPTURE_MODE_HDR);
         set(KEY_CAM_MODE,KEY_CAM_MODE_VALUE_1);
         Log.d(TAG, "set parameters: key="+ KEY_CAM_MODE + ",value="+KEY_CAM_MODE_VALUE_1); 
     }

     /**
      * Same two-key pattern as HDR, with the natural-flash capture mode.
      */
     @Override
     public void setModeToNaturalFlash() {
         Log.d(TAG, "set capture mode to NATURAL FLASH mode");
         set(KEY_CAPTURE_MODE, KEY_CAPTURE_MODE_NF);
         Log.d(TAG, "set parameters: key="+ KEY_CAPTURE_MODE + ",value="+KEY_CAPTURE_MODE_NF);
         set(KEY_CAM_MODE,KEY_CAM_MODE_VALUE_1);
         Log.d(TAG, "set parameters: key="+ KEY_CAM_MODE + ",value="+KEY_CAM_MODE_VALUE_1); 
     }

     @Override
     public void setModeToLowlight(String isoValues) {
         Log.d(TAG, "set capture mode to LOWLIGHT mode");
         set(KEY_CAPTURE_MODE, KEY_CAPTURE_MODE_LOWLIGHT);
         Log.d(TAG, "set parameters: key="+ KEY_CAPTURE_MODE + ",value="+KEY_CAPTURE_MODE_LOWLIGHT);
         set(KEY_CAM_MODE,KEY_CAM_MODE_VALUE_1);
         Log.d(TAG, "set parameters: key="+ KEY_CAM_MODE + ",value="+KEY_CAM_MODE_VALUE_1); 
         set(KEY_CAPTURE_MODE_LOWLIGHT_ISOS, isoValues);
         Log.d(TAG, "set parameters: key="+ KEY_CAPTURE_MODE_LOWLIGHT_ISOS + ",value="+isoValues);
     }

     @Override
     public void setModeToNormal() {
         Log.d(TAG, "set capture mode to NORMAL mode");
         set(KEY_CAPTURE_MODE, KEY_CAPTURE_MODE_NORMAL);
         Log.d(TAG, "set parameters: key="+ KEY_CAPTURE_MODE + ",value="+KEY_CAPTURE_MODE_NORMAL);

         // Resets only the cached capture count to 1; the burst-num parameter keeps whatever value
         // it had.
         setTotalCaptures(1);
     }

};
