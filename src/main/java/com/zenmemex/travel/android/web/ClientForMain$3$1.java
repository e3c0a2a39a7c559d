package com.zenmemex.travel.android.web;

import android.view.View;

class ClientForMain$3$1 implements View.OnClickListener {
    final WebHolder holder;
    
    ClientForMain$3$1(final WebHolder holder) {
        super();
        this.holder = holder;
    }
    
    /**
     * Always opens the same fixed page and title, whatever view was clicked.
     */
    @Override
    public void onClick(final View v) {
        this.holder.client.activity.openPage("http://www.travel-site.example/", "\u793a\u4f8b\u7f51\u7ad9");
    }
}
