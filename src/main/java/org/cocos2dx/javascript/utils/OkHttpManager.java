package org.cocos2dx.javascript.utils;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The one shared client. When the system property "ads.server" is set (e.g. http://127.0.0.1:8080),
 * every call goes to that address instead of the one written in the code.
 */
public class OkHttpManager {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getInstance() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                String server = System.getProperty("ads.server");
                if (server == null) {
                    return chain.proceed(request);
                }
                HttpUrl to = HttpUrl.get(server);
                HttpUrl url = request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            }).build();
        }
        return client;
    }
}
