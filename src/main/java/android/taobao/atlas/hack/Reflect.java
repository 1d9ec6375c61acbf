package android.taobao.atlas.hack;

import java.lang.reflect.Field;

/**
 * Reads and writes a declared field of a class by name, private ones included. A static field
 * takes a null object. A missing or inaccessible field is a RuntimeException.
 */
public class Reflect {

	public static Object fieldGet(Class<?> clazz, Object obj, String name) {
		try {
			return field(clazz, name).get(obj);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static void fieldSet(Class<?> clazz, Object obj, String name, Object value) {
		try {
			field(clazz, name).set(obj, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Class<?> clazz, String name) {
		try {
			Field f = clazz.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
	}
}
