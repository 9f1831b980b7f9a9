/*
 * Lets the app open, download and delete locally stored EPUB books identified by a database id. A
 * caller builds it with a context and the hosting activity, then calls readBook, DownloadBook or
 * DeleteBook, and each looks up the book's path through DatabaseHelper. Before Android 10, reading
 * and downloading first go through a storage-permission flow tracked in a "permissionStatus"
 * preference. A download runs an FTP transfer on a worker thread; on success UpdateBookStatus
 * marks the book downloaded, swaps the row's buttons and opens the reader, which learns the chosen
 * book from static appVar fields.
 */
package com.mivilor.noveljuntion;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.mivilor.noveljuntion.DataBase.DatabaseHelper;
import com.mivilor.noveljuntion.FTP.FTPDownload;
import com.mivilor.noveljuntion.Reader.BookViewActivity;
import com.mivilor.noveljuntion.Reader.NativeReader;
import com.mivilor.noveljuntion.Reader.appVar;

import java.io.File;
import java.util.ArrayList;

public class BookReader extends AppCompatActivity
{
    public Context context;
    public DatabaseHelper db;

    /**
     * Preference file that records whether a storage-permission request has already been made; it
     * is used only before Android 10.
     */
    private SharedPreferences permissionStatus;
    private boolean sentToSettings = false;
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Download directory, static and so shared by every instance. It starts as
     * appVar.local_download_path, and on Android 10 and later each constructor call replaces it,
     * so the most recently built instance sets the value for all.
     */
    private static String iFile = appVar.local_download_path;
    /**
     * Activity used to ask for permissions, open the settings screen and post download results
     * back to the UI thread.
     */
    public Activity SelectedActivity;

    ProgressBar progressBar;
    ProgressDialog progress;
    int[] statusId = new int[] {1,1,1,1,1,1,1,1,1,1};
    /**
     * Id of the book last passed to DownloadBook or DeleteBook; UpdateBookStatus writes the
     * download flag for this id.
     */
    long SelectedBookId;
    ArrayList<String> fileList;

    /**
     * Creates its own DatabaseHelper and a modal progress dialog for DownloadBook. getFileLocation
     * runs here so that iFile is set before any download or delete builds a path from it.
     */
    public BookReader(Context appContext, Activity mActivity)
    {
        context = appContext;
        db = new DatabaseHelper(context);
        SelectedActivity = mActivity;

        getFileLocation();

        progress = new ProgressDialog(appContext);
        progress.setMax(100);
        progress.setMessage("Please wait....");
        // Because the dialog cannot be cancelled, the user cannot dismiss it while the transfer is
        // running; the UI-thread callback hides it once the result arrives.
        progress.setCancelable(false);
    }

    /**
     * On Android 10 and later, points iFile at MainActivity.latestVersionFilePath plus a trailing
     * slash; on older releases the static default stays as it is.
     */
    private void getFileLocation()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            iFile = MainActivity.latestVersionFilePath + "/";


    }

    /**
     * Stores the chosen book in appVar and starts a reader screen. The download URL from the
     * database doubles as the file name, so a URL of abc becomes appVar.SelectedBook abc.epub.
     * Unlike DownloadBook, this method does not return after the permission flow, so the reader is
     * started in the same call.
     */
    public void readBook(long bookId) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //Initialize the Shared Preference
            permissionStatus = context.getSharedPreferences("permissionStatus", MODE_PRIVATE);


            // Checking if the permission is not enabled yet.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // With permission missing there are three paths: the system asks for a rationale,
                // so a dialog explains and re-requests on Grant; the saved flag shows an earlier
                // request, so the settings screen is offered; otherwise the permission is
                // requested directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(SelectedActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //Show Information about why you need the permission
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Need Storage Permission");
                    builder.setMessage("This app needs storage permission.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The result goes to SelectedActivity's permission callback under
                            // EXTERNAL_STORAGE_PERMISSION_CONSTANT, not to this object.
                            ActivityCompat.requestPermissions(SelectedActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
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
                    //Previously Permission Request was cancelled with 'Dont Ask Again',
                    // Redirect to Settings after showing Information
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Need Storage Permission");
                    builder.setMessage("This app needs storage permission.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            sentToSettings = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                            SelectedActivity.startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                            Toast.makeText(context, "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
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
                    ActivityCompat.requestPermissions(SelectedActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                }

                // These lines run right after the dialog or request has started, not after the
                // user answers, because both are asynchronous. They clear appVar.cActivity and
                // mark a request as made, so the next call that finds permission missing and no
                // rationale shows the settings dialog.
                appVar.cActivity = null;
                SharedPreferences.Editor editor = permissionStatus.edit();
                editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                editor.commit();

            } else {
                //You already have the permission, just go ahead.

            }
        }


        // Slide-in-from-right and slide-out-to-left transition, applied to whichever reader
        // activity starts below.
        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.animator.slide_in_right, R.animator.slide_out_left);
        DatabaseHelper db = new DatabaseHelper(context);
        String DownloadURL = db.GetSubBookDownloadURL(bookId);
        String BookTitle = db.GetSubBookTitle(bookId);
        appVar.SelectedBook = DownloadURL + ".epub";
        appVar.SelectedBookId = bookId;
        appVar.cChapterTitle = BookTitle;
        appVar.cChapterNumber = 0;
        // The reader_state preference picks the reader: true opens NativeReader, while false or
        // absent opens BookViewActivity. MainActivity.pref must already be set.
        boolean state = MainActivity.pref.getBoolean("reader_state", false);
        if (state) {
            Intent BookIntent = new Intent(context, NativeReader.class);
            // NEW_TASK lets an activity start from a context that may not be an activity;
            // CLEAR_TASK, which only works with NEW_TASK, clears the task the reader joins before
            // it starts.
            BookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(BookIntent, options.toBundle());
        } else {
            Intent BookIntent = new Intent(context, BookViewActivity.class);
            BookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(BookIntent, options.toBundle());
        }
    }

    /**
     * Downloads the book's EPUB over FTP into iFile and, on success, marks it downloaded and opens
     * it. The database path serves as both the remote name and the local name, with .epub added to
     * each. Before Android 10, a missing permission ends the call after the request is made.
     */
    public void DownloadBook(long bookId)
    {
        // Set before the worker starts because UpdateBookStatus reads it later; a second call made
        // before the first finishes overwrites it.
        SelectedBookId = bookId;
        final String BookPath;

        DatabaseHelper db = new DatabaseHelper(context);

        BookPath =  db.GetSubBookDownloadURL(bookId);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //Initialize the Shared Preference
            permissionStatus = context.getSharedPreferences("permissionStatus", MODE_PRIVATE);


            // Checking if the permission is not enabled yet.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(SelectedActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //Show Information about why you need the permission
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Need Storage Permission");
                    builder.setMessage("This app needs storage permission.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(SelectedActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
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
                    //Previously Permission Request was cancelled with 'Dont Ask Again',
                    // Redirect to Settings after showing Information
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Need Storage Permission");
                    builder.setMessage("This app needs storage permission.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            sentToSettings = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                            SelectedActivity.startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                            Toast.makeText(context, "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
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
                    ActivityCompat.requestPermissions(SelectedActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                }

                appVar.cActivity = null;
                SharedPreferences.Editor editor = permissionStatus.edit();
                editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                editor.commit();
                // No download without the permission; the user taps download again once it is
                // granted.
                return;

            } else {
                //You already have the permission, just go ahead.

            }
        }

        // Shown on the calling thread before the worker starts and hidden by the UI-thread
        // callback, so it covers the five-second wait and the whole transfer.
        progress.show();
        Thread t = new Thread(new Runnable()
        {
            public void run() {
                try {
                    // Pauses the worker for five seconds before any file work; an interrupt is
                    // only printed and the download goes ahead.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The transfer runs on this thread; only its outcome is shown on the UI thread.
                File f = new File(iFile);
                // Creates the directory and any missing parents when the path is absent or is not
                // a directory.
                if (!f.exists() || !f.isDirectory()) {
                    f.mkdirs();
                }

                // Connection details come from Config; disconnect is called right after the single
                // transfer, whether it succeeded or not.
                FTPDownload ftpClient = new FTPDownload(Config.FTP_HOST, Config.FTP_USERNAME, Config.FTP_PASSWORD,context);

                String destPath = "";

                // Example with BookPath abc: before Android 10, destPath is iFile followed by
                // abc.epub; on 10 and later a slash is inserted before abc.epub. srcPath is
                // abc.epub in both cases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    destPath = iFile + "/" + BookPath + ".epub";
                else
                    destPath = iFile + BookPath + ".epub";

                String srcPath = BookPath + ".epub";

                boolean DownloadComplete = ftpClient.downloadFile(srcPath, destPath);
                ftpClient.disconnect();

                // The toasts and UpdateBookStatus touch views, so the outcome is posted to
                // SelectedActivity's UI thread; DownloadComplete is effectively final, which lets
                // the runnable capture it.
                SelectedActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            progress.hide();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (DownloadComplete)
                                {
                                    Toast.makeText(context, " File downloaded successfully ", Toast.LENGTH_SHORT).show();
                                    UpdateBookStatus();
                                }
                                else
                                {
                                    Toast.makeText(context, " Unable to download the file ", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                if (DownloadComplete)
                                {
                                    Toast.makeText(context, " File downloaded successfully ", Toast.LENGTH_SHORT).show();
                                    UpdateBookStatus();
                                }
                                else
                                {
                                    Toast.makeText(context, " Unable to download the file ", Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });

        t.start();
    }

    /**
     * Removes the local EPUB, building its path exactly as DownloadBook does, so the two must
     * change together. The database download status is left unchanged here.
     */
    public void DeleteBook(long bookId)
    {

        SelectedBookId = bookId;

        String BookPath =  db.GetSubBookDownloadURL(bookId);

        String filePath = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            filePath = iFile + "/" + BookPath + ".epub";
        else
            filePath = iFile + BookPath + ".epub";

        File file = new File(filePath);
        file.delete();
        System.out.println("File deleted successfully");
    }

    /**
     * Dismisses the progress dialog so it is not left attached to a window that is going away.
     */
    protected void onPause() {
        super.onPause();
        progress.dismiss();
    }

    /**
     * Called on the UI thread after a successful download. It sets the download status of
     * SelectedBookId to 1, hides the download button and shows the read button on the row saved in
     * appVar.selectedsubbook_holder, then opens the book.
     */
    public void UpdateBookStatus()
    {
        DatabaseHelper db = new DatabaseHelper(context);
        db.UpdateSubBookDownloadStatus(SelectedBookId,"1");

        appVar.selectedsubbook_holder.sub_book_download_button.setVisibility(View.INVISIBLE);
        appVar.selectedsubbook_holder.sub_book_read_button.setVisibility(View.VISIBLE);
        // The id passed to readBook is parsed from the text of the holder's sub_book_x view, not
        // taken from SelectedBookId; Long.valueOf throws NumberFormatException if that text is not
        // a whole number.
        readBook(Long.valueOf(appVar.selectedsubbook_holder.sub_book_x.getText().toString()));
    }



}
