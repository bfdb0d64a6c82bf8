/*
 * Hosts the share flow. It reads share entries from the intent, as a JSON protocol or a parcelable
 * list, shows SocialShareBottomPopup, and finishes when the popup is dismissed. The platform's
 * ShareBase, set through setmShareMethod, receives this activity's onActivityResult, onNewIntent
 * and onDestroy. Its progress goes to the ShareProgressManager built here, whose handler turns
 * sent, result, cancel and error states into ShareUtil notifications and finish. The sent and
 * result flags and the JS callback name survive recreation through saved state; a share sent
 * before recreation that never got a result is reported as a cancel.
 */
package com.melvira.paper.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.melvira.paper.share.model.ShareInfoBean;
import com.melvira.paper.update.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialShareActivity extends AppCompatActivity {

    private static final String TAG = "SocialShareActivity";

    /**
     * Set by onShareSend; once true, onResume finishes the activity.
     */
    private boolean mShareSend;
    /**
     * Set only in onReceiveResult; checkIsResume combines it with mShareSend to tell a completed
     * share from one interrupted by recreation.
     */
    private boolean mReceivedShareResult;
    private SocialShareBottomPopup mShareBottomPopup;
    private ShareProgressManager mShareProgressManager;
    /**
     * The "callback" value from the JSON protocol, passed back unchanged to ShareUtil; it stays
     * null for the list entry point unless restored from saved state.
     */
    private String mJsCallback;

    public static final String INTENT_PARAMS = "protocol";
    public static final String INTENT_PARAMS_SHARE_INFO = "share_info";

    private static final String SAVE_KEY_SHARE_SEND = "save_key_share_send";
    private static final String SAVE_KEY_RECEIVED_RESULT = "save_key_received_result";
    private static final String SAVE_KEY_JS_CALLBACK = "save_key_js_callback";
    /**
     * Receives state changes from mShareProgressManager. Result, cancel and error each notify
     * ShareUtil once and finish the activity; onShareSend only records the flag.
     */
    private ShareProgressManager.ShareProgressHandler shareProgressHandler = new ShareProgressManager.ShareProgressHandler() {
        @Override
        public void onPrepareData(ShareProgressManager.ProgressEvent progressEvent) {
            Log.d("shareProgressHandler", "begin prepare data");
        }

        @Override
        public void onShareSend(ShareProgressManager.ProgressEvent progressEvent) {
            Log.d("shareProgressHandler", "share send");
            mShareSend = true;
        }

        @Override
        public void onReceiveResult(ShareProgressManager.ProgressEvent progressEvent) {
            // Set before finish so that a state save during finishing still records that the
            // result arrived.
            mReceivedShareResult = true;
            Log.d("shareProgressHandler", "receive share result");
            ToastUtils.toast("分享成功");
            String shareType = null;
            ShareInfoBean shareInfoBean = null;
            if (progressEvent != null) {
                shareType = progressEvent.getSharePlatform();
                shareInfoBean = progressEvent.getShareInfoBean();
            }

            // The broadcast goes out first, then the ShareUtil callback, then finish; a null event
            // leaves both the bean and the platform null.
            boradcastShareSuccess(shareInfoBean);

            ShareUtil.notifyShareSuccess(shareInfoBean, shareType, mJsCallback);
            finish();
        }

        @Override
        public void onShareCancel(ShareProgressManager.ProgressEvent progressEvent) {
            Log.e("shareProgressHandler", "share cancel");
            String shareType = null;
            ShareInfoBean shareInfoBean = null;
            if (progressEvent != null) {
                shareType = progressEvent.getSharePlatform();
                shareInfoBean = progressEvent.getShareInfoBean();
            }
            ShareUtil.notifyShareCancel(shareInfoBean, shareType, mJsCallback);
            finish();
        }

        @Override
        public void onShareError(ShareProgressManager.ProgressEvent progressEvent) {
            Log.e("shareProgressHandler", "share error");
            String shareType = null;
            ShareInfoBean shareInfoBean = null;
            if (progressEvent != null) {
                shareType = progressEvent.getSharePlatform();
                shareInfoBean = progressEvent.getShareInfoBean();
            }
            // ShareUtil has no error callback, so an error is reported as a cancel.
            ShareUtil.notifyShareCancel(shareInfoBean, shareType, mJsCallback);
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, and again in finish, so the screen opens and closes
        // without a transition animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // Saved flags are restored first because checkIsResume may report a cancel and call finish
        // for an interrupted share.
        checkIsResume(savedInstanceState);
        mShareProgressManager = new ShareProgressManager(shareProgressHandler);
        if (getIntent() == null) {
            Log.e("initShare", "intent is null");
            finish();
            return;
        }
        // When both extras are present, the JSON string wins.
        if (getIntent().hasExtra(INTENT_PARAMS)) {
            initAndShowSharePop(parse(getIntent().getStringExtra(INTENT_PARAMS)));
        } else if (getIntent().hasExtra(INTENT_PARAMS_SHARE_INFO)) {
            initAndShowSharePop(getIntent().getParcelableArrayListExtra(INTENT_PARAMS_SHARE_INFO));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // mShareMethod is null until setmShareMethod is called, so intents arriving before a
        // platform is chosen are not forwarded.
        if (mShareMethod != null) {
            mShareMethod.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, but mShareSend is still false then unless it
        // was restored from saved state.
        super.onResume();
        /** 分享请求已发出后回到前台, 直接关闭页面 */
        if (mShareSend) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareMethod != null) {
            mShareMethod.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The platform's onDestroy runs first so it can unregister its receivers; dismissing the
        // popup then fires its dismiss listener, which calls finish again.
        if (mShareMethod != null) {
            mShareMethod.onDestroy();
        }
        if (mShareBottomPopup != null) {
            mShareBottomPopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the two flags and the callback name are saved; the bean and platform are not, which
        // is why checkIsResume reports a cancel with nulls.
        outState.putBoolean(SAVE_KEY_SHARE_SEND, mShareSend);
        outState.putString(SAVE_KEY_JS_CALLBACK, mJsCallback);
        outState.putBoolean(SAVE_KEY_RECEIVED_RESULT, mReceivedShareResult);
        super.onSaveInstanceState(outState);
    }


    public ShareProgressManager getmShareProgressManager() {
        return mShareProgressManager;
    }

    /**
     * The ShareBase of the chosen platform; lifecycle callbacks are forwarded to it while it is
     * non-null.
     */
    private ShareBase mShareMethod;

    public void setmShareMethod(ShareBase shareMethodBase) {
        mShareMethod = shareMethodBase;
    }


    private void checkIsResume(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        mShareSend = savedInstanceState.getBoolean(SAVE_KEY_SHARE_SEND, false);
        mReceivedShareResult = savedInstanceState.getBoolean(SAVE_KEY_RECEIVED_RESULT, false);
        mJsCallback = savedInstanceState.getString(SAVE_KEY_JS_CALLBACK);
        // Sent but no result before recreation: reported as a cancel with a null bean and
        // platform, because neither was saved.
        if (mShareSend && !mReceivedShareResult) {
            Log.d(TAG, "resume , go to finish");
            ShareUtil.notifyShareCancel(null, null, mJsCallback);
            finish();
        }
    }

    private void initAndShowSharePop(ArrayList<ShareInfoBean> share_info) {
        // A null list covers a parse failure or a missing "shareConfig"; an empty list closes the
        // activity the same way.
        if (share_info == null || share_info.size() == 0) {
            finish();
            return;
        }
        mShareBottomPopup = new SocialShareBottomPopup(this);
        mShareBottomPopup.show(share_info);
        // Any dismissal, whether by the user or from onDestroy, finishes the activity.
        mShareBottomPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    private void boradcastShareSuccess(ShareInfoBean shareInfo) {
        // Announces success by an implicit broadcast carrying the bean, which may be null.
        Intent intent = new Intent();
        intent.setAction("ACTION_GLOABL_SHARE_SUCCESS");
        intent.putExtra("BORADCAST_KEY_SHARE_BEAN", shareInfo);
        sendBroadcast(intent);
    }

    private ArrayList<ShareInfoBean> parse(String protocol) {
        try {
            JSONObject paramsObj = new JSONObject(protocol);
            JSONArray share_config = paramsObj.optJSONArray("shareConfig");
            // Without "shareConfig", null is returned, and initAndShowSharePop then finishes.
            if (share_config == null) {
                return null;
            }
            // Top-level fields: the report info is copied into every bean, and the callback name
            // is kept for the ShareUtil notifications.
            String shareReportInfo = paramsObj.optString("shareReportInfo");
            mJsCallback = paramsObj.optString("callback");

            ArrayList<ShareInfoBean> shareInfoBeanList = new ArrayList<>();
            JSONObject jsonObject;
            ShareInfoBean shareInfoBean;
            // One bean per array element, so two entries in "shareConfig" give a list of two.
            for (int i = 0; i < share_config.length(); i++) {
                // getJSONObject throws if an element is not an object; the catch logs it and
                // finishes, and the null return makes initAndShowSharePop call finish again.
                jsonObject = share_config.getJSONObject(i);
                shareInfoBean = new ShareInfoBean();
                // org.json opt getters fill absent keys with defaults: "" for strings, 0 for
                // optInt and false for optBoolean, never null.
                shareInfoBean.setTitle(jsonObject.optString("title"));
                shareInfoBean.setContent(jsonObject.optString("desc"));
                shareInfoBean.setUrl(jsonObject.optString("url"));
                shareInfoBean.setPicUrl(jsonObject.optString("pic"));
                shareInfoBean.setShareto(jsonObject.optString("shareTo"));
                shareInfoBean.setWxMiniAppPath(jsonObject.optString("path"));
                shareInfoBean.setWxMiniAppId(jsonObject.optString("userName"));
                shareInfoBean.setWxMiniProVersionType(jsonObject.optInt("wxMiniProVersionType"));
                shareInfoBean.setWithShareTicket(jsonObject.optBoolean("withShareTicket"));
                shareInfoBean.setExtraInfo(jsonObject.optString("extraInfo"));
                shareInfoBean.setType(jsonObject.optString("type"));
                shareInfoBean.setShareReportInfo(shareReportInfo);

                shareInfoBeanList.add(shareInfoBean);
            }
            return shareInfoBeanList;
        } catch (Exception e) {
            Log.e("Share", e.getMessage(), e);
            finish();
        }
        return null;
    }


}
