/*
 * A WebViewClient that owns one WebView for showing an embedded YouTube player on top of the
 * game's view container. All WebView work is posted to Advertising.handler; the constructor queues
 * creation, SetRenderPos attaches and positions the view, LoadMovie loads a page holding the
 * player, and ClearContents shows a blank black page. When the player page finishes loading,
 * onPageFinished calls the native FinishedLoading. A tap on the page's overlay link sends a
 * vnd.youtube: URL to shouldOverrideUrlLoading, which opens it in an app that handles it or falls
 * back to the watch page URL.
 */
package com.taltatia.mortar;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.List;

class YoutubeEmbedded extends WebViewClient
{
	/**
	 * Null until Init has run on the handler, and set to null again by Destroy.
	 */
	WebView mWebView;
	long mNativePtr;

	/**
	 * True while mWebView is a child of the container, so it is added once and only removed when
	 * attached.
	 */
	boolean mIsAdded = false;

	public YoutubeEmbedded()
	{
		// Init is posted, not run inline, so mWebView is still null when the constructor returns;
		// a Handler runs posts in order, so calls made after construction run after Init.
		Advertising.handler.post(new Runnable(){
			@Override
			public void run() {
			    try
			    {
			        Init();
			    }
			    catch (Exception e)
			    {
			        // After a failed Init, mWebView stays null.
			        Log.e("taltatia.Mortar","Exception encountered while running 'Init()'");
			        e.printStackTrace();
			    }
			}
		});
	}


    private void Init()
	{
		WebView wv = new WebView(MortarGameActivity.sActivity);
			// Registering this object as the client routes page-finished and link callbacks to the
			// methods below.
			wv.setWebViewClient(this);
			wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wv.setVerticalScrollBarEnabled(false);
			wv.setHorizontalScrollBarEnabled(false);

		mWebView = wv;
    }

    public void Destroy()
    {
    	Advertising.handler.post(new Runnable(){
			@Override
			public void run() {
				// The view is detached before destroy, and the field is cleared before destroy is
				// called.
				ImmediateRemoveFromView();

				WebView wv = mWebView;
				mWebView = null;

				wv.destroy();
			}
    	});
    }

    @Override
    public void onPageFinished (WebView view, String url)
    {
    	super.onPageFinished(view, url);

        Log.e("taltatia.Mortar", "Finished loading(\"" + url + "\")");

        if (view.getTitle() != null)
        	Log.e("taltatia.Mortar", "Title: " + view.getTitle());
        else
        	Log.e("taltatia.Mortar", "No Title!");

        // Only the page built by LoadMovie has this title; the blank page from ClearContents has
        // none, so it never triggers the native callback.
        if ("EmbeddedYoutubeVideo".equals(view.getTitle()))
        {
        	FinishedLoading();
        }
    }

    // Youtube videos can be loaded when clicking on the video URL
    // or by deep linking.  The code below handles opening the YouTube
    // url in the third party application if the video URL is clicked.
    @Override
    public boolean shouldOverrideUrlLoading (WebView view, String url)
    {
    	Log.e("taltatia.Mortar", "shouldOverrideUrlLoading(\"" + url + "\"");

    	// Staying true for vnd.youtube: URLs stops the WebView from loading them itself.
    	boolean rc = true;
        if (url.startsWith("vnd.youtube:"))
        {
            // vnd.youtube:HhXlLZj9nIg
            //http://www.youtube.com/watch?v=HhXlLZj9nIg&autoplay=1&showinfo=0

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            List<ResolveInfo> acts = MortarGameActivity.sActivity.getPackageManager().queryIntentActivities( i, PackageManager.MATCH_DEFAULT_ONLY );
            if (acts.size() == 0)
            {
            	Log.e("taltatia.Mortar", "YOUTUBE : ResolveInfo list empty.");
            	i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("vnd.youtube:", "http://www.youtube.com/watch?v=" ) + "&autoplay=1&showinfo=0"));
            	MortarGameActivity.sActivity.startActivity(i);
            }
            else
            {
            	Log.e("taltatia.Mortar", "YOUTUBE : Activity started.");

                MortarGameActivity.sActivity.startActivity(i);
            }
        }
        else
        {
        	// Any other URL gets the default WebViewClient decision.
        	rc = super.shouldOverrideUrlLoading(view, url);
        }
        return rc;

    }

	public void SetRenderPos(final int x, final int y, final int width, final int height)
	{
    	Advertising.handler.post(new Runnable(){
			@Override
			public void run() {
				FrameLayout container = MortarGameActivity.sActivity.mViewContainer;

	        	// The first call adds the view, sized 10 px larger each way, then posts this
	        	// method again; that call finds mIsAdded true and sets the exact size.
	        	if(!mIsAdded)
	        	{
	        		mIsAdded = true;

	        		FrameLayout.LayoutParams params =
	        	        new FrameLayout.LayoutParams(width + 10, height + 10);
	        		params.leftMargin = x;
	                params.topMargin = y;
	                params.rightMargin = 0;
	                params.bottomMargin = 0;
	                params.gravity = Gravity.TOP | Gravity.LEFT;

	        		container.addView(mWebView, params);

	        		// Set again with our final value;
		        	SetRenderPos(x, y, width, height);
	        	}
	        	else
	        	{
	        		// Later calls only update the layout of the view already in the container.
	        		FrameLayout.LayoutParams params =
	        	        new FrameLayout.LayoutParams(width, height);
	        		params.leftMargin = x;
	                params.topMargin = y;
	                params.rightMargin = 0;
	                params.bottomMargin = 0;
	                params.gravity = Gravity.TOP | Gravity.LEFT;

	                container.updateViewLayout(mWebView, params);
	        	}
			}
    	});
	}

	private void ImmediateRemoveFromView()
	{
    	// The flag makes repeated removals harmless.
    	if(mIsAdded)
    	{
    		mIsAdded = false;
			MortarGameActivity.sActivity.mViewContainer.removeView(mWebView);
    	}
	}

	public void RemoveFromView()
	{
    	Advertising.handler.post(new Runnable(){
			@Override
			public void run() {
				ImmediateRemoveFromView();
			}
    	});
	}


	public void ClearContents()
	{
		// A black page with no title, so loading it never calls FinishedLoading.
		final String data = "<html><body style=\"margin:0px; background-color: black;\"></body></html>";

    	Advertising.handler.post(new Runnable(){
			@Override
			public void run() {
		        // Like LoadMovie, this dereferences mWebView on the handler, so it must run after
		        // Init and before Destroy.
		        mWebView.loadData(data, "text/html", null);
			}
    	});
	}

    public void LoadMovie(final String videoID, final String previewImgUrl)
    {
    	Advertising.handler.post(new Runnable(){
			@Override
			public void run() {
		        // The iframe fills the view, with the inner div as fallback content; a full-size
		        // anchor placed on top catches any tap and sends vnd.youtube:<videoID> to
		        // shouldOverrideUrlLoading. previewImgUrl is not used in the page.
		        String html =
		              "<html>\n"
		        	+ "\t<head>\n"
		        	+ "\t<title>EmbeddedYoutubeVideo</title>\n"
		        	+ "\t</head>\n"
		        	+ "\t<body style=\"overflow: hidden; margin: 0px; padding: 0px; background-color: black; color: white\">\n"
		        	+ "\t<iframe style=\"margin: 0px; padding: 0px;\" width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/" + videoID + "?controls=0&playsinline=0&showinfo=0\" frameborder=\"0\" allowfullscreen>\n"
		        	+ "\t\t<div style=\"margin: 0px; padding: 0px; font-size: 200%; width: 100%; height: 100%; display: flex; text-align: center; align-items: center; justify-content: center;\">\n"
		        	+ "\t\t\tPreview image not available<br/> Please tap to play"
		        	+ "\t\t</div>\n"
		        	+ "\t</iframe>\n"
		        	+ "\t<a href=\"vnd.youtube:" + videoID + "\" style=\"\n"
		        	+ "\t\tmargin: 0px; padding: 0px;\n"
		        	+ "\t\tposition: absolute;\n"
		        	+ "\t\ttop: 0;\n"
		        	+ "\t\twidth: 100%;\n"
		        	+ "\t\theight: 100%;\n"
		        	+ "\t\tleft: 0;\n"
		        	+ "\t\t\">\n"
		        	+ "\t</a>\n"
		        	+ "\t</body>\n"
		        	+ "</html>";

		        Log.e("taltatia.Mortar","YouTube web page:\n" + html);
		        // The base URL gives the page the YouTube https origin; the title set in the page
		        // is what onPageFinished checks for.
		        mWebView.loadDataWithBaseURL("https://www.youtube.com/", html, "text/html", null, null);
			}
    	});
    }

    /**
     * Implemented in native code; called only from onPageFinished when the player page has loaded.
     */
    private native void FinishedLoading();
}
