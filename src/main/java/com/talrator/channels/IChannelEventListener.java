/*
 * One method receives every event. data is a plain Object, so a receiver has to know which type
 * each id carries.
 */
package com.talrator.channels;

/**
 * Receives channel events (login 11/12/13/14, logout 20, ...) with their data.
 */
public interface IChannelEventListener {
	void onChannelEvent(int eventId, Object data);
}
