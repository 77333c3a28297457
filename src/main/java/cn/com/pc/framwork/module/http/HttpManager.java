/*
 * Wraps one shared OkHttp client to send GET, form POST, raw-body and multipart requests, either
 * blocking or through callbacks, with the cache policy picked by RequestType. Each request first
 * goes through checkHttps to rewrite the URL, then initRequest to add parameters, shared and
 * per-call headers, a Timestamp header and optional CDN headers. An enqueue or execute helper then
 * sets CacheControl and records each successful URL in urls. A per-URL HttpLogData.dataBean
 * collects send and response times and codes; a failure or 4xx on a first attempt sets the CDN
 * session flag and repeats the request. Builder.build must run first in the main process to create
 * the cache, context and session state.
 */
package cn.com.pc.framwork.module.http;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.com.pc.framwork.utils.app.AppUtils;
import cn.com.pc.framwork.utils.app.PreferencesUtils;
import cn.com.pc.framwork.utils.app.preload.PreLoadManager;

import com.google.gson.Gson;
import com.velrelin.android.basic.MFNetSpeedMonitor;
import com.velrelin.android.basic.Mofang;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

/**
 * All working state lives in static fields, so every instance handed out by getInstance or
 * Builder.build shares the same client, cache, URL list, header map and HTTPS lists. An instance
 * adds only cacheDir and cacheTime. A new instance from Builder.build replaces the shared client
 * and cache for every caller, including code that still holds an older instance.
 */
public class HttpManager {

	public static final long CONNECT_TIMEOUT = 10;
	public static final long READ_TIMEOUT = 20;
	public static final long WRITE_TIMEOUT = 20;
	private static final String CHARSET_NAME = "UTF-8";
	private static final String OKHTTP_CACHE = "okCache";
	private static final String TAG = "HttpManager";
	/**
	 * Used only by cancelRequest, so that cancelling by tag does not run on the caller's thread.
	 */
	private static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
	/**
	 * 60*60*24*365 = 31,536,000, the number of seconds in 365 days. It reaches cacheTime through
	 * the eager instance and as the Builder default.
	 */
	private static final long CACHE_TIME = 60 * 60 * 24 * 365;
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final MediaType FILE = MediaType.parse("multipart/form-data; charset=utf-8");
	private static final MediaType IMAGE_JPG = MediaType.parse("image/pjpeg");
	/**
	 * 1024*1024*10 = 10,485,760 bytes. Builder.build falls back to it when no positive size was
	 * given, and deleteCache always uses it for the replacement cache.
	 */
	private static final long CACHE_SIZE = 1024 * 1024 * 10;//10M
	private static final String URL_ERROR_NOT_INIT = "URL is not valid";
	private static final String WARNING_RE_INIT_CONFIG = "Try to initialize OkHttpUtil which had already been initialized before";
	/**
	 * URLs that got a 2xx answer in this session, added by checkUrl and read by hasRequested. That
	 * check decides whether CACHE_FIRST may serve from the cache alone. The list is created only
	 * by a constructor that runs with context already set, so before Builder.build it stays null
	 * and no URL is ever recorded.
	 */
	private static ArrayList<String> urls;
	/**
	 * Shared disk cache: null for the eager instance, created by Builder.build and replaced by
	 * deleteCache. hasCache and getCache look for its entry files directly instead of asking
	 * OkHttp.
	 */
	private static Cache cache;
	/**
	 * Every constructor call replaces this client. Interceptors, timeouts and the socket factory
	 * set on the previous one are therefore not carried over, which is why Builder.build adds its
	 * interceptor again after constructing.
	 */
	private static OkHttpClient client;
	/**
	 * Headers sent on every request by addHeaders, ahead of the per-call headers. A per-call
	 * header with the same name therefore replaces the shared value, because
	 * Request.Builder.header overwrites.
	 */
	private static Map<String, String> partHeaders;
	/**
	 * Application context set by Builder.build. The constructor needs it to start SessionManager
	 * and create urls, the speed-monitor calls pass it on, and deleteCache uses it to locate the
	 * cache directory.
	 */
	private static Context context;
	private static boolean isOpenMFNetSpeedMonitor = false; //魔方测速监测功能
	public static final MediaType MEDIA_TYPE_MARKDOWN
			= MediaType.parse("text/x-markdown; charset=utf-8");
	/**
	 * Eager instance created during class initialisation, with no cache, no headers and a null
	 * context, so it has no URL list. Static fields declared below this line get their initial
	 * values only after this constructor has run, so the constructor must not read them.
	 */
	private static HttpManager okHttpManager = new HttpManager(null, null, null, CONNECT_TIMEOUT, READ_TIMEOUT, WRITE_TIMEOUT, CACHE_TIME);
	private static ArrayList<String> httpsReverseDomainList;/**不走HTTPS的接口*/
	private static List<String> httpsDomainList;/**接口走HTTPS的url*/
	public static boolean DEBUG = false;
	private static boolean isHttpsEnable = false;
	/**
	 * checkHttps rewrites only URLs that match this whole pattern. The URL must start with http or
	 * https, have a host with at least one label in front of one of the listed domains, and then a
	 * path beginning with '/'. A URL such as a bare host with no trailing slash does not match and
	 * is passed through unchanged.
	 */
	private static String companyDomainRegex = "^http[s]?://.*\\.(site1.example|site2.example|site3.example|site4.example|site5.example|site6.example|site7.example|site8.example|site9.example){1}/.*";
	/**
	 * Set by checkResponse from the OkHttp response. It is NETWORK when a network part exists,
	 * even if a cached copy was revalidated, and CACHE only when there is nothing but a cached
	 * part. PCResponse objects built with a stream or a byte array keep 0.
	 */
	public static int RESPONSE_TYPE_CACHE = 1;
	public static int RESPONSE_TYPE_NETWORK = 2;
	private long cacheTime;
	private File cacheDir;
	/**
	 * Filled by checkNewDomain from a remote JSON config; it holds the list of URLs and the
	 * per-run count that checkNewDomain requests.
	 */
	private static HttpNewDomainData httpNewDomainData;
	/**
	 * Filled by getHttpsDomains. checkHttps reads its image-domain rules, and the same parse also
	 * supplies httpsDomainList.
	 */
	private static HttpNewDomainConfigData httpNewDomainConfigData;
	/**
	 * Copied from the Builder in build. It gates the image-domain rewriting in checkHttps and the
	 * whole of checkNewDomain.
	 */
	private static boolean isExecuteNewDomain = false;


	/**
	 * Order matters here: context must already be set, otherwise SessionManager is not started and
	 * urls stays null, which turns off the already-requested shortcut of CACHE_FIRST.
	 * Builder.build assigns context just before calling this. The client is always rebuilt; retry
	 * on connection failure lets OkHttp try another route on its own before any callback sees an
	 * error.
	 */
	HttpManager(File cacheDir, Cache cache, Map<String, String> partHeaders, long connectTimeout, long readTimeout, long writeTimeout, long cacheTime) {
		if (context != null) {
			SessionManager.init(context);
			urls = new ArrayList<String>();
		}
		this.cacheDir = cacheDir;
		HttpManager.cache = cache;
		// This writes the static header map, so the headers of the previous instance are replaced,
		// by null in the case of the eager instance.
		this.partHeaders = partHeaders;
		this.cacheTime = cacheTime;
		client = new OkHttpClient();
		client.setConnectTimeout(connectTimeout, TimeUnit.SECONDS);
		client.setReadTimeout(readTimeout, TimeUnit.SECONDS);
		client.setWriteTimeout(writeTimeout, TimeUnit.SECONDS);
        client.setRetryOnConnectionFailure(true);
		if (cache != null) {
			client.setCache(cache);
		}
		// This has to run after the new client exists, because it installs the socket factory and
		// verifier on that client.
		setHostnameVerifier();
	}

   /**
    * Changes the shared client, so every later call from any caller uses the new connect, read and
    * write limits, in seconds. A null client is skipped silently.
    */
   public void setHttpTimeout(long connectTimeout, long readTimeout, long writeTimeout){
	   if (client!=null){
		   client.setConnectTimeout(connectTimeout, TimeUnit.SECONDS);
		   client.setReadTimeout(readTimeout,TimeUnit.SECONDS);
		   client.setWriteTimeout(writeTimeout,TimeUnit.SECONDS);

		}
	}

	/**
	 * get httpmanager instance
	 */
	public static HttpManager getInstance() {
		// A cache that has been closed is reopened with initialize before the instance is handed
		// out. A failure to reopen is only printed and the closed cache stays attached to the
		// client.
		if (cache != null && cache.isClosed()) {
			try {
				cache.initialize();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// This returns whichever instance was created last: the eager one until Builder.build
		// replaces it.
		return okHttpManager;
	}

	/**
	 * Each call with a non-null callback adds another LoggingInterceptor to the current client, so
	 * calling it twice reports every request twice. The interceptor goes away with the client when
	 * a new instance is constructed.
	 */
	public static void setInterceptorCallBack(InterceptorCallBack callBack) {
		if (callBack != null) {
			client.interceptors().add(new LoggingInterceptor(callBack));
		}
	}

	/**
	 * set mao fang net speed monitor
	 *
	 * @param enable using net speed monitor
	 * @see cn.com.pc.framwork.module.http.HttpManager.Builder#setMFNetSpeedMonitorEnable(boolean)
	 */
	public static void setMFNetSpeedMonitorEnable(boolean enable) {
		isOpenMFNetSpeedMonitor = enable;
		MFNetSpeedMonitor.setMonitorEnable(isOpenMFNetSpeedMonitor);
	}

	/**
	 * The flag stored here is what every request method reads to tell a first attempt from the
	 * repeat it makes after a failure.
	 */
	public static void setHttpCDNEnableInSession(Object url, boolean httpCDNEnable) {
		HttpCDNManager_wangsu.getInstants().setHttpCDNEnableInSession(url, httpCDNEnable);
	}

	/**
	 * Stores the default domain list before switching CDN use on or off, so that
	 * HttpCDNManager_wangsu has its list when the switch takes effect.
	 */
	public static void setHttpCDNEnable(boolean httpCDNEnable, ArrayList<String> cdnDomainList) {
		HttpCDNManager_wangsu.setDefaultCDNDomainList(cdnDomainList);
		HttpCDNManager_wangsu.getInstants().setHttpCDNEnable(httpCDNEnable);
	}

	/**
	 * Installs a socket factory from an SSLContext initialised with null key and trust managers,
	 * which makes the platform defaults apply. It also installs a verifier that delegates to
	 * HttpsURLConnection's default one. Any failure is printed and leaves the client with its own
	 * defaults.
	 */
	private void setHostnameVerifier() {
		try {
			SSLContext sc = SSLContext.getInstance("SSL");
			try {
				// default trust managers validate the server certificate chain
				sc.init(null, null, new SecureRandom());
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}
			client.setSslSocketFactory(sc.getSocketFactory());
			client.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * async request get
	 *
	 * @param url      will request
	 * @param callback
	 */
	public void asyncRequest(String url, RequestCallBack callback, String tag) {
		// Shortcut for a CACHE_FIRST GET with no extra headers or parameters.
		asyncRequest(url, callback, RequestType.CACHE_FIRST, RequestMode.GET, tag, null, null);
	}

	/**
	 * async request
	 *
	 * @param url         will request
	 * @param callback
	 * @param requestType request type
	 * @see cn.com.pc.framwork.module.http.HttpManager.RequestType
	 */
	public void asyncRequest(String url, RequestCallBack callback, RequestType requestType, String tag) {
		// GET shortcut with a chosen cache policy and no extra headers or parameters.
		asyncRequest(url, callback, requestType, RequestMode.GET, tag, null, null);
	}

	/**
	 * @param url         will request
	 * @param callback
	 * @param requestType request type
	 * @see cn.com.pc.framwork.module.http.HttpManager.RequestType
	 */
	public void asyncRequest(String url, RequestCallBack callback, RequestType requestType, RequestMode requestMode, String tag, final Map<String, String> headersMap, Map<String, String> bodyMap) {
		// checkHttps runs first, so the log key, the cache lookup and the requested-URL list all
		// use the rewritten URL. A null or blank URL fails through the callback before any request
		// is built.
		final String rawUrl = checkHttps(url);
		if (rawUrl == null || rawUrl.trim().equals("")) {
			if (callback != null) {
				callback.onReceiveFailure(new NullPointerException("url is empty"));
			}
			return;
		}
		// The session flag is read before initRequest, which resets it to false when CDN use is
		// enabled. Reading it after that call would lose the value set for a repeat attempt.
		final boolean isHttpCDNEnableInSession = HttpCDNManager_wangsu.isHttpCDNEnableInSession(rawUrl);
		final String param;
		final Request.Builder requestBuilder = initRequest(requestMode, rawUrl, tag, headersMap, bodyMap);
		final Request request = requestBuilder.build();
		if (request != null && request.url() != null) {
			param = requestBuilder.build().url().toString();
		} else {
			param = rawUrl;
		}
		final String finalUrl = param;

		// HttpLogHelper keeps one dataBean per URL across a first attempt and its repeat, so the
		// repeat adds its times to the same record. The initial send time is the Timestamp header
		// set by addHeaders. It goes into the slot of whichever resolver isHttpdnsFirst puts
		// first.
		HttpLogData.dataBean db = HttpLogHelper.getLog(finalUrl);
		if (db == null) {
			db = new HttpLogData.dataBean();
			if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
				db.setHttpDnsSendTime(request.header("Timestamp"));
			} else {
				db.setLocalDnsSendTime(request.header("Timestamp"));
			}
			db.setLocalUrl(finalUrl);
			db.setRequestType(requestMode.equals(RequestMode.GET) ? "GET" : "POST");
			HttpLogHelper.setLog(finalUrl, db);
		}
		// A CDN header means initRequest chose a CDN address for this attempt, and that value is
		// recorded in the log.
		if (request.headers() != null && !TextUtils.isEmpty(request.headers().get("CDN"))) {
			db.setHttpDns(request.headers().get("CDN"));
		}
		final HttpLogData.dataBean log = db;
		// One object serves all five dispatch paths. cacheResponse persists between calls to
		// onResponse on this object. That is how CACHE_FIRST, which can deliver a cached answer
		// and then a network answer, drops a network body identical to the cached one.
		Callback rawCallBack = new Callback() {
			PCResponse cacheResponse;

			@Override
			public void onFailure(Request request, IOException e) {
				// enqueueNetwork sends this exception as soon as the network call fails, before it
				// tries the cache. It goes straight to the caller with no logging or retry. A
				// later cache answer or the real failure then arrives through this same callback,
				// so NETWORK_FIRST callers can see a failure followed by a response.
				if (e instanceof NetworkFirstException) {
					if (callback != null) {
						callback.onReceiveFailure(e);
					}
					return;
				}
				String errMsg = "";
				if (e != null) {
					errMsg = e.getMessage();
				}
				// On a first attempt the error code is written to the preferred resolver's slot
				// and a send time is stamped in the other slot. Then the session flag is set and
				// the whole request is issued again. The caller is not told about this first
				// failure.
				if (!isHttpCDNEnableInSession) {
					if (log != null) {
						if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
							log.setHttpDnsResponseCode(getExceptionCode(e));
							log.setHttpErrMsg(errMsg);
							log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
						} else {
							log.setLocalDnsResponseCode(getExceptionCode(e));
							log.setLocalErrMsg(errMsg);
							log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
						}
					}
					HttpManager.setHttpCDNEnableInSession(rawUrl, true);
					asyncRequest(rawUrl, callback, requestType, requestMode, tag, headersMap, bodyMap);
				} else {
					// On the repeat attempt the failure goes to the other slot. With local-first
					// ordering, the local slot is used only if it is still empty, otherwise the
					// HttpDns slot. Only after that is the record passed to addLog and the caller
					// informed.
					if (log != null) {
						if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
							log.setLocalDnsResponseCode(getExceptionCode(e));
							log.setLocalErrMsg(errMsg);
							log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						} else {
							if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
								log.setLocalDnsResponseCode(getExceptionCode(e));
								log.setLocalErrMsg(errMsg);
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							} else {
								log.setHttpDnsResponseCode(getExceptionCode(e));
								log.setHttpErrMsg(errMsg);
								log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							}
						}
						HttpLogHelper.addLog(finalUrl, log, requestType);
					}
					if (DEBUG) {
						Log.d(TAG, "START: onFailure: " + e.getMessage());
					}
					if (callback != null) {
						callback.onReceiveFailure(e);
					}
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// Only answers that involved the network are logged or can trigger a repeat. A
				// pure cache hit skips straight to delivery.
				if (response != null && response.networkResponse() != null) {
					// A 4xx from the network on a first attempt is treated like a failure: it is
					// logged in the preferred slot, the flag is set, the request is repeated, and
					// nothing is delivered for it. Any other code goes on to delivery.
					if (response.code() >= 400 && response.code() < 500 && !isHttpCDNEnableInSession) {
						if (log != null) {
							if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
								log.setHttpDnsResponseCode(response.code());
								log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
							} else {
								log.setLocalDnsResponseCode(response.code());
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
							}
						}
						HttpManager.setHttpCDNEnableInSession(rawUrl, true);
						asyncRequest(rawUrl, callback, requestType, requestMode, tag, headersMap, bodyMap);
						return;
					}
					// Same slot rule as for failures: a first attempt writes the preferred
					// resolver's slot, and a repeat writes the other one, or for local-first
					// ordering the local slot while it is empty. The record is then handed to
					// addLog together with the request type.
					if (log != null) {
						if (!isHttpCDNEnableInSession) {
							if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
								log.setHttpDnsResponseCode(response.code());
								log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							} else {
								log.setLocalDnsResponseCode(response.code());
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							}
						} else {
							if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
								log.setLocalDnsResponseCode(response.code());
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							} else {
								if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
									log.setLocalDnsResponseCode(response.code());
									log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								} else {
									log.setHttpDnsResponseCode(response.code());
									log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								}
							}
						}
						HttpLogHelper.addLog(finalUrl, log, requestType);
					}
				}
				if (response != null && response.body() != null) {
					if (DEBUG) {
						Log.d(TAG, "onResponse:" + response.toString());
					}
					// checkResponse reads the whole body as text, so the response body is consumed
					// and closed here.
					PCResponse pcResponse = checkResponse(response);
					// Example: a cached body 'A' arrives, is remembered and delivered. If the
					// network then returns 'A' again it is dropped; if it returns 'B', 'B' is
					// delivered as a second response. Only the decoded text is compared, not the
					// headers or the code.
					if (pcResponse.responseType == RESPONSE_TYPE_CACHE) {
						cacheResponse = pcResponse;
					} else if (cacheResponse != null && pcResponse.responseType == RESPONSE_TYPE_NETWORK
							&& cacheResponse.getResponse() != null && pcResponse.getResponse() != null
							&& cacheResponse.getResponse().equals(pcResponse.getResponse())) {
						if (DEBUG) {
							Log.d(TAG, "onResponse: net response is same to cache");
						}
						// For the dropped network answer the speed-monitor measurement started
						// before dispatch is closed here, passing the body's content length and
						// status code.
						if (isOpenMFNetSpeedMonitor) {
							MFNetSpeedMonitor.end(context, finalUrl, false, response.body().contentLength(), response.code());
						}

						return;
					}

					if (callback != null) {
						callback.onReceiveResponse(pcResponse);
					}
				} else {
					if (callback != null) {
						callback.onReceiveFailure(new NullPointerException("Response is null"));
					}
				}
			}
		};
		try {
			if (DEBUG) {
				Log.d(TAG, "START: request: " + requestBuilder.build().toString());
				Log.d(TAG, "START: type: " + requestType);
			}
			// The measurement starts before dispatch and is keyed by finalUrl.
			if (isOpenMFNetSpeedMonitor) {
				MFNetSpeedMonitor.start(context, finalUrl);
			}
			// CACHE_FIRST reads the cache and may follow up from the network. NETWORK_FIRST goes
			// to the network and falls back to the cache. FORCE_CACHE and FORCE_NETWORK use a
			// single source. CACHE_FIRST_AND_FORCE_NETWORK is like CACHE_FIRST, but its follow-up
			// is queued asynchronously and forced past the cache.
			switch (requestType) {
				case CACHE_FIRST:
					enqueueNetworkCacheFirst(finalUrl, rawCallBack, requestBuilder);
					break;
				case NETWORK_FIRST:
					enqueueNetwork(finalUrl, rawCallBack, requestBuilder);
					break;
				case FORCE_CACHE:
					enqueueForceCache(finalUrl, rawCallBack, requestBuilder);
					break;
				case FORCE_NETWORK:
					enqueueForceNetwork(finalUrl, rawCallBack, requestBuilder);
					break;
				case CACHE_FIRST_AND_FORCE_NETWORK:
					enqueueNetworkCacheFirstAndForceNetwork(finalUrl, rawCallBack, requestBuilder);
					break;
			}
		} catch (IOException e) {
			// An IOException thrown while dispatching is handled like onFailure: a first attempt
			// sets the flag and repeats, while a repeat logs the code and informs the caller.
			String errMsg = "";
			if (e != null) {
				errMsg = e.getMessage();
			}
			if (!isHttpCDNEnableInSession) {
				if (log != null) {
					if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
						log.setHttpDnsResponseCode(getExceptionCode(e));
						log.setHttpErrMsg(errMsg);
						log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
					} else {
						log.setLocalDnsResponseCode(getExceptionCode(e));
						log.setLocalErrMsg(errMsg);
						log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
					}
				}
				setHttpCDNEnableInSession(rawUrl, true);
				asyncRequest(rawUrl, callback, requestType, requestMode, tag, headersMap, bodyMap);
				return;
			} else {
				if (log != null) {
					if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
						log.setLocalDnsResponseCode(getExceptionCode(e));
						log.setLocalErrMsg(errMsg);
						log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
					} else {
						if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
							log.setLocalDnsResponseCode(getExceptionCode(e));
							log.setLocalErrMsg(errMsg);
							log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						} else {
							log.setHttpDnsResponseCode(getExceptionCode(e));
							log.setHttpErrMsg(errMsg);
							log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						}
					}
					HttpLogHelper.addLog(finalUrl, log, requestType);
				}
			}
			if (callback != null) {
				callback.onReceiveFailure(e);
			}
		}
	}

	/**
	 * Blocking read of the cached copy only. The body is returned as an open stream rather than as
	 * text, so the caller owns the stream and has to read or close it. Unlike the asynchronous
	 * methods there is no blank-URL check here.
	 */
	public PCResponse syncRequestForceCacheForInputStream(String url,
														  final RequestMode requestMode,
														  final String tag,
														  final Map<String, String> headersMap,
														  Map<String, String> bodyMap) {
		final String rawUrl = checkHttps(url);
		final boolean isHttpCDNEnableInSession = HttpCDNManager_wangsu.isHttpCDNEnableInSession(rawUrl);
		Request.Builder requestBuilder = initRequest(requestMode, rawUrl, tag, headersMap, bodyMap);
		HttpLogData.dataBean db = HttpLogHelper.getLog(rawUrl);
		if (db == null) {
			db = new HttpLogData.dataBean();
			if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
				if (requestBuilder.build().headers() != null) {
					db.setHttpDns(requestBuilder.build().headers().get("CDN"));
				}
                db.setHttpDnsSendTime(requestBuilder.build().header("Timestamp"));
			} else {
                db.setLocalDnsSendTime(requestBuilder.build().header("Timestamp"));
			}
			db.setLocalUrl(rawUrl);
			db.setRequestType(requestMode.equals(RequestMode.GET) ? "GET" : "POST");
			HttpLogHelper.setLog(rawUrl, db);
		}
		if (requestBuilder.build().headers() != null && !TextUtils.isEmpty(requestBuilder.build().headers().get("CDN"))) {
			db.setHttpDns(requestBuilder.build().headers().get("CDN"));
		}
		final HttpLogData.dataBean log = db;
		// Here the send-time slot depends only on the session flag, not on isHttpdnsFirst: the
		// local slot for a first attempt and the HttpDns slot for the repeat.
		if (log != null) {
			if (!isHttpCDNEnableInSession) {
                log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
			} else {
                log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
			}
		}
		Response response = null;
		PCResponse pcResponse = null;
		try {
			// OkHttp answers a FORCE_CACHE miss with a 504 response rather than an exception. A
			// PCResponse is therefore still built for a miss, and since 504 is outside 400-499 it
			// causes no repeat.
			response = executeForcerCache(rawUrl, requestBuilder);
			if (response != null) {
				pcResponse = new PCResponse(null, response.headers().toMultimap(), response.code(), response.body().byteStream());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A repeat happens only on a first attempt, and only when no PCResponse was built or the
		// code is 400-499. When there was no response at all, 507 is recorded as the code.
		if ((pcResponse == null || (response.code() >= 400 && response.code() < 500)) && !isHttpCDNEnableInSession) {
			setHttpCDNEnableInSession(rawUrl, true);
			if (log != null) {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
					log.setHttpDnsResponseCode(response != null ? response.code() : 507);
					log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
				} else {
					log.setLocalDnsResponseCode(response != null ? response.code() : 507);
					log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
				}
			}

			// The repeat passes the already rewritten URL, which goes through checkHttps once
			// more.
			return syncRequestForceCacheForInputStream(rawUrl, requestMode, tag, headersMap, bodyMap);
		} else {
			if (log != null) {
				// FORCE_CACHE never goes to the network, so networkResponse is null and no log
				// entry is added for a served cached copy.
				if (response != null && response.networkResponse() != null) {
					int code = 507;
					if (response != null) {
						code = response.code();
					}
					if (!isHttpCDNEnableInSession) {
						if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
							log.setHttpDnsResponseCode(code);
							log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						} else {
							log.setLocalDnsResponseCode(code);
							log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						}
					} else {
						if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
							log.setLocalDnsResponseCode(code);
							log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						} else {
							if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
								log.setLocalDnsResponseCode(code);
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							} else {
								log.setHttpDnsResponseCode(code);
								log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							}
						}
					}
					HttpLogHelper.addLog(rawUrl, log, RequestType.FORCE_CACHE);
				}
			}
		}
		return pcResponse;
	}

	/**
	 * Blocking call with OkHttp's default cache rules, because executeNetwork sets no
	 * CacheControl. OkHttp may therefore still answer from the cache or revalidate against it. The
	 * body comes back as an open stream that the caller must read or close.
	 */
	public PCResponse syncRequestForInputStream(String url,
												final RequestMode requestMode,
												final String tag,
												final Map<String, String> headersMap,
												Map<String, String> bodyMap) {
		final String rawUrl = checkHttps(url);
		final boolean isHttpCDNEnableInSession = HttpCDNManager_wangsu.isHttpCDNEnableInSession(rawUrl);
		Request.Builder requestBuilder = initRequest(requestMode, rawUrl, tag, headersMap, bodyMap);
		HttpLogData.dataBean db = HttpLogHelper.getLog(rawUrl);
		if (db == null) {
			db = new HttpLogData.dataBean();
			db.setLocalUrl(rawUrl);
			db.setRequestType(requestMode.equals(RequestMode.GET) ? "GET" : "POST");
			if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                db.setHttpDnsSendTime(requestBuilder.build().header("Timestamp"));
			} else {
                db.setLocalDnsSendTime(requestBuilder.build().header("Timestamp"));
			}
			HttpLogHelper.setLog(rawUrl, db);
		}
		if (requestBuilder.build().headers() != null && !TextUtils.isEmpty(requestBuilder.build().headers().get("CDN"))) {
			db.setHttpDns(requestBuilder.build().headers().get("CDN"));
		}
		final HttpLogData.dataBean log = db;
		if (log != null) {
			if (!isHttpCDNEnableInSession) {
                log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
			} else {
                log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
			}


		}

		Response response = null;
		PCResponse pcResponse = null;
		try {
			response = executeNetwork(rawUrl, requestBuilder);
			if (response != null) {
				pcResponse = new PCResponse(null, response.headers().toMultimap(), response.code(), response.body().byteStream());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Same repeat rule as the forced-cache variant: no response or 4xx on a first attempt sets
		// the flag and calls this method again, and the repeat returns its own result.
		if ((pcResponse == null || (response.code() >= 400 && response.code() < 500)) && !isHttpCDNEnableInSession) {
			setHttpCDNEnableInSession(rawUrl, true);
			if (log != null) {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
					log.setHttpDnsResponseCode(response != null ? response.code() : 507);
					log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
				} else {
					log.setLocalDnsResponseCode(response != null ? response.code() : 507);
					log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
				}
			}
			return syncRequestForInputStream(rawUrl, requestMode, tag, headersMap, bodyMap);
		} else {
			if (log != null) {
				if (response != null && response.networkResponse() != null) {
					int code = 507;
					if (response != null) {
						code = response.code();
					}
					if (!isHttpCDNEnableInSession) {
						if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
							log.setHttpDnsResponseCode(code);
							log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						} else {
							log.setLocalDnsResponseCode(code);
							log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						}
					} else {
						if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
							log.setLocalDnsResponseCode(code);
							log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						} else {
							if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
								log.setLocalDnsResponseCode(code);
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							} else {
								log.setHttpDnsResponseCode(code);
								log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							}
						}

					}
					// The record is added with a null request type, because this path has no
					// RequestType.
					HttpLogHelper.addLog(rawUrl, log, null);
				}
			}
		}
		return pcResponse;
	}

	/**
	 * Always forces the network and hands the caller an open body stream in a PCResponse whose
	 * text is null. Reading and closing the stream is the caller's job. The log and speed monitor
	 * are keyed by the URL with GET parameters attached.
	 */
	public void asyncRequestForInputStream(String url, RequestCallBack callBack, RequestMode requestMode, String tag, Map<String, String> headersMap, Map<String, String> bodyMap) {
		final String rawUrl = checkHttps(url);
		if (rawUrl == null || rawUrl.trim().equals("")) {
			if (callBack != null) {
				callBack.onReceiveFailure(new NullPointerException("url is empty"));
			}
			return;
		}
		final String param;
		final boolean isHttpCDNEnableInSession = HttpCDNManager_wangsu.isHttpCDNEnableInSession(rawUrl);
		final Request.Builder requestBuilder = initRequest(requestMode, rawUrl, tag, headersMap, bodyMap);
		Request request = requestBuilder.build();
		if (request != null && request.url() != null) {
			param = requestBuilder.build().url().toString();
		} else {
			param = rawUrl;
		}
		final String finalUrl = param;
		if (isOpenMFNetSpeedMonitor) {
			MFNetSpeedMonitor.start(context, param);
		}
		HttpLogData.dataBean db = HttpLogHelper.getLog(param);
		if (db == null) {
			db = new HttpLogData.dataBean();
			db.setLocalUrl(param);
			db.setRequestType(requestMode.equals(RequestMode.GET) ? "GET" : "POST");
			if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                db.setHttpDnsSendTime(requestBuilder.build().header("Timestamp"));
			} else {
                db.setLocalDnsSendTime(requestBuilder.build().header("Timestamp"));
			}
			HttpLogHelper.setLog(param, db);
		}
		if (requestBuilder.build().headers() != null && !TextUtils.isEmpty(requestBuilder.build().headers().get("CDN"))) {
			db.setHttpDns(requestBuilder.build().headers().get("CDN"));
		}
		final HttpLogData.dataBean log = db;
		// A first attempt stamps the preferred resolver's send slot and the repeat stamps the
		// other one. The later asynchronous and content methods follow the same pattern.
		if (log != null) {
			if (!isHttpCDNEnableInSession) {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
					log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
				} else {
                    log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
				}

			} else {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                    log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
				} else {
					log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
				}
			}
		}

		try {
            enqueueForceNetwork(param, new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					String errMsg = "";
					if (e != null) {
						errMsg = e.getMessage();
					}
					// The repeat is started before this attempt's failure is logged. Both write to
					// the same dataBean, but to different slots, so the order does not overwrite
					// values.
					if (!isHttpCDNEnableInSession) {
						setHttpCDNEnableInSession(rawUrl, true);
						asyncRequestForInputStream(rawUrl, callBack, requestMode, tag, headersMap, bodyMap);
						if (log != null) {
							if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
								log.setHttpDnsResponseCode(getExceptionCode(e));
								log.setHttpErrMsg(errMsg);
								log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							} else {
								log.setLocalDnsResponseCode(getExceptionCode(e));
								log.setLocalErrMsg(errMsg);
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							}
						}
					} else {
						if (log != null) {
							if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
								log.setLocalDnsResponseCode(getExceptionCode(e));
								log.setLocalErrMsg(errMsg);
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							} else {
								if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
									log.setLocalDnsResponseCode(getExceptionCode(e));
									log.setLocalErrMsg(errMsg);
									log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								} else {
									log.setHttpDnsResponseCode(getExceptionCode(e));
									log.setHttpErrMsg(errMsg);
									log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								}
							}
							HttpLogHelper.addLog(finalUrl, log, null);
						}
						if (callBack != null) {
							callBack.onReceiveFailure(e);
						}
					}
				}

				@Override
				public void onResponse(Response response) throws IOException {
					if (response != null && response.networkResponse() != null) {
						// A 4xx on a first attempt starts the repeat and returns without
						// delivering anything; the caller sees only the repeat's outcome.
						if (response.code() >= 400 && response.code() < 500 && !isHttpCDNEnableInSession) {
							setHttpCDNEnableInSession(rawUrl, true);
							asyncRequestForInputStream(rawUrl, callBack, requestMode, tag, headersMap, bodyMap);
							if (log != null) {
								if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
									log.setHttpDnsResponseCode(response.code());
									log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								} else {
									log.setLocalDnsResponseCode(response.code());
									log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								}
							}
							return;
						}

						if (log != null) {
							if (!isHttpCDNEnableInSession) {
								if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
									log.setHttpDnsResponseCode(response.code());
									log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								} else {
									log.setLocalDnsResponseCode(response.code());
									log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								}
							} else {
								if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
									log.setLocalDnsResponseCode(response.code());
									log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								} else {
									if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
										log.setLocalDnsResponseCode(response.code());
										log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
									} else {
										log.setHttpDnsResponseCode(response.code());
										log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
									}
								}
							}
							HttpLogHelper.addLog(finalUrl, log, null);
						}
					}
					// The speed-monitor end call and delivery both happen for every status code
					// outside the repeat case, not only for 2xx.
					if (isOpenMFNetSpeedMonitor) {
						MFNetSpeedMonitor.end(context, finalUrl, false, response.body().contentLength(), response.code());
					}
					if (callBack != null) {
						// The stream is taken from the live body and not buffered, so the response
						// stays open until the callback's code reads or closes it.
						PCResponse pcResponse = new PCResponse(null, response.headers().toMultimap(), response.code(), response.body().byteStream());
						callBack.onReceiveResponse(pcResponse);
					}
				}
			}, requestBuilder);
		} catch (IOException e) {
			String errMsg = "";
			if (e != null) {
				errMsg = e.getMessage();
			}
			if (!isHttpCDNEnableInSession) {
				setHttpCDNEnableInSession(rawUrl, true);
				asyncRequestForInputStream(rawUrl, callBack, requestMode, tag, headersMap, bodyMap);
				if (log != null) {
					if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
						log.setHttpDnsResponseCode(getExceptionCode(e));
						log.setHttpErrMsg(errMsg);
						log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
					} else {
						log.setLocalDnsResponseCode(getExceptionCode(e));
						log.setLocalErrMsg(errMsg);
						log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
					}
				}
			} else {
				if (log != null) {
					if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
						log.setLocalDnsResponseCode(getExceptionCode(e));
						log.setLocalErrMsg(errMsg);
						log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
					} else {
						if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
							log.setLocalDnsResponseCode(getExceptionCode(e));
							log.setLocalErrMsg(errMsg);
							log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						} else {
							log.setHttpDnsResponseCode(getExceptionCode(e));
							log.setHttpErrMsg(errMsg);
							log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						}
					}
					HttpLogHelper.addLog(finalUrl, log, null);
				}
				e.printStackTrace();
				if (callBack != null) {
					callBack.onReceiveFailure(e);
				}
			}
		}
	}

	/**
	 * Same flow as asyncRequestForInputStream, except that the whole body is read into memory with
	 * bytes(), which also closes it. The PCResponse therefore carries a byte array instead of a
	 * stream, and a large body is held in full.
	 */
	public void asyncRequestForBytes(final String url, RequestCallBack callBack, RequestMode requestMode, String tag, Map<String, String> headersMap, Map<String, String> bodyMap) {
		final String rawUrl = checkHttps(url);
		if (rawUrl == null || rawUrl.trim().equals("")) {
			if (callBack != null) {
				callBack.onReceiveFailure(new NullPointerException("url is empty"));
			}
			return;
		}
		final String param;
		final boolean isHttpCDNEnableInSession = HttpCDNManager_wangsu.isHttpCDNEnableInSession(rawUrl);
		final Request.Builder requestBuilder = initRequest(requestMode, rawUrl, tag, headersMap, bodyMap);
		Request request = requestBuilder.build();
		if (request != null && request.url() != null) {
			param = requestBuilder.build().url().toString();
		} else {
			param = rawUrl;
		}
		final String finalUrl = param;
		if (isOpenMFNetSpeedMonitor) {
			MFNetSpeedMonitor.start(context, param);
		}
		HttpLogData.dataBean db = HttpLogHelper.getLog(param);
		if (db == null) {
			db = new HttpLogData.dataBean();
			db.setLocalUrl(param);
			db.setRequestType(requestMode.equals(RequestMode.GET) ? "GET" : "POST");
			if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                db.setHttpDnsSendTime(request.header("Timestamp"));
			} else {
                db.setLocalDnsSendTime(request.header("Timestamp"));
			}
			HttpLogHelper.setLog(param, db);
		}
		if (requestBuilder.build().headers() != null && !TextUtils.isEmpty(requestBuilder.build().headers().get("CDN"))) {
			db.setHttpDns(requestBuilder.build().headers().get("CDN"));
		}
		final HttpLogData.dataBean log = db;
		if (log != null) {
			if (!isHttpCDNEnableInSession) {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
					log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
				} else {
                    log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
				}

			} else {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                    log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
				} else {
					log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
				}
			}
		}

		try {
            enqueueForceNetwork(param, new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					String errMsg = "";
					if (e != null) {
						errMsg = e.getMessage();
					}
					if (!isHttpCDNEnableInSession) {
						setHttpCDNEnableInSession(rawUrl, true);
						asyncRequestForBytes(rawUrl, callBack, requestMode, tag, headersMap, bodyMap);
						if (log != null) {
							if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
								log.setHttpDnsResponseCode(getExceptionCode(e));
								log.setHttpErrMsg(errMsg);
								log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							} else {
								log.setLocalDnsResponseCode(getExceptionCode(e));
								log.setLocalErrMsg(errMsg);
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							}
						}
					} else {
						if (log != null) {
							if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
								log.setLocalDnsResponseCode(getExceptionCode(e));
								log.setLocalErrMsg(errMsg);
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							} else {
								if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
									log.setLocalDnsResponseCode(getExceptionCode(e));
									log.setLocalErrMsg(errMsg);
									log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								} else {
									log.setHttpDnsResponseCode(getExceptionCode(e));
									log.setHttpErrMsg(errMsg);
									log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								}

							}
							HttpLogHelper.addLog(finalUrl, log, null);
						}
						if (callBack != null) {
							callBack.onReceiveFailure(e);
						}
					}
				}

				@Override
				public void onResponse(Response response) throws IOException {
					if (response != null && response.networkResponse() != null) {
						if (response.code() >= 400 && response.code() < 500 && !isHttpCDNEnableInSession) {
							setHttpCDNEnableInSession(rawUrl, true);
							asyncRequestForBytes(rawUrl, callBack, requestMode, tag, headersMap, bodyMap);
							if (log != null) {
								if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
									log.setHttpDnsResponseCode(response.code());
									log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								} else {
									log.setLocalDnsResponseCode(response.code());
									log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								}
							}
							return;
						}
						if (log != null) {
							if (!isHttpCDNEnableInSession) {
								if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
									log.setHttpDnsResponseCode(response.code());
									log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								} else {
									log.setLocalDnsResponseCode(response.code());
									log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								}
							} else {
								if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
									log.setLocalDnsResponseCode(response.code());
									log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								} else {
									if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
										log.setLocalDnsResponseCode(response.code());
										log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
									} else {
										log.setHttpDnsResponseCode(response.code());
										log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
									}
								}
							}
							HttpLogHelper.addLog(finalUrl, log, null);
						}
					}
					if (isOpenMFNetSpeedMonitor) {
						MFNetSpeedMonitor.end(context, finalUrl, false, response.body().contentLength(), response.code());
					}
					if (callBack != null) {
						PCResponse pcResponse = new PCResponse(null, response.headers().toMultimap(), response.code(), response.body().bytes());
						callBack.onReceiveResponse(pcResponse);
					}
				}
			}, requestBuilder);
		} catch (IOException e) {
			String errMsg = "";
			if (e != null) {
				errMsg = e.getMessage();
			}
			if (!isHttpCDNEnableInSession) {
				setHttpCDNEnableInSession(rawUrl, true);
				asyncRequestForBytes(rawUrl, callBack, requestMode, tag, headersMap, bodyMap);
				if (log != null) {
					if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
						log.setHttpDnsResponseCode(getExceptionCode(e));
						log.setHttpErrMsg(errMsg);
						log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
					} else {
						log.setLocalDnsResponseCode(getExceptionCode(e));
						log.setLocalErrMsg(errMsg);
						log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
					}
				}
			} else {
				if (log != null) {
					if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
						log.setLocalDnsResponseCode(getExceptionCode(e));
						log.setLocalErrMsg(errMsg);
						log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
					} else {
						if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
							log.setLocalDnsResponseCode(getExceptionCode(e));
							log.setLocalErrMsg(errMsg);
							log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						} else {
							log.setHttpDnsResponseCode(getExceptionCode(e));
							log.setHttpErrMsg(errMsg);
							log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						}
					}
					HttpLogHelper.addLog(finalUrl, log, null);
				}
				e.printStackTrace();
				if (callBack != null) {
					callBack.onReceiveFailure(e);
				}
			}

		}
	}

	/**
	 * Maps an exception to a number using only its message. A null exception or message gives 508,
	 * exactly 'timeout' gives 504, a message containing 'Unable to resolve host' or 'failed to
	 * connect to' gives 506, and anything else gives 509. Example: 'Read timed out' gives 509,
	 * because only the exact word 'timeout' maps to 504.
	 */
	public static int getExceptionCode(Exception e) {
		if (e == null || e.getMessage() == null) {
			return 508;
		} else if (e.getMessage().equals("timeout")) {
			return 504;
		} else if (e.getMessage().contains("Unable to resolve host") || e.getMessage().contains("failed to connect to")) {
			return 506;
		}
		return 509;
	}

	/**
	 * The three asynchronous overloads differ only in the source of the part body: a file, a
	 * string or bytes. The media type comes from getMediaType, and the private
	 * asyncRequestWithContent wraps the part as multipart form data and posts it from the network.
	 */
	public void asyncRequestWithFile(String name, String filename, String url, RequestCallBack callback, RequestMediaType requestMediaType, File file, String tag, Map<String, String> headersMap, Map<String, String> bodyMap) {
		asyncRequestWithContent(name, filename, url, callback, RequestBody.create(getMediaType(requestMediaType), file), tag, headersMap, bodyMap);
	}

	public void asyncRequestWithFile(String name, String filename, String url, RequestCallBack callback, RequestMediaType requestMediaType, String string, String tag, Map<String, String> headersMap, Map<String, String> bodyMap) {
		asyncRequestWithContent(name, filename, url, callback, RequestBody.create(getMediaType(requestMediaType), string), tag, headersMap, bodyMap);
	}

	public void asyncRequestWithFile(String name, String filename, String url, RequestCallBack callback, RequestMediaType requestMediaType, byte[] bytes, String tag, Map<String, String> headersMap, Map<String, String> bodyMap) {
        asyncRequestWithContent(name, filename, url, callback, RequestBody.create(getMediaType(requestMediaType), bytes), tag, headersMap, bodyMap);
	}

	/**
	 * The three blocking overloads mirror the asynchronous ones. The callback is used only to
	 * report a blank URL; the server's answer is the return value, or null.
	 */
	public PCResponse syncRequestWithFile(String name, String filename, String url, RequestCallBack callback, RequestMediaType requestMediaType, File file, String tag, Map<String, String> headersMap, Map<String, String> bodyMap) {
		return syncRequestWithContent(name, filename, url, callback, RequestBody.create(getMediaType(requestMediaType), file), tag, headersMap, bodyMap);

	}

	public PCResponse syncRequestWithFile(String name, String filename, String url, RequestCallBack callback, RequestMediaType requestMediaType, String string, String tag, Map<String, String> headersMap, Map<String, String> bodyMap) {
		return syncRequestWithContent(name, filename, url, callback, RequestBody.create(getMediaType(requestMediaType), string), tag, headersMap, bodyMap);

	}

	public PCResponse syncRequestWithFile(String name, String filename, String url, RequestCallBack callback, RequestMediaType requestMediaType, byte[] bytes, String tag, Map<String, String> headersMap, Map<String, String> bodyMap) {
		return syncRequestWithContent(name, filename, url, callback, RequestBody.create(getMediaType(requestMediaType), bytes), tag, headersMap, bodyMap);

	}

	/**
	 * Posts a raw body of the given content type, blocking and always from the network. Only
	 * String and byte[] content are accepted; anything else returns null before any request is
	 * built or any log entry is made.
	 */
	public PCResponse syncRequestWithContent(String contentType, Object content, String url, String tag, Map<String, String> headersMap, Map<String, String> bodyMap) {
		final String rawUrl = checkHttps(url);
		String param = rawUrl;
		final String finalUrl = param;
		if (isOpenMFNetSpeedMonitor) {
			MFNetSpeedMonitor.start(context, param);
		}
		final boolean isHttpCDNEnableInSession = HttpCDNManager_wangsu.isHttpCDNEnableInSession(rawUrl);
		RequestBody body;
		if (content instanceof String) {
			body = RequestBody.create(MediaType.parse(contentType), (String) content);
		} else if (content instanceof byte[]) {
			body = RequestBody.create(MediaType.parse(contentType), (byte[]) content);
		} else {
			return null;
		}
		// initRequest is asked for POST so that it adds the tag, headers, Timestamp, CDN headers
		// and a form body. post(body) then replaces that form body with the raw one, so bodyMap
		// values never reach the server on this path.
		final Request.Builder bind = initRequest(RequestMode.POST, rawUrl, tag, headersMap, bodyMap);
		bind.post(body);
		HttpLogData.dataBean db = HttpLogHelper.getLog(rawUrl);
		if (db == null) {
			db = new HttpLogData.dataBean();
			db.setLocalUrl(rawUrl);
			db.setRequestType("POST");
			if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                db.setHttpDnsSendTime(bind.build().header("Timestamp"));
			} else {
                db.setLocalDnsSendTime(bind.build().header("Timestamp"));
			}
			HttpLogHelper.setLog(rawUrl, db);
		}
		if (bind.build().headers() != null && !TextUtils.isEmpty(bind.build().headers().get("CDN"))) {
			db.setHttpDns(bind.build().headers().get("CDN"));
		}
		final HttpLogData.dataBean log = db;
		if (log != null) {
			if (!isHttpCDNEnableInSession) {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
					log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
				} else {
                    log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
				}
			} else {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                    log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
				} else {
					log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
				}
			}
		}

		Response response = null;
		PCResponse result = null;
		try {
			response = executeForceNetwork(rawUrl, bind);
			// checkResponse reads and closes the body and records whether the answer came from the
			// network or the cache.
			result = checkResponse(response);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Same repeat rule as the other blocking methods: no result or 4xx on a first attempt sets
		// the flag and calls this method again with the same content.
		if ((result == null || (response.code() >= 400 && response.code() < 500)) && !isHttpCDNEnableInSession) {
			setHttpCDNEnableInSession(finalUrl, true);
			if (log != null) {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
					log.setHttpDnsResponseCode(response != null ? response.code() : 507);
					log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
				} else {
					log.setLocalDnsResponseCode(response != null ? response.code() : 507);
					log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
				}
			}
			return syncRequestWithContent(contentType, content, rawUrl, tag, headersMap, bodyMap);
		} else {
			if (log != null) {
				if (response != null && response.networkResponse() != null) {
					int code = 507;
					if (response != null) {
						code = response.code();
					}
					if (!isHttpCDNEnableInSession) {
						if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
							log.setHttpDnsResponseCode(code);
							log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						} else {
							log.setLocalDnsResponseCode(code);
							log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						}
					} else {
						if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
							log.setLocalDnsResponseCode(code);
							log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						} else {
							if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
								log.setLocalDnsResponseCode(code);
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							} else {
								log.setHttpDnsResponseCode(code);
								log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							}
						}
					}
					HttpLogHelper.addLog(rawUrl, log, null);
				}
			}
		}
		return result;
	}

	/**
	 * Asynchronous form of the raw-body POST, always forced past the cache. Content that is
	 * neither String nor byte[] makes it return silently, without calling the callback.
	 */
	public void asyncRequestWithContent(String contentType, Object content, String url, String tag, Map<String, String> headersMap, Map<String, String> bodyMap, RequestCallBack callback) {
		final String rawUrl = checkHttps(url);
		if (rawUrl == null || rawUrl.trim().equals("")) {
			if (callback != null) {
				callback.onReceiveFailure(new NullPointerException("url is empty"));
			}
			return;
		}
		final String param;
		final String finalUrl;
		final boolean isHttpCDNEnableInSession = HttpCDNManager_wangsu.isHttpCDNEnableInSession(rawUrl);
		RequestBody body;
		if (content instanceof String) {
			body = RequestBody.create(MediaType.parse(contentType), (String) content);
		} else if (content instanceof byte[]) {
			body = RequestBody.create(MediaType.parse(contentType), (byte[]) content);
		} else {
			return;
		}
		final Request.Builder bind = initRequest(RequestMode.POST, rawUrl, tag, headersMap, bodyMap);
		bind.post(body);
		param = rawUrl;
		finalUrl = param;
		HttpLogData.dataBean db = HttpLogHelper.getLog(param);
		if (db == null) {
			db = new HttpLogData.dataBean();
			db.setLocalUrl(param);
			db.setRequestType("POST");
			if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                db.setHttpDnsSendTime(bind.build().header("Timestamp"));
			} else {
                db.setLocalDnsSendTime(bind.build().header("Timestamp"));
			}
			HttpLogHelper.setLog(param, db);
		}
		if (bind.build().headers() != null && !TextUtils.isEmpty(bind.build().headers().get("CDN"))) {
			db.setHttpDns(bind.build().headers().get("CDN"));
		}
		final HttpLogData.dataBean log = db;
		if (log != null) {
			if (!isHttpCDNEnableInSession) {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
					log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
				} else {
                    log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
				}
			} else {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                    log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
				} else {
					log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
				}
			}
		}
		if (isOpenMFNetSpeedMonitor) {
			MFNetSpeedMonitor.start(context, param);
		}
		try {
            enqueueForceNetwork(param, new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					String errMsg = "";
					if (e != null) {
						errMsg = e.getMessage();
					}
					if (!isHttpCDNEnableInSession) {
						setHttpCDNEnableInSession(finalUrl, true);
						if (log != null) {
							if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
								log.setHttpDnsResponseCode(getExceptionCode(e));
								log.setHttpErrMsg(errMsg);
								log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							} else {
								log.setLocalDnsResponseCode(getExceptionCode(e));
								log.setLocalErrMsg(errMsg);
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							}
						}
						// The repeat reuses the same content object, so a byte array or string is
						// sent again unchanged.
						asyncRequestWithContent(contentType, content, finalUrl, tag, headersMap, bodyMap, callback);
					} else {
						if (log != null) {
							if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
								log.setLocalDnsResponseCode(getExceptionCode(e));
								log.setLocalErrMsg(errMsg);
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							} else {
								if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
									log.setLocalDnsResponseCode(getExceptionCode(e));
									log.setLocalErrMsg(errMsg);
									log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								} else {
									log.setHttpDnsResponseCode(getExceptionCode(e));
									log.setHttpErrMsg(errMsg);
									log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								}
							}
							HttpLogHelper.addLog(finalUrl, log, null);
						}
						if (callback != null) {
							callback.onReceiveFailure(e);
						}
					}
				}

				@Override
				public void onResponse(Response response) throws IOException {
					if (response != null && response.networkResponse() != null) {
						if (response.code() >= 400 && response.code() < 500 && !isHttpCDNEnableInSession) {
							setHttpCDNEnableInSession(finalUrl, true);
							if (log != null) {
								if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
									log.setHttpDnsResponseCode(response.code());
									log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								} else {
									log.setLocalDnsResponseCode(response.code());
									log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								}
							}
							asyncRequestWithContent(contentType, content, finalUrl, tag, headersMap, bodyMap, callback);
							return;
						}
						if (log != null) {
							if (!isHttpCDNEnableInSession) {
								if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
									log.setHttpDnsResponseCode(response.code());
									log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								} else {
									log.setLocalDnsResponseCode(response.code());
									log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								}
							} else {
								if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
									log.setLocalDnsResponseCode(response.code());
									log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								} else {
									if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
										log.setLocalDnsResponseCode(response.code());
										log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
									} else {
										log.setHttpDnsResponseCode(response.code());
										log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
									}
								}
							}
							HttpLogHelper.addLog(finalUrl, log, null);
						}
					}
					if (isOpenMFNetSpeedMonitor) {
						MFNetSpeedMonitor.end(context, finalUrl, false, response.body().contentLength(), response.code());
					}
					// The body is read as text on OkHttp's callback thread before the caller's
					// handler runs.
					if (callback != null) {
						PCResponse pcResponse = checkResponse(response);
						callback.onReceiveResponse(pcResponse);
					}
				}
			}, bind);
		} catch (IOException e) {
			String errMsg = "";
			if (e != null) {
				errMsg = e.getMessage();
			}
			if (!isHttpCDNEnableInSession) {
				setHttpCDNEnableInSession(finalUrl, true);
				if (log != null) {
					if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
						log.setHttpDnsResponseCode(getExceptionCode(e));
						log.setHttpErrMsg(errMsg);
						log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
					} else {
						log.setLocalDnsResponseCode(getExceptionCode(e));
						log.setLocalErrMsg(errMsg);
						log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
					}
				}
				asyncRequestWithContent(contentType, content, finalUrl, tag, headersMap, bodyMap, callback);
			} else {
				if (log != null) {
					if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
						log.setLocalDnsResponseCode(getExceptionCode(e));
						log.setLocalErrMsg(errMsg);
						log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
					} else {
						if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
							log.setLocalDnsResponseCode(getExceptionCode(e));
							log.setLocalErrMsg(errMsg);
							log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						} else {
							log.setHttpDnsResponseCode(getExceptionCode(e));
							log.setHttpErrMsg(errMsg);
							log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						}
					}
					HttpLogHelper.addLog(finalUrl, log, null);
				}
				e.printStackTrace();
				if (callback != null) {
					callback.onReceiveFailure(e);
				}
			}
		}
	}

	/**
	 * Blocking multipart upload with a single form part. The part's Content-Disposition carries
	 * name and filename, and initRequest's form body is replaced by the multipart body before
	 * sending.
	 */
	private PCResponse syncRequestWithContent(String name, String filename, String url, RequestCallBack callback, RequestBody fromBody, String tag, Map<String, String> headersMap, Map<String, String> bodyMap) {
		final String rawUrl = checkHttps(url);
		if (rawUrl == null || rawUrl.trim().equals("")) {
			if (callback != null) {
				callback.onReceiveFailure(new NullPointerException("url is empty"));
			}
			return null;
		}
		final String param;
		final String finalUrl;
		final boolean isHttpCDNEnableInSession = HttpCDNManager_wangsu.isHttpCDNEnableInSession(rawUrl);
		final Request.Builder bind = initRequest(RequestMode.POST, rawUrl, tag, headersMap, bodyMap);
		// Example: name 'file' and filename 'a.jpg' give the part header form-data; name="file";
		// filename="a.jpg". Both values are inserted without escaping.
		RequestBody requestBody = new MultipartBuilder()
				.type(MultipartBuilder.FORM)
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + name + "\"; filename=\"" + filename + "\""),
						fromBody)
				.build();
		param = rawUrl;
		finalUrl = param;
		HttpLogData.dataBean db = HttpLogHelper.getLog(param);
		if (db == null) {
			db = new HttpLogData.dataBean();
			db.setLocalUrl(param);
			db.setRequestType("POST");
			if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                db.setHttpDnsSendTime(bind.build().header("Timestamp"));
			} else {
                db.setLocalDnsSendTime(bind.build().header("Timestamp"));
			}
			HttpLogHelper.setLog(param, db);
		}
		if (bind.build().headers() != null && !TextUtils.isEmpty(bind.build().headers().get("CDN"))) {
			db.setHttpDns(bind.build().headers().get("CDN"));
		}
		final HttpLogData.dataBean log = db;
		if (log != null) {
			if (!isHttpCDNEnableInSession) {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
					log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
				} else {
                    log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
				}
			} else {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                    log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
				} else {
					log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
				}
			}
		}

		if (isOpenMFNetSpeedMonitor) {
			MFNetSpeedMonitor.start(context, param);
		}
		// This replaces the form body set by initRequest, so bodyMap entries are not sent on this
		// path.
		bind.post(requestBody);
		Response response = null;
		PCResponse result = null;
		try {
			response = executeForceNetwork(rawUrl, bind);
			if (response != null && response.body() != null) {
				result = checkResponse(response);
			}
			if (isOpenMFNetSpeedMonitor) {
				MFNetSpeedMonitor.end(context, finalUrl, false, response.body().contentLength(), response.code());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if ((result == null || (response.code() >= 400 && response.code() < 500)) && !isHttpCDNEnableInSession) {
			setHttpCDNEnableInSession(finalUrl, true);
			if (log != null) {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
					log.setHttpDnsResponseCode(response != null ? response.code() : 507);
					log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
				} else {
					log.setLocalDnsResponseCode(response != null ? response.code() : 507);
					log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
				}
			}
			// The repeat builds a new multipart body around the same fromBody.
			return syncRequestWithContent(name, filename, rawUrl, callback, fromBody, tag, headersMap, bodyMap);
		} else {
			if (log != null) {
				if (response != null && response.networkResponse() != null) {
					int code = 507;
					if (response != null) {
						code = response.code();
					}
					if (!isHttpCDNEnableInSession) {
						if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
							log.setHttpDnsResponseCode(code);
							log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						} else {
							log.setLocalDnsResponseCode(code);
							log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						}
					} else {
						if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
							log.setLocalDnsResponseCode(code);
							log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						} else {
							if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
								log.setLocalDnsResponseCode(code);
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							} else {
								log.setHttpDnsResponseCode(code);
								log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							}
						}
					}
					HttpLogHelper.addLog(rawUrl, log, null);
				}
			}
		}
		return result;
	}

	/**
	 * Asynchronous multipart upload with a single form part, forced past the cache. Repeats and
	 * logging follow the same rules as asyncRequestWithContent.
	 */
	private void asyncRequestWithContent(String name, String filename, String url, RequestCallBack callback,
										 RequestBody fromBody, String tag, Map<String, String> headersMap, Map<String, String> bodyMap) {
		final String rawUrl = checkHttps(url);
		if (rawUrl == null || rawUrl.trim().equals("")) {
			if (callback != null) {
				callback.onReceiveFailure(new NullPointerException("url is empty"));
			}
			return;
		}
		final String param;
		final String finalUrl;
		if (isOpenMFNetSpeedMonitor) {
			MFNetSpeedMonitor.start(context, rawUrl);
		}
		final boolean isHttpCDNEnableInSession = HttpCDNManager_wangsu.isHttpCDNEnableInSession(rawUrl);
		final Request.Builder bind = initRequest(RequestMode.POST, rawUrl, tag, headersMap, bodyMap);
		RequestBody requestBody = new MultipartBuilder()
				.type(MultipartBuilder.FORM)
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + name + "\"; filename=\"" + filename + "\""),
						fromBody)
				.build();
		param = rawUrl;
		finalUrl = param;
		HttpLogData.dataBean db = HttpLogHelper.getLog(rawUrl);
		if (db == null) {
			db = new HttpLogData.dataBean();
			db.setLocalUrl(rawUrl);
			db.setRequestType("POST");
			if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                db.setHttpDnsSendTime(bind.build().header("Timestamp"));
			} else {
                db.setLocalDnsSendTime(bind.build().header("Timestamp"));
			}
			HttpLogHelper.setLog(rawUrl, db);
		}
		if (bind.build().headers() != null && !TextUtils.isEmpty(bind.build().headers().get("CDN"))) {
			db.setHttpDns(bind.build().headers().get("CDN"));
		}
		final HttpLogData.dataBean log = db;
		if (log != null) {
			if (!isHttpCDNEnableInSession) {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
					log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
				} else {
                    log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
				}
			} else {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                    log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
				} else {
					log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
				}
			}
		}
		bind.post(requestBody);
		try {
            enqueueForceNetwork(param, new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					String errMsg = "";
					if (e != null) {
						errMsg = e.getMessage();
					}
					if (!isHttpCDNEnableInSession) {
						setHttpCDNEnableInSession(finalUrl, true);
						if (log != null) {
							if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
								log.setHttpDnsResponseCode(getExceptionCode(e));
								log.setHttpErrMsg(errMsg);
								log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							} else {
								log.setLocalDnsResponseCode(getExceptionCode(e));
								log.setLocalErrMsg(errMsg);
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							}
						}
						asyncRequestWithContent(name, filename, rawUrl, callback, fromBody, tag, headersMap, bodyMap);
					} else {
						if (log != null) {
							if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
								log.setLocalDnsResponseCode(getExceptionCode(e));
								log.setLocalErrMsg(errMsg);
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							} else {
								if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
									log.setLocalDnsResponseCode(getExceptionCode(e));
									log.setLocalErrMsg(errMsg);
									log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								} else {
									log.setHttpDnsResponseCode(getExceptionCode(e));
									log.setHttpErrMsg(errMsg);
									log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								}
							}
							HttpLogHelper.addLog(finalUrl, log, null);
						}
						if (callback != null) {
							callback.onReceiveFailure(e);
						}
					}
				}

				@Override
				public void onResponse(Response response) throws IOException {
					// This callback checks for a 4xx on a first attempt without first requiring a
					// network part, so a repeat can also start from a response with no network
					// part.
					if (response.code() >= 400 && response.code() < 500 && !isHttpCDNEnableInSession) {
						setHttpCDNEnableInSession(finalUrl, true);
						if (log != null) {
							if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
								log.setHttpDnsResponseCode(response.code());
								log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							} else {
								log.setLocalDnsResponseCode(response.code());
								log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
							}
						}
						asyncRequestWithContent(name, filename, rawUrl, callback, fromBody, tag, headersMap, bodyMap);
					} else {
						if (log != null) {
							if (!isHttpCDNEnableInSession) {
								if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
									log.setHttpDnsResponseCode(response.code());
									log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								} else {
									log.setLocalDnsResponseCode(response.code());
									log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								}
							} else {
								if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
									log.setLocalDnsResponseCode(response.code());
									log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
								} else {
									if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
										log.setLocalDnsResponseCode(response.code());
										log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
									} else {
										log.setHttpDnsResponseCode(response.code());
										log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
									}
								}
							}
							HttpLogHelper.addLog(finalUrl, log, null);
						}
						if (isOpenMFNetSpeedMonitor) {
							MFNetSpeedMonitor.end(context, finalUrl, false, response.body().contentLength(), response.code());
						}
						if (callback != null) {
							PCResponse pcResponse = checkResponse(response);
							callback.onReceiveResponse(pcResponse);
						}
					}
				}
			}, bind);
		} catch (IOException e) {
			String errMsg = "";
			if (e != null) {
				errMsg = e.getMessage();
			}
			if (!isHttpCDNEnableInSession) {
				setHttpCDNEnableInSession(finalUrl, true);
				if (log != null) {
					if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
						log.setHttpDnsResponseCode(getExceptionCode(e));
						log.setHttpErrMsg(errMsg);
						log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
					} else {
						log.setLocalDnsResponseCode(getExceptionCode(e));
						log.setLocalErrMsg(errMsg);
						log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
					}
				}
				asyncRequestWithContent(name, filename, rawUrl, callback, fromBody, tag, headersMap, bodyMap);
			} else {
				if (log != null) {
					if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
						log.setLocalDnsResponseCode(getExceptionCode(e));
						log.setLocalErrMsg(errMsg);
						log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
					} else {
						if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
							log.setLocalDnsResponseCode(getExceptionCode(e));
							log.setLocalErrMsg(errMsg);
							log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						} else {
							log.setHttpDnsResponseCode(getExceptionCode(e));
							log.setHttpErrMsg(errMsg);
							log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						}
					}
					HttpLogHelper.addLog(finalUrl, log, null);
				}
				e.printStackTrace();
				if (callback != null) {
					callback.onReceiveFailure(e);
				}
			}
		}
	}

	/**
	 * Blocking GET shortcut with no extra headers or parameters.
	 */
	public PCResponse syncRequest(String url, RequestType requestType, String tag) throws IOException {
		return syncRequest(url, requestType, RequestMode.GET, tag, null, null);
	}

	/**
	 * Blocking request that returns the body as text, or null for a blank URL. Only NETWORK_FIRST,
	 * FORCE_CACHE and FORCE_NETWORK issue a call. For the two CACHE_FIRST types the switch does
	 * nothing and result stays null. An IOException from the call is swallowed and shows up as a
	 * null result.
	 */
	public PCResponse syncRequest(String url, RequestType requestType,
								  final RequestMode requestMode,
								  final String tag,
								  final Map<String, String> headersMap,
								  Map<String, String> bodyMap) throws IOException {
		final String rawUrl = checkHttps(url);
		if (rawUrl == null || rawUrl.trim().equals("")) {
			return null;
		}
		final String param, finalUrl;
		final boolean isHttpCDNEnableInSession = HttpCDNManager_wangsu.isHttpCDNEnableInSession(rawUrl);
		Request.Builder requestBuilder = initRequest(requestMode, rawUrl, tag, headersMap, bodyMap);
		if (requestBuilder == null || requestBuilder.build() == null || requestBuilder.build().url() == null) {
			param = rawUrl;
		} else {
			param = requestBuilder.build().url().toString();
		}
		finalUrl = param;
		HttpLogData.dataBean db = HttpLogHelper.getLog(param);
		if (db == null) {
			db = new HttpLogData.dataBean();
			db.setLocalUrl(param);
			db.setRequestType(requestMode == RequestMode.GET ? "GET" : "POST");
			if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                db.setHttpDnsSendTime(requestBuilder.build().header("Timestamp"));
			} else {
                db.setLocalDnsSendTime(requestBuilder.build().header("Timestamp"));
			}
			HttpLogHelper.setLog(param, db);
		}
		if (requestBuilder.build().headers() != null && !TextUtils.isEmpty(requestBuilder.build().headers().get("CDN"))) {
			db.setHttpDns(requestBuilder.build().headers().get("CDN"));
		}
		final HttpLogData.dataBean log = db;
		if (log != null) {
			if (!isHttpCDNEnableInSession) {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
					log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
				} else {
                    log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
				}
			} else {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                    log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
				} else {
					// For a repeat under local-first ordering, the send slot depends on whether
					// the record already holds a CDN address: the HttpDns slot if it does,
					// otherwise the local slot.
					if (TextUtils.isEmpty(db.getHttpDns())) {
						log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
					} else {
						log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
					}
				}
			}
		}
		if (isOpenMFNetSpeedMonitor) {
			MFNetSpeedMonitor.start(context, param);
		}
		Response response = null;
		PCResponse result = null;
		try {
			switch (requestType) {
				case NETWORK_FIRST:
					response = executeNetworkFirst(param, requestBuilder);
					if (response != null && response.body() != null) {
						result = checkResponse(response);
					}
					break;
				case FORCE_CACHE:
					response = executeForcerCache(param, requestBuilder);
					if (response != null && response.body() != null) {
						result = checkResponse(response);
					}
					break;
				case FORCE_NETWORK:
					response = executeForceNetwork(param, requestBuilder);
					if (response != null && response.body() != null) {
						result = checkResponse(response);
					}
					break;
			}
			// The speed-monitor measurement is closed only for answers marked as coming from the
			// network.
			if (result != null && result.getResponseType() == RESPONSE_TYPE_NETWORK && isOpenMFNetSpeedMonitor) {
				MFNetSpeedMonitor.end(context, finalUrl, false, response.body().contentLength(), response.code());
			}
		} catch (IOException e) {
		}
		// Same repeat rule as elsewhere: no result or 4xx on a first attempt sets the flag and
		// calls this method again with the original arguments.
		if ((result == null || (response.code() >= 400 && response.code() < 500)) && !isHttpCDNEnableInSession) {
			setHttpCDNEnableInSession(finalUrl, true);
			if (log != null) {
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
					log.setHttpDnsResponseCode(response != null ? response.code() : 507);
					log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
				} else {
					log.setLocalDnsResponseCode(response != null ? response.code() : 507);
					log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
				}
			}
			return syncRequest(rawUrl, requestType, requestMode, tag, headersMap, bodyMap);
		} else {
			// Unlike the stream and content variants, this path logs even without a network part,
			// and records 507 when there was no response at all.
			if (log != null) {
				int code = 507;
				if (response != null) {
					code = response.code();
				}
				if (!isHttpCDNEnableInSession) {
					if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
						log.setHttpDnsResponseCode(code);
						log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
					} else {
						log.setLocalDnsResponseCode(code);
						log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
					}
				} else {
					if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
						log.setLocalDnsResponseCode(code);
						log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
					} else {
						if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
							log.setLocalDnsResponseCode(code);
							log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						} else {
							log.setHttpDnsResponseCode(code);
							log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
						}
					}
				}
				HttpLogHelper.addLog(param, log, requestType);
			}
		}
		return result;
	}

	/**
	 * Answers from the cache when an entry file exists. If the URL has already had a 2xx answer in
	 * this session, the cache answer is all the caller gets. Otherwise the cache answer is
	 * followed by a blocking network call whose result is delivered only if it is a fresh 200.
	 * With no entry file, the path falls back to network-first.
	 */
	private void enqueueNetworkCacheFirst(final String url,
										  final Callback callback,
										  final Request.Builder requestBuilder) throws IOException {
		if (hasCache(url)) {
			if (hasRequested(url)) {//load from cache
				if (DEBUG) {
					Log.d(TAG, "enqueueNetworkCacheFirst: hasCache and  hasRequested " + url);
				}
				enqueueForceCache(url, callback, requestBuilder);
			} else {//load from cache and compare the network one
				if (DEBUG) {
					Log.d(TAG, "enqueueNetworkCacheFirst: hasCache and  noRequested " + url);
				}
				// The cache read builds a fresh plain GET from the URL alone, because the builder
				// argument is null. Headers, tag and POST body are therefore not part of the
				// lookup, while the network follow-up uses the full builder.
				enqueueForceCache(url, new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						if (DEBUG) {
							Log.d(TAG, "enqueueNetworkCacheFirst: on load cache fail " + e.getMessage());
						}
						try {
							// If the cache read fails, the network call runs synchronously on
							// OkHttp's callback thread. An IOException from it is dropped, so the
							// caller hears nothing in that case.
							executeNetworkCompareCache(url, callback, requestBuilder);
						} catch (IOException e1) {
						}
					}

					@Override
					public void onResponse(Response response) throws IOException {
						if (DEBUG) {
							Log.d(TAG, "enqueueNetworkCacheFirst: on load cache suc ");
						}
						try {
							// The cached answer goes out first. An exception thrown by the
							// caller's handler is printed, so the network comparison still runs.
							callback.onResponse(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
						executeNetworkCompareCache(url, callback, requestBuilder);
					}
				}, null);
			}
		} else {//load from network
			if (DEBUG) {
				Log.d(TAG, "enqueueNetworkCacheFirst: noCache and  enqueueNetwork " + url);
			}
			// With no cache entry this becomes a network call with a fallback to the cache.
			enqueueNetwork(url, callback, requestBuilder);
		}
	}

	/**
	 * Same as enqueueNetworkCacheFirst except for the follow-up after a cache answer. The
	 * follow-up is an asynchronous forced network call, and its answer is passed on for every
	 * status code, not only for 200.
	 */
	private void enqueueNetworkCacheFirstAndForceNetwork(final String url,
														 final Callback callback,
														 final Request.Builder requestBuilder) throws IOException {

		if (hasCache(url)) {
			if (hasRequested(url)) {//load from cache
				if (DEBUG) {
					Log.d(TAG, "enqueueNetworkCacheFirst: hasCache and  hasRequested " + url);
				}
				enqueueForceCache(url, callback, requestBuilder);
			} else {//load from cache, then force the network one
				if (DEBUG) {
					Log.d(TAG, "enqueueNetworkCacheFirst: hasCache and  noRequested " + url);
				}
				enqueueForceCache(url, new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						if (DEBUG) {
							Log.d(TAG, "enqueueNetworkCacheFirst: on load cache fail " + e.getMessage());
						}
						try {
							enqueueForceNetwork(url, callback, requestBuilder);
						} catch (IOException e1) {
						}
					}

					@Override
					public void onResponse(Response response) throws IOException {
						if (DEBUG) {
							Log.d(TAG, "enqueueNetworkCacheFirst: on load cache suc ");
						}
						try {
							callback.onResponse(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
						enqueueForceNetwork(url, callback, requestBuilder);
					}
				}, null);
			}
		} else {//load from network
			if (DEBUG) {
				Log.d(TAG, "enqueueNetworkCacheFirst: noCache and  enqueueNetwork " + url);
			}
			enqueueNetwork(url, callback, requestBuilder);
		}
	}

	/**
	 * Blocking network call with default cache rules. Only an answer with code 200 and a network
	 * part is delivered, and its URL is recorded. A non-2xx answer is reported as onFailure with a
	 * null exception, which asyncRequest logs as 508. A 2xx other than 200, or a pure cache
	 * answer, is dropped.
	 */
	private void executeNetworkCompareCache(final String url,
											 final Callback callback,
											 Request.Builder requestBuilder) throws IOException {
		if (requestBuilder == null) {
			requestBuilder = new Request.Builder();
			requestBuilder.url(url);
		}
		Request request = requestBuilder.build();
		Response response = executeNetwork(url, requestBuilder);
		if (response.isSuccessful()) {
			if (response.networkResponse() != null && response.code() == 200) {
				callback.onResponse(response);
				checkUrl(url);
			}
		} else {
			callback.onFailure(request, null);
		}

	}

	/**
	 * Network call with a fallback to the cache. On failure the caller first receives a
	 * NetworkFirstException, then a blocking FORCE_CACHE read runs on OkHttp's callback thread. A
	 * cached 2xx is delivered as a response; otherwise the original network exception is reported.
	 */
	private void enqueueNetwork(final String url,
								final Callback callback,
								Request.Builder requestBuilder) throws IOException {
		if (requestBuilder == null) {
			requestBuilder = new Request.Builder();
			requestBuilder.url(url);
		}
		final Request request = requestBuilder.build();
		final Request.Builder tempBuilder = requestBuilder;
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException exception) {
				callback.onFailure(request, new NetworkFirstException());
				try {
					// The same builder is reused, and executeForcerCache sets FORCE_CACHE on it,
					// so any later build from this builder also forces the cache.
					Response response = executeForcerCache(url, tempBuilder);
					// A cache miss comes back from OkHttp as a 504 response, which is not
					// successful, so the original network exception is reported instead.
					if (response.isSuccessful()) {
						callback.onResponse(response);
					} else {
						callback.onFailure(request, exception);
					}
				} catch (IOException e) {
					e.printStackTrace();
					callback.onFailure(request, exception);
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// A network answer is passed on whatever its status; only a 2xx records the URL as
				// requested.
				if (response.isSuccessful()) {
					checkUrl(url);
				}
				callback.onResponse(response);
			}
		});
	}

	/**
	 * Sets FORCE_NETWORK on the given builder, so the request skips cached answers. The builder is
	 * changed in place, and every status code reaches the callback's onResponse.
	 */
	private void enqueueForceNetwork(final String url,
									 final Callback callback,
									 Request.Builder requestBuilder) throws IOException {
		if (requestBuilder == null) {
			requestBuilder = new Request.Builder();
			requestBuilder.url(url);
		}
		requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
		Request request = requestBuilder.build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException exception) {
				callback.onFailure(request, exception);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (response.isSuccessful()) {
					checkUrl(url);
				}
				callback.onResponse(response);
			}
		});
	}

	/**
	 * Sets FORCE_CACHE on the given builder. A miss therefore reaches onResponse as a 504 response
	 * rather than onFailure, and only a 2xx records the URL as requested.
	 */
	private void enqueueForceCache(final String url,
								   final Callback callback,
								   Request.Builder requestBuilder) throws IOException {
		if (requestBuilder == null) {
			requestBuilder = new Request.Builder();
			requestBuilder.url(url);
		}
		requestBuilder.cacheControl(CacheControl.FORCE_CACHE);
		Request request = requestBuilder.build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException exception) {
				callback.onFailure(request, exception);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (response.isSuccessful()) {
					checkUrl(url);
				}
				callback.onResponse(response);
			}
		});
	}

	/**
	 * Blocking call with whatever cache rules the builder already has; it does not add any of its
	 * own. Only a 2xx records the URL.
	 */
	private Response executeNetwork(String url, Request.Builder requestBuilder) throws IOException {
		if (requestBuilder == null) {
			requestBuilder = new Request.Builder();
			requestBuilder.url(url);
		}
		Request request = requestBuilder.build();
		Response response = client.newCall(request).execute();
		if (response.isSuccessful()) {
			checkUrl(url);
		}
		return response;
	}

	/**
	 * Blocking network call that, on a non-2xx answer, reads the cache instead and returns that.
	 * On a cache miss it returns the 504 from the cache read. An IOException from the network call
	 * propagates without a cache fallback.
	 */
	private Response executeNetworkFirst(String url, Request.Builder requestBuilder) throws IOException {
		if (requestBuilder == null) {
			requestBuilder = new Request.Builder();
			requestBuilder.url(url);
		}
		Request request = requestBuilder.build();
		Response response = client.newCall(request).execute();
		if (response.isSuccessful()) {
			checkUrl(url);
		} else {
			response = executeForcerCache(url, requestBuilder);
		}
		return response;
	}

	private Response executeForceNetwork(String url, Request.Builder requestBuilder) throws IOException {
		if (requestBuilder == null) {
			requestBuilder = new Request.Builder();
			requestBuilder.url(url);
		}
		requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
		Request request = requestBuilder.build();
		Response response = client.newCall(request).execute();
		if (response.isSuccessful()) {
			checkUrl(url);
		}
		return response;
	}

	private Response executeForcerCache(String url, Request.Builder requestBuilder) throws IOException {

		if (requestBuilder == null) {
			requestBuilder = new Request.Builder();
			requestBuilder.url(url);
		}
		requestBuilder.cacheControl(CacheControl.FORCE_CACHE);
		Request request = requestBuilder.build();
		Response response = client.newCall(request).execute();
		if (response.isSuccessful()) {
			checkUrl(url);
		}
		return response;
	}

	/**
	 * Builds the request without sending it. GET gets bodyMap appended as query parameters; POST
	 * gets bodyMap as a form body. Both get the tag, headers and Timestamp. When CDN use is on, a
	 * CDN address may be added as headers and the session flag for the URL is reset to false.
	 */
	private Request.Builder initRequest(RequestMode type, String url, String tag, Map<String, String> headersMap, Map<String, String> bodyMap) {
		Request.Builder bind = new Request.Builder();
		String finalUrl = url;
		if (type.equals(RequestMode.GET)) {
			finalUrl = attachHttpGetParams(finalUrl, bodyMap);
			addHeaders(bind, tag, headersMap);
		} else if (type.equals(RequestMode.POST)) {
			// Entries with a null value are skipped. A null map adds one pair with an empty name
			// and an empty value, so the form body is never empty.
			FormEncodingBuilder builder = new FormEncodingBuilder();
			if (bodyMap != null) {
				for (Map.Entry<String, String> itr : bodyMap.entrySet()) {
					if (itr != null && itr.getValue() != null) {
						builder.add(itr.getKey(), itr.getValue());
					}
				}
			} else {
				builder.add("", "");
			}
			RequestBody body = builder.build();
			addHeaders(bind, tag, headersMap);
			bind.post(body);
		}
		// The host is taken from the URL with parameters attached, while the list check below uses
		// the URL as passed in. A malformed URL lands in the catch and only resets the session
		// flag.
		try {
			URL tempUrl = new URL(finalUrl);
			String host = tempUrl.getHost();
			if (HttpCDNManager_wangsu.isHttpCDNEnable()) {
				String cdnIp;
				// In httpdns-first mode, URLs in HttpCDNManager_wangsu's list skip the CDN lookup.
				// In the other mode, only URLs in that list get one. For example, with
				// httpdns-first off and the URL not in the list, cdnIp stays null and no CDN
				// headers are added.
				if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
					if (HttpCDNManager_wangsu.isHttpCDNEnableInList(url)) {
						cdnIp = null;
					} else {
						cdnIp = HttpCDNManager_wangsu.getInstants().getCNDIP(host);
					}
				} else {
					if (!HttpCDNManager_wangsu.isHttpCDNEnableInList(url)) {
						cdnIp = null;
					} else {
						cdnIp = HttpCDNManager_wangsu.getInstants().getCNDIP(host);
					}
				}
				// Only headers are added here: Host keeps the original host name and CDN carries
				// the chosen address. The URL itself is left unchanged.
				if (cdnIp != null) {
					bind.header("Host", host);
					bind.header("CDN", cdnIp);
				}
				// Resetting the flag after every build is why callers read
				// isHttpCDNEnableInSession before calling initRequest.
				setHttpCDNEnableInSession(url, false);
			}
		} catch (Exception e) {
			if (HttpCDNManager_wangsu.isHttpCDNEnable()) {
				setHttpCDNEnableInSession(url, false);
			}
		}
		bind.url(finalUrl);
		return bind;
	}

	/**
	 * Synchronized because OkHttp callback threads and blocking callers can add URLs at the same
	 * time.
	 */
	private synchronized void checkUrl(String url) {
		if (!hasRequested(url)) {
			if (urls != null) {
				urls.add(url);
			}
		}
	}

	/**
	 * OkHttp 2's disk cache stores each entry under the hex MD5 of the URL, and the file ending in
	 * '.1' holds the body. The existence of that file is taken to mean the URL is cached.
	 * Freshness and completeness of the entry are not checked, and a null cache or empty URL gives
	 * false.
	 */
	public boolean hasCache(String url) throws IOException {
		final String rawUrl = checkHttps(url);
		boolean hasCache = false;
		if (cache != null && !TextUtils.isEmpty(rawUrl)) {
			File result = new File(
					cache.getDirectory().getAbsolutePath() + File.separatorChar + Util.md5Hex(rawUrl) + ".1");
			hasCache = result.exists();
		}
		return hasCache;
	}

	/**
	 * Uses the MD5 of the URL as given, without checkHttps. It falls back to the '.1.tmp' file
	 * name when the body file is missing, and returns that File whether or not it exists.
	 */
	public File getCache(String url) {
		File result = new File(client.getCache().getDirectory().getAbsolutePath() + "/" + Util.md5Hex(url) + ".1");
		if (!result.exists()) {
			result = new File(client.getCache().getDirectory().getAbsolutePath() + "/" + Util.md5Hex(url) + ".1.tmp");
		}
		return result;
	}

	/**
	 * Deletes every entry, then creates and installs a fresh cache in the default directory from
	 * createCacheDir with CACHE_SIZE, whatever directory and size the Builder was given. With no
	 * cache this does nothing. The constructor's cache reference is not updated.
	 */
	public static void deleteCache() {
		if (cache != null) {
			try {
				cache.delete();
				cache = new Cache(createCacheDir(context), CACHE_SIZE);
				client.setCache(cache);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}

	/**
	 * Returns true only when urls exists and SessionManager reports sessions enabled. Otherwise
	 * every URL counts as not yet requested, and CACHE_FIRST always follows a cache answer with a
	 * network check.
	 */
	public boolean hasRequested(String url) {
		final String rawUrl = checkHttps(url);
		boolean isContains = false;
		if (urls != null && SessionManager.isSessionEnabled) {
			isContains = urls.contains(rawUrl);
		}
		return isContains;

	}

	/**
	 * The URL goes through checkHttps first, matching the rewritten form that checkUrl stored.
	 */
	public void removeRequested(String url) {
		final String rawUrl = checkHttps(url);
		if (urls != null) {
			urls.remove(rawUrl);
		}
	}

	/**
	 * Clears the whole list; the url argument does not narrow what is removed.
	 */
	public void clearRequested(String url) {
		final String rawUrl = checkHttps(url);
		if (urls != null) {
			urls.clear();
		}
	}

	public ArrayList<String> getUrls() {
		return urls;
	}

	/**
	 * Creates the directory if it is missing and returns it. Any exception gives null, which
	 * Builder.build then passes to the Cache constructor.
	 */
	public static File createCacheDir(Context context) {
		File file = null;
		try {
			final String cachePath = getBitmapCachePath(context, OKHTTP_CACHE);
			file = new File(cachePath);
			if (file != null && !file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}

	/**
	 * Starts from the app's internal cache directory plus paramName. When external storage is
	 * mounted, API level 8 and below use the external storage root, and later versions use the
	 * external cache directory if it exists. Example: paramName 'okCache' on a newer device gives
	 * '<externalCacheDir>/okCache'.
	 */
	public static String getBitmapCachePath(Context context, String paramName) {

		String filepath = context.getCacheDir().getAbsolutePath() + File.separatorChar + paramName;
		if (isSDCardAvaliable()) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + paramName;
			} else {
				if (context.getExternalCacheDir() != null)
					filepath = context.getExternalCacheDir().getAbsolutePath() + File.separatorChar + paramName;
			}
		}
		return filepath;

	}

	private static boolean isSDCardAvaliable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public void clearUrls() {
		if (urls != null) {
			urls.clear();
		}
	}

	public static String encode(String url) {
		String newUrl = url;
		if (url != null) {
			Uri uri = Uri.parse(url);
			if (uri != null) {
				String query = uri.getQuery();
				if (!TextUtils.isEmpty(query)) {
					newUrl = url.replace(query, Uri.encode(query, "=&"));
				}
			}
		}
		return newUrl;
	}

	/**
	 * Order matters: shared headers first, then per-call headers, then Timestamp. Because header()
	 * replaces earlier values, a per-call header overrides a shared one and Timestamp always ends
	 * up as the current time. Names or values that are empty after formatHeader are skipped.
	 */
	private void addHeaders(Request.Builder bind, String tag, Map<String, String> headersMap) {
		if (!TextUtils.isEmpty(tag)) {
			bind.tag(tag);
		}
		if (partHeaders != null && partHeaders.size() > 0) {
			for (Map.Entry<String, String> header : partHeaders.entrySet()) {
				String headerKey = formatHeader(header.getKey());
				String headerValue = formatHeader(header.getValue());
				if (!TextUtils.isEmpty(headerKey) && !TextUtils.isEmpty(headerValue)) {
					bind.header(headerKey, headerValue);
				}
			}
		}
		if (headersMap != null && headersMap.size() > 0) {
			for (Map.Entry<String, String> header : headersMap.entrySet()) {
				String headerKey = formatHeader(header.getKey());
				String headerValue = formatHeader(header.getValue());
				if (!TextUtils.isEmpty(headerKey) && !TextUtils.isEmpty(headerValue)) {
					bind.header(headerKey, headerValue);
				}
			}
		}
		// The request methods read this header back as the initial send time in the log record.
		bind.header("Timestamp", String.valueOf( System.currentTimeMillis()));
	}

	/**
	 * Form-encodes the pairs as UTF-8, so a space becomes '+', and joins them with '&'.
	 */
	private static String formatParams(final List<BasicNameValuePair> params) {
		return URLEncodedUtils.format(params, "UTF-8");
	}

	public static String attachHttpGetParams(final String url, final Map<String, String> headlerMap) {
		String finalUrl = url;
		if (headlerMap != null) {
			final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			for (final Map.Entry<String, String> itr : headlerMap.entrySet()) {
				params.add(new BasicNameValuePair(itr.getKey(), itr.getValue()));
			}
			final String formatParams = formatParams(params);
			if (formatParams != null && !formatParams.equals("")) {
				finalUrl = url + (finalUrl.contains("?") ? "&" : "?") + formatParams(params);
			}
		}
		return finalUrl;
	}

	public static String attachHttpGetParamsBySort(final String url, final Map<String, String> headlerMap) {
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		String rawUrl = url;
		int index = url.indexOf('?');
		if (index != -1) {
			String paramStr = url.substring(index + 1, url.length());
			rawUrl = url.substring(0, index);
			String[] pairs = paramStr.split("&");
			for (String s : pairs) {
				String[] keyValue = s.split("=", 2);
				if (keyValue != null && keyValue.length > 0) {
					if (keyValue.length == 2 && !keyValue[0].equals("")) {
						params.add(new BasicNameValuePair(Uri.decode(keyValue[0]), Uri.decode(keyValue[1])));
					} else if (!keyValue[0].equals("")) {
						params.add(new BasicNameValuePair(Uri.decode(keyValue[0]), ""));
					}
				}
			}
		}
		if (headlerMap != null) {
			for (final Map.Entry<String, String> itr : headlerMap.entrySet()) {
				params.add(new BasicNameValuePair(itr.getKey(), itr.getValue()));
			}
		}
		// Collections.sort is stable, so pairs with the same name keep their order: query pairs
		// first, then map entries.
		Collections.sort(params, new Comparator<BasicNameValuePair>() {
			@Override
			public int compare(BasicNameValuePair lhs, BasicNameValuePair rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});
		final String formatParams = formatParams(params);
		if (formatParams != null && !formatParams.equals("")) {
			// rawUrl has already been cut at '?', so '?' is always the separator here.
			return rawUrl + (rawUrl.contains("?") ? "&" : "?") + formatParams(params);
		} else {
			return url;
		}
	}

	/**
	 * Reads the body into a String and tags the result with where it came from. A gzip
	 * Content-Encoding header makes it decompress manually; otherwise OkHttp's string() is used.
	 * The body is always consumed, so the Response cannot be read again afterwards.
	 */
	private static PCResponse checkResponse(Response response) throws IOException {
		String r;
		if (response.header("Content-Encoding", "").equals("gzip")) {
			ByteArrayBuffer bt = new ByteArrayBuffer(4096);
			GZIPInputStream gis = new GZIPInputStream(response.body().byteStream());
			byte[] tmp = new byte[4096];
			int l;
			try {
				// A read error stops decompression silently, and whatever bytes arrived before it
				// are kept as the text.
				while ((l = gis.read(tmp)) != -1) {
					bt.append(tmp, 0, l);
				}
			} catch (Exception e) {
			}
			r = new String(bt.toByteArray(), "utf-8");
			// After the gzip stream has been read, string() drains what is left and closes the
			// body.
			response.body().string();
		} else {
			r = response.body().string();
		}
		// A revalidated answer has both a network and a cache part and is marked as network.
		// Neither part gives 0.
		int responseType = 0;
		if (response.networkResponse() != null) {
			responseType = RESPONSE_TYPE_NETWORK;
		} else if (response.cacheResponse() != null) {
			responseType = RESPONSE_TYPE_CACHE;
		}
		PCResponse result = new PCResponse(r, response.headers().toMultimap(), response.code(), responseType);
		return result;
	}

	/**
	 * Cancels every queued or running call whose tag equals this string; addHeaders sets the tag
	 * when it is not empty. A null or empty tag does nothing, and errors during cancel are
	 * ignored.
	 */
	public static void cancelRequest(final String tag) {
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (tag != null && !tag.equals("")) {
						client.cancel(tag);
					}
				} catch (Exception e) {
				}

			}
		});
	}

	public static Map<String, String> getPartHeaders() {
		return partHeaders;
	}

	public static void setPartHeaders(Map<String, String> partHeaders) {
		HttpManager.partHeaders = partHeaders;
	}

	/**
	 * Merges into the shared header map, creating it if needed. Keys already present take the new
	 * values.
	 */
	public static void addPartHeaders(Map<String, String> partHeaders) {
		if (HttpManager.partHeaders == null) {
			HttpManager.partHeaders = new HashMap<String, String>();
		}
		HttpManager.partHeaders.putAll(partHeaders);
	}

	/**
	 * Maps the enum to a parsed MediaType. The default case also yields FILE.
	 */
	private MediaType getMediaType(RequestMediaType requestMediaType) {
		MediaType mediaType;
		switch (requestMediaType) {
			case JSON:
				mediaType = JSON;
				break;
			case FILE:
				mediaType = FILE;
				break;
			case IMAGE_JPG:
				mediaType = IMAGE_JPG;
				break;
			case MEDIA_TYPE_MARKDOWN:
				mediaType = MEDIA_TYPE_MARKDOWN;
				break;
			default:
				mediaType = FILE;
				break;
		}
		return mediaType;
	}

	/**
	 * Keeps only printable ASCII characters, codes 0x20 to 0x7E, and drops everything else,
	 * including tabs, line breaks and non-ASCII letters. Example: 'v 1.0' followed by a newline
	 * becomes 'v 1.0'. Null gives an empty string, which addHeaders then skips.
	 */
	private static String formatHeader(String header) {
		String result = "";
		if (header != null) {
			int length = header.length();
			for (int i = 0; i < length; i++) {
				char c = header.charAt(i);
				if (c > ('\u0020' - 1) && c < '\u007f') {
					result += c;
				}
			}
		}
		return result;
	}

	/**
	 * Each entry is a regex that checkHttps matches against the whole URL. A match turns the first
	 * 'https' in the URL back into 'http'.
	 */
	public static void setHttpsReverseDomainList(ArrayList<String> httpsReverseDomainList) {
		HttpManager.httpsReverseDomainList = httpsReverseDomainList;
	}

	/**
	 * Fetches the HTTPS config with CACHE_FIRST, so the callback may run twice, once for the
	 * cached copy and once for a different network copy, and the later parse wins. Until an answer
	 * arrives httpsDomainList is null and checkHttps upgrades nothing. Parse errors are printed
	 * and keep the previous values.
	 */
	private void getHttpsDomains() {
		asyncRequest("https://mrobot.site2.example/configs/http_domain_list", new RequestCallBack() {
			@Override
			public void onReceiveFailure(Exception e) {

			}

			@Override
			public void onReceiveResponse(PCResponse response) {
				if (response != null && response.getResponse() != null) {
					try {
						httpNewDomainConfigData = new Gson().fromJson(response
								.getResponse(), HttpNewDomainConfigData.class);
						httpsDomainList = httpNewDomainConfigData.getHttpsDomain();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, RequestType.CACHE_FIRST, null);
	}

	/**
	 * The two-argument form treats the URL as an image only when its path ends in one of the image
	 * extensions.
	 */
	public static <T> T checkHttps(T url) {
		return checkHttps(url, false);
	}

	/**
	 * Rewrites only String URLs that match companyDomainRegex; any other value is returned
	 * untouched. Three steps run in order: image-domain replacement, then the reverse list that
	 * switches to http, then the HTTPS list that switches to https. The first two steps return as
	 * soon as a rule matches.
	 */
	public static <T> T checkHttps(T url, boolean fromImageLoader) {
		T current = url;
		if (url != null && url instanceof String) {
			String rawUrl = (String) url;
			Pattern c_pattern = Pattern.compile(companyDomainRegex);
			Matcher c_matcher = c_pattern.matcher((String) url);
			if (c_matcher.matches()) {
				// The URL is split at the first '?' so that the image rules apply only to the part
				// before the query, and the query is put back afterwards.
				int start = ((String) url).indexOf("?");
				String first = ((String) url);
				String last = "";
				if (start > 0) {
					first = ((String) url).substring(0, start);
					last = ((String) url).substring(start, ((String) url).length());
				}
				// Image rules apply only when isExecuteNewDomain is on and the config has image
				// domains. The URL must also come from the image loader or have a path ending in
				// .png, .jpg, .gif or .webp, compared case-insensitively.
				if (isExecuteNewDomain && (fromImageLoader || first.toLowerCase().endsWith(".png")
						|| first.toLowerCase().endsWith(".jpg") || first.toLowerCase().endsWith(".gif") || first
						.toLowerCase().endsWith(".webp")) && httpNewDomainConfigData != null && httpNewDomainConfigData
						.getHttpsImgDomain() != null) {
					for (HttpNewDomainConfigData.HttpsImgDomainBean httpsImgDomainBean : httpNewDomainConfigData
							.getHttpsImgDomain()) {
						if (!TextUtils.isEmpty(httpsImgDomainBean.getRegex()) && !TextUtils
								.isEmpty(httpsImgDomainBean.getReplace())) {
							// With a query, the first rule whose replaceFirst changes the path is
							// used and the query is re-attached. Without one, the whole URL is
							// rewritten and the loop stops at the first rule that changes it.
							if (((String) current).contains("?")) {
								if (start > 0) {
									String tempFirst = first.replaceFirst(httpsImgDomainBean
											.getRegex(), httpsImgDomainBean.getReplace());
									if (!tempFirst.equals(first)) {
										current = (T) (tempFirst + last);
										break;
									}
								}
							} else {
								current = (T) ((String) current).replaceFirst(httpsImgDomainBean
										.getRegex(), httpsImgDomainBean.getReplace());
								if (!current.equals(rawUrl)) {
									break;
								}
							}
						}
					}
				}
				if (httpsReverseDomainList != null) {
					for (String regex : httpsReverseDomainList) {
						Pattern pattern = Pattern.compile(regex);
						Matcher matcher = pattern.matcher((String) current);
						boolean matches = matcher.matches();
						if (matches) {
							return (T) ((String) current).replaceFirst("https", "http");
						}
					}
				}
				if (isHttpsEnable && httpsDomainList != null && ((String) current).startsWith("http")) {
					// A URL carrying nohttps=1 anywhere is returned as it is, whatever the HTTPS
					// list says.
					if (((String) current).contains("nohttps=1")) {
						return current;
					}
					for (String regex : httpsDomainList) {
						Pattern pattern = Pattern.compile(regex);
						Matcher matcher = pattern.matcher((String) current);
						boolean matches = matcher.matches();
						if (matches) {
							return (T) ((String) current).replaceFirst("http", "https");
						}
					}
				}
			}
		}
		return current;
	}

	public static List<String> getHttpsDomainList() {
		return httpsDomainList;
	}

	/**
	 * When isExecuteNewDomain is on, waits 30 seconds on a new thread and then fetches a URL list
	 * with CACHE_FIRST. From that list it fires per FORCE_NETWORK GETs, starting at a random index
	 * and wrapping to the front. Nothing is passed back to a caller, and parse errors are ignored.
	 */
	private static void checkNewDomain() {
		if (isExecuteNewDomain) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000 * 30);
						getInstance().asyncRequest("https://mrobot.site2.example/configs/site2_browser_new_https_img_url", new RequestCallBack() {
							@Override
							public void onReceiveFailure(Exception e) {

							}

							@Override
							public void onReceiveResponse(PCResponse response) {
								if (response != null && response.getResponse() != null) {
									try {
										httpNewDomainData = new Gson()
												.fromJson(response.getResponse(), HttpNewDomainData.class);
										// Requests are made only when per is positive and smaller
										// than the list size, so the count is always fewer than
										// the URLs available.
										if (httpNewDomainData != null && httpNewDomainData.getPer() > 0 && httpNewDomainData
												.getUrls() != null && httpNewDomainData.getPer() < httpNewDomainData
												.getUrls().size()) {
											// Example: 10 URLs, per 3 and startIndex 8 request
											// indices 8 and 9. Then 3-(10-8)=1 more request wraps
											// to index 0.
											Random random = new Random();
											int startIndex = random.nextInt(httpNewDomainData.getUrls().size());
											int i = startIndex;
											for (; i < httpNewDomainData.getPer() + startIndex && i < httpNewDomainData
													.getUrls().size(); i++) {
												getInstance().asyncRequest(httpNewDomainData
														.getUrls().get(i), null, RequestType.FORCE_NETWORK, null);
											}
											if (httpNewDomainData.getPer() - (httpNewDomainData
													.getUrls().size() - startIndex) > 0) {
												for (i = 0; i < httpNewDomainData.getPer() - (httpNewDomainData
														.getUrls().size() - startIndex); i++) {
													getInstance().asyncRequest(httpNewDomainData
															.getUrls().get(i),
															null, RequestType.FORCE_NETWORK, null);
												}
											}
										}
									} catch (Exception e) {

									}
								}
							}
						}, RequestType.CACHE_FIRST, null);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Result passed to callers. response holds decoded text from checkResponse, while inputStream
	 * or bytes hold the raw body for the stream and byte methods, which leave response null.
	 * responseType is set only by the text constructor, and toString leaves out the bytes.
	 */
	public static class PCResponse {
		private String response;
		private Map<String, List<String>> headers;
		private int code;
		private InputStream inputStream;
		private int responseType;
		private byte[] bytes;

		public PCResponse(String response, Map<String, List<String>> headers, int code) {
			this.response = response;
			this.headers = headers;
			this.code = code;

		}

		public PCResponse(String response, Map<String, List<String>> headers, int code,
						  int responseType) {
			this.response = response;
			this.headers = headers;
			this.code = code;
			this.responseType = responseType;

		}

		public PCResponse(String response, Map<String, List<String>> headers, int code,
						  InputStream inputStream) {
			this.response = response;
			this.headers = headers;
			this.code = code;
			this.inputStream = inputStream;
		}

		public PCResponse(String response, Map<String, List<String>> headers, int code, byte[] bytes) {
			this.response = response;
			this.headers = headers;
			this.code = code;
			this.bytes = bytes;
		}

		public byte[] getBytes() {
			return bytes;
		}

		public void setBytes(byte[] bytes) {
			this.bytes = bytes;
		}

		public int getResponseType() {
			return responseType;
		}

		public void setResponseType(int responseType) {
			this.responseType = responseType;
		}

		public InputStream getInputStream() {
			return inputStream;
		}

		public void setInputStream(InputStream inputStream) {
			this.inputStream = inputStream;
		}


		public String getResponse() {
			return response;
		}

		public void setResponse(String response) {
			this.response = response;
		}

		public Map<String, List<String>> getHeaders() {
			return headers;
		}

		public void setHeaders(Map<String, List<String>> headers) {
			this.headers = headers;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return "PCResponse{" +
					"response='" + response + '\'' +
					", headers=" + headers +
					", code=" + code +
					", inputStream=" + inputStream +
					", responseType=" + responseType +
					'}';
		}
	}

	/**
	 * An empty URL is reported synchronously on the calling thread; everything else arrives on
	 * OkHttp's callback threads. For NETWORK_FIRST and CACHE_FIRST one request can produce more
	 * than one call here.
	 */
	public interface RequestCallBack {
		public void onReceiveFailure(Exception e);

		public void onReceiveResponse(PCResponse response);

	}

	public enum RequestMode {GET, POST}

	/**
	 * Chooses the cache path in asyncRequest and syncRequest. The blocking syncRequest sends
	 * nothing for the two CACHE_FIRST values.
	 */
	public enum RequestType {CACHE_FIRST, NETWORK_FIRST, FORCE_CACHE, FORCE_NETWORK, CACHE_FIRST_AND_FORCE_NETWORK}

	public enum RequestMediaType {JSON, FILE, IMAGE_JPG, MEDIA_TYPE_MARKDOWN}

	/**
	 * Added with client.interceptors(), so it wraps the whole call including cache handling. It
	 * reports request headers before the call and response headers, code and timing after it.
	 */
	public static class LoggingInterceptor implements Interceptor {

		private InterceptorCallBack loggingInterceptor;

		public LoggingInterceptor(InterceptorCallBack callBack) {
			loggingInterceptor = callBack;
		}

		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();

			long t1 = System.currentTimeMillis();
			if (loggingInterceptor != null) {
				InterceptorInfo interceptorInfo = new InterceptorInfo();
				interceptorInfo.startTime = t1;
				interceptorInfo.url = request.url();
				interceptorInfo.header = request.headers().toMultimap();
				loggingInterceptor.onStart(interceptorInfo);
			}
			Response response = chain.proceed(request);
			long t2 = System.currentTimeMillis();
			if (loggingInterceptor != null) {
				InterceptorInfo interceptorInfo = new InterceptorInfo();
				interceptorInfo.startTime = t1;
				interceptorInfo.endTime = t2;
				interceptorInfo.url = response.request().url();
				interceptorInfo.header = response.headers().toMultimap();
				interceptorInfo.code = response.code();
				// True when the answer had no network part, meaning it was served from the cache.
				interceptorInfo.fromCache = response.networkResponse() == null;
				loggingInterceptor.onReceived(interceptorInfo);
			}
			return response;
		}
	}

	public interface InterceptorCallBack {
		public void onStart(InterceptorInfo interceptorInfo);

		public void onReceived(InterceptorInfo interceptorInfo);
	}

	/**
	 * Plain data holder filled by LoggingInterceptor. endTime and code stay 0 in the onStart
	 * report.
	 */
	public static class InterceptorInfo {
		public long startTime;
		public long endTime;
		public URL url;
		public Map<String, List<String>> header;
		public int code;
		public boolean fromCache;
	}

	/**
	 * Collects settings for a fresh HttpManager; build applies them to the shared static state.
	 * Defaults are the class timeouts and CACHE_TIME, HTTPS upgrades on, and CDN use and
	 * new-domain handling off.
	 */
	public static class Builder {
		private Application context;
		private int connectTimeout = (int) CONNECT_TIMEOUT;
		private int readTimeout = (int) READ_TIMEOUT;
		private int writeTimeout = (int) WRITE_TIMEOUT;
		private int cacheTime = (int) CACHE_TIME;
		private boolean isMFNetSpeedMonitorEnable = false;
		private boolean httpCDNEnable = false;
		private ArrayList<String> cdnDomainList;
		private boolean isHttpsEnable = true;
		private boolean isExecuteNewDomain = false;
		private String configName;
		private File cacheDir;
		private long cacheSize;
		private Cache cache;
		private Map<String, String> partHeaders;
		private InterceptorCallBack interceptorCallBack;
		private String preloadUrl;

		/**
		 * The shared headers start from getDefaultHeader, and setHeaders later overrides entries
		 * with the same name.
		 */
		public Builder(Application desContext) {
			if (desContext == null) {
				throw new IllegalArgumentException("Context must not be null.");
			}
			context = desContext;
			partHeaders = new HashMap<String, String>();
			partHeaders.putAll(getDefaultHeader(desContext));
		}

		public Builder setHeaders(HashMap<String, String> headers) {
			if (headers != null) {
				partHeaders.putAll(headers);
			}
			return this;
		}


		/**
		 * @param isExecuteNewDomain using new domain to get https image
		 */
		public Builder setExecuteNewDomain(boolean isExecuteNewDomain) {
			this.isExecuteNewDomain = isExecuteNewDomain;
			return this;
		}


		public Builder setHttps(boolean enable) {
			isHttpsEnable = enable;
			return this;
		}

		public Builder setTimeOut(int connectTime, int readTime, int writeTime) {
			this.connectTimeout = connectTime;
			this.readTimeout = readTime;
			this.writeTimeout = writeTime;
			return this;
		}

		/**
		 * A size of 0 or less makes build fall back to CACHE_SIZE, and a null directory makes it
		 * use createCacheDir.
		 */
		public Builder setCacheDirFile(File dir, int maxSize) {
			cacheDir = dir;
			cacheSize = maxSize;
			return this;
		}

		/**
		 * @param enable using mofang netspeed
		 */
		public Builder setMFNetSpeedMonitorEnable(boolean enable) {
			this.isMFNetSpeedMonitorEnable = enable;
			return this;
		}


		/**
		 * @param time cache time
		 */
		public Builder setCacheTime(int time) {
			cacheTime = time;
			return this;
		}

		public Builder setInterceptorCallBack(InterceptorCallBack callBack) {
			interceptorCallBack = callBack;
			return this;
		}


		/**
		 * @param enable         using  cdn
		 * @param cdnDomainList  will using cdn domain
		 * @param configName     get cdn list in msite
		 */
		public Builder setHttpCDNEnable(boolean enable, ArrayList<String> cdnDomainList, String configName) {
			this.httpCDNEnable = enable;
			this.cdnDomainList = cdnDomainList;
			this.configName = configName;
			return this;
		}


		/**
		 * @param enable          using cdn
		 * @param cdnDomainList     will using cdn domain
		 */
		public Builder setHttpCDNEnable(boolean enable, ArrayList<String> cdnDomainList) {
			this.httpCDNEnable = enable;
			this.cdnDomainList = cdnDomainList;

			return this;
		}

		public Builder setPreloadUrl(String url) {
			preloadUrl = url;
			return this;
		}

		/**
		 * Configures and returns the shared instance for the main process. Steps run in order:
		 * static flags, cache, context, then the new instance, interceptor, CDN settings, session
		 * lifecycle tracking, the HTTPS config fetch, log helper and preloading.
		 */
		public HttpManager build() {
			int pid = android.os.Process.myPid();
			String processName = AppUtils.getProcessName(context, android.os.Process.myPid());
			// In a secondary process, whose name contains ':', nothing is configured and the
			// current instance, possibly the eager one without a cache, is returned.
			if (pid > 0 && processName != null) {
				if (processName.contains(":")) {
					return okHttpManager;
				}
			}
			HttpCDNManager_wangsu.setContext(context);
			HttpManager.isHttpsEnable = isHttpsEnable;
			HttpManager.isExecuteNewDomain = isExecuteNewDomain;
			if (cacheDir == null) {
				cacheDir = createCacheDir(context);
			}
			if (cacheSize <= 0) {
				cacheSize = CACHE_SIZE;
			}
			cache = new Cache(cacheDir, cacheSize);
			// context is assigned before the constructor runs, so the new instance starts
			// SessionManager and creates the urls list.
			HttpManager.context = context.getApplicationContext();
			okHttpManager = new HttpManager(cacheDir, cache, partHeaders, connectTimeout, readTimeout, writeTimeout,
					cacheTime);
			HttpManager.setMFNetSpeedMonitorEnable(isMFNetSpeedMonitorEnable);
			HttpManager.setInterceptorCallBack(interceptorCallBack);
			HttpCDNManager_wangsu.setDefaultCDNDomainList(cdnDomainList);
			HttpCDNManager_wangsu.setConfigName(configName);
			// CDN use is switched only when the requested state differs from the current one.
			if (HttpCDNManager_wangsu.isHttpCDNEnable() != httpCDNEnable) {
				HttpCDNManager_wangsu.getInstants().setHttpCDNEnable(httpCDNEnable);
			}
			if (context != null) {
				context.registerActivityLifecycleCallbacks(new SessionActivityLifecycleCallbacks());
			}
			// This fetch goes through the newly built client and cache, so it has to come after
			// the instance is created.
			okHttpManager.getHttpsDomains();
			HttpLogHelper.init(context);
			PreLoadManager.getInstants().init(context,preloadUrl);
			return okHttpManager;
		}
	}

	/**
	 * Builds the default header map: a fixed PC-Agent and the stored user agent filtered by
	 * formatHeader and kept only if non-empty. It also adds the device id from Mofang as
	 * Appsession and the app's versionName as Version. Failures in the Mofang or package lookups
	 * just leave those headers out.
	 */
	public static HashMap<String, String> getDefaultHeader(Context context) {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("PC-Agent", "Example Android APP");
		String userAgent = PreferencesUtils.getUserAgentSP(context);
		if (userAgent != null) {
			userAgent = formatHeader(userAgent);
			if (userAgent.length() > 0) {
				header.put("User-Agent", userAgent);
			}
		}
		try {
			Mofang.init(context);
			String appsession = Mofang.getDevId(context);
			if (appsession != null) {
				header.put("Appsession", appsession);
			}
		} catch (Exception e) {

		}
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			String versionName = pinfo.versionName;
			if (versionName != null) {
				header.put("Version", versionName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return header;
	}
}
