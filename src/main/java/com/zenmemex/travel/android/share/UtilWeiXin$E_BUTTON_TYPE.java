package com.zenmemex.travel.android.share;

public enum UtilWeiXin$E_BUTTON_TYPE
{
    /**
     * Same constants as ShareWeiXin$E_BUTTON_TYPE, but a separate, incompatible type.
     */
    Binary, LocalURL, ExtURL, MUSIC_HD, MUSIC_General
}
