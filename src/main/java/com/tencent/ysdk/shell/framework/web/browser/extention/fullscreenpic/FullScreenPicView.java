/*
 * A full-screen overlay that inflates a layout holding a ViewPager and attaches itself to the
 * Activity's decor root view as soon as it is constructed. It sizes its inner container to the
 * screen below the status bar. showPic checks the URL list and start index, then delegates to the
 * presenter, which calls back into setAdapter and setCurrentView. The Back key and the presenter's
 * close both remove the overlay from the root view.
 */
package com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import android.support.v4.view.ViewPager;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.util.ArrayList;

public class FullScreenPicView extends LinearLayout implements FullScreenPicContract.View {

  private ViewPager mViewPager;
  /**
   * Despite the name, this holds the Activity's decor root ViewGroup, not a system WindowManager.
   * close removes the overlay from it.
   */
  private ViewGroup mWindowManager;
  private LinearLayout mContainer;
  private FullScreenPicContract.Presenter mPresenter;
  private Activity mActivity;

  public FullScreenPicView(Activity activity) {
    super(activity);
    this.mActivity = activity;
    // initView must run first so that mContainer exists before buildWindow sets its layout params.
    initView();
    initEvents();
  }

  private void initView() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(Res.layout("con_tencent_ysdk_fullscreenpic_view"), this);

    this.mViewPager = (ViewPager) findViewById(Res.id("fullscreenpic_viewpager"));
    this.mContainer = (LinearLayout) findViewById(Res.id("fullscreenpic_container"));
  }

  private void initEvents() {
    buildWindow();
    // Asks for focus so that key events, including Back, can reach dispatchKeyEvent.
    requestFocus();
  }

  public void buildWindow() {
    mWindowManager = getWindowManager();
    // Added with default layout params. Only the inner container is sized to the screen below.
    mWindowManager.addView(this);

    LinearLayout.LayoutParams containerLp = (LayoutParams) mContainer.getLayoutParams();
    containerLp.width = getScreenWidth();
    // For example, a 1920-pixel screen with a 63-pixel status bar gives an 1857-pixel container
    // pushed down 63 pixels. In fullscreen the bar height is 0, so the container fills the screen.
    containerLp.height = getScreenHeight() - getStatusBarHeight();
    containerLp.topMargin = getStatusBarHeight();
    containerLp.gravity = Gravity.TOP;
    mContainer.setLayoutParams(containerLp);

    setVisibility(VISIBLE);
  }

  private ViewGroup getWindowManager() {
    if (mWindowManager == null) {
      mWindowManager = (ViewGroup) mActivity.getWindow().getDecorView().getRootView();
    }
    return mWindowManager;
  }

  private int getStatusBarHeight() {
    int statusBarHeight = 0;
    try {
      Resources res = getContext().getResources();
      // Looks up the platform status bar dimension by name. If the lookup throws, the error is
      // logged and 0 is returned.
      statusBarHeight = res
          .getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
      int fullScreenFlag = mActivity.getWindow().getAttributes().flags;
      int WindowManager_LayoutParams_FLAG_FULLSCREEN = 0x00000400;
      // A fullscreen window has no status bar to leave room for
      if ((fullScreenFlag & WindowManager_LayoutParams_FLAG_FULLSCREEN)
          != WindowManager_LayoutParams_FLAG_FULLSCREEN) {
      } else {
        statusBarHeight = 0;
      }
      Logger.w("Browser", "status_bar_height:" + statusBarHeight);
    } catch (Exception e) {
      Logger.e("Browser", e.toString());
    }

    return statusBarHeight;
  }

  private int getScreenWidth() {
    return getResources().getDisplayMetrics().widthPixels;
  }

  private int getScreenHeight() {
    return getResources().getDisplayMetrics().heightPixels;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    boolean result = false;
    // Only the Back press (ACTION_DOWN) closes the overlay and consumes the event. The matching
    // release and every other key go through normal dispatch.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      close();
      result = true;
    } else {
      result = super.dispatchKeyEvent(event);
    }
    return result;
  }

  @Override
  public void close() {
    setVisibility(GONE);
    // mWindowManager was set in buildWindow, which the constructor always runs.
    mWindowManager.removeView(this);
  }

  @Override
  public void setPresenter(FullScreenPicContract.Presenter presenter) {
    mPresenter = presenter;
    mPresenter.start();
  }

  @Override
  public void setCurrentView(int startPos) {
    mViewPager.setCurrentItem(startPos);
  }

  @Override
  public void setAdapter(FullScreenPicPresenter.FullPicAdapter adapter) {
    mViewPager.setAdapter(adapter);
    mViewPager.setOnPageChangeListener(adapter);
  }

  @Override
  public void showPic(ArrayList<String> picUrls, int startPos) {
    // Rejects a null or empty list and a start index past the end, for example 3 URLs with
    // startPos 3.
    if (picUrls == null || picUrls.size() == 0 || picUrls.size() <= startPos) {
      Logger.e(FullScreenPic.TAG, "PicUrls size error");
      return;
    }

    mPresenter.showPic(this, picUrls, startPos);
    // Keeps every page alive in the pager, so with 5 URLs all 5 layouts stay attached while
    // swiping.
    mViewPager.setOffscreenPageLimit(picUrls.size());
  }

}
