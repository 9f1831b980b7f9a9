package com.mivilor.noveljuntion.Reader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivilor.noveljuntion.R;

import java.util.ArrayList;

/**
 * The table of contents of the reader's menu popup. Tapping an entry stores its chapter href in
 * appVar.FromaNativeToc and closes the popup, which then moves the reading page there.
 */
public class NativeTocListAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<String> tocTitle;
    private final ArrayList<String> tocChapter;

    public NativeTocListAdapter(Activity context, ArrayList<String> tocTitle, ArrayList<String> tocChapter) {
        super(context, R.layout.nativtoclist, tocTitle);

        this.context = context;
        this.tocTitle = tocTitle;
        this.tocChapter = tocChapter;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        View rowView = view != null ? view : context.getLayoutInflater().inflate(R.layout.nativtoclist, parent, false);
        TextView title = rowView.findViewById(R.id.tocTitle);
        title.setText(tocTitle.get(position));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appVar.FromaNativeToc = tocChapter.get(position);
                appVar.popupWindow.dismiss();
            }
        });
        return rowView;
    }
}
