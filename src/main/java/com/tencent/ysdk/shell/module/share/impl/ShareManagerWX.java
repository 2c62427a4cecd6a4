/*
 * Sends image or webpage messages to WeChat through IWXAPI, either to a chat session or to the
 * timeline. The image methods decode the file as an RGB_565 bitmap and make a thumbnail whose
 * longer side is at most THUMB_SIZE. They PNG-encode the thumbnail into thumbData, recycle both
 * bitmaps and then send the request. The URL methods use the thumbnail bytes the caller passes in,
 * without changing them. Each request gets a transaction string built from "WXShare" and the
 * current time in milliseconds.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareManagerWX {

    /**
     * Upper bound in pixels for the longer side of a generated thumbnail.
     */
    private static final int THUMB_SIZE = 150;
    private IWXAPI mWXApi;

    public ShareManagerWX(IWXAPI wxApi) {
        mWXApi = wxApi;
    }

    public void shareToFriend(File shareImageFile, String title, String description) {
        final Bitmap bmp = fileToBitmap(shareImageFile);
        // If the file cannot be decoded, the method returns without sending anything.
        if (bmp == null) {
            return;
        }
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        int targetBmpWidth;
        int targetBmpHeight;
        float scale;
        // The scale comes from the longer side, and a square image uses its height. For 600x300
        // the scale is 4.0, which gives a 150x75 thumbnail.
        if (bmpWidth > bmpHeight) {
            scale = (float) bmpWidth / THUMB_SIZE;
        } else {
            scale = (float) bmpHeight / THUMB_SIZE;
        }
        // A scale of 1.0 or less means the image already fits, so it keeps its size; for example,
        // 100x80 stays 100x80 and is never enlarged.
        if (scale > 1.0f) {
            // The int cast truncates. For 1000x333 the scale is about 6.667, which gives 150 and
            // 49.95, truncated to 49.
            targetBmpWidth = (int) (bmpWidth / scale);
            targetBmpHeight = (int) (bmpHeight / scale);
        } else {
            targetBmpWidth = bmpWidth;
            targetBmpHeight = bmpHeight;
        }
        WXImageObject imageObject = new WXImageObject(bmp);
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = imageObject;
        wxMediaMessage.title = title;
        wxMediaMessage.description = description;

        Bitmap wxPresentBitmap = Bitmap.createScaledBitmap(bmp, targetBmpWidth, targetBmpHeight, true);
        // bitmapToArray recycles the bitmap passed to it, so wxPresentBitmap is already recycled
        // by the time the checks below run.
        wxMediaMessage.thumbData = bitmapToArray(wxPresentBitmap);

        // When no scaling was needed, createScaledBitmap can return bmp itself, which
        // bitmapToArray has then recycled; the isRecycled checks skip bitmaps that are already
        // recycled.
        if (!bmp.isRecycled()) {
            bmp.recycle();
        }
        if (!wxPresentBitmap.isRecycled()) {
            wxPresentBitmap.recycle();
        }

        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = "WXShare" + System.currentTimeMillis();
        request.message = wxMediaMessage;
        // WXSceneSession sends to a chat; the timeline methods below use WXSceneTimeline instead.
        request.scene = SendMessageToWX.Req.WXSceneSession;
        mWXApi.sendReq(request);
    }

    /**
     * present becomes thumbData as given; this method neither checks nor resizes it.
     */
    public void shareURLToFriend(byte[] present, String url, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.thumbData = present;
        SendMessageToWX.Req requst = new SendMessageToWX.Req();
        requst.transaction = "WXShare" + System.currentTimeMillis();
        requst.message = msg;
        requst.scene = SendMessageToWX.Req.WXSceneSession;
        mWXApi.sendReq(requst);
    }



    /**
     * Same steps as shareToFriend, except that the request goes to the timeline scene.
     */
    public void shareToTimeLine(File shareImageFile, String title, String description) {
        Bitmap bmp = fileToBitmap(shareImageFile);
        if (bmp == null) {
            return;
        }
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        int thumbHeight;
        int thumbWidth;
        float scale;
        if (bmpWidth > bmpHeight) {
            scale = (float) bmpWidth / THUMB_SIZE;
        } else {
            scale = (float) bmpHeight / THUMB_SIZE;
        }
        if (scale > 1.0f) {
            thumbWidth = (int) (bmpWidth / scale);
            thumbHeight = (int) (bmpHeight / scale);
        } else {
            thumbHeight = bmpHeight;
            thumbWidth = bmpWidth;
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.title = title;
        msg.description = description;

        Bitmap thumb = Bitmap.createScaledBitmap(bmp, thumbWidth, thumbHeight, true);
        msg.thumbData = bitmapToArray(thumb);

        if (!thumb.isRecycled()) {
            thumb.recycle();
        }
        if (!bmp.isRecycled()) {
            bmp.recycle();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "WXShare" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        mWXApi.sendReq(req);
    }

    public void shareURLToWXTimeline(byte[] present, String url, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.thumbData = present;
        SendMessageToWX.Req requst = new SendMessageToWX.Req();
        requst.transaction = "WXShare" + System.currentTimeMillis();
        requst.message = msg;
        requst.scene = SendMessageToWX.Req.WXSceneTimeline;
        mWXApi.sendReq(requst);
    }

    /**
     * Encodes the bitmap as PNG, a lossless format that ignores the quality value, then recycles
     * the bitmap, so callers must not use it afterwards.
     */
    private byte[] bitmapToArray(Bitmap bmp) {
        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bmpStream);
        bmp.recycle();
        byte[] array = bmpStream.toByteArray();
        try {
            bmpStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    private Bitmap fileToBitmap(File shareImageFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and no alpha, half the memory of the default ARGB_8888.
        // decodeFile returns null when the file cannot be decoded.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(shareImageFile.getPath(), options);
    }
}
