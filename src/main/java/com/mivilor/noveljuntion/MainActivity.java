/*
 * Builds and runs the store screen. In onCreate it reads the session, picks a files folder, starts
 * the logger, runs the database schema from an asset and registers a connectivity receiver. It
 * then wires the toolbar, cart button, banner pager and book list, and requests the store books.
 * Replies come back through the public API_* methods, which refill bookList or show dialogs. The
 * cart badge is kept in step by setCartCount, called both by the list reload and by the
 * AddorRemoveCallbacks hooks. The static latestVersionFilePath and pref are read by other screens
 * such as MyBooksActivity, so they hold values only after this onCreate has run.
 */
package com.mivilor.noveljuntion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivilor.noveljuntion.APIStack.API_BookList;
import com.mivilor.noveljuntion.APIStack.API_ListAuthor;
import com.mivilor.noveljuntion.APIStack.API_ListGenres;
import com.mivilor.noveljuntion.APIStack.API_SubscriptionCheck;
import com.mivilor.noveljuntion.Adapters.BookViewAdapter;
import com.mivilor.noveljuntion.Adapters.ViewPagerAdapter;
import com.mivilor.noveljuntion.Interfaces.AddorRemoveCallbacks;
import com.mivilor.noveljuntion.Models.BookViewModel;
import com.mivilor.noveljuntion.Reader.SQlObject;
import com.mivilor.noveljuntion.Reader.appVar;
import com.mivilor.noveljuntion.logs.FileLogger;
import com.mivilor.noveljuntion.logs.MyLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store: banner, book list and cart count, with the way to every other screen.
 */
public class MainActivity extends AppCompatActivity implements AddorRemoveCallbacks {

    // download folder of the books, the reader's files and the log
    public static String latestVersionFilePath;
    /**
     * Default shared preferences, set in onCreate. They hold "reader_state", which the menu
     * toggles and MyBooksActivity.readBook reads to choose a reader, so the field is null until
     * this activity has been created.
     */
    public static SharedPreferences pref;

    /**
     * User id from the session details, sent with the book list, author list and subscription
     * requests.
     */
    public String session_userid;
    SessionManager session;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    CheckConnectivity checkConnectivity = new CheckConnectivity();
    TextView cart_badge;
    /**
     * Mirrors the number on cart_badge; it changes only through setCartCount, so the hooks can add
     * or subtract from it.
     */
    int cart_count = 0;
    private BookViewAdapter mAdapter;
    /**
     * The same list object is handed to BookViewAdapter. API_BookList clears and refills it rather
     * than assigning a new list, so the adapter keeps seeing the current rows.
     */
    private List<BookViewModel> bookList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Lets the window paint the bar backgrounds, which the two colour calls below need in
        // order to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        session = new SessionManager(getApplicationContext());
        // mLoginCheck is compared against 1 (signed in) and 0 (signed out) across this class. The
        // cart button and the menu read it later, so it must be set before they are used.
        GlobalVar.mLoginCheck = session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        session_userid = user.get("userid");
        // One-shot redirect. The flag is cleared before the screen is started, so a later onCreate
        // does not jump to OnlineBooks again.
        if (GlobalVar.mLoginRedirect == 1 && GlobalVar.mLoginCheck == 1) {
            GlobalVar.mLoginRedirect = 0;
            startActivity(new Intent(this, OnlineBooks.class));
        }

        // Publishes this instance through appVar so other code can call back into it.
        appVar.mainActivity = MainActivity.this;

        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // folder is used instead in that case.
        File folder = getExternalFilesDir(null);
        if (folder == null) {
            folder = getFilesDir();
        }
        // mkdirs does nothing when the folder already exists.
        folder.mkdirs();
        latestVersionFilePath = folder.getAbsolutePath();
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // The logger writes into the same folder that the books use.
        FileLogger.initialize(folder);
        MyLog.d("MainActivity started, user " + session_userid);

        // SQlObject reads latestVersionFilePath, so it is made after it is set
        appVar.sqlObject = new SQlObject();
        // The database must be open before the schema lines below run against it.
        appVar.sqlObject.myDB = openOrCreateDatabase(appVar.DATABASE_NAME, MODE_PRIVATE, null);
        try {
            // Each non-blank line of the asset is executed as one statement. A statement in
            // reader/schema.sql must therefore fit on a single line; a statement spread over
            // several lines would be sent in pieces.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("reader/schema.sql")));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    appVar.sqlObject.ExecuteQuery(line);
                }
            }
            reader.close();
        } catch (IOException e) {
            Log.d("NovelJunction", "SCHEMA-ERROR-MSG " + e.getMessage());
        }

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The flags argument to registerReceiver exists from API 33. RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(checkConnectivity, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(checkConnectivity, filter);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        cart_badge = findViewById(R.id.icon_badge);
        Button cart_button = findViewById(R.id.action_cart);
        cart_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart needs a signed-in user; a signed-out user is sent to login instead.
                if (GlobalVar.mLoginCheck == 1) {
                    startActivity(new Intent(getApplicationContext(), CartActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
            }
        });

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPagerAdapter(this));

        RecyclerView book_recyclerView = findViewById(R.id.book_recyclerView);
        book_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BookViewAdapter(this, bookList);
        book_recyclerView.setAdapter(mAdapter);

        // Requests the store list for this user; API_BookList below fills the rows from the reply.
        new API_BookList(this, session_userid).Start();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(checkConnectivity);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The login item is shown only while signed out, and the reader tick comes from the saved
        // preference, which defaults to false.
        menu.findItem(R.id.account_login).setVisible(GlobalVar.mLoginCheck == 0);
        menu.findItem(R.id.menu_native_reader).setChecked(pref.getBoolean("reader_state", false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This check runs first, so My Books and My Library can never open while the user is
        // signed out; they lead to login.
        if (GlobalVar.mLoginCheck == 0 && (id == R.id.menu_my_books || id == R.id.menu_my_library)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (id == R.id.menu_native_reader) {
            // The tick is flipped first and the new state is then saved. apply() writes in the
            // background, and the in-memory value is visible at once to readers of pref.
            item.setChecked(!item.isChecked());
            pref.edit().putBoolean("reader_state", item.isChecked()).apply();
        } else if (id == R.id.menu_my_books) {
            startActivity(new Intent(this, MyBookTabActivity.class));
        } else if (id == R.id.menu_my_library) {
            startActivity(new Intent(this, MyLibraryActivity.class));
        } else if (id == R.id.menu_online_books) {
            startActivity(new Intent(this, OnlineBooks.class));
        } else if (id == R.id.menu_genres) {
            new API_ListGenres(this).Start();
        } else if (id == R.id.menu_authors) {
            // signed-out users send "1" where the user id would go, as OnlineBooks does
            new API_ListAuthor(this, GlobalVar.mLoginCheck == 1 ? session_userid : "1").Start();
        } else if (id == R.id.Myplan) {
            startActivity(new Intent(this, MyPlans.class));
        } else if (id == R.id.menu_news) {
            startActivity(new Intent(this, NewsActivity.class));
        } else if (id == R.id.menu_support) {
            startActivity(new Intent(this, SupportActivity.class));
        } else if (id == R.id.menu_device_details) {
            startActivity(new Intent(this, DeviceDetails.class));
        } else if (id == R.id.account_login) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // Items not handled here go to the superclass, and its result is returned.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /*
     * Store list: every element becomes one row; the cart count is the rows in the cart
     * */
    public void API_BookList(JSONArray response) {
        // Clearing first makes each reply replace the list instead of adding to it.
        bookList.clear();
        // Counts the rows already in the cart. For example, three rows with Status "V", "V" and
        // "S" give a badge of 2.
        int in_cart = 0;
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject obj = response.getJSONObject(i);
                // A missing or mistyped key throws JSONException; that row alone is skipped and
                // the others are still added.
                BookViewModel book = new BookViewModel(obj.getInt("Type"), obj.getString("ProductId"),
                        obj.getString("Title"), obj.getString("AuthorName"), obj.getString("Price"),
                        obj.getString("Status"), obj.getString("Flag"), obj.getString("ImageUrl"));
                // isAddedTocart starts true only for Status "V".
                if (book.isAddedTocart()) {
                    in_cart++;
                }
                bookList.add(book);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The adapter is notified once, after all rows are in, and then the badge is reset from
        // this reply's count.
        mAdapter.notifyDataSetChanged();
        setCartCount(in_cart);
    }

    /**
     * The one place where the count and the badge text are changed together.
     */
    public void setCartCount(int count) {
        cart_count = count;
        cart_badge.setText(String.valueOf(count));
    }

    @Override
    public void onAddProduct() {
        // Adjusts the badge relative to the current count, without reloading the list.
        setCartCount(cart_count + 1);
    }

    @Override
    public void onRemoveProduct() {
        // Lowers the badge by one from the current count.
        setCartCount(cart_count - 1);
    }

    @Override
    public void incrementProduct() {
        // Same effect as onAddProduct: the count goes up by one.
        setCartCount(cart_count + 1);
    }

    /*
     * Book info of row i
     * */
    public void ShowProductInfo(int i) {
        // i is a position in bookList; a position outside the list throws.
        BookViewModel book = bookList.get(i);
        // Flag "F" shows "Free"; any other flag shows the rupee sign before the price. For
        // example, price "199" becomes "₹199".
        String price = book.getFlag().equals("F") ? "Free" : "\u20B9" + book.getPrice();
        new AlertDialog.Builder(this)
                .setTitle(book.getTitle())
                .setMessage("Author: " + book.getAuthor_name() + "\nPrice: " + price)
                .setPositiveButton("OK", null)
                .show();
    }

    public void API_GenresList(JSONArray response) {
        // Genre rows are labelled by "CategoryName".
        showCounts(getString(R.string.main_genres), response, "CategoryName");
    }

    public void API_AuthorList(JSONArray response) {
        // Author rows are labelled by "AuthorName".
        showCounts(getString(R.string.main_authors), response, "AuthorName");
    }

    /*
     * A list of "name (BookCount)" lines
     * */
    private void showCounts(String title, JSONArray response, String key) {
        // Builds one line per element. For example, {"CategoryName":"Fantasy","BookCount":12}
        // becomes "Fantasy (12)". An element missing either key is skipped.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject obj = response.getJSONObject(i);
                items.add(obj.getString(key) + " (" + obj.getInt("BookCount") + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The items have no click listener, so tapping one just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(items.toArray(new String[0]), null)
                .setPositiveButton("OK", null)
                .show();
    }

    /*
     * What the user's plan allows; "Yes" offers to subscribe GlobalVar.SUB_BOOK_ID
     * */
    public void API_Subscription_Consumption(JSONArray response) {
        try {
            // Only the first element is read. An empty array throws JSONException here, and
            // nothing is shown.
            JSONObject obj = response.getJSONObject(0);
            // Any value other than exactly "Yes" shows the server's msg and stops; the plan popup
            // is not built.
            if (!obj.getString("status").equals("Yes")) {
                GlobalVar.showMessage(getString(R.string.main_subscription), obj.getString("msg"), this);
                return;
            }
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.consumption_popup);
            ((TextView) dialog.findViewById(R.id.c_plan_name)).setText(obj.getString("PlanName"));
            ((TextView) dialog.findViewById(R.id.c_plan_bamount)).setText("Benefit: \u20B9" + obj.getString("BenefitAmount"));
            ((TextView) dialog.findViewById(R.id.c_plan_consumed)).setText("Consumed: \u20B9" + obj.getString("ConsumedAmount"));
            ((TextView) dialog.findViewById(R.id.c_plan_balance)).setText("Balance: \u20B9" + obj.getString("BalanceAmount"));
            // Close only dismisses the popup; nothing is sent.
            dialog.findViewById(R.id.plan_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The popup is dismissed before the subscription request is sent for
            // GlobalVar.SUB_BOOK_ID.
            dialog.findViewById(R.id.c_subscribe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    new API_SubscriptionCheck(session_userid, GlobalVar.SUB_BOOK_ID, MainActivity.this).Start();
                }
            });
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * "Yes": the subscribed row shows it and the list reloads; the Message is shown either way
     * */
    public void API_Subscription_Success(JSONArray response) {
        try {
            // This reply uses the key "Status", with a capital S, while the consumption reply
            // above uses "status".
            JSONObject obj = response.getJSONObject(0);
            // The row views are changed only when a row was selected, which means
            // appVar.bookviewSelecter_holder is not null.
            if (obj.getString("Status").equals("Yes") && appVar.bookviewSelecter_holder != null) {
                // Shows the subscribed state on that row: subscribe and both cart buttons are
                // hidden, and subscribed and rb_bt are shown.
                appVar.bookviewSelecter_holder.subscribe_book.setVisibility(View.INVISIBLE);
                appVar.bookviewSelecter_holder.subscribed_book.setVisibility(View.VISIBLE);
                appVar.bookviewSelecter_holder.add_to_cart_bt.setVisibility(View.INVISIBLE);
                appVar.bookviewSelecter_holder.added_to_cart_bt.setVisibility(View.INVISIBLE);
                appVar.bookviewSelecter_holder.rb_bt.setVisibility(View.VISIBLE);
                // Reloads the list so that statuses and the cart badge come from the server again.
                new API_BookList(this, session_userid).Start();
            }
            // The server's Message is shown for both outcomes.
            GlobalVar.showMessage(getString(R.string.main_subscription), obj.getString("Message"), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
