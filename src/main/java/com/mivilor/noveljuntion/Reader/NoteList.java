/*
 * Binds one row per note, showing its text and date from parallel lists that share their indexes
 * with refId. Both row actions pass their result to the reader through appVar.navFromBookMark and
 * then dismiss appVar.popupWindow, and the reader acts on that value.
 */
package com.mivilor.noveljuntion.Reader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilor.noveljuntion.R;

import java.util.ArrayList;

/**
 * The notes popup's list. Tapping a note goes to it; deleting one removes its NotesTable row
 * and tells the reader (the "delete" prefix) to remove its mark from the chapter.
 */
public class NoteList extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<String> notesText;
    private final ArrayList<String> noteDate;
    /**
     * refId.get(i) identifies the note shown at notesText.get(i), so all three lists must stay the
     * same length.
     */
    private final ArrayList<String> refId;

    public NoteList(Activity context, ArrayList<String> notesText, ArrayList<String> noteDate, ArrayList<String> pageNo, ArrayList<String> refId, ArrayList<String> bookPos) {
        super(context, R.layout.notelist, notesText);

        this.context = context;
        this.notesText = notesText;
        this.noteDate = noteDate;
        this.refId = refId;
    }

    /**
     * Recycled rows get new listeners on each bind, so position refers to the row as it is
     * currently bound.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView = view != null ? view : context.getLayoutInflater().inflate(R.layout.notelist, parent, false);
        TextView noteText = rowView.findViewById(R.id.note_text);
        TextView noteCreatedOn = rowView.findViewById(R.id.note_created_on);
        ImageView deleteNote = rowView.findViewById(R.id.delete_notes);
        noteText.setText(notesText.get(position));
        noteCreatedOn.setText(noteDate.get(position));

        deleteNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refId is read before the lists shrink below; after remove(position) the same
                // index names the next note.
                appVar.sqlObject.myDB.execSQL("Delete from NotesTable where refId = ?", new Object[]{refId.get(position)});
                appVar.navFromBookMark = "delete" + refId.get(position);
                notesText.remove(position);
                noteDate.remove(position);
                refId.remove(position);
                // notesText is the list passed to super, so removing from it and notifying
                // refreshes the visible rows.
                notifyDataSetChanged();
                appVar.popupWindow.dismiss();
            }
        });

        noteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appVar.navFromBookMark = refId.get(position);
                appVar.popupWindow.dismiss();
            }
        });

        return rowView;
    }
}
