package com.zenmemex.travel.android.net;

/**
 * Holds a cancel flag, starting false, and a fixed cancel message.
 */
public final class HttpManager
{
    boolean cancelled= false;
	final String cancelMessage = "取消";
}
