/*
 * Receives a title, text and link from ShareContentToPeople as intent extras and posts them to
 * Weibo as soon as it is created. onCreate installs the SDK with the app key, redirect URI and
 * scope. It then creates and registers the share handler that both shareToWeibo and
 * onActivityResult use. The result comes back through onActivityResult into doResultIntent, which
 * calls one of the three callbacks. Each callback reports through ThirdLoginConfig.shareSuccess
 * and finishes the activity.
 */
package com.renletec.android.pizaiyang.ui.Share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.util.ThirdLoginConfig;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class WBShareActivity extends Activity implements WbShareCallback {
    private WbShareHandler shareHandler;
    private int mShareType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra("text");
        String title = getIntent().getStringExtra("title");
        String shareUrl= getIntent().getStringExtra("shareUrl");
        // The SDK is installed before the handler is created and registered, and shareToWeibo then
        // sends through that registered handler.
        WbSdk.install(this, new AuthInfo(this, getString(R.string.weibo_appKey), getString(R.string.redirect_uri), getString(R.string.scope)));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareToWeibo(title, text, shareUrl);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the returned intent to the handler, which calls this activity's matching
        // WbShareCallback method.
        shareHandler.doResultIntent(data, this);
    }

    /**
     * Shares the text with the appended link, the launch image and an empty web page object
     * to the Weibo client.
     */
    public void shareToWeibo(String title, String text, String shareUrl) {

        WebpageObject webpageObject = new WebpageObject();


        TextObject mTextObject = new TextObject();
        // Text and link are joined with no separator: text "abc" and link "u" give "abcu".
        mTextObject.text = text + shareUrl;
        mTextObject.title = title;


        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(BitmapFactory.decodeResource(getResources(), R.drawable.launch_image));


        weiboMessage.textObject = mTextObject;
        weiboMessage.imageObject = imageObject;
        weiboMessage.mediaObject = webpageObject;

        shareHandler.shareMessage(weiboMessage, false);

    }

    @Override
    public void onWbShareSuccess() {
        ThirdLoginConfig.getInstance().shareSuccess(this);
        WBShareActivity.this.finish();
    }

    @Override
    public void onWbShareCancel() {
        // A cancelled or failed share reports through the same shareSuccess call as a successful
        // one and also finishes the activity.
        ThirdLoginConfig.getInstance().shareSuccess(this);
        WBShareActivity.this.finish();
    }

    @Override
    public void onWbShareFail() {
        ThirdLoginConfig.getInstance().shareSuccess(this);
        WBShareActivity.this.finish();

    }




}
