package doc.MultiFocus.ntv;

import android.util.Log;

/**
 * Java side of a native MPO reader. Every method except GetId runs in the mpoapi library.
 */
public final class MpoImage {
	
	public static final String TAG = "MpoImage";
	
	/**
	 * Status codes: zero means success and every failure is negative.
	 */
	public final static int ST_OK			    = 0;	// ok
	public final static int ST_FAIL             = -1;  	// generic fail code
	public final static int ST_CANCELLED 	    = -2; 	// task was cancelled
	public final static int ST_NO_SYSTEM_RESOURCES	    = -3; // no memory for operation
	public final static int ST_INVALID_ARG 		 	= -4; // invalid argument passed to function
	public final static int ST_NOT_SUPPORTED 		= -5; // mpo or functionality is not supported
	public final static int ST_FMT_NOT_SUPPORTED 	= -6; // mpo format is not supported
	
	
	/**
	 * Java code here never writes this after the zero initialiser. GetId returns it unchanged.
	 */
	private long mNativePtr = 0;

    static {
        try {
        	// Runs once when the class is initialised, before any native method can be called. A
        	// caught failure is only logged.
        	System.loadLibrary("mpoapi");
        } catch (Exception e) {
        	Log.e(TAG, "loadLibrary failed");
        }
    }

    /** 
	 * get internel MPO native object ID
	 */
	public long GetId() {return mNativePtr;}

	
	/**
	 * Check is it Multi Picture Objects 
	 * @param mpo_path path for mpo file
	 * @return {@link false} - it's not mpo, {@link true} - it is mpo file 
	 */
	static public native boolean IsMpo(String mpo_path);
	
	/**
	 * Open Multi Picture objects file
	 * @param mpo_path path to mpo file
	 * @return MpoImage object or {@link null} if error
	 */
	static public native MpoImage Open(String mpo_path);
    /**
     * release MpoImage and internal resources
     */
    native public void Release();
    
    
    /**
     * get number of layers inside MPO file
     */
    native public int GetJpegCount();
    
    /**
     * get decoded MPO layer as Jpeg
     * @param nLayerIdx - numeration index of layer starts from 0  
     * @return {@link MpoJpeg} object or {@link null} if error
     */
    native public MpoJpeg GetJpegAt(int nLayerIdx);
    
    /**
     * get decoded MPO layer as Jpeg use sub sampling for non primary layers
     * @param nLayerIdx - numeration index of layer starts from 0  
     * @return {@link MpoJpeg} object or {@link null} if error
     */
    native public MpoJpeg GetJpeg(int nLayerIdx, int ssScale);
    
    /**
     * get width
     * @return {@link int} for mpo file width
     */
    native public int GetWidth();
    
    /**
     * get height
     * @return {@link int} for mpo  file heigth
     */
    native public int GetHeight();
}
