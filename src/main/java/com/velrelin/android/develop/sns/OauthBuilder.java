/*
 * Contract for each OAuth platform: the authorize URL to open, the redirect prefix to watch for,
 * and turning the returned token into a result string.
 */
package com.velrelin.android.develop.sns;

/**
 * @description oauth三方统一接口
 * 
 */

public interface OauthBuilder {
	
	public String getRequestUrl();
	
	public String getRedirectUrl();
	
	public String doResult(String accessToken,String expirseIn,String userId);

}
