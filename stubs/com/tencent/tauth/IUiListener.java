/* Stand-in for the QQ open SDK, which can't be had here (see tauth/Tencent.java). */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    default void onWarning(int code) {
    }
}
