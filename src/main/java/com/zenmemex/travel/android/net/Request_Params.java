package com.zenmemex.travel.android.net;

import com.loopj.android.http.RequestParams;

/**
 * The parameters of one API request: sent as the form body of a POST, or as the query of a GET.
 * Keys may be indexed, like "details[0].tour_date".
 */
public class Request_Params extends RequestParams {

    private static final long serialVersionUID = 1L;

    public Request_Params() {
        super();
    }

    /**
     * The callers pass true or false; what the flag selects is unknown, so both build the same
     * plain parameters.
     */
    public Request_Params(boolean flag) {
        super();
    }
}
