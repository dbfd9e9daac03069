/*
 * Builds, signs and sends one authenticated PUT for each put call, and OkHttp runs the request on
 * its own thread. The constructor only stores the endpoint and credentials, which every later
 * request reuses. One OkHttpClient is shared by all uploads of an instance. Errors are printed or
 * logged, and the callback hears only of success.
 */
package com.renletec.android.pizaiyang.oss;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files to the object store with temporary (STS) credentials: a PUT of the file to
 * endpoint/bucket/key, signed with the key secret and carrying the security token.
 */
public class OSS {

    public interface onPost {
        void success();
    }

    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * One client per instance, so connections can be reused across uploads.
     */
    private OkHttpClient client = new OkHttpClient();

    public OSS(Context context, String endpoint, String accessKeyId, String accessKeySecret, String securityToken) {
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    /**
     * Uploads the local file under objectKey in the background. callback.success() runs on the
     * network thread, and only after the store has accepted the file.
     */
    public void put(String bucketName, String objectKey, String localFilePath, final onPost callback) {
        // Content-Type is guessed from the object key's file extension, for example a key ending
        // in .png gives image/png. When nothing is found it falls back to a generic binary type.
        // The same value is signed and used as the body's media type, so the header sent matches
        // the signed one.
        String contentType = URLConnection.guessContentTypeFromName(objectKey);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        // The Date value uses English day and month names in GMT, hence Locale.US and the GMT
        // zone. The same string is both signed and sent as the Date header.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        // The signed text: verb, Content-MD5 (empty), Content-Type, Date, the oss headers, and the
        // resource.
        String stringToSign = "PUT\n\n" + contentType + "\n" + date + "\n"
                + "x-oss-security-token:" + securityToken + "\n"
                + "/" + bucketName + "/" + objectKey;
        Request request;
        try {
            // The signature is an HMAC-SHA1 of stringToSign keyed with the secret, Base64-encoded
            // with NO_WRAP so it stays on a single header line.
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(accessKeySecret.getBytes("UTF-8"), "HmacSHA1"));
            String signature = Base64.encodeToString(mac.doFinal(stringToSign.getBytes("UTF-8")), Base64.NO_WRAP);
            request = new Request.Builder()
                    .url(endpoint + "/" + bucketName + "/" + objectKey)
                    .header("Date", date)
                    .header("x-oss-security-token", securityToken)
                    .header("Authorization", "OSS " + accessKeyId + ":" + signature)
                    .put(RequestBody.create(MediaType.parse(contentType), new File(localFilePath)))
                    .build();
        } catch (Exception e) {
            // Any failure while signing or building the request is printed, and put returns
            // without calling back or sending anything.
            e.printStackTrace();
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are printed only; the caller is not told.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read, so the response is closed at once. isSuccessful only
                // checks the status already received, a code from 200 to 299.
                response.close();
                if (response.isSuccessful()) {
                    callback.success();
                } else {
                    Log.d("OSS", "upload failed: " + response.code());
                }
            }
        });
    }
}
