/*
 * Static shortcuts over the HttpManager singleton for GET and POST requests, streamed downloads,
 * File or byte-array uploads, cache clearing and cancellation. Each method forwards its arguments
 * unchanged and fixes the request mode and a cache policy. FORCE_NETWORK is used for the plain and
 * synchronous variants, and NETWORK_FIRST or CACHE_FIRST for the named ones. Asynchronous variants
 * deliver through the given callback; synchronous ones return the PCResponse directly.
 */
package cn.com.drabevan.android.browser.module.utils;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class HttpUtils {


	public static void get(String urlString, String cacheKey,
						   Map<String, String> pathParams, Map<String, String> headParams,
						   RequestCallBackHandler callBackHandler) {
		// The argument order differs from asyncRequest: the callback moves to second place, and
		// type and mode are inserted there, so callers never pass a RequestType.
		HttpManager.getInstance().asyncRequest(urlString, callBackHandler, HttpManager.RequestType.FORCE_NETWORK,
				HttpManager.RequestMode.GET, cacheKey, pathParams, headParams);
	}

	public static void getNetworkFirst(String urlString, String cacheKey,
									   Map<String, String> pathParams, Map<String, String> headParams,
									   RequestCallBackHandler callBackHandler) {
		// Identical to get except that it uses the NETWORK_FIRST policy.
		HttpManager.getInstance().asyncRequest(urlString, callBackHandler, HttpManager.RequestType.NETWORK_FIRST,
				HttpManager.RequestMode.GET, cacheKey, pathParams, headParams);
	}

	public static void getCacheFirst(String urlString, String cacheKey,Map<String, String> pathParams,
									 Map<String, String> headParams, RequestCallBackHandler callBackHandler) {
		HttpManager.getInstance().asyncRequest(urlString, callBackHandler, HttpManager.RequestType.CACHE_FIRST,
				HttpManager.RequestMode.GET, cacheKey, pathParams, headParams);
	}

	public static HttpManager.PCResponse getAndRetrue(String urlString, String cacheKey,
										   Map<String, String> pathParams, Map<String, String> headParams){
		HttpManager.PCResponse pcResponse = null;
		try {
			// Blocking variant of get: it returns the PCResponse, or null when syncRequest throws
			// IOException, whose stack trace is printed. Callers must check for null before using
			// the result.
			pcResponse = HttpManager.getInstance().syncRequest(urlString, HttpManager.RequestType.FORCE_NETWORK,
					HttpManager.RequestMode.GET, cacheKey, pathParams, headParams);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pcResponse;
	}

	//======================== 下载类型的数据请求 ========================//

	public static void getForInputStream(String urlString, String cacheKey,
										   Map<String, String> pathParams, Map<String, String> headParams,
										   HttpManager.RequestCallBack callBackHandler) {
		// Takes a plain HttpManager.RequestCallBack rather than a RequestCallBackHandler, so an
		// HttpCallBack subclass can be passed here. No RequestType is given to this call.
		HttpManager.getInstance().asyncRequestForInputStream(urlString, callBackHandler, HttpManager.RequestMode.GET,
				cacheKey, pathParams, headParams);
	}


	//======================== POST提交 ========================//

	public static void post(String urlString, String cacheKey,
							Map<String, String> pathParams, Map<String, String> headParams,
							RequestCallBackHandler callBackHandler) {
		HttpManager.getInstance().asyncRequest(urlString, callBackHandler, HttpManager.RequestType.FORCE_NETWORK,
				HttpManager.RequestMode.POST, cacheKey, pathParams, headParams);
	}


	public static void postNetworkFirst(String urlString, String cacheKey,
										Map<String, String> pathParams, Map<String, String> headParams,
										RequestCallBackHandler callBackHandler) {
		HttpManager.getInstance().asyncRequest(urlString, callBackHandler, HttpManager.RequestType.NETWORK_FIRST,
				HttpManager.RequestMode.POST, cacheKey, pathParams, headParams);
	}


	public static void postCacheFirst(String urlString, String cacheKey,
									  Map<String, String> pathParams, Map<String, String> headParams,
									  RequestCallBackHandler callBackHandler) {
		HttpManager.getInstance().asyncRequest(urlString, callBackHandler, HttpManager.RequestType.CACHE_FIRST,
				HttpManager.RequestMode.POST, cacheKey, pathParams, headParams);
	}

	public static HttpManager.PCResponse postAndRetrue(String urlString, String cacheKey,
								   Map<String, String> pathParams, Map<String, String> headParams){
		HttpManager.PCResponse pcResponse = null;
		try {
			// Same contract as getAndRetrue, returning null on IOException, but sent as POST.
			pcResponse = HttpManager.getInstance().syncRequest(urlString, HttpManager.RequestType.FORCE_NETWORK,
					HttpManager.RequestMode.POST, cacheKey, pathParams, headParams);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pcResponse;
	}


	//======================== 上传附件 ========================//


	/**
	 * 异步提交带图片的post请求
	 */
	public static void uploadImage(String urlString, String cacheKey, String name,
								   String fileName, HttpManager.RequestMediaType requestMediaType,
								   File file, Map<String, String> pathParams,
								   Map<String, String> headParams, RequestCallBackHandler callBackHandler) {
		// This File overload and the byte-array overload below differ only in the payload
		// argument. name and fileName are passed first, ahead of the URL.
		HttpManager.getInstance().asyncRequestWithFile(name, fileName, urlString, callBackHandler,
				requestMediaType, file, cacheKey, pathParams, headParams);
	}


	/**
	 * 异步提交带图片的post请求
	 */
	public static void uploadImage(String urlString, String cacheKey, String name,
								   String fileName, HttpManager.RequestMediaType requestMediaType,
								   byte[] data, Map<String, String> pathParams,
								   Map<String, String> headParams, RequestCallBackHandler callBackHandler) {
		HttpManager.getInstance().asyncRequestWithFile(name, fileName, urlString, callBackHandler,
				requestMediaType, data, cacheKey, pathParams, headParams);
	}


	/**
	 * 同步提交带图片的post请求
	 */
	public static HttpManager.PCResponse uploadImageWithResponse(String urlString, String cacheKey, String name,
										String fileName, HttpManager.RequestMediaType requestMediaType,
										File file, Map<String, String> pathParams,
										Map<String, String> headParams, RequestCallBackHandler callBackHandler){
		// Unlike getAndRetrue and postAndRetrue, this synchronous call has no try/catch. It also
		// forwards callBackHandler while returning the response itself.
		return HttpManager.getInstance().syncRequestWithFile(name, fileName, urlString, callBackHandler,
				requestMediaType, file, cacheKey, pathParams, headParams);
	}


	/**
	 * 同步提交带图片的post请求
	 */
	public static HttpManager.PCResponse uploadImageWithResponse(String urlString, String cacheKey, String name,
										String fileName, HttpManager.RequestMediaType requestMediaType,
										byte[] data, Map<String, String> pathParams,
										Map<String, String> headParams, RequestCallBackHandler callBackHandler){
		return HttpManager.getInstance().syncRequestWithFile(name, fileName, urlString, callBackHandler,
				requestMediaType, data, cacheKey, pathParams, headParams);
	}




	/**
	 * 清理缓存
	 */
	public static void clearCache(){
		// Goes through the singleton instance, whereas cancelRequest uses a static HttpManager
		// method.
		HttpManager.getInstance().deleteCache();
	}

	/**
	 * 取消任务请求
	 * @param tag   任务标识
	 */
	public static void cancelRequest(String tag){
		// Static call on HttpManager that needs no instance; the tag string is forwarded
		// unchanged.
		HttpManager.cancelRequest(tag);
	}

}
