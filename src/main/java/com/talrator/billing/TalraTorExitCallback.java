/*
 * Relays a player's exit decision to a list of listeners, each called in the order it was added.
 * The constructor stores the first listener, and getTalraTorCallback returns a listener that
 * forwards to the two launch methods.
 */
package com.talrator.billing;

import java.util.ArrayList;

public class TalraTorExitCallback {

	/**
	 * List of listeners that are notified once user confirms or cancels exit from the Game.
	 */
	private ArrayList<ITalraTorExitCallbackListener> listeners = new ArrayList<ITalraTorExitCallbackListener>();
	
	public TalraTorExitCallback(ITalraTorExitCallbackListener listener) {
		// Added without the duplicate check that addListener applies.
		listeners.add(listener);
	}
	
	public void addListener (ITalraTorExitCallbackListener listener) {
		addUniqueListener(listener);
	}

	private void addUniqueListener(ITalraTorExitCallbackListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public void launchOnConfirmExit() {
		for(ITalraTorExitCallbackListener listener:listeners) {
			listener.onConfirmExit();
		}
	}
	
	public void launchOnCancelExit() {
		for(ITalraTorExitCallbackListener listener:listeners) {
			listener.onCancelExit();
		}
	}
	
	public ITalraTorExitCallbackListener getTalraTorCallback() {
		// The adapter reads the list when it fires, so listeners added later are still notified.
		return new ITalraTorExitCallbackListener() {
			
			@Override
			public void onConfirmExit() {
				launchOnConfirmExit();
			}
			
			@Override
			public void onCancelExit() {
				launchOnCancelExit();
			}
		};
	}
	
}
