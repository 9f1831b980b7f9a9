/*
 * An activity whose only work is inflating activity_highlight_selectionview; it keeps no state and
 * sets no handlers.
 */
package com.mivilor.noveljuntion.Reader;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mivilor.noveljuntion.R;

public class HighlightSelectionview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlight_selectionview);
    }
}
