/*
 * Generic envelope pairing an event type and a timestamp with a typed body, for serialization with
 * Gson. The only type defined is IAP, which maps to the JSON string "iap" in both directions and
 * also prints as "iap".
 */
package com.talrator.common.antiaddiction.api;

import com.google.gson.annotations.SerializedName;

/**
 * A container class for events
 *
 * @param <T> type of the event data
 */
public class Event<T> {
    /**
     * Types of events
     */
    public enum EventType {
        /**
         * Without this annotation Gson would use the constant name "IAP". With it, the JSON value
         * is lowercase "iap".
         */
        @SerializedName("iap")
        IAP("iap");

        private final String type;

        EventType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    private final EventType event;

    private final long ts;

    private final T body;

    public Event(EventType event, long ts, T body) {
        this.event = event;
        this.ts = ts;
        this.body = body;
    }

    public EventType getEvent() {
        return event;
    }

    public long getTimestamp() {
        return ts;
    }

    public T getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "Event{" +
                "event=" + event +
                ", ts=" + ts +
                ", body=" + body +
                '}';
    }
}
