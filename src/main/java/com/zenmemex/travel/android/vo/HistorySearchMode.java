package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A search word the user typed, kept per phone number. SearchActivity queries the columns phone
 * and content1 and sorts by saveDate.
 */
@DatabaseTable(tableName = "history_search")
public class HistorySearchMode extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** primary key, assigned by the database */
    @DatabaseField(generatedId = true)
    private Integer id;

    /** the search word */
    @DatabaseField
    private String searchStr;

    /** when the word was last searched */
    @DatabaseField
    private Date saveDate;

    /** phone number of the user who searched */
    @DatabaseField
    private String phone;

    /** what was searched, e.g. "product" */
    @DatabaseField
    private String content1;

    public String getSearchStr() {
        return searchStr;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    public void setSaveDate(Date saveDate) {
        this.saveDate = saveDate;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setContent1(String content1) {
        this.content1 = content1;
    }
}
