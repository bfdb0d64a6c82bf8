package com.melvira.paper;

import android.content.Context;

import com.melvira.paper.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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

    /** A form POST to the server as another client of it would send one (as the user with ppu, if any); the reply's text. */
    static String postToServer(String path, String ppu, String... form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server().url() + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (ppu != null) connection.setRequestProperty("Cookie", "PPU=" + ppu);
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The privacy consent as the first start's dialog stores it. */
    protected void consent() {
        AppNavigator.markDialogShown();
    }
}
