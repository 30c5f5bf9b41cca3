package co.sysadex.klap;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends one request to the Klap backend and returns the response body.
 *
 * The path is relative to the server root held in the string resource "local" (which ends with
 * "/"), e.g. "users/12/activity.json". Parameters are sent in the order they were added: in the
 * query string for GET and DELETE, as an application/x-www-form-urlencoded body for POST and PUT.
 * Execute blocks, so it must be called off the UI thread (callers use AsyncTask.doInBackground).
 */
public class RestClient {
    private static final String TAG = "RestClient";
    private static final String CHARSET = "UTF-8";

    /**
     * Time limits in milliseconds. A POST may carry a whole photo as base64, so reading the
     * answer is allowed longer than connecting.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    public enum RequestMethod {
        GET, POST, PUT, DELETE
    }

    private String baseUrl;
    private String path;
    private ArrayList<String[]> params = new ArrayList<String[]>();

    /**
     * @param path    the resource path relative to the server root, without a leading "/"
     * @param context any Context; only used to read the server root from resources
     */
    public RestClient(String path, Context context) {
        this.path = path;
        // A null context leaves the root unknown; Execute then fails inside the caller's try.
        if (context != null) {
            this.baseUrl = context.getString(R.string.local);
        }
    }

    /**
     * Adds a parameter. A null value is sent as an empty value.
     */
    public void AddParam(String name, String value) {
        params.add(new String[]{name, value == null ? "" : value});
    }

    /**
     * Performs the request and returns the body as a String. The body is returned for error
     * statuses (4xx, 5xx) too, so callers can read the error JSON.
     *
     * @throws IOException when the server cannot be reached or the connection fails
     */
    public String Execute(RequestMethod method) throws IOException {
        if (baseUrl == null) {
            throw new IllegalStateException("RestClient has no server address (no Context given)");
        }
        String encodedParams = encodeParams();
        String url = baseUrl + path;
        boolean sendsBody = method == RequestMethod.POST || method == RequestMethod.PUT;
        if (!sendsBody && encodedParams.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + encodedParams;
        }
        Log.d(TAG, method + " " + baseUrl + path);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("Accept", "application/json");

            if (sendsBody) {
                byte[] body = encodedParams.getBytes(CHARSET);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + CHARSET);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (status >= 400) {
                Log.w(TAG, "HTTP " + status + " for " + method + " " + path);
            }
            return readAll(in);
        } finally {
            connection.disconnect();
        }
    }

    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] param : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param[0], CHARSET));
            sb.append('=');
            sb.append(URLEncoder.encode(param[1], CHARSET));
        }
        return sb.toString();
    }

    /**
     * Reads a stream fully as UTF-8. A missing stream (an error status without a body) gives "".
     */
    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString(CHARSET);
        } finally {
            in.close();
        }
    }
}
