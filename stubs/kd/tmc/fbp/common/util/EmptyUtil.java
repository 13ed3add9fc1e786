/*
 * Stand-in for the shared treasury module's EmptyUtil: empty is null, or a number equal to 0.
 */
package kd.tmc.fbp.common.util;

public class EmptyUtil {

	public static boolean isEmpty(Object value) {
		return value == null || value instanceof Number && ((Number) value).doubleValue() == 0;
	}

	public static boolean isNoEmpty(Object value) {
		return !isEmpty(value);
	}

}
