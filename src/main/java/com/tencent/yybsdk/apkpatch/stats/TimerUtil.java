package com.tencent.yybsdk.apkpatch.stats;

import com.tencent.yybsdk.apkpatch.util.ExceptionFormatter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one accumulating TimerRecord per (main event, sub-event) pair; a sub-event of -1 stands
 * for the main event alone.
 */
public class TimerUtil {
    private Map events = new HashMap();

    // Returns 2 for a known event, 1 for an unknown sub-event and -1 for an unknown main event.
    private int validateEvent(int i, int i2) {
        boolean invalidSubEvent = false;
        // Main events are only 1 to 6; anything else is rejected before the sub-event is looked
        // at.
        if (i != 1 && i != 2 && i != 3 && i != 4 && i != 5 && i != 6) {
            ExceptionFormatter.warn("TimerUtil", "no such mainEvent " + i);
            return -1;
        } else {
            if (i2 != -1
                    && i2 != 10003
                    && i2 != 10000
                    && i2 != 10002
                    && i2 != 10001
                    && i2 != 10005
                    && i2 != 10004
                    && i2 != 10006) {
                invalidSubEvent = true;
            }
            if (invalidSubEvent) {
                ExceptionFormatter.warn("TimerUtil", "no such subEvent " + i2);
                return 1;
            }
            return 2;
        }
    }

    public void start(int i) {
        start(i, -1);
    }

    public void start(int i, int i2) {
        int validateEvent = validateEvent(i, i2);
        // validateEvent never returns 0, so only a fully known event (2) gets past this check; an
        // unknown sub-event (1) is logged and ignored.
        if (validateEvent == 0 || validateEvent == 2) {
            EventKey eventKey = new EventKey(i, i2);
            long currentTimeMillis = System.currentTimeMillis();
            // Restarting a known event moves only lastStartTime, so the first startTime is kept
            // and stop() adds just the newest interval to the running duration.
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
        String str = "TimerUtil";
        ExceptionFormatter.warn(str, "event validate result is " + validateEvent);
    }

    public void stop(int i) {
        stop(i, -1);
    }

    public void stop(int i, int i2) {
        String str;
        int validateEvent = validateEvent(i, i2);
        if (validateEvent == 0 || validateEvent == 2) {
            EventKey eventKey = new EventKey(i, i2);
            if (this.events.containsKey(eventKey)) {
                TimerRecord timerRecord = (TimerRecord) this.events.get(eventKey);
                long lastStartTime = timerRecord.getLastStartTime();
                long currentTimeMillis = System.currentTimeMillis();
                timerRecord.setEndTime(currentTimeMillis);
                // Duration accumulates across start/stop pairs: started at 1000, stopped at 1300,
                // restarted at 2000 and stopped at 2100 gives 300 + 100 = 400.
                timerRecord.setDuration((currentTimeMillis - lastStartTime) + timerRecord.getDuration());
                return;
            }
            str = new StringBuilder("no such event (").append(i).append(",").append(i2).append(") in the map").toString();
            ExceptionFormatter.warn("TimerUtil", str);
            return;
        }
        str = "TimerUtil";
        ExceptionFormatter.warn(str, "event validate result is " + validateEvent);
    }

    public TimerRecord getTimer(int i) {
        return getTimer(i, -1);
    }

    public TimerRecord getTimer(int i, int i2) {
        int validateEvent = validateEvent(i, i2);
        if (validateEvent == 0 || validateEvent == 2) {
            EventKey eventKey = new EventKey(i, i2);
            if (this.events.containsKey(eventKey)) {
                TimerRecord timerRecord = (TimerRecord) this.events.get(eventKey);
                // Still running: report it up to the current time, leaving the stored record open.
                if (timerRecord.getEndTime() < timerRecord.getLastStartTime()) {
                    long currentTimeMillis = System.currentTimeMillis();
                    TimerRecord runningRecord = new TimerRecord(eventKey);
                    runningRecord.setStartTime(timerRecord.getStartTime());
                    runningRecord.setLastStartTime(timerRecord.getLastStartTime());
                    runningRecord.setEndTime(currentTimeMillis);
                    runningRecord.setDuration(timerRecord.getDuration() + (currentTimeMillis - timerRecord.getLastStartTime()));
                    return runningRecord;
                }
                return timerRecord;
            } else if (i2 != -1) {
                return null;
            } else {
                // Combine all sub-events of the main event into one record.
                TimerRecord combinedRecord = new TimerRecord(eventKey);
                // With no matching entries the combined record keeps these sentinels, so start is
                // Long.MAX_VALUE and end is Long.MIN_VALUE, with zero duration.
                long earliestStart = Long.MAX_VALUE;
                long totalDuration = 0;
                long latestEnd = Long.MIN_VALUE;
                // Running sub-events are not closed here, so their time since the last start is
                // left out of the total.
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
            String str = "TimerUtil";
            ExceptionFormatter.warn(str, "event validate result is " + validateEvent);
            return null;
        }
    }
}
