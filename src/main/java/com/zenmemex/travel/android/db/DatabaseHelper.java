/*
 * ORMLite open helper for the app's SQLite database that owns the schema and a cache of DAOs.
 * onCreate() creates one table per entity, each in its own try block, so one failing table does
 * not stop the rest. onUpgrade() ignores the old and new version numbers. It resets the stored
 * session id, drops the same 14 tables and calls onCreate() again, so any schema version change
 * discards all locally stored rows. getDao() serves DAOs from daoCache, and close() and evictDao()
 * null out entries so the next getDao() fetches a fresh DAO.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zenmemex.travel.android.old_order.TradeOldResult;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.vo.ActivityResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.DataVersionVo;
import com.zenmemex.travel.android.vo.FavoritesVo;
import com.zenmemex.travel.android.vo.HistorySearchMode;
import com.zenmemex.travel.android.vo.HistoryVo;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.ProductDetail;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.TradeResult;
import com.zenmemex.travel.android.vo.UrlMappingVo;
import com.zenmemex.travel.android.vo.ZjkSupplierVo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Keys are simple class names, so two entity classes with the same simple name in different
     * packages would share one slot. A null value means the DAO must be fetched again.
     */
    private Map<String, Dao> daoCache = new HashMap<String, Dao>();
    private Context context;

    public DatabaseHelper(Context context) {
        // 31 is the schema version; raising it makes SQLite call onUpgrade() on existing installs,
        // which empties every table.
        super(context, "zenmemex-weekend.db", null, 31);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource source) {
        try {
            // Errors are only printed, so a table that fails to create is missing afterwards while
            // the helper still opens.
            TableUtils.createTable(source, ProductsResult.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTable(source, ContentVo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTable(source, ProductDetail.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTable(source, FavoritesVo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTable(source, TradeOldResult.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTable(source, TradeResult.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTable(source, HistoryVo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTable(source, HistorySearchMode.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTable(source, UrlMappingVo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTable(source, CommonVo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTable(source, DataVersionVo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTable(source, MemberInfoMode.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTable(source, ActivityResult.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.createTable(source, ZjkSupplierVo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Any entity added to onCreate() must also be dropped here. Otherwise an upgrade keeps its old
     * table, and its create call fails and is only printed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion) {
        // 删除老的sessid
        PreferenceUtils.putStringPreferences(this.context, new String[]{"zenmemex_sessid", ""});
        try {
            // The true flag ignores errors, so a table that does not exist yet is skipped instead
            // of aborting the upgrade.
            TableUtils.dropTable(source, MemberInfoMode.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.dropTable(source, ProductsResult.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.dropTable(source, ContentVo.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.dropTable(source, ProductDetail.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.dropTable(source, FavoritesVo.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.dropTable(source, TradeOldResult.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.dropTable(source, TradeResult.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.dropTable(source, HistoryVo.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.dropTable(source, HistorySearchMode.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.dropTable(source, UrlMappingVo.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.dropTable(source, CommonVo.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.dropTable(source, DataVersionVo.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.dropTable(source, ActivityResult.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            TableUtils.dropTable(source, ZjkSupplierVo.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Recreating last leaves the same table set as a fresh install, with every table empty.
        onCreate(db, source);
    }

    /**
     * Synchronized so two threads cannot both miss the cache and store different DAOs for one
     * class.
     */
    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        }
        // Covers both a missing key and a key nulled by close() or evictDao(). super.getDao()
        // builds the DAO, and the result is stored under the simple name.
        if (dao == null) {
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();
        // Values are overwritten with null instead of removed. This changes no keys during the
        // keySet loop and so avoids a ConcurrentModificationException.
        for (String key : daoCache.keySet()) {
            daoCache.put(key, null);
        }
    }

    public void evictDao(Class clazz) {
        String className = clazz.getSimpleName();

        // Unknown classes are ignored, so evicting never adds a key.
        if (daoCache.containsKey(className)) {
            daoCache.put(className, null);
        }
    }
}
