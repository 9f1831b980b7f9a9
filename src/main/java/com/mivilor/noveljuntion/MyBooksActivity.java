/*
 * Shows the books the user owns. onCreate sets a header that depends on the connection, wires the
 * archived-books links, builds the list and calls bookrefersh. bookrefersh binds rows from the
 * local DatabaseHelper table at once, then asks the server for owned books, passing the ids
 * already stored. The reply arrives at API_Library_BookList, which inserts rows and rebinds, so
 * the list always shows the database, not the raw reply. readBook, DownloadBook and DeleteBook are
 * the per-book actions; they share iFile as the epub folder and the path stored for each book.
 * readBook reads MainActivity.pref, so MainActivity must already have been created.
 */
package com.mivilor.noveljuntion;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilor.noveljuntion.APIStack.API_LibraryBookList;
import com.mivilor.noveljuntion.Adapters.LibraryBookAdapter;
import com.mivilor.noveljuntion.DataBase.DatabaseHelper;
import com.mivilor.noveljuntion.FTP.FTPDownload;
import com.mivilor.noveljuntion.Models.BookDBModel;
import com.mivilor.noveljuntion.Reader.BookViewActivity;
import com.mivilor.noveljuntion.Reader.NativeReader;
import com.mivilor.noveljuntion.Reader.appVar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MY LIBRARY tab of MyBookTabActivity: the books the user owns. Server rows are written into
 * librarybooks and the list is bound from that table, as SubscriptionActivity does for
 * subscriptions. LibraryBookAdapter and the tab host reach this screen through appVar.
 */
public class MyBooksActivity extends AppCompatActivity {

    /**
     * Request code sent with the storage permission request in DownloadBook.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    /**
     * Folder for downloaded epubs. It is static, so every instance shares it, and from Android 10
     * getFileLocation replaces it with MainActivity's folder.
     */
    private static String iFile = appVar.local_download_path;
    TextView conn_title;
    TextView slider_title;
    ImageButton i_up;
    RelativeLayout slider;
    /**
     * A spinner the user cannot cancel, shown for the length of a download.
     */
    ProgressDialog progress;
    private DatabaseHelper db;
    public Context context;
    private List<BookDBModel> book_list = new ArrayList<>();
    private LibraryBookAdapter mAdapter;
    private TextView noBooksView;
    private RecyclerView library_recyclerView;
    SessionManager session;
    public String session_userid;
    /**
     * Book id of the download in progress, read back by the UI callback when the download ends.
     */
    long SelectedBookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mybooks_activity);
        // Runs before anything else uses iFile.
        getFileLocation();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        context = this;
        appVar.myBooksActivity = this;

        progress = new ProgressDialog(MyBooksActivity.this);
        progress.setMessage("Please wait....");
        progress.setCancelable(false);

        conn_title = findViewById(R.id.conn_title);
        i_up = findViewById(R.id.i_up);
        slider_title = findViewById(R.id.slider_title);
        // Checked once, at creation. Online shows the archived slider and its arrow; offline shows
        // only the connection title.
        if (AppStatus.getInstance(this).isOnline()) {
            conn_title.setVisibility(View.GONE);
            slider_title.setVisibility(View.VISIBLE);
            i_up.setVisibility(View.VISIBLE);
        } else {
            conn_title.setVisibility(View.VISIBLE);
            slider_title.setVisibility(View.GONE);
            i_up.setVisibility(View.GONE);
        }

        // Like the subscribed tab, this closes the tab screen; the archived screen starts it
        // again on back.
        View.OnClickListener openArchived = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LibraryArchivedBooks.class));
                // Closes this screen after the archived screen is started.
                MyBooksActivity.this.finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        };
        i_up.setOnClickListener(openArchived);
        slider = findViewById(R.id.slider);
        slider.setOnClickListener(openArchived);

        library_recyclerView = findViewById(R.id.libraray_recyclerView);
        library_recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        library_recyclerView.setItemAnimator(new DefaultItemAnimator());
        library_recyclerView.addItemDecoration(new DividerItemDecoration(MyBooksActivity.this, LinearLayoutManager.VERTICAL));
        noBooksView = findViewById(R.id.empty_books_view);
        db = new DatabaseHelper(MyBooksActivity.this);
        session = new SessionManager(getApplicationContext());
        // A signed-out user is stored and queried under id "0".
        session_userid = session.checkLogin() == 1 ? session.getUserDetails().get("userid") : "0";

        bookrefersh();
    }

    private void getFileLocation() {
        // From Android 10 (API 29) the folder MainActivity chose is used, with a trailing slash
        // added. MainActivity.latestVersionFilePath must already be set at that point.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            iFile = MainActivity.latestVersionFilePath + "/";
        }
    }

    /**
     * Binds what the database holds now and asks the server for owned books not stored yet.
     */
    public void bookrefersh() {
        // Stored books are bound first so they appear without waiting. The server is then asked
        // only for books not in the list of stored ids.
        BindBookInListView();
        Slider_title();
        Log.d("NovelJunction", "API_LibraryBookList API CALL");
        new API_LibraryBookList(session_userid, db.GetAllExisitingBookIds(session_userid), context).Start();
    }

    /**
     * getAllBooks applies and clears appVar.my_library_search_keyword.
     */
    public void BindBookInListView() {
        // Each bind builds a new list and a new adapter rather than updating the old ones.
        book_list = new ArrayList<>();
        book_list.addAll(db.getAllBooks());
        mAdapter = new LibraryBookAdapter(MyBooksActivity.this, book_list, appVar.LIBRARY_OWNED_BOOKS);
        library_recyclerView.setAdapter(mAdapter);
        // The empty view shows only when the table returned no books.
        noBooksView.setVisibility(book_list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void Slider_title() {
        // Counts this user's archived books; for example, three archived books show "Archived
        // Books (3)".
        slider_title.setText("Archived Books (" + db.getAllArchiveBooks(session_userid).size() + ")");
    }

    /**
     * Each row is stored as not downloaded and not archived; a row missing a key is skipped.
     */
    public void API_Library_BookList(JSONArray Data) {
        // Rows are inserted one at a time, so a failing row leaves the ones before it stored.
        for (int i = 0; i < Data.length(); i++) {
            try {
                JSONObject object = Data.getJSONObject(i);
                db.insertBook(object.getInt("SNO"), object.getInt("ProductId"), session_userid, object.getString("Title"),
                        object.getString("AuthorName"), object.getString("CoverImage"), object.getString("BookPhysicalPath"),
                        object.getString("searchkeywords"), object.getString("IsSubscribed"), object.getString("SubscriptionEndDate"), "0", "0", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The list is rebound once, after all inserts, so the new rows appear.
        BindBookInListView();
        Slider_title();
    }

    /**
     * Opens a downloaded library book in the reader chosen by the "reader_state" preference.
     */
    public void readBook(long bookId) {
        // Fills the shared appVar state the reader reads. The chapter number starts at 0, and the
        // file name is the stored path plus ".epub".
        appVar.SelectedBookId = bookId;
        appVar.SelectedBook = db.GetBookDownloadURL(bookId) + ".epub";
        appVar.cChapterTitle = db.GetBookTitle(bookId);
        appVar.cChapterNumber = 0;
        // A preference of true opens NativeReader; false, or no saved value, opens
        // BookViewActivity.
        boolean state = MainActivity.pref.getBoolean("reader_state", false);
        Intent BookIntent = new Intent(context, state ? NativeReader.class : BookViewActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the reader in a fresh task and removes the
        // activities already in it, this screen included.
        BookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(BookIntent);
    }

    /**
     * Fetches BOOK_PATH + ".epub" over FTP into iFile, then marks the book downloaded and shows
     * the read button on the row kept in appVar.selectedmybook_holder.
     */
    public void DownloadBook(long Book_Id) {
        SelectedBookId = Book_Id;
        final String BookPath = db.GetBookDownloadURL(Book_Id);
        // Below Android 10, writing to the folder needs WRITE_EXTERNAL_STORAGE. Without it the
        // permission is requested and this call returns without downloading; a later call
        // downloads once it is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
            return;
        }
        // Shown before the worker thread starts and dismissed in the UI callback for both
        // outcomes.
        progress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean status = false;
                try {
                    // Creates the folder if needed before the download.
                    File targetFolder = new File(iFile);
                    targetFolder.mkdirs();
                    File localFile = new File(targetFolder, BookPath + ".epub");
                    // Downloads only when SubscriptionActivity.isInsideFolder accepts the target
                    // file for this folder. Otherwise status stays false and the failure toast is
                    // shown.
                    if (SubscriptionActivity.isInsideFolder(targetFolder, localFile)) {
                        FTPDownload mFTPDownload = new FTPDownload(Config.FTP_HOST, Config.FTP_USERNAME, Config.FTP_PASSWORD, context);
                        status = mFTPDownload.downloadFile(BookPath + ".epub", localFile.getPath());
                        mFTPDownload.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy, so the UI runnable can read the result.
                final boolean downloaded = status;
                // Views and toasts must be touched on the UI thread, not on the download thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progress.dismiss();
                        if (downloaded) {
                            Toast.makeText(getApplicationContext(), " File downloaded successfully ", Toast.LENGTH_SHORT).show();
                            // Marks the book as downloaded, then swaps download for read on the
                            // row saved in appVar.selectedmybook_holder.
                            db.UpdateBookDownloadStatus(SelectedBookId, "1");
                            appVar.selectedmybook_holder.download_button.setVisibility(View.INVISIBLE);
                            appVar.selectedmybook_holder.read_button.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(getApplicationContext(), " Unable to download the file ", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Called after LibraryBookAdapter archived the row: removes the local epub so a restored book
     * is downloaded again.
     */
    public void DeleteBook(long bookId) {
        // The status is reset before the file is removed, so the database says not downloaded even
        // if the deletion fails.
        db.UpdateBookDownloadStatus(bookId, "0");
        try {
            File baseFolder = new File(iFile);
            File file = new File(baseFolder, db.GetBookDownloadURL(bookId) + ".epub");
            // Deletes only a file that isInsideFolder accepts for iFile.
            if (SubscriptionActivity.isInsideFolder(baseFolder, file)) {
                file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
