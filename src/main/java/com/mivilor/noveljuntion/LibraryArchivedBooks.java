/*
 * Lists the signed-in user's archived library books from the local database and hands the rows to
 * LibraryBookAdapter in its archived mode. Leaving the screen by either the toolbar icon or the
 * system back goes through onBackPressed. That method finishes this activity, opens
 * MyBookTabActivity and plays a slide animation.
 */
package com.mivilor.noveljuntion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilor.noveljuntion.Adapters.LibraryBookAdapter;
import com.mivilor.noveljuntion.DataBase.DatabaseHelper;
import com.mivilor.noveljuntion.Models.BookDBModel;
import com.mivilor.noveljuntion.Reader.appVar;

import java.util.List;

/**
 * Lists the user's archived library books; each row's restore button (LibraryBookAdapter) puts
 * the book back in the library. Opened from the library, which finishes itself first.
 */
public class LibraryArchivedBooks extends AppCompatActivity {

    RecyclerView archived_recyclerview;
    SessionManager session;
    public String session_userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_archived_books);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        session = new SessionManager(getApplicationContext());
        // The user id must be set before the query below, which filters the archived rows by it.
        session_userid = session.getUserDetails().get("userid");

        Toolbar toolbar = findViewById(R.id.ar_toolbar);
        TextView toolbar_text = findViewById(R.id.ar_toolbar_text);
        if (toolbar_text != null && toolbar != null) {
            toolbar_text.setText("Archived Books");
            setSupportActionBar(toolbar);
        }
        ImageButton imageButton = findViewById(R.id.ar_back_icon);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar icon takes the same route to MyBookTabActivity as the system back
                // key.
                onBackPressed();
            }
        });

        // The list is read once here and is not queried again while this screen stays open.
        List<BookDBModel> archive_list = new DatabaseHelper(this).getAllArchiveBooks(session_userid);
        archived_recyclerview = findViewById(R.id.archived_recyclerview);
        archived_recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        archived_recyclerview.setItemAnimator(new DefaultItemAnimator());
        archived_recyclerview.addItemDecoration(new DividerItemDecoration(LibraryArchivedBooks.this, LinearLayoutManager.VERTICAL));
        // appVar.LIBRARY_ARCHIVED_BOOKS selects the adapter's archived-row mode, which gives each
        // row its restore action.
        archived_recyclerview.setAdapter(new LibraryBookAdapter(this, archive_list, appVar.LIBRARY_ARCHIVED_BOOKS));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first, and MyBookTabActivity is then started
        // rather than simply returning to the screen below. overridePendingTransition follows
        // startActivity so the slide applies to that transition.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), MyBookTabActivity.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
