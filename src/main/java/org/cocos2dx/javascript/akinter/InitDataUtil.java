/*
 * Fetches a list of promoted app packages from an ad server and puts apps not yet installed on the
 * device ahead of installed ones. It then hands the result to the game's JavaScript side.
 * getFromhttp posts device and player fields from a background thread. A successful reply stores
 * its interval value in gap, parses each packageList entry into AdPackageDownLoadInfo and passes
 * the list to sortAppArray. sortAppArray checks each package name against queryApps, linkFunc
 * rebuilds the ordered list, and callBackFunc splits it into parallel string arrays that
 * nativebackToc sends as JSON to window.JniCtl.nativebackToc on the GL thread. getZipIsComplete
 * separately checks a file against an expected SHA-1 hex digest.
 */
package org.cocos2dx.javascript.akinter;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.utils.OkHttpManager;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitDataUtil {

    /**
     * Holds backshowAkInterTime from the last successful reply and stays 0 until one arrives. The
     * response handler sets it before calling sortAppArray, so the callback built in callBackFunc
     * carries the new value.
     */
    public static int gap = 0;

    /**
     * Turns the ordered list into five arrays that stay index-aligned: element i of every array
     * comes from the i-th info, so the JavaScript side can rebuild each entry by index. An empty
     * list gives five empty arrays and still triggers the callback.
     */
    public static void callBackFunc(List<AdPackageDownLoadInfo> infoArray) {
        List<String> packageurlList = new ArrayList<>();
        List<String> sha1List = new ArrayList<>();
        List<String> indexList = new ArrayList<>();
        List<String> pckNList = new ArrayList<>();
        List<String> adIdList = new ArrayList<>();

        for (AdPackageDownLoadInfo mBannerAppInfo : infoArray) {
            packageurlList.add(mBannerAppInfo.getUrl());
            sha1List.add(mBannerAppInfo.getSha1());
            indexList.add(mBannerAppInfo.getIndex());
            pckNList.add(mBannerAppInfo.getPkg_name());
            adIdList.add(mBannerAppInfo.getAd_id());
        }

        String[] packageurlListArray = toObjectArray(packageurlList);
        String[] sha1ListArray = toObjectArray(sha1List);
        String[] indexListArray = toObjectArray(indexList);
        String[] pckNListArray = toObjectArray(pckNList);
        String[] adIdListArray = toObjectArray(adIdList);

        nativebackToc(packageurlListArray,sha1ListArray,indexListArray,pckNListArray,adIdListArray,gap);


    }

    /**
     *
     * @param ad_palace_id
     * @param screen_size   屏幕大小
     * @param country       国家
     * @param lang          语言
     * @param google_id
     * @param user_id
     * @param life_time     游戏时长
     * @param level         关卡
     */
    public static void getFromhttp(String ad_palace_id,
                                          String screen_size,
                                          String country,
                                          String lang,
                                          String google_id,
                                          String user_id,
                                          String life_time,
                                          String level
    ){
        // Results reach JavaScript only through sortAppArray on a successful reply. A network
        // failure, a non-2xx status, a msg other than success or a JSON error ends with a log line
        // or stack trace and no callback.
        Log.i("llh", "Name : getFromhttp");

        // A new list is made per call and filled only by that call's response handler, so entries
        // from separate calls never mix.
        final List<AdPackageDownLoadInfo> finalArray = new ArrayList<>();
        // The UI-thread hop only starts a plain thread, so building the request, including the
        // running-task lookup, happens off the UI thread. OkHttp then queues the HTTP call
        // asynchronously.
        AppActivity.me.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new Thread(() -> {
                    sendAdRequest(ad_palace_id,screen_size,country,lang,google_id,user_id,life_time,level, finalArray);
                }).start();
            }

            private void sendAdRequest(String ad_palace_id,
                                      String screen_size,
                                      String country,
                                      String lang,
                                      String google_id,
                                      String user_id,
                                      String life_time,
                                      String level,List<AdPackageDownLoadInfo> finalArray){

                // pkg_name is taken from the top activity of the most recent running task rather
                // than passed in by the caller.
                ActivityManager manager = (ActivityManager) AppActivity.me.getSystemService(Context.ACTIVITY_SERVICE);
                //获取当前最新启动的Activity
                ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
                String pkgName = cn.getPackageName();

                // Every field is sent as a multipart form part, and genre is fixed at 1 for this
                // request.
                MultipartBody params = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("ad_palace_id", ad_palace_id)
                        .addFormDataPart("screen_size", screen_size)
                        .addFormDataPart("country", country)
                        .addFormDataPart("lang", lang)
                        .addFormDataPart("google_id", google_id)
                        .addFormDataPart("user_id", user_id)
                        .addFormDataPart("life_time", life_time)
                        .addFormDataPart("level", level)
                        .addFormDataPart("pkg_name",pkgName)
                        .addFormDataPart("genre","1")
                        .build();
                String url = "https://ads.example/index.php/adRequest";
                Request request = new Request.Builder()
                        .url(url)
                        .post(params)
                        .build();
                Log.i("akinter","akinter上报url = " + url + "ad_palace_id: " + ad_palace_id + " screen_size: " +screen_size+ " country: " + country +" lang: " + lang + " google_id: " +google_id+ " life_time: "+life_time+ " ad_palace_id: " + ad_palace_id +" level: "+level);
                Log.i("akinter","akinter上报requestBody = " + params);
                OkHttpManager.getInstance().newCall(request).enqueue(new okhttp3.Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("akinter", "error:"+"Request");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.body() != null) {
                            // The body is read into a string once, before the status check,
                            // because an OkHttp response body can be consumed only once. The same
                            // text feeds both the log and the parser.
                            String responseBody = response.body().string();
                            Log.i("akinter", "upToServer: " + responseBody);
                            if (response.isSuccessful()) {
                                JSONObject jsonObject;

                                try {

                                    jsonObject = new JSONObject(responseBody);
                                    String msg = jsonObject.getString("msg");
                                    // Only a reply whose msg is exactly success is processed.
                                    // getString throws JSONException when msg is missing, and the
                                    // catch below absorbs it.
                                    if (msg.equals("success")) {

                                        JSONObject data = jsonObject.getJSONObject("data");
                                        // gap is updated before the package list is parsed, so if
                                        // the list then fails to parse, the new interval is still
                                        // kept for a later callback.
                                        gap = data.getInt("backshowAkInterTime");

                                        JSONArray pkgInfo = data.getJSONArray("packageList");//item为具体的包
                                            for (int i = 0; i < pkgInfo.length(); i++) {
                                                JSONObject item = pkgInfo.getJSONObject(i);
                                                Gson gson = new Gson();
                                                // Gson maps each packageList object onto
                                                // AdPackageDownLoadInfo by field name, working from
                                                // the JSONObject's text form.
                                                AdPackageDownLoadInfo mAdPackageDownLoadInfo = gson.fromJson(item.toString(),AdPackageDownLoadInfo.class);
                                                String str = gson.toJson(item);
                                                Log.i("akinter", "str:"+str);
                                                finalArray.add(mAdPackageDownLoadInfo);
                                            }
                                            // Ordering and building the callback happen here on
                                            // OkHttp's callback thread; nativebackToc later moves
                                            // the JavaScript eval onto the GL thread.
                                            sortAppArray(finalArray);
                                        }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Returns true only when the path is an existing regular file, sha1 is non-null and the file's
     * digest matches it ignoring case. A read failure makes fileSha1 return null, which
     * equalsIgnoreCase treats as no match, so an upper-case expected digest still matches the
     * lower-case computed one.
     */
    public static boolean  getZipIsComplete(String filepath,String sha1){
        File file = new File(filepath);
        return file.exists()&&!file.isDirectory()&&sha1 != null&&sha1.equalsIgnoreCase(fileSha1(file));
    }

    /**
     * Streams the file in 8 KB chunks so a large archive is never held in memory whole. Returns
     * lower-case hex, or null on any I/O or algorithm error.
     */
    private static String fileSha1(File file){
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            // Signum 1 makes BigInteger read the 20 digest bytes as an unsigned number. %040x
            // left-pads with zeros, so a digest whose first byte is 0x0f still gives 40 characters
            // instead of 39.
            return String.format("%040x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }


    /**
     * Builds the final order: the notInstalled names followed by the installed names, each mapped
     * to the first info in data whose pkg_name equals it. For notInstalled [B] and installed [A,
     * C] the result is infos B, A, C. The caller's notInstalled list is modified in place by the
     * addAll.
     */
    public static List<AdPackageDownLoadInfo> linkFunc(List<String> notInstalled,List<String> installed,List<AdPackageDownLoadInfo> data){

        List<AdPackageDownLoadInfo> returnList = new ArrayList<>();

        notInstalled.addAll(installed);

        //测试代码
        for (String item : installed){
            Log.i("akinter","内推测试-已筛选的包-" +item);
        }
        for (String item : notInstalled){
            for (AdPackageDownLoadInfo info : data){
                // Every info must have a non-null pkg_name, since equals is called on it. A name
                // with no matching info adds nothing.
                if (info.getPkg_name().equals(item)){
                    returnList.add(info);
                    break;
                }
            }
        }//拼接两个排序好的
        return returnList;
    }


    //将手机中已安装的包名筛出来
    public static void sortAppArray(List<AdPackageDownLoadInfo> infoArray) {

        // Splits the server list by whether each pkg_name appears among the device's launcher
        // packages, keeping server order within each group. It then passes the reordered list to
        // callBackFunc.
        Vector<String> appArray = InitDataUtil.queryApps(AppActivity.me);//已经获取了所有的应用包名
        List<String> notInstalled = new ArrayList<>();
        List<String> installed = new ArrayList<>();
        boolean flag = false;

        for (AdPackageDownLoadInfo item : infoArray) {
            for (String item2 : appArray) {
                if (item2.equals(item.getPkg_name())){
                    flag = true;
                    installed.add(item2);
                    break;
                }
            }
            if (!flag){
                notInstalled.add(item.getPkg_name());
            }
            // flag is reset after every info so one installed match does not mark later entries as
            // installed.
            flag = false;
        }
        List<AdPackageDownLoadInfo> returnList = linkFunc(notInstalled,installed,infoArray);
        callBackFunc(returnList);
        Log.i("akinter", "zz");

    }

    //获取手机的所有包名
    public static Vector<String> queryApps(Context context) {
        // Collects the package name of every activity that answers the MAIN/LAUNCHER intent, so a
        // package with several launcher activities appears once per activity. Any exception is
        // caught and the names gathered so far, possibly none, are returned.
        List<ResolveInfo> mApps = new ArrayList<>();
        Vector<String> mAppsName = new Vector<>();
        try {
            // 查询所有带桌面入口的程序
            PackageManager pm = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
            if (apps.size() > 0) {
                mApps.addAll(apps);
            }
            if (mApps.size() > 0) {
                for (int i = 0; i < mApps.size(); i++) {
                    ActivityInfo activity = mApps.get(i).activityInfo;
                    // appName is only the loop index and is used in the log line alone.
                    String appName = String.valueOf(i);
                    String packageName = activity.packageName;
                    Log.i("akinter", "Name : " + appName+"packageName : "+packageName);
                    mAppsName.add(packageName);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mAppsName;
    }

    /**
     * Uses a new Gson with default settings on each call; the result is the JSON text of the
     * bean's fields.
     */
    public static String toJsonStr(Object bean) {
        Gson gson = new Gson();
        return gson.toJson(bean);
    }

    /**
     * Copies the list into an array of the same length, in the same order.
     */
    public static String[] toObjectArray(List<String> list) {
        String[] array = new String[list.size()];
        for (int i = 0; i < array.length; i ++) {
            array[i] = list.get(i);
        }

        return array;
    }

    public static void nativebackToc(String[] packageurlListArray,String[] sha1ListArray,String[] indexListArray,String[] pckNListArray,String[] adIdListArray,int backshowAkInterTime) {
        Log.i("llh","nativebackToc s");
        // The JSON is built on the calling thread and captured as final, so the GL-thread runnable
        // only has to evaluate it.
        final String jsonStr = toJsonStr(new ToTsBean(packageurlListArray,sha1ListArray,indexListArray,pckNListArray,adIdListArray,backshowAkInterTime));
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The JSON text sits between single quotes inside the JavaScript source, so the
                // receiving function gets it as a string to parse rather than as an object.
                Cocos2dxJavascriptJavaBridge.evalString("window.JniCtl.nativebackToc('" + jsonStr + "')");
                Log.i("llh","nativebackToc e");
            }
        });
    }

}
