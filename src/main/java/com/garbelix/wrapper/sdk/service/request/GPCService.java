/*
 * Runs HTTP calls (plain and header-passing GETs, a GET that sends and returns an ETag, form
 * POSTs, multipart uploads, JSON POSTs and file downloads) on a shared bounded thread pool, and
 * reports each outcome to a listener. Every worker follows the same path: it rewrites the URL with
 * urlCompat, sets a generated User-Agent through setCustomUserAgent, copies caller headers through
 * addHeadersFromHeaderDelegate, then packs status, body and error into a HashMap that
 * onPostExecute unpacks for the callback. The CGI methods add a layer on top of the general GET
 * and POST: they pass a GeneralRequestListener that forwards to parseCGIResponse or
 * parseCGIGeneralResponse, which drop the last 32 characters of the body and parse the rest as
 * JSON. Two static initializers fill the domain list and install a process-wide default SSL socket
 * factory for HttpsURLConnection.
 */
package com.garbelix.wrapper.sdk.service.request;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.syvitia.wrapper.sdk.service.IGGUserAgentGenerator;
import com.garbelix.wrapper.sdk.utils.common.RootNameTable;
import com.garbelix.wrapper.util.AsyncTask;
import com.garbelix.wrapper.util.FileHelper;
import com.garbelix.wrapper.util.UtilTool;
import com.garbelix.operations.migrate.utils.network.GPCSSLSocketFactory;
import com.garbelix.operations.migrate.utils.network.GPCX509TrustManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold no fields of their own. The executor, the domain list and the SSL default are all
 * static, so every instance shares one pool of at most MAXIMUM_POOL_SIZE worker threads.
 */
public class GPCService {
	private final static String TAG = "GPCService";

	/**
	 * On success, ex is GPCWrapperException.noneException() and statusCode is 200. On every
	 * failure path in this class, statusCode is 0 and rawResponseContent is null, so callers have
	 * to read ex to learn the cause.
	 */
	public interface GeneralRequestListener {
		public void onGeneralRequestFinished(GPCWrapperException ex, Integer statusCode, String rawResponseContent);
	}

	/**
	 * jsonObject is null whenever ex reports an error. On success, parseCGIResponse passes the
	 * body with its last 32 characters removed, while parseCGIGeneralResponse passes the untouched
	 * body.
	 */
	public interface CGIRequestListener {
		public void onCGIRequestFinished(GPCWrapperException ex, JSONObject jsonObject, String rawResponseContent);
	}

	/**
	 * ex reports an error only when the URL is malformed or an IOException occurs. A wrong content
	 * type or a failed file write still gives noneException(), a null file and an explanatory
	 * message in rawResponseContent.
	 */
	public interface DownloadRequestListener {
		public void onDownloadRequestFinished(GPCWrapperException ex, String rawResponseContent, File file);
	}

	/**
	 * headers is non-null only for a 200 response. It holds every response header field, as
	 * returned by getHeaderFields().
	 */
	public interface HeadersRequestListener {
		public void onHeadersRequestFinished(GPCWrapperException ex, Map<String, List<String>> headers,
				String rawResponseContent);
	}

	// 为http请求提供额外的header
	public interface HeaderDelegate {
		/**
		 * Returning null or an empty map adds nothing. Each entry is applied with
		 * setRequestProperty, so it replaces any value set earlier under the same key.
		 */
		public HashMap<String, String> getHeader();
	}

	public interface GPCServiceCommonHeads {

		public Map<String, String> heads();
	}

	/**
	 * Milliseconds, so 15 seconds. Most methods use it as the connect timeout, and several
	 * overloads also pass it through as the read timeout.
	 */
	final public static int CONNECTION_TIMEOUT_DELAY = 15000;
	/**
	 * Read timeout in milliseconds. The methods that take a timeOut argument fall back to this
	 * value when that argument is 0.
	 */
	final public static int SO_TIMEOUT_DELAY = 15000;
	/**
	 * Fixed multipart boundary, used only by the file-map postRequest. postFileRequest generates a
	 * random UUID boundary for each call instead.
	 */
	public static final String BOUNDARY = "--------sdk";

	/**
	 * Prefix placed before the boundary on every part delimiter, and also after the boundary on
	 * the closing delimiter.
	 */
	private static final String TWO_HYPHENS = "--";
	/**
	 * Multipart line terminator; each header block must end with an empty CRLF line before the
	 * part's content begins.
	 */
	private static final String CRLF = "\r\n";

	// SDK内相关的错误码映射
	public static final int SYSTEM_NETWORK_ERROR = 4000;
	/**
	 * The request methods pass the string literals "4000", "5000", "5001" and "6000" to
	 * GPCWrapperException.exception, not these fields. Changing a value here does not change what
	 * callers receive.
	 */
	public static final int REMOTE_SERVICE_ERROR = 6000;
	public static final int REMOTE_DATA_EMPTY_ERROR = 5000;
	public static final int REMOTE_DATA_FORMAT_ERROR = 5001;

	/**
	 * Seconds that a thread above the core size may stay idle before ThreadPoolExecutor ends it.
	 */
	private static final int KEEP_ALIVE = 1;
	/**
	 * Sizes the pool from the device's core count. For example, 4 processors give 5 core threads
	 * and at most 9 threads.
	 */
	private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	/**
	 * Bounded to 128 waiting tasks. ThreadPoolExecutor creates threads beyond the core size only
	 * once this queue is full. When the queue is full and the maximum thread count is reached, the
	 * executor rejects new tasks.
	 */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);

	/**
	 * Gives each pool thread a numbered name so that its log and stack traces can be told apart.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			// The AtomicInteger keeps the numbering unique when several threads are created at
			// once, counting "#1", "#2" and so on.
			return new Thread(r, "Service Work Task #" + mCount.getAndIncrement());
		}
	};

	/**
	 * Shared by every request method through executeOnExecutor. Requests from all GPCService
	 * instances therefore compete for the same threads and the same 128-slot queue.
	 */
	private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
			KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

	// 限制UA的范围, 只对这些域名的请求做伪装处理
	private static final List<String> DOMAINS = new ArrayList<String>();

	static {
		// Runs once at class load. Matching in getCustomUserAgentByUrl is a plain substring test,
		// so each entry matches any URL that contains it anywhere.
		DOMAINS.add(UtilTool.getConcealWord() + ".com");
		DOMAINS.add("skyunion.net");
		DOMAINS.add("skyunion.com");
		DOMAINS.add("fantasyplus.game.tw");
		DOMAINS.add(RootNameTable.mainlandChina());
	}

	// 设置User-Agent header
	private void setCustomUserAgent(String urlString, HttpURLConnection httpRequest) {
		// UA is an empty string when no listed domain occurs in the URL. Because the check below
		// tests the URL rather than UA, the header is still set in that case, to the empty string.
		String UA = getCustomUserAgentByUrl(urlString);
		if (!TextUtils.isEmpty(urlString)) {
			Log.i(TAG, urlString + ":" + UA);
			httpRequest.setRequestProperty("User-Agent", UA);
		}
	}

	// addHeaders for http辅助方法
	private void addHeadersFromHeaderDelegate(HttpURLConnection httpRequest, HeaderDelegate hd) {
		// A null delegate is allowed and leaves the request unchanged.
		if (hd == null) {
			return;
		}
		// The delegate is asked for its map once per request, so it can supply different values on
		// each call.
		HashMap<String, String> headerMap = hd.getHeader();
		if (headerMap != null && headerMap.size() > 0) {
			for (String key : headerMap.keySet()) {
				Log.i(TAG, "getRequest sendHeaders:" + key + "=>" + headerMap.get(key));
				// Callers differ in when they call this method. Where they call it after other
				// setRequestProperty calls, a delegate entry can replace Charset, Content-Type or
				// User-Agent.
				httpRequest.setRequestProperty(key, headerMap.get(key));
			}
		}
	}

	// SDK <= 16 时把url中的https替换为http
	private String urlCompat(String rawURL) {
		Log.i(TAG, "pre url:" + rawURL);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && rawURL.contains("https")) {
			try {
				Log.i(TAG, "url:" + rawURL);
				rawURL = rawURL.replace("https", "http");
			} catch (Exception ex) {
				Log.e(TAG, "", ex);
			}
		}
		Log.i(TAG, "after url:" + rawURL);
		return rawURL;
	}

	/**
	 * Returns the empty string when no domain matches. Otherwise it builds a fresh generated value
	 * on each call; nothing is cached between requests.
	 */
	private String getCustomUserAgentByUrl(final String urlString) {
		String customUA = "";
		// The loop stops at the first matching domain. Since every match produces the same kind of
		// generated value, the order of the list does not change the result.
		for (String domain : DOMAINS) {
			if (urlString.contains(domain)) {
				Log.i(TAG, urlString + " contains " + domain);
				customUA = new IGGUserAgentGenerator().generate();
				break;
			}
		}
		return customUA;
	}

	// 设置默认的SSLSocketFactory
	static {
		// Runs at class load, before any request can be made. If construction fails, the error is
		// only logged and the previous default factory stays in place.
		try {
			TrustManager[] tm = { new GPCX509TrustManager() };
			// setDefaultSSLSocketFactory is global. It affects every HttpsURLConnection created
			// afterwards in the process, including ones opened by other code.
			HttpsURLConnection.setDefaultSSLSocketFactory(new GPCSSLSocketFactory(tm));
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		}
	}

	/**
	 * Plain GET without delegate headers. The connect and read timeouts are both
	 * CONNECTION_TIMEOUT_DELAY and SO_TIMEOUT_DELAY. Work runs in doInBackground on the pool, and
	 * the listener is invoked from onPostExecute with the packed result.
	 */
	public void getRequest(final String urlString, final HashMap<String, String> params,
			final GeneralRequestListener listener) {
		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... arg0) {
				// The map carries "statuscode", "rawresponse" and "gpcerror" to onPostExecute.
				// Every path below sets all three keys, so the unboxing there never sees a missing
				// status.
				HashMap<String, Object> result = new HashMap<String, Object>();
				String rawResponse = null;
				HttpURLConnection conn = null;
				try {
					// Builds the query as key=value pairs joined by "&", in HashMap iteration
					// order, which is unspecified. For example, {a:"1 2"} gives "a=1+2", because
					// URLEncoder encodes a space as "+". A null value makes URLEncoder throw,
					// which ends up as error 4000.
					String param = "";
					if (params != null) {
						for (String key : params.keySet()) {
							param += key + "=" + URLEncoder.encode(params.get(key), "utf-8") + "&";
						}
					}
					String url = urlString;
					if (!param.equals("")) {
						// Drops the trailing "&" left by the loop. For example, "a=1&b=2&" becomes
						// "a=1&b=2", which is appended after a "?".
						url += "?" + param.substring(0, param.length() - 1);
					}
					URL _url = new URL(urlCompat(url));
					conn = (HttpURLConnection) _url.openConnection();
					// The User-Agent choice uses the caller's URL without the query string or the
					// urlCompat rewrite.
					setCustomUserAgent(urlString, conn);
					conn.setConnectTimeout(CONNECTION_TIMEOUT_DELAY);
					conn.setReadTimeout(SO_TIMEOUT_DELAY);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Charset", "UTF-8");
					// getResponseCode blocks until the status line arrives or the read timeout
					// expires. A timeout is an IOException, reported as 4000.
					conn.connect();

					Log.i(TAG, "GeneralRequestListener Start requesting: " + conn.getURL());

					int statusCode = conn.getResponseCode();
					// Only exactly 200 counts as success. Any other status, including other 2xx
					// codes, becomes statusCode 0 with error 6000.
					if (statusCode == HttpURLConnection.HTTP_OK) {
						result.put("statuscode", statusCode);
						rawResponse = FileHelper.readStream(conn.getInputStream());
						result.put("rawresponse", rawResponse);
						result.put("gpcerror", GPCWrapperException.noneException());
					} else {
						// The real HTTP status is not kept on failure; the caller sees 0.
						result.put("statuscode", 0);
						result.put("rawresponse", null);
						result.put("gpcerror", GPCWrapperException.exception("6000"));
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					result.put("statuscode", 0);
					result.put("rawresponse", null);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} catch (Exception e) {
					e.printStackTrace();
					result.put("statuscode", 0);
					result.put("rawresponse", null);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} finally {
					// Runs on every path and releases the connection after the body has been read
					// into a String.
					if (conn != null) {
						conn.disconnect();
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object _object) {
				HashMap<String, Object> result = (HashMap<String, Object>) _object;
				// Unboxes the Integer stored under "statuscode". This is safe because every branch
				// in doInBackground stores one.
				int statusCode = (int) (result.get("statuscode"));
				GPCWrapperException gpcError = (GPCWrapperException) (result.get("gpcerror"));
				String rawResponse = result.get("rawresponse") != null ? (String) (result.get("rawresponse")) : null;
				listener.onGeneralRequestFinished(gpcError, statusCode, rawResponse);
			}

		}.executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	// 带ETag的GET请求
	public void getRequest(final String urlString, final HashMap<String, String> params, final String aETag,
						   final HeaderDelegate hd, final GetRequestWithETagListener listener) {
		// Uses the default connect and read timeouts. A null aETag sends an empty If-None-Match
		// header.
		getRequest(urlString, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, aETag, hd, listener);
	}

	/**
	 * Conditional GET. Sends the cached ETag and returns a new one. The listener's isSourceUpdate
	 * is true only on a 200 with a fresh body; on a 304 it is false with no error.
	 */
	private void getRequest(final String URLString, final HashMap<String, String> parameters, final int connectTimeOut, final int readTimeOut, final String eTag,
						   final HeaderDelegate hd, final GetRequestWithETagListener listener) {
		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				HashMap<String, Object> result = new HashMap<String, Object>();
				HttpURLConnection conn = null;
				String rawResponse = null;
				try {
					String param = "";
					if (parameters != null) {
						for (String key : parameters.keySet()) {
							param += key + "=" + URLEncoder.encode(parameters.get(key), "utf-8") + "&";
						}
					}
					String url = URLString;
					if (!param.equals("")) {
						url += "?" + param.substring(0, param.length() - 1);
					}

					URL _url = new URL(urlCompat(url));
					conn = (HttpURLConnection) _url.openConnection();
					// As in the other GETs, the User-Agent is decided from the URL before
					// parameters are appended.
					setCustomUserAgent(URLString, conn);
					// Here the delegate headers go in before Charset and If-None-Match, so those
					// two override any delegate entry with the same name.
					addHeadersFromHeaderDelegate(conn, hd);
					conn.setConnectTimeout(connectTimeOut);
					conn.setReadTimeout(readTimeOut);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Charset", "UTF-8");
					// With a null eTag, the header is sent with an empty value rather than left
					// out.
					conn.setRequestProperty("If-None-Match", eTag != null ? eTag : "");
					String str = conn.getURL().toString();
					Log.i(TAG, "Get request: " + str);
					conn.connect();
					int statusCode = conn.getResponseCode();
					Log.e(TAG, "getRequest responseCode:" + statusCode);
					Map<String, List<String>> headerMap = conn.getHeaderFields();
					for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
						Log.e(TAG, "Key : " + entry.getKey() + " ,Value : " + entry.getValue());
					}
					// Read before the status branch, so the server's ETag is passed back for 200,
					// 304 and error statuses alike. It is null when the header is absent.
					String newETag = conn.getHeaderField("ETag");
					Log.i(TAG, "ETag:" + newETag);
					result.put("ETag", newETag);
					if (statusCode == HttpURLConnection.HTTP_OK) {
						rawResponse = FileHelper.readStream(conn.getInputStream());
						Log.i(TAG, "Get reponse(" + str + "):" + rawResponse);
						result.put("rawresponse", rawResponse);
						result.put("isSourceUpdate", true);
						result.put("gpcerror", GPCWrapperException.noneException());
					} else if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
						// A 304 means the cached copy is still current: no body, no error, and
						// isSourceUpdate false.
						result.put("rawresponse", null);
						result.put("isSourceUpdate", false);
						result.put("gpcerror", GPCWrapperException.noneException());
					} else {
						// Any other status gives 6000. The ETag read above is still passed to the
						// listener.
						result.put("rawresponse", null);
						result.put("isSourceUpdate", false);
						result.put("gpcerror", GPCWrapperException.exception("6000"));
					}
				} catch (MalformedURLException e) {
					// On an exception, the ETag is cleared along with the body, so the caller
					// keeps whatever ETag it already had.
					e.printStackTrace();
					result.put("rawresponse", null);
					result.put("ETag", null);
					result.put("isSourceUpdate", false);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} catch (Exception e) {
					e.printStackTrace();
					result.put("rawresponse", null);
					result.put("ETag", null);
					result.put("isSourceUpdate", false);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object _object) {
				HashMap<String, Object> result = (HashMap<String, Object>) _object;
				GPCWrapperException gpcError = (GPCWrapperException) (result.get("gpcerror"));
				String newETag = (String) result.get("ETag");
				// Unboxing is safe because every path in doInBackground stores "isSourceUpdate".
				boolean isSourceUpdate = (Boolean) result.get("isSourceUpdate");
				String rawResponse = (String) result.get("rawresponse");
				listener.onFinished(gpcError, isSourceUpdate, newETag, rawResponse);
			}

		}.executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	/**
	 * Applies the default timeouts and forwards to the overload that adds delegate headers.
	 */
	public void getRequest(final String urlString, 
			final HashMap<String, String> params, 
			final HeaderDelegate hd,
			final GeneralRequestListener listener) {
		getRequest(urlString, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, hd, listener);
	}

	/**
	 * General GET that the CGI GET helpers build on. It reports status 200 plus the body on
	 * success, or status 0 plus 4000 or 6000 on failure.
	 */
	public void getRequest(final String URLString, final HashMap<String, String> parameters,
						   final int connectTimeOut, final int readTimeOut,
						   final HeaderDelegate hd, final GeneralRequestListener listener) {
		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... arg0) {
				HashMap<String, Object> result = new HashMap<String, Object>();
				HttpURLConnection conn = null;
				String rawResponse = null;
				try {
					String param = "";
					if (parameters != null) {
						for (String key : parameters.keySet()) {
							param += key + "=" + URLEncoder.encode(parameters.get(key), "utf-8") + "&";
						}
					}
					String url = URLString;
					if (!param.equals("")) {
						url += "?" + param.substring(0, param.length() - 1);
					}
					URL _url = new URL(urlCompat(url));
					conn = (HttpURLConnection) _url.openConnection();
					// The User-Agent is set before the delegate headers are added.
					setCustomUserAgent(URLString, conn);
					conn.setConnectTimeout(connectTimeOut);
					conn.setReadTimeout(readTimeOut);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Charset", "UTF-8");
					Log.i(TAG, "GeneralRequestListener Start requesting: " + conn.getURL());
					// Applied after Charset and User-Agent, so the delegate can replace either of
					// them.
					addHeadersFromHeaderDelegate(conn, hd);
					conn.connect();
					// connect() above only opens the link; the request and response are exchanged
					// when the status is first asked for here.
					int statusCode = conn.getResponseCode();
					Log.e(TAG, "getRequest responseCode:" + statusCode);
					if (statusCode == HttpURLConnection.HTTP_OK) {
						result.put("statuscode", statusCode);
						rawResponse = FileHelper.readStream(conn.getInputStream());
						result.put("rawresponse", rawResponse);
						result.put("gpcerror", GPCWrapperException.noneException());
					} else {
						result.put("statuscode", 0);
						result.put("rawresponse", null);
						result.put("gpcerror", GPCWrapperException.exception("6000"));
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					result.put("statuscode", 0);
					result.put("rawresponse", null);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} catch (Exception e) {
					e.printStackTrace();
					result.put("statuscode", 0);
					result.put("rawresponse", null);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object _object) {
				HashMap<String, Object> result = (HashMap<String, Object>) _object;
				int statusCode = (int) (result.get("statuscode"));
				GPCWrapperException gpcError = (GPCWrapperException) (result.get("gpcerror"));
				String rawResponse = result.get("rawresponse") != null ? (String) (result.get("rawresponse")) : null;
				listener.onGeneralRequestFinished(gpcError, statusCode, rawResponse);
			}

		}.executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	public void getRequest(final String urlString,
                           final HashMap<String, String> params,
						   final HeadersRequestListener listener) {
		// The default connect constant is passed as timeOut, so it becomes the read timeout. The
		// value is 15000 either way.
		getRequest(urlString, params, CONNECTION_TIMEOUT_DELAY, null, listener);
	}

	/**
	 * Unlike the other GET overloads, this one returns the started task, so the caller keeps a
	 * handle on it. The connect timeout is always CONNECTION_TIMEOUT_DELAY; only the read timeout
	 * follows timeOut.
	 */
	public AsyncTask getRequest(final String url, final HashMap<String, String> parameters,
								final int timeOut, final HeaderDelegate hd,
								final HeadersRequestListener listener) {
		AsyncTask<Object, Integer, Object> httpTask = new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				HashMap<String, Object> result = new HashMap<String, Object>();
				HttpURLConnection conn = null;
				String rawResponse = null;
				try {
					String param = "";
					if (parameters != null) {
						for (String key : parameters.keySet()) {
							param += key + "=" + URLEncoder.encode(parameters.get(key), "utf-8") + "&";
						}
					}
					String URLString = url;
					if (!param.equals("")) {
						URLString += "?" + param.substring(0, param.length() - 1);
					}
					URL _url = new URL(urlCompat(URLString));
					conn = (HttpURLConnection) _url.openConnection();
					setCustomUserAgent(url, conn);
					addHeadersFromHeaderDelegate(conn, hd);
					conn.setConnectTimeout(CONNECTION_TIMEOUT_DELAY);
					// A timeOut of 0 means "use the default" here, not "wait forever". For
					// example, 0 gives a 15000 ms read timeout, and 3000 gives 3000 ms.
					if (timeOut != 0) {
						Log.i(TAG, "getRequest timeOut:" + timeOut);
						conn.setReadTimeout(timeOut);
					} else {
						Log.i(TAG, "getRequest timeOut:" + SO_TIMEOUT_DELAY);
						conn.setReadTimeout(SO_TIMEOUT_DELAY);
					}
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Charset", "UTF-8");
					String str = conn.getURL().toString();
					Log.i(TAG, "Get request: " + str);
					conn.connect();
					int statusCode = conn.getResponseCode();
					Log.e(TAG, "getRequest responseCode:" + statusCode);
					// The headers are captured for every status, but they are stored in the result
					// only on a 200.
					Map<String, List<String>> headerMap = conn.getHeaderFields();
					for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
						Log.e(TAG, "Key : " + entry.getKey() + " ,Value : " + entry.getValue());
					}
					if (statusCode == HttpURLConnection.HTTP_OK) {
						result.put("statuscode", statusCode);
						rawResponse = FileHelper.readStream(conn.getInputStream());
						Log.i(TAG, "Get reponse(" + str + "):" + rawResponse);
						result.put("rawresponse", rawResponse);
						// The listener receives the connection's header map itself after
						// disconnect; its contents were already read when getHeaderFields was
						// called.
						result.put("headers", headerMap);
						result.put("gpcerror", GPCWrapperException.noneException());
					} else {
						result.put("statuscode", 0);
						result.put("rawresponse", null);
						result.put("headers", null);
						result.put("gpcerror", GPCWrapperException.exception("6000"));
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					result.put("statuscode", 0);
					result.put("rawresponse", null);
					result.put("headers", null);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} catch (IOException e) {
					// Handled the same way as the general Exception branch; both produce 4000 with
					// null headers.
					e.printStackTrace();
					result.put("statuscode", 0);
					result.put("rawresponse", null);
					result.put("headers", null);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} catch (Exception e) {
					e.printStackTrace();
					result.put("statuscode", 0);
					result.put("rawresponse", null);
					result.put("headers", null);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object _object) {
				HashMap<String, Object> result = (HashMap<String, Object>) _object;
				GPCWrapperException error = (GPCWrapperException) (result.get("gpcerror"));
				String rawResponse = result.get("rawresponse") != null ? (String) (result.get("rawresponse")) : null;
				Map<String, List<String>> headers = result.get("headers") != null ? 
						(Map<String, List<String>>) (result.get("headers")) : null;
				listener.onHeadersRequestFinished(error, headers, rawResponse);
			}
		};
		httpTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
		// Returned only after it has been submitted to the pool, so the handle always refers to a
		// task that is already queued or running.
		return httpTask;
	}

	/**
	 * Form POST that also returns the response headers on a 200. The connect timeout is fixed, and
	 * the read timeout follows timeOut, with 0 meaning SO_TIMEOUT_DELAY.
	 */
	public void postRequest(final String urlString,
                            final HashMap<String, String> parameters,
							final int timeOut, final HeaderDelegate hd,
						    final HeadersRequestListener listener) {
		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				String rawResponse = null;
				HttpURLConnection conn = null;
				HashMap<String, Object> result = new HashMap<String, Object>();
				try {
					URL _url = new URL(urlCompat(urlString));
					conn = (HttpURLConnection) (_url.openConnection());
					setCustomUserAgent(urlString, conn);
					conn.setConnectTimeout(CONNECTION_TIMEOUT_DELAY);
					if (timeOut != 0) {
						Log.i(TAG, "postRequest timeOut:" + timeOut);
						conn.setReadTimeout(timeOut);
					} else {
						Log.i(TAG, "postRequest timeOut:" + SO_TIMEOUT_DELAY);
						conn.setReadTimeout(SO_TIMEOUT_DELAY);
					}
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					conn.setRequestProperty("Charset", "UTF-8");
					// Added after Content-Type and Charset, so a delegate entry can override the
					// form content type.
					addHeadersFromHeaderDelegate(conn, hd);
					conn.setDoOutput(true);
					conn.setInstanceFollowRedirects(true);

					String parametersStr = "";
					if (parameters != null) {
						for (String k : parameters.keySet()) {
							// String.valueOf turns a null value into the text "null", so {k:null}
							// sends "k=null" instead of failing.
							parametersStr += k + "=" + URLEncoder.encode(String.valueOf(parameters.get(k)), "utf-8") + "&";
						}
					}

					if (!parametersStr.equals("")) {
						// Removes the final "&". An empty or null map leaves an empty body, which
						// is still posted.
						parametersStr = parametersStr.substring(0, parametersStr.length() - 1);
					}
					String str = conn.getURL().toString();
					Log.i(TAG, "post request: " + str);
					Log.i(TAG, "post request parametersStr(" + str + "):" + parametersStr);

					byte[] data = (new String(parametersStr)).getBytes("UTF-8");

					// getOutputStream opens the connection implicitly, so no explicit connect() is
					// needed. The stream is closed before the response is requested.
					OutputStream outStream = conn.getOutputStream();
					outStream.write(data);
					outStream.flush();
					outStream.close();

					int statusCode = conn.getResponseCode();
					Log.e(TAG, "postRequest responseCode:" + statusCode);
					if (statusCode == HttpURLConnection.HTTP_OK) {
						// Headers are read only for a 200; on other statuses the listener gets
						// null headers.
						Map<String, List<String>> headerMap = conn.getHeaderFields();
						for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
							Log.e(TAG, "Key : " + entry.getKey() + " ,Value : " + entry.getValue());
						}
						result.put("statuscode", statusCode);
						rawResponse = FileHelper.readStream(conn.getInputStream());
						Log.i(TAG, "post reponse(" + str + "):" + rawResponse);
						result.put("rawresponse", rawResponse);
						result.put("headers", headerMap);
						result.put("gpcerror", GPCWrapperException.noneException());
					} else {
						result.put("statuscode", 0);
						result.put("rawresponse", null);
						result.put("headers", null);
						result.put("gpcerror", GPCWrapperException.exception("6000"));
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					result.put("statuscode", 0);
					result.put("rawresponse", null);
					result.put("headers", null);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} catch (Exception e) {
					e.printStackTrace();
					result.put("statuscode", 0);
					result.put("rawresponse", null);
					result.put("headers", null);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object _result) {
				HashMap<String, Object> result = (HashMap<String, Object>) _result;
				GPCWrapperException gpcError = (GPCWrapperException) (result.get("gpcerror"));
				String rawResponse = result.get("rawresponse") != null ? (String) (result.get("rawresponse")) : null;
				Map<String, List<String>> headers = result.get("headers") != null ? 
						(Map<String, List<String>>) (result.get("headers")) : null;
				listener.onHeadersRequestFinished(gpcError, headers, rawResponse);
			}
		}.executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	public void postRequest(final String urlString,
							final HashMap<String, String> params,
							final GeneralRequestListener listener) {
		// Passes CONNECTION_TIMEOUT_DELAY as timeOut, which the next overload uses as the read
		// timeout. With no delegate, no extra headers are added.
		postRequest(urlString, params, CONNECTION_TIMEOUT_DELAY, listener);
	}

	public void postRequest(final String urlString,
							final HashMap<String, String> params,
							final HeaderDelegate hd,
							final GeneralRequestListener listener) {
		// Same defaults as above, with the caller's delegate headers added.
		postRequest(urlString, params, CONNECTION_TIMEOUT_DELAY, hd, listener);
	}

	public void postRequest(final String urlString,
							final HashMap<String, String> params,
							final int timeOut, final GeneralRequestListener listener) {
		// The fixed connect timeout comes first and the caller's timeOut becomes the read timeout,
		// matching the core overload's parameter order.
		postRequest(urlString, params, CONNECTION_TIMEOUT_DELAY, timeOut, null, listener);
	}

	public void postRequest(final String urlString,
							final HashMap<String, String> params,
							final int timeOut,
							final HeaderDelegate hd,
							final GeneralRequestListener listener) {
		// Forwards to the core form POST with the fixed connect timeout and the given read
		// timeout.
		postRequest(urlString, params, CONNECTION_TIMEOUT_DELAY, timeOut, hd, listener);
	}

	/**
	 * Core form-encoded POST used by CGIGeneralPostRequest and by the CGI POST helpers.
	 * connectTimeOut is used as given, while a readTimeOut of 0 falls back to SO_TIMEOUT_DELAY.
	 */
	public void postRequest(final String URLString,
							 final HashMap<String, String> parameters,
							 final int connectTimeOut, final int readTimeOut,
							 final HeaderDelegate hd, final GeneralRequestListener listener) {

		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... param) {
				HashMap<String, Object> result = new HashMap<String, Object>();
				HttpURLConnection conn = null;
				String rawResponse = null;
				try {
					URL url = new URL(urlCompat(URLString));
					conn = (HttpURLConnection) url.openConnection();
					setCustomUserAgent(URLString, conn);
					conn.setConnectTimeout(connectTimeOut);
					if (readTimeOut != 0) {
						Log.i(TAG, "postRequest timeOut:" + readTimeOut);
						conn.setReadTimeout(readTimeOut);
					} else {
						Log.i(TAG, "postRequest timeOut:" + SO_TIMEOUT_DELAY);
						conn.setReadTimeout(SO_TIMEOUT_DELAY);
					}
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setDoOutput(true);
					conn.setInstanceFollowRedirects(true);

					String str = conn.getURL().toString();
					Log.i(TAG, "post request:" + str);

					// Added after Content-Type and Charset, so a delegate entry with either name
					// replaces it.
					addHeadersFromHeaderDelegate(conn, hd);

					String urlParam = "";
					if (parameters != null) {
						for (String key : parameters.keySet()) {
							// Values are URL-encoded. For example, "a&b" becomes "a%26b", so it
							// cannot split into another pair.
							if(parameters.get(key)!=null){
								urlParam += key + "=" + URLEncoder.encode(parameters.get(key), "utf-8") + "&";
							}else {
								// A null value is written as "key=null", without encoding and
								// without failing.
								urlParam += key + "=" + parameters.get(key) + "&";
							}
						}
					}
					if (!urlParam.equals("")) {
						urlParam = urlParam.substring(0, urlParam.length() - 1);
					}
					Log.i(TAG, "post request parametersStr(" + str + "):" + urlParam);

					// The body is sent as UTF-8 bytes. URL encoding has already reduced the
					// content to ASCII, apart from any unencoded keys.
					byte[] data = (new String(urlParam)).getBytes("UTF-8");

					OutputStream outStream = conn.getOutputStream();
					outStream.write(data);
					outStream.flush();
					outStream.close();

					// The request is sent once the output stream is closed; this call then waits
					// for the status line.
					int statusCode = conn.getResponseCode();
					Log.e(TAG, "postRequest responseCode:" + statusCode);
					if (statusCode == HttpURLConnection.HTTP_OK) {
						result.put("statuscode", statusCode);
						rawResponse = FileHelper.readStream(conn.getInputStream());
						Log.i(TAG, "post reponse(" + str + "):" + rawResponse);
						result.put("rawresponse", rawResponse);
						result.put("gpcerror", GPCWrapperException.noneException());
					} else {
						result.put("statuscode", 0);
						result.put("rawresponse", null);
						result.put("gpcerror", GPCWrapperException.exception("6000"));
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					result.put("statuscode", 0);
					result.put("rawresponse", null);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} catch (Exception e) {
					e.printStackTrace();
					result.put("statuscode", 0);
					result.put("rawresponse", null);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object _object) {
				HashMap<String, Object> result = (HashMap<String, Object>) _object;
				int statusCode = (int) (result.get("statuscode"));
				GPCWrapperException error = (GPCWrapperException) (result.get("gpcerror"));
				String rawResponse = result.get("rawresponse") != null ? (String) (result.get("rawresponse")) : null;
				listener.onGeneralRequestFinished(error, statusCode, rawResponse);
			}

		}.executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	public void postRequest(final String url, final HashMap<String, String> params,
							final HashMap<String, File> files,
							final HeaderDelegate hd, final GeneralRequestListener listener) {
		// Uses CONNECTION_TIMEOUT_DELAY as the read timeout for the multipart upload.
		postRequest(url, params, files, CONNECTION_TIMEOUT_DELAY, hd, listener);
	}

	/**
	 * Multipart upload with text fields followed by whole files, all under the fixed BOUNDARY.
	 * Status, body and error are reported the same way as in the general POST.
	 */
	public void postRequest(final String URLString,
							final HashMap<String, String> parameters,
							final HashMap<String, File> files,
							final int timeOut, final HeaderDelegate hd,
							final GeneralRequestListener listener) {
		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... arg) {
				HashMap<String, Object> result = new HashMap<String, Object>();
				try {
					URL url = new URL(urlCompat(URLString));
					// This connection is kept local to the try block; the response body is read
					// into a String before the task returns.
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					setCustomUserAgent(URLString, conn);
					setCustomUserAgent(URLString, conn);
					conn.setConnectTimeout(CONNECTION_TIMEOUT_DELAY);
					if (timeOut != 0) {
						Log.i(TAG, "postRequest timeOut:" + timeOut);
						conn.setReadTimeout(timeOut);
					} else {
						Log.i(TAG, "postRequest timeOut:" + SO_TIMEOUT_DELAY);
						conn.setReadTimeout(SO_TIMEOUT_DELAY);
					}

					conn.setUseCaches(false);
					conn.setDoOutput(true);
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Cache-Control", "no-cache");
					// The boundary in this header must match the "--" + BOUNDARY delimiters
					// written below, or the server cannot split the parts.
					conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
					addHeadersFromHeaderDelegate(conn, hd);

					conn.setDoOutput(true);
					conn.setDoInput(true);
					DataOutputStream os = new DataOutputStream(conn.getOutputStream());

					if (parameters != null && parameters.size() > 0) {
						for (String key : parameters.keySet()) {
							// Each text part is a delimiter line, a Content-Disposition line, an
							// empty line and then the value.
							os.writeBytes("--" + BOUNDARY + CRLF);
							os.writeBytes("Content-Disposition: form-data; " + "name=\"" + key + "\";" + CRLF);
							os.writeBytes(CRLF);
							// getBytes() with no argument uses the platform default charset. A
							// null value throws here and is reported as 4000.
							os.write(parameters.get(key).getBytes());
							os.writeBytes(CRLF);
						}
					}
					if (files != null && files.size() > 0) {
						for (String key : files.keySet()) {
							Log.e(TAG, "file name:" + files.get(key).getName());
							os.writeBytes("--" + BOUNDARY + CRLF);
							// The part's filename is the local file's name; the key becomes the
							// form field name.
							os.writeBytes("Content-Disposition: form-data; " + "name=\"" + key + "\";" + "filename"
									+ "=\"" + files.get(key).getName() + "\"" + CRLF);
							os.writeBytes(CRLF);
							// A missing or unreadable file throws FileNotFoundException, which
							// reaches the catch below as 4000.
							FileInputStream fis = new FileInputStream(files.get(key));
							byte[] buffer = new byte[fis.available()];
							fis.read(buffer);
							os.write(buffer);
							fis.close();
							os.writeBytes(CRLF);
						}
					}
					// The closing delimiter has "--" after the boundary; without it, the server
					// sees an unterminated body.
					os.writeBytes("--" + BOUNDARY + "--" + CRLF);
					os.flush();

					String rawResponse = null;
					// This is the first point where the body is actually sent and the status is
					// awaited.
					int statusCode = conn.getResponseCode();
					Log.e(TAG, "postRequest responseCode:" + statusCode);
					if (statusCode == HttpURLConnection.HTTP_OK) {
						result.put("statuscode", statusCode);
						rawResponse = FileHelper.readStream(conn.getInputStream());
						Log.i(TAG, "postRequest result:" + rawResponse);
						result.put("rawresponse", rawResponse);
						result.put("gpcerror", GPCWrapperException.noneException());
					} else {
						result.put("statuscode", 0);
						result.put("rawresponse", null);
						result.put("gpcerror", GPCWrapperException.exception("6000"));
					}
				} catch (Exception e) {
					// Every failure in this method, including file I/O, is reported as network
					// error 4000.
					e.printStackTrace();
					result.put("statuscode", 0);
					result.put("rawresponse", null);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				}

				return result;
			}

			@Override
			protected void onPostExecute(Object _object) {
				HashMap<String, Object> result = (HashMap<String, Object>) _object;
				int statusCode = (int) (result.get("statuscode"));
				GPCWrapperException error = (GPCWrapperException) (result.get("gpcerror"));
				String rawResponse = result.get("rawresponse") != null ? (String) (result.get("rawresponse")) : null;
				listener.onGeneralRequestFinished(error, statusCode, rawResponse);
			}

		}.executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	public void postJSONRequest(final String urlString, final String parameter,
								final GeneralRequestListener listener) {
		// Defaults the connect timeout; the read timeout is always SO_TIMEOUT_DELAY in the
		// overload below.
		postJSONRequest(urlString, parameter, CONNECTION_TIMEOUT_DELAY, listener);
	}

	/**
	 * POSTs a caller-built JSON string as the request body with Content-Type application/json.
	 * Redirects are followed, and there is no form encoding and no delegate headers.
	 */
	public void postJSONRequest(final String URLString, final String parameter,
								final int connectionTimeOut, final GeneralRequestListener listener) {
		new AsyncTask<Object, Integer, Object>() {
			// Reads the stream in 1024-byte chunks until read returns -1. It then closes the
			// stream and decodes with the platform default charset through
			// ByteArrayOutputStream.toString().
			final String convertStreamToString(InputStream is) throws IOException {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				is.close();
				String content = baos.toString();
				baos.close();
				return content;
			}

			@Override
			protected Object doInBackground(Object... param) {
				HashMap<String, Object> result = new HashMap<String, Object>();
				HttpURLConnection conn = null;
				String rawResponse = null;
				try {
					URL url = new URL(urlCompat(URLString));
					conn = (HttpURLConnection) url.openConnection();
					setCustomUserAgent(URLString, conn);
					setCustomUserAgent(URLString, conn);
					conn.setConnectTimeout(connectionTimeOut);
					conn.setReadTimeout(SO_TIMEOUT_DELAY);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setInstanceFollowRedirects(true);
					// The connection is opened before writing. getOutputStream is still allowed
					// afterwards because doOutput was set before connecting.
					conn.connect();
					Log.i(TAG, "postJSONRequest doInBackground params:" + parameter);
					DataOutputStream os = new DataOutputStream(conn.getOutputStream());
					// The string is sent as UTF-8. A null parameter throws here and is reported as
					// 4000.
					os.write(parameter.getBytes("UTF-8"));
					os.flush();
					os.close();
					int statusCode = conn.getResponseCode();
					Log.i(TAG, "postJSONRequest responseCode:" + statusCode);
					if (statusCode == HttpURLConnection.HTTP_OK) {
						result.put("statuscode", statusCode);
						// Unlike the other methods, this one reads the body with the local
						// converter rather than FileHelper.readStream.
						rawResponse = convertStreamToString(conn.getInputStream());
						Log.i(TAG, "postJSONRequest result:" + rawResponse);
						result.put("rawresponse", rawResponse);
						result.put("gpcerror", GPCWrapperException.noneException());
					} else {
						result.put("statuscode", 0);
						result.put("rawresponse", null);
						result.put("gpcerror", GPCWrapperException.exception("6000"));
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					result.put("statuscode", 0);
					result.put("rawresponse", null);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} catch (Exception e) {
					e.printStackTrace();
					result.put("statuscode", 0);
					result.put("rawresponse", null);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object _object) {
				HashMap<String, Object> result = (HashMap<String, Object>) _object;
				int statusCode = (int) (result.get("statuscode"));
				GPCWrapperException error = (GPCWrapperException) (result.get("gpcerror"));
				String rawResponse = result.get("rawresponse") != null ? (String) (result.get("rawresponse")) : null;
				listener.onGeneralRequestFinished(error, statusCode, rawResponse);
			}
		}.executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	// 解析CGI返回数据, isFlatStruct时取result, 否则取result中的"0"
	private void parseCGIResponse(GPCWrapperException e,
								  Integer statusCode,
                                  String rawResponse,
                                  boolean isFlatStruct,
								  final CGIRequestListener listener) {
		// The checks run in a fixed order: transport error, then status, then null body, then
		// length. Only a response that passes all four reaches the JSON parse.
		if (e.isOccurred()) {
			Log.e("CGIPostRequest", "CGIPostRequest failed responseString:" + rawResponse);
			listener.onCGIRequestFinished(e, null, rawResponse);
			return;
		}

		// statusCode校验
		if (statusCode != HttpURLConnection.HTTP_OK) {
			// Reached only when no error was set. In this class, a success always comes with 200,
			// so this guards callers that supply other values.
			Log.e(TAG, "The response status code is " + statusCode + "but not HttpStatus.SC_OK");
			listener.onCGIRequestFinished(GPCWrapperException
							.exception("6000"), null, rawResponse);
			return;
		}

		// rawResponse非空校验
		if (rawResponse == null) {
			// A null body with no error reports data-empty 5000.
			Log.e(TAG, "Can not read response content");
			listener.onCGIRequestFinished(GPCWrapperException
							.exception("5000"), null, rawResponse);
			return;
		}
		// rawResponse内容长度检验
		if (rawResponse.length() < 32) {
			// Bodies shorter than 32 characters cannot hold the 32-character suffix that is
			// removed below. They are rejected as format error 5001.
			Log.e(TAG, "The length of response content is invalid. Actual length is: " + rawResponse.length());
			listener.onCGIRequestFinished(GPCWrapperException
							.exception("5001"), null, rawResponse);
			return;
		}
		// jsonString处理，去除末尾32个字符
		String resultString = rawResponse.substring(0, rawResponse.length() - 32);
		// For a 40-character body, only the first 8 characters are parsed. A body of exactly 32
		// characters leaves an empty string, which fails to parse and gives 5001.
		Log.i(TAG, "result:" + resultString);

		try {
			// The trimmed text must be a JSON object; an array or other value throws
			// JSONException, which gives 5001.
			JSONObject result = new JSONObject(resultString);
			if (isFlatStruct) {
				// The flat form hands back the "result" object. If that key is missing or is not
				// an object, the callback still reports success, but with a null jsonObject.
				listener.onCGIRequestFinished(GPCWrapperException.noneException(), getJSONObject("result", result), resultString);
			} else {
				// The nested form goes one level deeper, into result["0"]. A missing level at
				// either step yields null, still with no error.
				JSONObject resultObj = getJSONObject("result", result);
				JSONObject info = null;
				if (resultObj != null) {
					info = getJSONObject("0", resultObj);
				}
				listener.onCGIRequestFinished(GPCWrapperException.noneException(), info, resultString);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			// The callback gets the full untrimmed body for parse failures but the trimmed one on
			// success.
			listener.onCGIRequestFinished(GPCWrapperException.exception("5001"),
					null, rawResponse);
		}
	}

	private JSONObject getJSONObject(String name, JSONObject jo) {
		JSONObject _jo = null;
		try {
			// Any failure, whether a missing key or a non-object value, is caught and turned into
			// a null return instead of an exception.
			_jo = jo.getJSONObject(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _jo;
	}

	// 通用的CGI返回数据解析, 返回整个JSON对象
	private void parseCGIGeneralResponse(GPCWrapperException e,
										 Integer statusCode,
										 String rawResponse,
										 final CGIRequestListener listener) {
		// Runs the same checks as parseCGIResponse, with two differences. A null body reports 5001
		// here instead of 5000. On success, the whole parsed object is returned along with the
		// untrimmed body.
		if (e.isOccurred()) {
			listener.onCGIRequestFinished(e, null, rawResponse);
			return;
		}
		if (statusCode != HttpURLConnection.HTTP_OK) {
			Log.e(TAG, "The response status code is " + statusCode + "but not HttpStatus.SC_OK");
			listener.onCGIRequestFinished(GPCWrapperException.exception("6000"), null, rawResponse);
			return;
		}
		if (rawResponse == null) {
			Log.e(TAG, "Can not read response content");
			listener.onCGIRequestFinished(GPCWrapperException.exception("5001"), null, rawResponse);
			return;
		}
		if (rawResponse.length() < 32) {
			Log.e(TAG, "The length of response content is invalid. Actual length is: " + rawResponse.length());
			listener.onCGIRequestFinished(GPCWrapperException.exception("5001"), null, rawResponse);
			return;
		}
		// The same 32-character suffix is removed before parsing. For example, a 50-character body
		// parses its first 18 characters.
		String resultString = rawResponse.substring(0, rawResponse.length() - 32);
		Log.i(TAG, "CGIGeneralPostRequest result:" + resultString);
		try {
			JSONObject result = new JSONObject(resultString);
			// The raw body, with its suffix still attached, goes to the listener rather than the
			// trimmed string.
			listener.onCGIRequestFinished(GPCWrapperException.noneException(), result, rawResponse);
		} catch (JSONException ex) {
			ex.printStackTrace();
			listener.onCGIRequestFinished(GPCWrapperException.exception("5001"), null, rawResponse);
		}
	}

	/**
	 * Uses the default timeouts and no delegate headers.
	 */
	public void CGIGeneralPostRequest(String urlString, HashMap<String, String> params,
									  CGIRequestListener listener) {
		CGIGeneralPostRequest(urlString, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, null, listener);
	}

	public void CGIGeneralPostRequest(String urlString, HashMap<String, String> params,
									  HeaderDelegate hd, CGIRequestListener listener) {
		CGIGeneralPostRequest(urlString, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, hd, listener);
	}

	/**
	 * Sends a form POST through the core postRequest and passes the result unchanged into
	 * parseCGIGeneralResponse.
	 */
	public void CGIGeneralPostRequest(String urlString, HashMap<String, String> params,
									  int connectTimeOut, int readTimeOut,
									  HeaderDelegate hd, final CGIRequestListener listener) {
		// The anonymous listener runs wherever postRequest delivers its callback, so parsing
		// happens there and not on a pool thread.
		postRequest(urlString, params, connectTimeOut, readTimeOut, hd, new GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(GPCWrapperException ex, Integer statusCode, String rawResponse) {
				parseCGIGeneralResponse(ex, statusCode, rawResponse, listener);
			}
		});
	}

	/**
	 * GET counterpart of CGIGeneralPostRequest, with the default timeouts and no delegate.
	 */
	public void CGIGeneralGetRequest(String urlString, HashMap<String, String> params,
									 CGIRequestListener listener) {
		CGIGeneralGetRequest(urlString, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, null, listener);
	}

	public void CGIGeneralGetRequest(String urlString, HashMap<String, String> params,
									 HeaderDelegate hd, CGIRequestListener listener) {
		CGIGeneralGetRequest(urlString, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, hd, listener);
	}

	/**
	 * The parameters go into the query string through the general getRequest, and the response is
	 * parsed into the whole JSON object.
	 */
	public void CGIGeneralGetRequest(String urlString, HashMap<String, String> params,
									 int connectTimeOut, int readTimeOut,
									 HeaderDelegate hd, final CGIRequestListener listener) {
		getRequest(urlString, params, connectTimeOut, readTimeOut, hd, new GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(GPCWrapperException ex, Integer statusCode, String rawResponse) {
				parseCGIGeneralResponse(ex, statusCode, rawResponse, listener);
			}
		});
	}

	/**
	 * "Unflat" means the isFlatStruct=false path in parseCGIResponse, which returns result["0"]
	 * instead of result.
	 */
	public void CGIGetRequestForUnflatStruct(
            final String URLString,
            final HashMap<String, String> parameters,
            final CGIRequestListener listener) {
		CGIGetRequest(URLString, parameters, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, false, null, listener);
	}

	public void CGIGetRequestForUnflatStruct(
            final String URLString,
            final HashMap<String, String> parameters,
            final HeaderDelegate hd,
            final CGIRequestListener listener) {
		CGIGetRequest(URLString, parameters, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, false, hd, listener);
	}

	public void CGIGetRequestForUnflatStruct(
            final String URLString,
            final HashMap<String, String> parameters,
            final int connectTimeOut, final int readTimeOut,
            final CGIRequestListener listener) {
		CGIGetRequest(URLString, parameters, connectTimeOut, readTimeOut, false, null, listener);
	}

	public void CGIGetRequestForUnflatStruct(
            final String URLString,
            final HashMap<String, String> parameters,
			final int connectTimeOut, final int readTimeOut,
			final HeaderDelegate hd,
            final CGIRequestListener listener) {
		CGIGetRequest(URLString, parameters, connectTimeOut, readTimeOut, false, hd, listener);
	}

	/**
	 * The public CGIGetRequest overloads all pass isFlatStruct=true, so they return the "result"
	 * object itself.
	 */
	public void CGIGetRequest(final String URLString, final HashMap<String, String> parameters,
							  final HeaderDelegate hd, final CGIRequestListener listener) {
		CGIGetRequest(URLString, parameters, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, true, hd, listener);
	}

	public void CGIGetRequest(final String URLString, final HashMap<String, String> parameters,
							  final CGIRequestListener listener) {
		CGIGetRequest(URLString, parameters, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, true, null, listener);
	}

	public void CGIGetRequest(final String URLString, final HashMap<String, String> parameters,
							  final int connectTimeOut, final int readTimeOut,
							  final CGIRequestListener listener) {
		CGIGetRequest(URLString, parameters, connectTimeOut, readTimeOut, true, null, listener);
	}

	public void CGIGetRequest(final String URLString, final HashMap<String, String> parameters,
							  final int connectTimeOut, final int readTimeOut,
							  final HeaderDelegate hd, final CGIRequestListener listener) {
		CGIGetRequest(URLString, parameters, connectTimeOut, readTimeOut, true, hd, listener);
	}

	/**
	 * isSourceUpdate is true only when a 200 brought a new body. newETag is the server's ETag
	 * header and can be null.
	 */
	public interface GetRequestWithETagListener {
		public void onFinished(GPCWrapperException ex, boolean isSourceUpdate, String newETag, String rawResponseContent);
		
	}

	/**
	 * Multipart POST of one file plus text fields, under a new random boundary for each call.
	 * params must not be null, because entrySet is called on it directly; a null map is reported
	 * as 4000.
	 */
	public void postFileRequest(final String urlString, 
			final String pathToOurFile,
			final String newFileName, 
			final String fileParameterName, final HashMap<String, String> params,
			final HeaderDelegate hd,
			final GeneralRequestListener listener) {
		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... param) {
				HashMap<String, Object> result = new HashMap<String, Object>();
				// A fresh UUID per request makes it unlikely that the boundary text appears inside
				// the uploaded data.
				String boundary = UUID.randomUUID().toString();
				HttpURLConnection conn = null;
				DataOutputStream outStream = null;
				try {
					URL url = new URL(urlCompat(urlString));
					conn = (HttpURLConnection) url.openConnection();
					setCustomUserAgent(urlString, conn);
					addHeadersFromHeaderDelegate(conn, hd);
					// Only a 5000 ms read timeout is set here; no connect timeout is set in this
					// method.
					conn.setReadTimeout(5000);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Charsert", "UTF-8");
					// This boundary must match the TWO_HYPHENS + boundary delimiters written
					// below.
					conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
					
					StringBuilder sb = new StringBuilder();  
			        // Each field becomes a text/plain part with its own headers, followed by an
			        // empty line and then the value.
			        for (Map.Entry<String, String> entry : params.entrySet()) {    
			            sb.append(TWO_HYPHENS).append(boundary).append(CRLF);  
			            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey()  
			                    + "\"" + CRLF);   
			            sb.append("Content-Type: text/plain; " + "charset=" + "UTF-8"  
			                    + CRLF);  
			            sb.append("Content-Transfer-Encoding: " + "8bit" + CRLF);  
			            sb.append(CRLF);  
			            sb.append(entry.getValue());  
			            sb.append(CRLF);  
			        }  
					
					outStream = new DataOutputStream(conn.getOutputStream());
					// All text parts are sent in one write before the file part. getBytes() uses
					// the platform default charset.
					outStream.write(sb.toString().getBytes());

					File file = new File(pathToOurFile);

					StringBuilder sb1 = new StringBuilder();
					sb1.append(TWO_HYPHENS).append(boundary).append(CRLF);
					// The form field name and the file name the server sees come from the caller,
					// not from the path on disk.
					sb1.append("Content-Disposition: form-data; name"+ "=\"" + fileParameterName + "\"; " + "filename=\""+ newFileName + "\""+ CRLF);
					sb1.append("Content-Type: application/octet-stream; " + "charset=" + "UTF-8"+CRLF);  
		            sb1.append(CRLF); 
					outStream.write(sb1.toString().getBytes());

					// A missing file throws FileNotFoundException at this point, after the text
					// parts have already been written; it is reported as 4000.
					InputStream in = new FileInputStream(file);
					byte[] buffer = new byte[1024];
					int len = 0;
					// The file is copied in 1024-byte chunks, so large files are never held in
					// memory all at once.
					while ((len = in.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					in.close();

					// The CRLF ends the file content. The closing delimiter adds "--" on both
					// sides of the boundary.
					outStream.write(CRLF.getBytes());
					outStream.write((TWO_HYPHENS + boundary + TWO_HYPHENS + CRLF).getBytes());
					outStream.flush();

					String rawResponse = null;
					// The status is requested only after the whole body has been flushed.
					int statusCode = conn.getResponseCode();
					if (statusCode == HttpURLConnection.HTTP_OK) {
						rawResponse = FileHelper.readStream(conn.getInputStream());
						Log.e(TAG, "rawResponse: " + rawResponse);
						result.put("statuscode", statusCode);
						result.put("rawresponse", rawResponse);
						result.put("gpcerror", GPCWrapperException.noneException());
					} else {
						result.put("statuscode", 0);
						result.put("rawresponse", null);
						result.put("gpcerror", GPCWrapperException.exception("6000"));
					}
					outStream.close();
					conn.disconnect();

				} catch (MalformedURLException e) {
					e.printStackTrace();
					result.put("statuscode", 0);
					result.put("rawresponse", null);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} catch (Exception e) {
					e.printStackTrace();
					result.put("statuscode", 0);
					result.put("rawresponse", null);
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object _object) {
				HashMap<String, Object> result = (HashMap<String, Object>) _object;
				int statusCode = (int) (result.get("statuscode"));
				GPCWrapperException gpcError = (GPCWrapperException) (result.get("gpcerror"));
				String rawResponse = result.get("rawresponse") != null ? (String) (result.get("rawresponse")) : null;
				listener.onGeneralRequestFinished(gpcError, statusCode, rawResponse);
			}
		}.executeOnExecutor(THREAD_POOL_EXECUTOR);

	}

	/**
	 * Downloads a resource with GET and saves it under path/fileName through
	 * FileHelper.writeSDFromInput. It succeeds only when the server labels the content exactly
	 * application/octet-stream.
	 */
	public void DownloadFileRequest(final String httpURL, final String fileName, final String path,
									final HeaderDelegate hd, final DownloadRequestListener listener) {
		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				HashMap<String, Object> result = new HashMap<String, Object>();
				InputStream inputStream = null;
				try {
					URL url = new URL(urlCompat(httpURL));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					setCustomUserAgent(httpURL, conn);
					addHeadersFromHeaderDelegate(conn, hd);
					conn.setConnectTimeout(CONNECTION_TIMEOUT_DELAY);
					conn.setReadTimeout(SO_TIMEOUT_DELAY);
					// For an HTTP error status, getInputStream throws an IOException, which is
					// reported as 4000 with its message.
					inputStream = conn.getInputStream();
					Log.i(TAG, "getContentType=>" + conn.getContentType());
					// An exact string comparison. A content type with parameters, such as
					// "application/octet-stream; charset=x", does not match.
					if ("application/octet-stream".equals(conn.getContentType())) {
						// Reported as no error, with a null file and a text reason.
						if (inputStream == null) {
							result.put("file", null);
							result.put("rawresponse", "inputStream is null");
							result.put("gpcerror", GPCWrapperException.noneException());
						} else {
							// The stream is consumed by FileHelper. A null return is treated as a
							// failed write, still with noneException().
							File file = FileHelper.writeSDFromInput(path, fileName, inputStream);
							if (file == null) {
								result.put("file", null);
								result.put("rawresponse", "download file failed");
								result.put("gpcerror", GPCWrapperException.noneException());
							} else {
								result.put("file", file);
								result.put("rawresponse", "success");
								result.put("gpcerror", GPCWrapperException.noneException());
							}
						}
					} else {
						// Any non-matching content type reaches this branch; the message names
						// text/html whatever the real type was.
						result.put("file", null);
						result.put("rawresponse", "download file failed,ContentType:text/html");
						result.put("gpcerror", GPCWrapperException.noneException());
					}
				} catch (MalformedURLException e) {
					Log.e(TAG, "MalformedURLException occured: " + e.getMessage());
					result.put("file", null);
					result.put("rawresponse", e.getMessage());
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} catch (IOException e) {
					// Connection and read failures during the download end up here with the
					// exception message as the response text.
					Log.e(TAG, "IOException occured: " + e.getMessage());
					result.put("file", null);
					result.put("rawresponse", e.getMessage());
					result.put("gpcerror", GPCWrapperException.exception("4000"));
				} finally {
					if (inputStream != null) {
						try {
							// A failure while closing replaces any earlier result, success
							// included, with error 4000.
							inputStream.close();
						} catch (IOException e) {
							Log.e(TAG, "inputStream occured: " + e.getMessage());
							result.put("file", null);
							result.put("rawresponse", e.getMessage());
							result.put("gpcerror", GPCWrapperException.exception("4000"));
							return result;
						}
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object _object) {
				HashMap<String, Object> result = (HashMap<String, Object>) _object;
				GPCWrapperException error = (GPCWrapperException) (result.get("gpcerror"));
				String rawResponse = result.get("rawresponse") != null ? (String) (result.get("rawresponse")) : null;
				// The file is non-null only when the write succeeded.
				File file = result.get("file") != null ? (File) (result.get("file")) : null;
				listener.onDownloadRequestFinished(error, rawResponse, file);
			}
		}.executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	/**
	 * "ForFlatStruct" forwards isFlatStruct=true, so the callback gets the "result" object.
	 */
	public void CGIPostRequestForFlatStruct(String urlString, HashMap<String, String> params, HeaderDelegate hd, CGIRequestListener listener) {
		CGIPostRequestForFlatStruct(urlString, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, hd, listener);
	}

	public void CGIPostRequestForFlatStruct(String urlString,
			HashMap<String, String> params, int connectTimeOut, int readTimeOut, CGIRequestListener listener) {
		CGIPostRequestForFlatStruct(urlString, params, connectTimeOut, readTimeOut, null, listener);
	}

	/**
	 * Passes its timeouts and delegate through to the protected core with the flat flag set.
	 */
	public void CGIPostRequestForFlatStruct(final String urlString,
                                            final HashMap<String, String> params,
                                            final int connectTimeOut, final int readTimeOut,
											final HeaderDelegate hd,
											final CGIRequestListener listener) {
		CGIPostRequest(urlString, params, connectTimeOut, readTimeOut, true, hd, listener);
	}

	/**
	 * With no delegate, this forwards to the overload below, which selects the nested "0" lookup.
	 */
	public void CGIPostRequest(String urlString, final HashMap<String, String> params,
			int connectTimeOut, int readTimeOut, CGIRequestListener listener) {
		CGIPostRequest(urlString, params, connectTimeOut, readTimeOut, null, listener);
	}

	public void CGIPostRequest(String urlString, final HashMap<String, String> params,
			HeaderDelegate hd, CGIRequestListener listener) {
		CGIPostRequest(urlString, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, hd, listener);
	}

	/**
	 * Default timeouts and no headers; the result is parsed in nested form.
	 */
	public void CGIPostRequest(String urlString, final HashMap<String, String> params, CGIRequestListener listener) {
		CGIPostRequest(urlString, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, null, listener);
	}

	/**
	 * The public CGIPostRequest overloads all pass isFlatStruct=false, the opposite of the public
	 * CGIGetRequest default.
	 */
	public void CGIPostRequest(String urlString, final HashMap<String, String> parameters,
			int connectTimeOut, int readTimeOut, final HeaderDelegate hd,
			final CGIRequestListener listener) {
		CGIPostRequest(urlString,
									parameters,
									connectTimeOut,
									readTimeOut,
									false,
									hd,
									listener);
	}

	/**
	 * Core CGI POST. It sends a form POST with postRequest and hands the status, body and error to
	 * parseCGIResponse with the chosen shape.
	 */
	protected void CGIPostRequest(final String urlString, final HashMap<String, String> params,
			final int connectTimeOut, final int timeOut,
			final boolean isFlatStruct,
			final HeaderDelegate hd,
			final CGIRequestListener listener) {
		// timeOut becomes postRequest's read timeout, where 0 falls back to SO_TIMEOUT_DELAY.
		postRequest(urlString, params, connectTimeOut, timeOut, hd, new GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(GPCWrapperException ex, Integer statusCode, String rawResponse) {
				parseCGIResponse(ex, statusCode, rawResponse, isFlatStruct, listener);
			}
		});
	}

	/**
	 * Core CGI GET. The parameters go into the query string, and the response runs through the
	 * same parseCGIResponse checks as the POST form.
	 */
	protected void CGIGetRequest(final String URLString,
							   final HashMap<String, String> parameters,
							   final int connectTimeOut, final int readTimeOut,
                               final boolean isFlatStruct,
							   final HeaderDelegate hd,
                               final CGIRequestListener listener) {
		// The general getRequest applies the delegate headers after Charset, so here they can
		// override it.
		getRequest(URLString, parameters, connectTimeOut, readTimeOut, hd, new GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(GPCWrapperException ex, Integer statusCode, String rawResponse) {
				parseCGIResponse(ex, statusCode, rawResponse, isFlatStruct, listener);
			}
		});
	}

}
