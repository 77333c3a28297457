/*
 * Runs a single Baidu location request. startLocation builds a fresh service for each call, and
 * init configures a LocationClient for GPS, full address and bd09ll coordinates, then starts it.
 * The first non-null fix is copied into a LocationResult, its coordinates and a success flag are
 * written into the shared Env fields, the caller's listener is notified, and the client is
 * stopped. If the client already reports being started, the flag is cleared and the listener gets
 * null instead.
 */
package cn.com.drabevan.android.browser.module.locationcity;

import android.content.Context;
import android.util.Log;

import cn.com.drabevan.android.common.config.Env;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class FentaRaLocationService
{
	/**
	 * Created in init and kept in a field so the callback can stop it after the first fix.
	 */
	private LocationClient mLocationClient;

	/**
	 * Does nothing, and never calls the listener, when context is null. Each call creates its own
	 * service and client, so overlapping calls run independent requests.
	 */
	public static void startLocation(Context context, LocationSuccessListener locationSuccessListener)
	{
		if(context!=null)
		{
			FentaRaLocationService fentaRaLocationService = new FentaRaLocationService();
			fentaRaLocationService.init(context, locationSuccessListener);
		}
	}
	
	private final String TAG = "FentaRaLocationService";
	
	/**
	 * 设置定位参数
	 * @param context
	 */
	private void init(Context context,final LocationSuccessListener locationSuccessListener)
	{
		mLocationClient = new LocationClient(context);
		LocationClientOption locOption = new LocationClientOption();

		locOption.setOpenGps(true); // 是否打开GPS 
		locOption.setAddrType("all");// 返回的定位结果包含地址信息
		locOption.setCoorType("bd09ll"); // 设置返回值的坐标类型。百度GPS: bd09ll
		mLocationClient.setLocOption(locOption);
		mLocationClient.registerLocationListener(new BDLocationListener()
		{
			@Override
			public void onReceiveLocation(BDLocation bdLocation)
			{
				// A null fix is ignored: no fields change, the listener is not called and the
				// client keeps running.
				if(bdLocation!=null)
				{
					LocationResult location = new LocationResult();
					location
					.setProvince(bdLocation.getProvince())
					.setCity(bdLocation.getCity())
					.setDistrict(bdLocation.getDistrict())
					.setAddress(bdLocation.getAddrStr())
					.setStreet(bdLocation.getStreet())
					.setStreetNum(bdLocation.getStreetNumber())
					.setTime(bdLocation.getTime())
					.setCityCode(bdLocation.getCityCode())
					.setLatitude(bdLocation.getLatitude())
					.setLngitude(bdLocation.getLongitude())
					;
					
					// Coordinates are narrowed from double to float for the shared Env fields,
					// while the LocationResult passed to the listener keeps the double values.
					Env.lat=(float)location.getLatitude();
					Env.lng=(float)location.getLngitude();
					Env.isLocationSuccess=true;
					
					if(locationSuccessListener!=null)
					{
						locationSuccessListener.onLocationResult(location);
					}
					
					// Stopping after the first delivered fix keeps the request to a single result.
					if(mLocationClient!=null)
					{
						mLocationClient.stop();
					}
				}
			}
		});

		// mLocationClient was just assigned, so the null check always passes here and the branch
		// is chosen by isStarted alone.
		if (null != mLocationClient && !mLocationClient.isStarted())
		{
			mLocationClient.requestLocation();
			mLocationClient.start();
		}
		else
		{
			// On this path the listener receives null, so implementations must handle a null
			// result.
			Log.v(TAG, "定位失败！");
			Env.isLocationSuccess=false;
			if(locationSuccessListener!=null)
			{
				locationSuccessListener.onLocationResult(null);
			}
			return;
		}
	}

	public interface LocationSuccessListener
	{
		void onLocationResult(LocationResult result);
	}

	/**
	 * Non-static inner class, so each instance holds a reference to the enclosing service. Its
	 * setters return this, which is what lets the callback fill it in one chain.
	 */
	public class LocationResult
	{
		private String province;
		private String city;
		private String district;
		private String address;
		private String street;
		private String streetNum;
		private String time;
		private String cityCode;
		private double latitude;
		private double lngitude;

		public String getProvince()
		{
			return province;
		}

		public LocationResult setProvince(String province)
		{
			this.province = province;
			return this;
		}

		public String getCity()
		{
			return city;
		}
		
		public LocationResult setCity(String city)
		{
			this.city = city;
			return this;
		}

		public String getDistrict()
		{
			return district;
		}
		
		public LocationResult setDistrict(String district)
		{
			this.district = district;
			return this;
		}

		public String getAddress()
		{
			return address;
		}
		
		public LocationResult setAddress(String address)
		{
			this.address = address;
			return this;
		}

		public String getStreet()
		{
			return street;
		}
		
		public LocationResult setStreet(String street)
		{
			this.street = street;
			return this;
		}

		public String getStreetNum()
		{
			return streetNum;
		}
		
		public LocationResult setStreetNum(String streetNum)
		{
			this.streetNum = streetNum;
			return this;
		}

		public String getTime()
		{
			return time;
		}
		
		public LocationResult setTime(String time)
		{
			this.time = time;
			return this;
		}

		public String getCityCode()
		{
			return cityCode;
		}

		public LocationResult setCityCode(String cityCode)
		{
			this.cityCode = cityCode;
			return this;
		}

		public double getLatitude()
		{
			return latitude;
		}
		
		public LocationResult setLatitude(double latitude)
		{
			this.latitude = latitude;
			return this;
		}
		
		public double getLngitude()
		{
			return lngitude;
		}
		
		public LocationResult setLngitude(double lngitude)
		{
			this.lngitude = lngitude;
			return this;
		}
	}

}
