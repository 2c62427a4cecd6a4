/*
 * Opens the soft keyboard over the game view and checks four things: the editor reports edits,
 * Done and Back to the engine; it takes new text from SetText; and it is removed on HideKeyboard.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest
{
	@Test
	public void editsReachTheEngineUntilDoneCancelOrHide()
	{
		MortarGameActivity activity = new GameScreen().activity;
		FrameLayout container = activity.mViewContainer;
		EngineCalls.take();

		// The rectangle runs from 10,20 to 110,60, so the editor is 110 minus 10, which is 100
		// pixels wide. It is added after the game view as the second child.
		SoftKeyboard.ShowKeyboard("abc", 10, 20, 110, 60);
		GameScreen.idle();
		assertEquals(2, container.getChildCount());
		View editor = container.getChildAt(1);
		assertEquals(100, editor.getLayoutParams().width);

		InputConnection ic = editor.onCreateInputConnection(new EditorInfo());
		EngineCalls.take();
		ic.commitText("d", 1);
		// Committing d after abc sends the whole text abcd, not just d.
		assertTrue(EngineCalls.take().endsWith("keyboardUpdateText(abcd,4,4,-1,-1)\n"));
		ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("keyboardProcessDone()\n", EngineCalls.take());
		editor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("keyboardProcessCancelled()\n", EngineCalls.take());

		SoftKeyboard.SetText("xy");
		GameScreen.idle();
		assertEquals("xy", editor.onCreateInputConnection(new EditorInfo()).getTextBeforeCursor(10, 0).toString());

		SoftKeyboard.HideKeyboard();
		GameScreen.idle();
		assertEquals(1, container.getChildCount());
	}
}
