/*
 * Holds one float menu tab parsed from a JSON object: title, jump URL, uniq id, normal and clicked
 * picture URLs, and optional red dot data. A picture is downloaded on a worker thread the first
 * time it is asked for, cached in this object and posted to the target ImageView, and later
 * requests reuse the cached bitmap. isNew is recomputed from the red point manager on every call,
 * so setIsNew only holds until the next call.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class MenuItem {
    private static final String TAG = "MenuItem";

    /**
     * Key for the item id, and also the query parameter name FloatMenuView appends to the jump
     * URL; it is package-visible so that class can use it.
     */
    protected static final String PARA_ID = "uniq_id";
    private static final String PARA_TITLE = "title";
    private static final String PARA_JUMP_URL = "jmp_url";
    private static final String PARA_PIC_URL = "pic_url";
    private static final String PARA_PIC_URL_SELECTED = "click_pic_url";
    private static final String PARAM_RED_TAG = "red_point";
    private static final String PARAM_RED_ID = "id";
    private static final String PARAM_RED_TS = "last_ts";
    private static final String PARAM_RED_FLAG = "show_me";
    private static final String PARAM_RED_HAS_RED = "has_red";

    /**
     * These defaults stay empty when the id key is missing, since the constructor then returns
     * before parsing.
     */
    private String mJumpUrl = "";
    private String mPicUrl = "";
    private String mTitle = "";
    private String mUniqId = "";
    private String mClickPicUrl = "";
    private boolean isNew = false;
    private boolean isShow = false;
    private Bitmap mPicBitmap = null;
    private Bitmap mClickBitmap = null;

    /**
     * Set only when has_red is positive and the red point object holds a non-empty id or last_ts;
     * otherwise null.
     */
    private String iconID;
    private String ts;

    public MenuItem(JSONObject jsonObject) {
        // Items without a uniq_id keep every default. Parse errors are logged, and fields read
        // before the error keep their values.
        if (!jsonObject.has(PARA_ID)) {
            Logger.d("mUniqId is not exist");
            return;
        }

        try {
            parseMenuItem(jsonObject);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }


    public boolean isShow() {
        return isShow;
    }

    public String getTs() {
        return ts;
    }

    public String getIconID() {
        return iconID;
    }

    private void parseMenuItem(JSONObject jsonObject) {
        // optString gives empty text for missing keys; the clicked picture URL stays empty unless
        // its key is present.
        mJumpUrl = jsonObject.optString(PARA_JUMP_URL);
        mPicUrl = jsonObject.optString(PARA_PIC_URL);
        mTitle = jsonObject.optString(PARA_TITLE);
        mUniqId = jsonObject.optString(PARA_ID);

        if (jsonObject.has(PARA_PIC_URL_SELECTED)) {
            mClickPicUrl = jsonObject.optString(PARA_PIC_URL_SELECTED);
        }

        if (!jsonObject.has(PARAM_RED_TAG)) {
            return;
        }

        // Red data is optional, and a red_point value that is not an object is ignored.
        JSONObject redJsonObject = jsonObject.optJSONObject(PARAM_RED_TAG);
        if (redJsonObject == null) {
            return;
        }

        parseRed(redJsonObject);
    }

    private void parseRed(JSONObject redJsonObject) {
        // show_me and has_red count as true only when positive, and non-numeric values read as 0.
        // The id and timestamp are kept only for items that start out new.
        if (redJsonObject.has(PARAM_RED_FLAG)) {
            isShow = redJsonObject.optInt(PARAM_RED_FLAG) > 0;
        }

        if (redJsonObject.has(PARAM_RED_HAS_RED)) {
            isNew = redJsonObject.optInt(PARAM_RED_HAS_RED) > 0;
        }

        if (!isNew) {
            return;
        }

        if (redJsonObject.has(PARAM_RED_ID)) {
            String id = redJsonObject.optString(PARAM_RED_ID);
            if (!TextUtils.isEmpty(id)) {
                iconID = id;
            }
        }

        if (redJsonObject.has(PARAM_RED_TS)) {
            String ts = redJsonObject.optString(PARAM_RED_TS);
            if (!TextUtils.isEmpty(ts)) {
                this.ts = ts;
            }
        }
    }


    public String getJumpUrl() {
        return mJumpUrl;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUniqId() {
        return mUniqId;
    }

    public String getClickPicUrl() {
        return mClickPicUrl;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isNew() {
        // Overwrites isNew with the red point manager's answer for this id and timestamp on every
        // call, so a parsed has_red or a setIsNew(false) does not last past the next call.
        isNew = IconRedPointManager.needShowRedPoint(iconID, ts);
        return isNew;
    }

    public void setSelected(MenuItemView view, boolean isSelected) {
        setBitmapToImgView(view.itemIcon, isSelected);
    }

    public void setBitmapToImgView(ImageView imageView, boolean isSelected) {
        // The selected state uses the clicked picture and does nothing when there is no clicked
        // URL; the unselected state uses the normal picture. A cached bitmap that has been
        // recycled is downloaded again.
        if (isSelected) {
            // 选中
            if (mClickBitmap != null && !mClickBitmap.isRecycled()) {
                imageView.setImageBitmap(mClickBitmap);
            } else if (!TextUtils.isEmpty(mClickPicUrl)) {
                downloadAndSetBitmap(imageView, true, mClickPicUrl);
            }
        } else {
            // 未选中
            if (mPicBitmap != null && !mPicBitmap.isRecycled()) {
                imageView.setImageBitmap(mPicBitmap);
            } else {
                downloadAndSetBitmap(imageView, false, mPicUrl);
            }
        }
    }

    private void downloadAndSetBitmap(final ImageView imageView, final boolean isSelected, final String picUrl) {
        // Each call made while the cache is empty starts its own download, so calls made before
        // the first download finishes start more downloads.
        if (TextUtils.isEmpty(picUrl)) {
            return;
        }

        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                downLoadBitmap(imageView, isSelected, picUrl);
            }
        });
    }

    private void downLoadBitmap(final ImageView imageView, final boolean isSelected, final String picUrl) {
        // Runs off the UI thread: decodes the stream, caches the bitmap in the field for its
        // state, then posts setImageBitmap to the view's thread. Failures, including an image that
        // cannot be decoded, leave the view and the cache unchanged.
        try {
            InputStream is = new URL(picUrl).openStream();
            final Bitmap bitmap = BitmapFactory.decodeStream(is);

            if (bitmap != null && !bitmap.isRecycled()) {
                if (isSelected) {
                    mClickBitmap = bitmap;
                } else {
                    mPicBitmap = bitmap;
                }

                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "MenuItem{" +
                "mJumpUrl='" + mJumpUrl + '\'' +
                ", mPicUrl='" + mPicUrl + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mUniqId='" + mUniqId + '\'' +
                ", isNew=" + isNew +
                ", isShow=" + isShow +
                '}';
    }
}
