/*
 * Makes the device look as if WeChat is installed and lets a test play WeChat's side of an auth or
 * share request. install registers a package named com.tencent.mm with the certificate below
 * through Robolectric's package manager, so the app finds WeChat present. answerAuth and
 * answerShare each fill a successful response and pass it to answer. answer writes the response
 * into a bundle and sends it through the SDK's message channel from a context that reports
 * WeChat's package name. It then returns the WXEntryActivity that the send started. ShareTest
 * calls install before answerShare.
 */
package com.renletec.android.pizaiyang.wxapi;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.renletec.android.pizaiyang.AppTestSupport;
import com.renletec.android.pizaiyang.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the WeChat app on the test device: installed under its package with the signing certificate
 * that the WeChat SDK checks, and answering the app's auth and share requests the way WeChat does, by
 * opening WXEntryActivity with the response through the SDK's message channel.
 */
public final class WeChatApp {

    /**
     * Used both as the installed package's name and as the sender package that answer's context
     * reports.
     */
    private static final String PACKAGE = "com.tencent.mm";
    // WeChat's signing certificate, as the SDK's signature check expects it
    private static final String CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355"
            + "04061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a6865"
            + "6e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d"
            + "70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573"
            + "656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e6365"
            + "6e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b3009060355"
            + "04061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a6865"
            + "6e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d"
            + "70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573"
            + "656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e6365"
            + "6e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfb"
            + "e7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e32"
            + "54c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101"
            + "050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd"
            + "8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6a"
            + "ce57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b"
            + "891499";

    /**
     * Only static members are used, so no instance is ever made.
     */
    private WeChatApp() {
    }

    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature(CERTIFICATE)};
        // The shadow package manager adds the package to this test's application, so the app's
        // package queries for com.tencent.mm find it with that signature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The user agreed in WeChat: WeChat hands the app an auth code, and the app's WXEntryActivity opens. */
    public static WXEntryActivity answerAuth(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        // A fixed state string goes back with the code.
        resp.state = "wechat_sdk_demo_test";
        return answer(resp);
    }

    /** The user sent the app's message in WeChat: WeChat reports the share by opening WXEntryActivity. */
    public static WXEntryActivity answerShare() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // Only the success code is set; the response carries no other field.
        return answer(resp);
    }

    private static WXEntryActivity answer(BaseResp resp) {
        final Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // toBundle puts the response's fields into the bundle, and the token key entry is added to
        // the same bundle beside them.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The target is this app's own package, so the send reaches the app's WXEntryActivity
        // rather than another package.
        args.targetPkgName = app.getPackageName();
        // The appid in the content is the app's own WeChat key from its resources.
        args.content = "weixin://sendresp?appid=" + app.getString(R.string.wx_appKey);
        args.bundle = bundle;
        // The SDK takes the sender's package from the context it is given, so this wrapper makes
        // the message appear to come from WeChat rather than from the app.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        }, args);
        // Returns the WXEntryActivity that the send started.
        return AppTestSupport.follow(WXEntryActivity.class);
    }
}
