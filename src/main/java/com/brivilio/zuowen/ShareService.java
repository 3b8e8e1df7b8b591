/*
 * Wraps the Umeng social SDK so the app can share a title, summary, link and image to WeChat,
 * WeChat Moments, Sina Weibo, QQ, QZone and Tencent Weibo. getInstance creates one instance
 * lazily, and its constructor registers the platforms and the WeChat, Sina and Tencent Weibo
 * handlers once. share adds a QQ or QZone handler when sharing to those platforms, loads
 * platform-specific content into the shared controller, then posts. callback must receive Activity
 * results so a pending sign-on authorization can complete, and both share and callback are
 * synchronized because they change the one controller.
 */
package com.brivilio.zuowen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareService {

    /**
     * One controller under the descriptor "com.umeng.share"; setShareContent overwrites its
     * content and media on each share, so it holds only the latest share's content.
     */
    private final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ShareService mInstance = null;
    /**
     * Static and set only by the single constructor call; configPlatforms passes it to both WeChat
     * handlers.
     */
    private static Context mContext;

    private ShareService(Context ctx) {
        mContext = ctx;
        configPlatforms();
    }

    /**
     * Only the first call's ctx is used; later calls return the existing instance and ignore their
     * argument. The null check is repeated inside the lock so two threads passing the first check
     * together still build just one instance.
     */
    public static ShareService getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (ShareService.class) {
                if (mInstance == null) {
                    mInstance = new ShareService(ctx);
                }
            }
        }
        return mInstance;
    }

    private void configPlatforms() {
        // Ties the SDK's log output to App.Debug.
        Log.LOG = App.Debug;

        // Sets the platforms the SDK offers, in this order.
        mController.getConfig().setPlatforms(
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.TENCENT);
        
        // The setting needs at least two colon-separated parts: "a:b" gives ["a","b"], while a
        // value with no colon throws ArrayIndexOutOfBoundsException at splits[1] during
        // construction.
        String[] splits = App.Settings.getString("OAUTH_WEIXIN").split(":");

        // 添加微信平台
        UMWXHandler wxCircleHandler = new UMWXHandler(mContext, splits[0], splits[1]);
        // Both handlers use the same two values; the one flagged for the circle serves
        // WEIXIN_CIRCLE, the other plain WEIXIN.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        UMWXHandler wxHandler = new UMWXHandler(mContext, splits[0], splits[1]);
        wxHandler.addToSocialSDK();

        // 设置新浪SSO handler
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        // 设置腾讯微博SSO handler
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
    }

    /**
     * The generic summary and image are set first; for each of the six configured platforms a
     * typed content object then replaces the media and adds the target link. Any other platform
     * reaches default and keeps only the generic text and image.
     */
    private void setShareContent(Activity context, String title, String summary,
            String site, String image, SHARE_MEDIA m) {

        UMImage localImage = new UMImage(context, image);
        mController.setShareContent(summary);
        mController.setShareMedia(localImage);

        switch (m) {
        case SINA:
            SinaShareContent sinaContent = new SinaShareContent();
            sinaContent.setTitle(title);
            sinaContent.setShareContent(summary);
            sinaContent.setShareMedia(localImage);
            sinaContent.setTargetUrl(site);
            mController.setShareMedia(sinaContent);
            break;

        case QQ:
            QQShareContent qq = new QQShareContent();
            qq.setTitle(title);
            qq.setShareContent(summary);
            qq.setShareMedia(localImage);
            qq.setTargetUrl(site);
            mController.setShareMedia(qq);
            break;

        case QZONE:
            QZoneShareContent qzone = new QZoneShareContent();
            qzone.setTitle(title);
            qzone.setShareContent(summary);
            qzone.setShareMedia(localImage);
            qzone.setTargetUrl(site);
            mController.setShareMedia(qzone);
            break;

        case WEIXIN:
            WeiXinShareContent weixin = new WeiXinShareContent();
            weixin.setTitle(title);
            weixin.setShareContent(summary);
            weixin.setShareMedia(localImage);
            weixin.setTargetUrl(site);
            mController.setShareMedia(weixin);
            break;

        case WEIXIN_CIRCLE:
        	CircleShareContent circleMedia = new CircleShareContent();
        	circleMedia.setTitle(summary);
        	circleMedia.setShareContent(summary);
        	circleMedia.setShareMedia(localImage);
        	circleMedia.setTargetUrl(site);
        	mController.setShareMedia(circleMedia);
            break;

        case TENCENT:
            TencentWbShareContent tencent = new TencentWbShareContent();
            tencent.setTitle(title);
            tencent.setShareContent(summary);
            tencent.setShareMedia(localImage);
            tencent.setTargetUrl(site);
            mController.setShareMedia(tencent);
            break;

            default:
                break;
        }

    }

    synchronized public void share(Activity activity, String title, String summary,
            String site, String image, SHARE_MEDIA m, SocializeListeners.SnsPostListener listener) {

        App.log("share", m.toString() + " " + title + " " + site + " " + image
                + " " + summary);

        // Split on every call but indexed only for QZONE and QQ, so a value without a colon fails
        // only when sharing to those two.
        String[] splits = App.Settings.getString("OAUTH_QQ").split(":");
        // These handlers take the current activity, so they are created and added on each share to
        // QZone or QQ.
        if (m == SHARE_MEDIA.QZONE) {
            QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
                    splits[0], splits[1]);
            qZoneSsoHandler.addToSocialSDK();
        } else if (m==SHARE_MEDIA.QQ) {
            UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,
                    splits[0], splits[1]);
            qqSsoHandler.addToSocialSDK();
        }
        

        // Must come before postShare, which sends whatever content the controller holds at that
        // moment.
        setShareContent(activity, title, summary, site, image, m);
        mController.postShare(activity, m, listener);

    }

    /**
     * Pass the host Activity's onActivityResult arguments here; the handler registered for
     * requestCode receives them, and unknown request codes are ignored.
     */
    synchronized public void callback(int requestCode, int resultCode, Intent data) {
        UMSsoHandler ssoHandler = mController.getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
