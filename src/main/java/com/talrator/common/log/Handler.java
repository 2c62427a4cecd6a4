/*
 * Receives each log line with its level, a name, a tag and the message.
 */
package com.talrator.common.log;

public interface Handler {
    void onLog(Level level, String name, String tag, String message);
}
