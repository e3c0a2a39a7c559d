package com.zenmemex.travel.android.db;

import android.content.Context;

import com.zenmemex.travel.android.vo.DataVersionVo;

import java.util.List;

/**
 * 版本 + 角标 数据库操作
 */
public class DataVersionDao extends BaseDao<DataVersionVo, String> {

    public DataVersionDao(Context context) {
        super(context, DataVersionVo.class);
    }

    /**
     * 保存或更新单条版本信息
     * 已存在则覆盖旧版本和角标，不存在则新插入
     *
     * @param vo
     * @return 影响行数
     */
    public int saveOrUpdate(DataVersionVo vo) {
        // Rows are keyed by getKey(). An update keeps last_version, so a raised version makes
        // hasNewVersion true until it is marked read.
        DataVersionVo existed = findById(vo.getKey());
        if (existed != null) {
            // 更新已有记录，保留 last_version 不变
            existed.setVersion(vo.getVersion());
            existed.setBadge(vo.getBadge());
            existed.setType(vo.getType());
            return update(existed);
        } else {
            // 新记录
            return save(vo);
        }
    }

    /**
     * 批量保存或更新版本信息
     *
     * @param list
     */
    public void saveOrUpdateAll(List<DataVersionVo> list) {
        // Items that are null or have a null key are skipped.
        for (DataVersionVo vo : list) {
            if (vo != null && vo.getKey() != null) {
                saveOrUpdate(vo);
            }
        }
    }

    /**
     * 已读操作：将 last_version 同步为当前 version
     *
     * @param key 要标记已读的数据类型
     * @return 影响行数
     */
    public int markVersionRead(String key) {
        // Writes only when version is ahead of last_version. Returns 0 for a missing key or an
        // entry already read.
        DataVersionVo existed = findById(key);
        if (existed != null && existed.getVersion() > existed.getLast_version()) {
            existed.setLast_version(existed.getVersion());
            return update(existed);
        }
        return 0;
    }

    /**
     * 判断某个数据类型是否存在新版本
     * version > last_version 时为 true
     *
     * @param key 数据类型
     * @return 是否存在新版本
     */
    public boolean hasNewVersion(String key) {
        // A missing key counts as no new version.
        DataVersionVo existed = findById(key);
        if (existed != null) {
            return existed.getVersion() > existed.getLast_version();
        }
        return false;
    }
}
