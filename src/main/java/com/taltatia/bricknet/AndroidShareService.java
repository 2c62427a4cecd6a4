/*
 * Connects native game code to the Android share sheet. ShareImage and ShareText build an
 * ACTION_SEND intent and pass it to ShareIntent, which either sends it to the app of the first
 * matching activity or shows a system chooser, launching it with a request code. The host must
 * call setActivity first and forward results to onActivityResult; for image shares that handler
 * deletes the cached files, and then it reports completion to native code through OnShareFinished.
 * If no activity is set, both share methods report failure at once.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.taltatia.mortar.NativeGameLib;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class AndroidShareService
{
    private static final String TAG = AndroidShareService.class.getName();
    
    /**
     * Values passed to OnShareFinished.
     */
    public static final int SHARE_RESULT_FAILURE = 0;
    public static final int SHARE_RESULT_SUCCESS = 1;

    /**
     * Request codes given to startActivityForResult, so onActivityResult can tell share results
     * apart from any others the host forwards.
     */
    public static final int SHARE_IMAGE_RESULT = 8124;
    public static final int SHARE_TEXT_RESULT = 8153;

    /**
     * Subdirectory of the app cache directory; ShareImage expects the image to already be there,
     * and the image-result handler clears its files.
     */
    private static final String IMAGE_PATH = "engine/share_images";

    /**
     * Set by setActivity; every share and query method reads it.
     */
    private static Activity s_activity = null;

    public static void setActivity(Activity activity)
    {
        s_activity = activity;
    }

    /**
     * Expected to be forwarded from the host activity with every result. Any finished share,
     * whatever resultCode says, is reported to native code as success; other results are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i("Activity", "onActivityResult " + requestCode);
            
        switch(requestCode)
        {
            case SHARE_IMAGE_RESULT:
                //remove the cached share images
                if(s_activity != null)
                {
                    // Only plain files are deleted; subdirectories and their contents are left in
                    // place.
                    File imagePath = new File(s_activity.getCacheDir(), IMAGE_PATH);
                    if(imagePath.exists())
                    {
                        File[] files = imagePath.listFiles();
                        for(int i = 0; i < files.length; i++)
                        {
                            //if it is not a directory then delete it
                            if(files[i].isDirectory() == false)
                            {
                                files[i].delete();
                            }
                        }
                    }
                }
                break;
            case SHARE_TEXT_RESULT:
                break;
            default:
                // not a share's result
                return;
        }
        
        //return that the activity has finished
        synchronized(NativeGameLib.GetSyncObj())
        {
            OnShareFinished(SHARE_RESULT_SUCCESS);
        }
    }

    public static void ShareImage(String imageFileName, String shareText, String emailText, String chooserText)
    {
        // Make sure we have an activity
        if(s_activity == null)
        {
            synchronized(NativeGameLib.GetSyncObj())
            {
                OnShareFinished(SHARE_RESULT_FAILURE);
            }

            return;
        }

        File imagePath = new File(s_activity.getCacheDir(), IMAGE_PATH);
        File newFile = new File(imagePath, imageFileName);
        // The authority is the package name plus ".AndroidShareFileProvider" and must match a
        // FileProvider the app declares; the resulting content URI lets the receiving app read a
        // private cache file.
        Uri contentUri = FileProvider.getUriForFile(s_activity, s_activity.getPackageName() + ".AndroidShareFileProvider", newFile);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailText);
        sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        sendIntent.setType("image/*");
        ShareIntent(sendIntent, chooserText, SHARE_IMAGE_RESULT);
    }

    /**
     * Builds a sample plain-text ACTION_SEND and joins the class names of all activities that can
     * handle it, each followed by ";". For example, matches A and B give "A;B;", and no match
     * gives an empty string.
     */
    public static String GetActivities()
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "hi");
        sendIntent.setType("text/plain");
        String resolveActivityName = "";
        PackageManager manager = s_activity.getApplicationContext().getPackageManager();
        List<ResolveInfo> resInfo = manager.queryIntentActivities(sendIntent, 0);
        if (!resInfo.isEmpty())
        {
            for (ResolveInfo info : resInfo)
            {
                resolveActivityName += info.activityInfo.name;
                resolveActivityName += ";";
            }
        }
        Log.i("Activity", "GetActivities " + resolveActivityName);
        return(resolveActivityName);
    }

    
    
    /**
     * resolveActivityName is matched as a substring of each candidate activity class name. Returns
     * true only when a match was launched directly; false means the chooser was shown.
     */
    public static boolean ShareIntent(Intent sendIntent, String  resolveActivityName, int requestCode)
    {
        boolean useName = false;
        Log.i("Activity", "ShareIntent " + resolveActivityName);

        if (resolveActivityName != null && !resolveActivityName.isEmpty())
        {
            try {
                PackageManager manager = s_activity.getApplicationContext().getPackageManager();
                List<ResolveInfo> resInfo = manager.queryIntentActivities(sendIntent, 0);

                for (ResolveInfo info : resInfo)
                {
                    // The first match in query order wins. setPackage limits the intent to that
                    // app, so the system may still prompt if the app has several matching
                    // activities.
                    if (info.activityInfo.name.contains(resolveActivityName))
                    {
                        useName = true;
                        ActivityInfo activity = info.activityInfo;
                        Log.i("Activity", "ShareIntent found activity " + activity.applicationInfo.packageName + " " + activity.name);
                        ComponentName name = new ComponentName("android", "com.android.internal.app.ResolverActivity");
                        sendIntent.setPackage(activity.applicationInfo.packageName);
                        s_activity.startActivityForResult(sendIntent, requestCode);
                        break;
                    }
                }
            }
            catch (Exception e) {
                useName = false;
            }
        }

        if (!useName)
        {
            Log.i("Activity", "ShareIntent create chooser");

            // The chooser gets an empty title, and the request code is kept, so onActivityResult
            // still sees the result.
            Intent shareIntent       = Intent.createChooser(sendIntent, "");
            s_activity.startActivityForResult(shareIntent, requestCode);
        }

        return(useName);
    }

    public static void ShareText(String shareText, String titleText, String chooserText)
    {
        // Make sure we have an activity
        if(s_activity == null)
        {
            synchronized(NativeGameLib.GetSyncObj())
            {
                OnShareFinished(SHARE_RESULT_FAILURE);
            }

            return;
        }

        // Share text
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, titleText);
        sendIntent.setType("text/plain");
        ShareIntent(sendIntent, chooserText, SHARE_TEXT_RESULT);
    }
    
    /**
     * Implemented in native code; receives SHARE_RESULT_SUCCESS or SHARE_RESULT_FAILURE.
     */
    private static native void OnShareFinished(int success);
}
