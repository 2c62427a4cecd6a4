/*
 * Shows a horizontal progress bar as its only content and starts a background download of the
 * static downloadUrl into the public Downloads folder. The AsyncTask streams the file in 8 KB
 * chunks, publishing percent progress. Back on the UI thread it reports success (1) or failure (2)
 * to the server. On failure it shows a localised error dialog and closes once that is dismissed.
 * On success it sends an install log, hands the file to the package installer through a
 * FileProvider URI and closes. downloadUrl must be set before the activity starts.
 */
package com.talrator.common.cp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;

import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;
import com.talrator.common.LogMessageSender;
import com.talrator.common.Settings;
import com.talrator.common.SettingsData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the APK a cross-promotion button (type 3) points at, with progress, reports the result
 * to the server and asks to install it.
 */
public class DownloaderActivity extends Activity {

	/**
	 * Read in onCreate and again in onPostExecute, so it must still hold the same URL when the
	 * download ends.
	 */
	public static String downloadUrl;

	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		setContentView(progressBar);
		new DownloadApk().execute(downloadUrl);
	}

	private String crossPromoId() {
		SettingsData.Crosspromotion cp = Settings.Instance.getCrosspromo();
		// Falls back to an empty id when no cross-promotion settings are loaded, so the reports
		// below still carry an id field.
		return cp != null ? cp.getId() : "";
	}

	class DownloadApk extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... urls) {
			// The file name is the URL's last path segment, e.g. .../game.apk saves as
			// Download/game.apk; an existing file of that name is overwritten.
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
					Uri.parse(urls[0]).getLastPathSegment());
			try {
				Log.i("MySDK_XPromo", "Starting cross-promotion apk download from " + urls[0]);
				URLConnection connection = new URL(urls[0]).openConnection();
				connection.setConnectTimeout(Settings.Instance.getHttpConnectionTimeout());
				connection.setReadTimeout(Settings.Instance.getHttpSoTimeout());
				// -1 when the server sends no length; progress is then never published.
				int length = connection.getContentLength();
				// Creates the Downloads folder if missing; its result is not checked, so a failure
				// shows up when the output stream is opened.
				file.getParentFile().mkdirs();
				try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
					byte[] data = new byte[8192];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						total += count;
						output.write(data, 0, count);
						if (length > 0) {
							// total is a long so total * 100 does not overflow on large files;
							// e.g. 4 MB of 8 MB gives 50.
							publishProgress((int) (total * 100 / length));
						}
					}
				}
				return file;
			} catch (Exception e) {
				Log.e("MySDK_XPromo", "Problems downloading cross-promotion apk.");
				ExceptionHandler.HandleException(DownloadApk.class.getName(), "doInBackground", e, true);
				// Removes the partial file; null tells onPostExecute the download failed.
				file.delete();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressBar.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(File file) {
			// Runs on the UI thread; the result is reported whether or not the download worked.
			new LogMessageSender("Cross Promo apk download result").execute(new String[] {
					Settings.Instance.getApkDownloadSuccessResultJSON(downloadUrl, file != null ? "1" : "2", crossPromoId()),
					Settings.Instance.getDownloadResultURL()});
			if (file == null) {
				// finish is tied to dismissal, so the activity stays until the user closes the
				// dialog by any means.
				new AlertDialog.Builder(DownloaderActivity.this)
						.setTitle(Settings.Instance.getLocalisedTexts().get("download_error_dialog_title"))
						.setMessage(Settings.Instance.getLocalisedTexts().get("download_error_dialog_text"))
						.setPositiveButton(Settings.Instance.getLocalisedTexts().get("dialog_ok"), null)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								finish();
							}
						})
						.show();
				return;
			}
			new LogMessageSender("Cross Promo install log").execute(new String[] {
					Settings.Instance.getInstallLogJSON(crossPromoId()), Settings.Instance.getApkInstallLogURL()});
			Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			// The authority is the package name plus ".provider", which must match a FileProvider
			// declared for the app; the grant flag lets the installer read the file.
			intent.setData(FileProvider.getUriForFile(DownloaderActivity.this, getPackageName() + ".provider", file));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
			finish();
		}
	}
}
