/*
 * Runs a draggable floating icon and its expandable side menu as separate windows added through
 * the activity's WindowManager. Touch callbacks from the icon's touch strategy move one shared
 * LayoutParams object, snap the icon to a screen edge on release, and save the position per
 * logged-in open_id. Clicking the icon plays a short spin, then hides the icon and shows the menu
 * over a full-screen transparent view. That view either closes an open H5 browser or folds the
 * menu back into the icon. The icon view is built lazily by initIconView, and closeAllView tears
 * everything down and clears the singleton so the next getInstance starts fresh.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuBG;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.HideIconViewAnimatorImpl;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IHideIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconCloseView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewBubbleWrapper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategyFactory;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.ShowHideIconBubbleAnimatorImpl;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Lazily created singleton. Most state lives in instance fields, so a call to getInstance after
 * closeAllView yields a manager with fresh views and params.
 */
public class IconManager {

    private static final String TAG = "YSDK MyWindowManager";
    /**
     * 浮层记录显示时间
     */
    private static long mFloatShowTime = -1;
    /**
     * URL参数
     * gameScreenDir：游戏横竖屏
     */
    private static final String URL_PARA_GAME_SCREEN_DIR = "gameScreenDir";
    /**
     * Query keys that loadUrlInH5 joins with "=" and "&" and merges into every URL opened in the
     * float menu's browser.
     */
    private static final String URL_PARA_ICON_VERSION = "version";
    private static final String URL_PARA_PKG_NAME = "pkgname";
    private static final String URL_PARA_YSDK_VERSION = "YSDKVersion";
    /**
     * 应用宝上报参数
     */
    private static final String URL_PARA_MYAPP_REPORT_ID = "scene";
    private static final String URL_PARA_MYAPP_REPORT_ID_VALUE = "20180701";
    /**
     * In dp, converted with dip2px when no usable stored y exists. At density 3 this gives 276 px.
     */
    private static final int DEFAULT_FLOATING_BALL_LOCATION_Y = 92;

    /**
     * Created by initIconView, either as a plain IconView or as a bubble wrapper around one. Set
     * back to null by closeAllView.
     */
    private IconViewInterface mIconView;
    /**
     * Full-screen transparent view placed under the float menu. It is created on the first
     * showFloatWindow, so it can still be null while the icon is only being dragged.
     */
    private View mEmptyCloseButton;

    /**
     * Built in the constructor, so it exists before any icon is shown. closeAllView sets it to
     * null.
     */
    private FloatMenuView mFloatMenuView;
    /**
     * Full-screen drop target added while the icon is dragged. Its isInRange result decides
     * whether a release hides the icon.
     */
    private FloatMenuBG mBackGround;

    /**
     * Taken from the current activity on first use and then reused.
     */
    private WindowManager mWindowManager;

    /**
     * The one LayoutParams object shared by the icon window, the hide animator and the bubble
     * animator. Methods change it in place and never replace it.
     */
    private WindowManager.LayoutParams mIconWindowParams;

    /**
     * YSDKWebBrowser展示层
     */
    private YSDKWebBrowser mH5SampleView;
    /**
     * 记录浮层ICON 按下时候的位置
     * 点击遮罩使用
     */
    private Point mDownLocation = new Point();

    /**
     * Shows the "no more tips" prompt after the icon is dropped on the close area. Its callbacks
     * land in mIconCloseTipClickCallback.
     */
    private IconCloseView mIconCloseView;

    /**
     * Built in initIconView. It clamps points to the usable screen and supplies the screen rect
     * used for edge detection.
     */
    private IconViewTouchStrategy mIconViewTouchStrategy;
    private YSDKThreadManager mThreadManager;
    // 默认大小
    private int mBubbleSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getPluginContext(), 44);
    /**
     * IconView 触屏事件回调
     */
    private IconViewTouchStrategy.IconViewTouchCallback mIconViewTouchCallback =
            new IconViewTouchStrategy.IconViewTouchCallback() {
                // Stores the window position at the moment of the press. This point is later the
                // "before" value of the move report, the restore target if the close prompt is
                // cancelled, and the position used by resetAndShowIconWindow.
                @Override
                public void onTouchDown() {
                    if (mIconView != null) {
                        WindowManager.LayoutParams layoutParams = getIconViewLayoutParams();
                        mDownLocation.x = layoutParams.x;
                        mDownLocation.y = layoutParams.y;
                    }
                }

                // While dragging, only the window is moved; nothing is saved. The drop background
                // and the empty close button are added on each move, and changeVisibility ignores
                // repeats.
                @Override
                public void onTouchMove(int x, int y) {
                    updateIconViewLocation(x, y);
                    updateFloatMenuBg(x, y);
                }

                @Override
                public void onTouchUp(int x, int y, int direction) {
                    // A release landing inside the background's close range hides the icon and
                    // asks about hiding it for good. Any other release snaps the icon to the edge
                    // given by direction. Both paths report the move and remove the drop
                    // background.
                    if (mIconView == null) {
                        return;
                    }
                    mIconView.clearViewAnimation();
                    //如果是关闭按钮范围 则
                    if (mBackGround.isInRange(x, y)) {
                        hideIconWindow();
                        //显示不再提示窗口
                        mIconCloseView.showNoMoreTipsWindow();
                    } else {
                        moveToEdge(direction);
                    }
                    // 动作抬起 则上报ICON 被拖动的位置
                    reportIconMoveEvent();
                    changeVisibility(mBackGround, false);
                }

                // Clears the drag animation and removes the drop background without moving or
                // saving the icon.
                @Override
                public void onCancel() {
                    mIconView.clearViewAnimation();
                    changeVisibility(mBackGround, false);
                }

                // Ignores a click while the view's own animation is still running, so a fast
                // double tap does not open the menu twice.
                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "onClick");
                    //防止重复点击
                    if (v.getAnimation() != null && v.getAnimation().hasStarted()) {
                        return;
                    }
                    // Stops any pending half-hide, restores the full icon size if the mode needs
                    // it, and clears the "new" flag before the spin starts.
                    hideIconViewAnimator.clearAnimator(mIconView.getIconView());
                    handleIconViewSizeByMode();
                    FloatMenu.getMenuInstance().setIconIsNew(false);
                    // One reverse turn from 359 to 0 degrees around the icon's centre, lasting 300
                    // ms. The menu opens only when the animation ends.
                    RotateAnimation animation = new RotateAnimation(359f,
                            0f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setRepeatCount(0);
                    animation.setDuration(300);
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Goes through getInstance rather than the enclosing instance, so it
                            // acts on whatever manager is current when the animation ends.
                            IconManager.getInstance().hideIconWindow();
                            IconManager.getInstance().showFloatWindow();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    v.setAnimation(animation);
                    v.startAnimation(animation);
                    if (mIconView != null) {
                        IconModuleStat.reportIconEvent("YSDK_Icon_CLICK_ICON", 0, "onClick", null, StatConstants.EventType.Click, "icon");
                    }
                }
            };

    /**
     * 关闭提示弹框的消失回调
     */
    private IconCloseView.OnIconCloseTipClickCallback mIconCloseTipClickCallback = new IconCloseView.OnIconCloseTipClickCallback() {
        // Choosing close only hides the icon window. The icon stays attached and can be shown
        // again later.
        @Override
        public void onCloseClick() {
            hideIconWindow();
        }

        // Cancelling the close brings the icon back to where the drag began. Animations are
        // cleared and the view made visible first, because updateIconViewLocation ignores icons
        // that are not visible.
        @Override
        public void onNoCloseClick() {
            mIconView.clearIconLayoutAnimation();
            mIconView.clearViewAnimation();
            mIconView.getIconView().setVisibility(View.VISIBLE);
            // 校正位置
            mIconViewTouchStrategy.correctLocation(mIconView.getIconView(), mDownLocation);
            updateIconViewLocation(mDownLocation.x, mDownLocation.y, true, false);
        }
    };

    // 隐藏动画实现
    private IHideIconViewAnimator hideIconViewAnimator;

    // 是否已经初始化
    private boolean mIsIconViewInit;


    /**
     * volatile so that the double-checked locking in getInstance never publishes a half-built
     * manager.
     */
    private static volatile IconManager instance = null;

    /**
     * Menu and drop background are built right away. The icon view waits for initIconView because
     * its type depends on config.
     */
    private IconManager() {
        this.mThreadManager = YSDKThreadManager.getInstance();
        this.mFloatMenuView = new FloatMenuView(YSDKSystem.getInstance().getPluginContext());
        this.mBackGround = new FloatMenuBG(YSDKSystem.getInstance().getPluginContext());
    }

    /**
     * Double-checked locking, so the class lock is taken only while instance is still null.
     */
    public static IconManager getInstance() {
        if (instance == null) {
            synchronized (IconManager.class) {
                if (instance == null) {
                    instance = new IconManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化 IconView
     */
    private void initIconView() {
        // Runs once per manager. Only closeAllView resets the flag, so every other public entry
        // point can call this without checking first.
        if (mIsIconViewInit) {
            //已经初始化则直接返回
            return;
        }
        // 初始化IconView触摸拖动类
        this.mIconViewTouchStrategy = IconViewTouchStrategyFactory.getCommonTouchStrategy(YSDKSystem.getInstance(),
                mIconViewTouchCallback);
        // 是否支持刘海屏
        this.mIconViewTouchStrategy.setAppNotchSupport(sIsSupportNotch);
        // 初始化IconViewClose视图
        this.mIconCloseView = new IconCloseView(YSDKSystem.getInstance().getPluginContext(), mIconCloseTipClickCallback);
        // 通过配置初始化IconView,如果配置是false，初始化IconView,如果配置true,初始化带气泡样式的IconView。
        if (Config.readConfig("YSDK_ICON_BUBBLE", "false").equals("true")) {
            // Bubble mode wraps a normal IconView, and both variants share the same touch
            // strategy.
            this.mIconView = new IconViewBubbleWrapper(YSDKSystem.getInstance().getPluginContext(), new IconView(YSDKSystem.getInstance().getPluginContext(), mIconViewTouchStrategy));
        } else {
            this.mIconView = new IconView(YSDKSystem.getInstance().getPluginContext(), mIconViewTouchStrategy);
        }
        // mIconView must already be assigned at this point. The first getIconViewLayoutParams call
        // builds the shared params from the icon's layout width and height.
        if (mIconView instanceof IconViewBubbleWrapper) {
            // 初始化气泡提示动画
            ShowHideIconBubbleAnimatorImpl showIconBubbleAnimator = new ShowHideIconBubbleAnimatorImpl(getIconViewLayoutParams());
            ((IconViewBubbleWrapper) mIconView).setShowIconBubbleAnimator(showIconBubbleAnimator);
        }
        // 初始化隐藏动画
        HideIconViewAnimatorImpl hideAnimatorImpl = new HideIconViewAnimatorImpl(getIconViewLayoutParams());
        // Both animators get the same shared params object, so their changes land on the window
        // that the manager moves.
        this.hideIconViewAnimator = hideAnimatorImpl;
        this.mIconView.setHideIconViewAnimator(hideAnimatorImpl);

        // Set only after every part above has been built.
        this.mIsIconViewInit = true;
    }

    /**
     * Called on every drag move. It adds the drop background and highlights it when (x, y) falls
     * in its close range.
     */
    private void updateFloatMenuBg(int x, int y) {
        if (null == this.mBackGround) {
            return;
        }
        changeVisibility(mBackGround, true);
        this.mBackGround.changeFocus(this.mBackGround.isInRange(x, y));
        changeVisibility(mEmptyCloseButton, true);
    }

    /**
     * Positions are written as "{x,y}"; for example, a drag from (0,300) to (948,300) reports
     * "{0,300}" and "{948,300}". The window params are read after the snap, so "after" is the
     * final position.
     */
    private Map<String, String> getMoveEventMap() {
        Map<String, String> map = new HashMap<>();
        map.put("iconPrePosition", "{" + mDownLocation.x + "," + mDownLocation.y + "}");
        WindowManager.LayoutParams params = getIconViewLayoutParams();
        map.put("iconAftPosition", "{" + params.x + "," + params.y + "}");
        return map;
    }

    /**
     * 上报 ICON 位置移动
     */
    private void reportIconMoveEvent() {
        // Sent with device info and the current time in milliseconds.
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Icon_Move_Icon", 0, "icon move",
                getMoveEventMap(), System.currentTimeMillis(), true);
    }

    /**
     * direction 1 snaps right, 2 snaps to the top, 3 snaps to the nearer side, and anything else
     * snaps left. Each case also decides whether the icon should then half-hide.
     */
    private void moveToEdge(int direction) {
        Logger.d(TAG, "edge " + direction);
        if (mIconView != null) {
            //防止万一这里不能被真实拖动触发，double check
            mIconView.getIconView().setAlpha(1f);
            int parentWidth = ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());
            int navigationBarHeight = ViewUtils.getNavigationBarHeight(YSDKSystem.getInstance().getActivity());
            // 默认x，y不变
            int x = mIconWindowParams.x;
            int y = mIconWindowParams.y;
            // 是否需要隐藏
            boolean needHide;
            switch (direction) {
                // Right edge: the icon hides unless it already sat within 90 px of the right side.
                // The target x leaves room for the icon width and the navigation bar.
                case 1:
                    needHide = x < parentWidth - 90;
                    x = parentWidth - mIconView.getIconView().getWidth() - navigationBarHeight;
                    break;
                case 2:
                    needHide = y > 90;
                    y = 0;
                    break;
                // Nearer side: with a 1080 px screen and a 132 px icon, x=700 gives 700-66=634 >
                // 540, so the icon goes right; x=300 gives 234, so it goes left. This case always
                // hides.
                case 3:
                    if (x - mIconView.getIconView().getWidth() / 2 > parentWidth / 2) {
                        x = parentWidth - mIconView.getIconView().getWidth() - navigationBarHeight;
                    } else {
                        x = 0;
                    }
                    needHide = true;
                    break;
                // Left edge, also used for direction 0: the icon hides unless it was already
                // within 90 px of the left side.
                default:
                    needHide = x > 90;
                    x = 0;
                    break;
            }
            // The target is clamped by the touch strategy before use, so notch or bar insets can
            // move it off the raw edge.
            Point point = new Point(x, y);
            mIconViewTouchStrategy.correctLocation(mIconView.getIconView(), point);
            x = point.x;
            y = point.y;
            // updateIconViewLocation does nothing for a view that is not visible, so the icon is
            // made visible before moving it.
            if (mIconView.getIconView().getVisibility() != View.VISIBLE) {
                mIconView.getIconView().setVisibility(View.VISIBLE);
            }
            // Saves the snapped position and uses the force-hide flags, so the window may then
            // slide partly past the screen edge.
            updateIconViewLocation(x, y, true, true);
            boolean isIconNew = FloatMenu.getMenuInstance().getIconIsNew();
            mIconView.updateViewContent(isIconNew);
            // 是否需要隐藏ICON
            needHide |= handleIconViewSizeByMode();
            mIconView.startHideIcon(needHide, mIconView);
        }
    }

    /**
     * @return 是否有处理
     */
    private boolean handleIconViewSizeByMode() {
        // For any mode other than 0, sizes both the window params and the view's own params to the
        // icon's layout size and applies them. It returns true only when it changed something.
        boolean hasDone = false;
        if (this.mIconView.getCurrentIconViewMode() != 0) {
            //获取layout参数
            WindowManager.LayoutParams param = getIconViewLayoutParams();
            param.width = mIconView.getLayoutViewWidth();
            param.height = mIconView.getLayoutViewHeight();
            // 修改View大小
            ViewGroup.LayoutParams layoutParams = mIconView.getIconView().getLayoutParams();
            layoutParams.width = mIconView.getLayoutViewWidth();
            layoutParams.height = mIconView.getLayoutViewHeight();
            mIconView.getIconView().setLayoutParams(layoutParams);
            getWindowManager().updateViewLayout(mIconView.getIconView(), param);
            hasDone = true;
        }
        return hasDone;
    }

    /**
     * 动态更新Icon坐标
     *
     * @param x X坐标
     * @param y Y坐标
     */
    private void updateIconViewLocation(int x, int y) {
        // Used during drags: the position is applied but not saved, and normal flags are kept.
        updateIconViewLocation(x, y, false, false);
    }

    /**
     * 动态更新Icon位置及存储坐标
     *
     * @param x                   X坐标
     * @param y                   Y坐标
     * @param isStoreLocation     是否存储Icon位置
     * @param isForceHideIconView 是否强制隐藏
     */
    private void updateIconViewLocation(int x, int y, boolean isStoreLocation, boolean isForceHideIconView) {
        // A hidden (GONE) icon keeps its old window position; the call is silently skipped.
        if (mIconView != null && mIconView.getIconView().getVisibility() == View.VISIBLE) {
            // 设置坐标信息
            final WindowManager.LayoutParams layoutParams = getIconViewLayoutParams();
            layoutParams.x = x;
            layoutParams.y = y;
            // The flag values are written whole, so switching between the two modes replaces every
            // other flag set earlier.
            if (isForceHideIconView) {
                // 强制隐藏时，额外允许窗口超出屏幕边界
                layoutParams.flags = 552;
            } else {
                // 非强制隐藏时，不获取焦点且不拦截窗口外的触摸事件
                layoutParams.flags = 40;
            }
            // The edge is taken from the new coordinates before the window moves, then handed to
            // the view after the update.
            int newEdge = getIconViewEdgeByLocation(layoutParams.x, layoutParams.y);
            getWindowManager().updateViewLayout(mIconView.getIconView(), layoutParams);
            mIconView.setEdge(newEdge);
            // 如果需要，存储Icon坐标
            if (isStoreLocation) {
                // Stored per open_id, so every account gets its own icon position on the next
                // getIconViewLayoutParams.
                IconViewStorageHelper.updateIconViewLocation(UserApi.getInstance().getLoginRecord().open_id, layoutParams.x, layoutParams.y);
            }
        }
    }

    /**
     * 重置并显示 IconView
     */
    public void resetAndShowIconWindow() {
        // Returns the icon to its default 44 dp size at the last pressed position. It writes
        // mIconWindowParams directly, so that object must already exist, as it does after the icon
        // has been initialized.
        mIconWindowParams.width = mBubbleSourceSize;
        mIconWindowParams.height = mBubbleSourceSize;
        mIconWindowParams.x = mDownLocation.x;
        mIconWindowParams.y = mDownLocation.y;
        showIconWindow(null);
    }

    /**
     * synchronized so that parallel calls cannot both add the icon view to the window manager.
     */
    public synchronized void showIconWindow(String iconUrl) {
        Logger.d(TAG, "showIconWindow");
        // Initialization comes before the config checks, so the views exist even when the icon is
        // not allowed to show.
        initIconView();
        //定义图标布局结构
        if (!FloatMenu.getMenuInstance().isIconCanBeShowed()) {
            Logger.d(TAG, "icon can't be showed by config ");
            return;
        }
        // 判断沙盒控制情况
        if (!FloatMenu.getMenuInstance().isSandboxIconCanBeShowed()) {
            Logger.d(TAG, "icon can't be showed by sandbox config ");
            return;
        }
        /* Layout Icon View */
        WindowManager.LayoutParams paramBG = getBasicWindowManagerLayoutParams();
        paramBG.width = WindowManager.LayoutParams.MATCH_PARENT;
        paramBG.height = WindowManager.LayoutParams.MATCH_PARENT;
        mBackGround.setLayoutParams(paramBG);
        mBackGround.isAdded = true;
        // 获取 layoutParams
        WindowManager.LayoutParams layoutParams = getIconViewLayoutParams();
        Point newPos = new Point(layoutParams.x, layoutParams.y);
        iconViewLocationInitCorrect(newPos);
        layoutParams.x = newPos.x;
        layoutParams.y = newPos.y;

        mIconView.getIconView().setLayoutParams(layoutParams);
        //获取 Icon 的边界
        int edge = this.getIconViewEdgeByLocation(layoutParams.x, layoutParams.y);
        // A view that already has a parent is updated in place; adding it a second time is
        // avoided.
        if (mIconView.getIconView().getParent() != null) {
            getWindowManager().updateViewLayout(mIconView.getIconView(), layoutParams);
        } else {
            getWindowManager().addView(mIconView.getIconView(), layoutParams);
        }
        // 设置 边界
        mIconView.setEdge(edge);
        // 更新 Icon 图像
        this.updateIconImage(iconUrl);
        boolean isIconNew = FloatMenu.getMenuInstance().getIconIsNew();
        // 更新 ICON 信息
        mIconView.updateViewContent(isIconNew);
        //显示
        mIconView.getIconView().setVisibility(View.VISIBLE);

        // A fresh show always begins with a shadow effect followed by the half-hide.
        mIconView.startShadowIcon();
        // 启动Icon隐藏效果
        mIconView.startHideIcon(true, mIconView);

        IconModuleStat.reportIconEvent("YSDK_Icon_SHOW_ICON", 0, "showIconWindow", null, StatConstants.EventType.Show, "icon");
    }

    /**
     * Built once and then reused. Later changes to stored coordinates are not read again while
     * this object exists.
     */
    private WindowManager.LayoutParams getIconViewLayoutParams() {
        if (mIconWindowParams != null) {
            return mIconWindowParams;
        }
        mIconWindowParams = getBasicWindowManagerLayoutParams();
        mIconWindowParams.width = mIconView.getLayoutViewWidth();
        mIconWindowParams.height = mIconView.getLayoutViewHeight();
        // 从本地读取位置信息，并设置初始位置
        // 读取不到存储的 Y 值时使用默认值
        int x = IconViewStorageHelper.getLocationXFromStorage(UserApi.getInstance().getLoginRecord().open_id);
        int y = IconViewStorageHelper.getLocationYFromStorage(UserApi.getInstance().getLoginRecord().open_id);
        // 数值异常情况,y的值不会为0
        if (y <= 0) {
            y = ViewUtils.dip2px(YSDKSystem.getInstance().getPluginContext(), DEFAULT_FLOATING_BALL_LOCATION_Y);
        }
        Point newLocation = new Point(x, y);
        mIconWindowParams.x = newLocation.x;
        mIconWindowParams.y = newLocation.y;
        Logger.d(TAG, "init x : " + newLocation.x + " , y : " + newLocation.y +
                " , locationXFromStorage : " + x + " , locationYFromStorage : " + y);
        // Starts with the normal, non-forced flags.
        mIconWindowParams.flags = 40;
        return mIconWindowParams;
    }

    /**
     * Clamps the point in place to [0, screen - icon size]; for example, x=1000 on a 1080 px
     * window with a 132 px icon becomes 948.
     */
    private void iconViewLocationInitCorrect(Point newLocation) {
        int screenWidth = ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());
        int screenHeight = ViewUtils.getScreenWindowHeight(YSDKSystem.getInstance().getActivity());
        if (newLocation.x < 0) {
            newLocation.x = 0;
        }
        if (newLocation.y < 0) {
            newLocation.y = 0;
        }
        if (newLocation.x > screenWidth - mIconView.getLayoutViewWidth()) {
            newLocation.x = screenWidth - mIconView.getLayoutViewWidth();
        }
        if (newLocation.y > screenHeight - mIconView.getLayoutViewHeight()) {
            newLocation.y = screenHeight - mIconView.getLayoutViewHeight();
        }
    }

    /**
     * Downloads the image on a worker thread and passes the decoded bitmap to the icon. A decode
     * that returns null changes nothing.
     */
    private void updateIconImage(final String iconURL) {
        if (TextUtils.isEmpty(iconURL)) {
            Logger.e(TAG, "Icon URL is Empty can`t update");
            return;
        }
        initIconView();
        if (TextUtils.isEmpty(iconURL)) {
            return;
        }
        // The network read stays on a worker thread from the shared thread manager, never on the
        // caller's thread.
        mThreadManager.start(new Runnable() {
            @Override
            public void run() {
                try {
                    // 转化为数据流
                    URL url = new URL(iconURL);
                    InputStream is = url.openStream();
                    // 通过数据流获取 bitmap
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    // 更新图片
                    if (null != bitmap) {
                        // mIconView is read again when the download finishes, because closeAllView
                        // may have cleared it in the meantime.
                        if (null != IconManager.this.mIconView) {
                            IconManager.this.mIconView.updateIconImage(bitmap);
                        }
                    }

                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        });
    }

    /**
     * Refreshes the red-dot state from the menu's "new" flag. Because of initIconView this builds
     * the icon view if needed, but it never adds it to the window.
     */
    public void updateIconViewRedPoint() {
        initIconView();
        if (null != this.mIconView) {
            Log.d(IconRedPointManager.TAG, "Icon notifyStateChange updateViewRed point");
            boolean iconIsNew = FloatMenu.getMenuInstance().getIconIsNew();
            mIconView.updateViewContent(iconIsNew);
        } else {
            Log.d(IconRedPointManager.TAG, "Icon notifyStateChange has no Icon to be show");
        }

    }

    /**
     * Only sets the icon GONE. The window stays attached, so showIconWindow later updates it
     * instead of adding it again.
     */
    public void hideIconWindow() {
        Logger.d(TAG, "hideIconWindow");
        if (mIconView != null) {
            mIconView.getIconView().setVisibility(View.GONE);
        }
    }

    /**
     * The same config and sandbox checks as showIconWindow apply. If either fails, the menu, the
     * close view and the report are all skipped.
     */
    public void showFloatWindow() {
        Logger.d(TAG, "showFloatWindow");
        if (!FloatMenu.getMenuInstance().isIconCanBeShowed()) {
            Logger.d(TAG, "float menu can't be showed by config ");
            return;
        }
        // 判断沙盒控制情况
        if (!FloatMenu.getMenuInstance().isSandboxIconCanBeShowed()) {
            Logger.d(TAG, "float menu can't be showed by sandbox config ");
            return;
        }
        initIconView();
        this.mFloatMenuView.updateViewContent();

        WindowManager.LayoutParams param = getBasicWindowManagerLayoutParams();
        param.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Uses the same flag value as a force-hidden icon, so the menu window may extend past the
        // screen edge.
        param.flags = 552;
        //展示左侧浮动关闭界面
        {
            // The origin is corrected as the menu's top-left, and the notch adjustment then uses
            // it. The gravity set after this replaces the top-left gravity from the basic params,
            // so the menu is centred vertically on the start side.
            Point point = new Point(0, 0);
            mIconViewTouchStrategy.forceCorrectLocation(mFloatMenuView, point);
            Logger.d(TAG, point.toString());
            // 图层适配涉及刘海屏时
            mFloatMenuView.adjustNotchIfExist(param, point);
            param.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            mFloatMenuView.setLayoutParams(param);
            // 显示浮层
            mFloatMenuView.showView(true);

        }
        // Start time for the show-duration report. It is static, so it is shared across manager
        // instances.
        mFloatShowTime = System.currentTimeMillis();
        // Created and wired once. Later calls only make it visible and add it again.
        if (this.mEmptyCloseButton == null) {
            mEmptyCloseButton = new View(YSDKSystem.getInstance().getPluginContext());
            // 网页展示时 浮层设置空白区域点击监听事件
            this.mEmptyCloseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Logger.d(TAG, "empty close button click");
                    // With an H5 page open, a tap outside closes only the browser and the menu's
                    // page state, and the menu stays. With no page open, the same tap collapses
                    // the menu back into the icon.
                    if (mH5SampleView != null) {
                        //然后关闭网络层
                        mH5SampleView.closeFromOuter();
                        // 通知icon 关闭事件
                        mFloatMenuView.onFloatMenuClose();
                        HashMap<String, String> params = new HashMap<>();
                        // The duration is reported at most once per show. mFloatShowTime is reset
                        // to -1 so a second tap sends the event without it.
                        if (mFloatShowTime > 0) {
                            params.put("showDuration", String.valueOf(System.currentTimeMillis() - mFloatShowTime));
                            mFloatShowTime = -1;
                        }
                        IconModuleStat.reportIconEvent("YSDK_Icon_FLOAT_WINDOW_DURATION", 0,
                                "floatWindowDuration", params, StatConstants.EventType.Click, "floatWindow");
                    } else {
                        //移除 float menu 展示icon
                        IconManager.this.hideFloatWindow();
                        IconManager.this.showIconWindow(null);
                    }
                }
            });
        }
        mEmptyCloseButton.setVisibility(View.VISIBLE);
        /* Layout Balnk close button */
        WindowManager.LayoutParams param2 = getBasicWindowManagerLayoutParams();
        param2.width = WindowManager.LayoutParams.MATCH_PARENT;
        param2.height = WindowManager.LayoutParams.MATCH_PARENT;
        mEmptyCloseButton.setLayoutParams(param2);

        // The close view is added before the menu, so it is attached first.
        mFloatMenuView.hasBenAdded = true;
        changeVisibility(mEmptyCloseButton, true);
        changeVisibility(mFloatMenuView, true);
        // A new page-view id for each show: a random UUID with dashes removed, giving 32 hex
        // characters.
        String random_ysdk_pv_id = UUID.randomUUID().toString().replace("-", "");
        final String page_id = "1";
        IconModuleStat.IconEventParams tmpParams =
                new IconModuleStat.IconEventParams();
        tmpParams.setEventName("YSDK_Icon_FLOAT_SHOW");
        tmpParams.setFlag(0);
        tmpParams.setRetDetail("showFloatWindow");
        tmpParams.setPageType(StatConstants.PageType.FloatWindow);
        tmpParams.setPageId(page_id);
        tmpParams.setPvId(random_ysdk_pv_id);
        tmpParams.setEventType(StatConstants.EventType.Show);
        tmpParams.setEventTarget("floatWindow");
        IconModuleStat.reportIconPageEvent(tmpParams);

    }

    /**
     * Removes both the menu and the close view from the window manager. The icon itself is not
     * touched.
     */
    public void hideFloatWindow() {
        Logger.d(TAG, "hideFloatWindow");
        if (null != mFloatMenuView) {
            changeVisibility(mFloatMenuView, false);
        }
        if (null != this.mEmptyCloseButton) {
            this.mEmptyCloseButton.setVisibility(View.GONE);
            changeVisibility(mEmptyCloseButton, false);
        }
    }

    /**
     * Idempotent. The parent decides whether add or remove is needed, null views are ignored, and
     * window manager errors are logged rather than thrown.
     */
    public void changeVisibility(View view, boolean value) {
        if (null == view) {
            return;
        }
        try {
            if (value) {
                if (view.getParent() == null) {
                    getWindowManager().addView(view, view.getLayoutParams());
                }
            } else {
                if (view.getParent() != null) {
                    getWindowManager().removeView(view);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * 使用WEB 打开页面
     *
     * @param jumpURL 跳转的目标URL
     * @return 展示页面的浏览器，URL 为空时返回 null
     */
    public YSDKWebBrowser loadUrlInH5(String jumpURL) {
        // Returns null for an empty URL before any browser work is done.
        Logger.d(TAG, "loadUrlInH5Async");
        // url 为空则直接返回
        if (YSDKTextUtils.ckIsEmpty(jumpURL)) {
            Logger.e(TAG, "jumpUrl is null");
            return null;
        }

        // Builds a new browser instance on every call.
        initH5Para();
        // Produces a query such as "version=…&pkgname=…&gameScreenDir=…&scene=…&YSDKVersion=…",
        // which is then merged into jumpURL.
        StringBuffer buffer = new StringBuffer();
        buffer.append(URL_PARA_ICON_VERSION)
                .append("=")
                .append(IconApiImpl.getInstance().getIconVersion())
                .append("&")
                .append(URL_PARA_PKG_NAME)
                .append("=")
                .append(YSDKSystem.getInstance().getPluginContext().getPackageName())
                .append("&")
                .append(URL_PARA_GAME_SCREEN_DIR)
                .append("=")
                .append(YSDKSystem.getInstance().getGameScreenDir().val())
                .append("&")
                .append(URL_PARA_MYAPP_REPORT_ID)
                .append("=")
                .append(URL_PARA_MYAPP_REPORT_ID_VALUE)
                .append("&")
                .append(URL_PARA_YSDK_VERSION)
                .append("=")
                .append(YSDKSystem.getInstance().getVersion());
        //拼接 URL
        jumpURL = YSDKURLUtils.marge(jumpURL, buffer.toString());
        //加载URL
        mH5SampleView.loadURL(jumpURL);
        // The browser is made visible right after loading starts, without waiting for the page to
        // finish.
        mH5SampleView.setVisibility(View.VISIBLE);
        return mH5SampleView;
    }

    /**
     * Like loadUrlInH5, this first builds a new browser instance and then shows it in error or
     * normal state.
     */
    public void showErrorPage(boolean showError) {
        initH5Para();
        mH5SampleView.showErrorPage(showError);
        mH5SampleView.setVisibility(View.VISIBLE);
    }

    /**
     * Sizes the embedded browser as percentages of the screen. Example: a 200 px menu on a 1080 px
     * wide screen gives 100 - 400*100/1080 ≈ 62.96 % width.
     */
    private void initH5Para() {
        initIconView();
        initIconView();
        //float 浮动菜单的宽度
        int float_width = mFloatMenuView.getWidth();

        int screenDistrictHeight = 0;
        //非竖屏时，浮层webview 的顶部距离为0
        if (DeviceUtils.getOrientation(YSDKSystem.getInstance().getActivity()) != Configuration.ORIENTATION_PORTRAIT) {
            // Outside portrait the browser starts at the top, so its height ratio is 100 %.
            screenDistrictHeight = 0;
        } else {
            // In portrait the top offset is the corrected y of the point (0,0) for the icon. An
            // offset of 80 px on a 1920 px screen gives 100 - 8000/1920 ≈ 95.83 % height.
            Point curPos = new Point(0, 0);
            mIconViewTouchStrategy.forceCorrectLocation(mIconView.getIconView(), curPos);
            screenDistrictHeight = curPos.y;
        }
        // 设置WEB 的宽度 = 屏幕宽度- 2*浮层宽度
        float widthRatio = 100f - (float_width * 2 * 100f) / ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());
        // 设置WEB 里面的高度 = 屏幕高度 - screenDistrictHeight
        float heightRatio = 100f - (screenDistrictHeight * 100f) / ViewUtils.getScreenWindowHeight(YSDKSystem.getInstance().getActivity());
        mH5SampleView = YSDKWebBrowserManager.getInstance(1,
                YSDKSystem.getInstance().getActivity(),
                widthRatio,
                heightRatio);
        mH5SampleView.setScene(YSDKWebBrowser.BrowserScene.FLOAT_MENU);

        // Closing the browser from inside removes it, folds the menu, and shows the icon again, in
        // that order.
        mH5SampleView.regOnBrowserStateChangeListener(new YSDKWebBrowser.OnBrowserStateChangeListener() {
            @Override
            public void onPageStart() {
            }

            @Override
            public void onPageFinish() {

            }

            @Override
            public void onClose() {
                //移除掉H5
                IconManager.this.removeH5();
                //移除掉浮层
                IconManager.this.hideFloatWindow();
                //显示icon
                IconManager.this.showIconWindow(null);
            }
        });
    }

    /**
     * 移除掉H5
     */
    public void removeH5() {
        // The listener is detached before the reference is dropped, so the old browser can no
        // longer call back into this manager.
        Logger.d(TAG, "removeH5Async");
        if (mH5SampleView != null) {
            mH5SampleView.regOnBrowserStateChangeListener(null);
            mH5SampleView = null;
        }
    }

    /**
     * Bound to the activity current at first call. A different activity later still gets this
     * cached manager.
     */
    public WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * Lifecycle hooks that only log; no view state changes here.
     */
    public void onResume() {
        Logger.d(TAG, "onResume");
    }

    public void onPause() {
        Logger.d(TAG, "onPause");
    }

    /**
     * Tears down the browser and each window view. Every removal is wrapped in try/catch because a
     * view may never have been added.
     */
    public void closeAllView() {
        Logger.d(TAG, "closeAllView");
        if (mH5SampleView != null) {
            removeH5();
            mH5SampleView = null;
        }
        if (null != mIconView) {
            mIconView.getIconView().setVisibility(View.GONE);
            mIconView.clearViewAnimation();
            try {
                getWindowManager().removeView(mIconView.getIconView());
            } catch (Exception ex) {
                //ignore
            }
            mIconView = null;
            // Reset so that initIconView builds a new icon if this manager is reused.
            mIsIconViewInit = false;
        }

        if (null != mFloatMenuView) {
            mFloatMenuView.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(mFloatMenuView);
            } catch (Exception ex) {

            }
            mFloatMenuView = null;
        }

        if (null != mBackGround) {
            mBackGround.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(mBackGround);
            } catch (Exception ex) {

            }
            mBackGround = null;
        }

        if (null != mEmptyCloseButton) {
            mEmptyCloseButton.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(mEmptyCloseButton);
            } catch (Exception ex) {

            }
            mBackGround = null;
        }

        // Clearing the singleton means the next getInstance builds a new manager with new menu and
        // background views.
        instance = null;
    }

    /**
     * Shared base for every window: panel type, translucent, and top-left gravity so that x and y
     * are pixel offsets from the top-left corner. Above API 28 the window may also extend into the
     * short-edge cutout area.
     */
    public WindowManager.LayoutParams getBasicWindowManagerLayoutParams() {
        WindowManager.LayoutParams param = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        if (Build.VERSION.SDK_INT > 28) {
            param.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        param.format = PixelFormat.TRANSLUCENT; // 背景透明。
        param.gravity = Gravity.TOP | Gravity.LEFT;
        return param;
    }

    /**
     * Returns 0 for left, 1 for right, 2 for top and 3 for bottom, matching the direction values
     * used in moveToEdge. Exact matches on an edge are tested first, and the orientation rules
     * settle all other positions.
     */
    private int getIconViewEdgeByLocation(int x, int y) {
        int parentWidth = ViewUtils.getScreenWidth(YSDKSystem.getInstance().getActivity());
        int parentHeight = ViewUtils.getScreenHeight(YSDKSystem.getInstance().getActivity());
        Rect mScreenRect = mIconViewTouchStrategy.getScreenRect();
        int orientation = DeviceUtils.getOrientation(YSDKSystem.getInstance().getActivity());
        int newEdge = 3;
        // With no screen rect, edges are tested against the full screen size; only the left edge
        // and top use <= rather than an exact match.
        if (mScreenRect == null) {
            Logger.d(TAG, "screenRect is null");
            if (x == 0) {
                newEdge = 0;
            } else if (x == parentWidth - mIconView.getIconView().getWidth()) {
                newEdge = 1;
            } else if (y <= 0) {
                newEdge = 2;
            } else if (y == parentHeight - mIconView.getIconView().getHeight()) {
                newEdge = 3;
            } else {
                newEdge = getEdgeByOrientation(orientation, x, y, parentWidth, parentHeight);
            }
            return newEdge;
        }
        /* icon 往左边移动*/
        if (x <= mScreenRect.left + mIconView.getIconView().getWidth()) {
            newEdge = 0;
            /* icon　走右边移动 */
        } else if (x == mScreenRect.right - mIconView.getIconView().getWidth()) {
            newEdge = 1;
        } else if (y <= mScreenRect.top) {
            newEdge = 2;
        } else if (y == mScreenRect.bottom - mIconView.getIconView().getHeight()) {
            newEdge = 3;
        } else {
            newEdge = getEdgeByOrientation(orientation, x, y, parentWidth, parentHeight);
        }
        return newEdge;
    }

    /**
     * In portrait, the top and bottom bands are each half the screen width tall. With 1080x1920,
     * y=400 gives 2, y=1500 gives 3, and y=900 with x=300 gives 0. Landscape does the same across
     * x with half the height, and any other orientation gives 0.
     */
    private int getEdgeByOrientation(int orientation, int x, int y, int parentWidth, int parentHeight) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                if (y < parentWidth / 2) {
                    return 2;
                } else if (y > (parentHeight - parentWidth / 2)) {
                    return 3;
                } else {
                    if (x <= parentWidth / 2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                if (x < parentHeight / 2) {
                    return 0;
                } else if (x > (parentWidth - parentHeight / 2)) {
                    return 1;
                } else {
                    if (y < parentHeight / 2) {
                        return 2;
                    } else {
                        return 3;
                    }
                }
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Static, so a value set before the icon exists, or before closeAllView, still reaches the
     * next touch strategy through initIconView.
     */
    private static boolean sIsSupportNotch;

    /**
     * Saves the flag for later touch strategies and applies it right away to the current one, if
     * there is one.
     */
    public void setNotchSupport(boolean isSupport) {
        sIsSupportNotch = isSupport;
        if (mIconViewTouchStrategy != null) {
            mIconViewTouchStrategy.setAppNotchSupport(isSupport);
        }
    }

    /**
     * 显示 Icon 气泡
     *
     * @param item 气泡消息
     */
    public void showIconBubble(MsgItem item) {
        // Only bubble-style icons show messages. The current window position is copied into
        // mDownLocation first, and mIconWindowParams must already exist for that.
        if (mIconView instanceof IconViewBubbleWrapper) {
            mDownLocation.x = mIconWindowParams.x;
            mDownLocation.y = mIconWindowParams.y;
            ((IconViewBubbleWrapper) mIconView).showBubble(item);
        }
    }
}
