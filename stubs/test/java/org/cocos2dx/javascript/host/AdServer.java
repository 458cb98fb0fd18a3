// Stand-in for the ad server, to be served by a MockWebServer on this machine (the app reaches it
// through OkHttpManager's "ads.server" setting). /index.php/adRequest answers with the packages
// of a JSON file and the given backshowAkInterTime; /index.php/adInstall answers success. The
// form fields of each request are logged.
package org.cocos2dx.javascript.host;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class AdServer extends Dispatcher {
    private final String packageList;
    private final int backshowAkInterTime;

    public AdServer(String packagesFile, int backshowAkInterTime) throws IOException {
        this.packageList = new String(Files.readAllBytes(Paths.get(packagesFile)), StandardCharsets.UTF_8);
        this.backshowAkInterTime = backshowAkInterTime;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            Log.i("AdServer", request.getPath() + " " + formFields(request));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(400);
        }
        switch (request.getPath()) {
            case "/index.php/adRequest":
                return new MockResponse().setBody("{\"msg\":\"success\",\"data\":{\"backshowAkInterTime\":"
                        + backshowAkInterTime + ",\"packageList\":" + packageList + "}}");
            case "/index.php/adInstall":
                return new MockResponse().setBody("{\"msg\":\"success\"}");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /** The fields of a multipart form, in their order. */
    public static Map<String, String> formFields(RecordedRequest request) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        Buffer body = request.getBody().clone();
        try (MultipartReader reader = new MultipartReader(body, MediaType.get(request.getHeader("Content-Type")).parameter("boundary"))) {
            for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                String name = part.headers().get("Content-Disposition").replaceAll(".*name=\"([^\"]*)\".*", "$1");
                fields.put(name, part.body().readUtf8());
            }
        }
        return fields;
    }
}
