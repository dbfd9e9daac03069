/*
 * Stand-in for the QQ open SDK's IUiListener: the outcome of a QQ login, user-info request or
 * share. It has only these three methods, as the app's listeners implement them.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
