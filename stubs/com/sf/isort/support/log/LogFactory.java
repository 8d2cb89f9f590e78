package com.sf.isort.support.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the sorting machine's support library (com.sf.isort.support), which is not served:
 * the sorting log as a plain SLF4J logger.
 */
public class LogFactory {

    public static final Logger sortLogger = LoggerFactory.getLogger("sortLogger");
}
