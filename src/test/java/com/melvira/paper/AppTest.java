package com.melvira.paper;

import android.content.Context;

import com.melvira.paper.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import app.net.HttpClient;
import app.qq.QqManager;
import app.session.SessionStore;
import app.util.AppNavigator;
import app.util.FileUtils;
import app.util.LoadingHelper;
import app.util.PrefsUtils;
import stubserver.PaperServer;

/**
 * Base of the tests: the program's singletons outlive one test in Robolectric's reused class
 * loader, so each test starts them afresh on its own application, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected PaperServer server;
    protected AppHost host;

    @Before
    public void freshProcess() throws ReflectiveOperationException {
        server = AppHost.server();
        host = new AppHost().grantPermissions();
        Context app = host.app;
        HttpClient.appContext = app;
        AppNavigator.appContext = app;
        PrefsUtils.appContext = app;
        FileUtils.appContext = app;
        SessionStore.instance.loginModel = null;
        SessionStore.instance.homeModel = null;
        SessionStore.instance.fileList.clear();
        BaseActivity.activities.clear();
        LoadingHelper.loadingDialog = null;
        LoadingHelper.keepShowing = false;
        QqManager.instance.tencent = null;
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** The privacy consent as the first start's dialog stores it. */
    protected void consent() {
        AppNavigator.markDialogShown();
    }
}
