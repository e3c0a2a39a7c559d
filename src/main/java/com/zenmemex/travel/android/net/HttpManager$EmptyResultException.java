package com.zenmemex.travel.android.net;

/**
 * 返回结果为空异常
 */
public final class HttpManager$EmptyResultException extends Exception
{

    /**
     * Checked exception, so callers must catch or declare it.
     */
    public HttpManager$EmptyResultException(String message){
        super(message);
    }
}
