/*
 * Stand-in for the platform's LogFactory: a Log on an slf4j logger.
 */
package kd.bos.logging;

import org.slf4j.LoggerFactory;

public class LogFactory {

	public static Log getLog(Class<?> type) {
		return new Log(LoggerFactory.getLogger(type));
	}

}
