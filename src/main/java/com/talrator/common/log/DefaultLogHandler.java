/*
 * Passes each log record to the platform Log class at the matching level when the handler is
 * enabled, writing "name: message" under the given tag. A disabled handler drops every record.
 */
package com.talrator.common.log;

import com.talrator.common.Log;

public class DefaultLogHandler implements Handler {
    
    /**
     * Fixed at construction. When false, onLog does nothing, so the handler can stay registered
     * and stay silent.
     */
    private final boolean enabled;

    public DefaultLogHandler(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onLog(final Level level, final String name, final String tag, final String message) {
        if (enabled) {
            // A level not listed in these cases matches no branch and is dropped without output.
            switch (level) {
                case INFO:
                    Log.i(tag, String.format("%s: %s", name, message));
                    break;
                case WARN:
                    Log.w(tag, String.format("%s: %s", name, message));
                    break;
                case ERROR:
                    Log.e(tag, String.format("%s: %s", name, message));
                    break;
                case DEBUG:
                    Log.d(tag, String.format("%s: %s", name, message));
                    break;
                case VERBOSE:
                    Log.v(tag, String.format("%s: %s", name, message));
                    break;

            }
        }
    }
}
