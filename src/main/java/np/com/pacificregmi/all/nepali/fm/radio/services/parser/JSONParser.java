package np.com.pacificregmi.all.nepali.fm.radio.services.parser;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GET requests through one shared OkHttp client.
 */
public class JSONParser {

    public static final OkHttpClient client = new OkHttpClient();

    /**
     * Returns the response body, or null when the request fails.
     */
    public static String okHttpGET(String url) {
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
