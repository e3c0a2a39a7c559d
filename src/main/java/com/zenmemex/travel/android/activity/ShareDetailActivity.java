package com.zenmemex.travel.android.activity;

import android.content.Intent;

/**
 * A detail screen that can be shared: share(...) hands the page's title, text and link to the
 * apps the user picks.
 */
public class ShareDetailActivity extends DetailActivity {

    /** 右按钮的图标字(R.string id): 分享后回到本页时右按钮恢复为它 */
    protected int rightIconRes;

    public void share(String url, String title, String content, String imageUrl) {
        share(url, title, content, imageUrl, null);
    }

    public void share(String url, String title, String content, String imageUrl, String id) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + url);
        startActivity(Intent.createChooser(send, "分享到"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rightIconRes != 0) {
            setRight1Button(getResources().getString(rightIconRes));
        }
    }
}
