package com.zenmemex.travel.android.net;

/**
 * 无网关异常
 */
public final class HttpManager$NoGatewayException extends Exception
{

    /**
     * Checked exception, so every caller must catch or declare it.
     */
    public HttpManager$NoGatewayException(String message){
        super(message);
    }
}
