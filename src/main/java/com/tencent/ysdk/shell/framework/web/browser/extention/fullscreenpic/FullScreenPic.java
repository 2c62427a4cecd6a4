/*
 * Entry point for the full-screen picture viewer. Each showPic call pairs a new view with a new
 * presenter and hands the view the URL list and start index.
 */
package com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic;

import android.app.Activity;

import java.util.ArrayList;

public class FullScreenPic {

  public static String TAG = "FullScreenPic";
  private static volatile FullScreenPic instance;
  private Activity mContext;
  private FullScreenPicView mView;
  private FullScreenPicPresenter mPresenter;

  private FullScreenPic(Activity context) {
    this.mContext = context;
  }

  /**
   * One instance for the process; it shows pictures over the Activity of the latest call.
   */
  public synchronized static FullScreenPic getInstance(Activity context) {
    if (instance == null) {
      instance = new FullScreenPic(context);
    }
    instance.mContext = context;
    return instance;
  }

  /**
   * Each call replaces mView and mPresenter with new objects. setPresenter must come before the
   * view's showPic, because that method forwards to the presenter it holds.
   */
  public void showPic(ArrayList<String> picUrls, int pos) {
    mView = new FullScreenPicView(mContext);
    mPresenter = new FullScreenPicPresenter();
    mView.setPresenter(mPresenter);
    mView.showPic(picUrls, pos);
  }

}
