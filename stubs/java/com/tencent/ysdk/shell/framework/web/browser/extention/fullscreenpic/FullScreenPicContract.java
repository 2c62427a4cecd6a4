/* App-store SDK internal (missing): the picture viewer's view/presenter contract, as FullScreenPicView and FullScreenPicPresenter use it. */
package com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic;

import android.content.Context;

import java.util.ArrayList;

public interface FullScreenPicContract {
    interface View {
        void setPresenter(Presenter presenter);

        void setCurrentView(int startPos);

        void setAdapter(FullScreenPicPresenter.FullPicAdapter adapter);

        void showPic(ArrayList<String> picUrls, int startPos);

        void close();

        Context getContext();
    }

    interface Presenter {
        void start();

        void showPic(View view, ArrayList<String> urls, int startPos);

        void close();
    }
}
