package velnovan.hdvideoplayer.TokanData;

import velnovan.hdvideoplayer.SubFile.Glob;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the more-apps server at Glob.server_url.
 */
public class CallAPI {

    public interface ResultCallBack {
        void onSuccess(int succesStatusCode, String result);

        void onCancelled();

        void onFailure(int failureStatusCode, String message);
    }

    /**
     * GETs Glob.server_url + path on the calling thread. When withToken is true the token is sent
     * as "Authorization: Bearer token". A 2xx answer goes to onSuccess with its body, any other
     * code to onFailure with the server's message; a failed connection gives onFailure with code 0.
     */
    public static void callGet(String token, String path, boolean withToken, ResultCallBack callBack) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Glob.server_url + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (withToken) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                callBack.onSuccess(code, readAll(connection.getInputStream()));
            } else {
                callBack.onFailure(code, connection.getResponseMessage());
            }
        } catch (IOException e) {
            callBack.onFailure(0, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
