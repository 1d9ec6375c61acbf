package android.taobao.atlas.log;

public interface Logger {
	boolean isDebugEnabled();
	void debug(String msg);
	boolean isWarnEnabled();
	void warn(String msg);
	void error(String msg);
	void error(String msg, Throwable t);
}
