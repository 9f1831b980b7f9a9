/*
 * Builds a scrolling list with one row per stored chapter of appVar.SelectedBook, read back
 * through appVar.sqlObject. When checkBook reports the book missing, storeBook first opens the
 * EPUB, writes its table of contents to BookNcx, pulls each chapter out through jsInterface into a
 * file under ORDINOFX/bks/<book>, and records the chapters in BookTable and the book in
 * BookMasterTable. onCreate must call storeBook before getBookChapterFileNames, because the
 * chapter list is read from the rows that storeBook writes.
 */
package com.mivilor.noveljuntion.Reader;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.mivilor.noveljuntion.MainActivity;
import com.mivilor.noveljuntion.MyBookTabActivity;
import com.mivilor.noveljuntion.R;
import com.mivilor.noveljuntion.Reader.epub.Book;
import com.mivilor.noveljuntion.Reader.epub.NavPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the chapters of appVar.SelectedBook one under another as plain Android text. A book
 * not yet in the reader database is stored first, as the flow reader stores it.
 */
public class NativeReader extends AppCompatActivity {

    /**
     * Folder that holds the downloaded books; it is static, so the Android Q replacement made in
     * onCreate also holds for later instances.
     */
    private static String iFile = appVar.local_download_path;
    private TextView bookTitle;
    private ListView NativeViewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_reader);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            iFile = MainActivity.latestVersionFilePath;
        }

        bookTitle = findViewById(R.id.bookTitle);
        NativeViewer = findViewById(R.id.NativeViewer);
        bookTitle.setText(appVar.cChapterTitle);

        if (!appVar.sqlObject.checkBook()) {
            storeBook();
        }

        ArrayList<CharSequence> chapters = new ArrayList<>();
        for (String fileName : appVar.sqlObject.getBookChapterFileNames()) {
            // (?s) lets . cross line breaks and \\1 makes the closing tag match the opening name,
            // so "<title>Ch 1</title><p>Hi</p>" becomes "<p>Hi</p>" before it is turned into
            // styled text.
            String html = appVar.sqlObject.getBookChapterForVertical(fileName).replaceAll("(?s)<(style|title)[^>]*>.*?</\\1>", "");
            chapters.add(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        NativeViewer.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, chapters));
    }

    /**
     * Returns without storing anything when the EPUB cannot be opened; otherwise appVar.cBook
     * keeps the opened book for the steps below.
     */
    private void storeBook() {
        try {
            appVar.cBook = new Book(iFile + "/" + appVar.SelectedBook);
        } catch (IOException e) {
            Log.d("NovelJunction", "Book not opened: " + e);
            return;
        }
        SQLiteDatabase db = appVar.sqlObject.myDB;
        for (NavPoint point : appVar.cBook.getTableOfContents()) {
            db.execSQL("Insert into BookNcx (BookID, TocTitle, TocChapter, playOrder) values(?, ?, ?, ?)",
                    new Object[]{appVar.SelectedBook, point.getNavLabel(), point.getContent(), point.getPlayOrder()});
        }

        new File(iFile + "/ORDINOFX/bks/" + appVar.SelectedBook).mkdirs();
        jsInterface bridge = new jsInterface(this);
        int seqId = 1;
        // Reads until getBookContent1 returns "Book Loaded"; every other value is chapter markup
        // followed by "<filename>" and the entry name.
        for (String data = bridge.getBookContent1(); !data.equals("Book Loaded"); data = bridge.getBookContent1()) {
            // lastIndexOf takes the final marker, so "<p>x</p><filename>ch1.xhtml" saves
            // "<p>x</p>" as ch1 and records ch1.xhtml.
            int split = data.lastIndexOf("<filename>");
            String fileName = data.substring(split + "<filename>".length());
            bridge.saveFile(jsInterface.base64Encode(data.substring(0, split)), fileName.replaceAll("(.xml|.html|.xhtml)", ""), appVar.SelectedBook);
            // BookContent is stored empty because the markup is in the saved file; SeqId numbers
            // chapters 1, 2, 3 in the order the bridge returns them.
            db.execSQL("Insert into BookTable (SeqId, BookContent, BookFileName, BookID) values(?, '', ?, ?)",
                    new Object[]{seqId++, fileName, appVar.SelectedBook});
        }
        // This row is added only after every chapter row has been written.
        db.execSQL("Insert into BookMasterTable (BookID, BookDownLoaded) values(?, 'true')", new Object[]{appVar.SelectedBook});
    }

    /**
     * Opens the book tab screen after the usual back handling finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), MyBookTabActivity.class));
    }
}
