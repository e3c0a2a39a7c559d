package com.zenmemex.travel.android.utils;

import java.io.Serializable;

/**
 * The envelope of every API answer: {ret_flag, ret_msg, error_code, total_count, data}.
 * ret_flag 1 is success.
 */
public class RestResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int SUCCEED = 1;

    /** 1 成功, 其它失败 */
    private int ret_flag;
    /** 提示信息 */
    private String ret_msg;
    /** 业务错误码 */
    private String error_code;
    /** 总条数(分页时) */
    private Integer total_count;
    /** 数据 */
    private T data;

    public boolean isSucceed() {
        return ret_flag == SUCCEED;
    }

    public boolean isFailed() {
        return !isSucceed();
    }

    public int getRet_flag() {
        return ret_flag;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public String getError_code() {
        return error_code;
    }

    public Integer getTotal_count() {
        return total_count;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
