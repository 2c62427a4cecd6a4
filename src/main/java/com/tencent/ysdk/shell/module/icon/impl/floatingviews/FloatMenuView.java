/*
 * Builds the sliding float menu panel: a vertical list of tabs built from the float menu's items,
 * a head icon, an optional screen-capture button and a notch spacer. updateViewContent should run
 * before showView, because it fills the list, sets mItemNum and sets needShowFirstItem so that the
 * end of the slide-in animation auto-clicks the first tab. A tab click loads that tab's jump URL
 * in the H5 page, switches the selected icons and reports stats. The time spent on the previous
 * tab is reported when the tab changes or when onFloatMenuClose runs. Taps outside the list, fast
 * left swipes and the back key all run hideView, which slides the panel out, closes the float
 * window and shows the icon again.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.framework.YSDKPlayer;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.IconModuleStat;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.share.ShareApiImpl;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class FloatMenuView extends LinearLayout implements View.OnTouchListener {
    /**
     * Fallback tab limit used when no maximum is configured; a list with this many items or more
     * is cut to this count.
     */
    public static final int DEFAULT_MAX_NUM = 10;
    private static final String UI_ID_FLOAT_WINDOW = "com_tencent_ysdk_icon_floatwindow";
    private static final String UI_ID_VERTICAL_ITEM = "com_tencent_ysdk_icon_float_view_vertical_Item";
    private static final String UI_ID_SCREEN_ICON = "com_tencent_ysdk_icon_float_view_screen_capture";
    private static final String UI_ID_XIAOXI_ICON = "com_tencent_ysdk_icon_xiaoxi_icon";
    private static final String UI_LAYOUT_VIEW = "com_tencent_ysdk_icon_float_menu_view";
    /**
     * Fling threshold in pixels per second, matching the 1000 ms unit passed to
     * computeCurrentVelocity; an up event counts as a swipe only if the last move speed is below
     * the negative of this value.
     */
    private static final float XSPEED = 100.0f;
    /**
     * Minimum horizontal travel in pixels between the down point and the last move for a swipe to
     * close the menu.
     */
    private static final float XDISMIN = 10.0f;
    private static final String UI_COLOR_RELEASE_MEMORY_RESULT_TIPS_TEXT_HIGHLIGHT_COLOR = "floating_winddow_result_text_color_highlight";
    private static final String UI_STRING_RELEASE_MEMORY_RESULT_TIPS = "floating_window_result_release_memory_tips";
    private static final long TIME_SHOW_JS_RESULT = 3000;
    @ColorInt
    private static final int MENU_BACKGROUND = Color.parseColor("#0A0B16");
    public static final String TAG = "YSDK FloatMenuView";
    /**
     * Index of the last clicked tab, set by tab clicks and by setCurrentIndex.
     */
    private int currentIndex = 0;
    private View mFloatWindow;
    private ImageView mXiaoxiIcon;
    private TextView mMScreenCapture;
    private LinearLayout mVerticalItemLayout;
    private Context mContext;

    /**
     * True while the hide animation runs; touch up and the back key do nothing during that time,
     * so hideView is not started twice.
     */
    private boolean isMenuMoving;

    /**
     * Touch-down point in view coordinates, also tested against the tab list's rect on touch up.
     */
    private int xInView;
    private int yInView;
    /**
     * Last x seen on a move; it starts equal to xInView, so a tap without movement has zero
     * travel.
     */
    private int xMove;
    /**
     * Latest x velocity in px/s from the tracker, reset to 0 on each down.
     */
    private float mSpeed;

    private VelocityTracker mVelocityTracker;
    /**
     * Number of tabs actually built, the smaller of the item count and the configured maximum;
     * getRealHeight also uses it.
     */
    private int mItemNum;
    private TextView mXiaoxiNum;
    /**
     * Set each time the list is rebuilt and cleared after the first tab is auto-clicked, so a
     * later showView without a rebuild does not click it again.
     */
    private boolean needShowFirstItem = false;
    public volatile boolean hasBenAdded = false;

    /**
     * Items and the views built from them share the same index up to mItemNum; setButtonState
     * relies on that alignment.
     */
    List<MenuItem> menuItems;
    List<MenuItemView> menuItemViews;

    /**
     * Title, start time and URL of the tab now shown, read by reportFloatTabDuration; an empty
     * name means there is nothing to report.
     */
    private String mLastShowIconName = "";
    private long mLastShowIconTime = 0;
    private String mLastShowIconUrl = "";
    /**
     * Kept for the duration report; unlike needShowFirstItem, the auto-click does not clear it.
     */
    private boolean mStatNeedShowFirstItem = false;

    // 刘海屏适配：留白view（横屏时才显示，遮住浮窗左侧的刘海屏区域）
    private View mNotchMarginView;

    /**
     * Inflates the layout into this view and then finds the children by resource name; the notch
     * spacer is inserted at index 0, so when visible it sits left of the menu.
     */
    public FloatMenuView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_VIEW), this);
        this.setOrientation(LinearLayout.HORIZONTAL);

        mContext = context;

        mFloatWindow = findViewById(Res.id(UI_ID_FLOAT_WINDOW));
        mFloatWindow.setBackgroundColor(MENU_BACKGROUND);
        mXiaoxiIcon = (ImageView) findViewById(Res.id(UI_ID_XIAOXI_ICON));
        mMScreenCapture = (TextView) findViewById(Res.id(UI_ID_SCREEN_ICON));

        // The capture button stays hidden unless its switch is on, and the switch defaults to off.
        if (!Config.isSwitchEnabled("YSDK_ICON_CAPTURE_SWITCH", false)) {
            mMScreenCapture.setVisibility(GONE);
        }

        // 刘海屏适配 START
        mNotchMarginView = new View(context);
        mNotchMarginView.setBackgroundColor(MENU_BACKGROUND);
        // Zero width until adjustNotchIfExist sets the notch width in landscape.
        mNotchMarginView.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        mNotchMarginView.setVisibility(View.GONE);
        // 默认留白view是不可见的
        addView(mNotchMarginView, 0);
        // 刘海屏适配 END

        initOnclick();
    }

    // 刘海屏适配 START
    public void adjustNotchIfExist(WindowManager.LayoutParams layoutParams, Point notchSize) {
        // In landscape the spacer's width becomes notchSize.x, so a 90 px notch gives a 90 px
        // strip in the menu color. In portrait the spacer hides and the window's y offset becomes
        // notchSize.y. Other orientation values change nothing, and the y change only affects the
        // window once these params are applied to it.
        int orientation = DeviceUtils.getOrientation(getContext());
        // 适配刘海屏逻辑：
        // 横屏：留白view的宽度 = 刘海屏的宽度
        // 竖屏：WindowManager.LayoutParams.y = 刘海屏竖屏的长度
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mNotchMarginView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams mnvLayoutParams = mNotchMarginView.getLayoutParams();
            mnvLayoutParams.width = notchSize.x;
            mNotchMarginView.setLayoutParams(mnvLayoutParams);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mNotchMarginView.setVisibility(View.GONE);
            layoutParams.y = notchSize.y;
        }
    }
    // 刘海屏适配 END

    private void initOnclick() {
        mMScreenCapture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareApiImpl.getInstance().captureScreen();
            }
        });
        mXiaoxiIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The head click only reports a stat event; it opens no page.
                IconModuleStat.reportIconEvent("YSDK_Icon_HEAD_ONCLICK", 0, "head icon click", null, StatConstants.EventType.Click, "floatHead");
            }
        });
    }

    public void updateViewContent() {
        // Refreshes the head picture and rebuilds every tab; run this before showView so the
        // first-tab auto-click has a view to click.
        updateUserIcon();
        updateVercialItem();
    }

    private void updateUserIcon() {
        // If no picture URL is cached for the logged-in user, queries user info and lets
        // UserRelationListenerImpl set the head image later; otherwise sets the image at once.
        UserLoginRet userInfo = UserApi.getInstance().getLoginRecord();

        String headUrl = YSDKPlayer.getInstance().getPictureUrl(userInfo.open_id);
        if (YSDKTextUtils.ckIsEmpty(headUrl)) {
            UserApi.getInstance().queryUserInfo(ePlatform.getEnum(userInfo.platform), new UserRelationListenerImpl());
        } else {
            YSDKPlayer.getInstance().setHeadBitmapToImgView(mXiaoxiIcon);
        }
    }

    /**
     * Clears the tab list and rebuilds it from the float menu's items, and resets menuItemViews;
     * with a null item list both stay empty.
     */
    private void updateVercialItem() {
        mVerticalItemLayout = (LinearLayout) findViewById(Res.id(UI_ID_VERTICAL_ITEM));
        mVerticalItemLayout.removeAllViews();

        menuItems = FloatMenu.getMenuInstance().getMenuItems();

        menuItemViews = new ArrayList<>();

        if (menuItems != null) {
            int maxNumber = Config.readConfig("YSDK_ICON_MAX_NUM", DEFAULT_MAX_NUM);
            // Caps the tab count: with a maximum of 10, 12 items give 10 tabs, exactly 10 give 10
            // and 7 give 7.
            if (menuItems.size() > maxNumber - 1) {
                mItemNum = maxNumber;
            } else {
                mItemNum = menuItems.size();
            }

            // Sets up the auto-click of tab 0 for the end of the next showView animation.
            needShowFirstItem = true;
            mStatNeedShowFirstItem = true;

            for (int index = 0; index < mItemNum; index++) {
                final MenuItem item = menuItems.get(index);
                String word = item.getTitle();

                final MenuItemView menuItemView = new MenuItemView(mContext);
                menuItemViews.add(menuItemView);
                menuItemView.itemWord.setText(word);
                // 初始加载未选中图
                item.setBitmapToImgView(menuItemView.itemIcon, false);


                // isNew asks the red point manager, so the dot reflects the stored read state and
                // not only the parsed flag.
                if (item.isNew()) {
                    menuItemView.setRed(true);
                } else {
                    menuItemView.setRed(false);
                }

                // Copied into a final local so the click listener can record which tab was chosen.
                final int finalIndex = index;
                menuItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the same title again keeps the running duration; switching to
                        // another tab first reports the previous tab's time and then restarts the
                        // clock.
                        if (!mLastShowIconName.equals(item.getTitle())) {
                            reportFloatTabDuration();
                            mLastShowIconName = item.getTitle();
                            mLastShowIconTime = System.currentTimeMillis();
                        }

                        // Clears the dot locally and records the item's id and timestamp with the
                        // red point manager, which isNew consults on later rebuilds.
                        item.setIsNew(false);
                        menuItemView.setRed(false);

                        IconRedPointManager.stateUpdate(item.getIconID(), item.getTs());

                        // Trims the jump URL when it is present and appends the item's uniq_id
                        // parameter, so id abc adds uniq_id=abc; the result is loaded in the H5
                        // page and also kept for the duration report.
                        String url = item.getJumpUrl();
                        if (!TextUtils.isEmpty(url)) {
                            url = url.trim();
                        }

                        url = YSDKURLUtils.marge(url, (MenuItem.PARA_ID + "=" + item.getUniqId()));

                        mLastShowIconUrl = url;
                        IconManager.getInstance().loadUrlInH5(url);
                        // Gives only this view's icon the selected picture.
                        currentIndex = finalIndex;
                        setButtonState(menuItemView);

                        IconModuleStat.IconEventParams pageEvent = new IconModuleStat.IconEventParams();
                        pageEvent.setEventName("YSDK_Icon_ITEM_ONCLICK");
                        pageEvent.setFlag(0);
                        pageEvent.setRetDetail("click");
                        HashMap<String, String> params = new HashMap<>();
                        params.put("iconName", item.getTitle());
                        params.put("loadH5", String.valueOf(url));
                        pageEvent.setEventParams(params);
                        pageEvent.setPageType(StatConstants.PageType.FloatWindow);
                        pageEvent.setPageId(String.valueOf(finalIndex));
                        // Each click gets a fresh page view id: a random UUID with its dashes
                        // removed, which leaves 32 hex characters.
                        pageEvent.setPvId(UUID.randomUUID().toString().replace("-", ""));
                        pageEvent.setEventType(StatConstants.EventType.Click);
                        pageEvent.setEventTarget("floatTab");
                        IconModuleStat.reportIconPageEvent(pageEvent);
                    }
                });
                mVerticalItemLayout.addView(menuItemView, index);
            }
        }
    }

    /**
     * Recomputes the tab count the same way as the rebuild, then gives the clicked view its
     * selected picture and every other view the unselected one, matched by index. The check
     * compares object identity, so a view that is not in the list leaves all tabs unselected.
     */
    private void setButtonState(MenuItemView selectItem) {
        if (menuItems == null || menuItemViews == null) {
            return;
        }

        int maxNumber = Config.readConfig("YSDK_ICON_MAX_NUM", DEFAULT_MAX_NUM);
        if (menuItems.size() > maxNumber - 1) {
            mItemNum = maxNumber;
        } else {
            mItemNum = menuItems.size();
        }

        for (int index = 0; index < mItemNum; index++) {
            MenuItem menuItem = menuItems.get(index);
            MenuItemView itemView = menuItemViews.get(index);

            boolean selected = selectItem == itemView;

            // 重新设置选中状态
            menuItem.setBitmapToImgView(itemView.itemIcon, selected);
        }
    }

    public void showView(boolean comeFromLeft) {
        // Slides the panel in over 300 ms from one full width to its left or right; comeFromLeft
        // picks the side.
        TranslateAnimation show = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                comeFromLeft ? -1.0f : 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        show.setDuration(300);
        show.setRepeatCount(0);
        show.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end of the animation, if the list was rebuilt since the last show, clicks
                // tab 0 so its page loads; clearing the flag keeps later shows from loading it
                // again.
                if (mVerticalItemLayout.getChildCount() > 0 && needShowFirstItem) {
                    mVerticalItemLayout.getChildAt(0).performClick();
                    needShowFirstItem = false;
                }
            }
        });
        mFloatWindow.startAnimation(show);
    }

    private void hideView(final boolean autoShowIcon) {
        // Slides out toward the side where the icon's x was saved: a saved x of 300 on a 1080 px
        // screen is under 540, so the panel leaves to the left.
        final int floatSavedX = IconViewStorageHelper.getLocationXFromStorage(UserApi.getInstance().getLoginRecord().open_id);
        int screenWidth = ViewUtils.getScreenWidth(mContext);
        final boolean tempComeFromLeft = floatSavedX < screenWidth / 2;

        // Turns off tab clicks during the exit so no page load starts while the window is closing.
        for (int index = 0; index < mVerticalItemLayout.getChildCount(); index++) {
            mVerticalItemLayout.getChildAt(index).setClickable(false);
        }

        TranslateAnimation hide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, tempComeFromLeft ? -1.0f : 1.0f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        hide.setDuration(400);
        hide.setRepeatCount(0);
        hide.setInterpolator(new AccelerateDecelerateInterpolator());
        hide.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isMenuMoving = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // When the animation ends, closes the float window, clears the moving flag and, if
            // asked, brings the icon back; every caller here passes true.
            @Override
            public void onAnimationEnd(Animation animation) {
                IconManager.getInstance().hideFloatWindow();
                isMenuMoving = false;

                if (autoShowIcon) {
                    IconManager.getInstance().showIconWindow(null);
                }
            }
        });
        mFloatWindow.startAnimation(hide);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Rect rect = new Rect();
        mVerticalItemLayout.getGlobalVisibleRect(rect);
        // Every event feeds the tracker; the tracker is created on first use and recycled on up.
        createVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                xInView = (int) event.getX();
                yInView = (int) event.getY();
                xMove = xInView;
                mSpeed = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                xMove = (int) event.getX();
                mSpeed = getScrollVelocity();
                break;
            case MotionEvent.ACTION_UP:

                if (!isMenuMoving) {
                    // For example, a down at 200 and a last move at 150 at -800 px/s closes the
                    // menu; a slow drag that began inside the list does not.
                    if (Math.abs(xMove - xInView) > XDISMIN && mSpeed < -XSPEED) {
                        hideView(true);
                    } else {
                        if (!rect.contains(xInView, yInView)) {
                            hideView(true);
                        }
                    }
                }

                recycleVelocityTracker();
                break;
        }

        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key closes the menu on release and consumes the event; the down event, and any
        // release during the hide animation, go through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (!isMenuMoving) {
                    hideView(true);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        // Called only on up; the next event after it creates a new tracker.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    private int getScrollVelocity() {
        // A unit of 1000 gives pixels per second, and the float x velocity is truncated to an int.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return velocity;
    }

    public int getRealHeight() {
        // Pixel height of 180 dp plus 60 dp per tab, so 5 tabs give 480 dp converted with the
        // application context's density.
        return ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 60 * 3) + ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 60 * mItemNum);
    }

    private int getStatusBarHeight() {
        // Reads the system status bar dimension and returns 0 if the lookup fails. It also returns
        // 0 when the host Activity window has the fullscreen flag; if mContext is not an Activity,
        // the cast throws, the exception is caught and the looked-up height is kept.
        int statusBarHeight = 0;
        try {
            Resources resources = getContext().getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
            return statusBarHeight;
        }

        // 判断非全屏
        try {
            WindowManager.LayoutParams params = ((Activity) mContext)
                    .getWindow().getAttributes();
            if ((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                statusBarHeight = 0;
            }
            Logger.w("Browser", "status_bar_height:" + statusBarHeight);
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
        }
        return statusBarHeight;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        // Display height minus the status bar height, so a fullscreen window uses the full display
        // height.
        return getResources().getDisplayMetrics().heightPixels - getStatusBarHeight();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void onFloatMenuClose() {
        // Reports the last tab's time and clears the tracking fields so the next open starts a new
        // span.
        reportFloatTabDuration();
        mLastShowIconName = "";
        mLastShowIconTime = 0;
    }

    private void reportFloatTabDuration() {
        // Reports only when a tab has been shown since the last clear. The duration is wall-clock
        // ms since that tab's click: clicked at 1000 and closed at 6500 gives 5500.
        if (!TextUtils.isEmpty(mLastShowIconName)) {
            HashMap<String, String> params = new HashMap<>();

            params.put("iconName", mLastShowIconName);
            params.put("showDuration", String.valueOf((System.currentTimeMillis() - mLastShowIconTime)));
            params.put("firstIconName", menuItems.get(0).getTitle());
            params.put("needShowFirstIcon", String.valueOf(mStatNeedShowFirstItem));
            params.put("loadH5", mLastShowIconUrl);

            IconModuleStat.reportIconBasicEvent("YSDK_Icon_FLOAT_TAB_DURATION", 0, "tabShowDuration", params);
        }
    }

    private class UserRelationListenerImpl implements UserRelationListener {
        @Override
        public void OnRelationNotify(UserRelationRet userRelationRet) {
            // Accepts only a zero return code with info type 1. It takes the first person, stores
            // that person's id, nickname and middle picture, then sets the head image; anything
            // that fails is logged.
            if (userRelationRet.ret != 0 || 1 != userRelationRet.info_type) {
                Logger.e("query user info is bad");
                return;
            }

            try {
                PersonInfo info = userRelationRet.persons.firstElement();
                YSDKPlayer.getInstance().setPlayerInfo(info.openId, info.nickName, info.pictureMiddle);
                YSDKPlayer.getInstance().setHeadBitmapToImgView(mXiaoxiIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
