/*
 * Exception types for the networking layer: a user-cancel IOException, plus checked exceptions for
 * an empty result and for a missing gateway, each carrying only a message.
 */
package com.zenmemex.travel.android.net;

import java.io.IOException;

public final class HttpManager
{
    boolean cancelled= false;
	final String cancelMessage = "取消";

    /**
     * 用户取消异常
     */
    public static final class CancelIOException extends IOException
    {

        /**
         * Because this extends IOException, a handler catching IOException also catches a user
         * cancel unless it catches this type first.
         */
        public CancelIOException(String message){
            super(message);
        }
    }

    /**
     * 返回结果为空异常
     */
    public static final class EmptyResultException extends Exception
    {

        public EmptyResultException(String message){
            super(message);
        }
    }

    /**
     * 无网关异常
     */
    public static final class NoGatewayException extends Exception
    {

        public NoGatewayException(String message){
            super(message);
        }
    }
}
