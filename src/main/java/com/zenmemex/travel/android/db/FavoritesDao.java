/*
 * Binds BaseDao to FavoritesVo rows with Long ids; its queries and writes come from BaseDao, and
 * this class adds only a constructor and a params map.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;

import com.zenmemex.travel.android.vo.FavoritesVo;

import java.util.HashMap;
import java.util.Map;

public class FavoritesDao extends BaseDao<FavoritesVo, Long> {

    private Map<String, Object> params = new HashMap<String, Object>();

    public FavoritesDao(Context context) {
        super(context, FavoritesVo.class);
    }

}
