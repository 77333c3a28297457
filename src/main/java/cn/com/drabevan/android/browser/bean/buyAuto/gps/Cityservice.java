/*
 * Finds a city id for a city name in the local Citys table, using a lazily created singleton that
 * keeps the CitysDao from GreenDao.getDaoSession. findCityCodeByCityName prefers an exact FullName
 * match, then a substring LIKE match, and returns "1" for an empty name or when nothing matches.
 */
package cn.com.drabevan.android.browser.bean.buyAuto.gps;

import android.content.Context;
import android.text.TextUtils;

import cn.com.drabevan.android.browser.bean.Citys;
import cn.com.drabevan.android.browser.bean.CitysDao;
import cn.com.drabevan.android.browser.bean.DaoSession;
import cn.com.drabevan.android.browser.bean.GreenDao;

import java.util.List;

/**
 * 根据cityname取得cityid
 */
public class Cityservice {
	private CitysDao citysDao;
	private static Cityservice cityservice;
	private static DaoSession daoSession;

	private Cityservice(CitysDao citysDao) {
		this.citysDao = citysDao;
	}

	/**
	 * Only the first call's Context builds the session; later calls return the same instance
	 * whatever Context they pass.
	 */
	public static Cityservice getSerevice(Context mContext) {
		if (cityservice == null) {
			daoSession = GreenDao.getDaoSession(mContext);
			cityservice = new Cityservice(daoSession.getCitysDao());
		}
		return cityservice;
	}

	public String findCityCodeByCityName(String cityname) {
		if (TextUtils.isEmpty(cityname)) {
			cityname = "1";
		} else {
			// Both queries run before the choice is made; the exact-match list wins, and in each
			// list the first row's id is used.
			List<Citys> list1 = citysDao
					.queryBuilder()
					.where(cn.com.drabevan.android.browser.bean.CitysDao.Properties.FullName
							.eq(cityname)).list();

			String likepattern = "%" + cityname + "%";
			List<Citys> list = citysDao
					.queryBuilder()
					.where(cn.com.drabevan.android.browser.bean.CitysDao.Properties.FullName
							.like(likepattern)).list();
			if (list1.size() > 0) {
				Citys city = list1.get(0);
				cityname = city.getCityId();
			} else if (list.size() > 0) {
				Citys city = list.get(0);
				cityname = city.getCityId();
			} else {
				cityname = "1";
			}

		}
		return cityname;
	}
}
