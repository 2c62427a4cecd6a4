/*
 * Covers four areas: KeyStore's move from the old preference store and its revision counts;
 * HBSupport's encryption, preferences and installation id; and the game activity's services for
 * the engine. Those services are the IP address read one character at a time, the storage
 * permission, web pages and restarting the app.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageAndDeviceTest
{
	@Test
	public void keyStoreMovesTheOldStoreOnceAndCountsRevisions()
	{
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences old = app.getSharedPreferences("com.taltatia.dantheman.cn.UserStore", 0);
		// Each key in the old store carries its revision as an int stored under the key name plus
		// ~~rev.
		old.edit().putString("coins", "5").putInt("coins~~rev", 1000003).commit();

		Integer[] rev = { 0 };
		assertEquals("5", KeyStore.GetValueEx("coins", rev));
		assertEquals(1000003, (int) rev[0]);
		// Gems is written after the first read and is never seen, so the old store is moved only
		// once.
		old.edit().putString("gems", "9").putInt("gems~~rev", 1000001).commit();
		assertEquals("", KeyStore.GetValue("gems"));

		// SetValue raises the revision by one, from 1000003 to 1000004.
		assertTrue(KeyStore.SetValue("coins", "6"));
		assertEquals("6", KeyStore.GetValueEx("coins", rev));
		assertEquals(1000004, (int) rev[0]);
		// SetValueIf writes only when the current value equals the last argument. The current
		// value is 6, so 5 fails and 6 succeeds.
		assertFalse(KeyStore.SetValueIf("coins", "7", "5"));
		assertTrue(KeyStore.SetValueIf("coins", "7", "6"));
		assertEquals("7", KeyStore.GetValue("coins"));
		// A key that was never written reports revision 1000000.
		KeyStore.GetValueEx("never", rev);
		assertEquals(1000000, (int) rev[0]);
	}

	@Test
	public void hbSupportEncryptsPreferencesAndDeviceIds() throws Exception
	{
		new GameScreen();
		String text = "Grüße, 16 bytes?";
		// The text is 18 bytes in UTF-8, since ü and ß take two bytes each, and it encrypts to 32
		// bytes, two 16-byte blocks. Decrypt may keep the padding, so only the first 18 bytes are
		// compared.
		byte[] encrypted = HBSupport.Encrypt(text);
		assertEquals(32, encrypted.length);
		byte[] plain = HBSupport.Decrypt(encrypted);
		byte[] expected = text.getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(expected, Arrays.copyOf(plain, expected.length));
		// Calling Init with two new 16-character strings changes the encrypted bytes of the same
		// text.
		HBSupport.Init("0123456789abcdef", "fedcba9876543210");
		assertNotEquals(Arrays.toString(encrypted), Arrays.toString(HBSupport.Encrypt(text)));

		assertFalse(HBSupport.PreferenceKeyExists("music"));
		HBSupport.SetBoolPreference("music", true);
		assertTrue(HBSupport.GetBoolPreference("music"));
		assertEquals("com.taltatia.dantheman.cn", HBSupport.GetPackageName());
		assertEquals(36, HBSupport.GetUUID().length());
		// The id is kept in the INSTALLATION file in the files folder, and each call returns that
		// same string.
		assertEquals(HBSupport.GetUUID(), new String(java.nio.file.Files.readAllBytes(
				new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "INSTALLATION").toPath())));
		for (String ip : HBSupport.getIPAddresses(true))
			assertTrue(ip, ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
	}

	@Test
	public void gameScreenServicesForTheEngine()
	{
		MortarGameActivity activity = new GameScreen().activity;
		EngineCalls.take();

		String ip = MortarGameActivity.getLocalIpAddress();
		int length = MortarGameActivity.lengthLocalIpAddress();
		StringBuilder read = new StringBuilder();
		// Reading the address one character at a time returns -1 past its end, and a null address
		// reads as empty.
		for (int i = 0; i < length; i++)
			read.append((char) MortarGameActivity.getLocalIpAddressCharacter());
		assertEquals(-1, MortarGameActivity.getLocalIpAddressCharacter());
		assertEquals(ip == null ? "" : ip, read.toString());

		MortarGameActivity.RequestStoragePermission();
		// The request uses code 14, and a result with that code later reports
		// StoragePermissionResult(1) to the engine.
		assertEquals(14, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertFalse(MortarGameActivity.CheckStoragePermission());
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(MortarGameActivity.CheckStoragePermission());
		activity.onRequestPermissionsResult(14, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("StoragePermissionResult(1)\n", EngineCalls.take());

		assertTrue(activity.showWebHtml("https://example.com/help"));
		assertEquals("https://example.com/help", shadowOf(activity).getNextStartedActivity().getDataString());

		// Restarting schedules an alarm in the future and finishes the activity.
		activity.restartApp();
		GameScreen.idle();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());
		assertTrue(activity.isFinishing());
	}
}
