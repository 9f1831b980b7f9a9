/*
 * Renders bookmarks as read-only list rows, each showing the text, creation time and page number
 * found at the same index of three parallel arrays.
 */
package com.mivilor.noveljuntion.Reader;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivilor.noveljuntion.R;

public class BookMarkViewActivity extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] bookMarkText;
    private final String[] bookMarkCreatedOn;
    private final String[] bookMarkPageNo;

    public BookMarkViewActivity(Activity context, String[] bookMarkText, String[] bookMarkCreatedOn, String[] bookMarkPageNo) {
        // The row count is bookMarkText.length, so the created-on and page-number arrays must be
        // at least that long, or getView throws ArrayIndexOutOfBoundsException.
        super(context, R.layout.activity_book_mark_view, bookMarkText);

        this.context = context;
        this.bookMarkText = bookMarkText;
        this.bookMarkCreatedOn = bookMarkCreatedOn;
        this.bookMarkPageNo = bookMarkPageNo;
    }

    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Rows get no click handlers, so this list only displays entries.
        View rowView = inflater.inflate(R.layout.bookmarks_list_view, null, true);

        TextView BookmarkText = (TextView) rowView.findViewById(R.id.bookmark_text1);
        TextView BookmarkCreatedOn = (TextView) rowView.findViewById(R.id.bookmark_created_on3);
        TextView BookmarkPageNo = (TextView) rowView.findViewById(R.id.bookmark_page_no2);
        BookmarkText.setText(bookMarkText[position]);
        BookmarkCreatedOn.setText(bookMarkCreatedOn[position]);
        BookmarkPageNo.setText(bookMarkPageNo[position]);

        return rowView;
    }
}
