package com.oppo.camera;

/*
 * Interface for camera work get data callback
 */
public interface CameraDataCallback {
    /**
     * Executes a command with the given arguments.
     * @param type the type of arg.
     * @param arg the arguments of the command
     * @return return null or a data object, depend on command type
     */
    public Object execute(int type, Object[] arg);

    /**
    * get the data with THE specific type.
    * @param type the type of data need to get.
    * @return Object will get
    */
    public Object getData(int type);
}
