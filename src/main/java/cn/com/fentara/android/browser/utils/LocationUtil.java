/*
 * Starts a location request. When the result carries a city name, it looks up that city's code,
 * saves the city and code as the current city, and stores latitude and longitude in Env.
 */
package cn.com.fentara.android.browser.utils;

import android.app.Activity;

import cn.com.drabevan.android.browser.bean.buyAuto.gps.Cityservice;
import cn.com.drabevan.android.browser.module.locationcity.FentaRaLocationService;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.common.config.Env;

/**
 * @Description: 定位当前城市的工具类
 */
public class LocationUtil {

    public static void location(final Activity activity) {
        FentaRaLocationService.startLocation(activity,
                new FentaRaLocationService.LocationSuccessListener() {
                    @Override
                    public void onLocationResult(FentaRaLocationService.LocationResult result) {
                        // A null result or a null city leaves the saved city and coordinates
                        // unchanged.
                        if (result != null) {
                            String city = result.getCity();
                            if (city != null) {
                                Cityservice service = Cityservice.getSerevice(activity);
                                // The code is looked up by the city name exactly as returned by
                                // the location service.
                                String ccode = service.findCityCodeByCityName(city);
                                SelectedConfig.setCurCity(activity, city, ccode);
                                // The coordinates are narrowed to float when stored in Env.
                                Env.lat = (float) result.getLatitude();
                                Env.lng = (float) result.getLngitude();
                            }
                        }
                    }
                });
    }
}
