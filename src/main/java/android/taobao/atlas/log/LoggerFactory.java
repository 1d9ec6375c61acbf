package android.taobao.atlas.log;

import android.util.Log;

/**
 * Hands out loggers that write to android.util.Log under the class's simple name.
 */
public class LoggerFactory {

	public static Logger getInstance(Class<?> clazz) {
		final String tag = clazz.getSimpleName();
		return new Logger() {
			public boolean isDebugEnabled() {
				return Log.isLoggable(tag, Log.DEBUG);
			}
			public void debug(String msg) {
				Log.d(tag, msg);
			}
			public boolean isWarnEnabled() {
				return Log.isLoggable(tag, Log.WARN);
			}
			public void warn(String msg) {
				Log.w(tag, msg);
			}
			public void error(String msg) {
				Log.e(tag, msg);
			}
			public void error(String msg, Throwable t) {
				Log.e(tag, msg, t);
			}
		};
	}
}
