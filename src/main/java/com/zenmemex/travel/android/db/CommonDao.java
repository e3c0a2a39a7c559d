/*
 * Deletes, saves and builds queries for CommonVo rows identified by a page number and an aty
 * value, optionally narrowed by data_type. Every method that takes columns clears and refills one
 * shared params map before using it. A map returned by buildQueryMap therefore changes on the next
 * such call.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;

import com.zenmemex.travel.android.vo.CommonVo;

import java.util.HashMap;
import java.util.Map;

public class CommonDao extends BaseDao<CommonVo, Long> {

    private Map<String, Object> params = new HashMap<String, Object>();

    public CommonDao(Context context) {
        super(context, CommonVo.class);
    }

    public void deleteByAty(String aty) {
        this.params.clear();
        this.params.put("aty", aty);
        deleteByColumns(params);
    }

    public void deleteByPageAndAty(int data_page_no, String aty) {
        this.params.clear();
        this.params.put("data_page_no", data_page_no);
        this.params.put("aty", aty);

        deleteByColumns(params);
    }

    public void deleteByPageAtyType(int data_page_no, String aty, String type) {
        this.params.clear();
        this.params.put("data_page_no", data_page_no);
        this.params.put("aty", aty);
        this.params.put("data_type", type);

        deleteByColumns(params);
    }

    /**
     * Only the page number, aty and data are set; data_type is left unset here.
     */
    public void saveCommon(int data_page_no, String aty, String data) {
        CommonVo commonVo = new CommonVo();
        commonVo.setData_page_no(data_page_no);
        commonVo.setAty(aty);
        commonVo.setData(data);
        save(commonVo);
    }

    /**
     * Returns the shared map itself, so copy it if it must stay intact across later calls to this
     * DAO.
     */
    public Map<String, Object> buildQueryMap(int data_page_no, String aty) {
        params.clear();
        params.put("aty", aty);
        params.put("data_page_no", data_page_no);
        return params;
    }

}
