package com.zenmemex.travel.android.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.RowAdapter;
import com.zenmemex.travel.android.utils.CommonUtils;

import java.util.List;

/**
 * The rows of the member lists (item_member_entry): a picture, a title, a line below it and a
 * text on the right. Without the picture (showLogo false) the picture view is hidden.
 */
abstract class MemberEntryAdapter<T> extends RowAdapter<T> {
    private final boolean showLogo;

    MemberEntryAdapter(Context context, List<T> items) {
        this(context, items, true);
    }

    MemberEntryAdapter(Context context, List<T> items, boolean showLogo) {
        super(context, items, R.layout.item_member_entry);
        this.showLogo = showLogo;
    }

    @Override
    protected void onRowCreated(View row) {
        if (!showLogo) {
            row.findViewById(R.id.iv_logo).setVisibility(View.GONE);
        }
    }

    @Override
    protected final void bind(View row, T item, int position) {
        bindEntry(item, (ImageView) row.findViewById(R.id.iv_logo), (TextView) row.findViewById(R.id.tv_title),
                (TextView) row.findViewById(R.id.tv_sub), (TextView) row.findViewById(R.id.tv_right));
    }

    protected abstract void bindEntry(T item, ImageView logoView, TextView titleView, TextView subView,
                                      TextView rightView);

    /** The picture at the address, or none_img when there is none. */
    static void showLogo(ImageView logoView, String logo) {
        if (logo == null || logo.length() == 0) {
            ImageLoader.getInstance().cancelDisplayTask(logoView);
            logoView.setImageResource(R.drawable.none_img);
        } else {
            ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(logo), logoView, BaseActivity.options);
        }
    }
}
