package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * A POS order of the member card screen. No field of it is read in the code yet.
 */
public class PosResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;
}
