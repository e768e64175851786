/*
 * Wraps one HttpURLConnection and drives a single HTTP exchange through it. A caller calls
 * openConnection first, then the timeout and flag setters and headers, then one of create, list,
 * patch or update to connect and send the body. It then reads the status, headers and streams, and
 * ends with disconnect. Every method shares the urlConnection field, and all but headers and write
 * treat a null field as no connection; the field is null before opening, after a failed open and
 * after disconnect.
 */
package com.garbelix.operations.migrate.service.network.http;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.network.GPCSSLSocketFactory;
import com.garbelix.operations.migrate.utils.network.GPCX509TrustManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;

public class HTTPConnectionImpl implements HTTPConnection {
    public static final String TAG = "HTTPConnection";
    static {
        // Runs once at class load and replaces the process-wide default socket factory of
        // HttpsURLConnection, so every HTTPS connection created afterwards uses
        // GPCX509TrustManager. A failure here is only logged, and the platform default stays in
        // place.
        try {
            TrustManager[] trustManagers = {new GPCX509TrustManager()};
            HttpsURLConnection.setDefaultSSLSocketFactory(new GPCSSLSocketFactory(trustManagers));
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    public HttpURLConnection urlConnection = null;

    /**
     * The request must have a non-null body, whose content type becomes Content-Type. Request
     * properties and doOutput must be set before connect: HttpURLConnection rejects property
     * changes once connected, and getOutputStream throws ProtocolException when doOutput is false.
     * This is why headers has to run first.
     */
    @Override
    public void create(HTTPRequest request) throws IOException {
        if (urlConnection == null) {
            Log.w(TAG, "urlConnection is null.Unable to complete operation.");
            return;
        }
        urlConnection.setRequestProperty("Content-Type", request.getBody().getContentType());
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.connect();
        write(request, request.getWriteListener());
    }

    @Override
    public void disconnect() {
        if (urlConnection == null) {
            return;
        }
        urlConnection.disconnect();
        urlConnection = null;
    }

    @Override
    public String getContentType() {
        if (urlConnection == null) {
            Log.w(TAG, "urlConnection is null.Unable to complete operation.");
            return "";
        }
        return urlConnection.getContentType();
    }

    @Override
    public InputStream getErrorStream() throws IOException {
        if (urlConnection == null) {
            Log.w(TAG, "urlConnection is null.Unable to complete operation.");
            return null;
        }
        return urlConnection.getErrorStream();
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        if (urlConnection == null) {
            Log.w(TAG, "urlConnection is null.Unable to complete operation.");
            return null;
        }
        return urlConnection.getHeaderFields();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Returns null with no connection. On a status of 400 or above, HttpURLConnection throws
        // IOException here and the response body must be read from getErrorStream instead.
        if (urlConnection == null) {
            Log.w(TAG, "urlConnection is null.Unable to complete operation.");
            return null;
        }
        return urlConnection.getInputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        // Returns -1 with no connection. Otherwise the call sends the request if that has not
        // happened yet and blocks until the status line arrives.
        if (urlConnection == null) {
            Log.w(TAG, "urlConnection is null.Unable to complete operation.");
            return -1;
        }
        return urlConnection.getResponseCode();
    }

    @Override
    public void headers(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            urlConnection.addRequestProperty(key, value);
        }

        // Charset is defaulted only when absent: {Accept: x} yields Accept plus Charset UTF-8,
        // while {Charset: GBK} is kept as GBK.
        String charset = urlConnection.getRequestProperty("Charset");
        if (charset == null) {
            urlConnection.setRequestProperty("Charset", "UTF-8");
        }
    }

    @Override
    public boolean isConnected() {
        return urlConnection != null;
    }

    @Override
    public void list(HTTPRequest request) throws IOException {
        if (urlConnection == null) {
            Log.w(TAG, "urlConnection is null.Unable to complete operation.");
            return;
        }
        urlConnection.connect();
        if (request.enableDoOutput()) {
            write(request, request.getWriteListener());
        }
    }

    @Override
    public void openConnection(HTTPRequest request) throws IOException {
        Log.d(TAG, "create android native HttpURLConnection");
        URL url = request.getUrl();
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            // 设置请求的 method
            urlConnection.setRequestMethod(request.getMethod());
        } catch (IOException e) {
            urlConnection = null;
            throw e;
        }
    }

    @Override
    public void patch(HTTPRequest request) throws IOException {
        if (urlConnection == null) {
            Log.w(TAG, "urlConnection is null.Unable to complete operation.");
            return;
        }
        urlConnection.setRequestProperty("Content-Type", request.getBody().getContentType());
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.connect();
        OutputStream outputStream = null;
        try {
            outputStream = urlConnection.getOutputStream();
            request.getBody().readBytes(outputStream, request.getWriteListener());
            outputStream.flush();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        if (urlConnection == null) {
            return;
        }
        urlConnection.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setDoInput(boolean doInput) {
        if (urlConnection == null) {
            return;
        }
        urlConnection.setDoInput(doInput);
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        if (urlConnection == null) {
            return;
        }
        urlConnection.setDoOutput(doOutput);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        if (urlConnection == null) {
            return;
        }
        urlConnection.setReadTimeout(timeoutMillis);
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        if (urlConnection == null) {
            return;
        }
        urlConnection.setUseCaches(useCaches);
    }

    @Override
    public void update(HTTPRequest request) throws IOException {
        if (urlConnection == null) {
            Log.w(TAG, "urlConnection is null.Unable to complete operation.");
            return;
        }
        urlConnection.setRequestProperty("Content-Type", request.getBody().getContentType());
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.connect();

        OutputStream outputStream = null;
        try {
            outputStream = urlConnection.getOutputStream();
            request.getBody().readBytes(outputStream, request.getWriteListener());
            outputStream.flush();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * IOExceptions pass through unchanged, and any other exception from the body is wrapped in
     * IOException. The stream is closed even on failure, which ends the request body.
     */
    private void write(HTTPRequest request, HTTPRequestWriteListener writeListener) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = urlConnection.getOutputStream();
            request.getBody().readBytes(outputStream, writeListener);
            outputStream.flush();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }
}
