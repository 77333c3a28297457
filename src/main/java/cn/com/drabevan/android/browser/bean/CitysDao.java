/*
 * Gives greenDAO access to the CITYS table for reading only. Rows are turned into Citys objects by
 * readEntity. Every method that would write or refresh an entity throws, and the key methods
 * return null because the entity has no key.
 */
package cn.com.drabevan.android.browser.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CITYS (city.db, 只读)
 */
public class CitysDao extends AbstractDao<Citys, Void> {

    public static final String TABLENAME = "CITYS";

    /**
     * Properties of entity Citys.
     */
    public static class Properties {
        /**
         * Property ordinals 0 and 1 match the cursor offsets used in readEntity.
         */
        public final static Property CityId = new Property(0, String.class, "cityId", false, "CITY_ID");
        public final static Property FullName = new Property(1, String.class, "fullName", false, "FULL_NAME");
    }

    public CitysDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected Citys readEntity(Cursor cursor, int offset) {
        // Reads columns by offset: offset is CITY_ID and offset + 1 is FULL_NAME. A SQL NULL
        // becomes a null field instead of an empty string.
        return new Citys(cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected void readEntity(Cursor cursor, Citys entity, int offset) {
        // Refreshing an existing entity is not supported. Any greenDAO call that routes here
        // throws.
        throw new UnsupportedOperationException("city.db is read-only");
    }

    @Override
    protected Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Citys entity) {
        // Inserting or updating would bind values here, so every write path throws.
        throw new UnsupportedOperationException("city.db is read-only");
    }

    @Override
    protected Void updateKeyAfterInsert(Citys entity, long rowId) {
        return null;
    }

    @Override
    protected Void getKey(Citys entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Reporting false tells greenDAO that these entities cannot be updated.
        return false;
    }
}
