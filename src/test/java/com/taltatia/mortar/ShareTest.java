/*
 * Shares text and an image through AndroidShareService on a game screen. It checks that each share
 * starts a chooser for a result, and that any result carrying the share's request code reports
 * OnShareFinished to the engine.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltatia.bricknet.AndroidShareService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareTest
{
	@Test
	public void textAndImagesAreSharedAndTheEngineToldWhenDone() throws Exception
	{
		MortarGameActivity activity = new GameScreen().activity;
		EngineCalls.take();

		AndroidShareService.ShareText("Beat my score", "Score", "");
		// The chooser is started for a result with SHARE_TEXT_RESULT, and it wraps the send intent
		// in EXTRA_INTENT.
		ShadowActivity.IntentForResult text = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AndroidShareService.SHARE_TEXT_RESULT, text.requestCode);
		Intent send = text.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Beat my score", send.getStringExtra(Intent.EXTRA_TEXT));
		// Even a cancelled share reports OnShareFinished(1).
		activity.onActivityResult(text.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("OnShareFinished(1)\n", EngineCalls.take());

		// ShareImage takes a bare file name, so the file must already be in the cache's
		// engine/share_images folder.
		File dir = new File(activity.getCacheDir(), "engine/share_images");
		dir.mkdirs();
		File shot = new File(dir, "shot.png");
		shot.createNewFile();
		AndroidShareService.ShareImage("shot.png", "Look", "My game", "");
		ShadowActivity.IntentForResult image = shadowOf(activity).getNextStartedActivityForResult();
		Uri stream = ((Intent) image.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		// The file is offered through the app's file provider under share_images, not as a file
		// path.
		assertEquals("content://com.taltatia.dantheman.cn.AndroidShareFileProvider/share_images/shot.png", stream.toString());
		activity.onActivityResult(image.requestCode, Activity.RESULT_OK, null);
		// Handling the result deletes the shared image.
		assertFalse(shot.exists());
		assertEquals("OnShareFinished(1)\n", EngineCalls.take());

		// Results of other requests (billing, sign-in) are not a share's.
		activity.onActivityResult(1001, Activity.RESULT_OK, null);
		assertEquals("", EngineCalls.take());
	}
}
