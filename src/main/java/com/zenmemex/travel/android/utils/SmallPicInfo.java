package com.zenmemex.travel.android.utils;

import java.io.Serializable;

/**
 * 小图信息: the picture's address and the thumbnail's rectangle on screen (px), handed to
 * PictureDetailActivity under "pic_info" so the picture grows out of the thumbnail.
 */
public class SmallPicInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String url;
    public int left;
    public int top;
    public int width;
    public int height;
}
