/*
 * Application subclass that sets up process-wide libraries. A static block installs the default
 * pull-to-refresh header and footer, and attachBaseContext installs MultiDex. onCreate records the
 * instance and starts the analytics, WeChat and crash-report SDKs only when
 * AppNavigator.hasShownDialog() is true. It then always configures the shared OkGo network client.
 */
package com.melvira.paper;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import app.util.AppNavigator;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.https.HttpsUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PaperApplication extends Application {
    static {
        // Runs once when the class loads, before any SmartRefreshLayout is built, so every layout
        // that does not set its own header or footer gets these.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);//全局设置主题颜色
                return new ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                ClassicsFooter footer = new ClassicsFooter(context);
                // Footer icon size in dp, handed straight to ClassicsFooter.
                footer.setDrawableSize(20.0F);
                return footer;
            }
        });
    }

    /**
     * Assigned in onCreate; getInstance returns null if it is called before that.
     */
    public static PaperApplication instance;

    public static PaperApplication getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed before code from secondary dex files is loaded, which is
        // why it runs in this earliest hook rather than in onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // When hasShownDialog() is false, none of the three SDKs is initialised in this process,
        // but initOkGo below still runs.
        if(AppNavigator.hasShownDialog()){
            UMConfigure.init(this, 1, null);
        //微信
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);}

        initOkGo();
    }

    public final void initOkGo() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //超时时间设置
        builder.readTimeout(120, TimeUnit.SECONDS);      //全局的读取超时时间
        builder.writeTimeout(120, TimeUnit.SECONDS);     //全局的写入超时时间
        builder.connectTimeout(120, TimeUnit.SECONDS);   //全局的连接超时时间
        // OkHttp may retry a failed connection itself, while setRetryCount(0) below turns off
        // OkGo's own request retries.
        builder.retryOnConnectionFailure(true);

        //https相关设置
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory();
        builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);

        OkGo okGo = OkGo.getInstance();
        okGo.init(this);
        okGo.setOkHttpClient(builder.build());
        // With NO_CACHE every request goes to the network, so the cache time of -1 has no effect
        // on requests.
        okGo.setCacheMode(CacheMode.NO_CACHE);
        okGo.setCacheTime(-1L);
        okGo.setRetryCount(0);
    }
}
