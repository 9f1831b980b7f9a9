/*
 * Bridges JavaScript running in the reader's WebView to the rest of the app: the page calls the
 * @JavascriptInterface methods to save bookmarks, notes and highlights, open other activities,
 * drive text-to-speech and fetch book text. Most shared state lives in static fields of appVar,
 * such as the selected book, the viewer WebView and the database object. Methods that answer the
 * page post javascript: URLs back to that WebView through bookViewer.post, so the load runs on the
 * view's thread. Each save method runs one SQL statement, then passes the page's HTML,
 * Base64-encoded, to saveFile in the book's folder. getBookContent1 returns one chapter per call,
 * keeping its place in mCurrentResourceUri and converting each chapter through getChapterHTML's
 * chain of XML filters.
 */
package com.mivilor.noveljuntion.Reader;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import com.mivilor.noveljuntion.DataBase.DatabaseHelper;
import com.mivilor.noveljuntion.MainActivity;
import com.mivilor.noveljuntion.MyBookTabActivity;
import com.mivilor.noveljuntion.R;
import com.mivilor.noveljuntion.Reader.XmlFilter.InlineImageElementFilter;
import com.mivilor.noveljuntion.Reader.XmlFilter.RemoveSvgElementFilter;
import com.mivilor.noveljuntion.Reader.XmlFilter.StyleSheetElementFilter;
import com.mivilor.noveljuntion.Reader.XmlFilter.XmlSerializerToXmlFilterAdapter;
import com.mivilor.noveljuntion.logs.FileLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xmlpull.v1.XmlSerializer;

public class jsInterface {

    /**
     * Context given at construction; hideToolDlg casts it to BookViewActivity, so that call only
     * works when the interface was built by that activity.
     */
    Context mContext;
    /**
     * Note editor popup and its inflated view, created by showNoteId and read again by that
     * popup's dismiss listener.
     */
    private PopupWindow contentSelectionWindow;
    private View selectionView;
    /**
     * Chapter cursor for getBookContent1: null means the next call starts at the first chapter,
     * otherwise the next call moves to the resource after this one.
     */
    private Uri mCurrentResourceUri;
    public Uri mResourceUri;

    /**
     * Root directory for saved page files; it is static, so the constructor's override on Android
     * Q and later applies to every instance.
     */
    private static String iFile = appVar.local_download_path;

    /**
     * On Android Q and later, saved files go under MainActivity.latestVersionFilePath instead of
     * the download path.
     */
    jsInterface(Context c) {
        mContext = c;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            iFile = MainActivity.latestVersionFilePath;
        }
    }

    // Escapes double quotes for use inside a double-quoted SQL literal.
    private static String escapeSql(String value) {
        // A value such as a"b becomes a""b, which SQL reads back as a"b inside a double-quoted
        // literal; null passes through unchanged.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
     * Forwards a page message to FileLogger under the tag "JavaScript".
     */
    @JavascriptInterface
    public void logFromJS(String message) {
        FileLogger.log("JavaScript", message);
    }

    /**
     * Shows the page's text in the modal dialog built by showMessage.
     */
    @JavascriptInterface
    public void showInfo(String text) {
        showMessage(text);
    }

    @JavascriptInterface
    public void showToast(String text) {
    }

    @JavascriptInterface
    public void showHighligtWidget() {
    }

    /**
     * Records the note id and text in appVar, then opens the note editor popup in the screen
     * centre. When the popup closes, any typed text is sent to the page's addNotes: an empty
     * notesEditID means a new note, otherwise the note with that id is edited.
     */
    @JavascriptInterface
    public void showNoteId(String mssg, String id) {
        appVar.notesEditID = id;
        appVar.notesMessage = mssg;
        appVar.showNotes = true;

        selectionView = appVar.bookViewerActivity.getLayoutInflater()
                .inflate(R.layout.activity_note_editview, null);
        contentSelectionWindow = new PopupWindow(selectionView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // PopupWindow needs a background before outside touches can dismiss it, and dismissing is
        // what triggers the save below.
        contentSelectionWindow.setBackgroundDrawable(new BitmapDrawable());
        contentSelectionWindow.setOutsideTouchable(true);
        int deviceHeight = appVar.deviceHeight;
        int deviceWidth = appVar.deviceWidth;
        contentSelectionWindow.setOnDismissListener(
                new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        final EditText notesText = selectionView.findViewById(R.id.note_text_box);
                        // An empty text box sends nothing, so closing the editor without typing
                        // drops the note.
                        if (!notesText.getText().toString().equals("")) {
                            if (appVar.notesEditID.equals("")) {
                                appVar.bookViewer.post(new Runnable() {
                                    public void run() {
                                        // JSONObject.quote wraps the text in double quotes and
                                        // escapes quotes, backslashes and control characters, so
                                        // the text arrives as one JavaScript string argument. The
                                        // shared id and message are then cleared so the next popup
                                        // starts as a new note.
                                        appVar.bookViewer.loadUrl("javascript:addNotes('notes_color1', " + JSONObject.quote(notesText.getText().toString()) + ", '');");
                                        appVar.notesEditID = "";
                                        appVar.notesMessage = "";
                                    }
                                });
                            } else {
                                appVar.bookViewer.post(new Runnable() {
                                    public void run() {
                                        // Same call as above, but with the stored note id as the
                                        // third argument so the page updates that note instead of
                                        // adding one.
                                        appVar.bookViewer.loadUrl("javascript:addNotes('notes_color1', " + JSONObject.quote(notesText.getText().toString()) + ", '" + appVar.notesEditID + "');");
                                        appVar.notesEditID = "";
                                        appVar.notesMessage = "";
                                    }
                                });
                            }
                        }
                    }

                });
        contentSelectionWindow.showAtLocation(selectionView, Gravity.CENTER, 0, 0);
        EditText myEditText = (EditText) selectionView.findViewById(R.id.note_text_box);
        // When editing, the editor is prefilled with the existing note text. For a new note the
        // message is empty and the box stays blank.
        if (!appVar.notesMessage.equals("")) {
            myEditText.setText(appVar.notesMessage);
        }
    }

    @JavascriptInterface
    public void readTTF(String book_content) {
        // Hands the page's text to the shared text-to-speech object.
        appVar.objTTF.speak(book_content);
    }

    /**
     * Touches no database row; it only rewrites the saved page file. The name is file_name with
     * its extension stripped, for example ch1.xhtml becomes ch1.
     */
    @JavascriptInterface
    public void delBookmark(String html, String file_name) {
        String bookFile = file_name
                .replaceAll("(.xml|.html|.xhtml)", "");
        saveFile(base64Encode(html), bookFile, appVar.SelectedBook);
    }

    @JavascriptInterface
    public void hideToolDlg() {
        // Throws ClassCastException if mContext is not a BookViewActivity.
        BookViewActivity bookActivity = (BookViewActivity) mContext;
        bookActivity.hideSystemUI();
    }

    /**
     * Takes the bookmark title from appVar.bookmark_name and clears it at once, so a later call
     * cannot reuse a stale title. The INSERT ... SELECT ... WHERE NOT EXISTS adds the row only
     * when this book has no bookmark with the same title; a duplicate title inserts nothing. The
     * position is stored as element|file_name, and the page HTML is then saved as in delBookmark.
     */
    @JavascriptInterface
    public void addBookmark(String text, String bookmark_element, String html, String file_name) {
        String bookmark_title = appVar.bookmark_name;
        appVar.bookmark_name = "";
        String sql_query = "Insert into BookMarkTable (BookMarkText, Book, BookPos) ";
        sql_query = sql_query + "Select \"" + escapeSql(bookmark_title) + "\", ";
        sql_query = sql_query + "\"" + appVar.SelectedBook + "\", ";
        sql_query = sql_query + "\"" + escapeSql(bookmark_element) + "|" + escapeSql(file_name) + "\" ";
        sql_query = sql_query + "where not exists (";
        sql_query = sql_query + "select 1 from BookMarkTable where ";
        sql_query = sql_query + "BookMarkText=\"" + escapeSql(bookmark_title) + "\"";
        sql_query = sql_query + " and Book=\"" + appVar.SelectedBook + "\")";

        appVar.sqlObject.ExecuteQuery(sql_query);

        String bookFile = file_name
                .replaceAll("(.xml|.html|.xhtml)", "");
        saveFile(base64Encode(html), bookFile, appVar.SelectedBook);
    }

    /**
     * Writes sBody to iFile/ORDINOFX/bks/sFolderName/sFileName, replacing any earlier content. If
     * the folder does not exist, or the write fails, the IOException is caught and nothing is
     * reported.
     */
    public void saveFile(String sBody, String sFileName, String sFolderName) {
        String strNotePad = iFile + "/ORDINOFX/bks/" + sFolderName + "/" + sFileName;
        try {

            File bookFolder = new File(iFile + "/ORDINOFX/bks/" + sFolderName);
            File noteFile = new File(strNotePad);
            // Both paths are resolved to canonical form, so a name such as ../other resolves
            // outside the book folder and returns without writing. The added separator also
            // rejects the folder itself and siblings that merely share its prefix, such as
            // bks/BookA2 when the folder is bks/BookA.
            if (!noteFile.getCanonicalPath().startsWith(bookFolder.getCanonicalPath() + File.separator)) {
                return;
            }

            FileWriter fileWriter = new FileWriter(noteFile);
            BufferedWriter writer = new BufferedWriter(fileWriter);
            writer.write(sBody);
            writer.close();

        } catch (IOException e) {

        }

    }

    /**
     * isEdit must be exactly "false" to insert a new note row; any other value updates the
     * existing row whose refId equals refId|file_name. Both paths then save the page HTML the same
     * way as addBookmark.
     */
    @JavascriptInterface
    public void addNotesIntoDb(String notesText, String bookmark_element, String pageNo, String refText, String bookTitle, String refId, String isEdit, String html, String file_name) {
        String sql_query = "Insert into NotesTable (notesText, Book, bookMarkPos, PageNo, refText, noteDate, refId)";
        // Date stored as day-month-year with two-digit day and month and a four-digit year,
        // separated by hyphens.
        String cur_date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

        if (isEdit.equals("false")) {
            sql_query = sql_query + "Select \"" + escapeSql(notesText) + "\", ";
            sql_query = sql_query + "\"" + appVar.SelectedBook + "\", ";
            sql_query = sql_query + "\"" + escapeSql(bookmark_element) + "\", ";
            sql_query = sql_query + "\"" + escapeSql(pageNo) + "\", ";
            sql_query = sql_query + "\"" + escapeSql(refText) + "\", ";
            sql_query = sql_query + "\"" + cur_date + "\", ";
            // The stored refId joins the page's id and the file name with "|"; the UPDATE branch
            // matches on this same combined key.
            sql_query = sql_query + "\"" + escapeSql(refId) + "|" + escapeSql(file_name) + "\"";
        } else {
            sql_query = "Update NotesTable set ";
            sql_query = sql_query + "notesText =\"" + escapeSql(notesText) + "\", ";
            sql_query = sql_query + "refText =\"" + escapeSql(refText) + "\" ";
            sql_query = sql_query + " where refId = \"" + escapeSql(refId) + "|" + escapeSql(file_name) + "\"";
        }

        appVar.sqlObject.ExecuteQuery(sql_query);

        String bookFile = file_name
                .replaceAll("(.xml|.html|.xhtml)", "");
        saveFile(base64Encode(html), bookFile, appVar.SelectedBook);
    }

    /**
     * Always inserts a new highlight row, with no duplicate check, storing the colour code with
     * the same combined refId|file_name key used for notes. It then saves the page HTML.
     */
    @JavascriptInterface
    public void addHighlightIntoDb(String notesText, String bookmark_element, String pageNo, String refText,
                                   String bookTitle, String refId, String colorCode, String html, String file_name) {
        String sql_query = "Insert into HighlightTable (notesText, Book, bookMarkPos, PageNo, refText, noteDate, refId, colorCode)";
        String cur_date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

        sql_query = sql_query + "Select \"" + escapeSql(notesText) + "\", ";
        sql_query = sql_query + "\"" + appVar.SelectedBook + "\", ";
        sql_query = sql_query + "\"" + escapeSql(bookmark_element) + "\", ";
        sql_query = sql_query + "\"" + escapeSql(pageNo) + "\", ";
        sql_query = sql_query + "\"" + escapeSql(refText) + "\", ";
        sql_query = sql_query + "\"" + cur_date + "\", ";
        sql_query = sql_query + "\"" + escapeSql(refId) + "|" + escapeSql(file_name) + "\", ";
        sql_query = sql_query + "\"" + escapeSql(colorCode) + "\"";

        appVar.sqlObject.ExecuteQuery(sql_query);

        String bookFile = file_name
                .replaceAll("(.xml|.html|.xhtml)", "");
        saveFile(base64Encode(html), bookFile, appVar.SelectedBook);
    }


    /**
     * Builds a non-cancelable dialog with a fixed title and one button that closes it; back
     * presses and outside taps do not dismiss it.
     */
    public void showMessage(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("EcSelO");
        builder.setMessage(str)
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @JavascriptInterface
    public void navLeftFromFrontMatter() {
    }

    /**
     * Maps the current chapter title to an anchor: Foreword, Preface and Acknowledgements each go
     * to their own anchor through the page's navToPos. Any other title does nothing.
     */
    @JavascriptInterface
    public void navForFromFrontMatter() {
        if (appVar.cChapterTitle == "Foreword") {
            appVar.bookViewer.post(new Runnable() {
                public void run() {
                    appVar.bookViewer.loadUrl("javascript:navToPos('foreword__html');");
                }
            });
        }else if(appVar.cChapterTitle == "Preface"){
            appVar.bookViewer.post(new Runnable() {
                public void run() {
                    appVar.bookViewer.loadUrl("javascript:navToPos('preface__html');");
                }
            });
        }else if(appVar.cChapterTitle == "Acknowledgements"){
            appVar.bookViewer.post(new Runnable() {
                public void run() {
                    appVar.bookViewer.loadUrl("javascript:navToPos('ack__html');");
                }
            });
        }

    }

    /**
     * Opens the book tab screen with a slide animation; unlike goHome, the viewer activity is not
     * finished and stays on the back stack.
     */
    @JavascriptInterface
    public void navRightFromFrontMatter() {
        ActivityOptions options = ActivityOptions.makeCustomAnimation(mContext, R.animator.slide_in_left, R.animator.slide_out_right);
        Intent activity = new Intent(mContext, MyBookTabActivity.class);
        mContext.startActivity(activity, options.toBundle());

    }

    @JavascriptInterface
    public void navRightFromRating() {
    }

    /**
     * The target URL is handed over through appVar.cExternalLink rather than as an intent extra.
     */
    @JavascriptInterface
    public void navExternal(String url) {
        appVar.cExternalLink = url;
        ActivityOptions options = ActivityOptions.makeCustomAnimation(mContext, R.animator.zoom_in, R.animator.zoom_out);
        Intent activity = new Intent(mContext, ExternalWebActivity.class);
        mContext.startActivity(activity, options.toBundle());

    }

    /**
     * The image path is handed over through appVar.cImageUrl rather than as an intent extra.
     */
    @JavascriptInterface
    public void navImage(String img_path) {
        appVar.cImageUrl = img_path;
        ActivityOptions options = ActivityOptions.makeCustomAnimation(mContext, R.animator.slide_in_left, R.animator.slide_out_left);
        Intent activity = new Intent(mContext, ImageViewActivity.class);
        mContext.startActivity(activity, options.toBundle());

    }

    /**
     * Stops speech first if it is playing. Any exception from that step is swallowed, so
     * navigation still happens. It then opens the book tab screen and finishes the viewer
     * activity.
     */
    @JavascriptInterface
    public void goHome() {
        try {
            if (appVar.textToSpeachPlay == true) {
                appVar.textToSpeachPaused = false;
                appVar.textToSpeachPlay = false;
                appVar.objTTF.stop();
            }
        } catch (Exception ex) {

        }
        ActivityOptions options = ActivityOptions.makeCustomAnimation(mContext, R.animator.slide_in_left, R.animator.slide_out_left);
        Intent activity = new Intent(mContext, MyBookTabActivity.class);
        mContext.startActivity(activity, options.toBundle());
        appVar.bookViewerActivity.finish();
    }

    /**
     * Only stops any playing speech and resets both speech flags; it starts no activity.
     */
    @JavascriptInterface
    public void goToc() {
        try {
            if (appVar.textToSpeachPlay == true) {
                appVar.textToSpeachPaused = false;
                appVar.textToSpeachPlay = false;
                appVar.objTTF.stop();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Returns the whole book as produced by the shared database object's getBook.
     */
    @JavascriptInterface
    public String getBookContent() {
        return appVar.sqlObject.getBook();
    }

    @JavascriptInterface
    public String getBookChpterFileNames(){
        return appVar.sqlObject.getBookChapterList();
    }

    @JavascriptInterface
    public String getBookChpterText(String fnm){
        return appVar.sqlObject.getBookChapter(fnm);
    }

    /**
     * Uses the platform default charset. Base64.DEFAULT adds line breaks, for example "hi" encodes
     * to "aGk=" followed by a newline.
     */
    public static String base64Encode(String story) {
        return Base64.encodeToString(story.getBytes(), Base64.DEFAULT);
    }

    /**
     * Reverses base64Encode, decoding the bytes with the platform default charset.
     */
    public static String base64Decode(String story) {
        return new String(Base64.decode(story, Base64.DEFAULT));
    }

    /**
     * Opens a fresh DatabaseHelper for this update instead of using appVar.sqlObject; any failure
     * is caught and the position is not stored.
     */
    @JavascriptInterface
    public void setReadPageNumber(int pageNumber, String position) {
        try {
            DatabaseHelper sqlObject = new DatabaseHelper(mContext);
            sqlObject.UpdateLastReadPosition(appVar.SelectedBookId, pageNumber, position);
        } catch (Exception ex) {
            String msg = ex.getMessage().toString();
        }
    }

    /**
     * Returns one chapter per call: the first call returns the first chapter, and each later call
     * returns the resource after the last one. When no next resource exists, or fetching it
     * throws, it returns "Book Loaded" as an end marker. If no book is loaded, it returns an empty
     * string.
     */
    @JavascriptInterface
    public String getBookContent1() {

        String bookData = "";
        if (appVar.cBook != null) {
            if (mCurrentResourceUri == null) {
                mCurrentResourceUri = appVar.cBook.firstChapter();
                bookData = getChapterHTML(mCurrentResourceUri);
            } else {
                try {
                    mCurrentResourceUri = appVar.cBook.nextResource(mCurrentResourceUri);
                    if (mCurrentResourceUri != null) {
                        bookData = getChapterHTML(mCurrentResourceUri);
                    } else {
                        bookData = "Book Loaded";
                    }
                } catch (Exception exx) {
                    bookData = "Book Loaded";
                }
            }
        }
        if (bookData != "Book Loaded" && bookData != "") {
            // The chapter's file name is appended after a <filename> marker, for example a URI
            // ending in ch2.xhtml adds <filename>ch2.xhtml.
            bookData = bookData + "<filename>" + new File(mCurrentResourceUri.toString()).getName();
        }
        // Removes html, body, meta, head, xml and DOCTYPE tags but keeps their contents, so <?xml
        // ...?>, <head> and </body> disappear. The second pattern drops numeric width and height
        // attributes, so <img width="300" src="a.png"> becomes <img  src="a.png">.
        bookData = bookData.replaceAll("<([/?!])?(html|body|meta|head|xml|DOCTYPE)[^<>]*>", "");
        bookData = bookData.replaceAll("(width|height)[ ]*=\"[0-9]+\"", "");
        // appVar.delFile is deleted on every call, including the call that returns the end marker.
        appVar.delFile.delete();
        return bookData;

    }

    /**
     * Parses the chapter's XHTML through a chain of filters and serializes the result to a string.
     * Any error in that stage returns a fixed error page instead of throwing. The later note and
     * highlight queries cannot change the returned HTML.
     */
    public String getChapterHTML(Uri resourceUri) {

        String xhtml = null;
        try {

            StyleSheetElementFilter styleSheetFilter = new StyleSheetElementFilter(resourceUri, appVar.cBook);
            XMLFilterImpl removeSvgFilter = new RemoveSvgElementFilter();
            XMLFilterImpl inlineImageFilter = new InlineImageElementFilter(resourceUri, appVar.cBook);

            // setParent builds the event chain: the stylesheet filter feeds SVG removal, which
            // feeds inline image handling, which feeds the serializer adapter. XmlUtil receives
            // the head and tail of this chain.
            removeSvgFilter.setParent(styleSheetFilter);
            inlineImageFilter.setParent(removeSvgFilter);

            StringWriter stringWriter = new StringWriter();
            XmlSerializer xs = Xml.newSerializer();
            XmlSerializerToXmlFilterAdapter xmlFilter = new XmlSerializerToXmlFilterAdapter(xs);
            xmlFilter.setParent(inlineImageFilter);
            // The serializer writes into stringWriter, so the output target must be set before
            // parsing starts.
            xs.setOutput(stringWriter);
            InputStream data = appVar.cBook.fetch(resourceUri).getData();
            XmlUtil.parseXmlResource(data, styleSheetFilter, xmlFilter);
            xhtml = stringWriter.toString();
        } catch (Exception e) {
            Log.e("SimpleEpubViewer", "Error generating XML ", e);
            return "<html><head /><body>Failed to convert XHTML</body></html>";
        }

        // Reads each note row for the selected book in bookMarkPos order, then closes the cursor.
        // Errors are caught, so the chapter HTML is still returned.
        try {
            String notes_query = "Select notesText, Book, bookMarkPos, PageNo, refText, noteDate, refId  from NotesTable ";
            notes_query = notes_query + "where Book=\"" + appVar.SelectedBook + "\" order by bookMarkPos";

            Cursor notes_cursor = appVar.sqlObject.getData(notes_query);

            while (notes_cursor.moveToNext()) {

                String refText = notes_cursor.getString(notes_cursor.getColumnIndex("refText"));
                String refText1 = notes_cursor.getString(notes_cursor.getColumnIndex("notesText"));
                String refText2 = notes_cursor.getString(notes_cursor.getColumnIndex("noteDate"));
                String refText3 = notes_cursor.getString(notes_cursor.getColumnIndex("PageNo"));
                String refText4 = notes_cursor.getString(notes_cursor.getColumnIndex("refId"));
                String refText5 = notes_cursor.getString(notes_cursor.getColumnIndex("bookMarkPos"));
            }
            notes_cursor.close();
        } catch (Exception ex) {
        }

        // Same pass over the highlight rows, which also carry a colorCode column; errors are
        // ignored here too.
        try {

            String notes_query = "Select notesText, Book, bookMarkPos, PageNo, refText, noteDate, refId, colorCode  from HighlightTable ";
            notes_query = notes_query + "where Book=\"" + appVar.SelectedBook + "\" order by bookMarkPos";

            Cursor notes_cursor = appVar.sqlObject.getData(notes_query);

            while (notes_cursor.moveToNext()) {

                String refText = notes_cursor.getString(notes_cursor.getColumnIndex("refText"));
                String refText2 = notes_cursor.getString(notes_cursor.getColumnIndex("noteDate"));
                String refText3 = notes_cursor.getString(notes_cursor.getColumnIndex("PageNo"));
                String refText4 = notes_cursor.getString(notes_cursor.getColumnIndex("refId"));
                String refText5 = notes_cursor.getString(notes_cursor.getColumnIndex("bookMarkPos"));
                String refText6 = notes_cursor.getString(notes_cursor.getColumnIndex("colorCode"));
            }
            notes_cursor.close();
        } catch (Exception ex) {
        }

        return xhtml;
    }

    /**
     * Reads each note row for the selected book in bookMarkPos order; query errors are caught and
     * ignored.
     */
    @JavascriptInterface
    public void noteList() {

        try {
            String notes_query = "Select notesText, Book, bookMarkPos, PageNo, refText, noteDate, refId  from NotesTable ";
            notes_query = notes_query + "where Book=\"" + appVar.SelectedBook + "\" order by bookMarkPos";

            Cursor notes_cursor = appVar.sqlObject.getData(notes_query);

            while (notes_cursor.moveToNext()) {

                String refText = notes_cursor.getString(notes_cursor.getColumnIndex("refText"));
                String refText1 = notes_cursor.getString(notes_cursor.getColumnIndex("notesText"));
                String refText2 = notes_cursor.getString(notes_cursor.getColumnIndex("noteDate"));
                String refText3 = notes_cursor.getString(notes_cursor.getColumnIndex("PageNo"));
                String refText4 = notes_cursor.getString(notes_cursor.getColumnIndex("refId"));
                String refText5 = notes_cursor.getString(notes_cursor.getColumnIndex("bookMarkPos"));
            }

        } catch (Exception ex) {
        }
    }


    /**
     * Turns each cursor row into a JSONObject keyed by column name, with every value read as a
     * string. An empty cursor yields an empty array, because moveToFirst leaves it after the last
     * row. The cursor is closed here, so callers must not use it afterwards.
     */
    public JSONArray cur2Json(Cursor cursor) {

        JSONArray resultSet = new JSONArray();

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {

            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();

            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        // If put throws, only that column is left out of the row object.
                        rowObject.put(cursor.getColumnName(i),
                                cursor.getString(i));
                    } catch (Exception e) {
                    }
                }
            }

            resultSet.put(rowObject);
            cursor.moveToNext();
        }

        cursor.close();
        return resultSet;
    }

    /**
     * Collects bookmark titles and positions for the selected book into two parallel lists, where
     * index i of each list belongs to the same row. Any query error is shown in the message
     * dialog.
     */
    public void listBookMark() {
        ArrayList<String> li_books = new ArrayList<String>();
        ArrayList<String> li_pos = new ArrayList<String>();
        try {
            String sql_query = "Select BookMarkText, Book, BookPos from BookMarkTable where ";
            sql_query = sql_query + "Book=\"" + appVar.SelectedBook + "\"";
            Cursor bookmark_cur = appVar.sqlObject.getData(sql_query);

            while (bookmark_cur.moveToNext()) {
                String bookMarkText = bookmark_cur.getString(bookmark_cur.getColumnIndex("BookMarkText"));
                String bookPos = bookmark_cur.getString(bookmark_cur.getColumnIndex("BookPos"));
                li_books.add(bookMarkText);
                li_pos.add(bookPos);
            }
        }
        catch (Exception ex) {
            showMessage(ex.getMessage());
        }
    }
}
