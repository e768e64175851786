/*
 * Wraps one java.net.HttpURLConnection behind the HTTPConnection interface so callers can drive a
 * request in steps. openConnection must run first: it opens the connection from the request's URL
 * and sets its method, and every later call works on that one field. Callers then apply headers
 * and the input, output, cache and timeout settings. Next they call list, create, update or patch
 * to connect and send any body, and finally read the status, header fields and streams. disconnect
 * closes and clears the field, after which the guarded methods do nothing or return -1, null or an
 * empty string.
 */
package com.syvitia.sdk.service.network.http;

import com.garbelix.operations.migrate.utils.network.GPCSSLSocketFactory;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.util.LogUtils;
import com.syvitia.util.network.IGGX509TrustManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;

public class HTTPConnectionImpl implements HTTPConnection{

    public static final String TAG = "HTTPConnection";

    static {
        // Runs once when the class is loaded. It replaces the default SSL socket factory for every
        // HttpsURLConnection opened later in the process, not only ones from this class, using a
        // GPCSSLSocketFactory built on IGGX509TrustManager. If building it throws, the error is
        // only logged and the previous default stays in place.
        try {
            TrustManager[] trustManagers = {new IGGX509TrustManager()};
            HttpsURLConnection.setDefaultSSLSocketFactory(new GPCSSLSocketFactory(trustManagers));
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Null before openConnection, after openConnection fails and after disconnect; isConnected
     * reports exactly this. The methods other than headers and the private write check it before
     * using the connection.
     */
    private HttpURLConnection urlConnection = null;

    @Override
    public void openConnection(HTTPRequest request) throws IOException {
        LogUtils.d(TAG, "create android native HttpURLConnection");
        URL url = request.getUrl();
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(request.getMethod());
        }catch (IOException e){
            // Cleared so a half-built connection is not used later. setRequestMethod throws
            // ProtocolException, an IOException, for a method the connection does not accept, and
            // the caller still receives the exception.
            urlConnection = null;
            throw e;
        }
    }

    @Override
    public boolean isConnected() {
        return urlConnection != null;
    }

    @Override
    public void headers(Map<String, String> headers) {
        // A null map is ignored. Otherwise the connection must already be open, since it is used
        // below without the null guard the setters have.
        if(headers == null){
            return;
        }

        // addRequestProperty appends, so a key that is already set gets an extra value rather than
        // a replacement.
        for (String key:headers.keySet()) {
            urlConnection.addRequestProperty(key,headers.get(key));
        }

        // Adds Charset: UTF-8 only when the caller gave none, so a map with "Charset" set to
        // "ISO-8859-1" keeps that value, and an empty map still yields the default.
        if(urlConnection.getRequestProperty("Charset") == null){
            urlConnection.setRequestProperty("Charset", "UTF-8");
        }
    }

    @Override
    public void setDoInput(boolean doInput) {
        // Like the other setters, this is ignored when no connection is open. These settings must
        // be applied before list, create, update or patch call connect, because setDoInput,
        // setDoOutput and setUseCaches throw IllegalStateException once connected.
        if(urlConnection == null){
            return;
        }
        urlConnection.setDoInput(doInput);
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        if(urlConnection == null){
            return;
        }
        urlConnection.setDoOutput(doOutput);
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        if(urlConnection == null){
            return;
        }
        urlConnection.setUseCaches(useCaches);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        if(urlConnection == null){
            return;
        }
        urlConnection.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        if(urlConnection == null){
            return;
        }
        urlConnection.setReadTimeout(timeoutMillis);
    }

    @Override
    public void list(HTTPRequest request) throws IOException {
        if(urlConnection == null){
            LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
            return;
        }
        // Connects, then writes the body only if request.enableDoOutput() is true: that is the
        // builder's flag for GET and true for any other method. Writing needs setDoOutput(true)
        // beforehand, because getOutputStream refuses when output is off, and it needs a non-null
        // body.
        urlConnection.connect();
        if(request.enableDoOutput()){
            write(request);
        }
    }

    @Override
    public void create(HTTPRequest request) throws IOException {
        if(urlConnection == null){
            LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
            return;
        }
        // Requires a non-null body, since its content type is read here. The header, which
        // replaces any earlier value, and redirect following are set before connect because both
        // are fixed once connected.
        urlConnection.setRequestProperty("Content-Type", request.getBody().getContentType());
        urlConnection.setInstanceFollowRedirects(true);

        urlConnection.connect();

        write(request);
    }

    /**
     * Sends nothing when the body yields null bytes, such as an empty HTTPRequestStringBody. The
     * stream is closed in finally so it is released even when write or flush throws.
     */
    private void write(HTTPRequest request) throws IOException {
        byte[] data = request.getBody().getBytes();

        if(data != null){
            OutputStream out = null;
            try{
                out = urlConnection.getOutputStream();
                out.write(data);
                out.flush();
            }finally {
                if(out != null) {
                    out.close();
                }
            }
        }
    }

    @Override
    public void update(HTTPRequest request) throws IOException {
        if(urlConnection == null){
            LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
            return;
        }
        // Follows the same sequence as create: content type and redirects before connect, then the
        // body bytes, if any.
        urlConnection.setRequestProperty("Content-Type", request.getBody().getContentType());
        urlConnection.setInstanceFollowRedirects(true);

        urlConnection.connect();

        byte[] data = request.getBody().getBytes();
        if(data != null){
            OutputStream out = null;
            try{
                out = urlConnection.getOutputStream();
                out.write(data);
                out.flush();
            }finally {
                if(out != null) {
                    out.close();
                }
            }
        }
    }

    @Override
    public void patch(HTTPRequest request) throws IOException {
        if(urlConnection == null){
            LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
            return;
        }
        // Follows the same sequence as create and update; only the method chosen in openConnection
        // differs.
        urlConnection.setRequestProperty("Content-Type", request.getBody().getContentType());
        urlConnection.setInstanceFollowRedirects(true);

        urlConnection.connect();

        byte[] data = request.getBody().getBytes();
        if(data != null){
            OutputStream out = null;
            try{
                out = urlConnection.getOutputStream();
                out.write(data);
                out.flush();
            }finally {
                if(out != null) {
                    out.close();
                }
            }
        }
    }

    @Override
    public void disconnect() {
        if(urlConnection == null){
            return;
        }
        urlConnection.disconnect();
        // Cleared so isConnected turns false and the guarded methods stop using a closed
        // connection; a second disconnect does nothing.
        urlConnection = null;
    }

    @Override
    public int getResponseCode() throws IOException {
        if(urlConnection == null){
            LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
            // -1 means there is no open connection. HttpURLConnection itself also returns -1 for a
            // response that is not valid HTTP, so the two cases look alike to callers.
            return -1;
        }
        return urlConnection.getResponseCode();
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        if(urlConnection == null){
            LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
            return null;
        }

        return urlConnection.getHeaderFields();
    }

    @Override
    public String getContentType() {
        if(urlConnection == null){
            LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
            // Returns an empty string rather than null when no connection is open, while an open
            // connection may still return null if the response has no Content-Type.
            return "";
        }
        return urlConnection.getContentType();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if(urlConnection == null){
            LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
            return null;
        }

        return urlConnection.getInputStream();
    }

    @Override
    public InputStream getErrorStream() throws IOException {
        if(urlConnection == null){
            LogUtils.w(TAG, "urlConnection is null.Unable to complete operation.");
            return null;
        }
        // HttpURLConnection returns null here when there was no error or no error body, so callers
        // see null both in that case and when no connection is open.
        return urlConnection.getErrorStream();
    }
}
