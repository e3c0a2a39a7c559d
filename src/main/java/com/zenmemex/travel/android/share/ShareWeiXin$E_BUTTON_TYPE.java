package com.zenmemex.travel.android.share;

public enum ShareWeiXin$E_BUTTON_TYPE
{
    /**
     * Declaration order sets ordinal(); reordering changes ordinal() and compareTo results.
     */
    Binary, LocalURL, ExtURL, MUSIC_HD, MUSIC_General
}
