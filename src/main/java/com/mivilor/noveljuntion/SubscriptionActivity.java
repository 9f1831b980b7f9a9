/*
 * Shows the signed-in user's subscription books from the local database and keeps them in step
 * with the server. onCreate starts the book-list and archived-list requests and binds whatever
 * rows the database already holds. The JSON callbacks then either write server rows into the
 * database and rebind, or refresh the archived count. Row actions come back in through public
 * methods: DownloadBook fetches the epub over FTP on a worker thread and marks the row downloaded,
 * while deletebook and DeleteFile remove the record and the local files. SelectedBookId is shared
 * state: DownloadBook and DeleteFile set it, and UpdateSubBookStatus reads it.
 */
package com.mivilor.noveljuntion;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilor.noveljuntion.APIStack.API_SubArchivedBooks;
import com.mivilor.noveljuntion.APIStack.API_SubDeleteList;
import com.mivilor.noveljuntion.APIStack.API_SubscriptionBookList;
import com.mivilor.noveljuntion.Adapters.SubArchivedBooksAdapter;
import com.mivilor.noveljuntion.Adapters.SubscriptionAdapter;
import com.mivilor.noveljuntion.DataBase.DatabaseHelper;
import com.mivilor.noveljuntion.FTP.FTPDownload;
import com.mivilor.noveljuntion.Models.BookDBModel;
import com.mivilor.noveljuntion.Models.SubArchivedModel;
import com.mivilor.noveljuntion.Reader.appVar;
import com.mivilor.noveljuntion.Slider.SlidingUpPanelLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions when asking for the storage permission.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    /**
     * Base download folder, held as a static field and so shared by all instances. getFileLocation
     * replaces it on Android 10 and later, so paths built from it must be made after onCreate has
     * run.
     */
    private static String iFile = appVar.local_download_path;
    public API_SubArchivedBooks API_Archive_List;
    public API_SubDeleteList API_SubDelete;
    public API_SubscriptionBookList API_List;
    private SubscriptionAdapter mAdapter;
    private SubArchivedBooksAdapter mArchiveAdapter;
    TextView conn_title;
    ProgressDialog progress;
    ImageButton i_up;
    private SharedPreferences permissionStatus;
    RelativeLayout relativeLayout;
    TextView slider_title;
    RelativeLayout slider;
    private DatabaseHelper db;
    public Context context;
    String mMessage, mStatus;
    private List<BookDBModel> sub_book_list = new ArrayList<>();
    private TextView noBooksView;
    /**
     * Book id of the last row acted on. UpdateSubBookStatus reads it after the download thread
     * finishes, so it must not change between the start of a download and its result.
     */
    long SelectedBookId;
    private RecyclerView sub_recyclerView;

    int loginCheck = 2;
    SessionManager session;

    public String session_userid;
    private SlidingUpPanelLayout mSlideLayout;

    String sub_uid;
    int sub_product_id;
    String sub_title;
    String sub_author;
    String sub_cover_image;
    String sub_book_path;
    int sub_sno;
    String sub_keyword;
    String sub_isSubscribed;
    String sub_enddate;
    String sub_delete;
    String sub_message;
    String SUB_ARCHIVED_STATUS;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private boolean sentToSettings = false;

    private List<SubArchivedModel> ArchivedModel = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_activity);
        // Must run before any path is built, since it may change iFile.
        getFileLocation();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        progress = new ProgressDialog(SubscriptionActivity.this);
        progress.setMessage("Please wait....");
        progress.setCancelable(false);

        conn_title = findViewById(R.id.conn_title);
        i_up = findViewById(R.id.i_up);
        slider_title = findViewById(R.id.slider_title);
        // Offline, the archived entry point i_up and the archived title are hidden, and the
        // connection notice is shown instead.
        if (AppStatus.getInstance(this).isOnline() == true) {
            conn_title.setVisibility(View.GONE);
            slider_title.setVisibility(View.VISIBLE);
            i_up.setVisibility(View.VISIBLE);
        } else {
            conn_title.setVisibility(View.VISIBLE);
            slider_title.setVisibility(View.GONE);
            i_up.setVisibility(View.GONE);
        }

        // Opens the archived list and finishes this screen, so coming back needs a fresh start of
        // this activity.
        i_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SubscriptionArchivedActivity.class);
                SubscriptionActivity.this.startActivity(intent);
                SubscriptionActivity.this.finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        context = this;

        slider = findViewById(R.id.slider);
        // Same action as i_up, for taps anywhere on the slider area.
        slider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SubscriptionArchivedActivity.class);
                SubscriptionActivity.this.startActivity(intent);
                SubscriptionActivity.this.finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });

        relativeLayout = findViewById(R.id.subcription_layout);
        sub_recyclerView = findViewById(R.id.sub_recyclerView);
        ArchivedModel = new ArrayList<>();
        db = new DatabaseHelper(SubscriptionActivity.this);
        session = new SessionManager(getApplicationContext());
        noBooksView = findViewById(R.id.sub_books_view);

        loginCheck = session.checkLogin();

        // session_userid keys both API requests and every database query below. It is null if the
        // session holds no "userid" entry.
        HashMap<String, String> userdata = session.getUserDetails();
        session_userid = userdata.get("userid");
        API_List = new API_SubscriptionBookList(session_userid, context);
        API_List.Start();

        API_Archive_List = new API_SubArchivedBooks(session_userid, context);
        API_Archive_List.Start();

        // Shows the rows already stored locally; API_Subscription_BookList calls this again after
        // storing the server rows.
        BindSubscriptionBooks();

        // Lifts StrictMode's thread checks for this thread. DownloadBook runs its FTP transfer
        // on a thread of its own, so it does not rely on these checks.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    private void getFileLocation(){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and later the folder comes from MainActivity with a trailing slash.
            // DeleteFile and DownloadBook add a further slash on this branch, and on older
            // versions they join names straight onto iFile.
            iFile = MainActivity.latestVersionFilePath + "/";
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
     * The separator is appended so that a sibling with a longer name does not pass: base /data/bks
     * gives the prefix /data/bks/, so /data/bksX/a.epub fails while /data/bks/a.epub passes. The
     * base folder itself also fails, because /data/bks lacks the trailing separator. Throws
     * IOException if a canonical path cannot be resolved.
     */
    static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    private void BindSubscriptionBooks() {
        // Builds a fresh list and adapter on each call, so positions handed to deletebook index
        // this latest list.
        sub_book_list = new ArrayList<>();
        List<BookDBModel> books = db.getAllSubBooks(session_userid);
        sub_book_list.addAll(books);

        mAdapter = new SubscriptionAdapter(SubscriptionActivity.this, sub_book_list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        sub_recyclerView.setLayoutManager(mLayoutManager);
        sub_recyclerView.setItemAnimator(new DefaultItemAnimator());
        // One divider only: this runs again after every server answer.
        if (sub_recyclerView.getItemDecorationCount() == 0)
            sub_recyclerView.addItemDecoration(new DividerItemDecoration(SubscriptionActivity.this, LinearLayoutManager.VERTICAL));
        sub_recyclerView.setAdapter(mAdapter);
        toggleEmptyBooks();
    }

    private void toggleEmptyBooks() {
        // Asks the database for the count rather than using sub_book_list, so the result matches
        // the stored rows for session_userid at the moment of the call.
        if (db.getSubBookCount(session_userid) > 0) {
            noBooksView.setVisibility(View.GONE);
        } else {
            noBooksView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses each archived entry into a SubArchivedModel. An entry missing any of the read keys
     * throws JSONException and is skipped, so the count can be lower than Data.length(): three
     * entries with one lacking CoverImage give the title "Archived Books (2)". Status is read
     * first, so SUB_ARCHIVED_STATUS holds the Status of the last entry that had one, even when
     * that entry was skipped.
     */
    public void API_Subscription_Archived_BookList(JSONArray Data) {

        ArchivedModel = new ArrayList<>();
        for (int i = 0; i < Data.length(); i++) {
            try {

                SubArchivedModel model = new SubArchivedModel();
                JSONObject object = Data.getJSONObject(i);
                SUB_ARCHIVED_STATUS = object.getString("Status");
                model.setProductId(object.getString("ProductId"));
                model.setSubAuthor(object.getString("AuthorName"));
                model.setSubTitle(object.getString("Title"));
                model.setSubCoverImage(object.getString("CoverImage"));
                ArchivedModel.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The adapter is rebuilt but not set on a view here, so the visible result on this screen
        // is the count in slider_title.
        mArchiveAdapter = new SubArchivedBooksAdapter(context, ArchivedModel);
        slider_title.setText("Archived Books (" + String.valueOf(ArchivedModel.size()) + ")");
        mArchiveAdapter.notifyDataSetChanged();
    }

    /**
     * Stores every well-formed server row in the database with the download flag, checksum and
     * encrypted path all set to "0", then rebinds from the database. A row whose fields fail to
     * parse is skipped, and the rows stored before it stay stored. The sub_* fields end up holding
     * the values of the last row read.
     */
    public void API_Subscription_BookList(JSONArray Data) {

        for (int i = 0; i < Data.length(); i++) {
            try {
                JSONObject object = Data.getJSONObject(i);
                sub_uid = object.getString("UID");
                sub_product_id = object.getInt("ProductId");
                sub_title = object.getString("Title");
                sub_cover_image = object.getString("CoverImage");
                sub_book_path = object.getString("BookPhysicalPath");
                sub_author = object.getString("AuthorName");
                sub_sno = object.getInt("SNO");
                sub_keyword = object.getString("searchkeywords");
                sub_isSubscribed = object.getString("IsSubscribed");
                sub_enddate = object.getString("SubscriptionEndDate");
                SubBookInsert(sub_sno, sub_product_id, session_userid, sub_uid, sub_title, sub_author, sub_cover_image, sub_book_path, sub_keyword, sub_isSubscribed, sub_enddate, "0", "0", "0");   // adding to sqldb

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        BindSubscriptionBooks();
    }

    /**
     * position indexes sub_book_list as built by the last BindSubscriptionBooks. The local record
     * is deleted first, then its download flag is reset to "0", then the server is told through
     * the row's UID. The list entry is removed last, so b stays readable for those calls.
     */
    public void deletebook(int position) {
        BookDBModel b = sub_book_list.get(position);
        db.DeleteSubscriptionBook(String.valueOf(b.getBook_id()));
        SelectedBookId = b.getBook_id();
        db.UpdateSubBookDownloadStatus(SelectedBookId, "0");
        API_SubDelete = new API_SubDeleteList(b.getUid(), context);
        API_SubDelete.Start();
        sub_book_list.remove(position);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the local copy of a book in two forms: a flat <bookurl>.epub file in iFile, and a
     * folder ORDINOFX/bks/<bookurl>.epub whose direct children are deleted before the folder
     * itself. Each target is checked with isInsideFolder first, so a name that resolves outside
     * iFile is left alone. Only one level is removed: a child that is a non-empty folder is not
     * deleted, and neither is its parent. Any exception ends the deletion without a report.
     */
    public void DeleteFile(long selectedBookId) {
        SelectedBookId = selectedBookId;
        String bookurl = db.GetSubBookDownloadURL(SelectedBookId);

        String filePath = String.valueOf(iFile + "/ORDINOFX/bks/" + bookurl + ".epub");
        String filepath2 = String.valueOf(iFile + "/" + bookurl + ".epub");
        // Before Android 10 no separator is added after iFile, unlike the Android 10 branch above,
        // where iFile already ends in one.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            filePath = String.valueOf(iFile + "ORDINOFX/bks/" + bookurl + ".epub");
            filepath2 = String.valueOf(iFile + bookurl + ".epub");
        }
        try {
            File baseFolder = new File(iFile);
            File file2 = new File(filepath2);
            if (isInsideFolder(baseFolder, file2)) {
                file2.delete();
            }
            File dir = new File(filePath);
            // Also returns when the folder form does not exist, since isDirectory is false for a
            // missing path; the flat file has already been handled above.
            if (!isInsideFolder(baseFolder, dir) || !dir.isDirectory()) {
                System.out.println("Not a directory. Do nothing");
                return;
            }
            File[] children = dir.listFiles();
            for (int i = 0; i < children.length; i++) {
                System.out.println("Deleting " + children[i].getName());
                children[i].delete();
            }
            dir.delete();
        } catch (Exception e) {
            // errors while deleting are ignored
        }
        System.out.println("File deleted successfully");
        Toast.makeText(getApplicationContext(), " File deleted successfully ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Each entry carries Status and Message. The message is shown in both cases, and only "Yes"
     * starts a fresh archived-list request and a title update. That title uses ArchivedModel as it
     * stands when this method runs.
     */
    public void API_Delete(JSONArray Data) {

        for (int i = 0; i < Data.length(); i++) {
            try {
                JSONObject object = Data.getJSONObject(i);
                sub_delete = object.getString("Status");
                sub_message = object.getString("Message");
                if (sub_delete.equals("Yes")) {
                    showMessage(sub_message);
                    API_Archive_List = new API_SubArchivedBooks(session_userid, context);
                    API_Archive_List.Start();
                    mArchiveAdapter = new SubArchivedBooksAdapter(context, ArchivedModel);
                    slider_title.setText("Archived Books (" + String.valueOf(ArchivedModel.size()) + ")");
                } else {
                    showMessage(sub_message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the book's download name and removes <name>.epub from the book master table through
     * appVar.sqlObject.
     */
    public void SubDeleteBookMaster(int SelectedBookId) {
        String bookurl = new DatabaseHelper(context).GetSubBookDownloadURL(SelectedBookId);
        appVar.sqlObject.deleteBookFromBookMaster(bookurl + ".epub");
    }

    /**
     * Modal dialog with a single Ok button. The empty handler is enough, because AlertDialog
     * buttons dismiss the dialog themselves.
     */
    public void showMessage(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
        builder.setTitle("Subscription");
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                }).show();
    }

    private void SubBookInsert(int sno, int product_id, String user_id, String sub_uid, String title, String author, String cover_image, String bookphysical_path, String keywords, String isSubscribed, String enddate, String download, String md5checksum, String encrypt_path) {
        db.insertSubBook(sno, product_id, user_id, sub_uid, title, author, cover_image, bookphysical_path, keywords, isSubscribed, enddate, download, md5checksum, encrypt_path);
    }

    /**
     * Hands the id to BookReader, with this activity as both the context and the activity.
     */
    public void ReadBook(int SelectedBookId) {
        new BookReader(this.context, SubscriptionActivity.this).readBook(SelectedBookId);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Below Android 10, a missing WRITE_EXTERNAL_STORAGE grant stops the download after one of
     * three prompts: a rationale dialog; a dialog leading to the app's settings page, when the
     * permissionStatus flag shows an earlier request; or a plain request. From Android 10 on the
     * permission is not checked. Once allowed, the download runs on a new thread and its result is
     * posted back with runOnUiThread.
     */
    public void DownloadBook(long Book_Id) {

        SelectedBookId = Book_Id;
        // Read on the UI thread before the worker starts. The worker uses this name for both the
        // remote file and the local path.
        String BookPath = db.GetSubBookDownloadURL(SelectedBookId);

        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q &&
                ActivityCompat.checkSelfPermission(SubscriptionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(SubscriptionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //Show Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(SubscriptionActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else if (permissionStatus.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {
                //Permission was requested before,
                // Redirect to Settings after showing Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        sentToSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                //just request the permission
                ActivityCompat.requestPermissions(SubscriptionActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
            }

            appVar.cActivity = null;

            //remember that the permission has been requested
            SharedPreferences.Editor editor = permissionStatus.edit();
            // Written after each of the three branches, so the next call with the permission still
            // denied and no rationale to show goes to the settings dialog.
            editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            editor.commit();
            // No download without the permission; the user taps download again once it is granted.
            return;
        }
        // Blocks input until the worker posts its result, because the dialog cannot be cancelled.
        progress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //wait before starting the download
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The transfer runs on this thread; only its outcome is shown on the UI thread.
                boolean status = false;
                try {
                    // Creates the folder and any missing parents before the download writes into
                    // it.
                    File targetFolder = new File(iFile);
                    if (!targetFolder.exists() || !targetFolder.isDirectory()) {
                        targetFolder.mkdirs();
                    }
                    FTPDownload ftpClient = new FTPDownload(Config.FTP_HOST, Config.FTP_USERNAME, Config.FTP_PASSWORD, context);
                    String localPath;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        localPath = iFile + "/" + BookPath + ".epub";
                    } else {
                        localPath = iFile + BookPath + ".epub";
                    }
                    // A path that resolves outside targetFolder is not downloaded, so status stays
                    // false and the UI reports a failed download. For example, BookPath "a1" on
                    // Android 9 with iFile "/x/" gives /x/a1.epub, which passes.
                    if (isInsideFolder(targetFolder, new File(localPath))) {
                        status = ftpClient.downloadFile(BookPath+".epub", localPath);
                    }
                    ftpClient.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the UI runnable can read it.
                final boolean downloaded = status;
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (downloaded) {
                                Toast.makeText(getApplicationContext(), " File downloaded successfully ", Toast.LENGTH_SHORT).show();

                                UpdateSubBookStatus();

                            } else {
                                Toast.makeText(getApplicationContext(), " Unable to download the file ", Toast.LENGTH_SHORT).show();
                            }
                            progress.hide();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progress.hide();
                    }
                });
            }
        }).start();

    }

    /**
     * Sets the download flag to "1" for SelectedBookId, then swaps the row's download button for
     * the read button through appVar.selectedsubbook_holder, which must be non-null when this
     * runs.
     */
    public void UpdateSubBookStatus() {
        new DatabaseHelper(SubscriptionActivity.this).UpdateSubBookDownloadStatus(SelectedBookId, "1");
        appVar.selectedsubbook_holder.sub_book_download_button.setVisibility(View.INVISIBLE);
        appVar.selectedsubbook_holder.sub_book_read_button.setVisibility(View.VISIBLE);
    }

}
