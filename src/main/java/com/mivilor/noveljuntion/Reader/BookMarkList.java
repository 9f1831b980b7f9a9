/*
 * Adapts two parallel lists, bookmark text and bookmark position, into list rows for the shared
 * popup. Tapping a row's text passes its position back through appVar.navFromBookMark and closes
 * the popup. Tapping the delete icon removes the row from BookMarkTable, from both lists and from
 * the display. Both lists are held by reference, so removals here are seen by whoever built them.
 */
package com.mivilor.noveljuntion.Reader;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilor.noveljuntion.R;

import java.util.ArrayList;

public class BookMarkList extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<String> bookMarkText;
    private final ArrayList<String> bookMarkPos;

    public BookMarkList(Activity context, ArrayList<String> bookMarkText,ArrayList<String> bookMarkPos) {
        // The adapter's row count comes from bookMarkText, so bookMarkPos must have at least as
        // many entries, or getView fails on lookup.
        super(context, R.layout.activity_book_mark_view, bookMarkText);

        this.context = context;
        this.bookMarkText = bookMarkText;
        this.bookMarkPos = bookMarkPos;

    }

    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.bookmarklist, null, true);
        final TextView BookmarkPos = (TextView) rowView.findViewById(R.id.bookmark_pos);
        final TextView BookmarkText = (TextView) rowView.findViewById(R.id.bookmark_text);
        final ImageView delete_bookmark = (ImageView) rowView.findViewById(R.id.delete_bookmark);
        BookmarkText.setText(bookMarkText.get(position));
        BookmarkPos.setText(bookMarkPos.get(position));
        delete_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sqlEscapeString wraps the position in single quotes and doubles any quote inside
                // it, so the stored text is matched as a literal.
                String query="Delete from BookMarkTable where BookPos="+DatabaseUtils.sqlEscapeString(bookMarkPos.get(position));
                appVar.sqlObject.ExecuteQuery(query);
                // The "delete" prefix tells the reader to remove this bookmark position
                appVar.navFromBookMark="delete"+bookMarkPos.get(position);
                // Text and position are removed at the same index, so the two lists stay aligned
                // before the adapter is told to redraw.
                bookMarkText.remove(position);
                bookMarkPos.remove(position);
                notifyDataSetChanged();
            }
        });

        BookmarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appVar.navFromBookMark=bookMarkPos.get(position);
                appVar.popupWindow.dismiss();
            }
        });

        return rowView;
    }
}
