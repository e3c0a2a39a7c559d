/*
 * Gives one entity class ORMLite-backed create, read, update and delete calls. Each instance takes
 * the process-wide helper from getHelper when built, then asks it for the entity's Dao on every
 * call. Column filters go through eqAll into a single AND of equality or null tests. Both paging
 * methods with fewer arguments pass through to the five-argument one.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Database access for one entity class. Column names in the maps are the entity's field names.
 * Errors are printed and answered with null or 0, except deleteAll, which throws them.
 */
public class BaseDao<T, ID> {

    /**
     * Shared by every BaseDao of every entity class; read and replaced only inside the
     * synchronized getHelper.
     */
    private static DatabaseHelper sharedHelper;
    /**
     * The application context sharedHelper was built for, compared by identity to tell when a new
     * one is needed.
     */
    private static Context sharedContext;

    public DatabaseHelper helper;
    private Class<T> clazz;

    public BaseDao(Context context, Class<T> clazz) {
        this.helper = getHelper(context);
        this.clazz = clazz;
    }

    /**
     * One open helper for the application; a new application (as in a new test) gets a new one.
     */
    private static synchronized DatabaseHelper getHelper(Context context) {
        Context appContext = context.getApplicationContext();
        // A reference comparison: only a different application context instance replaces the
        // helper, so DAOs built earlier keep the helper they already hold.
        if (sharedHelper == null || sharedContext != appContext) {
            sharedHelper = new DatabaseHelper(appContext);
            sharedContext = appContext;
        }
        return sharedHelper;
    }

    @SuppressWarnings("unchecked")
    private Dao<T, ID> getDao() throws SQLException {
        // The cast is unchecked, so ID must match the entity's actual id type or queryForId fails
        // at run time.
        return helper.getDao(clazz);
    }

    public List<T> findAll() {
        try {
            return getDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public T findById(ID id) {
        try {
            return getDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<T> findByColumns(Map<String, Object> columns) {
        try {
            QueryBuilder<T, ID> builder = getDao().queryBuilder();
            // With a null or empty map no WHERE clause is added, so every row of the table is
            // returned.
            if (columns != null && !columns.isEmpty()) {
                eqAll(builder.where(), columns);
            }
            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<T> findByColumn(String column, Object value) {
        // The singleton map allows a null value, so findByColumn(c, null) returns the rows whose c
        // is null.
        return findByColumns(Collections.<String, Object>singletonMap(column, value));
    }

    public List<T> findFromOffsetByLimit(long offset, long limit) {
        return findFromOffsetWithLimitByColumns(null, offset, limit);
    }

    /** The same, ordered by orderColumn (none when null). */
    public List<T> findFromOffsetByLimit(long offset, long limit, String orderColumn, boolean ascending) {
        return findFromOffsetWithLimitByColumns(null, offset, limit, orderColumn, ascending);
    }

    public List<T> findFromOffsetWithLimitByColumns(Map<String, Object> columns, long offset,
                                                    long limit) {
        // Passing a null order column means the ascending flag has no effect here.
        return findFromOffsetWithLimitByColumns(columns, offset, limit, null, true);
    }

    /** The same, ordered by orderColumn (none when null). */
    public List<T> findFromOffsetWithLimitByColumns(Map<String, Object> columns, long offset,
                                                    long limit, String orderColumn, boolean ascending) {
        try {
            QueryBuilder<T, ID> builder = getDao().queryBuilder();
            // Offset and limit apply after the filter and ordering, so offset 20 with limit 10
            // returns matching rows 21 to 30.
            builder.offset(offset).limit(limit);
            if (orderColumn != null) {
                builder.orderBy(orderColumn, ascending);
            }
            if (columns != null && !columns.isEmpty()) {
                eqAll(builder.where(), columns);
            }
            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int save(T entity) {
        try {
            // Returns the number of rows inserted, 1 for one entity; the 0 given on error cannot
            // be told apart from nothing written.
            return getDao().create(entity);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int saveList(List<T> entities) {
        try {
            return getDao().create(entities);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int update(T entity) {
        try {
            return getDao().update(entity);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int delete(T entity) {
        try {
            return getDao().delete(entity);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int deleteList(List<T> entities) {
        try {
            return getDao().delete(entities);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int deleteByColumns(Map<String, Object> columns) {
        try {
            DeleteBuilder<T, ID> builder = getDao().deleteBuilder();
            // As in findByColumns, a null or empty map leaves no condition, so every row of the
            // table is deleted.
            if (columns != null && !columns.isEmpty()) {
                eqAll(builder.where(), columns);
            }
            return builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void deleteAll(Class<?> entityClass) throws SQLException {
        // Clears the table of the given class, which need not be this DAO's clazz; an SQLException
        // reaches the caller.
        TableUtils.clearTable(helper.getConnectionSource(), entityClass);
    }

    /** Every column equal to its value (a null value: the column is null). */
    private void eqAll(Where<T, ID> where, Map<String, Object> columns) throws SQLException {
        for (Map.Entry<String, Object> column : columns.entrySet()) {
            // Each non-null value is bound as a SelectArg argument rather than written into the
            // SQL text.
            if (column.getValue() == null) {
                where.isNull(column.getKey());
            } else {
                where.eq(column.getKey(), new SelectArg(column.getValue()));
            }
        }
        // where.and(n) joins the last n clauses, so three entries push three tests and and(3)
        // makes a AND b AND c; one entry needs no join.
        if (columns.size() > 1) {
            where.and(columns.size());
        }
    }
}
