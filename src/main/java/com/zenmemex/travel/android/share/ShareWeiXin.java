package com.zenmemex.travel.android.share;

/**
 * Final class with no members here and no instance state.
 */
public final class ShareWeiXin
{
}
