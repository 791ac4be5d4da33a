/*
 * Posts an optional JSON body to a URL and returns the reply as text. Each constructor sets one
 * kind of credential: username and password headers, a token header, a hash header, or none.
 * send() adds the credentials that are set, writes the body, reads the reply line by line and
 * disconnects. Errors are only printed, and the caller gets the text read before the failure,
 * often an empty string.
 */
package melvero.app.helper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;

public class HttpRequest {
    JSONObject body = null;
    String url = null;
    String username = null;
    String password = null;
    /**
     * Header name under which the value from the token constructor is sent.
     */
    String authTokenHeader = "AuthenticationToken";
    String authToken = null;
    String authHash = null;
    Context context;

    public HttpRequest(String url, String username, String password,
                       JSONObject body, Context context) {
        this.url = url;
        this.username = username;
        this.password = password;
        this.body = body;
        this.context = context;
    }    public HttpRequest(String url, String authToken,
                       JSONObject body, Context context) {
        this.url = url;
        this.authToken = authToken;
        this.body = body;
        this.context = context;
    }
    /**
     * Body comes before context and the hash comes last; this order keeps the signature apart from
     * the token constructor, which has the same parameter types in another order.
     */
    public HttpRequest(String url, JSONObject body, Context context, String authHash) {
        this.url = url;
        this.authHash = authHash;
        this.body = body;
        this.context = context;

    }

    public HttpRequest(String url, Context context) {
        this.url = url;
        this.context = context;
    }



    public HttpRequest(String url, JSONObject body, Context context) {
        this.url = url;
        this.body = body;
        this.context = context;
    }

    /**
     * Blocks until the whole reply is read, so it must run off the UI thread, as the AsyncTasks in
     * this document do.
     */
    public String send() {
        String result = "";
        HttpURLConnection conn = null;
        try {
            URL endpoint = new URL(url);
            conn = (HttpURLConnection) endpoint.openConnection();
            conn.setDoInput(true);
            // Output is enabled even when there is no body; every request goes out as POST.
            conn.setDoOutput(true);
            if (username != null && password != null) {
                conn.setRequestProperty("username", username);
                conn.setRequestProperty("password", password);
            }
            if (authToken != null) {
                conn.setRequestProperty(authTokenHeader,
                        authToken);
            }
            if(authHash!=null){
                conn.setRequestProperty("authenticationHash", authHash);
            }
            conn.setRequestProperty("Content-Type",
                    "application/json; charset=UTF-8");
            conn.setRequestMethod("POST");
            // Headers and method must be set before connect(); the body stream is opened only
            // after connecting.
            conn.connect();
            if (body != null) {
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(body.toString().getBytes("UTF-8"));
                } finally {
                    os.close();
                }
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));

            String inputLine;
            try {
                while ((inputLine = in.readLine()) != null) {
                    // Each line gets a trailing newline, so a one-line reply {} comes back as {}
                    // followed by a newline.
                    result += inputLine + "\n";
                }
            } finally {
                in.close();
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // An HTTP error status surfaces here as an IOException from getInputStream; it is only
            // printed, and the method returns the empty or partial result.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Runs on both the success and failure paths, so the connection is released either
                // way.
                conn.disconnect();
            }
        }
        return result;
    }
}
