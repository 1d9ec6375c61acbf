package com.prirevik.camera.autorama3d;

/**
 * The output format to use for produced images. 
 */
public class OutputFormat{
    /** Output as multi picture object (MPO). */
	public static final OutputFormat MPO = new OutputFormat("MPO");
    /** Output as JPEG stereo (JPS). */
    public static final OutputFormat JPS = new OutputFormat("JPS");

	/**
	 * The constructor is private, so MPO and JPS are the only instances and can be compared with
	 * ==.
	 */
	private OutputFormat(String s) {
		mFormatName = s;
	}

	private String mFormatName;
	
    @Override
    public String toString(){
    	return mFormatName;
    }
}
