/*
 * Binds each travel note into the shared member entry row: the title, the creation date as
 * yyyy-MM-dd and the picture, with a null title or date shown as empty text. Each subclass
 * supplies the right-hand text through rightText. As the list's item click listener, the adapter
 * starts TravelDetailActivity with the tapped note's id under "travel_note_id".
 */
package com.zenmemex.travel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmemex.travel.android.vo.TravelNoteListResult;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The travel note rows (我的游记, 全部游记): title, date and picture; the screen says what goes on
 * the right. As the list's click listener it opens the tapped note.
 */
abstract class TravelNoteAdapter extends MemberEntryAdapter<TravelNoteListResult>
        implements AdapterView.OnItemClickListener {
    /**
     * SimpleDateFormat is not thread-safe; this instance is only used inside bindEntry.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    TravelNoteAdapter(Context context, List<TravelNoteListResult> notes) {
        super(context, notes);
    }

    @Override
    protected void bindEntry(TravelNoteListResult note, ImageView logoView, TextView titleView, TextView subView,
                             TextView rightView) {
        titleView.setText(note.getTitle() == null ? "" : note.getTitle());
        subView.setText(note.getCreate_time() == null ? "" : dateFormat.format(note.getCreate_time()));
        rightView.setText(rightText(note));
        showLogo(logoView, note.getLogo_rsurl());
    }

    /**
     * Called once per bound row; the returned string is set as is, so implementations should not
     * return null.
     */
    protected abstract String rightText(TravelNoteListResult note);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, TravelDetailActivity.class);
        // The click position indexes items directly.
        intent.putExtra("travel_note_id", items.get(position).getId());
        context.startActivity(intent);
    }
}
