/*
 * Displays the activity_rectanglehighlight layout as its own screen; onCreate only calls the
 * superclass, then sets that layout as content.
 */
package com.mivilor.noveljuntion.Reader;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mivilor.noveljuntion.R;

public class rectanglehighlight extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rectanglehighlight);
    }
}
