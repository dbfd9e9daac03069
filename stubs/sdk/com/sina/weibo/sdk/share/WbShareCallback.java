/*
 * Stand-in for the Weibo 4.x SDK's WbShareCallback: the outcome of a Weibo share.
 */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
