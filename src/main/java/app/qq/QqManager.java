/*
 * Wraps the Tencent QQ SDK for login, profile lookup and sharing, used through the single static
 * instance. login stores a new LoginListener, creates the Tencent object if needed and starts the
 * SDK login. On completion the listener parses the reply, sets the token and openid on the Tencent
 * object, and fetchUserInfo then adds nickname and avatar to a QqAuthModel and hands it to the
 * AuthCallback. shareToQq and fetchUserInfo use the tencent field without creating it, so init or
 * login has to run first.
 */
package app.qq;

import android.app.Activity;
import android.os.Bundle;

import app.util.AppNavigator;
import app.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.annimon.stream.Optional;
import com.melvira.paper.R;
import com.melvira.paper.qq.QqAuthModel;
import com.melvira.paper.qq.QqLoginResult;
import com.melvira.paper.qq.QqUserInfo;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

public class QqManager {
    
    /**
     * Created by init; it is null until init or login has run.
     */
    public Tencent tencent;
    
    public static final QqManager instance = new QqManager();
    
    /**
     * Listener of the latest login call; each call replaces it.
     */
    public LoginListener loginListener;
    
    public IUiListener shareListener = new DefaultUiListener(){
        @Override
        public void onWarning(int code) {
            // Warning -19 is the only share outcome that is acted on; the other events are
            // ignored.
            if(code == -19){
                ToastUtil.show("请授权手Q访问分享的文件的读取权限!");
            }
        }
    
        @Override
        public void onError(UiError uiError) {
            
        }
    
        @Override
        public void onCancel() {
        
        }
    
        @Override
        public void onComplete(Object object) {
        
        }
    };
    
    public LoginListener getLoginListener() {
        return loginListener;
    }
    
    public void init(Activity context){
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID",context, AppNavigator.
                getFileProviderAuthority());
    }
    
    public void login(Activity context,AuthCallback callback){
        loginListener = new LoginListener(context,callback);
        if(tencent == null){
            init(context);
        }
        // The "all" scope is requested, and the SDK reports back to the listener stored just
        // above.
        tencent.login(context,"all",loginListener);
    }
    
    public void shareToQq(Activity context,String title,String text,String imageUrl){
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", text);
        // The imageUrl argument is sent as the share's targetUrl key, and no other image key is
        // set.
        params.putString("targetUrl", imageUrl);
        tencent.shareToQQ(context, params, shareListener);
    }
    
    public final void fetchUserInfo(Activity context, final QqAuthModel model, final AuthCallback
            callback) {
        // With no valid session the method returns silently and the callback is never called.
        if (!tencent.isSessionValid()) {
            return;
        }
    
        QQToken mQQToken = tencent.getQQToken();
        UserInfo info = new UserInfo(context,mQQToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onError(UiError error) {
                // A profile lookup error only shows a toast, and the callback is not called.
                ToastUtil.show(AppNavigator.appContext.getString(R.string.qq_login_fail));
            }
        
            @Override
            public void onComplete(Object response) {
                if(Optional.ofNullable(response).isEmpty()){
                    return;
                }
                QqUserInfo userInfo = JSON.parseObject(response.toString(),QqUserInfo.class);
                // Only the avatar and nickname are copied onto the model that already carries the
                // token fields.
                model.headUrl = userInfo.figureurl_qq;
                model.nickname = userInfo.nickname;
                callback.onAuthorized(model);
            }
        
            @Override
            public void onCancel() {
            
            }
        
            @Override
            public void onWarning(int code) {
            
            }
        });
    }
    
    public class LoginListener extends DefaultUiListener{

        /**
         * Held weakly so a pending login does not keep the activity alive. get() may then return
         * null when the profile is fetched.
         */
        public WeakReference<Activity> activityRef;
        public AuthCallback authCallback;
        
        public LoginListener(Activity context, AuthCallback callback){
            activityRef = new WeakReference<>(context);
            this.authCallback = callback;
        }
        
        @Override
        public void onComplete(Object response) {
            if(Optional.ofNullable(response).isEmpty()){
                return;
            }
            QqLoginResult result = JSON.parseObject(response.toString(),QqLoginResult.class);
            if(Optional.ofNullable(result).isEmpty()){
                return;
            }
    
            // Token and openid are set before fetchUserInfo, which checks isSessionValid and reads
            // getQQToken.
            tencent.setAccessToken(result.access_token,result.expires_in);
            tencent.setOpenId(result.openid);
    
            final QqAuthModel model = new QqAuthModel();
            model.access_token = result.access_token;
            model.openid = result.openid;
            model.expires_in = result.expires_in;
            model.code = result.code;
            fetchUserInfo(activityRef.get(),model, authCallback);
        }
    
        @Override
        public void onError(UiError error) {
            // The activity may be gone by now, so the text comes from the application
            ToastUtil.show(AppNavigator.appContext.getString(R.string.qq_login_fail));
        }
        
    }
    
    public IUiListener getShareListener() {
        return shareListener;
    }
    
    public interface AuthCallback{
        public void onAuthorized(QqAuthModel model);
    }
}
