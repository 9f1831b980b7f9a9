package com.mivilor.noveljuntion;

import android.content.Context;

/*
 * The list divider of androidx recyclerview, under the name the screens use
 * */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
