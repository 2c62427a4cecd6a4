/*
 * Lets native code create, show and remove alert dialogs by integer id, with each action run on
 * the UI thread of MortarGameActivity.sActivity. createDialog builds the dialog and stores it in
 * sDialogs under its id. A button press is reported back to native code with that id.
 */
package com.taltatia.mortar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class MortarDialog {
 
	/**
	 * Written only on the UI thread, by createDialog.
	 */
	static Map<Integer, Dialog> sDialogs = new HashMap<Integer, Dialog>();
    
 	public static void showDialog(final int _id) {
 		final int id = _id;
 		Runnable showDialog = new Runnable(){
 			public void run(){
 				MortarGameActivity.sActivity.showDialog(id);
 			}
 		};

 		MortarGameActivity.sActivity.runOnUiThread(showDialog);
 	}

 	public static void removeDialog(final int _id) {
 		final int id = _id;
 		Runnable removeDialog = new Runnable(){
 			public void run(){
 				MortarGameActivity.sActivity.removeDialog(id);
 			}
 		};

 		MortarGameActivity.sActivity.runOnUiThread(removeDialog);
 	}

 	static class ButtonHandler implements DialogInterface.OnClickListener {
		int myID = 0;
		public ButtonHandler(int dialogID) { myID = dialogID; }
		/**
		 * The negative button reports 1 and any other button reports 0. myID is then zeroed, so a
		 * second click through the same handler reports id 0.
		 */
		public void onClick(DialogInterface dialog, int which) {
			switch(which) {
			case Dialog.BUTTON_NEGATIVE: ButtonWasPressed(myID, 1); break;
			default: ButtonWasPressed(myID, 0); break;
			}
			myID = 0;
		}
 	};
 	
 	public static void ButtonWasPressed(int ptr, int button) {
 		// Holds NativeGameLib's sync object so this native callback does not run at the same time
 		// as other work holding that lock.
 		synchronized(NativeGameLib.GetSyncObj()) {
 			ButtonWasPressedNative(ptr,button);
		}
 	}
 	private native static void ButtonWasPressedNative(int ptr, int button);
 	
 	public static boolean createDialog(final int _id) {
 		// With an empty bundle, the title, text and both button labels are null.
 		Bundle b = new Bundle();
 		return createDialog(_id, b);
 	}
 	
	public static boolean createDialog(final int _id, final String title, final String text, final String buttonOne, final String buttonTwo) {
 		Bundle b = new Bundle();
 		b.putString("title", title);
 		b.putString("text", text);
 		b.putString("buttonOne", buttonOne);
 		b.putString("buttonTwo", buttonTwo);
 		return createDialog(_id, b);
 	}

	/**
	 * Returns true at once, before the UI thread has built the dialog. Both buttons share one
	 * handler, and the dialog cannot be cancelled, so only a button closes it.
	 */
	public static boolean createDialog(final int _id, final Bundle _b) {
 		final int id = _id;
 		final Bundle b = _b;
 		Runnable createDialog = new Runnable(){
 			public void run(){
				ButtonHandler handler = new ButtonHandler(id);
				Dialog d = new AlertDialog.Builder(MortarGameActivity.sActivity).setTitle(b.getString("title"))
					 .setMessage(b.getString("text"))
					 .setCancelable(false)
					 .setPositiveButton(b.getString("buttonOne"), handler)
					 .setNegativeButton(b.getString("buttonTwo"), handler)
					 .create();
				d.setCancelable(false);
 				sDialogs.put(id, d);
 			}
 		};
 		
 		MortarGameActivity.sActivity.runOnUiThread(createDialog);
 		return true;
 	}
}
