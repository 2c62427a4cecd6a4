/*
 * Keeps one Logger per name in a static map and passes each log call to every handler in a static
 * list shared by all loggers. The level, the logger's name, the tag and the message all go to the
 * handler. A handler added through addHandler receives records from every Logger, including
 * loggers created before it was added. With no handlers registered, the log methods do nothing.
 */
package com.talrator.common.log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Logger {
    /**
     * Cache keyed by name, so repeated getLogger calls with the same name return the same
     * instance.
     */
    private static Map<String, Logger> instanceMap = new HashMap<String, Logger>();
    private static List<Handler> handlers = new ArrayList<Handler>();
    private final String name;

    private Logger(final String name) {
        this.name = name;
    }

    /**
     * Anonymous and local classes have a null canonical name, and HashMap accepts a null key, so
     * all such classes share one logger.
     */
    public static Logger getLogger(final Class<?> c) {
        return getLogger(c.getCanonicalName());
    }

    public static Logger getLogger(final String name) {
        if (!instanceMap.containsKey(name)) {
            final Logger logger = new Logger(name);
            instanceMap.put(name, logger);
            return logger;
        }


        return instanceMap.get(name);
    }

    public static void addHandler(final Handler handler) {
        handlers.add(handler);
    }

    public static void removeHandler(final Handler handler) {
        // Removes only the first equal entry. A handler added twice receives each record twice
        // until it has been removed twice.
        handlers.remove(handler);
    }

    public void i(final String tag, final String message) {
        // The shared list is iterated directly, so adding or removing a handler from inside onLog
        // throws ConcurrentModificationException.
        for (Handler handler : handlers) {
            handler.onLog(Level.INFO, name, tag, message);
        }
    }

    public void d(final String tag, final String message) {
        for (Handler handler : handlers) {
            handler.onLog(Level.DEBUG, name, tag, message);
        }
    }

    public void w(final String tag, final String message) {
        for (Handler handler : handlers) {
            handler.onLog(Level.WARN, name, tag, message);
        }
    }

    public void e(final String tag, final String message) {
        for (Handler handler : handlers) {
            handler.onLog(Level.ERROR, name, tag, message);
        }
    }

    public void v(final String tag, final String message) {
        for (Handler handler : handlers) {
            handler.onLog(Level.VERBOSE, name, tag, message);
        }
    }
}
