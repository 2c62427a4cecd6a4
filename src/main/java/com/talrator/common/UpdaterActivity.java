/*
 * Shows a full-screen black layout with a centred drawable chosen by game orientation and a bottom
 * progress bar, downloads an app update APK, and hands it to the system package installer.
 * onCreate builds the views and picks the first step from Settings.Instance. If an update image
 * URL is set, DownloadUpdateImage fetches it first; its onPostExecute then makes the image the
 * background, adds the cancel button and starts DownloadUpdate. Otherwise DownloadUpdate starts at
 * once. Both tasks drive the shared progressBar1 and myLayout, the downloader field lets the
 * cancel button stop the APK task, and failures in the APK step lead to showUpdateError.
 */
package com.talrator.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class UpdaterActivity extends Activity {
    private ImageView myImage;
    private RelativeLayout myLayout;
    private ProgressBar progressBar1;
    private Button btnCancel;
    /**
     * Holds the running APK task so the cancel button can cancel it; it stays null until an APK
     * download starts, which is why the click handler checks it.
     */
    private DownloadUpdate downloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("MySDK_Common", "Entered Updater Activity.");

        // Create UI
        // Image
        myImage = new ImageView(this);

        int resId;
        // For a landscape game this resolves the drawable named "my_transparent_landscape",
        // otherwise "my_transparent_portrait".
        String orientationSuffix = Settings.Instance.isGameLandscape() ? "_landscape" : "_portrait";

        // getIdentifier returns 0 when no drawable with that name exists in the app package.
        resId = getResources().getIdentifier("my_transparent" + orientationSuffix, "drawable", getPackageName());

        myImage.setImageResource(resId);

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is the value of RelativeLayout.TRUE, so this simply turns centring on.
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        // A margin of 0 dp converts to 0 px at any density, so the image has no margin.
        int updaterImageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        imgParams.setMargins(updaterImageMargin, updaterImageMargin, updaterImageMargin, updaterImageMargin);

        myImage.setLayoutParams(imgParams);

        // Progress bar
        progressBar1 = new ProgressBar(UpdaterActivity.this, null,
                android.R.attr.progressBarStyleHorizontal);

        RelativeLayout.LayoutParams pbParams;
        pbParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pbParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // Converts 10 dp to pixels with the screen density, e.g. 20 px at density 2.0; the cast
        // truncates any fraction.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        pbParams.bottomMargin = margin;
        pbParams.leftMargin = margin;
        pbParams.rightMargin = margin;
        progressBar1.setLayoutParams(pbParams);


        // Layout
        myLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        myLayout.setLayoutParams(mainParams);
        myLayout.setBackgroundColor(0xFF000000);
        myLayout.addView(myImage);
        myLayout.addView(progressBar1);

        // The cancel button built below is not added here; only DownloadUpdateImage.onPostExecute
        // adds it, so it appears only when the image step ran.
        setContentView(myLayout);

        // Cancel button
        btnCancel = new Button(this);
        btnCancel.setText(Settings.Instance.getLocalisedTexts().get("dialog_cancel"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // cancel(true) asks the running APK task to stop and may interrupt its thread; the
                // activity finishes whether or not a download was running.
                if (downloader != null)
                    downloader.cancel(true);
                UpdaterActivity.this.finish();
            }
        });

        RelativeLayout.LayoutParams cBparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        cBparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cBparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
        // The 40 dp bottom margin keeps the button above the progress bar, which sits 10 dp from
        // the bottom edge.
        int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.getResources().getDisplayMetrics());
        cBparams.leftMargin = left;
        cBparams.bottomMargin = bottom;
        btnCancel.setLayoutParams(cBparams);


        // Start downloading image
        if (!Settings.Instance.getNewVersionImageUrl().isEmpty()) {
            DownloadUpdateImage manifestDL = new DownloadUpdateImage();
            manifestDL.execute(Settings.Instance.getNewVersionImageUrl());
        } else if (!Settings.Instance.getNewVersionUrl().isEmpty()) {
            downloader = new DownloadUpdate();
            downloader.execute(Settings.Instance.getNewVersionUrl());
        } else {
            showUpdateError();
        }
    }

    /**
     * Builds an alert with localised title, text and OK button; pressing OK finishes the activity.
     * The dialog is shown through runOnUiThread, so doInBackground can call this from its worker
     * thread.
     */
    protected void showUpdateError() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button is set on the builder, so it is the only case handled.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        UpdaterActivity.this.finish();
                        break;
                }
            }
        };

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(UpdaterActivity.this);
        builder.setTitle(Settings.Instance.getLocalisedTexts().get("update_error_dialog_title"));
        builder.setMessage(Settings.Instance.getLocalisedTexts().get("update_error_dialog_text"));
        builder.setPositiveButton(Settings.Instance.getLocalisedTexts().get("dialog_ok"), dialogClickListener);

        Runnable showDialogTask = new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        };

        UpdaterActivity.this.runOnUiThread(showDialogTask);
    }

    class DownloadUpdateImage extends AsyncTask<String, String, String> {

        /**
         * A random name per task instance lets onPostExecute rebuild the same path in the public
         * Pictures directory that doInBackground wrote to.
         */
        private String filename = UUID.randomUUID().toString() + ".png";

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                Log.i("MySDK_Common", "Starting to download update image from " + f_url[0]);

                URL url = new URL(f_url[0]);

                URLConnection conection = url.openConnection();
                // These 10 s connect and read timeouts apply only to the image download; the APK
                // connection keeps the defaults.
                conection.setConnectTimeout(10000); // 10s
                conection.setReadTimeout(10000); // 10s

                // This connection is used only to read the content length; url.openStream below
                // opens a second connection for the data.
                conection.connect();

                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);


                File dstFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File dstFile = new File(dstFolder, filename);

                // Output stream to write file
                OutputStream output = new FileOutputStream(dstFile);

                // Data is copied in 1 KB chunks from the 8 KB buffered stream.
                byte data[] = new byte[1024];

                long total = 0;

                // Progress is total * 100 / length, e.g. 512 of 2048 bytes gives 25; total is a
                // long so the product does not overflow int for large files.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + ((int) ((total * 100) / lenghtOfFile)));
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception ex) {
                // Errors are logged and swallowed; the method always returns null, and
                // onPostExecute checks whether the file exists to decide what to show.
                Log.e("MySDK_Common", "Problems downloading update image.");
                ExceptionHandler.HandleException(DownloadUpdateImage.class.getName(), "doInBackground", ex, true);
            }
            return null;
        }

        /**
         * Runs on the UI thread and parses the percentage string sent by publishProgress into the
         * bar.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressBar1.setProgress(Integer.parseInt(progress[0]));
            myLayout.invalidate();
        }

        @Override
        protected void onPostExecute(String file_url) {
            try {
                File dstFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File dstFile = new File(dstFolder, filename);
                // When the image file exists it replaces the centred drawable as the layout
                // background; if not, only a warning is logged and the update still goes ahead.
                if (dstFile.exists()) {
                    myLayout.removeView(myImage);
                    myLayout.setBackground(Drawable.createFromPath(dstFile.getAbsolutePath()));
                    myLayout.invalidate();
                } else {
                    Log.w("MySDK_Common", "No update image found. Image path is " + dstFile.getAbsolutePath());
                }

                // The cancel button is added whether or not the image loaded.
                myLayout.addView(btnCancel);

                // The bar is reset to 0 so the APK download shows its own progress from the start.
                if (!Settings.Instance.getNewVersionUrl().isEmpty()) {
                    Log.i("MySDK_Common", "Starting to download update");
                    progressBar1.setProgress(0);
                    downloader = new DownloadUpdate();
                    downloader.execute(Settings.Instance.getNewVersionUrl());
                } else {
                    showUpdateError();
                }

            } catch (Exception ex) {
                // Any exception while showing the image or starting the APK task ends in the error
                // dialog.
                Log.e("MySDK_Common", "Error when showing update image.");
                ExceptionHandler.HandleException(DownloadUpdateImage.class.getName(), "onPostExecute", ex, true);
                showUpdateError();
            }
        }
    }

    class DownloadUpdate extends AsyncTask<String, String, String> {

        /**
         * Target APK file in the app cache directory, fixed at construction so doInBackground and
         * onPostExecute use the same path.
         */
        private File file;

        public DownloadUpdate() {
            File downloadDir = getCacheDir();
            String uuid = UUID.randomUUID().toString();
            // The app ID and UUID are joined without a separator, e.g. app ID "game" gives
            // "game<uuid>.apk".
            file = new File(downloadDir, Settings.Instance.getAppID() + uuid + ".apk");
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                Log.i("MySDK_Common", "Starting apk download from " + f_url[0]);

                URL url = new URL(f_url[0]);

                URLConnection conection = url.openConnection();
                // As in the image task, this connection only supplies the content length; the
                // bytes come from url.openStream.
                conection.connect();

                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + ((int) ((total * 100) / lenghtOfFile)));
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // After logging, any partial file is deleted so the exists check in onPostExecute
                // fails, and the error dialog is posted to the UI thread.
                Log.e("MySDK_Common", "Problems when downloading update apk.");

                ExceptionHandler.HandleException(DownloadUpdate.class.getName(), "doInBackground", e, true);

                file.delete();
                showUpdateError();
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressBar1.setProgress(Integer.parseInt(progress[0]));
            myLayout.invalidate();
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The APK counts as downloaded only if the file is still there, since failures in
            // doInBackground delete it.
            if (file.exists()) {
                Log.i("MySDK_Common", "Apk download completed. " + file.getAbsolutePath());

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // From API 24 the installer gets a content URI from FileProvider; the
                    // authority "<package>.provider" must match a provider declared by the app, or
                    // getUriForFile throws and the catch shows the error dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String packageName = getApplicationContext().getPackageName();
                        String authority = packageName + ".provider";

                        Log.i("MySDK_XPromo", "Going to use FileProvider for api >= 24, with authority " + authority);

                        Uri downloadedApkUri = FileProvider.getUriForFile(
                                UpdaterActivity.this,
                                authority,
                                file
                        );

                        intent.setData(downloadedApkUri);
                        // Lets the installer read the content URI, which it could not open
                        // otherwise.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
                        // Asks the installer to return a result, though the activity finishes
                        // right after starting it.
                        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                        UpdaterActivity.this.startActivity(intent);
                        UpdaterActivity.this.finish();
                    } else {
                        file.setReadable(true, false);
                        intent.setData(Uri.fromFile(file));
                        intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
                        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);

                        UpdaterActivity.this.startActivity(intent);
                        UpdaterActivity.this.finish();
                    }
                } catch (Exception ex) {
                    // A failure to build or launch the install intent leaves the APK in the cache
                    // and shows the error dialog.
                    Log.e("MySDK_Common", "Error when launching update install Intent/Activity");
                    ExceptionHandler.HandleException(DownloadUpdate.class.getName(), "onPostExecute", ex, true);

                    showUpdateError();
                }

            } else {
                // The file is gone or was never written, so the user sees the error dialog.
                Log.w("MySDK_Common", "No update apk found. Apk path is " + file.getAbsolutePath());

                showUpdateError();
            }
        }
    }

}
