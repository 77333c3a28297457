/*
 * Builds the query string for an ad request by joining device values stored in MFStatInfo, network
 * details from MFNetworkUtils, the device model and cached coordinates. The coordinates live in
 * static fields that getLocationGPS fills later, from a location callback. Call getLocationGPS
 * first and let a result arrive, so that getADUrlParams can put real coordinates into the gps
 * parameter.
 */
package com.velrelin.android.basic.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.velrelin.android.basic.MFLocationService;
import com.velrelin.android.basic.MFStatInfo;

public class MFURLUtils {
	/**
	 * Shared between the location callback, which writes them as six-decimal strings, and
	 * getADUrlParams, which reads them; they stay null until the first result arrives.
	 */
	public static String latitude;
    public static String longitude;
    
    public static String getADUrlParams(Context context) {
		try {
	    	StringBuilder builder = new StringBuilder();
	    	String os = "0";
	    	String mId = MFStatInfo.getString("mac_addr", null);
	    	String meiMD = Base64Util.encodeData(MFStatInfo.getString("device_id", null));
	    	// gps is empty only when both fields are exactly "0"; for latitude "31.230416" and
	    	// longitude "121.473701" it becomes "31.230416x121.473701x100.0".
	    	String gps = "0".equals(latitude) && "0".equals(longitude) ? "" : latitude + "x" + longitude + "x100.0";
	    	String netWork = MFNetworkUtils.getNetWorkType(context);
	    	String wifiName = MFNetworkUtils.getwifiName(context);
	    	String osver = MFStatInfo.getString("os_ver", "");
	    	// second argument is the set of characters left unencoded
	    	String deviceModel = Uri.encode(Build.MODEL, "UTF-8");
	    	String anId = MFStatInfo.getString("dev_id", "");
	    	
	    	// The parameters go out in this fixed order. deviceModel is the only value
	    	// percent-encoded here, and meiMD is passed through the URL-safe Base64 variant.
	    	builder.append("os=").append(os)
	    	.append("&").append("mId=").append(mId)
	    	.append("&").append("meiMD=").append(meiMD)
	    	.append("&").append("gps=").append(gps)
	    	.append("&").append("network=").append(netWork)
	    	.append("&").append("wifiname=").append(wifiName)
	    	.append("&").append("osver=").append(osver)
	    	.append("&").append("deviceModel=").append(deviceModel)
	    	.append("&").append("anId=").append(anId);
	    	return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return "";
    }
    
    public static void getLocationGPS(Context context) {
    	MFLocationService.startLocation(context, new MFLocationService.LocationSuccessListener() {
			@Override
			public void onLocationResult(MFLocationService.LocationResult result) {
				try {
					// The "%.6f" format rounds to six decimals, so 121.4737 becomes "121.473700".
					longitude = String.format("%.6f", result.getLngitude());
					latitude = String.format("%.6f", result.getLatitude());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
    }
}
