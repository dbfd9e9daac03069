/*
 * Builds share payloads for a story node and sends them to WeChat (chat, timeline or mini
 * program), QQ, Qzone or, through a second activity, Weibo. Every public share method first calls
 * getStoryMessage, which reads the node and its story from the two view models created in onCreate
 * and returns a fixed four-slot list. It then sets up the SDK client it needs, once, through
 * getWxApi or getTencentApi. WeChat messages carry a thumbnail made by getThumb. QQ and Qzone
 * results come back through onActivityResult to the shared BaseUiListener, which reports a
 * completed share. The view models are assigned in onCreate, so the share methods work only after
 * it has run.
 */
package com.renletec.android.pizaiyang.ui.Share;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.db.Story.Story;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;
import com.renletec.android.pizaiyang.util.ThirdLoginConfig;
import com.renletec.android.pizaiyang.viewmodel.Content.NodeViewModel;
import com.renletec.android.pizaiyang.viewmodel.Content.RootViewModel;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareContentToPeople extends ParentActivity {
    /**
     * Base link for shared stories; getStoryMessage appends the node and story ids to it as query
     * parameters.
     */
    private static String shareUrl = "https://share.storyapp.example/#/?";

    private RootViewModel rootViewModel;
    private NodeViewModel nodeViewModel;
    WbShareHandler shareHandler;

    private SsoHandler mSsoHandler;
    private WbShareHandler shareHandle;
    /**
     * Side length in pixels of the square thumbnail used for timeline shares.
     */
    private static final int THUMB_SIZE = 150;
    private IWXAPI wxApi;
    private Tencent mTencent;
    /**
     * Created together with mTencent in getTencentApi, so it is non-null whenever mTencent is.
     */
    private BaseUiListener mIUiListener;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models are scoped to this activity and read by getStoryMessage; a share call
        // before this point would find null fields.
        rootViewModel = ViewModelProviders.of(this).get(RootViewModel.class);
        nodeViewModel = ViewModelProviders.of(this).get(NodeViewModel.class);
    }

    //------------------------ WeChat share starts -----------------------------------

    public void shareWxMini(String nodeId){
        // Slot 1 is the node's story id, which becomes the storyId value in the mini program path
        // below.
        List<String> storyMessage = getStoryMessage(nodeId);
        getWxApi();
        // When the WeChat app is absent, nothing is sent and only a toast is shown.
        if (wxApi.isWXAppInstalled()) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "https://www.storyapp.example"; // not supported version
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE; // 整型，0-正式版，1-测试版，2-体验版
            miniProgramObj.userName = getString(R.string.wechat_miniprogram_ID);
            miniProgramObj.path = "pages/root_story/root_story?storyId=" + storyMessage.get(1);

            WXMediaMessage mediaMessage = new WXMediaMessage(miniProgramObj);
            mediaMessage.title = "快来填坑这个小故事\uD83E\uDD13";
            mediaMessage.description = storyMessage.get(0);
            // Uses a 400-pixel thumbnail here, larger than the one used by the other WeChat
            // shares.
            mediaMessage.thumbData = getThumb(400);


            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = mediaMessage;
            req.scene = SendMessageToWX.Req.WXSceneSession; // 目前只支持会话
            wxApi.sendReq(req);
        } else {
            Toast.makeText(this, R.string.weixin_install_toast_text, Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Shares the story as a web page link; scene is left unset, so the request goes out with the
     * SDK's default scene.
     */
    public void shareWx(String nodeId) {
        List<String> storyMessage = getStoryMessage(nodeId);
        getWxApi();

        WXWebpageObject webpageObject = new WXWebpageObject();
        // Slot 2 is the share link carrying the node and story ids; slot 0, the story title,
        // becomes the title, and slot 3, the node text, becomes the description.
        webpageObject.webpageUrl = storyMessage.get(2);

        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = storyMessage.get(0);
        mediaMessage.description  = storyMessage.get(3);
        mediaMessage.thumbData = getThumb(THUMB_SIZE);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = mediaMessage;
        wxApi.sendReq(req);
    }

    public void shareWxFriends(String nodeId){
        List<String> storyMessage = getStoryMessage(nodeId);
        getWxApi();

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = storyMessage.get(2);

        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = storyMessage.get(0);
        mediaMessage.description  = storyMessage.get(3);
        mediaMessage.thumbData = getThumb(THUMB_SIZE);


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = mediaMessage;
        // The timeline scene posts the link to the user's timeline instead of a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    //-------------------------------------- Q share starts --------------------------------------
    public void shareToQQ(String nodeId) {
        List<String> storyMessage = getStoryMessage(nodeId);
        // Ensures mTencent and mIUiListener exist before they are used below; the outcome arrives
        // later through onActivityResult.
        getTencentApi();
        final Bundle params = new Bundle();
        params.putInt("req_type", 6);
        params.putString("title", storyMessage.get(0));// 标题
        params.putString("summary", storyMessage.get(3));// 摘要
        params.putString("targetUrl", storyMessage.get(2));// 内容地址
        // Every QQ share uses the same fixed remote image rather than anything from the node.
        params.putString("imageUrl", "https://images.storyapp.example/796bcdde-e2f8-4ab8-a201-75adcf46124f.jpg");// 图片地址
        params.putString("appName", "皮在痒");// 应用名称
        mTencent.shareToQQ(this,params,mIUiListener);
    }

    public void shareToQZone(String nodeId){
        List<String> storyMessage = getStoryMessage(nodeId);
        getTencentApi();
        final Bundle params = new Bundle();
        params.putInt("req_type", 0);//类型
        params.putString("title", storyMessage.get(0));//标题
        params.putString("summary", storyMessage.get(3));//摘要
        params.putString("targetUrl", storyMessage.get(2));//内容地址

        ArrayList<String> list=new ArrayList<>();
        list.add("https://images.storyapp.example/796bcdde-e2f8-4ab8-a201-75adcf46124f.jpg");//QQ空间皮在痒的logo
        // Qzone takes its image as a list of URLs under the same key that shareToQQ fills with a
        // single string.
        params.putStringArrayList("imageUrl", list);
        mTencent.shareToQzone(ShareContentToPeople.this,params,mIUiListener);
    }

    @NonNull
    private String buildTransaction(String type) {
        // Makes the transaction id distinct per call by appending the current millisecond time:
        // with type "webpage" at time 1234 the id is "webpage1234", and a null type gives just
        // "1234".
        return type == null ? String.valueOf(System.currentTimeMillis()) : type  + System.currentTimeMillis();
    }

    //----------------------------------- Weibo share starts -----------------------------------------------

    public void shareToWeibo(String nodeId) {

        List<String> storyMessage = getStoryMessage(nodeId);

        // Weibo sharing runs in WBShareActivity, which reads these three extras by the same keys,
        // so a renamed key must change in both classes.
        Intent intent = new Intent(this, WBShareActivity.class);
        intent.putExtra("text", storyMessage.get(3));
        intent.putExtra("shareUrl", storyMessage.get(2));
        intent.putExtra("title", storyMessage.get(0));
        startActivity(intent);


    }

    //----------------------------- end -------------------------------------

    public List<String> getStoryMessage(String nodeId) {
        // Always returns exactly four entries: story title, the node's story id, the share link
        // and the node text. When the node or its story cannot be found, all four are empty
        // strings, so callers may index 0 to 3 without checking the size.
        List<String> storyMessage = new ArrayList<>();
        Node currentNode = nodeViewModel.presetCurrentNode(nodeId);
        if (currentNode != null) {
            Story currentStory = rootViewModel.getCurrentStory(currentNode.getStoryId());
            if (currentStory != null) {
                String shareUrlWithParameters;
                // Example: node "n1" in story "s9" yields the base link followed by
                // "nodeId=n1&storyId=s9".
                shareUrlWithParameters = shareUrl + "nodeId=" + currentNode.getNodeId() + "&" + "storyId=" + currentStory.getStoryId();
                storyMessage.add(currentStory.getTitle());
                storyMessage.add(currentNode.getStoryId());
                storyMessage.add(shareUrlWithParameters);
                storyMessage.add(currentNode.getText());
            }
            else {
                storyMessage.add("");
                storyMessage.add("");
                storyMessage.add("");
                storyMessage.add("");
            }
        }
        else {
            storyMessage.add("");
            storyMessage.add("");
            storyMessage.add("");
            storyMessage.add("");
        }

        return storyMessage;
    }



    private byte[] getThumb(int size){
        // Scales the app icon to a size-by-size square whatever its original shape, then encodes
        // it as PNG bytes for the WeChat thumbData field.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.pizayang_icon);
        Bitmap result =  Bitmap.createScaledBitmap(bitmap,size,size,true);

        // The source bitmap is recycled once the scaled copy exists, and the scaled copy once its
        // bytes are written.
        bitmap.recycle();
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        result.compress(Bitmap.CompressFormat.PNG,100,bas);
        result.recycle();
        byte[] bytes = bas.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no observable effect; the bytes were already
            // copied out by toByteArray.
            bas.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every result to the Tencent SDK with the shared listener first, so QQ and Qzone
        // outcomes reach BaseUiListener before the request-code checks below.
        Tencent.onActivityResultData(requestCode,resultCode,data,mIUiListener);
        if (mTencent != null && requestCode == 10103) {
            mTencent.onActivityResult(requestCode,resultCode,data);
        } else if (requestCode == 32973) {
            mSsoHandler.authorizeCallBack(requestCode,resultCode,data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getWxApi() {
        // Created and registered only once per activity; later share calls reuse the same client.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wx_appKey), true);
            wxApi.registerApp(getString(R.string.wx_appKey));
        }
    }
    private void getTencentApi() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(getString(R.string.qq_appKey), this);
            mIUiListener = new BaseUiListener();
        }
    }


    /**
     * Receives QQ and Qzone share outcomes; only a completed share is reported, through
     * ThirdLoginConfig, while errors and cancels do nothing.
     */
    private class BaseUiListener implements IUiListener {
        private UserInfo mUserInfo;
        @Override
        public void onComplete(Object o) {
            JSONObject response = (JSONObject) o;
            ThirdLoginConfig.getInstance().shareSuccess(ShareContentToPeople.this);
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }

    }



}
