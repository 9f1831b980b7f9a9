/*
 * Hosts the "My Books" screen as a TabHost with two tabs, MyBooksActivity and
 * SubscriptionActivity. It publishes itself and the library TabSpec in the static appVar so hosted
 * activities can reach it. The toolbar buttons and SearchView act on appVar.myBooksActivity:
 * refresh calls bookrefersh, and searches store the keyword in appVar.my_library_search_keyword
 * and ask it to rebind. These handlers dereference appVar.myBooksActivity, so it must be set
 * before they fire.
 */
package com.mivilor.noveljuntion;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mivilor.noveljuntion.DataBase.DatabaseHelper;
import com.mivilor.noveljuntion.Models.BookDBModel;
import com.mivilor.noveljuntion.Reader.appVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyBookTabActivity extends TabActivity {
    SearchView tab_searchView;
    public List<BookDBModel> book_list = new ArrayList<BookDBModel>();
    public List<BookDBModel> sub_book_list = new ArrayList<BookDBModel>();
    public Context context;
    public DatabaseHelper db;

    ProgressDialog progress;
    ProgressBar progressBar;
    SessionManager session;
    String session_userid;
    public RelativeLayout tab_search_layout;

    public TabHost.TabSpec book;
    public TabHost.TabSpec sub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        session = new SessionManager(getApplicationContext());
        // Refreshes the shared login flag from the session; LoginActivity starts a login request
        // only while this value is 0.
        GlobalVar.mLoginCheck = session.checkLogin();

        // This activity is stored in the static appVar so the hosted tab activities can call back
        // into it, for example hideSearchBar.
        appVar.myBookTabActivity=MyBookTabActivity.this;

        // Get Session Data
        HashMap<String, String> user = session.getUserDetails();
        session_userid = user.get("userid");

        // Toolbar itemViews
        Toolbar myBook_toolbar = findViewById(R.id.tab_toolbar);
        TextView toolbar_title = findViewById(R.id.tab_toolbar_text);
        // Only the title text is set; unlike LoginActivity, this toolbar is not installed as the
        // action bar.
        if (toolbar_title != null && myBook_toolbar != null) {
            toolbar_title.setText("My Books");
        }

        progress = new ProgressDialog(this);
        progress.setMax(100);
        progress.setMessage("Loading....");
        progress.setCancelable(true);

        tab_search_layout=findViewById(R.id.tab_search_layout);
        // Starts hidden. The search icon toggles it, and hideSearchBar hides it from outside.
        tab_search_layout.setVisibility(View.GONE);

        ImageButton mBack_icon = (ImageButton) findViewById(R.id.tab_back_icon);
        mBack_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity first, then closes this screen through the back path.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                onBackPressed();
            }
        });
        ImageButton refresh_icon = (ImageButton) findViewById(R.id.tab_refresh);
        refresh_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Depends on appVar.myBooksActivity already being set by the library tab.
                appVar.myBooksActivity.bookrefersh();

            }
        });

        ImageButton tab_search_icon = findViewById(R.id.tab_search);
        tab_search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tab_search_layout.getVisibility() == View.GONE) {
                    tab_search_layout.setVisibility(View.VISIBLE);
                } else {
                    tab_search_layout.setVisibility(View.GONE);
                }
            }
        });
        // Lib Fragment
        book_list = new ArrayList<BookDBModel>();

        TabHost tabHost = getTabHost();

        // Tab for Reading
        book = tabHost.newTabSpec("Purchase");
        // setting Title for the Tab
        book.setIndicator("MY LIBRARY");
        Intent myBookintent = new Intent(this, MyBooksActivity.class);
        book.setContent(myBookintent);

        appVar.tabBook=book;

        // sub Fragment
        sub_book_list = new ArrayList<BookDBModel>();
        // Tab
        sub = tabHost.newTabSpec("Subscribed");
        sub.setIndicator("SUBSCRIBED");
        Intent subscribed_act = new Intent(this, SubscriptionActivity.class);
        sub.setContent(subscribed_act);
        // Adding all TabSpec to TabHost
        tabHost.addTab(book);
        tabHost.addTab(sub);

        tab_searchView = findViewById(R.id.tab_searchView);
        tab_searchView.setQueryHint("Search");
        tab_searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                    // The keyword is stored before the rebind so BindBookInListView can read it
                    // from appVar; returning true marks the submit as handled.
                    appVar.my_library_search_keyword=query;
                    appVar.myBooksActivity.BindBookInListView();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every edit stores the keyword, but a rebind happens only when the box becomes
                // empty. Typing "ab" stores "a" then "ab" without rebinding, and clearing it to ""
                // rebinds the full list. Returning false lets SearchView do its default handling.
                appVar.my_library_search_keyword=newText;
                if (appVar.my_library_search_keyword.isEmpty()) {
                    appVar.myBooksActivity.BindBookInListView();
                }
                return false;
            }
        });

    }
    @Override
    protected void onPause() {
        super.onPause();
        progress.dismiss();
    }

    /**
     * Public so a tab activity holding appVar.myBookTabActivity can close the search bar.
     */
    public void hideSearchBar(){
        tab_search_layout.setVisibility(View.GONE);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mybooks_appbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The refresh menu item is consumed with no action; every other item goes to the default
        // handling.
        if (id == R.id.action_refresh) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
