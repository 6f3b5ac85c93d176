/*
 * Sends form-encoded POST requests over HttpURLConnection and reports whether the device is
 * online. post may first rewrite the URL, then encodes the parameters, writes them, requires
 * status 200 and reads the whole body as UTF-8 text. It blocks the calling thread for up to the
 * timeouts. isNetworkAvailable stands apart and only queries the connectivity service.
 */
package app.timetable;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Talks to the app's web service. When the system property "rtt.server" is set (for example
 * http://127.0.0.1:8080), it replaces the scheme and host of every URL; unset, URLs go out as
 * written.
 */
public class NetworkClient {

    /**
     * Sends the params as a form POST and returns the response body.
     */
    public String post(String url, Map<String, String> params) throws IOException {
        String server = System.getProperty("rtt.server", "");
        if (!server.isEmpty()) {
            // getFile keeps the path and query and drops scheme, host and port. The property value
            // is joined straight onto that path, which begins with a slash.
            url = server + new URL(url).getFile();
        }

        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The '&' goes only between pairs, so an empty map sends an empty body and a single
            // pair sends plain key=value.
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both limits are 15 seconds. When one runs out, the call fails with a
            // SocketTimeoutException, which is an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, even another 2xx code, becomes an IOException carrying the code
            // and the URL after any rewrite.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int length;
                // read returns -1 at end of stream, and the loop stops on any count that is not
                // positive.
                while ((length = in.read(buffer)) > 0) {
                    response.write(buffer, 0, length);
                }
            }
            return response.toString("UTF-8");
        } finally {
            // Runs whether the request returned or threw, so the connection is released on both
            // paths.
            connection.disconnect();
        }
    }

    /**
     * Answers from the connectivity service; when asked, tells the user there is no connection.
     */
    public boolean isNetworkAvailable(Context context, boolean showMessage) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the absence of an active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showMessage) {
            Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
