/*
 * Sends JSON requests with OkHttp and starts in-app updates. get and post run asynchronously. Each
 * response body is parsed as JSON and sent to a RequestBlock: "success" status goes to success,
 * any other status to failure, and transport or parse errors to error. When an Activity is given,
 * callbacks run on its UI thread, and a token_error reply opens EnterPhoneNumberActivity instead
 * of calling back. startUpdate hands the download to DownloadManager, with this object as its
 * button and download listener.
 */
package com.renletec.android.pizaiyang.util.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Login.EnterPhoneNumberActivity;
import com.alibaba.sdk.android.ams.common.global.AmsGlobalHolder;
import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PizaiyangAndroidNetworking implements OnButtonClickListener, OnDownloadListener {


    public Boolean isCheckUpdateApp = true;
    private OkHttpClient client;

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that builds this
     * object. downloading posts progress here, but handleMessage only calls the base class.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };

    /**
     * Builds a new object on every call, not a shared one. The lock only surrounds the
     * construction.
     */
    public static PizaiyangAndroidNetworking getInstance() {
        synchronized (PizaiyangAndroidNetworking.class) {
            return new PizaiyangAndroidNetworking();
        }
    }

    /**
     * client is an instance field and is always null at this point, so every new instance gets its
     * own OkHttpClient.
     */
    private PizaiyangAndroidNetworking() {
        if (client == null) {
            synchronized (PizaiyangAndroidNetworking.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
        }
    }

    /**
     * Sends params as a query string built by joinUrl. With a null activity, callbacks run on
     * OkHttp's background thread, and a token_error reply is dropped with no callback.
     */
    public void get(String url, HashMap<String, Object> params, final Activity activity, final RequestBlock callback) {
        String targetUrl = joinUrl(url, params);
        Request getRequest = new Request.Builder()
                .url(targetUrl).build();
        // enqueue returns at once; the callbacks below run later on an OkHttp worker thread.
        client.newCall(getRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (activity == null) {
                    callback.error();
                } else {
                    activity.runOnUiThread(callback::error);
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Reads the whole body into a string on the worker thread before any switch to the
                // UI thread.
                final String responseData = response.body().string();
                if (activity == null) {
                    try {
                        JSONObject json = new JSONObject(responseData);
                        // With no Activity there is nothing to start the login screen from, so the
                        // reply is dropped and no callback runs.
                        if (json.has("token_error")) {
                            return;
                        }
                        // A missing "status" key throws JSONException, which the catch turns into
                        // error().
                        if (json.getString("status").equals("success")) {
                            callback.success(json);
                        } else {
                            callback.failure(json);
                        }
                    } catch (JSONException e) {
                        callback.error();
                        e.printStackTrace();
                    }
                } else {
                    // Parsing and callbacks move to the UI thread, so callers may update views in
                    // them.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(responseData);
                                if (json.has("token_error")) {
                                    // An expired or invalid token sends the user to phone-number
                                    // entry. No callback runs, so the caller's loading state is
                                    // left as it was.
                                    Intent intent = new Intent(activity, EnterPhoneNumberActivity.class);
                                    activity.startActivity(intent);
                                    return;
                                }
                                if (json.getString("status").equals("success")) {
                                    callback.success(json);
                                } else {
                                    callback.failure(json);
                                }
                            } catch (JSONException e) {
                                callback.error();
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same response routing as get, but with a null activity both failures and responses are
     * dropped with no callback at all.
     */
    public void post(String url, RequestBody body, final Activity activity, final RequestBlock callback) {
        Request postRequest = new Request.Builder()
                .method("POST", body)
                .url(url)
                .build();
        client.newCall(postRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (activity != null) {
                    activity.runOnUiThread(callback::error);
                }
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // Stays null if there is no body or reading it fails; parsing it then throws, and
                // the catch below routes that to error().
                String responseData = null;
                if (response.body() != null) {
                    try {
                        responseData = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (activity == null) {
                    return;
                }
                // Copies the value into a final variable because the anonymous Runnable can
                // capture only effectively final locals.
                final String finalResponseData = responseData;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(finalResponseData);
                            if (json.has("token_error")) {
                                Intent intent = new Intent(activity, EnterPhoneNumberActivity.class);
                                activity.startActivity(intent);
                                return;
                            }
                            if (json.getString("status").equals("success")) {
                                callback.success(json);
                            } else {
                                callback.failure(json);
                            }
                        } catch (Exception e) {
                            callback.error();
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the query string with no URL-encoding, in HashMap iteration order. Example: "a/b"
     * with {id=3} becomes "a/b?id=3&", and the trailing "&" is cut to give "a/b?id=3". An empty
     * map gives "a/b?", and cutting the last character gives back "a/b". Null params returns url
     * unchanged.
     */
    private String joinUrl(String url, HashMap<String, Object> params) {
        if (params != null) {
            url += "?";
            for (Object key : params.keySet()) {
                url += key + "=" + params.get(key) + "&";
            }
            if (params != null) {
                url = url.substring(0, url.length() - 1);
            }
        }
        return url;
    }

    /**
     * Sets up an optional update (setForcedUpgrade false) that resumes interrupted downloads,
     * shows a notification and opens the installer when done. setDialogButtonTextColor(-1) passes
     * the ARGB int 0xFFFFFFFF, opaque white. This instance receives the dialog's button clicks and
     * download events.
     */
    public void startUpdate(Context context, String url, int code, String newVersionName, String size, String updateDesc) {
        AmsGlobalHolder.getPackageName();
        UpdateConfiguration configuration = new UpdateConfiguration()
                //输出错误日志
                .setEnableLog(true)
                //下载完成自动跳动安装页面
                .setJumpInstallPage(true)
                .setDialogButtonTextColor(-1)
                .setBreakpointDownload(true)
                //显示通知栏
                .setShowNotification(true)
                //强制更新
                .setForcedUpgrade(false)
                .setButtonClickListener(this)
                //下载监听
                .setOnDownloadListener(this);
        DownloadManager manager = DownloadManager.getInstance(context);
        manager.setApkName("pizaiyang.apk")
                .setApkUrl(url)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setShowNewerToast(true)
                .setConfiguration(configuration)
                .setApkVersionCode(code)
                .setApkVersionName(newVersionName)
                .setApkSize(size)
                .setAuthorities("com.renletec.android.pizaiyang")
                .setApkDescription(updateDesc)
                .download();
    }

    /**
     * Button clicks in the update dialog have no effect beyond the library's own handling.
     */
    @Override
    public void onButtonClick(int id) {

    }

    @Override
    public void start() {

    }

    /**
     * Puts the total size in arg1 and the downloaded amount in arg2 and posts them to handler.
     */
    @Override
    public void downloading(int max, int progress) {
        Message message = new Message();
        message.arg1 = max;
        message.arg2 = progress;
        handler.sendMessage(message);

    }

    @Override
    public void done(File apk) {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void error(Exception e) {

    }


}
