package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * A content column (栏目/主题). The select flag is only kept on the client, for the theme pickers.
 */
public class ChildColumnResponse extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int column_id; // 栏目id, 0 for the local "推荐" entry
    private String column_name; // 栏目名称
    private boolean select; // 是否选中 (client side only)

    public int getColumn_id() {
        return column_id;
    }

    public void setColumn_id(int column_id) {
        this.column_id = column_id;
    }

    public String getColumn_name() {
        return column_name;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
