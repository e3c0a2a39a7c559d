package com.zenmemex.travel.android.old_order;

import android.content.Context;

import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.vo.BaseVo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access for trade_result_old rows, keyed by the generated Long id.
 */
public class TradeOldDaoImpl extends BaseDao<TradeOldResult, Long> {

	public TradeOldDaoImpl(Context context) {
		super(context, TradeOldResult.class);
	}

	private Map<String, Object> map = new HashMap<String, Object>();

	public void deleteAll() {
		// A SQLException is printed and swallowed, so callers cannot tell whether the rows were
		// removed.
		try {
			super.deleteAll(TradeOldResult.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据库中分页查询
	 * 
	 * @param param
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public List<TradeOldResult> findPage(Map<String, Object> param, long page, long pageSize) {
		// The 1-based page number becomes a row offset on both paths: page 3 of size 10 gives
		// offset 20. Both paths order by id.
		if (param == null || param.size() == 0) {
			return this.findFromOffsetByLimit((page - 1) * pageSize, pageSize, "id", true);
		} else {
			return this.findFromOffsetWithLimitByColumns(param, (page - 1) * pageSize, pageSize, "id", true);
		}
	}

	/**
	 * 保存交易结果
	 * 
	 * @param result
	 */
	public void saveTrades(List<TradeOldResult> result, String use_state) {
		map.put("uId", BaseVo.getuId());
		for (int i = 0; i < result.size(); i++) {
			TradeOldResult tradeResult = result.get(i);
			// Every row is stamped with the same use_state before saving, replacing any value it
			// carried. A null list throws.
			tradeResult.setUse_state(use_state);
			this.save(tradeResult);
		}
	}

}
