package com.talralor.audiouapp.model.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.talralor.audiouapp.App;
import com.talralor.audiouapp.R;
import com.talralor.library.utils.UIUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

/**
 * @describe 第三方分享
 */

public class ShareUtil {

    //第三方APPID
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // qq消息包名
    public static final String PACKAGE_MOBILE_QQ = "com.tencent.mobileqq";
    // 分享到微信
    public static final int SHARE_WX = 1;
    // 分享到朋友圈
    public static final int SHARE_PYQ = 2;
    // 分享到qq
    public static final int SHARE_QQ = 3;

    /**
     * Created and registered on the first shareToWechat call and reused afterwards.
     */
    private IWXAPI api;
    private static ShareUtil shareUtil;

    private ShareUtil(){

    }

    public static ShareUtil getInstance(){
        if (shareUtil == null){
            shareUtil = new ShareUtil();
        }
        return shareUtil;
    }

    public void shareToWechat(Context context, int type, String filePath){
        Context applicationContext = App.getContext();

        if (api == null) {
            api = WXAPIFactory.createWXAPI(applicationContext, APP_ID);
            api.registerApp(APP_ID);
        }
        // If either check fails, the method returns without any toast or feedback.
        if (checkVersionValid(applicationContext) && checkAndroidNotBelowN()){
            File file = new File(filePath);
            String uri = getFileUri(applicationContext,file);
            // Null covers both a missing file and a FileProvider failure inside getFileUri.
            if (uri == null){
                UIUtils.showToastLong("文件不存在！");
                return;
            }

            WXFileObject fileObject = new WXFileObject();
            fileObject.setFilePath(uri);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Only SHARE_WX and SHARE_PYQ set a scene; any other type leaves req.scene unassigned.
            if (type == SHARE_WX) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (type == SHARE_PYQ) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = file.getName();
            Bitmap thumb = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.ic_share_logo);
            msg.setThumbImage(thumb);
            msg.mediaObject = fileObject;
            req.message = msg;
            api.sendReq(req);
        }

    }

    public void shareQQ(Context context,String filePath){
        // A null context means the screen is gone, so only a toast is shown.
        if (context == null){
            UIUtils.showToastLong("页面已关闭");
            return;
        }
          if (isInstallApp(context, PACKAGE_MOBILE_QQ)){
                Intent intent = new Intent();
                intent.setPackage(PACKAGE_MOBILE_QQ);
                intent.setAction(Intent.ACTION_SEND);
                String type;
                // The match is case-sensitive: "a.mp3" gets audio/x-mpeg, while "a.MP3" and
                // "a.wav" both get audio/x-wav.
                if (filePath.endsWith(".mp3")){
                    type = "audio/x-mpeg";
                }else {
                    type = "audio/x-wav";
                }
                intent.setType(type);
                File file = new File(filePath);
                Uri uri;
                try {
                    if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".AudioFileProvider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Targets one specific QQ activity, so the chooser resolves to that entry
                    // rather than any QQ sender.
                    intent.setClassName(PACKAGE_MOBILE_QQ, "com.tencent.mobileqq.activity.JumpActivity");
                } catch (Exception e) {
                    e.printStackTrace();
                    UIUtils.showToastLong("文件不存在！");
                    return;
                }
                // NEW_TASK lets startActivity work when the context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(intent, "离线文件分享"));

            }else{
                Toast.makeText(context, "您需要安装腾讯QQ客户端", Toast.LENGTH_LONG).show();
            }
        }
    /**
     * Same intent building as shareQQ but without a target package, so any app accepting the MIME
     * type can appear in the chooser.
     */
    public void shareSystem(Context context, String filePath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String type;
        if (filePath.endsWith(".mp3")) {
            type = "audio/x-mpeg";
        } else {
            type = "audio/x-wav";
        }
        intent.setType(type);

        File file = new File(filePath);
        Uri uri;
        try {
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".AudioFileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } catch (Exception e) {
            e.printStackTrace();
            UIUtils.showToastLong("文件不存在！");
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, "离线文件分享"));
    }
    /**
     * Returns the content URI as a string, because WXFileObject takes a path string; returns null
     * when the file is null, missing or rejected by FileProvider.
     */
    public String getFileUri(Context context,File file){
    if (file == null || ! file.exists()){
        return null;
    }
        Uri uri;
        try {
                // The authority is fixed here but built from the package name in shareQQ and
                // shareSystem. The two agree only while the package is com.talralor.audiouapp.
                uri = FileProvider.getUriForFile(context, "com.talralor.audiouapp" + ".AudioFileProvider", file);
                // The URI is granted read permission only for the WeChat package; other apps
                // receiving it have no access.
                context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 检查手机是否安装了APP
     *
     * @param packageName 包名
     * @return 是否已安装
     */
    public static boolean isInstallApp(Context context, String packageName) {
        // Scans the whole installed-package list linearly and compares names exactly.
        PackageManager pm = context.getPackageManager();

        List<PackageInfo> pname = pm.getInstalledPackages(0);
        if (pname != null) {
            for (int i = 0; i < pname.size(); i++) {
                String name = pname.get(i).packageName;
                if (name.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs api to be non-null, which holds only after shareToWechat has run at least once.
     */
    public boolean checkVersionValid(Context context) {
        int wxAppSupportAPI = api.getWXAppSupportAPI();
        if (wxAppSupportAPI >= 0x27000D00) {
            return true;
        } else {
           return false;
        }
    }
    public boolean checkAndroidNotBelowN() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return true;
        }else {
            return false;
        }
    }
}
