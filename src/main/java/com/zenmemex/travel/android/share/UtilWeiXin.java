package com.zenmemex.travel.android.share;

/**
 * Final class with no members here but the E_BUTTON_TYPE enum, and no instance state.
 */
public final class UtilWeiXin
{
    public enum E_BUTTON_TYPE
    {
        /**
         * Same constants as ShareWeiXin.E_BUTTON_TYPE, but a separate, incompatible type.
         */
        Binary, LocalURL, ExtURL, MUSIC_HD, MUSIC_General
    }
}
