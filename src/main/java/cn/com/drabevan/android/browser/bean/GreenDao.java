/*
 * Opens the city database read-only on first use and wraps it in a single shared greenDAO session
 * registered with CitysDao only.
 */
package cn.com.drabevan.android.browser.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.com.drabevan.android.browser.databases.DBTable;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 城市数据库(city.db)的 greenDAO 会话
 */
public class GreenDao {
    private static DaoSession daoSession;

    /**
     * synchronized so two threads cannot both see null and open the database twice. Later calls
     * return the first session whatever context they pass.
     */
    public static synchronized DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            String path = context.getApplicationContext().getDatabasePath(DBTable.CITY_DB).getPath();
            // OPEN_READONLY without the create flag means the file must already exist at this
            // path. openDatabase throws SQLiteException otherwise.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap = new HashMap<Class<? extends AbstractDao<?, ?>>, DaoConfig>();
            daoConfigMap.put(CitysDao.class, new DaoConfig(db, CitysDao.class));
            daoSession = new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
        }
        return daoSession;
    }
}
