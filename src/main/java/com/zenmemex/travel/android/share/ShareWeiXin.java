package com.zenmemex.travel.android.share;

/**
 * Final class with no members here but the E_BUTTON_TYPE enum, and no instance state.
 */
public final class ShareWeiXin
{
    public enum E_BUTTON_TYPE
    {
        /**
         * Declaration order sets ordinal(); reordering changes ordinal() and compareTo results.
         */
        Binary, LocalURL, ExtURL, MUSIC_HD, MUSIC_General
    }
}
