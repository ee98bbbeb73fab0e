package org.tortador.reflect;

/**
 * Loads classes by name through the context class loader.
 */
public class ProcessorLoader {

	/**
	 * A new instance of the class, or null when it can't be loaded or made.
	 */
	public static Object getInstance(String className) {
		try {
			// Throwable is caught, so a missing class, no no-arg constructor or a linkage error
			// all give null.
			return getClass(className).newInstance();
		} catch (Throwable e) {
			return null;
		}
	}

	public static Class getClass(String className) {
		try {
			// true runs the class's static initializers on load.
			return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
