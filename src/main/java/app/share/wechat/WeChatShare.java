/*
 * Sends login, webpage-share, payment and mini-program-share requests to the WeChat client through
 * its open SDK. Each public method creates its own IWXAPI for the same app id and checks that the
 * client is installed. If it is missing, the method shows a toast and returns; otherwise it fills
 * one request object and passes it to sendReq. Nothing is kept between calls. Both share methods
 * scale a bundled image and encode it with bitmapToBytes, which also recycles the scaled copy.
 * Every method returns void, so the outcome of a request is not reported here.
 */
package app.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.ToastUtil;

import com.melvira.paper.R;
import com.melvira.paper.model.PayResultModel;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.UUID;

public class WeChatShare {

    /**
     * 微信登录
     */
    public static void loginWeChat(Context context) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.showToast("您的设备未安装微信客户端");
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A new random state is made for each login request; it is not stored anywhere in this
        // class.
        req.state = UUID.randomUUID().toString();
        iwxapi.sendReq(req);
    }

    /**
     * 微信分享链接到好友或朋友圈
     * @param type 0是好友，1是朋友圈
     */
    public static void shareWebpage(Context context, String url, String title, String content, int type) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.showToast("您还没有安装微信");
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = content;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
        bitmap.recycle();
        message.thumbData = bitmapToBytes(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, so two shares started
        // within the same millisecond get the same id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // Only 0 selects a chat session. Every other value, not just 1, posts to the timeline.
        if (type == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        iwxapi.sendReq(req);
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 into memory. When recycle is true, the bitmap is
     * unusable afterwards, so callers must not pass one they still draw.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // Recycling after compress is correct here, because the encoded bytes are already in the
        // stream.
        if (recycle)
            bitmap.recycle();
        byte[] bytes = output.toByteArray();
        // Closing a ByteArrayOutputStream has no effect, so the catch only logs.
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 微信支付
     */
    public static void payWeChat(Context context, PayResultModel beanInfo) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.showToast("您还没有安装微信");
            return;
        }

        // Each field is copied from beanInfo unchanged, with renamed keys: parterId goes to
        // partnerId, wxPackage to packageValue and paySign to sign. A null beanInfo throws here,
        // but only once the install check has passed.
        PayReq request = new PayReq();
        request.appId = beanInfo.appid;
        request.partnerId = beanInfo.parterId;
        request.prepayId = beanInfo.prePayId;
        request.packageValue = beanInfo.wxPackage;
        request.nonceStr = beanInfo.nonceStr;
        request.timeStamp = beanInfo.timeStamp;
        request.sign = beanInfo.paySign;
        iwxapi.sendReq(request);
    }


    /**
     * 微信小程序分享
     */
    public static void shareMiniProgram(Context context, String layoutUrl, String miniPath,
                                        String userId, String shareTitle, String shareContent) {
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (!wxAPI.isWXAppInstalled()) {
            ToastUtil.showToast("您还没有安装微信");
            return;
        }

        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        //网页链接
        miniProgramObject.webpageUrl = layoutUrl;
        //正式版
        miniProgramObject.miniprogramType = 0;
        //小程序的原始id
        miniProgramObject.userName = userId;
        //跳转小程序指定路径
        miniProgramObject.path = miniPath;
        //用WXMiniProgramObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
        //小程序消息title
        msg.title = shareTitle;
        //小程序消息desc
        msg.description = shareContent;
        // img_share is scaled to 420x768 as the mini-program cover, then encoded and recycled by
        // bitmapToBytes.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_share);
        //小程序消息封面图片
        Bitmap thumbBmp = Bitmap.createScaledBitmap(new WeakReference<>(bmp).get(), 420, 768, true);
        msg.thumbData = bitmapToBytes(new WeakReference<>(thumbBmp).get(), true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Mini-program cards are always sent to a chat session; this method has no timeline
        // option.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxAPI.sendReq(req);
    }
}
