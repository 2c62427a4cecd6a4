/*
 * Supplies the pages of a full-screen picture pager. showPic inflates one layout per URL up front,
 * keeps the layouts in imageViews by index, and installs FullPicAdapter on the view before moving
 * to the start page. The adapter adds and removes those same pre-built layouts as pages come and
 * go. It also starts a background thread per instantiated page to download and decode the image,
 * then posts the bitmap back to the UI thread. Page changes update currentPos and the page
 * counter, and tapping an image closes the view through the contract.
 */
package com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.net.URL;
import java.util.ArrayList;

public class FullScreenPicPresenter implements FullScreenPicContract.Presenter {

  private int startPos, currentPos;
  private FullScreenPicContract.View mView;
  private FullPicAdapter mAdapter;
  private ArrayList<String> urls;
  private ArrayList<RelativeLayout> imageViews;

  public FullScreenPicPresenter() {

  }

  @Override
  public void start() {
  }

  @Override
  public void showPic(FullScreenPicContract.View view, ArrayList<String> urls, int startPos) {
    this.urls = urls;
    // One layout per URL, indexed like urls, so adapter position N always maps to the same view
    // object. Each is inflated with a null root so it can be added to the pager's container later.
    this.imageViews = new ArrayList<RelativeLayout>();
    for (int i = 0; i < urls.size(); i++) {
      RelativeLayout picLayout = (RelativeLayout) LayoutInflater.from(view.getContext())
          .inflate(Res.layout("com_tencent_ysdk_fuscreenpic_image"), null);
      imageViews.add(picLayout);
    }

    this.startPos = startPos;
    this.mView = view;
    this.mAdapter = new FullPicAdapter();
    // The adapter reads urls and imageViews, so both must be set before setAdapter runs.
    this.mView.setAdapter(mAdapter);
    // For example, startPos 2 with 5 URLs opens on the third picture.
    this.mView.setCurrentView(this.startPos);
  }

  @Override
  public void close() {
    mView.close();
  }

  public class FullPicAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    public int getCount() {
      // imageViews has the same size as urls because showPic builds it from urls.
      return urls.size();
    }

    public void startUpdate(View container) {
    }

    public Object instantiateItem(View container, final int position) {
      // Reuses the pre-built layout instead of inflating a new one, so an already loaded bitmap
      // stays. destroyItem detaches it first, because addView refuses a child that still has a
      // parent.
      final RelativeLayout layout = imageViews.get(position);
      ((ViewGroup) container).addView(layout);

      final ImageView imageView = (ImageView) layout
          .findViewById(Res.id("com_tencent_ysdk_fullscreenpic_imageView"));
      final ImageView loadingImageView = (ImageView) layout
          .findViewById(Res.id("com_tencent_ysdk_fullscreenpic_icon"));
      final TextView loadingTextView = (TextView) layout
          .findViewById(Res.id("com_tencent_ysdk_fullscreenpic_loading"));
      TextView pageTextView = (TextView) layout
          .findViewById(Res.id("com_tencent_ysdk_fullscreenpic_textView"));

      // The counter is one-based: currentPos 0 with 4 pictures shows "1/4".
      pageTextView.setText(currentPos + 1 + "/" + imageViews.size());
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          FullScreenPicPresenter.this.close();
        }
      });

      // Opening a URL stream on Android's main thread is not allowed, so loading runs here. A new
      // thread starts each time the page is instantiated, even if it was loaded before.
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            final Bitmap bitmap = BitmapFactory
                .decodeStream(new URL(urls.get(position)).openStream());
            // decodeStream returns null for data it cannot decode, which leaves the loading icon
            // and text in place. An exception such as a bad URL or network failure is only
            // printed, with the same result.
            if (bitmap != null) {
              // Views may only be changed on the UI thread, so the bitmap is handed back through
              // post.
              imageView.post(new Runnable() {
                public void run() {
                  imageView.setImageBitmap(bitmap);
                  loadingImageView.setImageBitmap(null);
                  loadingTextView.setText("");
                }
              });
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }).start();

      return layout;
    }

    /**
     * Detaches the layout but keeps it in imageViews, so a later instantiateItem for the same
     * position can add it again.
     */
    public void destroyItem(View container, int position, Object object) {
      ((ViewGroup) container).removeView(imageViews.get(position));
    }

    public void finishUpdate(View container) {
    }

    public boolean isViewFromObject(View container, Object object) {
      return object == container;
    }

    public Parcelable saveState() {
      return null;
    }

    public void onPageScrollStateChanged(int change) {
    }

    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    public void onPageSelected(int position) {
      // Selecting index 3 of 5 sets "4/5" on that page's own counter text.
      currentPos = position;

      TextView pageTextView = (TextView) imageViews.get(currentPos)
          .findViewById(Res.id("com_tencent_ysdk_fullscreenpic_textView"));
      pageTextView.setText(currentPos + 1 + "/" + imageViews.size());
    }

    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }
  }
}
