/*
 * Checks that the favourites and the comparison basket kept by InfoSubsDBManager end up in the
 * database file named by DBTable, served by AutoBuyDBProvider. It also checks the cap on how many
 * favourites are kept. The update calls answer with a code: 2 when a row is added, 1 when an
 * existing row is only updated, and 3 when the list is full and nothing is stored.
 */
package cn.com.drabevan.android.browser.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.bean.SubscribeCarSeries;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** autoclub.db behind the favourites and the comparison basket, reached through AutoBuyDBProvider. */
public class AutoBuyDBProviderTest extends AppTestBase {

    @Test
    public void theProviderOfTheAuthorityKeepsFavouritesAndBasketInAutoclubDb() {
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the authority through the package manager checks that the manifest registers
        // this provider, not just that the class exists.
        ProviderInfo provider = app.getPackageManager().resolveContentProvider(DBTable.AUTHORITY, 0);
        assertEquals(AutoBuyDBProvider.class.getName(), provider.name);
        InfoSubsDBManager db = InfoSubsDBManager.getInstance(app);
        assertEquals(2, db.updateCarModelContrast(model(1002), 0, false));
        assertEquals(2, db.updateSubsCarModel(model(1002), 0, false));
        // a model already in the basket is marked so among the favourites
        assertTrue(db.getSubCarModelList(null, null, null, null).get(0).isAddVs());

        // Reading the file directly and read-only shows what the manager actually wrote rather
        // than what it reports.
        try (SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath(DBTable.DATABASE_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor rows = file.rawQuery("select carModelId, isAddVs from subsCarModelTB", null)) {
            assertEquals(DBTable.DB_VERISON_140, file.getVersion());
            assertTrue(rows.moveToFirst());
            // The columns are read as text, so the id and the flag are compared as strings.
            assertEquals("1002", rows.getString(0));
            assertEquals("1", rows.getString(1));
        }
    }

    @Test
    public void twentyFavouritesOfAKindAreTheMostAndASecondAddOnlyUpdates() {
        InfoSubsDBManager db = InfoSubsDBManager.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 20; i++) {
            assertEquals(2, db.updateSubsCarModel(model(i), 0, false));
            SubscribeCarSeries series = new SubscribeCarSeries();
            series.setCarSeriesId(i);
            assertEquals(2, db.updateSubsCarSeries(series));
        }
        // Model 20 is already stored, so this call only updates it and the count stays at 20.
        assertEquals(1, db.updateSubsCarModel(model(20), 0, false));
        // With twenty of a kind stored, a 21st model, and below a 21st series, is refused with 3.
        assertEquals(3, db.updateSubsCarModel(model(21), 0, false));
        SubscribeCarSeries more = new SubscribeCarSeries();
        more.setCarSeriesId(21);
        assertEquals(3, db.updateSubsCarSeries(more));
        assertEquals(20, db.getSubsCarModelSize());
        assertEquals(20, db.getSubsCarSeriesSize());
        assertFalse(db.isSubCarModelExist("21"));
    }

    /**
     * Builds a bean with only the id and a title derived from it; every other field keeps its
     * default.
     */
    private static SubscribeCarModel model(long id) {
        SubscribeCarModel bean = new SubscribeCarModel();
        bean.setCarModelId(id);
        bean.setTitle("车型" + id);
        return bean;
    }
}
