/*
 * Wraps a floating icon view in a FrameLayout and adds a single-line message TextView beside it,
 * painting a rounded pill background behind both. Most IconViewInterface calls are forwarded to
 * the wrapped icon, while the reported layout size stays a fixed 44dp square. showBubble hands the
 * text to an IShowIconBubbleAnimator, which calls back through OnShowHideBubbleCallback to move
 * mCurrentMode through its phases and to feed widths to onDraw. When a show completes, a
 * main-thread message hides the bubble 2 seconds later; touches cancel that timer, and an
 * ACTION_UP that no child consumed hides the bubble and reports a close event.
 * setShowIconBubbleAnimator must be called first, or showBubble and hideBubble do nothing.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class IconViewBubbleWrapper extends FrameLayout implements IconViewInterface,
        IShowIconBubbleAnimator.OnShowHideBubbleCallback {

    private final static String TAG = "IconViewBubbleWrapper";

    private IconViewInterface mIconView;
    private RectF mBackgroundRectF = new RectF();
    private Paint mBackgroundPaint;
    private Paint mRectPaint;
    private final TextView mTvIconViewMsg;
    private IShowIconBubbleAnimator mShowIconBubbleAnimator;
    // 0: 收起, 1: 显示气泡, 2: 伸缩中, 3: 气泡动画阶段
    private int mCurrentMode = 0;
    /**
     * 44dp in pixels, converted with the application context; returned as both layout width and
     * height, so callers size and place the wrapper as if it were only the icon ball, whatever the
     * bubble's width.
     */
    private int mBubbleSourceSize;
    /**
     * Inset of the background rectangle from every edge of the view.
     */
    private int mBubbleBallPaddingPx;
    /**
     * Background width used in mode 2; onDraw caches it outside that mode, and
     * onBubbleStretchingOrShrinking overwrites it while the animator runs.
     */
    private int mCurrentBubbleWidth;
    /**
     * Null until showBubble; reportBubbleCloseEvent reads it only to fill the bubble type and
     * skips the report while it is null.
     */
    private MsgItem mMsgItem;

    /**
     * Main-looper handler whose dispatchMessage runs hideBubble after normal dispatch whenever the
     * message what equals HIDE_BUBBLE_TASK.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == HIDE_BUBBLE_TASK) {
                hideBubble();
            }
        }
    };
    /**
     * Message code for the auto-hide timer; it is also checked with hasMessages to see whether a
     * hide is already pending.
     */
    private final static int HIDE_BUBBLE_TASK = 12288;

    /**
     * The icon view is added before the text view, so the text draws above it, and the 42dp left
     * margin places the text to the right of the icon ball.
     */
    public IconViewBubbleWrapper(Context context, IconViewInterface iconView) {
        super(context);
        // A ViewGroup skips onDraw by default, and the pill background is painted there.
        setWillNotDraw(false);
        mIconView = iconView;
        this.addView(mIconView.getIconView());
        ViewGroup.LayoutParams layoutParams = mIconView.getIconView().getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        mTvIconViewMsg = new TextView(context);
        mTvIconViewMsg.setSingleLine();
        mTvIconViewMsg.setEllipsize(TextUtils.TruncateAt.END);
        mTvIconViewMsg.setTextColor(IconViewConstants.ICON_VIEW_MSG_TEXT_COLOR);
        mTvIconViewMsg.setTextSize(14);
        this.addView(mTvIconViewMsg);
        int leftMarginPx = ViewUtils.dip2px(context, 42);
        //调整topMargin，使iconView和msgView上下对齐
        int topMarginPx = ViewUtils.dip2px(context, 15);
        int rightMarginPx = ViewUtils.dip2px(context, 8);
        mBubbleBallPaddingPx = ViewUtils.dip2px(context, 5);
        mBubbleSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 44);
        ViewGroup.LayoutParams tvParams = mTvIconViewMsg.getLayoutParams();
        // FrameLayout generates FrameLayout.LayoutParams for children added without params, and
        // those are MarginLayoutParams, so the margins apply here.
        if (tvParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tvParams;
            marginLayoutParams.leftMargin = leftMarginPx;
            marginLayoutParams.topMargin = topMarginPx;
            marginLayoutParams.rightMargin = rightMarginPx;
        }
        mTvIconViewMsg.setLayoutParams(tvParams);
        mBackgroundPaint = new Paint();
        mRectPaint = new Paint();
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(IconViewConstants.BACKGROUND_RECT_COLOR);
        mBackgroundPaint.setColor(IconViewConstants.BACKGROUND_COLOR);
        int blurRadius = ViewUtils.dip2px(context, 3);
        // A SOLID blur keeps the stroke opaque and adds a 3dp soft halo outside it, which gives
        // the pill a soft edge.
        mRectPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID));
        mRectPaint.setStrokeWidth(0.5f);
        mRectPaint.setColor(IconViewConstants.BACKGROUND_COLOR);
    }

    @Override
    public void setHideIconViewAnimator(IHideIconViewAnimator hideIconViewAnimator) {
        mIconView.setHideIconViewAnimator(hideIconViewAnimator);
    }

    @Override
    public void updateIconImage(Bitmap bitmap) {
        mIconView.updateIconImage(bitmap);
    }

    @Override
    public void updateViewContent(boolean red) {
        mIconView.updateViewContent(red);
    }

    @Override
    public void setEdge(int edge) {
        mIconView.setEdge(edge);
    }

    @Override
    public int getEdge() {
        return mIconView.getEdge();
    }

    @Override
    public int getLayoutViewWidth() {
        return mBubbleSourceSize;
    }

    @Override
    public int getLayoutViewHeight() {
        return mBubbleSourceSize;
    }

    @Override
    public void clearViewAnimation() {
        mIconView.clearViewAnimation();
    }

    @Override
    public void startShadowIcon() {
        mIconView.startShadowIcon();
    }

    @Override
    public void startHideIcon(boolean top, IconViewInterface iconViewInterface) {
        mIconView.startHideIcon(top, iconViewInterface);
    }

    @Override
    public void clearIconLayoutAnimation() {
        mIconView.clearIconLayoutAnimation();
    }

    @Override
    public View getIconBall() {
        return mIconView.getIconBall();
    }

    @Override
    public void onDestroy() {
        mIconView.onDestroy();
    }

    @Override
    public IconViewTouchStrategy getIconViewTouchStrategy() {
        return mIconView.getIconViewTouchStrategy();
    }

    @Override
    public int getCurrentIconViewMode() {
        return mCurrentMode;
    }

    /**
     * The rectangle is inset by the padding on all sides, and its corner radius is half the full
     * height. Example: height 132, width 400, padding 15 gives the rect (15,15,385,117) with
     * radius 66.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getLayoutParams().height;
        int bubbleWidth = 0;
        //下面Background的宽度逻辑：
        //伸缩之前，获取当前宽度，
        //伸缩过程中，使用该缓存的宽度
        if (mCurrentMode != 2) {
            bubbleWidth = getLayoutParams().width;
            mCurrentBubbleWidth = bubbleWidth;
        } else {
            bubbleWidth = mCurrentBubbleWidth;
        }
        mBackgroundRectF.left = mBubbleBallPaddingPx;
        mBackgroundRectF.top = mBubbleBallPaddingPx;
        mBackgroundRectF.right = bubbleWidth - mBubbleBallPaddingPx;
        mBackgroundRectF.bottom = height - mBubbleBallPaddingPx;
        float ceil = (float) Math.ceil(height / 2f);
        // 绘制背景
        canvas.drawRoundRect(mBackgroundRectF, ceil, ceil, mBackgroundPaint);
        canvas.drawRoundRect(mBackgroundRectF, ceil, ceil, mRectPaint);
    }

    @Override
    public View getIconView() {
        return this;
    }

    /**
     * While the animator runs, every event is dropped. Otherwise the children see the event first,
     * and any touch cancels the pending auto-hide without rescheduling it. An UP consumed by a
     * child resets the animator if the bubble is open. An unconsumed UP, for example a tap on the
     * message area, hides the bubble and reports a close. Returning true keeps the rest of the
     * gesture on this view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mShowIconBubbleAnimator != null && mShowIconBubbleAnimator.isAnimatorRunning()) {
            //动画执行中，不处理Touch事件
            return false;
        }
        boolean result = super.dispatchTouchEvent(event);
        mUiHandler.removeMessages(HIDE_BUBBLE_TASK);
        if (result) {
            if (mCurrentMode != 0) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mShowIconBubbleAnimator.reset(this);
                }
            }
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            hideBubble();
            reportBubbleCloseEvent();
        }
        return true;
    }

    public void setIconViewMsg(String msg) {
        mTvIconViewMsg.setText(msg);
    }

    public void setShowIconBubbleAnimator(@NonNull IShowIconBubbleAnimator showIconBubbleAnimator) {
        mShowIconBubbleAnimator = showIconBubbleAnimator;
        mShowIconBubbleAnimator.setOnShowHideBubbleCallback(this);
    }

    /**
     * The item is dereferenced for its action text, so it must be non-null with a message action.
     * Mode 1 is set before the animator starts, and nothing happens without an animator except
     * storing the item.
     */
    public void showBubble(MsgItem msgItem) {
        mMsgItem = msgItem;
        if (mShowIconBubbleAnimator != null) {
            mCurrentMode = 1;
            mShowIconBubbleAnimator.showBubbleAndMsg(this, msgItem.getMsgAction().getText());
        }
    }

    /**
     * Delegates to the animator's clearAnimator; mode and text are reset only when the animator
     * reports onBubbleHideCompleted.
     */
    public void hideBubble() {
        if (mShowIconBubbleAnimator != null) {
            mShowIconBubbleAnimator.clearAnimator(this);
        }
    }

    /**
     * Collapses the text to zero width so it neither shows nor takes up room while the bubble
     * animates.
     */
    @Override
    public void onBubbleShowStart() {
        mCurrentMode = 3;
        ViewGroup.LayoutParams tvParams = mTvIconViewMsg.getLayoutParams();
        tvParams.width = 0;
        mTvIconViewMsg.setLayoutParams(tvParams);
    }

    /**
     * Mode 2 makes onDraw use the widths pushed through onBubbleStretchingOrShrinking instead of
     * the layout params.
     */
    @Override
    public void onBubbleStretchOrShrinkStart() {
        mCurrentMode = 2;
        ViewGroup.LayoutParams tvParams = mTvIconViewMsg.getLayoutParams();
        tvParams.width = 0;
        mTvIconViewMsg.setLayoutParams(tvParams);
    }

    @Override
    public void onBubbleStretchOrShrinkEnd() {
        mCurrentMode = 3;
    }

    /**
     * Stores the animated width and invalidates, so the next onDraw in mode 2 paints the
     * background at that width.
     */
    @Override
    public void onBubbleStretchingOrShrinking(int width) {
        mCurrentBubbleWidth = width;
        invalidate();
    }

    /**
     * If a hide is already pending, the earlier 2-second countdown stands and the text stays
     * collapsed. Otherwise the text returns to WRAP_CONTENT and the auto-hide is scheduled 2000 ms
     * out.
     */
    @Override
    public void onBubbleShowCompleted() {
        mCurrentMode = 1;
        if (mUiHandler.hasMessages(HIDE_BUBBLE_TASK)) {
            return;
        }
        ViewGroup.LayoutParams tvParams = mTvIconViewMsg.getLayoutParams();
        tvParams.width = LayoutParams.WRAP_CONTENT;
        mTvIconViewMsg.setLayoutParams(tvParams);
        mUiHandler.sendEmptyMessageDelayed(HIDE_BUBBLE_TASK, 2000L);
    }

    /**
     * Clearing the text keeps a stale message from appearing when the bubble shows again.
     */
    @Override
    public void onBubbleHideCompleted() {
        mCurrentMode = 0;
        mTvIconViewMsg.setText("");
    }

    /**
     * Builds app and SDK dimensions plus the bubble's message type, then sends a close-click event
     * with the login record's platform and open id and the current time.
     */
    private void reportBubbleCloseEvent() {
        if (mMsgItem == null) {
            return;
        }
        Map<String, String> dimMap = new HashMap<>();
        dimMap.put("app_name", PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()));
        dimMap.put("media_type", YSDKSystem.getInstance().getAppPkgName());
        dimMap.put("media_version", PackageUtils.getAppVersionName(YSDKSystem.getInstance().getApplicationContext()));
        dimMap.put("media_channel", YSDKSystem.getInstance().getChannelId());
        dimMap.put("log_version", YSDKSystem.getInstance().getVersion());
        dimMap.put("bubbleType", Integer.toString(mMsgItem.getMessageType()));
        UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Bubble_Click_For_Close", 0, "bubble show",
                loginRecord.platform, loginRecord.open_id, dimMap, System.currentTimeMillis(),
                true);
    }
}
