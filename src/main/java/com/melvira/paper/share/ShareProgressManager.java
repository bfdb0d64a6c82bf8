/*
 * Forwards share progress to one listener. A caller sets a state code with an event naming the
 * platform and the share data, and the matching listener method runs. The codes 2 to 6 each map to
 * one callback, and other codes are ignored. Dispatch goes through a main-looper Handler's
 * handleMessage, but that method is called directly, so the listener runs at once on the calling
 * thread and nothing is queued.
 */
package com.melvira.paper.share;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvira.paper.share.model.ShareInfoBean;

/**
 * 分享行为状态管理
 */
public class ShareProgressManager {

    /**
     * These codes double as Message.what values; a new state needs a case in handleMessage and a
     * method in ShareProgressHandler.
     */
    public static final int STATE_PREPARE_DATA = 2;

    public static final int STATE_SHARE_SEND = 3;

    public static final int STATE_RECEIVE_RESULT = 4;

    public static final int STATE_SHARE_CANCEL = 5;

    public static final int STATE_SHARE_ERROR = 6;


    private ShareProgressHandler shareProgressHandler;


    /**
     * Holds the last code passed to setCurrentState, unknown codes included.
     */
    private int currentState;


    /**
     * Bound to the main looper, but setCurrentState handles its messages inline and sends none.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int status = msg.what;
            // The event is handed on unchanged, and it may be null if the caller passed null.
            ProgressEvent event = (ProgressEvent) msg.obj;
            switch (status) {
                case STATE_PREPARE_DATA:
                    shareProgressHandler.onPrepareData(event);
                    break;
                case STATE_SHARE_SEND:
                    shareProgressHandler.onShareSend(event);
                    break;
                case STATE_RECEIVE_RESULT:
                    shareProgressHandler.onReceiveResult(event);
                    break;
                case STATE_SHARE_CANCEL:
                    shareProgressHandler.onShareCancel(event);
                    break;
                case STATE_SHARE_ERROR:
                    shareProgressHandler.onShareError(event);
                    break;
                // Codes outside 2 to 6, such as 1 or 7, reach no listener.
                default:
            }
        }
    };


    /**
     * The listener must be non-null before any state is set, since dispatch calls it without a
     * check.
     */
    public ShareProgressManager(ShareProgressHandler handler) {
        this.shareProgressHandler = handler;
    }

    public interface ShareProgressHandler {

        void onPrepareData(ProgressEvent event);

        void onShareSend(ProgressEvent event);

        void onReceiveResult(ProgressEvent event);

        void onShareCancel(ProgressEvent event);

        void onShareError(ProgressEvent event);
    }

    /**
     * Carries the platform code and share data to the listener; both are set once in the
     * constructor.
     */
    public static class ProgressEvent {

        private String sharePlatform;
        private ShareInfoBean shareInfoBean;

        public ProgressEvent(String sharePlatform, ShareInfoBean shareInfoBean) {
            this.sharePlatform = sharePlatform;
            this.shareInfoBean = shareInfoBean;
        }

        public String getSharePlatform() {
            return sharePlatform;
        }

        public ShareInfoBean getShareInfoBean() {
            return shareInfoBean;
        }

    }

    public static ProgressEvent createEvent(String sharePlatform, ShareInfoBean shareInfoBean) {
        return new ProgressEvent(sharePlatform, shareInfoBean);
    }

    public void setCurrentState(int status, ProgressEvent event) {
        currentState = status;
        // obtainMessage takes a pooled Message with what set to the status and obj set to the
        // event.
        Message message = handler.obtainMessage(status, event);
        // Called directly rather than through sendMessage, so the listener runs before this method
        // returns, on whatever thread called it.
        handler.handleMessage(message);
        // The message goes back to the pool right away; this is allowed because it was never
        // enqueued.
        message.recycle();
    }

}
