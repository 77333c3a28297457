/*
 * Asks the Baidu location SDK for a single position fix and passes the resulting address and
 * coordinates to a caller's listener. startLocation builds a new service for each call and starts
 * a LocationClient configured for GPS, full address data and bd09ll coordinates. The registered
 * listener copies the BDLocation fields into a LocationResult, calls the caller back, and then
 * stops the client, so only one result is delivered. Errors during setup or result handling are
 * caught and printed rather than passed to the caller.
 */
package com.velrelin.android.basic;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class MFLocationService {
    private LocationClient mLocationClient;
    private final String TAG = "FentaRaLocationService";

    public interface LocationSuccessListener {
        void onLocationResult(LocationResult result);
    }

    /**
     * An inner (non-static) class, so it is built through a service instance, as the listener
     * below does. Each setter returns this, so the values can be set in one chained call.
     */
    public class LocationResult {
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

        public String getProvince() {
            return province;
        }

        public LocationResult setProvince(String province) {
            this.province = province;
            return this;
        }

        public String getCity() {
            return city;
        }

        public LocationResult setCity(String city) {
            this.city = city;
            return this;
        }

        public String getDistrict() {
            return district;
        }

        public LocationResult setDistrict(String district) {
            this.district = district;
            return this;
        }

        public String getAddress() {
            return address;
        }

        public LocationResult setAddress(String address) {
            this.address = address;
            return this;
        }

        public String getStreet() {
            return street;
        }

        public LocationResult setStreet(String street) {
            this.street = street;
            return this;
        }

        public String getStreetNum() {
            return streetNum;
        }

        public LocationResult setStreetNum(String streetNum) {
            this.streetNum = streetNum;
            return this;
        }

        public String getTime() {
            return time;
        }

        public LocationResult setTime(String time) {
            this.time = time;
            return this;
        }

        public String getCityCode() {
            return cityCode;
        }

        public LocationResult setCityCode(String cityCode) {
            this.cityCode = cityCode;
            return this;
        }

        public double getLatitude() {
            return latitude;
        }

        public LocationResult setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public double getLngitude() {
            return lngitude;
        }

        public LocationResult setLngitude(double lngitude) {
            this.lngitude = lngitude;
            return this;
        }
    }


    public static void startLocation(Context context, final LocationSuccessListener successListener) {
        // A null context does nothing and calls nothing back.
        if (null != context) {
            try {
                MFLocationService service = new MFLocationService();
                // The application context is passed so that the client does not keep a reference
                // to the caller's own context.
                service.init(context.getApplicationContext(), successListener);
            } catch (IllegalArgumentException i) {
                i.printStackTrace();
                Log.e("ly", "baidu IllegalArgumentException ! ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void init(Context context, final LocationSuccessListener successListener) {
        mLocationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);        // 是否打开GPS
        // "all" is needed for the address fields (province, city, street and so on) to be filled
        // in the result.
        option.setAddrType("all");        // 要获取详细地址信息,需要设置
        option.setCoorType("bd09ll");    // 设置返回的定位结果坐标系
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null location is skipped without calling back or stopping the client, so the
                // client keeps running until a non-null result arrives.
                if (location != null) {
                    try {
                        LocationResult result = new LocationResult();
                        result.setProvince(location.getProvince())
                                .setCity(location.getCity())
                                .setDistrict(location.getDistrict())
                                .setAddress(location.getAddrStr())
                                .setStreet(location.getStreet())
                                .setStreetNum(location.getStreetNumber())
                                .setTime(location.getTime())
                                .setCityCode(location.getCityCode())
                                .setLatitude(location.getLatitude())
                                .setLngitude(location.getLongitude());

                        if (successListener != null) {
                            successListener.onLocationResult(result);
                        }
                        // 只定位一次，拿到结果后停止
                        if (mLocationClient != null) {
                            // Stopped only after the callback returns. If the callback throws, the
                            // catch below runs and this stop is skipped.
                            mLocationClient.stop();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // requestLocation is called before start on the newly built client. If the client was
        // already started, only a log line is written and no location is requested.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
            mLocationClient.start();
        } else {
            Log.v(TAG, "定位失败！");
        }
    }
}
