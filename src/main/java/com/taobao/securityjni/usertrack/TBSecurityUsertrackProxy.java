/*
 * Sends a tracking event by reflection to a statistics class, so that class is needed only at run
 * time. UserTrackUpload places the fixed event id 2 after the first string, GetExtClass looks up
 * the target class under two names, and invokeMethod finds a matching commitEvent, creates an
 * instance and calls it. Any failure along this path is swallowed and ends the upload silently.
 * Stack traces are printed only when setEnableOutPutExpInfo has turned the flag on.
 */
package com.taobao.securityjni.usertrack;

import java.lang.reflect.Method;

public class TBSecurityUsertrackProxy {
	//to show/hide debug information that out from reflect calls..
	private static boolean ENABLE_EXP_INFO_OUT = false;
	
	/*
	 * @param enable
	 * 	true--print exception info
	 * 	false--hide exception info
	 */
	public static synchronized void setEnableOutPutExpInfo(boolean enable)
	{
		ENABLE_EXP_INFO_OUT = enable;
	}
	
	private static final int EventId = 2;
	
	
	/*
	 * 通过反射调用 TBS.Ext.commitEvent(args0, EventId, args1, args2, args3)
	 */
	public static void UserTrackUpload(String args0, String args1, String args2, String args3){
		// EventId is boxed to Integer here, and Method.invoke unboxes it to match the int
		// parameter.
		Object[] args = {args0, EventId, args1, args2, args3};
		invokeMethod(GetExtClass(), "commitEvent", args);
	}
	
	/*
     * 尝试获取usertrack框架中的TBS$Ext类
     * 尝试获取可能存在的同名ext类
     */
    private static Class<?> GetExtClass() {
        Class<?> sClazzExt = null;
        try {
            // The dollar form is the binary name that Class.forName needs for a nested class, and
            // the dotted name is tried only if it fails.
            sClazzExt = Class.forName("com.taobao.statistic.TBS$Ext");
        } catch (ClassNotFoundException e) {
            if(ENABLE_EXP_INFO_OUT)
            {
               e.printStackTrace(); 
            }
        }
        if (sClazzExt == null) {
            try {
                sClazzExt = Class.forName("com.taobao.statistic.TBS.Ext");
            } catch (ClassNotFoundException e) {
            	if(ENABLE_EXP_INFO_OUT)
                {
                    e.printStackTrace(); 
                }
            }
        }
        return sClazzExt;
    }
    
    /*
     * 根据函数名，参数，调用对应的函数
     */
    private static void invokeMethod(Class<?> clazz, String function, Object[] args) {
        if (clazz == null || function == null) {
            return;
        }
        Method targetMethod = null;;
        Object targetinvokeObject = null;
        try {
            // getMethod matches these exact parameter types among public methods, so a commitEvent
            // with any other signature is not found and nothing is sent.
            Class<?>[] methodParform = { String.class, int.class, Object.class, Object.class, Object.class};
            targetMethod = clazz.getMethod(function, methodParform);
        } catch (NoSuchMethodException e) {
        	if(ENABLE_EXP_INFO_OUT)
            {
               e.printStackTrace(); 
            }
            return;
        }
        try {
            // This needs an accessible no-argument constructor, and a new instance is made on
            // every upload.
            targetinvokeObject = clazz.newInstance();
        } catch (InstantiationException e) {
        	if(ENABLE_EXP_INFO_OUT)
            {
               e.printStackTrace(); 
            }
        } catch (IllegalAccessException e) {
        	if(ENABLE_EXP_INFO_OUT)
            {
               e.printStackTrace(); 
            }
        }
        
        if(targetMethod == null || targetinvokeObject == null)
            return;
        try {
        	// An exception thrown by commitEvent itself arrives wrapped in
        	// InvocationTargetException and is caught below like the rest.
        	targetMethod.invoke(targetinvokeObject, args);
        } catch (Exception e) {
        	if(ENABLE_EXP_INFO_OUT)
            {
               e.printStackTrace(); 
            }
        }
    }

}
