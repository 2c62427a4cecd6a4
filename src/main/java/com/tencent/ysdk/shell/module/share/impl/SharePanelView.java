/*
 * Shows a full-screen share panel as a translucent sub-panel window attached through the current
 * activity's WindowManager, with five share targets and an optional screenshot preview. The caller
 * builds the view, registers an OnShareClickListener, may call setIsScreenCap and setScreenCap,
 * then calls showSharePanel. When a listener is registered, a tap on a target calls the matching
 * listener method, shows a toast and hides the panel, and a tap on the background only hides it.
 * The isShowed flag guards against adding the window twice, and the community icon is downloaded
 * on a background thread and cached in mIconCacheShareToBBS for later shows.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.io.InputStream;
import java.net.URL;

public class SharePanelView extends RelativeLayout implements View.OnClickListener {
	private LinearLayout mContainer;
	private TextView mTvBbsShare;
	private TextView mTvWxShare;
	private TextView mTvWxTimeLineShare;
	private TextView mTvQQShare;
	private TextView mTvQZoneShare;
	private boolean isFromScreenCapture;
	private static final String UI_LAYOUT_VIEW = "com_tencent_ysdk_share_panel_view";
	private static final String UI_LAYOUT_VIEW_LAND = "com_tencent_ysdk_share_panel_view_land";
	private static final String UI_VIEW_CONTAINER = "com_tencent_ysdk_container";

	/**
	 * 跳转到大鱼社区
	 */
	private static final String UI_ID_BBS_VIEW = "com_tencent_ysdk_bbs";

	/**
	 * 发送给好友
	 */
	private static final String UI_ID_WX_VIEW = "com_tencent_ysdk_wx";
	/**
	 * 发送到手机朋友圈
	 */
	private static final String UI_ID_WXTimeLine_VIEW = "com_tencent_ysdk_wx_time_line";
	/**
	 * 发送到手机联系人
	 */
	private static final String UI_ID_QQ_VIEW = "com_tencent_ysdk_qq";
	/**
	 * 发送到说说
	 */
	private static final String UI_ID_QZONE_VIEW = "com_tencent_ysdk_qzone";

	/**
	 * 分享的截屏图标
	 */
	private static final String UI_ID_VIEW_SCREENSHOT = "com_tencent_ysdk_screenshot";

	/**
	 * mContext must be set before initView, which inflates with it, and initClickEvent must follow
	 * initView because it registers on the views that initView finds.
	 */
	public SharePanelView(Context context) {
		super(context);
		mContext = context;
		initView();
		initClickEvent();
	}

	/**
	 * Only the community entry depends on this flag: it is shown when the panel comes from a
	 * screen capture and removed from layout otherwise.
	 */
	public void setIsScreenCap(boolean isFromScreenCapture) {
		this.isFromScreenCapture = isFromScreenCapture;
		if (!isFromScreenCapture) {
			mTvBbsShare.setVisibility(View.GONE);
		} else {
			mTvBbsShare.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		// The layout is inflated with this view as its root, so the findViewById calls below
		// resolve ids inside this panel.
		LayoutInflater.from(mContext).inflate(Res.layout(UI_LAYOUT_VIEW_LAND), SharePanelView.this);
		mContainer = (LinearLayout) findViewById(Res.id(UI_VIEW_CONTAINER));
		mTvBbsShare = (TextView) findViewById(Res.id(UI_ID_BBS_VIEW));
		mTvWxShare = (TextView) findViewById(Res.id(UI_ID_WX_VIEW));
		mTvWxTimeLineShare = (TextView) findViewById(Res.id(UI_ID_WXTimeLine_VIEW));
		mTvQQShare = (TextView) findViewById(Res.id(UI_ID_QQ_VIEW));
		mTvQZoneShare = (TextView) findViewById(Res.id(UI_ID_QZONE_VIEW));
	}

	/**
	 * A null or recycled bitmap leaves the preview untouched, and any exception here is only
	 * printed.
	 */
	public void setScreenCap(Bitmap screenCap) {
		try {
			ImageView imageView = (ImageView) findViewById(Res.id(UI_ID_VIEW_SCREENSHOT));
			if (screenCap != null && !screenCap.isRecycled()) {
				imageView.setImageBitmap(screenCap);
				int height = screenCap.getHeight();
				int width = screenCap.getWidth();

				LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
				int ori = mContext.getResources().getConfiguration().orientation; // 获取屏幕方向
				// For example, a 1080x1920 capture in portrait is shown at 720x1280 (divided by
				// 1.5), while a 1920x1080 capture in landscape is shown at 768x432 (divided by
				// 2.5); the int cast drops any fraction.
				if (ori == Configuration.ORIENTATION_PORTRAIT) {
					lp.height = (int) (height / 1.5);
					lp.width = (int) (width / 1.5);
				} else {
					lp.height = (int) (height / 2.5);
					lp.width = (int) (width / 2.5);
				}
				imageView.setLayoutParams(lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initClickEvent() {
		mTvBbsShare.setOnClickListener(this);
		mTvWxShare.setOnClickListener(this);
		mTvWxTimeLineShare.setOnClickListener(this);
		mTvQQShare.setOnClickListener(this);
		mTvQZoneShare.setOnClickListener(this);
		// Listening on the panel itself makes background taps reach onClick, where they dismiss
		// the panel.
		setOnClickListener(this);
	}

	public void regShareClickListener(OnShareClickListener listener) {
		this.listener = listener;
	}

	private OnShareClickListener listener;

	@Override
	public void onClick(View v) {
		// With no listener registered, every tap is ignored and the panel stays open.
		if (listener == null) {
			return;
		}
		if (v == mTvBbsShare) {
			listener.onShareBBS();
		} else if (v == mTvWxShare) {
			listener.onShareWX();
		} else if (v == mTvWxTimeLineShare) {
			listener.onShareWX_Timeline();
		} else if (v == mTvQQShare) {
			listener.onShareQQ();
		} else if (v == mTvQZoneShare) {
			listener.onShareQZone();
		}
		
		// Only the five targets get the toast; a background tap (v is this panel) just dismisses.
		if (v != SharePanelView.this) showToast();

		// Every handled tap ends by detaching the window, so the panel must currently be attached.
		hideSharePanel();

	}

	public interface OnShareClickListener {
		public void onShareBBS();

		public void onShareWX();

		public void onShareWX_Timeline();

		public void onShareQQ();

		public void onShareQZone();
	}

	private WindowManager mWindowManager;

	public void showSharePanel() {
		// isShowed is cleared only by hideSharePanel, so repeated calls while visible do nothing.
		if (isShowed) {
			// panel已经显示
			return;
		}
		mWindowManager = getWindowManager();

		// MATCH_PARENT in both directions makes the panel cover the whole window, and the
		// translucent format lets the content behind show through.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		lp.format = PixelFormat.TRANSLUCENT;
		// A null parent means the view is not attached yet, so it is added; otherwise its existing
		// window just takes the new params.
		if (getParent() == null) {
			mWindowManager.addView(SharePanelView.this, lp);
		} else {
			mWindowManager.updateViewLayout(SharePanelView.this, lp);

		}

		// Default icons are sized first so that loadIconImageView can then replace the community
		// icon with the downloaded one at the same 54dp size.
		reSizeIcon();

		loadIconImageView();

		RelativeLayout.LayoutParams containerLp = (LayoutParams) mContainer.getLayoutParams();
		mContainer.setLayoutParams(containerLp);
		this.setVisibility(View.VISIBLE);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// The panel takes focus and is made clickable so that it, not the view beneath, receives
		// input while shown.
		this.requestFocus();
		this.setClickable(true);
		isShowed = true;
	}

	/**
	 * Index 1 of getCompoundDrawables is the top drawable; each is given 54dp square bounds and
	 * set back, because setCompoundDrawables draws with the drawables' own bounds. If a target has
	 * no top drawable, the exception stops the remaining icons from being resized.
	 */
	private void reSizeIcon() {
		try {
			int imgSize = ViewUtils.dip2px(getContext(), 54);
			Rect rect = new Rect(0, 0, imgSize, imgSize);
			Drawable tempBbsDrawable = mTvBbsShare.getCompoundDrawables()[1];
			tempBbsDrawable.setBounds(rect);
			mTvBbsShare.setCompoundDrawables(null, tempBbsDrawable, null, null);

			Drawable tempWxDrawable = mTvWxShare.getCompoundDrawables()[1];
			tempWxDrawable.setBounds(rect);
			mTvWxShare.setCompoundDrawables(null, tempWxDrawable, null, null);

			Drawable tempWxTTimeLineDrawable = mTvWxTimeLineShare.getCompoundDrawables()[1];
			tempWxTTimeLineDrawable.setBounds(rect);
			mTvWxTimeLineShare.setCompoundDrawables(null, tempWxTTimeLineDrawable, null, null);

			Drawable tempQQDrawable = mTvQQShare.getCompoundDrawables()[1];
			tempQQDrawable.setBounds(rect);
			mTvQQShare.setCompoundDrawables(null, tempQQDrawable, null, null);

			Drawable tempQZoneDrawable = mTvQZoneShare.getCompoundDrawables()[1];
			tempQZoneDrawable.setBounds(rect);
			mTvQZoneShare.setCompoundDrawables(null, tempQZoneDrawable, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isShowed = false;

	/**
	 * Resolves the window manager as showSharePanel does, detaches the window and clears isShowed
	 * so the next showSharePanel adds it again.
	 */
	public void hideSharePanel() {
		mWindowManager = getWindowManager();
		mWindowManager.removeView(SharePanelView.this);
		isShowed = false;
	}

	private Context mContext;
	private void showToast(){
		Toast.makeText(mContext, "正在分享...", Toast.LENGTH_LONG).show();
	}
	/**
	 * Written by the download thread and read on the UI thread; once set, later shows skip the
	 * download.
	 */
	private Bitmap mIconCacheShareToBBS;

	private void loadIconImageView() {
		// 分享到社区
		if (mTvBbsShare != null) {
			if (mIconCacheShareToBBS != null) {
				Drawable tempBbsDrawable = new BitmapDrawable(mIconCacheShareToBBS);
				int imgSize = ViewUtils.dip2px(mTvBbsShare.getContext(), 54);
				tempBbsDrawable.setBounds(new Rect(0, 0, imgSize, imgSize));
				mTvBbsShare.setCompoundDrawables(null, tempBbsDrawable, null, null);
			} else {
				// 后台线程拉取图标，成功后缓存并在主线程更新
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The request carries the QQ app id from YSDKSystem.
							URL url = new URL("https://share-icons.example/iconshare/query_icon_logo/?appid=" + YSDKSystem.getInstance().getQQAppId());
							InputStream is = url.openStream();
							final Bitmap bitmap = BitmapFactory.decodeStream(is);
							// decodeStream returns null for data it cannot decode; nothing is
							// cached then, so the next show tries again.
							if (bitmap != null) {
								mIconCacheShareToBBS = bitmap;
								// The drawable is applied through post because views may only be
								// changed on the UI thread.
								mTvBbsShare.post(new Runnable() {

									@Override
									public void run() {
										Drawable tempBbsDrawable = new BitmapDrawable(
												mIconCacheShareToBBS);
										int imgSize = ViewUtils.dip2px(
												mTvBbsShare.getContext(),
												54);
										tempBbsDrawable
												.setBounds(new Rect(0, 0,
														imgSize, imgSize));
										mTvBbsShare
												.setCompoundDrawables(
														null,
														tempBbsDrawable,
														null, null);
									}
								});
							}
						} catch (Exception e) {
							// On any failure the community entry keeps its default icon.
							e.printStackTrace();
						}

					}
				}).start();
			}
		}
	}

	/**
	 * The window manager comes from YSDKSystem's current activity rather than mContext, and is
	 * cached after the first lookup.
	 */
	private WindowManager getWindowManager() {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}
}
