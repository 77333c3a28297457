/*
 * A greenDAO session that sets up and holds the single CitysDao. The constructor takes the Citys
 * config from the map given to it, applies the identity-scope type and registers the DAO for the
 * Citys entity. clear then empties that DAO's identity scope.
 */
package cn.com.drabevan.android.browser.bean;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final CitysDao citysDao;

    private final DaoConfig citysDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The map must hold an entry for CitysDao. Cloning gives this session its own identity
        // scope, instead of one shared with the map's config.
        citysDaoConfig = daoConfigMap.get(CitysDao.class).clone();
        citysDaoConfig.initIdentityScope(type);
        citysDao = new CitysDao(citysDaoConfig, this);
        registerDao(Citys.class, citysDao);
    }

    public void clear() {
        citysDaoConfig.getIdentityScope().clear();
    }

    public CitysDao getCitysDao() {
        return citysDao;
    }
}
