/*
 * Stores and reads the app's local car data through a ContentResolver: subscribed car models and
 * car series, models chosen for comparison, searched-series history, discount news, clicked
 * discount ids, loan calculator history and price-query history. For most tables a private reader
 * turns a cursor row into a bean, and a private builder turns a bean into ContentValues. The
 * public methods usually run an existence query first, then an update or an insert, and report the
 * outcome as an int code or a boolean. Nearly all of them catch exceptions and fall back to a
 * neutral result such as 0, false, null or an empty list. Changes to subscriptions and to
 * calculator history set the static MycarlibActivity.isSubsChanged flag, which is shared state
 * read outside this class.
 */
package cn.com.drabevan.android.browser.databases;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CalcHistoryItemBean;
import cn.com.drabevan.android.browser.bean.CarMarket;
import cn.com.drabevan.android.browser.bean.SearchCarSeriesBean;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.bean.SubscribeCarSeries;
import cn.com.drabevan.android.browser.module.carlib.mycarlib.MycarlibActivity;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.ToastUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * One shared instance does the work: every query and write goes through the ContentResolver taken
 * from the context passed to the first getInstance call.
 */
public class InfoSubsDBManager {

    private static final String TAG = InfoSubsDBManager.class.getSimpleName();

    /**
     * Created lazily by the first getInstance call and reused after that.
     */
    private static InfoSubsDBManager instance = null;
    /**
     * Context from the first getInstance call; it supplies the resolver and is the context every
     * toast here is shown with.
     */
    private Context mContext = null;
    private ContentResolver mResolver = null;

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private InfoSubsDBManager(Context context) {
        this.mContext = context;
        mResolver = mContext.getContentResolver();
    }

    /**
     * Builds the instance only while none exists, so the context passed on any later call is
     * ignored and the first one stays in use.
     */
    public static InfoSubsDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new InfoSubsDBManager(context);
        }
        return instance;
    }

    /**
     * get cursor SubscribeCarModel bean
     * @param cursor
     * @return
     */
    private SubscribeCarModel getSubModelCursor(Cursor cursor) {
        // Reads the current cursor row into a new bean, looking up each column by name. If a
        // column is missing or unreadable, the exception is caught and the bean keeps only the
        // fields set before the failure.
        SubscribeCarModel bean = new SubscribeCarModel();
        try {
            bean.setBrandId(cursor.getLong(cursor.getColumnIndex("brandId")));
            bean.setBrandName(cursor.getString(cursor.getColumnIndex("brandName")));
            bean.setCarModelId(cursor.getLong(cursor.getColumnIndex("carModelId")));
            bean.setCarModelName(cursor.getString(cursor.getColumnIndex("carModelName")));
            bean.setCarSeriesId(cursor.getLong(cursor.getColumnIndex("carSeriesId")));
            bean.setCarSeriesName(cursor.getString(cursor.getColumnIndex("carSeriesName")));
            bean.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
            bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
            bean.setKind(cursor.getString(cursor.getColumnIndex("kind")));
            bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            bean.setConfig(cursor.getString(cursor.getColumnIndex("config")));
            bean.setSection(cursor.getString(cursor.getColumnIndex("section")));
            bean.setPrice(cursor.getString(cursor.getColumnIndex("price")));
            bean.setPriceRange(cursor.getString(cursor.getColumnIndex("priceRange")));
            bean.setMinPrice(cursor.getString(cursor.getColumnIndex("minPrice")));
            bean.setMaxPrice(cursor.getString(cursor.getColumnIndex("maxPrice")));
            bean.setVendorPrice(cursor.getString(cursor.getColumnIndex("vendorPrice")));
            // isAddVs is written as the text "1" or "0" and read back with getInt, so only a
            // stored 1 gives true.
            bean.setAddVs(cursor.getInt(cursor.getColumnIndex("isAddVs")) == 1);
        } catch (Exception e) {
            // The partly filled bean is still returned instead of null, so callers of this reader
            // never get null.
            Logs.e(TAG, "getSubModelCursor Exception " + e.toString());
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * get cursor SearchCarSeriesBean bean
     * @param cursor
     * @return
     */
    private SearchCarSeriesBean getsearchCarSeriesCursor(Cursor cursor) {
        // Maps a search-history row to a bean: the series id comes from serialId and the display
        // name from the carSeriesName column. A failure partway leaves the later fields at their
        // defaults.
        SearchCarSeriesBean bean = new SearchCarSeriesBean();
        try {
            bean.setSerialId(cursor.getLong(cursor.getColumnIndex("serialId")));
            bean.setKind(cursor.getString(cursor.getColumnIndex("kind")));
            bean.setMaxPrice(cursor.getString(cursor.getColumnIndex("maxPrice")));
            bean.setMinPrice(cursor.getString(cursor.getColumnIndex("minPrice")));
            bean.setName(cursor.getString(cursor.getColumnIndex("carSeriesName")));
            bean.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
            bean.setPrice(cursor.getString(cursor.getColumnIndex("price")));
            bean.setPriceRange(cursor.getString(cursor.getColumnIndex("priceRange")));
            bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            // updateTime holds the millisecond stamp written by getSearchCarSeries on each insert
            // or update.
            bean.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
        } catch (Exception e) {
            Logs.e(TAG, "getSubModelCursor Exception " + e.toString());
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * get cursor SubscribeCarSeries bean
     * @param cursor
     * @return
     */
    private SubscribeCarSeries getSubSeriesCursor(Cursor cursor) {
        // Reader for a subscribed-series row. Unlike the model reader it has no model id, config,
        // vendorPrice or flag column.
        SubscribeCarSeries bean = new SubscribeCarSeries();
        try {
            bean.setBrandId(cursor.getLong(cursor.getColumnIndex("brandId")));
            bean.setBrandName(cursor.getString(cursor.getColumnIndex("brandName")));
            bean.setCarSeriesId(cursor.getLong(cursor.getColumnIndex("carSeriesId")));
            bean.setCarSeriesName(cursor.getString(cursor.getColumnIndex("carSeriesName")));
            bean.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
            bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
            bean.setKind(cursor.getString(cursor.getColumnIndex("kind")));
            bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            bean.setSection(cursor.getString(cursor.getColumnIndex("section")));
            bean.setPrice(cursor.getString(cursor.getColumnIndex("price")));
            bean.setPriceRange(cursor.getString(cursor.getColumnIndex("priceRange")));
            bean.setMinPrice(cursor.getString(cursor.getColumnIndex("minPrice")));
            bean.setMaxPrice(cursor.getString(cursor.getColumnIndex("maxPrice")));
        } catch (Exception e) {
            Logs.e(TAG, "getSubSeriesCursor Exception " + e.toString());
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * get cursor CarModelContrast bean
     * @param cursor
     * @return
     */
    private SubscribeCarModel getModelConstrslCursor(Cursor cursor) {
        // Reader for a comparison-table row. It matches getSubModelCursor except that its flag
        // comes from isSelected instead of isAddVs.
        SubscribeCarModel bean = new SubscribeCarModel();
        try {
            bean.setBrandId(cursor.getLong(cursor.getColumnIndex("brandId")));
            bean.setBrandName(cursor.getString(cursor.getColumnIndex("brandName")));
            bean.setCarModelId(cursor.getLong(cursor.getColumnIndex("carModelId")));
            bean.setCarModelName(cursor.getString(cursor.getColumnIndex("carModelName")));
            bean.setCarSeriesId(cursor.getLong(cursor.getColumnIndex("carSeriesId")));
            bean.setCarSeriesName(cursor.getString(cursor.getColumnIndex("carSeriesName")));
            bean.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
            bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
            bean.setKind(cursor.getString(cursor.getColumnIndex("kind")));
            bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            bean.setConfig(cursor.getString(cursor.getColumnIndex("config")));
            bean.setSection(cursor.getString(cursor.getColumnIndex("section")));
            bean.setPrice(cursor.getString(cursor.getColumnIndex("price")));
            bean.setPriceRange(cursor.getString(cursor.getColumnIndex("priceRange")));
            bean.setMinPrice(cursor.getString(cursor.getColumnIndex("minPrice")));
            bean.setMaxPrice(cursor.getString(cursor.getColumnIndex("maxPrice")));
            bean.setVendorPrice(cursor.getString(cursor.getColumnIndex("vendorPrice")));
            // A stored "1" marks the model as chosen for comparison; any other value gives false.
            bean.setSelected(cursor.getInt(cursor.getColumnIndex("isSelected")) == 1);
        } catch (Exception e) {
            Logs.e(TAG, "getModelConstrslCursor Exception " + e.toString());
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 获取SubscribeCarModel bean 内容值
     * @param bean
     * @return
     */
    private ContentValues getSubModelContentValues(SubscribeCarModel bean) {
        // Builds the column values for the subscribed-model table from the bean. With a null bean
        // the first put throws, the error is logged, and an empty ContentValues is returned
        // instead of null.
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("brandId", bean.getBrandId());
            values.put("brandName", bean.getBrandName());
            values.put("carModelId", bean.getCarModelId());
            values.put("carModelName", bean.getCarModelName());
            values.put("carSeriesId", bean.getCarSeriesId());
            values.put("carSeriesName", bean.getCarSeriesName());
            values.put("logo", bean.getLogo());
            values.put("status", bean.getStatus());
            values.put("kind", bean.getKind());
            values.put("title", bean.getTitle());
            values.put("config", bean.getConfig());
            values.put("section", bean.getSection());
            values.put("price", bean.getPrice());
            values.put("priceRange", bean.getPriceRange());
            values.put("minPrice", bean.getMinPrice());
            values.put("maxPrice", bean.getMaxPrice());
            values.put("vendorPrice", bean.getVendorPrice());
            // Written as text "1"/"0" so that the getInt read in getSubModelCursor yields 1 or 0.
            values.put("isAddVs", bean.isAddVs() ? "1" : "0");
            // The stamp is always the current time, so every update or insert that uses these
            // values refreshes updateTime.
            values.put("updateTime", System.currentTimeMillis());
        } catch (Exception e) {
            Logs.e(TAG, "getSubModelContentValues Exception " + e.toString());
            e.printStackTrace();
        }
        return values;
    }

    /**
     * 获取SearchCarSeriesBean bean 内容值
     * @param bean
     * @return
     */
    private ContentValues getSearchCarSeries(SearchCarSeriesBean bean) {
        // Values for the search-history table. The bean's name goes into carSeriesName, and each
        // call stamps updateTime with the current time.
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("serialId", bean.getSerialId());
            values.put("carSeriesName", bean.getName());
            values.put("kind", bean.getKind());
            values.put("updateTime", System.currentTimeMillis());
            values.put("title", bean.getTitle());
            values.put("maxPrice", bean.getMaxPrice());
            values.put("minPrice", bean.getMinPrice());
            values.put("photo", bean.getPhoto());
            values.put("price", bean.getPrice());
            values.put("priceRange", bean.getPriceRange());
        } catch (Exception e) {
            Logs.e(TAG, "getSubModelContentValues Exception " + e.toString());
            e.printStackTrace();
        }
        return values;
    }

    /**
     * 获取SubscribeCarSeries bean 内容值
     * @param bean
     * @return
     */
    private ContentValues getSubSeriesContentValues(SubscribeCarSeries bean) {
        // Values for the subscribed-series table: the series counterpart of
        // getSubModelContentValues, without the model fields or a flag.
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("brandId", bean.getBrandId());
            values.put("brandName", bean.getBrandName());
            values.put("carSeriesId", bean.getCarSeriesId());
            values.put("carSeriesName", bean.getCarSeriesName());
            values.put("logo", bean.getLogo());
            values.put("status", bean.getStatus());
            values.put("kind", bean.getKind());
            values.put("title", bean.getTitle());
            values.put("section", bean.getSection());
            values.put("price", bean.getPrice());
            values.put("priceRange", bean.getPriceRange());
            values.put("minPrice", bean.getMinPrice());
            values.put("maxPrice", bean.getMaxPrice());
            values.put("updateTime", System.currentTimeMillis());
        } catch (Exception e) {
            Logs.e(TAG, "getSubSeriesContentValues Exception " + e.toString());
            e.printStackTrace();
        }
        return values;
    }

    /**
     * 获取 CarModelContrast bean 内容值
     * @param bean
     * @return
     */
    private ContentValues getModelContrastContentValues(SubscribeCarModel bean) {
        // Values for the comparison table. They are the same as the subscribed-model values except
        // that the flag written is isSelected, again as "1" or "0".
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("brandId", bean.getBrandId());
            values.put("brandName", bean.getBrandName());
            values.put("carModelId", bean.getCarModelId());
            values.put("carModelName", bean.getCarModelName());
            values.put("carSeriesId", bean.getCarSeriesId());
            values.put("carSeriesName", bean.getCarSeriesName());
            values.put("logo", bean.getLogo());
            values.put("status", bean.getStatus());
            values.put("kind", bean.getKind());
            values.put("title", bean.getTitle());
            values.put("config", bean.getConfig());
            values.put("section", bean.getSection());
            values.put("price", bean.getPrice());
            values.put("priceRange", bean.getPriceRange());
            values.put("minPrice", bean.getMinPrice());
            values.put("maxPrice", bean.getMaxPrice());
            values.put("vendorPrice", bean.getVendorPrice());
            values.put("isSelected", bean.isSelected() ? "1" : "0");
            values.put("updateTime", System.currentTimeMillis());
        } catch (Exception e) {
            Logs.e(TAG, "getModelContrastContentValues Exception " + e.toString());
            e.printStackTrace();
        }
        return values;
    }

    /**
     * 更新已收藏车型信息
     * @param bean
     * @param type
     * @return
     */
    public int updateSubsCarModel(SubscribeCarModel bean, int type) {
        // Rewrites an existing subscribed model from its own stored row, not from the caller's
        // bean, so only isAddVs and updateTime can change. Returns 1 when a row for the carModelId
        // existed, and 0 for a null bean, an absent row or an exception.
        Logs.d(TAG, "updateSubCarModel bean = " + bean);
        int code = 0;
        try {
            if (bean != null) {
                SubscribeCarModel dbBean = isSubCarModelExist(bean);
                if (dbBean != null) {
                    // Starting from the stored row keeps every other stored field as it was; the
                    // builder also stamps a fresh updateTime.
                    ContentValues values = getSubModelContentValues(dbBean);

                    // The caller's flag is applied first, and the type 0 branch below overrides it
                    // with the stored one. Example: stored true, caller false, type 0 leaves "1";
                    // type 1 writes "0".
                    values.put("isAddVs", bean.isAddVs() ? "1" : "0");
                    Logs.d(TAG, "\u5df2\u5b58\u5728 update");
                    if (type == 0) {
                        values.put("isAddVs", dbBean.isAddVs() ? "1" : "0");
                    }
                    String where = "carModelId= ?";
                    String whereValue[] = {
                        "" + bean.getCarModelId()
                    };
                    // Rows are matched on carModelId through a bound argument; the count of
                    // changed rows is only logged.
                    int rowId = mResolver.update(InfoAutoDB.SubsCarModelTB.CONTENT_URI, values, where, whereValue);
                    Logs.d(TAG, "update rowId = " + rowId);
                    code = 1;
                    // Raises the shared flag that marks the subscription data as changed.
                    MycarlibActivity.isSubsChanged = true;
                }
            }
        } catch (Exception e) {
            Logs.e(TAG, "updateSubCarModel exception = " + e.toString());
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 仅更新是否参与车型对比
     * @param id
     * @param isAdd
     * @return
     */
    public int updateSubsCarModel(String id, boolean isAdd) {
        // Changes only isAddVs for the given model id, leaving the other columns and updateTime as
        // stored. Returns 1 whenever the update call does not throw, even when no row has that id.
        Logs.d(TAG, "updateSubCarModel bean = " + id);
        int code = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("isAddVs", isAdd ? "1" : "0");

            Logs.d(TAG, "\u5df2\u5b58\u5728 update");
            String where = "carModelId= ?";
            // The id is passed as a bound selection argument instead of being concatenated into
            // the SQL text.
            String whereValue[] = {
                id
            };
            int rowId = mResolver.update(InfoAutoDB.SubsCarModelTB.CONTENT_URI, values, where, whereValue);
            Logs.d(TAG, "update rowId = " + rowId);
            code = 1;
            MycarlibActivity.isSubsChanged = true;

        } catch (Exception e) {
            Logs.e(TAG, "updateSubCarModel exception = " + e.toString());
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 新增或更新已收藏车型信息
     * @param bean
     * @param type 是否参加车型对比 0不修改 1修改
     * @param isNeedNote 是否提示
     * @return
     */
    public int updateSubsCarModel(SubscribeCarModel bean, int type, boolean isNeedNote) {
        // Adds or refreshes a subscribed model and returns a code: 1 for an update, 2 for an
        // insert, 3 when the limit of 20 subscribed models blocks the insert, and 0 for a null
        // bean or an exception. isNeedNote decides whether each outcome also shows a toast.
        Logs.d(TAG, "updateSubCarModel bean = " + bean);
        int code = 0;
        try {
            if (bean != null) {

                // Syncs the bean's isAddVs with the comparison table before saving. Example: if
                // the model is in comparison and type is 0, the flag becomes true; if it is in
                // comparison and type is 1, the caller's value is kept; if it is not in
                // comparison, the flag becomes false whatever the type.
                if (isCarModelContrastExist(bean.getCarModelId() + "")) {
                    if (type != 1) {
                        bean.setAddVs(true);
                    }
                } else {
                    bean.setAddVs(false);
                }
                // The values are built after the flag is adjusted, so they already carry the final
                // isAddVs.
                ContentValues values = getSubModelContentValues(bean);

                SubscribeCarModel dbBean = isSubCarModelExist(bean);
                if (dbBean != null) {
                    Logs.d(TAG, "\u5df2\u5b58\u5728 update");
                    // For type 1 this puts the same value the values already hold, so both types
                    // store the adjusted flag.
                    if (type == 1) {
                        Log.v("hjz", bean.isAddVs() ? "1" : "0");
                        values.put("isAddVs", bean.isAddVs() ? "1" : "0");
                    }
                    String where = "carModelId= ?";
                    String whereValue[] = {
                        "" + bean.getCarModelId()
                    };
                    int rowId = mResolver.update(InfoAutoDB.SubsCarModelTB.CONTENT_URI, values, where, whereValue);
                    Logs.d(TAG, "update rowId = " + rowId);
                    if (isNeedNote) {
                        // The toast shown here differs from the one shown after an insert, so the
                        // user can tell the two outcomes apart.
                        Toast.makeText(mContext, R.string.carmodel_subscribed_txt, Toast.LENGTH_SHORT).show();
                    }
                    code = 1;
                    MycarlibActivity.isSubsChanged = true;
                } else {
                    Logs.d(TAG, "\u4e0d\u5b58\u5728 insert");
                    // Inserts go ahead only while fewer than 20 models are stored. With 20 or
                    // more, nothing is written and the method returns 3. Updates to existing rows
                    // are never limited by this count.
                    if (getSubsCarModelSize() < 20) {
                        Uri uri = mResolver.insert(InfoAutoDB.SubsCarModelTB.CONTENT_URI, values);
                        if (isNeedNote) {
                            Toast.makeText(mContext, R.string.carmodel_subs_done_txt, Toast.LENGTH_SHORT).show();
                        }
                        if (uri != null) {
                            // The second path segment of the returned row URI is logged as the new
                            // row id.
                            Logs.d(TAG, "insert rowId = " + uri.getPathSegments().get(1));
                        }
                        code = 2;
                        MycarlibActivity.isSubsChanged = true;

                    } else {
                        if (isNeedNote) {
                            Toast.makeText(mContext, R.string.carmodel_subs_failure_txt, Toast.LENGTH_SHORT).show();
                        }
                        code = 3;
                    }
                }
            }
        } catch (Exception e) {
            Logs.e(TAG, "updateSubCarModel exception = " + e.toString());
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 更新车型最低价
     * @param bean 
     * @param type
     * @return
     */
    public int updateMinPriceSubsCarModel(SubscribeCarModel bean, int type) {
        // Writes the whole bean, not just minPrice, over the row with the same carModelId, and
        // refreshes updateTime. type is never read. Returns 1 whenever the update does not throw,
        // even if no row matched, and 0 for a null bean.
        Logs.d(TAG, "updateSubCarModel bean = " + bean);
        int code = 0;
        try {
            if (bean != null) {
                ContentValues values = getSubModelContentValues(bean);
                // minPrice is already in the values from the builder; this put writes the same
                // value again.
                values.put("minPrice", bean.getMinPrice());
                String where = "carModelId= ?";
                String whereValue[] = {
                    "" + bean.getCarModelId()
                };
                int rowId = mResolver.update(InfoAutoDB.SubsCarModelTB.CONTENT_URI, values, where, whereValue);
                Logs.d(TAG, "update rowId = " + rowId);
                code = 1;
                MycarlibActivity.isSubsChanged = true;
            }
        } catch (Exception e) {
            Logs.e(TAG, "updateSubCarModel exception = " + e.toString());
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 新增或更新搜索过的车系
     * @param bean
     * @return
     */
    public int updateSearchCarSeriesBean(SearchCarSeriesBean bean) {
        // Upsert keyed by serialId. Returns 1 after updating an existing history entry, 2 after
        // inserting a new one, and 0 for a null bean or an exception. Unlike subscriptions, this
        // path has no size cap and shows no toast.
        int code = 0;
        try {
            if (bean != null) {
                ContentValues values = getSearchCarSeries(bean);
                SearchCarSeriesBean dbBean = isSearchCarSeriesExist(bean);
                if (dbBean != null) {
                    // The builder has already set updateTime, so this put only replaces it with a
                    // slightly later time.
                    values.put("updateTime", System.currentTimeMillis());
                    String where = "serialId= ?";
                    String whereValue[] = {"" + bean.getSerialId()};
                    mResolver.update(InfoAutoDB.SearchCarSeriesHistoryTB.CONTENT_URI, values, where, whereValue);
                    code = 1;
                } else {
                    mResolver.insert(InfoAutoDB.SearchCarSeriesHistoryTB.CONTENT_URI, values);
                    code = 2;
                }
            }
        } catch (Exception e) {
            Logs.e(TAG, "updateSubCarModel exception = " + e.toString());
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 更新已收藏 车系
     * @param bean
     * @return
     */
    public int updateSubsCarSeries(SubscribeCarSeries bean) {
        // Series counterpart of the model upsert, and its toasts are always shown. Returns 1 when
        // the series was already stored and its row was refreshed, 2 after an insert, 3 when 20
        // series are already stored, and 0 for a null bean or an exception.
        Logs.d(TAG, "updateSubCarSeries bean = " + bean);
        int code = 0;
        try {
            if (bean != null) {
                ContentValues values = getSubSeriesContentValues(bean);
                if (isSubCarSeriesExist(bean)) {
                    Logs.d(TAG, "\u5df2\u5b58\u5728 update");
                    String where = "carSeriesId= ?";
                    String whereValue[] = {
                        "" + bean.getCarSeriesId()
                    };
                    int rowId = mResolver.update(InfoAutoDB.SubsCarSeriesTB.CONTENT_URI, values, where, whereValue);
                    Logs.d(TAG, "update rowId = " + rowId);
                    Toast.makeText(mContext, R.string.carseries_subscribed_txt,
                            Toast.LENGTH_SHORT).show();
                    code = 1;
                    MycarlibActivity.isSubsChanged = true;

                } else {
                    Logs.d(TAG, "\u4e0d\u5b58\u5728 insert");
                    // The same cap of 20 as for models, counted over all subscribed series rows.
                    if (getSubsCarSeriesSize() < 20) {
                        Uri uri = mResolver.insert(InfoAutoDB.SubsCarSeriesTB.CONTENT_URI, values);
                        Toast.makeText(mContext, R.string.carseries_subs_done_txt, Toast.LENGTH_SHORT)
                                .show();
                        if (uri != null) {
                            Logs.d(TAG, "insert rowId = " + uri.getPathSegments().get(1));
                        }
                        code = 2;
                        MycarlibActivity.isSubsChanged = true;

                    } else {
                        Toast.makeText(mContext, R.string.carseries_subs_failure_txt, Toast.LENGTH_SHORT)
                                .show();
                        code = 3;
                    }
                }
            }
        } catch (Exception e) {
            Logs.e(TAG, "updateSubCarSeries exception = " + e.toString());
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 新增或更新要对比的车型信息
     * @param bean
     * @param type 0保留数据库中的选中状态
     * @param isNeedNote 是否提示
     * @return
     */
    public int updateCarModelContrast(SubscribeCarModel bean, int type, boolean isNeedNote) {
        // Adds or refreshes a model in the comparison table. Returns 1 for an update, 2 for an
        // insert, 3 when the count check fails, and 0 for a null bean or an exception. Toasts
        // appear only when isNeedNote is true.
        Logs.d(TAG, "updateCarModelContrast bean = " + bean);
        int code = 0;
        try {
            if (bean != null) {
                ContentValues values = getModelContrastContentValues(bean);
                SubscribeCarModel dbBean = isCarModelContrastExist(bean);
                Logs.d(TAG, "dbBean = " + dbBean);
                if (dbBean != null) {
                    Logs.d(TAG, "\u5df2\u5b58\u5728 update");
                    // With type 0 the stored selection wins over the caller's. Example: stored
                    // isSelected "1" and caller unselected: type 0 keeps "1", type 1 writes "0".
                    if (type == 0) {
                        Logs.d(TAG, "\u4fdd\u7559\u6570\u636e\u5e93\u662f\u5426\u9009\u62e9\u72b6\u6001");
                        values.put("isSelected", dbBean.isSelected() ? "1" : "0");
                    }
                    String where = "carModelId= ?";
                    String whereValue[] = {
                        "" + bean.getCarModelId()
                    };
                    int rowId = mResolver.update(InfoAutoDB.CarModelContrastTB.CONTENT_URI, values, where, whereValue);
                    Logs.d(TAG, "update rowId = " + rowId);
                    if (isNeedNote) {
                        Toast.makeText(mContext, R.string.carmodel_added_txt,
                                Toast.LENGTH_SHORT).show();
                    }
                    code = 1;
                } else {
                    Logs.d(TAG, "\u4e0d\u5b58\u5728 insert");
                    // The row count is compared with Integer.MAX_VALUE, so code 3 and the failure
                    // toast come only once the count reaches the int maximum.
                    if (getCarModelContrastSize() < Integer.MAX_VALUE) {
                        Logs.d(TAG, "\u7b26\u5408Integer.MAX_VALUE\u6761 \u9650\u5236 values: " + values);
                        Uri uri = mResolver.insert(InfoAutoDB.CarModelContrastTB.CONTENT_URI, values);
                        if (isNeedNote) {
                            Toast.makeText(mContext, R.string.carmodel_add_done_txt, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        if (uri != null) {
                            Logs.d(TAG, "insert rowId = " + uri.getPathSegments().get(1));
                        }
                        code = 2;
                    } else {
                        Logs.d(TAG, "\u5927\u4e8e\u7b49\u4e8eInteger.MAX_VALUE\u4e0d\u7b26\u5408");
                        if (isNeedNote) {
                            Toast.makeText(mContext, R.string.carmodel_add_failure_txt, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        code = 3;
                    }
                }
            }
        } catch (Exception e) {
            Logs.e(TAG, "updateCarModelContrast exception = " + e.toString());
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 车型在车型对比中是否选中
     * @param carModelId
     * @return
     */
    public boolean isCarModelContrastSelected(String carModelId) {
        // Returns true only when a comparison row for carModelId exists and its isSelected column
        // is 1. A null id, no matching row or an exception all give false. The finally block
        // closes the cursor even on the early return.
        Cursor cursor = null;
        SubscribeCarModel subscibeCarModel = null;
        try {
            if (carModelId != null) {

                // The id text is placed directly into the selection, so it has to read as a valid
                // SQL value, such as a plain number.
                String selection = "carModelId=" + carModelId;
                cursor = mResolver.query(InfoAutoDB.CarModelContrastTB.CONTENT_URI,
                        null, selection, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    subscibeCarModel = getModelConstrslCursor(cursor);

                }
                if (subscibeCarModel != null && subscibeCarModel.isSelected()) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 更新CarModelContrast 中车型的选中状态
     * @param id
     * @param bool
     */
    public void updateCarModeConstrastSelected(String id, boolean bool) {
        // Sets isSelected to "1" or "0" for the given model id and touches nothing else. The
        // number of changed rows is only logged, and failures are swallowed.
        Logs.d(TAG, "updateCarModeConstrastSelected bean = " + id);
        try {
            ContentValues values = new ContentValues();
            values.put("isSelected", bool ? "1" : "0");
            Logs.d(TAG, "\u5df2\u5b58\u5728 update");
            String where = "carModelId= ?";
            String whereValue[] = {id};
            int rowId = mResolver.update(InfoAutoDB.CarModelContrastTB.CONTENT_URI, values, where, whereValue);
            Logs.d(TAG, "update rowId = " + rowId);
        } catch (Exception e) {
            Logs.e(TAG, "updateCarModeConstrastSelected exception = " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 已收藏车型 是否存在
     * @param bean
     * @return
     */
    public SubscribeCarModel isSubCarModelExist(SubscribeCarModel bean) {
        // Returns the stored subscribed-model row with the bean's carModelId as a new bean, or
        // null when the bean is null, no row matches or the query throws. Only the first matching
        // row is read.
        Cursor cursor = null;
        SubscribeCarModel subscibeCarModel = null;
        try {
            if (bean != null) {
                String selection = "carModelId=" + bean.getCarModelId();
                cursor = mResolver.query(InfoAutoDB.SubsCarModelTB.CONTENT_URI,
                        null, selection, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    subscibeCarModel = getSubModelCursor(cursor);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return subscibeCarModel;

    }

    /**
     * 搜索界面搜索过的车系是否存在
     * @param bean
     * @return
     */
    public SearchCarSeriesBean isSearchCarSeriesExist(SearchCarSeriesBean bean) {
        // The same lookup for search history, keyed by serialId; returns the stored entry or null.
        Cursor cursor = null;
        SearchCarSeriesBean searchCarSeriesBean = null;
        try {
            if (bean != null) {
                String selection = "serialId=" + bean.getSerialId();
                cursor = mResolver.query(InfoAutoDB.SearchCarSeriesHistoryTB.CONTENT_URI,
                        null, selection, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    searchCarSeriesBean = getsearchCarSeriesCursor(cursor);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return searchCarSeriesBean;

    }

    /**
     * 搜索界面搜索过的车系历史列表
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return
     */
    public List<SearchCarSeriesBean> getSearchCarSeriesList(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Returns null, not an empty list, when the query yields no rows or throws, so callers
        // must check for null. The arguments go straight to the resolver; null ones select all
        // columns and rows.
        List<SearchCarSeriesBean> list = null;
        Cursor cursor = null;
        try {
            cursor = mResolver.query(InfoAutoDB.SearchCarSeriesHistoryTB.CONTENT_URI,
                    projection, selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                list = new ArrayList<SearchCarSeriesBean>();
                while (!cursor.isAfterLast()) {
                    SearchCarSeriesBean bean = getsearchCarSeriesCursor(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 此车型是否已被收藏
     * @param id
     * @return
     */
    public boolean isSubCarModelExist(String id) {
        // True when at least one subscribed-model row has this carModelId. The id text goes into
        // the selection as is, and a failure gives false.
        boolean isExist = false;
        Cursor cursor = null;
        try {

            String selection = "carModelId=" + id;
            cursor = mResolver.query(InfoAutoDB.SubsCarModelTB.CONTENT_URI,
                    null, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isExist = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }


    /**
     * 记录点过的折扣
     * @param id
     * @return 0已记录 1未记录
     */
    public int updateFloatClicked(String id) {
        // Records a viewed discount id in the click table. Returns 0 when the id was already
        // recorded or has just been inserted, and 1 for a null or empty id, an insert that gives
        // no URI, or an exception.
        int result=1;
        if (id == null || id.equals("")) return result;
        Cursor cursor = null;
        try {
            String selection = "clicked_id=" + id;
            cursor = mResolver.query(InfoAutoDB.DiscountFloatClickTB.CONTENT_URI,
                    null, selection, null, null);
            // For an id already present nothing is written, so this method stores each id at most
            // once.
            if (cursor != null && cursor.getCount() > 0) {
                result =0;
            }else{
                ContentValues values = new ContentValues();
                values.put("clicked_id", id);
                Uri uri = mResolver.insert(InfoAutoDB.DiscountFloatClickTB.CONTENT_URI, values);
                if (uri != null) {
                    result =0;
                    Logs.d(TAG, "insert rowId = " + uri.getPathSegments().get(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 此折扣是否已被查看过
     * @param id
     * @return
     */
    public boolean isFloatClicked(String id) {
        // Read-only check of the click table: true when a row with this clicked_id exists, false
        // when none exists or the query throws.
        boolean isExist = false;
        Cursor cursor = null;
        try {
            String selection = "clicked_id=" + id;
            cursor = mResolver.query(InfoAutoDB.DiscountFloatClickTB.CONTENT_URI,
                    null, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isExist = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * 已收藏车系是否存在
     * @param bean
     * @return
     */
    public boolean isSubCarSeriesExist(SubscribeCarSeries bean) {
        // True when a subscribed-series row has the bean's carSeriesId. A null bean gives false
        // without running a query.
        boolean isExist = false;
        Cursor cursor = null;
        try {
            if (bean != null) {
                String selection = "carSeriesId=" + bean.getCarSeriesId();
                cursor = mResolver.query(InfoAutoDB.SubsCarSeriesTB.CONTENT_URI,
                        null, selection, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * 已收藏车系是否存在
     * @param id
     * @return
     */
    public boolean isSubCarSeriesExist(String id) {
        // The same series check by raw id text, which is concatenated into the selection.
        boolean isExist = false;
        Cursor cursor = null;
        try {
            String selection = "carSeriesId=" + id;
            cursor = mResolver.query(InfoAutoDB.SubsCarSeriesTB.CONTENT_URI,
                    null, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * 车型已添加到车型对比中是否存在
     * @param bean
     * @return
     */
    public SubscribeCarModel isCarModelContrastExist(SubscribeCarModel bean) {
        // Returns the comparison row for the bean's carModelId, with isSelected filled in, or null
        // when it is absent. updateCarModelContrast uses the result to keep the stored selection.
        Cursor cursor = null;
        SubscribeCarModel subscibeCarModel = null;
        try {
            if (bean != null) {
                String selection = "carModelId=" + bean.getCarModelId();
                cursor = mResolver.query(InfoAutoDB.CarModelContrastTB.CONTENT_URI,
                        null, selection, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    subscibeCarModel = getModelConstrslCursor(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return subscibeCarModel;
    }

    /**
     * 车型已添加到车型对比中是否存在
     * @param id
     * @return
     */
    public boolean isCarModelContrastExist(String id) {
        // Boolean form of the comparison lookup; the subscribe-model upsert calls it to decide the
        // isAddVs flag.
        boolean isExist = false;
        Cursor cursor = null;
        try {

            String selection = "carModelId=" + id;
            cursor = mResolver.query(InfoAutoDB.CarModelContrastTB.CONTENT_URI,
                    null, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * Deletes all search history and returns true when at least one row was removed. There is no
     * try block, so a resolver exception reaches the caller.
     */
    public boolean deleteSearchCarSeries() {
        int rows = mResolver.delete(InfoAutoDB.SearchCarSeriesHistoryTB.CONTENT_URI,
                null, null);
        return rows > 0;
    }

    /**
     * 删除已收藏车型
     * @param bean
     * @return
     */
    public boolean deleteSubCarModel(SubscribeCarModel bean) {
        // Deletes by carModelId and returns true for any non-null bean, whether or not a row
        // existed. Exceptions are not caught here.
        if (bean == null) {
            return false;
        }
        String selection = "carModelId=" + bean.getCarModelId();
        mResolver.delete(InfoAutoDB.SubsCarModelTB.CONTENT_URI, selection, null);
        MycarlibActivity.isSubsChanged = true;
        return true;
    }

    /**
     * 删除已收藏车型
     * @param id
     * @return
     */
    public boolean deleteSubCarModel(String id) {
        // String-id variant that also shows a toast. It returns false only when the delete throws.
        try {
            String selection = "carModelId=" + id;
            mResolver.delete(InfoAutoDB.SubsCarModelTB.CONTENT_URI, selection, null);
            MycarlibActivity.isSubsChanged = true;
            ToastUtils.show(mContext, "\u53d6\u6d88\u6536\u85cf\u6210\u529f");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 从已收藏移除车系
     * @param bean
     * @return
     */
    public boolean deleteSubCarSeries(SubscribeCarSeries bean) {
        // Series version of the bean-based delete: true for any non-null bean, and it also raises
        // the change flag.
        if (bean == null) {
            return false;
        }
        String selection = "carSeriesId=" + bean.getCarSeriesId();
        mResolver.delete(InfoAutoDB.SubsCarSeriesTB.CONTENT_URI, selection, null);
        MycarlibActivity.isSubsChanged = true;
        return true;
    }

    /**
     * 删除已收藏车系
     * @param id
     * @return
     */
    public boolean deleteSubCarSeries(long id) {
        // Deletes the series by numeric id, shows a toast and raises the change flag. It returns
        // false only when something throws.
        try {
            String selection = "carSeriesId=" + id;
            mResolver.delete(InfoAutoDB.SubsCarSeriesTB.CONTENT_URI, selection, null);
            MycarlibActivity.isSubsChanged = true;
            ToastUtils.show(mContext, "\u53d6\u6d88\u6536\u85cf\u6210\u529f");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 移除车型对比车型
     * @param bean
     * @return
     */
    public boolean deleteCarModelContrast(SubscribeCarModel bean) {
        // Removes a model from comparison. Unlike the subscription deletes, it does not set
        // isSubsChanged.
        if (bean == null) {
            return false;
        }
        String selection = "carModelId=" + bean.getCarModelId();
        mResolver.delete(InfoAutoDB.CarModelContrastTB.CONTENT_URI, selection, null);

        return true;
    }

    /**
     * 移除车型对比车型
     * @param id
     * @return
     */
    public boolean deleteCarModelContrast(String id) {
        // String-id variant of the comparison delete; false only when the delete throws.
        try {
            String selection = "carModelId=" + id;
            mResolver.delete(InfoAutoDB.CarModelContrastTB.CONTENT_URI, selection, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 获取已收藏车型列表
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return
     */
    public List<SubscribeCarModel> getSubCarModelList(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Returns an empty list, never null, when nothing matches. If an exception occurs partway,
        // the rows already read stay in the list.
        List<SubscribeCarModel> list = new ArrayList<SubscribeCarModel>();
        Cursor cursor = null;
        SubscribeCarModel bean;
        try {
            cursor = mResolver.query(InfoAutoDB.SubsCarModelTB.CONTENT_URI, projection,
                    selection, selectionArgs, sortOrder);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    bean = getSubModelCursor(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
            // Returning inside the try still runs the finally block, so the cursor is closed
            // before the list reaches the caller.
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    /**
     * 获取已收藏车型的ID列表
     * @return
     */
    public String getSubCarModelIds() {

        // Joins all subscribed model ids with commas in query order: ids 5, 9 and 12 give
        // "5,9,12", and no rows give "".
        List<SubscribeCarModel> list = getSubCarModelList(null, null, null, null);
        String Ids = "";
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                SubscribeCarModel bean = list.get(i);
                if (bean != null) {
                    // Only the element at the last list position gets no trailing comma.
                    if (i == (list.size() - 1)) {
                        Ids += bean.getCarModelId();
                    } else {
                        Ids += (bean.getCarModelId() + ",");
                    }
                }
            }
        }

        Logs.i(TAG, Ids);

        return Ids;
    }

    /**
     * 获取已收藏车系列表
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return
     */
    public List<SubscribeCarSeries> getSubCarSeriesList(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Unlike the model list, this returns null when there are no rows or the query throws.
        List<SubscribeCarSeries> list = null;
        Cursor cursor = null;
        SubscribeCarSeries bean;
        try {
            cursor = mResolver.query(InfoAutoDB.SubsCarSeriesTB.CONTENT_URI, projection,
                    selection, selectionArgs, sortOrder);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                list = new ArrayList<SubscribeCarSeries>();
                while (!cursor.isAfterLast()) {
                    bean = getSubSeriesCursor(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 查询已收藏车系数量（sCount列）
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return
     */
    public int getSubCarSeriesListCount(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Reads an int from a column named sCount in the first result row, so the caller's
        // projection must produce that column. If the column is absent, the read throws, the
        // exception is caught and 0 is returned.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = mResolver.query(InfoAutoDB.SubsCarSeriesTB.CONTENT_URI, projection,
                    selection, selectionArgs, sortOrder);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex("sCount"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 查询已收藏车型数量（sCount列）
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return
     */
    public int getSubCarModelListCount(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // The same sCount read against the subscribed-model table; 0 when there are no rows or the
        // column is missing.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = mResolver.query(InfoAutoDB.SubsCarModelTB.CONTENT_URI, projection,
                    selection, selectionArgs, sortOrder);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex("sCount"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 车型对比列表
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return
     */
    public List<SubscribeCarModel> getCarModelContrastList(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // All comparison rows in query order, as beans with isSelected set; an empty list when
        // there are none.
        List<SubscribeCarModel> list = new ArrayList<SubscribeCarModel>();
        Cursor cursor = null;
        SubscribeCarModel bean;
        try {
            cursor = mResolver.query(InfoAutoDB.CarModelContrastTB.CONTENT_URI, projection,
                    selection, selectionArgs, sortOrder);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    bean = getModelConstrslCursor(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    /**
     * 已收藏车型数量
     * @return
     */
    public int getSubsCarModelSize() {
        // Counts subscribed models by querying every row and taking the cursor's row count, or 0
        // when the table is empty or the query fails. The subscribe upsert compares this against
        // its limit of 20.
        Cursor cursor = null;
        try {

            cursor = mResolver.query(InfoAutoDB.SubsCarModelTB.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return 0;
    }

    /**
     * 已收藏车系数量
     * @return
     */
    public int getSubsCarSeriesSize() {
        // The same full-table count for subscribed series, checked against the series limit of 20.
        Cursor cursor = null;
        try {

            cursor = mResolver.query(InfoAutoDB.SubsCarSeriesTB.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return 0;
    }

    /**
     * 要对比的车型数量
     * @return
     */
    public int getCarModelContrastSize() {
        // Full-table count of comparison rows, checked in updateCarModelContrast before an insert.
        Cursor cursor = null;
        try {

            cursor = mResolver.query(InfoAutoDB.CarModelContrastTB.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return 0;
    }

    /**
     * 要对比车型列表ids
     * @return
     */
    public String getCarModelContrastIds() {
        // All comparison model ids joined with commas, selected or not; "" when the table is
        // empty.
        List<SubscribeCarModel> list = getCarModelContrastList(null, null, null, null);
        String Ids = "";
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                SubscribeCarModel bean = list.get(i);
                if (bean != null) {
                    if (i == (list.size() - 1)) {
                        Ids += bean.getCarModelId();
                    } else {
                        Ids += (bean.getCarModelId() + ",");
                    }
                }
            }

        }
        Logs.i(TAG, "getCarModelContrastIds: " + Ids);
        return Ids;
    }

    /**
     * 选中车型对比车型列表ids
     * @return
     */
    public String getCarModelContrastSelectedIds() {
        // Only rows whose isSelected is true add their carModelId to the joined text.
        List<SubscribeCarModel> list = getCarModelContrastList(null, null, null, null);
        String Ids = "";
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                SubscribeCarModel bean = list.get(i);
                if (bean != null && bean.isSelected()) {
                    if (i == (list.size() - 1)) {
                        Ids += bean.getCarModelId();
                    } else {
                        Ids += (bean.getCarModelId() + ",");
                    }
                }
            }

        }
        Logs.i(TAG, "getCarModelContrastIds: " + Ids);
        return Ids;
    }

    /**
     * 选中车型对比车型数量
     * @return
     */
    public int getCarModelContrastSelectedCount() {
        // Counts comparison models whose isSelected is true; 0 when none are selected or the table
        // is empty.
        List<SubscribeCarModel> list = getCarModelContrastList(null, null, null, null);
        int count = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                SubscribeCarModel bean = list.get(i);
                if (bean != null && bean.isSelected()) {
                    count++;
                }
            }
        }
        Logs.i(TAG, "getCarModelContrastSelectedCount: " + count);
        return count;
    }

    /**
     * 收藏车型ids
     * @return
     */
    public String getSubsCarModelIds() {
        // Builds the same comma-joined text as getSubCarModelIds, with a different log message.
        String Ids = "";
        List<SubscribeCarModel> tempList = getSubCarModelList(null, null, null, null);

        if (tempList != null) {
            for (int i = 0; i < tempList.size(); i++) {
                SubscribeCarModel bean = tempList.get(i);
                if (bean != null) {
                    if (i == (tempList.size() - 1)) {
                        Ids += bean.getCarModelId();
                    } else {
                        Ids += (bean.getCarModelId() + ",");
                    }
                }
            }
        }

        Logs.i(TAG, "getSubsCarModelIds: " + Ids);
        return Ids;
    }

    /**
     * 收藏车系ids
     * @param isNeedTag
     * @return
     */
    public String getSubsCarSeriesIds(boolean isNeedTag) {
        // With isNeedTag, each id gets an "sg" prefix: series 3 and 7 give "sg3,sg7", or "3,7"
        // without the tag. A null list gives "".
        String Ids = "";
        List<SubscribeCarSeries> tempList = getSubCarSeriesList(null, null, null, null);
        if (tempList != null) {
            for (int i = 0; i < tempList.size(); i++) {
                SubscribeCarSeries bean = tempList.get(i);
                if (bean != null) {
                    if (i == (tempList.size() - 1)) {
                        if (isNeedTag) {
                            Ids += ("sg" + bean.getCarSeriesId());
                        } else {
                            Ids += (bean.getCarSeriesId());
                        }
                    } else {
                        if (isNeedTag) {
                            Ids += ("sg" + bean.getCarSeriesId() + ",");
                        } else {
                            Ids += (bean.getCarSeriesId() + ",");
                        }
                    }
                }
            }

        }
        Logs.i(TAG, Ids);
        return Ids;
    }

    /**********************折扣新闻********************************/
    /**
     * 获取车型折扣 bean 内容值
     * @param bean
     * @return
     */
    private ContentValues getModelDiscountContentValues(CarMarket.ModelNews bean) {
        // Model and series discounts share one table. type 0 marks a model discount, and its model
        // id is stored in type_id.
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("type", 0);
            values.put("type_id", bean.getModelId());
            values.put("news_id", bean.getNewsId());
            values.put("news_name", bean.getNewsName());
            values.put("news_url", bean.getNewsUrl());
            values.put("news_create_time", bean.getNewsCreateTime());
            values.put("deadline", bean.getDeadline());
        } catch (Exception e) {
            Logs.e(TAG, "getSubModelContentValues Exception " + e.toString());
            e.printStackTrace();
        }
        return values;
    }

    /**
     * 新增或更新车型折扣
     * @param modelNews
     */
    public void insertNewDiscount(List<CarMarket.ModelNews> modelNews){
        // For each model discount, updates the rows with the same model id and type 0 if any
        // exist, and otherwise inserts a new row. A null list throws on size(); that is caught,
        // and nothing is written.
        Cursor cursor = null;
        try{int count=modelNews.size();
            for (int i=0;i<count;i++)
            {
                CarMarket.ModelNews modelNew=modelNews.get(i);
                ContentValues values=getModelDiscountContentValues(modelNew);
                String selection = "type_id=" + modelNew.getModelId() + " and type=0";
                cursor = mResolver.query(InfoAutoDB.DiscountTB.CONTENT_URI, null, selection, null, null);
                if (cursor != null) {
                    if(cursor.getCount()>0){
                        // The update reuses the lookup selection, so every type 0 row with that
                        // type_id receives the new values.
                        mResolver.update(InfoAutoDB.DiscountTB.CONTENT_URI, values, selection, null);
                    }
                    else
                        mResolver.insert(InfoAutoDB.DiscountTB.CONTENT_URI, values);
                    // The cursor is closed inside the loop before the next query replaces it.
                    // Clearing the reference leaves the finally block to close only a cursor left
                    // open by an exception.
                    cursor.close();
                    cursor = null;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取所有未过期的车型折扣列表
     *
     * @return
     */
    public List<CarMarket.ModelNews> getAllModelDiscount(){
        // Returns model discounts whose deadline lies after now, or an empty list when there are
        // none.
        List<CarMarket.ModelNews> list = new ArrayList<CarMarket.ModelNews>();
        Cursor cursor = null;
        CarMarket.ModelNews bean;

        // The current time is formatted as text in the default time zone, for comparison with the
        // stored deadline text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        Date currentDate=new Date();
        try {
            // deadline is compared as text, so the result follows time order only when stored
            // deadlines use a layout whose string order matches time order, like the one formatted
            // here.
            String selection = "type=0  and deadline > '" + sdf.format(currentDate) + "'";
            cursor = mResolver.query(InfoAutoDB.DiscountTB.CONTENT_URI,
                    null, selection, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    bean = getModelNewsCursor(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    /**
     * Maps a discount row back to a ModelNews, with type_id becoming the model id. An error leaves
     * the later fields unset.
     */
    private CarMarket.ModelNews getModelNewsCursor(Cursor cursor) {
        CarMarket.ModelNews bean = new CarMarket.ModelNews();
        try {
            bean.setModelId(cursor.getString(cursor.getColumnIndex("type_id")));
            bean.setNewsId(cursor.getString(cursor.getColumnIndex("news_id")));
            bean.setNewsName(cursor.getString(cursor.getColumnIndex("news_name")));
            bean.setNewsUrl(cursor.getString(cursor.getColumnIndex("news_url")));
            bean.setNewsCreateTime(cursor.getString(cursor.getColumnIndex("news_create_time")));
            bean.setDeadline(cursor.getString(cursor.getColumnIndex("deadline")));
        } catch (Exception e) {
            Logs.e(TAG, "getSubModelCursor Exception " + e.toString());
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 获取sg折扣 bean 内容值
     * @param bean
     * @return
     */
    private ContentValues getSGDiscountContentValues(CarMarket.SGNews bean) {
        // Series discounts use type 1: type_id holds the series id and the exp1 column holds the
        // model id.
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("type", 1);
            values.put("type_id", bean.getSgId());
            values.put("exp1", bean.getModelId());
            values.put("news_id", bean.getNewsId());
            values.put("news_name", bean.getNewsName());
            values.put("news_url", bean.getNewsUrl());
            values.put("news_create_time", bean.getNewsCreateTime());
            values.put("deadline", bean.getDeadline());
        } catch (Exception e) {
            Logs.e(TAG, "getSubModelContentValues Exception " + e.toString());
            e.printStackTrace();
        }
        return values;
    }

    /**
     * 新增或更新车系折扣
     * @param sgNews
     */
    public void insertSGNewDiscount(List<CarMarket.SGNews> sgNews){
        // The same upsert as insertNewDiscount, keyed by series id and type 1, with the same
        // in-loop cursor closing.
        Cursor cursor = null;
        try{int count=sgNews.size();
            for (int i=0;i<count;i++)
            {
                CarMarket.SGNews sgNew=sgNews.get(i);
                ContentValues values=getSGDiscountContentValues(sgNew);
                String selection = "type_id=" + sgNew.getSgId() + " and type=1";
                cursor = mResolver.query(InfoAutoDB.DiscountTB.CONTENT_URI, null, selection, null, null);
                if (cursor != null) {
                    if(cursor.getCount()>0){
                        mResolver.update(InfoAutoDB.DiscountTB.CONTENT_URI, values, selection, null);
                    }
                    else
                        mResolver.insert(InfoAutoDB.DiscountTB.CONTENT_URI, values);
                    cursor.close();
                    cursor = null;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取所有未过期的车系折扣列表
     *
     * @return
     */
    public List<CarMarket.SGNews> getAllSGDiscount(){
        // Unexpired type 1 discounts, using the same text comparison on deadline as the model
        // list.
        List<CarMarket.SGNews> list = new ArrayList<CarMarket.SGNews>();
        Cursor cursor = null;
        CarMarket.SGNews bean;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        Date currentDate=new Date();
        try {
            String selection = "type=1  and deadline > '" + sdf.format(currentDate) + "'";
            cursor = mResolver.query(InfoAutoDB.DiscountTB.CONTENT_URI,
                    null, selection, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    bean = getSGNewsCursor(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    /**
     * The reverse of the series values: type_id goes back to the series id and exp1 back to the
     * model id.
     */
    private CarMarket.SGNews getSGNewsCursor(Cursor cursor) {
        CarMarket.SGNews bean = new CarMarket.SGNews();
        try {
            bean.setSgId(cursor.getString(cursor.getColumnIndex("type_id")));
            bean.setModelId(cursor.getString(cursor.getColumnIndex("exp1")));
            bean.setNewsId(cursor.getString(cursor.getColumnIndex("news_id")));
            bean.setNewsName(cursor.getString(cursor.getColumnIndex("news_name")));
            bean.setNewsUrl(cursor.getString(cursor.getColumnIndex("news_url")));
            bean.setNewsCreateTime(cursor.getString(cursor.getColumnIndex("news_create_time")));
            bean.setDeadline(cursor.getString(cursor.getColumnIndex("deadline")));
        } catch (Exception e) {
            Logs.e(TAG, "getSubModelCursor Exception " + e.toString());
            e.printStackTrace();
        }
        return bean;
    }
    /**
     * 删除已过期的折扣
     */
    public void deleteDiscountByDeadline(){
        // Deletes every discount row of either type whose deadline text sorts before the current
        // time text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        Date currentDate=new Date();
        try {

            String selection = "deadline < '" + sdf.format(currentDate) + "'";
            mResolver.delete(InfoAutoDB.DiscountTB.CONTENT_URI, selection, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除某条折扣新闻
     * @param newsId
     */
    public void deleteDiscountByCarModelId(String newsId) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.S");
        try {
            // Rows are matched on news_id, so every discount row carrying that news id is removed
            // whatever its type.
            String selection = "news_id=" + newsId;
            mResolver.delete(InfoAutoDB.DiscountTB.CONTENT_URI, selection, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除车型ID不在models中的车型折扣
     */
    public void deleteDiscountByCarModel(Context context,String models){
        // Removes unexpired model discounts whose model id is not found in models, using
        // String.contains on the whole models text. Deletion goes by each entry's news id. A null
        // models throws here, since nothing is caught.
        List<CarMarket.ModelNews> localModelNews=getInstance(context).getAllModelDiscount();
        for (int i=0;i<localModelNews.size();i++){
            if(!models.contains(localModelNews.get(i).getModelId()))
                deleteDiscountByCarModelId(localModelNews.get(i).getNewsId());
        }
    }

    /**
     * 删除车系ID不在sgIds中的车系折扣
     */
    public void deleteDiscountByCarSg(Context context,String sgIds){
        // The series counterpart: unexpired type 1 entries whose series id is not found in sgIds
        // are deleted by news id.
        List<CarMarket.SGNews> localSGNews=getInstance(context).getAllSGDiscount();
        for (int i=0;i<localSGNews.size();i++){
            if(!sgIds.contains(localSGNews.get(i).getSgId()))
                deleteDiscountByCarModelId(localSGNews.get(i).getNewsId());
        }
    }
    /**********************折扣新闻********************************/


    /********************************************************************计算器相关****************************************************/

    /**
     * 查询计算器历史的历史记录
     * @param bean
     * @return 存在，返回计算器实体
     */
    public CalcHistoryItemBean isCalcHistoryExist(CalcHistoryItemBean bean) {
        // Returns the first calculator history row with the bean's car_id, or null when there is
        // none, the bean is null or the query fails.
        Cursor cursor = null;
        CalcHistoryItemBean calcHistoryItemBean = null;
        try {
            if (bean != null) {
                String selection = "car_id=" + bean.getCarId();
                cursor = mResolver.query(InfoAutoDB.CalcHistoryTB.CONTENT_URI,
                        null, selection, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    calcHistoryItemBean = getCalcHistoryCursor(cursor);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return calcHistoryItemBean;

    }

    /**
     * 按车型ID查询计算器历史记录是否存在
     * @param CarID
     * @return
     */
    public boolean isCalcHistoryExist(int CarID) {
        // A CarID of 0 counts as no id: no query runs and false is returned.
        Cursor cursor = null;
        boolean state=false;
        try {
            if (CarID != 0) {
                String selection = "car_id=" + CarID;
                cursor = mResolver.query(InfoAutoDB.CalcHistoryTB.CONTENT_URI,
                        null, selection, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    state= true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return state;

    }

    /**
     * 按_id查询计算器历史记录是否存在
     * @param historyId
     * @return
     */
    public boolean isCalcHistoryExistByHistory(int historyId) {
        // The same existence check keyed by _id, again skipping the query for 0.
        Cursor cursor = null;
        boolean state=false;
        try {
            if (historyId != 0) {
                String selection = "_id=" + historyId;
                cursor = mResolver.query(InfoAutoDB.CalcHistoryTB.CONTENT_URI,
                        null, selection, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    state= true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return state;

    }


    /**
     * 删除计算器历史记录
     * @param id
     * @return
     */
    public boolean deleteCalcHistoryById(int id) {
        // Deletes the history row with this _id and shows a toast only when a row was removed. It
        // returns false only when the delete throws, so a missing id still gives true.
        try {
            String selection = "_id=" + id;
            int row = mResolver.delete(InfoAutoDB.CalcHistoryTB.CONTENT_URI, selection, null);
            if (row > 0) {
                ToastUtils.show(mContext, "\u5220\u9664\u8bb0\u5f55\u6210\u529f!");
            }else {
                Logs.d(TAG, "row:"+row+"ID:"+id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * 获取计算器历史记录bean 内容值
     * @param bean
     * @return
     */
    private ContentValues getCalcHistoryValues(CalcHistoryItemBean bean) {
        // Both time fields are stored as "yyyy-MM-dd HH:mm:ss" text, which getCalcHistoryCursor
        // parses back with the same pattern. localUptime is written only when set. A null time
        // makes format throw, which leaves the values partly filled.
        ContentValues values = null;
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            values = new ContentValues();
            values.put("car_id", bean.getCarId());
            values.put("title", bean.getTitle());
            values.put("paidFull", bean.getPaidFull());
            values.put("price", bean.getPrice());
            if (bean.getLocalUpTime()!=null)
                values.put("localUptime", format1.format(bean.getLocalUpTime()).toString());
            values.put("localPrice", bean.getLocalPrice());
            values.put("time", format1.format(bean.getTime()).toString());
            values.put("seriesId", bean.getSeriesId());
            values.put("carPhoto", bean.getCarPhoto());
            values.put("dealerId", bean.getDealerId());
            values.put("calcType", bean.getCalcType());
            values.put("allBuyCalcData", bean.getAllBuyCalcData());
            values.put("creditBuyCalcData", bean.getCreditBuyCalcData());

        } catch (Exception e) {
            Logs.e(TAG, "getCalcHistoryValues Exception " + e.toString());
            e.printStackTrace();
        }
        return values;
    }

    /**
     * 读取计算器历史记录对应Cursor的值
     * @param cursor
     * @return
     */
    private CalcHistoryItemBean getCalcHistoryCursor(Cursor cursor) {
        // The reverse of getCalcHistoryValues. _id is also read, so the bean can later be updated
        // by row id. An unparsable time aborts the fields after it, which keep their defaults.
        CalcHistoryItemBean bean = new CalcHistoryItemBean();
        DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            bean.setCarId(cursor.getInt(cursor.getColumnIndex("car_id")));
            bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            bean.setPaidFull(cursor.getString(cursor.getColumnIndex("paidFull")));
            bean.setPrice(cursor.getString(cursor.getColumnIndex("price")));
            String tempstr=cursor.getString(cursor.getColumnIndex("localUptime"));
            // A null or empty localUptime leaves that field unset instead of letting parse throw.
            if(tempstr!=null&&!"".equals(tempstr))
                bean.setLocalUpTime(format1.parse(cursor.getString(cursor.getColumnIndex("localUptime"))));
            bean.setLocalPrice(cursor.getString(cursor.getColumnIndex("localPrice")));
            bean.setTime(format1.parse(cursor.getString(cursor.getColumnIndex("time"))));
            bean.setCalcType(cursor.getInt(cursor.getColumnIndex("calcType")));
            bean.setAllBuyCalcData(cursor.getString(cursor.getColumnIndex("allBuyCalcData")));
            bean.setCreditBuyCalcData(cursor.getString(cursor.getColumnIndex("creditBuyCalcData")));
            bean.setSeriesId(cursor.getString(cursor.getColumnIndex("seriesId")));
            bean.setCarPhoto(cursor.getString(cursor.getColumnIndex("carPhoto")));
            bean.setDealerId(cursor.getString(cursor.getColumnIndex("dealerId")));

        } catch (Exception e) {
            Logs.e(TAG, "getCalcHistoryCursor Exception " + e.toString());
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 获取计算器历史记录记录总数
     * @return
     */
    public int getCalcHistorySize() {
        // Counts calculator rows with a full query; updateCalcHistoryModel uses it to decide
        // whether to trim.
        Cursor cursor = null;
        try {

            cursor = mResolver.query(InfoAutoDB.CalcHistoryTB.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return 0;
    }

    /**
     * 获取所有的计算器历史记录
     * @return
     */
    public List<CalcHistoryItemBean> getAllCalcHistoryList() {
        Logs.d(TAG, "getAllCalcHistoryList");
        List<CalcHistoryItemBean> list = new ArrayList<CalcHistoryItemBean>();
        Cursor cursor = null;
        CalcHistoryItemBean bean;
        try {
            // Rows come back newest first, sorted on the time text. That text sorts in time order
            // because the stored pattern runs from year down to second.
            cursor = mResolver.query(InfoAutoDB.CalcHistoryTB.CONTENT_URI, null, null, null, "time desc");
            Logs.d(TAG, "getAllCalcHistoryList cursor:" + cursor.toString());

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    bean = getCalcHistoryCursor(cursor);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
            return list;
        } catch (Exception e) {
            Logs.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    /**
     * 根据ID获取历史记录
     * @param id
     * @return
     */
    public CalcHistoryItemBean getCalcHistoryByID(int id){
        // Returns a new empty bean, not null, when no row has this _id, so callers must inspect
        // its fields to tell.
        CalcHistoryItemBean bean = new CalcHistoryItemBean();
        Cursor cursor = null;
        try {
            cursor = mResolver.query(InfoAutoDB.CalcHistoryTB.CONTENT_URI, null, "_id=" + id, null, null);
            Logs.d(TAG, "getAllCalcHistoryList cursor:" + cursor.toString());

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                bean = getCalcHistoryCursor(cursor);
            }
            return bean;
        } catch (Exception e) {
            Logs.d(TAG, "getCalcHistoryByID cursor:" + cursor.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return bean;
    }

    /**
     * 根据车型ID 获取历史记录
     * @param carid
     * @return
     */
    public CalcHistoryItemBean getCalcHistoryByCarID(int carid){
        // Lookup by car_id that reads only the first matching row, and also returns an empty bean
        // when nothing matches.
        CalcHistoryItemBean bean = new CalcHistoryItemBean();
        Cursor cursor = null;
        try {
            cursor = mResolver.query(InfoAutoDB.CalcHistoryTB.CONTENT_URI, null, "car_id=" + carid, null, null);
            Logs.d(TAG, "getAllCalcHistoryList cursor:" + cursor.toString());

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                bean = getCalcHistoryCursor(cursor);
            }
            return bean;
        } catch (Exception e) {
            Logs.d(TAG, "getCalcHistoryByID cursor:" + cursor.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return bean;
    }


    /**
     * 新增或更新计算器历史记录，最多保留30条
     * @param bean
     * @return 记录的_id，失败返回0
     */
    public int updateCalcHistoryModel(CalcHistoryItemBean bean) {
        // Saves a calculator entry and returns its _id, or 0 on failure. A bean whose _id is below
        // 1 is matched by car_id. A bean with an _id is updated by that id directly. A new entry
        // is inserted, and the table is then trimmed to the 30 highest _id values.
        Logs.d(TAG, "updateCalcHistoryModel bean = " + bean);
        int id=0;
        try {
            if (bean != null) {
                ContentValues values = getCalcHistoryValues(bean);
                // Replacing bean with the stored row makes the update below target the stored _id
                // while writing the values built from the caller's bean.
                if (bean.get_id()<1)//首次保存使用车型ID对比
                    bean = isCalcHistoryExist(bean);
                if (bean != null) {//已存在则按_id更新
                    Logs.d(TAG, "\u5df2\u5b58\u5728 update");

                    String where = "_id= ?";
                    String whereValue[] = {
                            "" + bean.get_id()
                    };
                    mResolver.update(InfoAutoDB.CalcHistoryTB.CONTENT_URI, values, where, whereValue);
                    id=bean.get_id();
                    Logs.d(TAG, "update rowId = " + id);
                    // Calculator saves raise the same shared change flag as subscription changes.
                    MycarlibActivity.isSubsChanged = true;

                } else {//插入后使用_ID 做对比
                    Logs.d(TAG, "\u4e0d\u5b58\u5728 insert");
                    Uri uri = mResolver.insert(InfoAutoDB.CalcHistoryTB.CONTENT_URI, values);
                    // The trim runs right after the insert. Example: with 31 rows holding _ids 1
                    // to 31, the subquery keeps 2 to 31, so row 1 is deleted.
                    if(getCalcHistorySize()>30){
                        String select="_id NOT IN (SELECT _id FROM CalcHistoryTB order by _id Desc Limit 30)";
                        mResolver.delete(InfoAutoDB.CalcHistoryTB.CONTENT_URI, select, null);
                        Logs.d(TAG, "delete over 30  ");
                    }

                    if (uri != null) {

                        // The new _id is parsed from the second path segment of the returned URI.
                        // A non-numeric segment throws, gets logged, and the method returns 0.
                        id=Integer.parseInt(uri.getPathSegments().get(1));
                    }

                }
            }
        } catch (Exception e) {
            Logs.e(TAG, "updateCalcHistoryModel exception = " + e.toString());
            e.printStackTrace();
        }
        return id;
    }





    /**
     * 此车型今天是否已经记录保存过
     * @param type
     * @param modelid
     * @param tel
     * @param dealerid_json
     * @return
     */

    public boolean isQLPHistoryExistInToday(int type,int modelid,String tel,int [] dealerid_json) {
        // True when a record with this type, model and phone number is dated today and its
        // dealerId text contains every given dealer id. Each id adds one LIKE '%id%' term, so an
        // empty array adds no dealer condition.
        boolean isExist = false;
        Cursor cursor = null;
        try {
            StringBuffer dealerid_json_where = new StringBuffer();
            for (int i : dealerid_json){
                dealerid_json_where.append(" and ");
                dealerid_json_where.append("dealerId like '%" + i+ "%' ");
            }
            // tel is quoted with sqlEscapeString, and String.valueOf turns a null tel into the
            // text "null" before quoting.
            String selection = "type = " + type + " and " +
                    "modelId = " + modelid + " and " +
                    "tel = " + DatabaseUtils.sqlEscapeString(String.valueOf(tel)) +
                    " and date('now') = date(time) " +
                     dealerid_json_where.toString();
            cursor = mResolver.query(InfoAutoDB.QueryLowPriceHistoryTB.CONTENT_URI,
                    null, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isExist = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * 保存询底价记录，同一天内的记录合并经销商ID
     * @return 更新的行数或新记录的_id
     */
    public int AddQLPHistory(int type, int modelid, String tel, String dealerid_json){
        // Saves a price-query record keyed by type, model and phone. If a record exists it is
        // updated and the number of changed rows is returned. Otherwise a new row is inserted and
        // its _id returned. Any failure returns 0. The first and last characters of dealer-list
        // strings are dropped as brackets, as in "[12, 13]".
        int return_num = 0;
        Cursor cursor = null;
        try {
            DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("modelId", modelid);
            values.put("tel", tel);
            // The time is written in local time to the second, and the same pattern parses it back
            // below.
            values.put("time", format1.format(new Date(System.currentTimeMillis())));

            // The lookup ignores the date; whether the stored record is from today is decided in
            // Java below.
            String selection = "type = " + type +" and "+
                    "modelId = " + modelid + " and " +
                    "tel = " + DatabaseUtils.sqlEscapeString(String.valueOf(tel));
            cursor = mResolver.query(InfoAutoDB.QueryLowPriceHistoryTB.CONTENT_URI,
                    null, selection, null, null);
            if(cursor!=null && cursor.getCount()>0){
                cursor.moveToFirst();
                // Only the first matching row's time decides whether dealer ids are merged.
                Date time = format1.parse(cursor.getString(cursor.getColumnIndex("time")));
                if (areSameDay(new Date(),time)){
                    String dealerid = cursor.getString(cursor.getColumnIndex("dealerId"));
                    // Same-day merge. Example: stored "[11, 12]" and new "[12, 13]" lose their
                    // outer characters and join as "11, 12,12, 13". sortArrays gives [11, 12, 12,
                    // 13], array_unique gives [11, 12, 13], and the stored text is "[11, 12, 13]".
                    int[] dealerid_a = sortArrays(dealerid.substring(1,dealerid.length()-1)+ "," + dealerid_json.substring(1,dealerid_json.length()-1));
                    values.put("dealerId", Arrays.toString(array_unique(dealerid_a)));
                }else {
                    // On a different day the old dealer list is replaced, not merged. The time
                    // column is refreshed in both cases.
                    values.put("dealerId", dealerid_json);
                }
                // The update reuses the lookup selection, so every row with this type, model and
                // tel receives the values.
                return_num = mResolver.update(InfoAutoDB.QueryLowPriceHistoryTB.CONTENT_URI,values,selection,null );
            }else {
                values.put("dealerId", dealerid_json);
                Uri uri = mResolver.insert(InfoAutoDB.QueryLowPriceHistoryTB.CONTENT_URI,values);
                if (uri != null) {
                    return_num = Integer.parseInt(uri.getPathSegments().get(1));
                }
            }
        }catch (Exception e){
            // Failures such as a malformed dealer list or an unparsable time are logged here, and
            // the method returns 0.
            Log.d("error",e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return return_num;
    }

    /**
     * 去除重复的元素
     * @param arry
     * @return
     */
    public int[] array_unique(int[] arry){
        // A TreeSet drops duplicates and keeps ascending order, so [13, 11, 13] becomes [11, 13].
        Set<Integer> set = new TreeSet<Integer>();
        for(int s:arry){
            set.add(s);
        }
        int[] des = new int[set.size()];
        int j = 0;
        for (Integer s:set){
            des[j++] = s;
        }
        return des;
    }

    /**
     * 将逗号分隔的dealerId（例如：11,12,13,14）转化为排序后的int数组
     * @param str
     * @return
     */
    public int[] sortArrays(String str){
        // Spaces are removed before splitting, then each piece is parsed and the array is sorted:
        // "13, 11,12" gives [11, 12, 13]. An empty string or a non-numeric piece makes parseInt
        // throw.
        String[] arr = str.replaceAll(" ","").split(",");
        int[] array = new int[arr.length];
        for (int i=0;i<arr.length;i++){
            array[i] = Integer.parseInt(arr[i]);
        }
        Arrays.sort(array);
        return array;
    }

    /**
     * True when both dates fall on the same year, month and day in the default time zone, whatever
     * their times of day.
     */
    public boolean areSameDay(Date dateA, Date dateB) {
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(dateA);

        Calendar calDateB = Calendar.getInstance();
        calDateB.setTime(dateB);

        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
                && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
                && calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH);
    }
}
