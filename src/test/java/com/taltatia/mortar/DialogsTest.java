/*
 * Checks dialogs on the Mortar game screen: those the engine creates by ID through MortarDialog,
 * and the quit, update, unlicensed and market-failure dialogs of MortarGameActivity. Each button
 * press is judged by the engine call it records or by the activity it starts or finishes.
 * EngineCalls.take runs right after the screen is built, so startup calls stay out of the
 * assertions.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
	/**
	 * The main looper is idled first because showing a dialog is posted work. The cast assumes the
	 * latest dialog is an AlertDialog.
	 */
	private static AlertDialog latest()
	{
		GameScreen.idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void dialogsTheEngineBuildsReportTheirButtons()
	{
		new GameScreen();
		EngineCalls.take();
		assertTrue(MortarDialog.createDialog(7, "Save?", "Keep your progress", "Yes", "No"));
		MortarDialog.showDialog(7);
		AlertDialog d = latest();
		assertEquals("Keep your progress", shadowOf(d).getMessage().toString());
		assertEquals("Yes", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button of dialog 7 reports the pair (7,1) to the engine.
		assertEquals("ButtonWasPressedNative(7,1)\n", GameScreen.calls());
		MortarDialog.removeDialog(7);
		// Removal is also posted, so the looper must run before the dialog stops showing.
		GameScreen.idle();
		assertTrue(!d.isShowing());
	}

	@Test
	public void builtInDialogsShowTheirTextsAndAct()
	{
		MortarGameActivity activity = new GameScreen().activity;
		EngineCalls.take();

		activity.showDialog(1);
		AlertDialog quit = latest();
		assertEquals("Quit game", shadowOf(quit).getTitle().toString());
		assertEquals("Do you really want to quit?", shadowOf(quit).getMessage().toString());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming reports 1; GameScreenTest shows a declined quit reporting 0.
		assertEquals("confirmQuitRequest(1)\n", GameScreen.calls());

		activity.UpdateDialog("market://details?id=game");
		AlertDialog update = latest();
		assertEquals("New version", shadowOf(update).getTitle().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameScreen.idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=game", market.getDataString());

		activity.showDialog(0);
		AlertDialog unlicensed = latest();
		assertEquals("Not licensed", shadowOf(unlicensed).getTitle().toString());
		assertEquals("Buy", unlicensed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		// Reuses the unlicensed title and body but offers Quit, and pressing it finishes the
		// activity.
		activity.failMarketCheck(R.string.unlicensed_dialog_title, R.string.unlicensed_dialog_body);
		AlertDialog failed = latest();
		assertEquals("Quit", failed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameScreen.idle();
		assertTrue(activity.isFinishing());
	}
}
