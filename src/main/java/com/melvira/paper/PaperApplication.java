package com.melvira.paper;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import app.util.AppNavigator;
import c.h.a.b.a.a;
import c.h.a.b.a.b;
import c.h.a.b.a.d_2;
import c.h.a.b.a.e;
import c.h.a.b.a.h;

import com.lzy.okgo.cache.CacheMode;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PaperApplication extends Application {
    static {
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new b() {
            @NonNull
            @Override
            public e a(Context context, h layout) {
                layout.a(new int[]{2131099697, android.R.color.white});//全局设置主题颜色
                return new ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new a() {
            @NonNull
            @Override
            public d_2 a(Context context, h layout) {
                ClassicsFooter footer = new ClassicsFooter(context);
                footer.a(20.0F);
                return footer;
            }
        });
    }

    public static PaperApplication instance;

    public static PaperApplication getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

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
        builder.retryOnConnectionFailure(true);

        //https相关设置
        c.f.a.g.a.c_2 sslParams = c.f.a.g.a.a();
        builder.sslSocketFactory(sslParams.a, sslParams.b);

        c.f.a.a okGo = c.f.a.a.i();
        okGo.a(this);
        okGo.a(builder.build());
        okGo.a(CacheMode.NO_CACHE);
        okGo.a(-1L);
        okGo.a(0);
    }
}
