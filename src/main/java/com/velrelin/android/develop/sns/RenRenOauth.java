/*
 * Builds the RenRen authorize URL from the configured client id and redirect URI, and after
 * authorization turns the access token into a stored user summary. doResult looks up the user id
 * for the token, fetches the profile as a JSON array and reads its first entry. If that entry has
 * a non-empty name, it writes a single-quoted, JSON-like string into the platforms preferences
 * under platform4 and returns it; otherwise it returns "failed".
 */
package com.velrelin.android.develop.sns;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenRenOauth implements OauthBuilder {	
	
		private String requestUrl;
	
		private String redirectUrl;
		
		private String clientId;
			
		private Context context;
		
		public RenRenOauth(Context context){
			this.requestUrl = "";
			this.redirectUrl = "";
			this.clientId  ="";
			this.context = context;
			this.clientId = MFSnsConfig.CONSUMER_KEY_RENREN;
			this.redirectUrl = MFSnsConfig.CONSUMER_REDIRECT_URL_RENREN;
			// response_type=token asks for the token directly in the redirect, with the
			// publish_feed scope.
			this.requestUrl = "https://graph.renren.com/oauth/authorize?client_id="+clientId+"&redirect_uri="+redirectUrl+"&response_type=token&scope=publish_feed";
		}
		
		
		/**
		 * Makes network calls through MFSnsUtil, so MFSnsOAuthActivity calls it from a worker
		 * thread.
		 */
		public String doResult(String accessToken,String expirseIn,String userId){
			String result = "failed";
			JSONObject jsonObject = null;
			String openId = null;
			try{
				openId = MFSnsUtil.postUserId(accessToken);
				String usermessage = MFSnsUtil.getRenRenUserMessage(accessToken, openId);
				JSONArray jsonArray =  new JSONArray(usermessage);
				// optJSONObject gives null for an empty array, which keeps the result at "failed".
				jsonObject = jsonArray.optJSONObject(0);
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			// optString returns an empty string, not null, for a missing key, so the empty check
			// is what rejects a profile without a name.
			if(jsonObject!=null&&jsonObject.optString("name")!=null&&!jsonObject.optString("name").equals("")){
				// Values are inserted unescaped between single quotes; for example, the name Li
				// gives 'nickname':'Li'. login_time is the current epoch milliseconds.
				result = "{'access_token':'"+accessToken+"','openid':'"+openId+"','nickname':'"+jsonObject.optString("name")+"','brief':'"+jsonObject.optString("birthday")+
								"','icon_50':'"+jsonObject.optString("tinyurl")+"','icon_180':'"+jsonObject.optString("mainurl")+"','expires_in':'"+expirseIn+"','login_time':'"+System.currentTimeMillis()+"'}";
				
				SharedPreferences sharedPreferences = context.getSharedPreferences("platforms", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("platform4",result);
				// commit writes synchronously, so the entry is saved before the result is
				// returned.
				editor.commit();
			}
			return result;	
		}
		

		public String getRequestUrl() {
			return requestUrl;
		}

		public String getRedirectUrl() {
			return redirectUrl;
		}
}
