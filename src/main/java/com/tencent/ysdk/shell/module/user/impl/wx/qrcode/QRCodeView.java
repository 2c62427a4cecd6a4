/*
 * Drives three views in the presenter's activity: a QR image, a tip text and a progress spinner,
 * each looked up by resource name. Two flags record what is visible, so repeated show or hide
 * calls return early without touching the views. showQRCode must succeed before showScanedInfo can
 * change the tip, and hideQRCode hides the image and clears the tip together.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.ui.res.Res;

public class QRCodeView {

    /**
     * Starts false, so hideLoading before any showLoading does nothing.
     */
    private boolean isLoadingShowing;
    /**
     * Set only after a non-null byte array has been shown, and it gates showScanedInfo and
     * hideQRCode.
     */
    private boolean isQRCodeShowing;
    private ImageView qrCodeIm;
    private TextView tipsTv;
    private ProgressBar loadingIm;
    private QRCodePresenter qrCodePresenter;
    
    /**
     * The views are resolved by name in the activity's own package, so the activity's current
     * layout must already contain these ids when this runs.
     */
    public QRCodeView(QRCodePresenter qrCodePresenter) {
        Activity activity = qrCodePresenter.getActivity();
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        
        this.qrCodeIm = activity.findViewById(Res.id(resources, "com_tencent_ysdk_qrCodeIm", packageName));
        this.tipsTv = activity.findViewById(Res.id(resources, "com_tencent_ysdk_tipsTv", packageName));
        this.loadingIm = activity.findViewById(Res.id(resources, "com_tencent_ysdk_loadingIm", packageName));
    }

    public void showLoading(){
        if (this.isLoadingShowing) {
            return;
        }
        this.isLoadingShowing = true;
        this.loadingIm.setVisibility(View.VISIBLE);
    }
    public void hideLoading(){
        // 只有显示状态下可以隐藏
        if (!this.isLoadingShowing ) {
            return;
        }
        this.isLoadingShowing = false;
        // INVISIBLE keeps the spinner's layout space, unlike GONE.
        this.loadingIm.setVisibility(View.INVISIBLE);
    }

    public void showQRCode(byte[] qrCodeByte) {
        // 只有隐藏状态下可以显示
        if (this.isQRCodeShowing || qrCodeByte == null) {
            return;
        }
        this.qrCodeIm.setVisibility(View.VISIBLE);
        // Decodes the whole array, from offset 0 to its length.
        Bitmap qrCodeBitMap = BitmapFactory.decodeByteArray(qrCodeByte, 0, qrCodeByte.length);
        qrCodeIm.setImageBitmap(qrCodeBitMap);
        // While this stays true, a later showQRCode with new bytes is ignored until hideQRCode
        // runs.
        this.isQRCodeShowing = true;

        this.tipsTv.setText("请用手机微信扫描二维码登录");
    }

    public void showScanedInfo() {
        // 只能在显示二维码后才能显示扫描提示
        if (!this.isQRCodeShowing) {
            return;
        }

        this.tipsTv.setText("请在手机上完成授权操作");
    }

    public void hideQRCode() {
        // 只有显示状态下可以隐藏
        if (!this.isQRCodeShowing) {
            return;
        }

        this.isQRCodeShowing = false;
        this.qrCodeIm.setVisibility(View.INVISIBLE);
        this.tipsTv.setText("");
    }
}
