/*
 * Measures elapsed time for numbered events. Each event is keyed by a main event and an optional
 * sub-event, with -1 meaning no sub-event. start and stop add wall-clock time into one TimerRecord
 * per key, so a key can run several times and its duration adds up. getTimer reports a running
 * timer up to the current time. When a main event has no record of its own, getTimer combines its
 * sub-events instead. Invalid event numbers are logged and ignored.
 */
package com.tencent.yybsdk.apkpatch.stats;

import com.tencent.yybsdk.apkpatch.util.ExceptionFormatter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TimerUtil {
    /**
     * Lookups build a new EventKey each time, so finding a record relies on EventKey's equals and
     * hashCode matching keys that have the same numbers.
     */
    private Map events = new HashMap();

    // Returns 2 for a known event, 1 for an unknown sub-event and -1 for an unknown main event.
    private int validateEvent(int mainEvent, int subEvent) {
        boolean invalidSubEvent = false;
        // Main events must be 1 to 6; sub-events must be -1 or one of 10000 to 10006.
        if (mainEvent != 1 && mainEvent != 2 && mainEvent != 3 && mainEvent != 4 && mainEvent != 5 && mainEvent != 6) {
            ExceptionFormatter.warn("TimerUtil", "no such mainEvent " + mainEvent);
            return -1;
        } else {
            if (subEvent != -1
                    && subEvent != 10003
                    && subEvent != 10000
                    && subEvent != 10002
                    && subEvent != 10001
                    && subEvent != 10005
                    && subEvent != 10004
                    && subEvent != 10006) {
                invalidSubEvent = true;
            }
            if (invalidSubEvent) {
                ExceptionFormatter.warn("TimerUtil", "no such subEvent " + subEvent);
                return 1;
            }
            return 2;
        }
    }

    public void start(int mainEvent) {
        start(mainEvent, -1);
    }

    public void start(int mainEvent, int subEvent) {
        int validateEvent = validateEvent(mainEvent, subEvent);
        if (validateEvent == 0 || validateEvent == 2) {
            EventKey eventKey = new EventKey(mainEvent, subEvent);
            long currentTimeMillis = System.currentTimeMillis();
            // Restarting an existing key keeps its first start time and moves only the last start
            // time, so the next stop adds just the new interval.
            if (this.events.containsKey(eventKey)) {
                ((TimerRecord) this.events.get(eventKey)).setLastStartTime(currentTimeMillis);
                return;
            }
            TimerRecord timerRecord = new TimerRecord(eventKey);
            timerRecord.setStartTime(currentTimeMillis);
            timerRecord.setLastStartTime(currentTimeMillis);
            this.events.put(eventKey, timerRecord);
            return;
        }
        ExceptionFormatter.warn("TimerUtil", "event validate result is " + validateEvent);
    }

    public void stop(int mainEvent) {
        stop(mainEvent, -1);
    }

    public void stop(int mainEvent, int subEvent) {
        int validateEvent = validateEvent(mainEvent, subEvent);
        if (validateEvent == 0 || validateEvent == 2) {
            EventKey eventKey = new EventKey(mainEvent, subEvent);
            if (this.events.containsKey(eventKey)) {
                TimerRecord timerRecord = (TimerRecord) this.events.get(eventKey);
                long lastStartTime = timerRecord.getLastStartTime();
                long currentTimeMillis = System.currentTimeMillis();
                timerRecord.setEndTime(currentTimeMillis);
                // Example: start at 1000 and stop at 1500 gives 500; starting again at 2000 and
                // stopping at 2300 gives 800.
                timerRecord.setDuration((currentTimeMillis - lastStartTime) + timerRecord.getDuration());
                return;
            }
            ExceptionFormatter.warn("TimerUtil", "no such event (" + mainEvent + "," + subEvent + ") in the map");
            return;
        }
        ExceptionFormatter.warn("TimerUtil", "event validate result is " + validateEvent);
    }

    public TimerRecord getTimer(int mainEvent) {
        return getTimer(mainEvent, -1);
    }

    public TimerRecord getTimer(int mainEvent, int subEvent) {
        int validateEvent = validateEvent(mainEvent, subEvent);
        if (validateEvent == 0 || validateEvent == 2) {
            EventKey eventKey = new EventKey(mainEvent, subEvent);
            if (this.events.containsKey(eventKey)) {
                TimerRecord timerRecord = (TimerRecord) this.events.get(eventKey);
                // Still running: report it up to the current time, leaving the stored record open.
                if (timerRecord.getEndTime() < timerRecord.getLastStartTime()) {
                    long currentTimeMillis = System.currentTimeMillis();
                    TimerRecord runningRecord = new TimerRecord(eventKey);
                    runningRecord.setStartTime(timerRecord.getStartTime());
                    runningRecord.setLastStartTime(timerRecord.getLastStartTime());
                    runningRecord.setEndTime(currentTimeMillis);
                    // Example: stored duration 500, last start 2000 and now 2100 report 600, while
                    // the stored record keeps 500.
                    runningRecord.setDuration(timerRecord.getDuration() + (currentTimeMillis - timerRecord.getLastStartTime()));
                    return runningRecord;
                }
                return timerRecord;
            } else if (subEvent != -1) {
                return null;
            } else {
                // Combine all sub-events of the main event into one record.
                TimerRecord combinedRecord = new TimerRecord(eventKey);
                long earliestStart = Long.MAX_VALUE;
                long totalDuration = 0;
                long latestEnd = Long.MIN_VALUE;
                // Only stored durations are summed, so a running sub-event adds nothing for its
                // current interval; for example, sub-events of 300 and 200 give 500. With no
                // matching entries, the result keeps duration 0, start Long.MAX_VALUE and end
                // Long.MIN_VALUE.
                for (Map.Entry entry : (Set<Map.Entry>) this.events.entrySet()) {
                    if (((EventKey) entry.getKey()).getMainEvent() == eventKey.getMainEvent()) {
                        totalDuration += ((TimerRecord) entry.getValue()).getDuration();
                        earliestStart = Math.min(earliestStart, ((TimerRecord) entry.getValue()).getStartTime());
                        latestEnd = Math.max(latestEnd, ((TimerRecord) entry.getValue()).getEndTime());
                    }
                }
                combinedRecord.setDuration(totalDuration);
                combinedRecord.setStartTime(earliestStart);
                combinedRecord.setEndTime(latestEnd);
                return combinedRecord;
            }
        } else {
            // Invalid numbers give null, the same result as a missing sub-event.
            ExceptionFormatter.warn("TimerUtil", "event validate result is " + validateEvent);
            return null;
        }
    }
}
