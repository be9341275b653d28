/*
 * Shares a page described by a JSON string to WeChat (chat or timeline), QQ, Qzone or Weibo, and
 * can also send a file to a WeChat chat. Callers get the one shared instance from getInstance and
 * call toShare, which parses the JSON into a ShareModel and dispatches on its page type; the
 * bottom-sheet dialog's buttons go through onClick into the same WeChat path. The context and
 * shareModel fields are overwritten by each entry call and read by every sender, so toShare or a
 * show method must run before any private sender does. The QQ, Qzone and Weibo paths cast the
 * stored context to MainActivity.
 */
package com.ralnetor.ly_app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetor.ly_app.MainActivity;
import com.ralnetor.ly_app.R;
import com.ralnetor.ly_app.app.MyApplication;
import com.ralnetor.ly_app.entity.ShareModel;
import com.ralnetor.ly_app.wxapi.BaseUiListener;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享工具类
 */
public class ShareUtils implements View.OnClickListener {
    /**
     * Lazily created single instance; volatile so the double-checked locking in getInstance
     * publishes a fully constructed object to other threads.
     */
    private  static volatile ShareUtils singleton=null;
    /**
     * Built once by initView on the first showBottomSheetDialog call and reused afterwards, so it
     * stays tied to the context from that first call even though later calls replace the context
     * field.
     */
    private  BottomSheetDialog bottomSheetDialog;


    /**
     * Context of the latest toShare or show call, used for toasts, resources and the MainActivity
     * casts; null until one of those runs.
     */
    private Context context;
    /**
     * Share content from the latest entry call; every sender reads title, description and URL from
     * it.
     */
    private ShareModel shareModel;
    private TextView tvToWXfriend,tvToPengyou,tvTocancel;
    public static ShareUtils getInstance(){
        // The unsynchronized test skips the lock once the instance exists, and the second test
        // inside the lock stops two threads that both saw null from each creating one.
        if(singleton==null){
            synchronized (ShareUtils.class){
                if(singleton==null){
                    singleton=new ShareUtils();
                }
            }
        }
        return singleton;
    }

    /**
     * Inflates the share layout and wires its three buttons to onClick; needs the context field
     * set first, as showBottomSheetDialog does before calling it.
     */
    private void initView(){
        bottomSheetDialog = new BottomSheetDialog(context);

        //填充布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        tvToWXfriend = view.findViewById(R.id.tv_toWXfriend);
        tvToPengyou = view.findViewById(R.id.tv_toWXPengyou);
        tvTocancel=view.findViewById(R.id.tv_tocancel);

        tvToWXfriend.setOnClickListener(this);
        tvToPengyou.setOnClickListener(this);
        tvTocancel.setOnClickListener(this);
        bottomSheetDialog.setContentView(view);
    }

    /**
     * Parses the JSON share data, builds the dialog only on first use, then shows it so the user
     * picks a WeChat target.
     */
    private void  showBottomSheetDialog( Context context,String str){
        this.context=context;
        shareModel=new Gson().fromJson(str,ShareModel.class);
        if(bottomSheetDialog==null){
            initView();
        }

        bottomSheetDialog.show();
    }
    /**
     * Shows the dialog for an already built ShareModel but never builds the dialog, so
     * showBottomSheetDialog must have run once before.
     */
    private void  showBottomSheetDialog2( Context context,ShareModel shareModel){
        this.context=context;
        this.shareModel=shareModel;

        bottomSheetDialog.show();
    }


    public void toShare (Context context,String str){
        this.context=context;
        // A null or empty JSON string ends the call before parsing, leaving the previous
        // shareModel in place.
        if(TextUtils.isEmpty(str)){ return; }
        shareModel=new Gson().fromJson(str,ShareModel.class);

        // Page type picks the target: "1" WeChat timeline, "2" WeChat chat, "3" QQ, "5" Qzone, "4"
        // Weibo; any other value shares nothing.
        if("1".equals(shareModel.getPageType())){
            shareWebUrl("1");
        }else if("2".equals(shareModel.getPageType())){
            shareWebUrl("2");
            //QQ
        }else if("3".equals(shareModel.getPageType())){
            qqShare();
            //QQ空间
        }else if("5".equals(shareModel.getPageType())){
            qzoneShare();
            //微博
        }else if("4".equals(shareModel.getPageType())){
            shareWeiBo();

        }
    }



    @Override
    public void onClick(View view) {

        // The timeline button passes "1" and the friend button "2", matching the scene codes in
        // shareWebUrl; cancel only hides the dialog.
        switch (view.getId()){
            case R.id.tv_toWXPengyou:
                shareWebUrl("1");
                break;
            case R.id.tv_toWXfriend:
                shareWebUrl("2");
                break;
            case R.id.tv_tocancel:
                bottomSheetDialog.dismiss();
                break;
        }

    }

    private void shareWebUrl(String ScId) {
        // Checks for the WeChat client first so a missing app gets its own message instead of a
        // failed send.
        if (!MyApplication.sApi.isWXAppInstalled()) {
            Toast.makeText(context, "您还没有安装微信app,暂不支持微信分享", Toast.LENGTH_SHORT).show();
            return;
        }

        // Any exception while building or sending the request ends in a generic failure toast
        // rather than propagating to the caller.
        try {
            //初始化一个WXWebpageObject对象
            WXWebpageObject webpageObject = new WXWebpageObject();
            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
            //填写标题
            if (!TextUtils.isEmpty(shareModel.getTitle())){
                // Only a non-empty title is set; description and URL below follow the same rule.
                mediaMessage.title = shareModel.getTitle();
            }
            //填写描述
            if (!TextUtils.isEmpty(shareModel.getDesc())){
                mediaMessage.description = shareModel.getDesc();
            }

            //填写网页URL
            if (!TextUtils.isEmpty(shareModel.getUrl())){
                webpageObject.webpageUrl =shareModel.getUrl();
            }

            //设置缩略图
            Bitmap bitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.mipmap.ic_launcher);
            // The launcher icon is scaled to a THUMB_SIZE square (150 by 150) and PNG-encoded;
            // passing true lets bmpToByteArray recycle the scaled copy after encoding.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            mediaMessage.thumbData = bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Transaction id is the type plus the current millisecond count, e.g. "webpage" at
            // 12345 ms gives "webpage12345".
            req.transaction = buildTransaction("webpage");
            req.message = mediaMessage;

            // "1" targets the timeline and "2" a single chat; any other value leaves the scene
            // unassigned.
            if(TextUtils.equals(ScId, "1")){
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }else if(TextUtils.equals(ScId, "2")){
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            // A false result from sendReq is reported with a toast; the decoded source bitmap is
            // recycled after the send.
            boolean isShare = MyApplication.sApi.sendReq(req);
            bitmap.recycle();
            if (!isShare) {
                Toast.makeText(context, "未安装微信或AppID错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "分享失败了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Edge length in pixels of the WeChat thumbnail.
     */
    private final int THUMB_SIZE = 150;

    private String buildTransaction(final String type) {
        // A null type yields the bare millisecond count; otherwise the type is prefixed so ids of
        // different kinds differ.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * 将Bitmap转换成byte[]
     */
    private byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compresses into memory before the optional recycle, because a recycled bitmap can no
        // longer be read.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        // The result array is already copied out, so closing only releases the stream and a
        // failure is just logged.
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Shares title, summary and page URL to QQ with the launcher icon copied to a local file as
     * the image; a null path from copyLogo is passed on as is. context must be a MainActivity or
     * the cast throws ClassCastException.
     */
    private void qqShare(){
        String imagePath = copyLogo();
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);

        bundle.putString("title",  shareModel.getTitle());// 标题
        bundle.putString("summary",  shareModel.getDesc());// 摘要
        bundle.putString("targetUrl",  shareModel.getUrl());// 内容地址
        bundle.putString("imageLocalUrl", imagePath);// 本地图片地址

        bundle.putString("appName", "我游保");// 应用名称
        bundle.putInt("cflag", 2);
        MyApplication.mTencent.shareToQQ((MainActivity) context, bundle,  new BaseUiListener());
    }

    //QQ空间分享
    private void qzoneShare() {
        // Same bundle as qqShare except cflag is 1 instead of 2; each call gets a fresh
        // BaseUiListener.
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title",  shareModel.getTitle());// 标题
        bundle.putString("summary",  shareModel.getDesc());// 摘要

        bundle.putString("imageLocalUrl", copyLogo());
        bundle.putString("targetUrl",  shareModel.getUrl());// 内容地址
        bundle.putString("appName", "我游保");
        bundle.putInt("cflag", 1);
        MyApplication.mTencent.shareToQQ((MainActivity) context, bundle, new BaseUiListener());

    }


    /**
     * Writes the launcher icon as a PNG to the path FileUtils.getPath gives for "png" and "logo"
     * and returns that path, or null when opening or writing the file throws.
     */
    public String copyLogo() {
        Bitmap mBitmap= BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.mipmap.ic_launcher);
        String mFileName = "logo";
        String mFilePath = FileUtils.getPath("png", mFileName);
        FileOutputStream output = null;
        try {
            try {
                output = new FileOutputStream(mFilePath);
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            } catch (Exception e) {
                e.printStackTrace();
                // A null path tells callers the image was not written.
                mFilePath = null;
            } finally {
                // Flush and close are tried separately so a failure in one still lets the other
                // run.
                try {
                    output.flush();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // 输出流创建失败时 output 为 null
            e.printStackTrace();
        }
        return mFilePath;
    }
    /**
     * Reports whether a file exists at the path; any exception from the check counts as not
     * existing.
     */
    private static boolean isSDExists(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID identifies each Weibo web-page object.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareModel.getTitle();
        mediaObject.description = shareModel.getDesc();

        // 设置缩略图
        Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.mipmap.ic_launcher);
        // The full-size launcher icon is passed here, unlike the scaled 150-pixel WeChat
        // thumbnail.
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = shareModel.getUrl();
        // Fixed fallback text set on every Weibo share.
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }
    /**
     * 微博分享
     */
    public void shareWeiBo() {
        // The share handler comes from MainActivity, so context must be that activity.
        WbShareHandler shareHandler=((MainActivity)context).getShareHandler();
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
         weiboMessage.mediaObject = getWebpageObj();
        shareHandler.shareMessage(weiboMessage, false);
    }
    public void shareWXMediaMessage(String shareText,String shareFileName) {
        // Path comes from FileUtils using both arguments; the file name also becomes the message
        // title and the text goes into messageExt.
        String mFilePath = FileUtils.getPath(shareText, shareFileName);
        WXFileObject fileObject = new WXFileObject();
        fileObject.filePath = mFilePath;

        WXMediaMessage mediaMessage = new WXMediaMessage(fileObject);
        mediaMessage.title = shareFileName;
        mediaMessage.messageExt = shareText;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction id is the bare millisecond count, as buildTransaction gives for a null type.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        boolean isSend = MyApplication.sApi.sendReq(req);

        if (!isSend) {
            // context is set only by toShare or the show methods, so it can still be null here if
            // none of them ran.
            if (context != null) {
                Toast.makeText(context, "未安装微信或AppID错误", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
