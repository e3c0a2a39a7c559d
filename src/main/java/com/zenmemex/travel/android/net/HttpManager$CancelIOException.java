package com.zenmemex.travel.android.net;

import java.io.IOException;

/**
 * 用户取消异常
 */
public final class HttpManager$CancelIOException extends IOException
{

    /**
     * Being an IOException, it can be thrown wherever I/O failures are declared.
     */
    public HttpManager$CancelIOException(String message){
        super(message);
    }
}
