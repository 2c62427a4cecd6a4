/*
 * Shows an error page over a WebView that failed to load, built from a layout found by its
 * resource name. Its refresh button hides the page and reloads that WebView. Callers pass in the
 * WebView and the failing URL through setFailingUrl. That call must come before the button is
 * clicked, because the click handler uses the stored WebView.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.libware.ui.res.Res;

public class ErrorPageView extends RelativeLayout
{
  /**
   * Layout and view ids are looked up by these resource names through Res at runtime.
   */
  private static final String UI_LAYOUT_ERRORPAGE = "com_tencent_ysdk_icon_errerpage";
  private static final String UI_ID_ICON_ERROR_ICON = "com_tencent_ysdk_icon_error_icon";
  private static final String UI_ID_ICON_ERROR_TITLE = "com_tencent_ysdk_icon_error_title";
  private static final String UI_ID_ICON_ERROR_WORD = "com_tencent_ysdk_icon_error_word";
  private static final String UI_ID_ICON_FRESH_BUTTON = "com_tencent_ysdk_icon_fresh_btn";

  private LayoutInflater mInflater;
  private ImageView mErrorImg;
  private TextView mErrorTitle;
  private TextView mErrorText;
  private Button mFreshBtn;
  private WebView mWebView;
  private String mFailingUrl;

  public ErrorPageView(Context context)
  {
    super(context);
    initViews(context);
  }

  public ErrorPageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initViews(context);
  }

  public ErrorPageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initViews(context);
  }

  /**
   * Every constructor calls this to fill the layout and cache its child views. defaultListener is
   * already assigned here, since field initializers run before the constructor body.
   */
  private void initViews(Context context)
  {
    mInflater = LayoutInflater.from(context);
    try
    {
      // Passing this as the root attaches the inflated views directly to this layout.
      mInflater.inflate(Res.layout(UI_LAYOUT_ERRORPAGE), this);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    mErrorImg = (ImageView)findViewById(Res.id(UI_ID_ICON_ERROR_ICON));
    mErrorTitle = (TextView) findViewById(Res.id(UI_ID_ICON_ERROR_TITLE));
    mErrorText = (TextView)findViewById(Res.id(UI_ID_ICON_ERROR_WORD));
    mFreshBtn = (Button)findViewById(Res.id(UI_ID_ICON_FRESH_BUTTON));
    mFreshBtn.setOnClickListener(defaultListener);
  }

  private OnClickListener defaultListener = new OnClickListener()
  {
		public void onClick(View clickView)
		{	
      // Hiding this page first lets the reloaded WebView show in its place.
      setVisibility(View.GONE);
      mWebView.reload();
      mWebView.setVisibility(View.VISIBLE);
		}
  };

  public void setFailingUrl(WebView webView, String url)
  {
    mWebView        = webView;
    mFailingUrl     = url;
  }
}
