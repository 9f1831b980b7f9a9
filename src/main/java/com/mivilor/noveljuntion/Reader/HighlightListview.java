/*
 * Adapts six parallel lists describing saved highlights into popup rows, each showing text,
 * creation time and page number on a background chosen by a colour key. Tapping the text area
 * sends the highlight's reference id back through appVar.navFromBookMark and closes the popup.
 * Tapping the delete icon removes the row from HighlightTable, from all six lists and from the
 * display, then closes the popup. The lists are held by reference and must stay the same length
 * and in step, since every row reads each of them at one index.
 */
package com.mivilor.noveljuntion.Reader;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilor.noveljuntion.R;

import java.util.ArrayList;

public class HighlightListview extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<String> highLightText;
    private final ArrayList<String> highLightCreatedOn;
    private final ArrayList<String> highLightPageNo;
    private final ArrayList<String> highLightPosition;
    private final ArrayList<String> highLightRefId;
    private final ArrayList<String> highLightColor;

    public HighlightListview(Activity context, ArrayList<String> highLightText, ArrayList<String> highLightCreatedOn,ArrayList<String> highLightPageNo, ArrayList<String> highLightPosition, ArrayList<String> highLightRefId, ArrayList<String> highLightColor) {
        // The row count follows highLightText, so each of the other five lists needs at least that
        // many entries.
        super(context, R.layout.activity_highlight_listview, highLightText);

        this.context = context;
        this.highLightText = highLightText;
        this.highLightCreatedOn = highLightCreatedOn;
        this.highLightPageNo = highLightPageNo;
        this.highLightPosition = highLightPosition;
        this.highLightRefId = highLightRefId;
        this.highLightColor = highLightColor;

    }

    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.hightlight_listview_text, null, true);
        final TextView HighlightText = (TextView) rowView.findViewById(R.id.highlight_text);
        final TextView HighlightCreatedOn = (TextView) rowView.findViewById(R.id.highlight_created_on);
        final TextView HighlightPages = (TextView) rowView.findViewById(R.id.highlight_page_no);
        final ImageView delete_highlight = (ImageView) rowView.findViewById(R.id.delete_highlight);
        final LinearLayout textArea =(LinearLayout)rowView.findViewById(R.id.textArea);
        HighlightText.setText(highLightText.get(position));
        HighlightCreatedOn.setText(highLightCreatedOn.get(position));
        HighlightPages.setText(highLightPageNo.get(position));
        // Keys color1 to color4 each map to a fixed background. The keys are distinct, so at most
        // one branch applies, and any other value leaves the layout's own background. A null entry
        // throws, because equals is called on it.
        if(highLightColor.get(position).equals("color1"))
        textArea.setBackgroundColor(Color.parseColor("#feea6d"));
        if(highLightColor.get(position).equals("color2"))
            textArea.setBackgroundColor(Color.parseColor("#c0ee72"));
        if(highLightColor.get(position).equals("color3"))
            textArea.setBackgroundColor(Color.parseColor("#aee0fb"));
        if(highLightColor.get(position).equals("color4"))
            textArea.setBackgroundColor(Color.parseColor("#ffb1cb"));
        delete_highlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows are matched by refId, quoted and escaped by sqlEscapeString, so every
                // stored highlight with that id is deleted.
                String query="Delete from HighlightTable where refId="+DatabaseUtils.sqlEscapeString(highLightRefId.get(position));
                appVar.sqlObject.ExecuteQuery(query);
                // The "delete" prefix tells the reader to remove this highlight
                appVar.navFromBookMark="delete"+highLightRefId.get(position);
                // All six lists lose the same index so the remaining rows stay aligned.
                // highLightPosition is not displayed but must shrink with the others.
                highLightText.remove(position);
                highLightCreatedOn.remove(position);
                highLightPageNo.remove(position);
                highLightPosition.remove(position);
                highLightRefId.remove(position);
                highLightColor.remove(position);
                notifyDataSetChanged();
                // Unlike the bookmark list, deleting here also closes the popup.
                appVar.popupWindow.dismiss();
            }
        });

        textArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appVar.navFromBookMark=highLightRefId.get(position);
                appVar.popupWindow.dismiss();
            }
        });

        return rowView;
    }
}
