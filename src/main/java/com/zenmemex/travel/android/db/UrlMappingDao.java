/*
 * Clears the UrlMappingVo table through BaseDao.deleteAll(). An SQLException is printed and not
 * passed on, so callers cannot tell whether rows remain.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;

import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.sql.SQLException;

public class UrlMappingDao extends BaseDao<UrlMappingVo, Long> {

    public UrlMappingDao(Context context) {
        super(context, UrlMappingVo.class);
    }

    public void deleteAllUrlMappings() {
        try {
            super.deleteAll(UrlMappingVo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
