package com.melvira.paper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvira.paper.model.LoginModel;

import org.junit.After;

import java.util.Random;

import app.session.SessionStore;

/**
 * Jobs of a logged-in user: the login the server's /user/login answers a fresh mobile is stored as
 * the program stores it, and the test calls the server itself for what only test code may do
 * (orders made and paid there).
 */
public abstract class SignedInTest extends AppTest {
    /** A paper of 1170 characters. */
    static final String TEXT = "教育信息化是指在教育领域全面深入地运用现代信息技术来促进教育改革与发展的过程。".repeat(30);

    protected LoginModel login;
    private final long jobDelayMs = AppHost.server().jobDelayMs;

    protected void login() {
        consent();
        String mobile = "139" + (10000000 + new Random().nextInt(90000000));
        post("/user/sendcode", "mobile", mobile);
        login = post("/user/login", "type", "MOBILE", "mobile", mobile, "code", server.lastSmsCode(mobile))
                .getObject("data", LoginModel.class);
        SessionStore.instance.setLoginModel(login);
    }

    @After
    public void restoreJobDelay() {
        server.jobDelayMs = jobDelayMs;
    }

    /** A new order of this user for TEXT (path /paper/submitTask or /reduce/submitReduce); its id. */
    protected String order(String path, String title) {
        JSONObject data = post(path, "title", title, "author", "李四", "content", TEXT, "fileId", "0").getJSONObject("data");
        return data.containsKey("orderInfo") ? data.getJSONObject("orderInfo").getString("orderId") : data.getString("orderId");
    }

    /** A form POST to the server as this user; the answer. */
    protected JSONObject post(String path, String... form) {
        return JSON.parseObject(postToServer(path, login == null ? null : login.ppu, form));
    }

    /** Whether the order is among this user's unpaid orders on the server. */
    protected boolean unpaidOnServer(String orderId) {
        return post("/order/history", "status", "0").getJSONObject("data").getJSONArray("listData").stream()
                .anyMatch(o -> orderId.equals(((JSONObject) o).getString("orderId")));
    }
}
