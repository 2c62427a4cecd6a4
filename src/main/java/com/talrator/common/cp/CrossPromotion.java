/*
 * Decides whether to show a cross-promotion popup described by the cross-promotion data in
 * Settings.Instance, and keeps that promotion's images ready on the device. Each image has two
 * keys in the app's SharedPreferences: a local file path and a download timestamp.
 * checkCrossPromotionFiles fills these keys from bundled assets or from background DownloadImage
 * tasks, and the two-argument constructor reads them back to decode a Bitmap for the dialog. A
 * per-promotion counter in the same preferences, together with the data's interval, decides
 * whether to show the popup on a given call. Outcomes go to ICrossPromotionDialogCallback: onOK
 * when a shown dialog is dismissed, onCancel when nothing is shown, and onError with one of the
 * ERROR_CODE constants. Tracked button clicks are posted as JSON through LogMessageSender off the
 * UI thread.
 */
package com.talrator.common.cp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrator.common.ExceptionHandler;
import com.talrator.common.HttpCaller;
import com.talrator.common.Log;
import com.talrator.common.MyPhoneInfo;
import com.talrator.common.Settings;
import com.talrator.common.SettingsData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class CrossPromotion {
	 static final int CROSS_PROMOTION_ACTIVITY_1 = 1;

	 /**
	  * Codes passed to callback.onError. Code 1 means an image file is missing or unreadable, 2 a
	  * promotion type other than 1 or 2, 4 that no promotion data exists, and 5 that a type 1
	  * promotion has no image or a type 2 promotion lacks two buttons and an image.
	  */
	 public static final int ERROR_CODE_NOT_ALL_FILES_EXISTS_ON_PHONE	= 1;
	 public static final int ERROR_CODE_UNKNOWN_CROSS_PROMOTION_TYPE 	= 2;
	 public static final int ERROR_CODE_ERROR_FROM_ACTIVITY 			= 3;
	 public static final int ERROR_CODE_CROSS_PROMOTION_NOT_LOADED 	= 4;
	 public static final int ERROR_CODE_INVALID_CROSS_PROMOTION_FORMAT	= 5;
	 
	 /**
	  * Both flags start true and are only ever cleared by checkCrossPromotionFiles, so once
	  * cleared they stay false for the life of this instance.
	  */
	 private boolean allValid = true;
	 private boolean allExists = true;
	 
	 /**
	  * Value in dp, converted to pixels in showImageOnlyDialog. For example, at density 2.0 it
	  * becomes a 200 px margin on each side.
	  */
	 private static final float MARGIN_IMAGE_ONLY_DIALOG = 100f;
	 
	 private Activity 				activity;
	 /**
	  * Cached once and used for installed-package checks, app labels and icons, and resolving view
	  * intents.
	  */
	 private PackageManager 		pm;
	 private ICrossPromotionDialogCallback callback;
	 
	 /**
	  * Prefetch-only path: it shows nothing and leaves callback null, and nothing it calls uses
	  * callback. If none of the promoted packages is installed, it checks the images and may start
	  * downloads.
	  */
	 public CrossPromotion(Activity activity)
	 {
		 Log.i("MySDK_XPromo", "Cross-Promotion called without callback.");
		 this.activity 	= activity;
		 this.pm 		= activity.getPackageManager(); 
		 
		 if (this.getCrossPromotionData()==null) return;
		 
		 // check if at least one of the apps is already installed
		 boolean alreadyInstalled = false;
		 if (this.getCrossPromotionData().getPackage_names() != null)
		 {
			 
			 // If any listed package is already installed, the promotion counts as served and no
			 // images are fetched.
			 alreadyInstalled = this.isAppInstalled(this.getCrossPromotionData().getPackage_names());
			 
		 }
		 if (!alreadyInstalled)
		 {
			 
			 this.checkCrossPromotionFiles(true);
			 
		 }
	 }

	 /**
	  * Display path. It never starts downloads (it passes false to checkCrossPromotionFiles), so
	  * it relies on image paths already recorded in preferences or on images that can be copied
	  * from assets.
	  */
	 public CrossPromotion(Activity activity, ICrossPromotionDialogCallback callback)
	 {
		 Log.i("MySDK_XPromo", "Cross-Promotion called with callback.");
		 this.activity 	= activity;
		 this.callback 	= callback;
		 this.pm 		= activity.getPackageManager(); 
		 
		 if (this.getCrossPromotionData() == null)
		 {
			 
			 Log.w("MySDK_XPromo", "CrossPromotion data is not received.");
			 // getNonLaunchedGames returns an empty array, so this returns false without showing a
			 // dialog.
			 boolean shown = this.checkNonLaunchedGames(this.getNonLaunchedGames());
			 if (!shown)
			 {
				 
				 callback.onError(ERROR_CODE_CROSS_PROMOTION_NOT_LOADED);
			 
			 } else {
				 
				 callback.onError(ERROR_CODE_CROSS_PROMOTION_NOT_LOADED);
			 
			 }
			 
		 } else {
			 
			 // Holds the per-promotion counter and the per-image path and timestamp keys that the
			 // rest of the class reads and writes.
			 SharedPreferences prefs 	= activity.getSharedPreferences("com.talrator."+Settings.Instance.getAppID(), Context.MODE_PRIVATE);
				
			// check if there is need to show this cross-promozion
			 if (!this.okToShowCrossPromo())
			 {
					
				 // OK to advance 'last seen'
				 int last_seen 	= prefs.getInt("crosspromotion_id_"+this.getCrossPromotionData().getId(), 0);
				 // Each skipped call advances the counter. With interval 3 the counter goes 1→2,
				 // 2→3, 3→4; at 4, okToShowCrossPromo treats it as 0, the promotion shows, and the
				 // counter is set back to 1. So three calls are skipped between showings.
				 SharedPreferences.Editor editor = prefs.edit();
				 editor.putInt("crosspromotion_id_"+this.getCrossPromotionData().getId(), last_seen+1);
				 editor.commit();
			 
				 // notify callback
				 this.callback.onCancel();
				 return;
				
			 }
			 
			// check if at least one of the apps is already installed
			if (this.getCrossPromotionData().getPackage_names() != null)
			{					 
					 
				// When an advertised app is installed, the code falls back to offering
				// not-yet-launched games instead of the promotion.
				if (this.isAppInstalled(this.getCrossPromotionData().getPackage_names()))
				{
					
					 // if some app wasn't launched after installing
					 boolean shown = this.checkNonLaunchedGames(this.getNonLaunchedGames());
					 
					 if (!shown)
					 {
							 
						// notify callback 
						callback.onCancel();
							
					 }
					
				} else {
					
					// check if cross-promotion's files are ok, without starting any downloads
					if (!this.checkCrossPromotionFiles(false))
					{

						 // Returns before the counter is written, so it stays at 0 and the next
						 // call tries to show again.
						 callback.onError(ERROR_CODE_NOT_ALL_FILES_EXISTS_ON_PHONE);
						 return;
						 
					}
						
					// all files were ok. Notify the SDK, that we are showing this advertisement
					SharedPreferences.Editor editor = prefs.edit();
					// Setting the counter to 1 starts the skip cycle. This happens before the type
					// and format checks, so a later onError still counts as a showing.
					editor.putInt("crosspromotion_id_"+this.getCrossPromotionData().getId(), 1);
					editor.commit();
							 
					// build appropriate view
					switch (this.getCrossPromotionData().getType())
					{
						// Type 1 shows a single image that the user taps to dismiss.
						case 1:
						{
								
							Log.i("MySDK_XPromo", "Building View for Cross-Promotion Type 1.");
							
							if (this.getCrossPromotionData().getImages().length < 1)
							{
								
								 callback.onError(ERROR_CODE_INVALID_CROSS_PROMOTION_FORMAT);
								 // break leaves the switch; the callback has already been
								 // notified.
								 break;
								 
							}
								
							String location = "";
								
							try 
							{
										 
								 // The path was recorded by checkInGameImage or
								 // DownloadImage.onPostExecute under this image id.
								 location = prefs.getString("crosspromotion_image_"+this.getCrossPromotionData().getImages()[0].getId(), "");
								 final File f = new File(location);
								 // The bitmap is decoded on the calling thread; only showing the
								 // dialog is posted to the UI thread.
								 final Bitmap bm = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.fromFile(f));
								 activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() 
									{
											
												 
										 showImageOnlyDialog(bm);
												 
									}
								 });
									
							}
							catch (FileNotFoundException e)
							{
	
								Log.e("MySDK_XPromo", e.getLocalizedMessage());
								ExceptionHandler.HandleException(CrossPromotion.class.getName(), "CrossPromotion", e, false);
								callback.onError(ERROR_CODE_NOT_ALL_FILES_EXISTS_ON_PHONE);
								return;
	
							}
							catch (IOException e)
							{
								Log.e("MySDK_XPromo", e.getLocalizedMessage());
								ExceptionHandler.HandleException(CrossPromotion.class.getName(), "CrossPromotion", e, false);
								callback.onError(ERROR_CODE_NOT_ALL_FILES_EXISTS_ON_PHONE);
								return;
								
							}
										
							break;
							
						}
						// Type 2 shows an image above two buttons: buttons[0] acts as the positive
						// button and buttons[1] as the negative one. Any further entries are
						// ignored.
						case 2:
						{
								
							Log.i("MySDK_XPromo", "Building View for Cross-Promotion Type 2.");
							
							try 
							{
								SettingsData.Button[] buttons = this.getCrossPromotionData().getButtons();
								SettingsData.Image[] images = this.getCrossPromotionData().getImages();
				
								// Validation runs inside the try, so a bad format exits through
								// break with code 5 and never reaches the file reads.
								if (buttons == null || buttons.length < 2 || images == null || images.length < 1)
								{
		
									 callback.onError(ERROR_CODE_INVALID_CROSS_PROMOTION_FORMAT);
									 break;
									 
								}
	
								String location = prefs.getString("crosspromotion_image_"+this.getCrossPromotionData().getImages()[0].getId(), "");
								
								final File f = new File(location);
								final Bitmap bm = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.fromFile(f));
								final SettingsData.Button btnPositive = buttons[0];
								final SettingsData.Button btnNegative = buttons[1];
								
										 
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() 
									{
										
										showImageTwoButtonsDialog(bm, btnPositive, btnNegative);
												
									}
								 
								});
									 
							}
							catch (FileNotFoundException e)
							{
								Log.e("MySDK_XPromo", e.getLocalizedMessage());
								ExceptionHandler.HandleException(CrossPromotion.class.getName(), "CrossPromotion", e, false);
								callback.onError(ERROR_CODE_NOT_ALL_FILES_EXISTS_ON_PHONE);
								return;
								 
							}
							catch (IOException e)
							{
								Log.e("MySDK_XPromo", e.getLocalizedMessage());
								ExceptionHandler.HandleException(CrossPromotion.class.getName(), "CrossPromotion", e, false);
								callback.onError(ERROR_CODE_NOT_ALL_FILES_EXISTS_ON_PHONE);
								return;
									 
							}
								 
							break;
							
						}
						// Any type other than 1 or 2 ends here without touching the counter again.
						default: 
							
							 callback.onError(ERROR_CODE_UNKNOWN_CROSS_PROMOTION_TYPE);
							 return;
							 
					}
						
				}
	
			} else {
					
				// if some app wasn't launched after installing
				boolean shown = this.checkNonLaunchedGames(this.getNonLaunchedGames());
					 
				// With no package list, the code takes the same not-launched-games fallback as the
				// installed case.
				if (!shown)
				{
						
					 // notify callback 
				     callback.onCancel();
						
				}
			}

		}
	 }

	 /**
	  * Only the first entry is considered, and a dialog is requested only if that package is
	  * installed. A true result means a dialog was attempted; showGameNotLaunchedDialog may still
	  * fail and call onCancel.
	  */
	 private boolean checkNonLaunchedGames(String[] packages)
	 {
		 boolean dialogShown = false;
			
		 Log.i("MySDK_XPromo", "Checking if there are any crosspromo-installed games that haven't been launched...");
			
		 if (packages.length > 0)
		 {
			 if (isAppInstalled(new String[] { packages[0] }))
			 {
				dialogShown = true;
				showGameNotLaunchedDialog(packages[0]);
			 }
		 } else {
			 Log.i("MySDK_XPromo", "No crosspromo-installed games that haven't been launched were found.");
		 }
				
		 return dialogShown;
	 }
	 
	 /**
	  * Builds a full-screen dialog with a dimmed RelativeLayout and the image centred between the
	  * side margins. Only a tap on the image, or a back press, dismisses it, and every dismissal
	  * reaches callback.onOK.
	  */
	 protected void showImageOnlyDialog(Bitmap image)
	 {
		 	 
		 // set background
		 RelativeLayout linlay = new RelativeLayout(activity);
		 RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		 linlay.setBackgroundColor(0xff000000);
		 // Alpha 200 of 255 on the black layout makes most of the dimming; the window background
		 // stays nearly clear.
		 linlay.getBackground().setAlpha(200);
		 linlay.setLayoutParams(flp);
		 
		 DynamicImageView imv = new DynamicImageView(activity);
		 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		 int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_IMAGE_ONLY_DIALOG, activity.getResources().getDisplayMetrics());
		 lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		 lp.leftMargin = margin;
		 lp.rightMargin = margin;
		 imv.setLayoutParams(lp);
		 imv.setAdjustViewBounds(true);
		 imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		 imv.setImageBitmap(image);
		 // requestWindowFeature must run before setContentView, because Android rejects feature
		 // requests once content has been added.
		 final Dialog dialog 	= new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		 Window window 		= dialog.getWindow();
		 		 
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 ColorDrawable cd = new ColorDrawable(0xff000000);
		 cd.setAlpha(10);
		 window.setBackgroundDrawable(cd);
		 dialog.setContentView(linlay);
		 // Fires on any dismissal, including the back key, so onOK does not mean the image was
		 // tapped.
		 dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				
				Log.i("MySDK_XPromo", "Dismiss Cross-Promotion PopUp");
				callback.onOK();
				
			}
		 });
		 imv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				
				dialog.dismiss();
				
			}
		 });
		 linlay.addView(imv);
		 
		 Runnable action = new Runnable() {
					
				@Override
				public void run() {
							

					dialog.show();
							
				}
				
			};
						
			// This method is already called from a UI-thread Runnable, and runOnUiThread runs the
			// action at once when called on the UI thread.
			activity.runOnUiThread(action);
		 		 
	 }
	 
	 /**
	  * Lays out a vertical LinearLayout with the image on top and a row of two equal-width buttons
	  * below it. The side padding is computed so that the image plus the button row fit the screen
	  * height. Every dismissal calls callback.onOK.
	  */
	 protected void showImageTwoButtonsDialog(Bitmap image, final SettingsData.Button btnPositive, final SettingsData.Button btnNegative)
	 {
		 		 
		 LinearLayout linlay = new LinearLayout(activity);
		 LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		 		 
		 WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		 Display display = wm.getDefaultDisplay();
		 @SuppressWarnings("deprecation")
		 int deviceWidth = display.getWidth();
		 int deviceHeight = display.getHeight();
		 
		 // calculate image right & left margin
		 int buttonHeight = (int) (65 * activity.getResources().getDisplayMetrics().density + 0.5f);
		 // Height the image would take if scaled to the full device width.
		 float imageHeightPixels = (image.getHeight() / (float) image.getWidth()) * deviceWidth;
		 float imageExceedingDeviceHeight = imageHeightPixels - deviceHeight;
		 float imageRatio = image.getWidth() / (float) image.getHeight();
		 int horizontalMargin = (int) (deviceWidth * 0.1);
		 float exceedRatio = (imageRatio - 1);
		 float heightRatioForMargins = imageRatio;
		 
		 // Example on a 1080x1920 screen at density 2 with a 1000x2000 image. The scaled height is
		 // 2160, exceeding the screen by 240; imageRatio is 0.5 and horizontalMargin is 108. That
		 // gives (240+130)*0.5/2 + 108*(-0.5) = 38.5, so 38 px of padding on each side.
		 int rightLeftMargin = (int) ((imageExceedingDeviceHeight + buttonHeight) * heightRatioForMargins / 2f + horizontalMargin * exceedRatio);		 
		 // A negative result, such as an image shorter than the screen, is clamped to no padding.
		 linlay.setPadding(rightLeftMargin > 0 ? rightLeftMargin : 0, 0, rightLeftMargin > 0 ? rightLeftMargin : 0, 0);
		 linlay.setGravity(Gravity.CENTER);
		 linlay.setOrientation(LinearLayout.VERTICAL);
		 linlay.setLayoutParams(flp);
		 
		 ImageView imv = new DynamicImageView(activity);
		 imv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		 imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		 imv.setAdjustViewBounds(true);
		 imv.setImageBitmap(image);
		 linlay.addView(imv);
		 
		 LinearLayout buttonslay = new LinearLayout(activity);
		 buttonslay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight));
		 linlay.addView(buttonslay);

		 Button btnLeft = new Button(activity);
		 Button btnRight = new Button(activity);
		 
		 // Width 0 with weight 1 splits the row equally. Both buttons share this one LayoutParams
		 // object.
		 LinearLayout.LayoutParams buttonsLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		 buttonsLp.weight = 1;
		 btnLeft.setLayoutParams(buttonsLp);
		 btnRight.setLayoutParams(buttonsLp);
		 
		 btnLeft.setText(btnPositive.getText());
		 btnRight.setText(btnNegative.getText());		 
		 
		 // btnLeft always carries the positive action and btnRight the negative one. Only their
		 // order in the row follows the location values: the positive button goes on the right
		 // when its location is greater.
		 boolean swapLeftRight = (btnPositive.getLocation() > btnNegative.getLocation());
		 buttonslay.addView(swapLeftRight ? btnRight : btnLeft);
		 buttonslay.addView(swapLeftRight ? btnLeft : btnRight);
		 		 
		 final Dialog dialog 	= new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		 Window window 		= dialog.getWindow();
		 		 
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 ColorDrawable cd = new ColorDrawable(0xff000000);
		 // Here the window background supplies the dimming, unlike the image-only dialog, where
		 // the layout does.
		 cd.setAlpha(200);
		 window.setBackgroundDrawable(cd);
		 dialog.setContentView(linlay);
		 dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				
				Log.i("MySDK_XPromo", "Dismiss Cross-Promotion PopUp");
				callback.onOK();
				
			}
		 });
		 
		 // Parsed once. With no URL, a click only tracks (when enabled) and dismisses.
		 final Uri page1	  = (btnPositive.getUrl()!=null) ? Uri.parse(btnPositive.getUrl()) : null;
		 
		 btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				
				// Boolean.TRUE.equals treats a null tracking flag as false.
				if (Boolean.TRUE.equals(btnPositive.getIs_tracked()))
				{
					
					String url = Settings.Instance.getButtonClickJSON(btnPositive);
					String track_url = Settings.Instance.getButtonPressURL();
					LogMessageSender s = new LogMessageSender();
					// The argument order (JSON, then URL) matches what
					// LogMessageSender.doInBackground reads.
					s.execute(url, track_url);
					
				}
				
				if (page1 != null)
				{
					
					// For type 3 the URL goes to DownloaderActivity through its static downloadUrl
					// field. The field must be set before the activity starts.
					if (btnPositive.getType() == 3)
					{
						
						DownloaderActivity.downloadUrl = btnPositive.getUrl();
						Runnable action = new Runnable() {
							
							@Override
							public void run() {
								
								
								Intent intent2  = new Intent(activity, DownloaderActivity.class);
								activity.startActivity(intent2);
								
							}
						};
						
						activity.runOnUiThread(action);
						
					} else {
						
						Intent browser 	  = new Intent(Intent.ACTION_VIEW, page1);
						// Starting only when resolveActivity finds a handler avoids
						// ActivityNotFoundException when no app can view the URI.
						if (browser.resolveActivity(pm) != null)
						{
							
							activity.startActivity(browser);
							
						}
						
					}
					
				}
				
				// Dismissing triggers the OnDismissListener, so onOK follows every button press.
				dialog.dismiss();
				
			}
		 });
		 
		 final Uri page2 	= (btnNegative.getUrl()!=null) ? Uri.parse(btnNegative.getUrl()) : null;
		 
		 // The negative button has no type 3 branch; any URL it has is opened with ACTION_VIEW.
		 btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				
				if (Boolean.TRUE.equals(btnNegative.getIs_tracked()))
				{
					
					String url = Settings.Instance.getButtonClickJSON(btnNegative);
					String track_url = Settings.Instance.getButtonPressURL();
					LogMessageSender s = new LogMessageSender();
					s.execute(url, track_url);
					
				}
				
				if (page2 != null)
				{
					
					Intent browser 	  = new Intent(Intent.ACTION_VIEW, page2);
					if (browser.resolveActivity(pm) != null)
					{
						
						activity.startActivity(browser);
						
					}
					
				}
				
				dialog.dismiss();
				
			}
		 });
		 
		 
		 // Taps on the padded background dismiss the dialog. The image's own empty listener keeps
		 // taps on the image from reaching this one.
		 linlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					
					dialog.dismiss();
					
				}
			 });
		 
		 // consume clicks on the image so they don't dismiss the dialog
		 imv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				
			}
		 });
		 
		 Runnable action = new Runnable() {
				
				@Override
				public void run() {
							

					dialog.show();
							
				}
				
			};
						
			activity.runOnUiThread(action);
		 		 
	 }
	 
	 /**
	  * Asks whether to launch an installed package, using its label and icon as the dialog's title
	  * and icon. Errors thrown while building the dialog, such as NameNotFoundException for a
	  * missing package, are caught and reported as onCancel. Anything thrown later inside the
	  * posted Runnable is not caught here.
	  */
	 protected void showGameNotLaunchedDialog(final String pkg)
	 {
					
		 try 
		 {
			 
			 final AlertDialog.Builder builder 	= new AlertDialog.Builder(activity);
			 builder.setTitle(this.pm.getApplicationLabel(this.pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA)));
			 builder.setIcon(this.pm.getApplicationIcon(pkg));
			 builder.setMessage(Settings.Instance.getLocalisedTexts().get("cp_apk_launch_dialog_text"));
			 
			 builder.setPositiveButton(Settings.Instance.getLocalisedTexts().get("dialog_yes"), new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					
					// Yes launches the package; any dismissal, including this one, then calls onOK
					// through the listener attached below.
					Intent launchApp 	= pm.getLaunchIntentForPackage(pkg);
					activity.startActivity(launchApp);
					
					dialog.dismiss();
					
				}
			 });
			 
			 builder.setNegativeButton(Settings.Instance.getLocalisedTexts().get("dialog_no"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					
					dialog.dismiss();
					
				}
			 });
			 	
			Runnable action = new Runnable() {
				
				@Override
				public void run() {
					
					// The dialog is created and shown on the UI thread; the dismiss listener is
					// attached to the created dialog.
					AlertDialog d = builder.create();
					d.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) 
						{

							Log.i("MySDK_XPromo", "Dismiss Cross-Promotion PopUp");
							callback.onOK();
							
						}
					});
					d.show();
											
				}
				
			};
							
			activity.runOnUiThread(action);

		 }
		 catch (Exception e)
		 {
				
			Log.e("MySDK_XPromo", "Failed to show GameNotLaunchedDialog!");
			Log.e("MySDK_XPromo", e.getMessage());
			callback.onCancel();

		 }
		 	
	 }
	 
	 /**
	  * For each image, reads the recorded path. If no file exists there, it copies the image from
	  * assets and reads the path again. A file that is still missing clears both flags. A file
	  * older than the image's update date clears only allValid. Either case starts a download when
	  * startDownloads is true. Returns allExists, so outdated files still count as present.
	  * Downloads are asynchronous, so the result reflects the state before they finish.
	  */
	 public boolean checkCrossPromotionFiles(boolean startDownloads)
	 {
		 if (Settings.Instance != null)
		 {
	
			 if (this.getCrossPromotionData() != null)
			 {
							
				 Log.i("MySDK_XPromo", "Cross-Promotion data was found.");
				 String path 	= "";
				
				 for (SettingsData.Image image : this.getCrossPromotionData().getImages())
				 {
					 
					 Log.i("MySDK_XPromo", "Checking Cross-Promotion file "+image);
					 SharedPreferences prefs = activity.getSharedPreferences("com.talrator."+Settings.Instance.getAppID(), Context.MODE_PRIVATE);
	     			
					 path = prefs.getString("crosspromotion_image_"+image.getId(), "");
					 Log.i("MySDK_XPromo", "Cross-Promotion file "+image.getId()+" location on phone (1): '"+path+"'");
					 boolean exists = imageExists(path);
					 if (!exists)
					 {
						 
						 // we'll try and read from local resources
						 Log.i("MySDK_XPromo", "Checking Cross-Promotion file "+image.getId()+" does not exists on device. (1)");
						 // A copied asset is recorded with time "0", so isImageNewestVersion
						 // treats it as outdated whenever update_date is above 0. That queues a
						 // download when downloads are allowed.
						 this.checkInGameImage(image);
	     				
						 // set path again
						 path 	= prefs.getString("crosspromotion_image_"+image.getId(), "");
						 Log.i("MySDK_XPromo", "Cross-Promotion file "+image.getId()+" location on phone (2): '"+path+"'");
						 exists = imageExists(path);
		 				
					 }
					 if (!exists)
					 {
		    			
						 Log.w("MySDK_XPromo", "Checking Cross-Promotion file "+image.getId()+" does not exists on device. (2)");
						 this.allExists = false;
						 this.allValid 	= false;
						 // A download happens only when requested and, inside startDownload, only
						 // on a fast connection.
						 if (startDownloads) this.startDownload(image);
						
					 } else {
						
						 Log.i("MySDK_XPromo", "Checking Cross-Promotion file "+image.getId()+" exists on device.");
						 if (!this.isImageNewestVersion(image))
						 {
							 
							 this.allValid 	= false;
							 if (startDownloads) this.startDownload(image);

							 
						 }
		    			
					 }
	     			
				}
				
				Log.i("MySDK_XPromo", "All Cross-Promotion files found from device: "+this.allExists);
				Log.i("MySDK_XPromo", "All Cross-Promotion files are up to date: "+this.allValid);
				return allExists;
	     			
			} else {
							
				// Returns false when there is no promotion data; likewise when Settings.Instance
				// is null.
				Log.w("MySDK_XPromo", "Cross-Promotion data was not found.");
				return false;
							
			}
	
		 } else {
	    		
			Log.w("MySDK_XPromo", "Cross-Promotion data was not found.");
			return false;
				
		 }
	
	 }
	 
	 /**
	  * Compares the stored download time in milliseconds with the image's update date. An empty or
	  * unparsable value counts as 0. For example, a stored "500" against update date 600 gives
	  * false, so the image is refreshed.
	  */
	 private boolean isImageNewestVersion(SettingsData.Image image)
	 {
	
		 boolean return_value = false;
		 SharedPreferences prefs = activity.getSharedPreferences("com.talrator."+Settings.Instance.getAppID(), Context.MODE_PRIVATE);
			
		 String timeString = prefs.getString("crosspromotion_image_"+image.getId()+"_time", "");
		 long downloadTime = 0;
		 if (timeString.length() > 0)
		 {
			 
			 try
			 {
				
				 downloadTime = Long.parseLong(timeString);
				 
			 }
			 catch (Exception e)
			 {
				
				ExceptionHandler.HandleException(CrossPromotion.class.getName(), "isImageNewestVersion", e, false);
	     	
			 }
			
		 }
			
		 return_value = downloadTime >= image.getUpdate_date();
		 Log.i("MySDK_XPromo", "Check Image Is Newest Version is going to return "+return_value+" ("+downloadTime+" >= "+image.getUpdate_date()+")");
			
		 return return_value;
			
	 }
	 
	 private void startDownload(SettingsData.Image image) {
	 	
		 // On a connection that MyPhoneInfo does not rate as fast, the download is skipped and
		 // only logged. The next check will try again.
		 if (!MyPhoneInfo.hasFastInternetConnection(activity))
		 {
			
			Log.w("MySDK_Common", "Not going to download Cross-Promotion file "+image.getId()+": Internet connection is not 'fast'.");
			return;
			
		 } else {
	
			 Log.i("MySDK_XPromo", "Start downloading Cross-Promotion file "+image.getId());
			 // These keys are the same ones checkCrossPromotionFiles and isImageNewestVersion
			 // read. The thread-pool executor lets several images download in parallel instead of
			 // queueing on AsyncTask's serial default executor.
			 DownloadImage di = new DownloadImage("crosspromotion_image_"+image.getId(), "crosspromotion_image_"+image.getId()+"_time");
			 di.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image);
	    	
		}
	    	
	}
	
	/**
	 * Copies the named asset into the app's internal files directory under a random UUID name. It
	 * then records that path with time "0". Returns false when the image has no asset name or the
	 * copy throws an IOException; in that case preferences are left unchanged.
	 */
	public boolean checkInGameImage(SettingsData.Image image)
	{
		 
		Log.i("MySDK_XPromo", "Checking local file "+image.getIn_app_image_name());
	 	
		if (image.getIn_app_image_name() == null) return false;
		if (image.getIn_app_image_name().length() <= 0) return false;
			
		// generate filename
		String filename = UUID.randomUUID().toString()+".png";
		File file;
	 		 
		AssetManager am = activity.getAssets();
		 
		try
		{
	    	 	
			am.list("");
			InputStream in = am.open(image.getIn_app_image_name());
			File extFile = activity.getFilesDir();
			file = new File(extFile, filename);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			while ((length = in.read(buffer)) != -1)
			{
				
				out.write(buffer, 0, length);
				
			}
			out.flush();
			out.close();
	     		
			in.close();

		} catch (IOException e)
		{
	   	 		
			return false;

		}
	     	
		Log.i("MySDK_XPromo", "Local file path is "+file.getAbsolutePath());
			 
		SharedPreferences.Editor editor = activity.getSharedPreferences("com.talrator."+Settings.Instance.getAppID(), Context.MODE_PRIVATE).edit();
		editor.putString("crosspromotion_image_"+image.getId(), file.getAbsolutePath());
		// Time "0" marks the copy as older than any positive update date.
		editor.putString("crosspromotion_image_"+image.getId()+"_time", "0");
		editor.commit();
			
		return true;
			
	 }
	
	/**
	 * A null or empty path counts as missing; otherwise the result is just File.exists.
	 */
	public boolean imageExists(String path) {
		
		if (path == null) return false;
		if (path.length() <= 0) return false;
		
		File f = new File(path);
		return f.exists();
		
	}        

	/**
	 * Returns true at the first package that getPackageInfo finds; NameNotFoundException means not
	 * installed, so the loop moves on. An empty array gives false.
	 */
	private boolean isAppInstalled(String[] packageNames) 
	{
				
		Log.i("MySDK_XPromo", "Checking if cross-promotion app is already installed");
		
	    PackageManager pm = this.pm;
	    for (String pkg : packageNames)
	    {
	    	
	    	try 
	    	{
		        
	    		pm.getPackageInfo(pkg, 0);
				Log.i("MySDK_XPromo", "Cross-promotion app already installed. Pkg: "+pkg);
				return true;
					
			} catch (PackageManager.NameNotFoundException e) {
								
			}
	    	
	    }
	    
	    return false;
	 }
	 
	 /**
	  * A counter above the interval wraps to 0, and only a counter of 0 or less allows showing.
	  * With interval 3, counters 1 to 3 give false and 4 gives true. A counter that was never
	  * stored reads as 0, so a new promotion shows at once.
	  */
	 private boolean okToShowCrossPromo()
	 {
			
		SharedPreferences prefs = activity.getSharedPreferences("com.talrator."+Settings.Instance.getAppID(), Context.MODE_PRIVATE);
		int last_seen 	= prefs.getInt("crosspromotion_id_"+this.getCrossPromotionData().getId(), 0);
			
		Log.i("MySDK_XPromo", "Exits after last time showed cross-promotion: "+last_seen);
		Log.i("MySDK_XPromo", "Interval between cross-promotions: "+this.getCrossPromotionData().getInterval());
			
		last_seen = last_seen >this.getCrossPromotionData().getInterval() ? 0 : last_seen;
			
		return last_seen <= 0;
			
	 }
	 
	 
	 /**
	  * Reads from Settings.Instance on every call instead of caching, so each check sees the
	  * current settings.
	  */
	 private SettingsData.Crosspromotion getCrossPromotionData()
	 {
	
		 return Settings.Instance.getCrosspromo();
		 			
	 }
	 
	 /**
	  * Always returns an empty array, so with the shown code checkNonLaunchedGames never shows a
	  * dialog.
	  */
	 @SuppressWarnings("static-method")
	private String[] getNonLaunchedGames()
	 {
		 
		 return new String[0];
		 
	 }
	
	/**
	 * Downloads one image into internal storage in the background. Then, on the UI thread,
	 * onPostExecute records the new path and timestamp under the two keys given to the constructor
	 * and deletes the previous file.
	 */
	class DownloadImage extends AsyncTask<SettingsData.Image, String, String> 
	{
	 	 
    	private String locationKey 		= null;
    	private String downloadDateKey 	= null;
    	/**
    	 * Chosen once at construction so that doInBackground and onPostExecute look at the same
    	 * file.
    	 */
    	private String filename			= UUID.randomUUID().toString()+".png";
    	/**
    	 * Last logged percentage, used to log each step only once.
    	 */
    	private String prevProgress		= "";
    	
    	public DownloadImage(String locationKey, String downloadDateKey)
    	{
    		
    		this.locationKey 	= locationKey;
    		this.downloadDateKey	= downloadDateKey;
    		
    	}
         
    	@Override
        protected String doInBackground(SettingsData.Image... params) 
        {
	    	 try
	    	 {
	    		 
		    	 	Log.i("MySDK_XPromo", "Starting to download file "+params[0].getId()+" with save name "+this.filename);
	    		 	URL url = new URL(params[0].getUrl());
	             // The length comes from this connection, while the data is read through
	             // url.openStream(), which opens a separate connection.
	             URLConnection connection = url.openConnection();
	             connection.connect();
	             // this will be useful so that you can show a typical 0-100% progress bar
	             int fileLength = connection.getContentLength();
	
	             // download the file
	             InputStream input = new BufferedInputStream(url.openStream(),8192);

	             final File file;
	 			 File extFile = activity.getFilesDir();
	 			 file = new File(extFile, this.filename);
	 			 OutputStream output = new FileOutputStream(file);
	             
	 			 byte data[] = new byte[1024];
	             long total = 0;
	             int count;
	             while ((count = input.read(data)) != -1) 
	             {
	                 total += count;
	                 // publishing the progress....
	                 publishProgress(""+(int)((total*100)/fileLength));
	                 output.write(data, 0, count);
	             }
	
	             output.flush();
	             output.close();              
	             input.close();
	             
	     	 } catch (Exception e) {
	     		 
	     		Log.e("MySDK_XPromo", "Problems downloading crosspromotion image from location '"+params[0].getUrl()+"'");
	     		// On failure the partial file is deleted, so onPostExecute finds no file and keeps
	     		// the previous path and timestamp.
	     		new File(activity.getFilesDir(), this.filename).delete();
	     		ExceptionHandler.HandleException(DownloadImage.class.getName(), "doInBackground", e, true);
	     	 
	     	 }

             return null;
	         
        }

    	@Override
    	protected void onProgressUpdate(String... values)
    	{

    		// not to pollute the log
    		if (!values[0].equals(prevProgress))
    		{
    		
    			if (values[0].endsWith("0"))
    			{
    			
    				Log.i("MySDK_XPromo", this.filename+" downloaded "+values[0]+"%");
    				prevProgress = values[0];
    				
    			}
    			
    		}

    	}
    	
    	@Override
        protected void onPostExecute(String imageUrl) 
        {
    		
    		try 
    		{
    			
    			// look up the downloaded file
 	    		 	final File file;
	 		 	File extFile = activity.getFilesDir();
	 		 	file = new File(extFile, this.filename);
	 		 	// The file exists only if doInBackground completed without deleting it.
	 		 	if (file.exists())
	 		 	{
		 		 	
	 		 		// read old file
	 	    		SharedPreferences prefs = activity.getSharedPreferences("com.talrator."+Settings.Instance.getAppID(), Context.MODE_PRIVATE);
	 		 		String oldLoc = prefs.getString(this.locationKey, "");
	 		 		// delete old file
	 		 		File oldfile = new File(oldLoc);
	 		 		// The old file is deleted only when it exists as a regular file.
	 		 		if (oldfile.exists() && oldfile.isFile()) oldfile.delete();
 		 		
	 		 		// save new file's location to preferences
	 		 		SharedPreferences.Editor editor = prefs.edit();
	 		 		editor.putString(this.locationKey, file.getAbsolutePath());
	 		 		// The timestamp in milliseconds is what isImageNewestVersion compares with the
	 		 		// image's update date.
	 		 		editor.putString(this.downloadDateKey, ""+System.currentTimeMillis());
	 		    	editor.commit();
	 		    	
	 		    	Log.i("MySDK_XPromo", "Cross-Promotion file updated.");
	 		    	
	 		 	} else {
	 		 		
	 		 		Log.w("MySDK_XPromo", "No downloaded Cross-Promotion file found. File path is "+file.getAbsolutePath());
	 		 		ExceptionHandler.HandleException(DownloadImage.class.getName(), "onPostExecute", new FileNotFoundException("No downloaded Cross-Promotion file found. File path is "+file.getAbsolutePath()), false);
	 		 		
	 		 	}
    			
			}
			catch (Exception e) 
			{
				
				Log.e("MySDK_XPromo", "Error when showing update image.");
				ExceptionHandler.HandleException(DownloadImage.class.getName(), "onPostExecute", e, true);
				
				
			}
    		
        }
    }
	 
	/**
	 * Posts the click JSON in data[0] to the tracking URL in data[1] through HttpCaller on a
	 * background thread. Failures are logged and passed to ExceptionHandler.
	 */
	class LogMessageSender extends AsyncTask<String, Void, Void> {
 	 	 
		private Exception exception = null;
             
        @Override
        protected Void doInBackground(String... data) 
        {
        	
        	try 
        	{
	    		 	
        		String json 	 = data[0];
        		String track_url = data[1];	
	    		 	
    		 	Log.i("MySDK_XPromo", "Send Crosspromotion Buttonclick Data: "+json);
	    		 	
	    		HttpCaller.makeRequest(track_url, json);
	    		
	    		Log.i("MySDK_XPromo", "Crosspromotion Buttonclick Data sent");
	             
	     	 } catch (Exception e) {
	     		 
	     		 this.exception = e;
	     		 Log.e("MySDK_XPromo", "FAILURE sending Crosspromotion JSON!");
	     		 ExceptionHandler.HandleException(LogMessageSender.class.getName(), "doInBackground", e, true);
	     	 
	    	 }

            return null;
	         
        }
         
        protected void onPostExecute() 
        {
     	 
         	
         }
    	 
    }
}
