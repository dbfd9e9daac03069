/*
 * Stand-in for the QQ open SDK's UserInfo. getUserInfo answers for the signed-in test user with
 * the fields the app reads: nickname (system property standin.qq.nickname, default "QQ测试用户")
 * and figureurl_qq_2 (system property standin.qq.figureurl, default "", i.e. no avatar). A token
 * without openid or access token gets onError.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final Context context;
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.context = context;
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token == null || token.getOpenId() == null || token.getAccessToken() == null) {
            listener.onError(new UiError(-1, "not signed in", null));
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("nickname", System.getProperty("standin.qq.nickname", "QQ测试用户"));
            response.put("figureurl_qq_2", System.getProperty("standin.qq.figureurl", ""));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return;
        }
        listener.onComplete(response);
    }
}
