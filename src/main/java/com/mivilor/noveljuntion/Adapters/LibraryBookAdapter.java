/*
 * Lists the user's library books in a RecyclerView and drives the download, read, archive and
 * restore actions of each row. Each bind reads the book's download flag from DatabaseHelper to
 * pick the download or read button, and the list type then hides further buttons for owned or
 * archived lists. Cover and download taps record the tapped row's view and book id in fields, put
 * the title and holder into appVar, and hand off to appVar.myBooksActivity to download or read.
 * Archive and restore update the database, drop the row from the caller's list and rebind the
 * whole adapter. The nested AsyncTask copies a URL to external storage, then uses SelectedBookId
 * and SelectedView to mark that book downloaded and swap its row's buttons.
 */
package com.mivilor.noveljuntion.Adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivilor.noveljuntion.AppStatus;
import com.mivilor.noveljuntion.DataBase.DatabaseHelper;
import com.mivilor.noveljuntion.GlobalVar;
import com.mivilor.noveljuntion.Models.BookDBModel;
import com.mivilor.noveljuntion.R;
import com.mivilor.noveljuntion.Reader.appVar;
import com.mivilor.noveljuntion.RoundedCornersTransformation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class LibraryBookAdapter extends RecyclerView.Adapter<LibraryBookAdapter.MyViewHolder> {
    /**
     * Set by the String constructor and compared in onBindViewHolder against appVar's owned and
     * archived list constants; the int constructor sets listing_type instead.
     */
    String list_type;
    int listing_type;
    private List<BookDBModel> book_list;
    private Context context;
    RequestOptions options;
    ProgressDialog progress;
    /**
     * Overwritten on every bind, so it holds the status of the last bound row only.
     */
    String download_status;
    /**
     * Refilled by each click handler from the tapped row's parent view before the id and title are
     * read.
     */
    TextView text_book_id, text_title;

    /**
     * Set by cover and download taps and read by DownloadFileFromURL.onPostExecute, so a later tap
     * before that task finishes changes which row it updates.
     */
    private View SelectedView;
    private String SelectedBookPath;
    private String SelectedBookId;
    private ProgressDialog pDialog;

    MyViewHolder SelectedHolder;

    public LibraryBookAdapter(Context context, List<BookDBModel> book_list, String listt) {
        this.context = context;
        this.book_list = book_list;
        this.list_type = listt;
        options = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.image_load)
                .error(R.drawable.image_load);
        // Not cancelable, so it stays up until onPostExecute hides it.
        progress = new ProgressDialog(context);
        progress.setMax(100);
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
    }

    /**
     * Same setup as the String constructor, but it stores an int list type and leaves list_type
     * unset.
     */
    public LibraryBookAdapter(Context context, List<BookDBModel> book_list, int listType) {
        this.context = context;
        this.book_list = book_list;
        this.listing_type = listType;
        options = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.image_load)
                .error(R.drawable.image_load);
        progress = new ProgressDialog(context);
        progress.setMax(100);
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * id_2 holds the book id as text so the click handlers can read it back by looking it up
         * from the row's parent.
         */
        public TextView book_title, book_author, id_2;
        public ImageView book_cover;
        public ImageButton download_button, read_button, delete_button, restore_button;

        public MyViewHolder(View view) {
            super(view);
            book_title = (TextView) view.findViewById(R.id.library_book_title);
            book_author = (TextView) view.findViewById(R.id.library_book_author);
            book_cover = (ImageView) view.findViewById(R.id.library_book_cover);
            download_button = (ImageButton) view.findViewById(R.id.book_download_button);
            read_button = (ImageButton) view.findViewById(R.id.book_read_button);
            id_2 = (TextView) view.findViewById(R.id.book_x);
            delete_button = (ImageButton) view.findViewById(R.id.book_delete);
            restore_button = (ImageButton) view.findViewById(R.id.book_restore);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mybooks_single_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final BookDBModel books = book_list.get(position);

        holder.book_title.setText(books.getBook_title());
        holder.book_author.setText(books.getBook_author());
        // The book id is captured at bind time for the database lookups and the archive and
        // restore handlers.
        final int book_id = books.getBook_id();
        holder.id_2.setText(String.valueOf(book_id));

        Glide.with(context)
                .load(book_list.get(position).getBook_cover())
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(context,GlobalVar.sCorner,GlobalVar.sMargin))).into(holder.book_cover);

        // A download flag of "1" means the book is on the device, so the read button shows; any
        // other value shows the download button instead.
        DatabaseHelper db = new DatabaseHelper(context);
        download_status = db.GetBookDownloadStatus(book_id);
        if (download_status.equals("1")) {
            holder.download_button.setVisibility(View.INVISIBLE);
            holder.read_button.setVisibility(View.VISIBLE);
        } else {
            holder.download_button.setVisibility(View.VISIBLE);
            holder.read_button.setVisibility(View.INVISIBLE);
        }

        // This runs after the download-status step, so an archived list overrides it and leaves
        // only the restore button visible, while an owned list only hides restore.
        if (list_type == appVar.LIBRARY_OWNED_BOOKS) {
            holder.restore_button.setVisibility(View.INVISIBLE);
        } else if (list_type == appVar.LIBRARY_ARCHIVED_BOOKS) {
            holder.download_button.setVisibility(View.INVISIBLE);
            holder.read_button.setVisibility(View.INVISIBLE);
            holder.restore_button.setVisibility(View.VISIBLE);
            holder.delete_button.setVisibility(View.INVISIBLE);
        }

        // A tap on a deleted book (flag "1") only shows a message; otherwise a downloaded book is
        // opened and any other book is downloaded when the device is online.
        holder.book_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseHelper db = new DatabaseHelper(context);
                String mDeleted = db.GetBookDeleteStatus(book_id);

                if (mDeleted.equals("1")) {
                   GlobalVar.showMessage(context.getResources().getString(R.string.R_msg), context.getResources().getString(R.string.R_string), context);
                } else {
                    // The lookups search the tapped view's direct parent, so the row layout must
                    // keep the cover, book_x and the title in one container.
                    text_book_id = (TextView) ((View) view.getParent()).findViewById(R.id.book_x);
                    text_title = (TextView) ((View) view.getParent()).findViewById(R.id.library_book_title);
                    // The title goes into appVar before the hand-off so the activity can read it
                    // while opening or downloading.
                    appVar.cChapterTitle = text_title.getText().toString();
                    SelectedView = view;
                    SelectedBookId = text_book_id.getText().toString();
                    appVar.selectedmybook_holder = holder;
                    String downloadstatus = db.GetBookDownloadStatus(book_id);
                    if (downloadstatus.equals("1")){
                        // The id text came from an int at bind time, so parsing it as a long
                        // always succeeds here.
                        appVar.myBooksActivity.readBook(Long.valueOf(text_book_id.getText().toString()));
                    }else{
                        // Before calling DownloadBook method check whether internet connection is available or not.
                        if (AppStatus.getInstance(context).isOnline()) {
                            appVar.myBooksActivity.DownloadBook(Long.parseLong(text_book_id.getText().toString()));
                        } else {
                            GlobalVar.showMessage(context.getResources().getString(R.string.NetTitle), context.getResources().getString(R.string.NetMsg), context);
                        }
                    }
                }
            }
        });

        // Unlike a cover tap, this also needs free internal storage; any value above zero bytes
        // passes the check.
        holder.download_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before calling DownloadBook method check whether internet connection is available or not.
                if (AppStatus.getInstance(context).isOnline()) {
                    if(getAvailableInternalMemorySize() > 0L) {
                        text_book_id = (TextView) ((View) view.getParent()).findViewById(R.id.book_x);
                        text_title = (TextView) ((View) view.getParent()).findViewById(R.id.library_book_title);
                        appVar.cChapterTitle = text_title.getText().toString();
                        SelectedView = view;
                        SelectedBookId = text_book_id.getText().toString();
                        appVar.selectedmybook_holder = holder;
                        appVar.myBooksActivity.DownloadBook(Long.parseLong(text_book_id.getText().toString()));
                    } else {
                        GlobalVar.showMessage(context.getResources().getString(R.string.MemoryWarning), context.getResources().getString(R.string.MemoryMessage), context);
                    }
                } else {
                    GlobalVar.showMessage(context.getResources().getString(R.string.NetTitle), context.getResources().getString(R.string.NetMsg), context);
                }
            }
        });

        holder.read_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception while opening the book is caught and dropped, so a failed tap does
                // nothing visible.
                try {
                    text_book_id = (TextView) ((View) view.getParent()).findViewById(R.id.book_x);
                    text_title = (TextView) ((View) view.getParent()).findViewById(R.id.library_book_title);
                    appVar.cChapterTitle = text_title.getText().toString();
                    appVar.myBooksActivity.readBook(Long.valueOf(text_book_id.getText().toString()));
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });



        holder.delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the row's position now: a second quick tap comes before the list is rebound
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                TextView b_id = (TextView) ((View) view.getParent()).findViewById(R.id.book_x);

                // The database is updated before the activity is told, and only then is the row
                // removed, so the slider title is refreshed after the list changes.
                DeleteBook(book_id);

                appVar.myBooksActivity.DeleteBook(Long.parseLong(b_id.getText().toString()));
                book_list.remove(position);
                // The full refresh rebinds every row, so the listeners of later rows pick up their
                // shifted positions.
                notifyDataSetChanged();
                appVar.myBooksActivity.Slider_title();

                Toast.makeText(context, books.getBook_title() + " is moved to archived folder.", android.widget.Toast.LENGTH_SHORT).show();

            }
        });

        holder.restore_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the row's position now: a second quick tap comes before the list is rebound
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // The book is restored in the database, then its row leaves this list and the
                // slider title is recomputed.
                RestoreBook(book_id);
                book_list.remove(position);
                notifyDataSetChanged();
                appVar.myBooksActivity.Slider_title();
            }
        });

    }

    public boolean DownloadBook(long BookId) {

        return false;
    }

    /**
     * Free bytes are free blocks times block size, so 1000 blocks of 4096 bytes give 4,096,000;
     * both values are longs, so the product does not overflow an int.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    @Override
    public int getItemCount() {
        return book_list.size();
    }


    /**
     * onPreExecute shows the shared dialog on the UI thread, doInBackground copies the file and
     * reports percentages, and onPostExecute updates the database and the selected row.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();

        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            String stat;
            try {

                // The folder sits under external storage and is created when it is missing or when
                // that path is not a directory.
                String destinationPath = Environment.getExternalStorageDirectory()
                        + "/ORDINOFX/";
                File destinationFolder = new File(destinationPath);

                if (!destinationFolder.exists()
                        || !destinationFolder.isDirectory()) {
                    destinationFolder.mkdirs();
                }
                String path = destinationPath
                        + getFileNameFromUrl(f_url[0]);

                URL url = new URL(f_url[0]);
                // The connection is opened only to read the content length; the bytes themselves
                // come from a second stream opened on the same URL.
                URLConnection conection = url.openConnection();
                conection.connect();
                // getContentLength returns -1 when the length is unknown, and the guard inside the
                // loop then skips progress updates.
                int lenghtOfFile = conection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(),
                        8192);
                OutputStream output = new FileOutputStream(path);
                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {

                    // The running total is a long, so total * 100 cannot overflow; for example,
                    // 512000 of 1024000 bytes gives 50.
                    total += count;
                    // return the total in percentage ((total * 100)/lenghtOfFile)

                    if (lenghtOfFile > 0) publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // "true" is returned only after the whole copy is written and closed; any
                // exception gives "false".
                stat = "true";
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
                stat = "false";

            }
            return stat;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // the dialog's view may only be changed on the UI thread, so not in doInBackground
            LibraryBookAdapter.this.progress.setMessage(progress[0] + "% completed");
        }

        @Override
        protected void onPostExecute(String response) {
            // On success the book's download flag becomes "1" and the row holding SelectedView
            // swaps download for read. The dialog is hidden in either case.
            if (response == "true") {
                DatabaseHelper db = new DatabaseHelper(context);
                db.UpdateBookDownloadStatus(Long.valueOf(SelectedBookId),"1");
                ImageButton download_button = (ImageButton) ((View) SelectedView.getParent()).findViewById(R.id.book_download_button);
                ImageButton read_button = (ImageButton) ((View) SelectedView.getParent()).findViewById(R.id.book_read_button);
                download_button.setVisibility(View.INVISIBLE);
                read_button.setVisibility(View.VISIBLE);
            }
            progress.hide();
        }

    }

    /**
     * Keeps the text after the last slash and cuts any query or fragment, so "a/b/book.epub?x=1#p"
     * gives "book.epub"; with no slash, lastIndexOf returns -1 and the whole string is kept.
     */
    public static String getFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1).split("\\?")[0]
                .split("#")[0];
    }

    /**
     * For progress_bar_type this builds, shows and returns a horizontal 0–100 dialog kept in
     * pDialog; any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(context);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    public static final int progress_bar_type = 0;

    /**
     * Restoring is delegated entirely to DatabaseHelper.GetRestored for this id.
     */
    public void RestoreBook(int mBookId) {
        DatabaseHelper dDB = new DatabaseHelper(context);
        dDB.GetRestored(mBookId);
    }

    /**
     * The book is marked deleted first; its stored download URL with ".epub" appended is then the
     * key removed from the book master.
     */
    public void DeleteBook(int mBookId) {
        DatabaseHelper dDB = new DatabaseHelper(context);

        dDB.GetDeleted(mBookId);
        String BookUrl = dDB.GetBookDownloadURL(mBookId);
        appVar.sqlObject.deleteBookFromBookMaster(BookUrl+".epub");
    }

}
