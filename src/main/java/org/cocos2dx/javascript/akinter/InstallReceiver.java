/*
 * Reads the Play install referrer once the referrer service connects. When the referrer string
 * holds seven >>-separated fields, it reports them, with the click and install timestamps, to an
 * ad server. startInstallReceiver must run first, because it creates the static referrerClient
 * that getInstallInfo reads. The POST is queued through OkHttp from a new thread, and a successful
 * reply sets the CallRecSuccess preference to true.
 */
package org.cocos2dx.javascript.akinter;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.utils.OkHttpManager;
import org.cocos2dx.javascript.utils.SharedPrefencedUtil;

public class InstallReceiver {
    /**
     * Shared between startInstallReceiver and getInstallInfo. It is null until
     * startInstallReceiver runs and is replaced on each later call.
     */
    static InstallReferrerClient referrerClient;
    public static void getInstallInfo() throws RemoteException {
        ReferrerDetails response = referrerClient.getInstallReferrer();
        String referrerUrl = response.getInstallReferrer();
        final long referrerClickTime = response.getReferrerClickTimestampSeconds();
        final long appInstallTime = response.getInstallBeginTimestampSeconds();
        final boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
        // split drops trailing empty strings. So a>>b>>c>>d>>e>>f>>g gives seven parts, but
        // a>>b>>c>>d>>e>>f>> gives six and is not reported.
        String[] strArr = referrerUrl.split(">>");

        // Fields are read by position in the order country, lang, google_id, user_id, ad_id,
        // pkg_name, sign. Any other count skips the report without a log line.
        if (!TextUtils.isEmpty(referrerUrl) && strArr.length == 7){
            new Thread(() -> {
                String country = strArr[0];
                String lang = strArr[1];
                String google_id = strArr[2];
                String user_id = strArr[3];
                String ad_id = strArr[4];
                String pkg_name = strArr[5];
                String sign = strArr[6];
                // The timestamps are sent as decimal strings of seconds, and the instant flag as
                // true or false.
                String referrerClickTime1 = referrerClickTime+"";
                String appInstallTime1 = appInstallTime+"";
                String instantExperienceLaunched1 = instantExperienceLaunched+"";
                Log.i("akinter", "被推荐的游戏上报参数为："+country+" , "+lang+" , "+google_id+" , "+user_id+" , "+ad_id+" , "+pkg_name+" , "+sign+" , "+referrerClickTime1+" , "+appInstallTime1+" , "+instantExperienceLaunched1);



                MultipartBody params = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("country", country)
                        .addFormDataPart("lang", lang)
                        .addFormDataPart("google_id", google_id)
                        .addFormDataPart("user_id", user_id)
                        .addFormDataPart("ad_id", ad_id)
                        .addFormDataPart("pkg_name", pkg_name)
                        .addFormDataPart("sign", sign)
                        .addFormDataPart("referrerClickTime", referrerClickTime1)
                        .addFormDataPart("appInstallTime", appInstallTime1)
                        .addFormDataPart("instantExperienceLaunched", instantExperienceLaunched1)
                        .build();
                String url = "https://ads.example/index.php/adInstall";
                Request request = new Request.Builder().addHeader("Content-Type","application/x-www-form-urlencoded")
                        .url(url)
                        .post(params)
                        .build();
                OkHttpManager.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("akinter","上报失败");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.body() != null && response.isSuccessful()) {


                            // The flag is set only for a 2xx reply with a body. Failures and other
                            // statuses leave it untouched, and nothing here retries.
                            SharedPrefencedUtil.putBoolean(AppActivity.me,"CallRecSuccess",true);

                            Log.i("akinter", "上报成功:" + response.body().string());
                        }
                        // close releases the connection on every path, including non-success
                        // replies; the success branch has already read the body.
                        response.close();
                    }
                });
            }).start();



        }

    }

    /**
     * Must run before getInstallInfo. The listener calls getInstallInfo only for an OK setup code,
     * and any RemoteException from the referrer query is printed and dropped.
     */
    public static void startInstallReceiver(){
        referrerClient = InstallReferrerClient.newBuilder(AppActivity.me).build();
        referrerClient.startConnection(new InstallReferrerStateListener(){

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        getInstallInfo();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A dropped service connection is ignored and this listener does not reconnect.
            @Override
            public void onInstallReferrerServiceDisconnected() {

            }
        });
    }
}
