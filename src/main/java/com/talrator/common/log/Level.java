/*
 * Severity of a log line passed to Handler.onLog.
 */
package com.talrator.common.log;

public enum Level {
    INFO,
    WARN,
    ERROR,
    DEBUG,
    VERBOSE
}
