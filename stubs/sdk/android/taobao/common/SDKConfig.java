// Stand-in for the vendor SDK's global settings (android.taobao.common).
package android.taobao.common;

public class SDKConfig {
    private static final SDKConfig instance = new SDKConfig();

    public static SDKConfig getInstance() {
        return instance;
    }

    /** Root folder where the SDK keeps its files; this stand-in keeps no files. */
    public void setGlobalSaveFileRootDir(String dir) {
    }
}
