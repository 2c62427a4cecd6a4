/*
 * Hosts one in-app WebView as a full-screen overlay layer for the native game side. The native
 * side identifies the session by an int handle and calls these methods from its own thread. Most
 * of them store values on the calling thread and queue view work onto the activity's UI thread
 * with runOnUiThread. Initialise must run first, because it creates the WebView that later calls
 * use. Show or Hide adds or removes this layer in the parent layout. Back-button presses,
 * close-button taps, URL changes and finished page loads are reported back through static native
 * callbacks, each called while holding the game's shared sync lock.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltatia.mortar.NativeGameLib;

import java.util.ArrayList;

public class AndroidWebViewSession extends FrameLayout 
{
    private static String TAG = "com.taltatia.bricknet.AndroidWebViewSession";
    /**
     * Static, so every session shares the activity most recently passed to a constructor.
     */
    private static Activity m_activity;

	/**
	 * Layout params for this layer inside the parent. SetEnabled resets their size to the screen
	 * size on each add.
	 */
	private FrameLayout.LayoutParams m_frame;
    /**
     * Size and margins of the WebView within this layer. SetSize and SetPosition change them, and
     * they are applied whenever the layer is in the parent.
     */
    private FrameLayout.LayoutParams m_webViewFrame;
    private FrameLayout.LayoutParams m_closeButtonFrame;
    private int m_closeButtonX;
    private int m_closeButtonY;
    private int m_closeButtonWidth;
    private int m_closeButtonHeight;
	private WebView m_webView;
    private FrameLayout m_instance;
    private FrameLayout m_parentLayout;
    private int m_priority;
    private boolean m_added;
    private ImageView m_closeButton;
    private String m_name;
	private int m_sessionPtr;
    private boolean m_interceptBackButton;
    private boolean m_inputEnabled;
    /**
     * Exact URLs whose loads shouldOverrideUrlLoading cancels. The list below holds prefixes cut
     * at a '*' and matched as substrings.
     */
    private ArrayList<String> m_urlsNotToLoad;
    private ArrayList<String> m_wildcardUrlsNotToLoad;
    
    public AndroidWebViewSession(Activity activity, FrameLayout parentLayout, String name, int priority, int sessionPtr)
    {
    	super(activity);
    	
    	m_instance = this;

    	m_activity = activity;
    	m_parentLayout = parentLayout;
    	m_name = name;
    	m_priority = priority;
		m_sessionPtr = sessionPtr;
		m_added = false;
        m_interceptBackButton = false;
        m_inputEnabled = true;
        m_closeButton = null;

        // Both layout params start at the screen size the service reports at construction time.
        // The WebView starts at the top-left corner with no margins.
        int width = AndroidWebViewService.GetScreenWidth();
        int height = AndroidWebViewService.GetScreenHeight();
    	
    	// Create a frame layout for the view, this sits over the full screen
        m_frame = new FrameLayout.LayoutParams(width, height);
    	//Create margins for the frame
        m_frame.leftMargin = 0;
        m_frame.topMargin = 0;
        m_frame.rightMargin = 0;
        m_frame.bottomMargin = 0;
    	m_frame.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
    	
    	// Create a frame layout for the view, this sits over the full screen
    	m_webViewFrame = new FrameLayout.LayoutParams(width, height);
    	//Create margins for the frame
    	m_webViewFrame.leftMargin = 0;
    	m_webViewFrame.topMargin = 0;
    	m_webViewFrame.rightMargin = 0;
    	m_webViewFrame.bottomMargin = 0;
    	m_webViewFrame.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;

        m_urlsNotToLoad = new ArrayList<String>();
        m_wildcardUrlsNotToLoad = new ArrayList<String>();
    }
    
    /**
     * Removes the views in order: the WebView from this layer, then this layer from the parent. It
     * then destroys the WebView and deregisters the session from the service. m_webView is set to
     * null before destroy, so SetURL and LoadHTML runnables queued later see null and do nothing.
     */
    public void Destroy()
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() 
            {
                m_instance.removeView(m_webView);
            	m_parentLayout.removeView(m_instance);
            	WebView wv = m_webView;
            	m_webView = null;
            	wv.destroy();
            	AndroidWebViewService.RemoveSession(AndroidWebViewSession.this);
            }
        });
	}

	/**
	 * Queues CreateWebView on the UI thread and runs it while holding syncObject's monitor. A
	 * caller that locks the same object is therefore held off until the view exists.
	 */
	public void Initialise(final Object syncObject)
	{
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
            public void run()
            {
            	synchronized (syncObject)
            	{
            		CreateWebView();
            	}
            }
        });
	}
    
    private void CreateWebView()
    {
        // set up the web view
        m_webView = new WebView(m_activity);
        m_webView.setWebChromeClient(new WebChromeClient());
        m_webView.setWebViewClient(new CustomWebViewClient());
        // 0x000000 has zero alpha, so the WebView starts fully transparent until
        // SetBackgroundColour is called.
        m_webView.setBackgroundColor(0x000000);
        m_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Pages are always fetched fresh, never from the cache. JavaScript is on so that
        // interfaces added through AddJavascriptInterface can be reached.
        m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        m_webView.getSettings().setJavaScriptEnabled(true);

        m_webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) 
            {
                boolean eventHandled = false;

                // Only the key-down of BACK is considered. The press goes to native code only when
                // interception was requested and the layer is currently shown. Returning false
                // lets the WebView handle the key as usual.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) 
                 && (keyCode == KeyEvent.KEYCODE_BACK)) 
                {
                    if(m_interceptBackButton && m_added)
                    {
                        OnBackButtonPressed(m_sessionPtr);
                        eventHandled = true;
                    }
                }

                return eventHandled;                    
            }
        });
        
        // The WebView is the first child of this layer, and this layer is not yet in the parent
        // until SetEnabled(true).
        m_instance.addView(m_webView, m_webViewFrame);
    }
    
    public WebView GetWebView()
    {
    	return m_webView;
    }
    
    public int GetPriority()
    {
    	return m_priority;
    }
    
    public String GetName()
    {
    	return m_name;
    }

    /**
     * The new size is always stored. It is pushed to the view right away only when the layer is
     * shown; otherwise SetEnabled(true) applies it when it adds the layer.
     */
    public void SetSize(int width, int height)
    {
    	m_webViewFrame.width = width;
    	m_webViewFrame.height = height;
    	
    	if(m_webView != null &&
    	   m_added == true)
    	{
    		m_activity.runOnUiThread(new Runnable()
    		{
			    @Override
			    public void run()
			    {
			    	m_instance.updateViewLayout(m_webView, m_webViewFrame);
			    }
    		});
    	}
    }
            
    public void SetPosition(int x, int y)
    {
    	m_webViewFrame.leftMargin = x;
    	m_webViewFrame.topMargin = y;

        // The close button's margins are recomputed from the stored offsets. For example, offsets
        // (20, 30) with size 64x64 give left 20, top 30, right 84 and bottom 94.
        if ( m_closeButtonFrame != null )
        { 
            m_closeButtonFrame.leftMargin = m_frame.leftMargin + m_closeButtonX;
            m_closeButtonFrame.topMargin = m_frame.topMargin + m_closeButtonY;
            m_closeButtonFrame.rightMargin = m_closeButtonFrame.leftMargin + m_closeButtonWidth;
            m_closeButtonFrame.bottomMargin = m_closeButtonFrame.topMargin + m_closeButtonHeight;
        }
    	
    	if(m_webView != null &&
    	   m_added == true)
    	{
    		m_activity.runOnUiThread(new Runnable()
    		{
			    @Override
			    public void run()
			    {
			    	m_instance.updateViewLayout(m_webView, m_webViewFrame);
                    // The button is relaid only while it is attached, so a hidden button just
                    // keeps its new params until ShowCloseButton adds it again.
                    if ( m_closeButtonFrame != null && m_closeButton.getParent() != null )
                    {
                        m_instance.updateViewLayout(m_closeButton, m_closeButtonFrame);
                    }
			    }
    		});
    	}
    }

    /**
     * Each channel is passed to Color.argb and is expected in 0–255. For example, (255, 0, 0, 128)
     * gives half-transparent red on both this layer and the WebView.
     */
    public void SetBackgroundColour(int r, int g, int b, final int a)
    {
        final int f_r = r;
        final int f_g = g;
        final int f_b = b;
        final int f_a = a;
        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_instance.setBackgroundColor(Color.argb(f_a, f_r, f_g, f_b));
                m_webView.setBackgroundColor(Color.argb(f_a, f_r, f_g, f_b));
            }
        });
    }

    /**
     * Offsets and size are stored at once so SetPosition can use them. The layout params are built
     * on the UI thread. textureFilePath is looked up as the name of a drawable resource in the app
     * package.
     */
    public void ShowCloseButton(int x, int y, final int width, final int height, final String textureFilePath)
    {
        Log.i(TAG, "ShowCloseButton: " + x + " - " + y + " - " + width + " - " + height);
        m_closeButtonX = x;
        m_closeButtonY = y;
        m_closeButtonWidth = width;
        m_closeButtonHeight = height;
        m_activity.runOnUiThread(new Runnable()
        {   @Override
            public void run()
            {
                m_closeButtonFrame = new FrameLayout.LayoutParams(width, height);
                m_closeButtonFrame.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
                m_closeButtonFrame.leftMargin = m_frame.leftMargin + m_closeButtonX;
                m_closeButtonFrame.topMargin = m_frame.topMargin + m_closeButtonY;
                m_closeButtonFrame.rightMargin = m_closeButtonFrame.leftMargin + m_closeButtonWidth;
                m_closeButtonFrame.bottomMargin = m_closeButtonFrame.topMargin + m_closeButtonHeight;
                
                // The ImageView is created only once. It is added only while it has no parent;
                // showing the button twice without HideCloseButton in between updates its layout.
                if ( m_closeButton == null )
                {
                    m_closeButton = new ImageView(m_activity);
                    m_closeButton.setLayoutParams(m_closeButtonFrame);
                    int imageResourceId = m_activity.getResources()
                      .getIdentifier(textureFilePath,
                                     "drawable",
                                     m_activity.getPackageName());
                    // getIdentifier returns 0 when no drawable has that name. The button is still
                    // created and clickable, just with no image.
                    if(imageResourceId != 0)
                    {
                        Drawable drawable = m_activity.getResources().getDrawable(imageResourceId);
                        if (drawable != null)
                        {
                            m_closeButton.setImageDrawable(drawable);
                        }
                        else
                        {
                            Log.e(TAG, "Close button asset could not be found");
                        }                      
                    }
                    else
                    {
                        Log.e(TAG, "Close button asset could not be found");
                    }
                    m_closeButton.setOnClickListener(new OnClickListener()
                        {
                             public void onClick(View v) 
                             {
                                OnCloseButtonPressed(m_sessionPtr);
                             }
                        }
                        );
                }
                if ( m_closeButton.getParent() == null )
                {
                    m_instance.addView(m_closeButton, m_closeButtonFrame);
                }
                else
                {
                    m_instance.updateViewLayout(m_closeButton, m_closeButtonFrame);
                }
            }
        });
    }
    
    /**
     * Detaches the button but keeps the ImageView, so the next ShowCloseButton re-adds the same
     * instance.
     */
    public void HideCloseButton()
    {
        m_activity.runOnUiThread(new Runnable()
        {   @Override
            public void run()
            {
                m_instance.removeView(m_closeButton);
            }
        });
    }

    public void SetHorizontalScrollEnabled(final boolean enabled)
    {
        m_activity.runOnUiThread(new Runnable()
        {   @Override
            public void run()
            {
            	m_webView.setHorizontalScrollBarEnabled(enabled);
            }
        });
    }

    public void SetVerticalScrollEnabled(final boolean enabled)
    {
    	m_activity.runOnUiThread(new Runnable()
    		{
			    @Override
			    public void run()
			    {
			    	m_webView.setVerticalScrollBarEnabled(enabled);
			    }
			});
    }
    
    /**
     * A null object or name is ignored. Otherwise the object is exposed to page JavaScript under
     * that name.
     */
    public void AddJavascriptInterface(final Object jsInterface, final String name)
    {
        if(jsInterface != null &&
           name != null)
        {
            m_activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    m_webView.addJavascriptInterface(jsInterface, name);
                }
            });
        }
    }

    public void RemoveJavascriptInterfact(final String name)
    {
        //No implementation required
    }
    
    public void Show()
    {
        SetEnabled(true);
    }
    
    public void Hide()
    {
        SetEnabled(false);
    }
    
    /**
     * Adding and removing are guarded by m_added, so repeated Show or Hide calls do nothing. Each
     * add refreshes the layer to the current screen size and reapplies the WebView params set
     * while it was hidden.
     */
    public void SetEnabled(final boolean value)
    {
    	Log.d(TAG, "SetEnabled: "+value);
    	m_activity.runOnUiThread(new Runnable()
    	{
			@Override
			public void run()
			{
				//Only add the view once to the parent
				if(value == true &&
				   m_added == false)
				{	
					m_webView.requestFocus();
                    m_added = true;
                    m_frame.width = AndroidWebViewService.GetScreenWidth();
                    m_frame.height = AndroidWebViewService.GetScreenHeight();
                    m_parentLayout.addView(m_instance,m_frame);
					m_instance.updateViewLayout(m_webView, m_webViewFrame);
				}
				else if(value == false &&
						m_added == true)
				{
					m_parentLayout.removeView(m_instance);
                    m_added = false;
				}	
			}
		});    	
    }
    
    public void SetURL(final String url)
    {
        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(m_webView != null)
                {
                    m_webView.loadUrl(url);
                }
            }
        });
    }
    
    public void LoadHTML(final String html)
    {
        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(m_webView != null)
                {
                    // The null encoding argument is passed straight to WebView.loadData.
                    m_webView.loadData(html, "text/html", null);
                }
            }
        });
    }

    /**
     * Text from the first '*' onward is dropped, and what comes before it is stored as a wildcard
     * prefix. For example, "abc*def" stores "abc", which later cancels any URL containing "abc". A
     * '*' at index 0 makes pos 0, so the whole string, star included, goes into the exact list.
     * Duplicates are kept.
     */
    public void AddURLToCancelLoad(String url)
    {
        if(url != null)
        {
            int pos = url.indexOf("*");
            if(pos > 0)
            {
                m_wildcardUrlsNotToLoad.add(url.substring(0,pos));
            }
            else
            {
                m_urlsNotToLoad.add(url);
            }
        }
    }
    
    /**
     * Must be given the same string form used when adding, since it is split the same way.
     * ArrayList.remove drops only the first matching entry.
     */
    public void RemoveURLToCancelLoad(String url)
    {
        if(url != null)
        {
            int pos = url.indexOf("*");
            if(pos > 0)
            {
                m_wildcardUrlsNotToLoad.remove(url.substring(0,pos));
            }
            else
            {
                m_urlsNotToLoad.remove(url);
            }
        }        
    }

    public void SetInputEnabled(boolean enabled)
    {
        m_inputEnabled = enabled;
    }

    public void SetInterceptBackButton(boolean intercept)
    {
        m_interceptBackButton = intercept;
    }

    /**
     * Returning true from shouldOverrideUrlLoading stops the WebView from loading the URL;
     * returning false lets it load.
     */
    public class CustomWebViewClient extends WebViewClient 
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {           
            boolean urlLoadCancelled = false;

            // Native code is told about every navigation, including ones that are then cancelled,
            // and including a null URL.
            OnURLChanged(url, m_sessionPtr);

            if( url != null )
            {
                if(m_urlsNotToLoad.contains(url))
                {
                    urlLoadCancelled = true;
                }
                else
                {
                    for(int count = 0; count < m_wildcardUrlsNotToLoad.size(); count++ )
                    {
                        // Substring match, not prefix match: a stored "abc" cancels "xabcx" too.
                        if(url.contains(m_wildcardUrlsNotToLoad.get(count)))
                        {
                            return true;
                        }
                    }
                    // When nothing matches, the base class decides, and the load usually continues
                    // in this WebView.
                    urlLoadCancelled = super.shouldOverrideUrlLoading(view, url);
                }
            }
            else
            {
                urlLoadCancelled = true;
            }
            return urlLoadCancelled;
        }

        @Override
        public void onPageFinished(WebView view, String url) 
        {
            super.onPageFinished(view, url);
            // Reported after every finished page, whether loaded by SetURL, by LoadHTML or by
            // navigation.
            OnURLLoaded(url, m_sessionPtr);
        }
    }
    
	/**
	 * While input is disabled, this layer takes every touch, so the WebView and close button get
	 * none.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return !m_inputEnabled;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent e)
	{
		// Returning false when input is disabled or the layer is hidden lets the touch pass on to
		// views below this layer.
		boolean handled = true;
		
		if(!m_inputEnabled ||
		   !m_added)
		{
            handled = false;
		}
		
		return handled;
	}

    /**
     * Each native callback runs inside the game's shared sync lock. This keeps native code from
     * being entered from the UI thread while another holder of that lock is running it.
     */
    public static void OnBackButtonPressed(int sessionPtr)
    {
        synchronized (NativeGameLib.GetSyncObj()) 
        {
            OnBackButtonPressedNative(sessionPtr);
        }
    }

    public static void OnURLChanged(String url, int sessionPtr)
    {
        synchronized (NativeGameLib.GetSyncObj()) 
        {
            OnURLChangedNative(url, sessionPtr);
        }
    }

    public static void OnURLLoaded(String url, int sessionPtr)
    {
        synchronized (NativeGameLib.GetSyncObj()) 
        {
            OnURLLoadedNative(url, sessionPtr);
        }
    }
    
    public static void OnCloseButtonPressed(int sessionPtr)
    {
        synchronized (NativeGameLib.GetSyncObj()) 
        {
            OnCloseButtonPressedNative(sessionPtr);
        }
    }
    
    public static native void OnBackButtonPressedNative(int sessionPtr);
    public static native void OnURLChangedNative(String url, int sessionPtr);
    public static native void OnURLLoadedNative(String url, int sessionPtr);
    public static native void OnCloseButtonPressedNative(int sessionPtr);
}
