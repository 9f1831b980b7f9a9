/*
 * Exercises the EPUB reader under Robolectric. prepare signs in through TestSupport, records
 * subscribed book 4 in the local database and downloads its EPUB over FTP. open then asks
 * BookReader to read the book and builds BookViewActivity from the intent it started. Most tests
 * press reader controls and check the javascript: URL last loaded into the bookViewer WebView with
 * assertPageCall. They play the page's part by calling the registered "Android" jsInterface
 * directly, as the page script would, and read row counts through the shared appVar.sqlObject.
 */
package com.mivilor.noveljuntion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mivilor.noveljuntion.DataBase.DatabaseHelper;
import com.mivilor.noveljuntion.FTP.FTPDownload;
import com.mivilor.noveljuntion.Reader.BookViewActivity;
import com.mivilor.noveljuntion.Reader.ExternalWebActivity;
import com.mivilor.noveljuntion.Reader.ImageViewActivity;
import com.mivilor.noveljuntion.Reader.NativeReader;
import com.mivilor.noveljuntion.Reader.Security;
import com.mivilor.noveljuntion.Reader.appVar;
import com.mivilor.noveljuntion.Reader.jsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.crypto.Cipher;

/** The EPUB reader, driven through its screens and the jsInterface handlers the reading page calls. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Chapter 1 markup handed back to the reader as the page's updated content; the %s takes the
     * marked span's class, e.g. "nt1 notes_color1" for a note or "hl0 color1" for a highlight, so
     * later checks can see that the marker is gone.
     */
    private static final String CH1 = "<h1>Chapter 1: The Workshop</h1><p>In a narrow <span class=\"%s\">lane</span> near the harbour</p>";
    /**
     * Intent that BookReader started for book 4, kept so reopen can build a fresh reader for the
     * same book.
     */
    private Intent readerIntent;

    /** Signs in, stores subscribed book 4 as SubscriptionActivity does and fetches its EPUB over FTP. */
    private MainActivity prepare() {
        TestSupport.serve();
        TestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stores book 4 with "book4" as its file name, the same name that download below fetches
        // as book4.epub.
        new DatabaseHelper(main).insertSubBook(1, 4, "1", "1", "The Clockmaker of Mysore", "Arjun Rao", "", "book4", "", "1", "12/31/2030", "1", "0", "Mystery");
        download(main, "book4");
        return main;
    }

    /**
     * Fetches <book>.epub from the FTP server set in Config into
     * MainActivity.latestVersionFilePath under the same name, and fails the test if downloadFile
     * reports false.
     */
    private static void download(Activity activity, String book) {
        FTPDownload ftp = new FTPDownload(Config.FTP_HOST, Config.FTP_USERNAME, Config.FTP_PASSWORD, activity);
        assertTrue(ftp.downloadFile(book + ".epub", MainActivity.latestVersionFilePath + "/" + book + ".epub"));
        ftp.disconnect();
    }

    /**
     * readBook only starts an activity, so the started intent is captured and saved for reopen,
     * which builds the reader from it.
     */
    private BookViewActivity open() {
        MainActivity main = prepare();
        new BookReader(main, main).readBook(4);
        readerIntent = shadowOf(main).getNextStartedActivity();
        return reopen();
    }

    /**
     * Runs a new BookViewActivity through its full lifecycle from the saved intent, then drains
     * the main looper so that work posted during setup, such as loading the page, is done before
     * the test inspects it.
     */
    private BookViewActivity reopen() {
        BookViewActivity reader = Robolectric.buildActivity(BookViewActivity.class, readerIntent).setup().get();
        idle();
        return reader;
    }

    /**
     * Runs the tasks already due on the main looper without moving the clock; delayed tasks need
     * idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Appends the argument to SELECT count(*) FROM, so callers pass a table name, optionally
     * followed by a where clause, e.g. "BookTable" or "NotesTable where ..."; the result is the
     * first column of the single row.
     */
    private static int count(String sql) {
        Cursor c = appVar.sqlObject.getData("SELECT count(*) FROM " + sql);
        c.moveToFirst();
        return c.getInt(0);
    }

    /**
     * The reader's javascript: calls into the page also land here as loaded URLs, which is what
     * assertPageCall relies on.
     */
    private static String lastUrl(Activity reader) {
        return shadowOf((WebView) reader.findViewById(R.id.bookViewer)).getLastLoadedUrl();
    }

    /** Asserts that the page was last told to run this call and that the page defines the function. */
    private static void assertPageCall(Activity reader, String call) throws IOException {
        assertEquals("javascript:" + call, lastUrl(reader));
        String page = new String(reader.getAssets().open("reader/readingBook.html").readAllBytes());
        // The function name is the text before the first parenthesis, e.g.
        // "navToPos('bm1|chapter1.xhtml');" requires "function navToPos(" in readingBook.html, so
        // a call to a function the page lacks fails here.
        assertTrue(call, page.contains("function " + call.substring(0, call.indexOf('(')) + "("));
    }

    private static jsInterface js(Activity reader) {
        // The object registered on the WebView under the name "Android" is the one the page script
        // calls; tests call its methods to stand in for the page.
        return (jsInterface) shadowOf((WebView) reader.findViewById(R.id.bookViewer)).getJavascriptInterface("Android");
    }

    /** Opens a bottom menu popup and returns its list. */
    private static ListView popupList(Activity reader, int menuItem, int list) {
        reader.findViewById(menuItem).performClick();
        // appVar.popupWindow is shared static state that holds the popup opened last, so this must
        // be read right after the click.
        return appVar.popupWindow.getContentView().findViewById(list);
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a view with nothing to recycle, so each call builds a new row that
        // carries whatever listeners the adapter attaches.
        return list.getAdapter().getView(position, null, list);
    }

    /** The window shown last (a popup), for popups the reader keeps no handle on. */
    private static View topWindow(Activity reader) {
        // The window manager shadow lists views in the order they were added, so the last one is
        // the popup opened most recently.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(reader.getWindowManager())).getViews();
        return views.get(views.size() - 1);
    }

    private static void tapOutside(View window) {
        // Delivers ACTION_OUTSIDE, the event a touch outside a popup produces, to the popup's root
        // view and then drains the looper; the note tests rely on it to make the popup send its
        // text to the page.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle();
    }

    /** Text selected in the page starts an action mode whose menu the reader fills. */
    private static Menu select(BookViewActivity reader) {
        // This callback adds nothing itself; the menu returned afterwards holds the items the
        // reader supplied when the mode started.
        ActionMode mode = reader.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode m, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode m) { }
        });
        return mode.getMenu();
    }

    @Test
    public void openStoresChaptersAndTocThenReusesThem() {
        BookViewActivity reader = open();
        assertEquals(BookViewActivity.class.getName(), readerIntent.getComponent().getClassName());
        assertEquals(3, count("BookTable"));
        assertEquals(3, count("BookNcx"));
        assertEquals(1, count("BookMasterTable where BookDownLoaded = 'true'"));
        assertEquals("file:///android_asset/reader/readingBook.html?navPoint=", lastUrl(reader));
        // getBookContent returns all chapters in one string, each inside a prag-page div that
        // carries its file name as data-ref-id, with images inlined as base64 data URIs.
        String content = js(reader).getBookContent();
        assertTrue(content.contains("<div class='prag-page ui-page' data-ref-id='chapter2.xhtml' id='chapter2__html'>"));
        assertTrue(content.contains("In a narrow lane near the harbour"));
        assertTrue(content.contains("src=\"data:image/png;base64,"));

        // Deleting the EPUB before reopening shows that the second open is served from the stored
        // chapters: the counts stay at three rather than six, and the content is identical.
        new File(MainActivity.latestVersionFilePath, "book4.epub").delete();
        BookViewActivity again = reopen();
        assertEquals(3, count("BookTable"));
        assertEquals(3, count("BookNcx"));
        assertEquals(content, js(again).getBookContent());
    }

    @Test
    public void bookmarksAreNamedListedVisitedAndDeleted() throws IOException {
        BookViewActivity reader = open();
        ListView list = popupList(reader, R.id.btn_bookmark, R.id.bookmark_list);
        assertEquals(0, list.getAdapter().getCount());

        // Confirming the prompt with the name left empty shows the bm_message alert, and no
        // bookmark is added.
        appVar.popupWindow.getContentView().findViewById(R.id.add_bookmark).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(reader.getString(R.string.bm_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The same name is added twice. Each round the reader asks the page to run addBookMark,
        // and the test answers with the page's addBookmark callback using the same span id bm1, so
        // a single row results.
        for (int i = 0; i < 2; i++) {
            appVar.popupWindow.getContentView().findViewById(R.id.add_bookmark).performClick();
            prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) prompt.findViewById(R.id.input_bookmark_name)).setText("Ila's \"lantern\"");
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertPageCall(reader, "addBookMark();");
            // Arguments are the selected text, the span id, the chapter markup with the mark in
            // place and the chapter file; the stored reference joins id and file with |, as the
            // later navToPos call shows.
            js(reader).addBookmark("In a narrow lane", "bm1", String.format(CH1, "x"), "chapter1.xhtml");
            // Advances the clock by 300 ms so that delayed tasks the callback posted run before
            // the next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertEquals(1, count("BookMarkTable"));
        assertEquals(1, list.getAdapter().getCount());
        // The list shows the name exactly as typed, apostrophe and double quotes included.
        assertEquals("Ila's \"lantern\"", ((TextView) row(list, 0).findViewById(R.id.bookmark_text)).getText().toString());

        row(list, 0).findViewById(R.id.bookmark_text).performClick();
        // Tapping the name moves the page to the stored id|file reference.
        assertPageCall(reader, "navToPos('bm1|chapter1.xhtml');");

        list = popupList(reader, R.id.btn_bookmark, R.id.bookmark_list);
        // Deleting empties the list and the table at once; the page's delBookMark call is checked
        // only after the popup's close button is pressed.
        row(list, 0).findViewById(R.id.delete_bookmark).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, count("BookMarkTable"));
        appVar.popupWindow.getContentView().findViewById(R.id.Bm_header_close).performClick();
        assertPageCall(reader, "delBookMark('bm1|chapter1.xhtml');");
    }

    @Test
    public void notesAreAddedFromSelectionEditedListedAndDeleted() throws IOException {
        BookViewActivity reader = open();
        Menu menu = select(reader);
        // Define asks the page for the selection through difneText(); the page answers through
        // showInfo, which shows the text as a dialog message.
        menu.performIdentifierAction(R.id.select_define, 0);
        assertPageCall(reader, "difneText();");
        js(reader).showInfo("lane");
        assertEquals("lane", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        menu.performIdentifierAction(R.id.select_note, 0);
        // The note popup is one the reader keeps no handle on, so it is found as the top window.
        View window = topWindow(reader);
        ((EditText) window.findViewById(R.id.note_text_box)).setText("It's \"brass\"");
        tapOutside(window);
        // A new note is sent with its text in single quotes, the apostrophe escaped and the double
        // quotes kept as they are, and with an empty id as the last argument.
        assertPageCall(reader, "addNotes('notes_color1', 'It\\'s \"brass\"', '');");
        // The page answers through addNotesIntoDb, whose seventh argument is "false" here and
        // "true" for the edit below. The count query doubles the apostrophe because the text sits
        // in an SQL literal, and the stored refId is nt1|chapter1.xhtml.
        js(reader).addNotesIntoDb("It's \"brass\"", "nt1", "1", "lane", "", "nt1", "false", String.format(CH1, "nt1 notes_color1"), "chapter1.xhtml");
        assertEquals(1, count("NotesTable where notesText = 'It''s \"brass\"' and refId = 'nt1|chapter1.xhtml'"));

        // showNoteId opens the popup for an existing note, filled with its text.
        js(reader).showNoteId("It's \"brass\"", "nt1");
        window = topWindow(reader);
        EditText text = window.findViewById(R.id.note_text_box);
        assertEquals("It's \"brass\"", text.getText().toString());
        text.setText("Glass");
        tapOutside(window);
        // An edit is sent with the note's id nt1 as the last argument, and its text now in double
        // quotes.
        assertPageCall(reader, "addNotes('notes_color1', \"Glass\", 'nt1');");
        js(reader).addNotesIntoDb("Glass", "nt1", "1", "lane", "", "nt1", "true", String.format(CH1, "nt1 notes_color1"), "chapter1.xhtml");
        js(reader).showNoteId("Glass", "nt1");
        window = topWindow(reader);
        ((EditText) window.findViewById(R.id.note_text_box)).setText("");
        tapOutside(window);
        assertPageCall(reader, "addNotes('notes_color1', \"Glass\", 'nt1');");

        ListView list = popupList(reader, R.id.btn_notes, R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Glass", ((TextView) row(list, 0).findViewById(R.id.note_text)).getText().toString());
        // Deleting from the list clears the table, calls delNotes with the note's reference, and
        // strips the nt1 span from the stored chapter, leaving the plain sentence.
        row(list, 0).findViewById(R.id.delete_notes).performClick();
        assertEquals(0, count("NotesTable"));
        assertPageCall(reader, "delNotes('nt1|chapter1.xhtml');");
        String content = js(reader).getBookContent();
        assertTrue(content.contains("In a narrow lane near the harbour"));
        assertFalse(content.contains("nt1"));
    }

    @Test
    public void highlightsInFourColoursAreListedAndDeleted() throws IOException {
        BookViewActivity reader = open();
        Menu menu = select(reader);
        // Highlight button i sends highlightColor('color<i+1>'), and the callback stores that
        // colour code with span id hl<i>.
        int[] buttons = {R.id.highlight1, R.id.highlight2, R.id.highlight3, R.id.highlight4};
        for (int i = 0; i < 4; i++) {
            menu.performIdentifierAction(R.id.select_highlight, 0);
            topWindow(reader).findViewById(buttons[i]).performClick();
            assertPageCall(reader, "highlightColor('color" + (i + 1) + "');");
            js(reader).addHighlightIntoDb("lane", "hl" + i, "1", "lane", "", "hl" + i, "color" + (i + 1), String.format(CH1, "hl" + i + " color" + (i + 1)), "chapter1.xhtml");
        }
        ListView list = popupList(reader, R.id.btn_highlight, R.id.highLightlistView);
        assertEquals(4, list.getAdapter().getCount());
        // Each row's text area is painted with the colour for its code, color1 to color4 in list
        // order.
        int[] colours = {0xfffeea6d, 0xffc0ee72, 0xffaee0fb, 0xffffb1cb};
        for (int i = 0; i < 4; i++) {
            View area = row(list, i).findViewById(R.id.textArea);
            assertEquals(colours[i], ((ColorDrawable) area.getBackground()).getColor());
        }
        // Deleting the fourth row removes only the color4 entry, calls delHighlight with its
        // reference and removes its span from the content.
        row(list, 3).findViewById(R.id.delete_highlight).performClick();
        assertEquals(3, count("HighlightTable"));
        assertEquals(0, count("HighlightTable where colorCode = 'color4'"));
        assertPageCall(reader, "delHighlight('hl3|chapter1.xhtml');");
        assertFalse(js(reader).getBookContent().contains("hl3"));
    }

    @Test
    public void scrollModeIsKeptAndBackgroundsReachThePage() throws IOException {
        BookViewActivity reader = open();
        reader.findViewById(R.id.btn_font).performClick();
        View styles = appVar.popupWindow.getContentView();
        // switch_one turns on scroll mode: the page gets setScrollView(), and the config value for
        // CONFIG_KEY_NAVIGATION_MODE, read with "1" as the first argument, becomes 1.
        styles.findViewById(R.id.switch_one).performClick();
        assertPageCall(reader, "setScrollView();");
        assertEquals(1, new DatabaseHelper(reader).GetConfigValue("1", GlobalVar.CONFIG_KEY_NAVIGATION_MODE));
        int[] buttons = {R.id.sepiaBtn, R.id.nightBtn, R.id.whiteBtn};
        String[] modes = {"sepia", "night", "white"};
        for (int i = 0; i < 3; i++) {
            styles.findViewById(buttons[i]).performClick();
            assertPageCall(reader, "setBgColor('" + modes[i] + "');");
        }

        // A reopened reader uses the saved mode: the switch comes up checked and the page is put
        // into scroll view again.
        BookViewActivity again = reopen();
        again.findViewById(R.id.btn_font).performClick();
        assertTrue(((android.widget.Switch) appVar.popupWindow.getContentView().findViewById(R.id.switch_one)).isChecked());
        assertPageCall(again, "setScrollView();");
    }

    @Test
    public void menuListsContentsAndGoesHome() throws IOException {
        BookViewActivity reader = open();
        reader.findViewById(R.id.homemenubutton).performClick();
        ListView toc = appVar.popupWindow.getContentView().findViewById(R.id.toc_list);
        // The contents list has one row per table-of-contents entry, and tapping an entry
        // navigates by its href inside the EPUB.
        assertEquals(3, toc.getAdapter().getCount());
        assertEquals("Chapter 2: The Storm", ((TextView) row(toc, 1)).getText().toString());
        row(toc, 1).performClick();
        assertPageCall(reader, "navUsingHrefId('OEBPS/chapter2.xhtml');");

        reader.findViewById(R.id.homemenubutton).performClick();
        appVar.popupWindow.getContentView().findViewById(R.id.menu_home_text).performClick();
        // Home starts My Books exactly once and finishes the reader.
        assertEquals(MyBookTabActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(reader).getNextStartedActivity()); // one My Books, not two
        assertTrue(reader.isFinishing());
    }

    @Test
    public void readingPositionIsSavedForTheOwnedBook() {
        TestSupport.serve();
        TestSupport.signIn();
        // MainActivity is set up before MyBooksActivity, which then fetches the signed-in user's
        // books until two are stored.
        Robolectric.buildActivity(MainActivity.class).setup();
        MyBooksActivity books = Robolectric.buildActivity(MyBooksActivity.class).setup().get();
        DatabaseHelper db = new DatabaseHelper(books);
        TestSupport.waitFor(() -> db.getAllBooks().size() == 2);
        download(books, "book1");
        books.readBook(1);
        BookViewActivity reader = Robolectric.buildActivity(BookViewActivity.class, shadowOf(books).getNextStartedActivity()).setup().get();
        idle();
        // The position is stored against the book being read as "<page>/_/<second argument>", here
        // "2/_/340"; book 3 has none.
        js(reader).setReadPageNumber(2, "340");
        assertEquals("2/_/340", db.GetBookLastReadPosition(1));
        assertEquals(null, db.GetBookLastReadPosition(3));
    }

    @Test
    public void linksAndImagesOpenTheirViewsAndCloseBackToTheReader() {
        BookViewActivity reader = open();
        WebView page = reader.findViewById(R.id.bookViewer);
        String book = lastUrl(reader);
        // shouldOverrideUrlLoading returns true for a web URL, so the bookViewer keeps its current
        // page and ExternalWebActivity is started instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.bookportal.example/njnews.aspx"));
        assertEquals(book, lastUrl(reader)); // a remote page stays out of the view that has the Android interface
        assertEquals(ExternalWebActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        // navExternal with a URL loads it in ExternalWebActivity. Its close button brings the
        // existing reader forward with FLAG_ACTIVITY_REORDER_TO_FRONT and finishes the web screen.
        js(reader).navExternal("http://www.bookportal.example/njnews.aspx");
        ExternalWebActivity web = Robolectric.buildActivity(ExternalWebActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        assertEquals("http://www.bookportal.example/njnews.aspx", lastUrl(web));
        web.findViewById(R.id.closeButton).performClick();
        Intent back = shadowOf(web).getNextStartedActivity();
        assertEquals(BookViewActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
        assertTrue(web.isFinishing());

        // Given markup rather than a URL, navExternal makes the view load it as data.
        js(reader).navExternal("<html><body><p>Footnote</p></body></html>");
        web = Robolectric.buildActivity(ExternalWebActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        assertEquals("<html><body><p>Footnote</p></body></html>", shadowOf((WebView) web.findViewById(R.id.bookViewer)).getLastLoadDataWithBaseURL().data);

        // navImage opens ImageViewActivity on the data URI, and Back starts the reader again.
        js(reader).navImage("data:image/png;base64,iVBORw0KGgo=");
        ImageViewActivity image = Robolectric.buildActivity(ImageViewActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        assertEquals("data:image/png;base64,iVBORw0KGgo=", lastUrl(image));
        image.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(BookViewActivity.class.getName(), shadowOf(image).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bookFileEncryptionTellsItsCallerOfAFailure() throws IOException {
        File plain = File.createTempFile("chapter", ".xhtml");
        Files.write(plain.toPath(), "<p>lane</p>".getBytes());
        String locked = plain.getPath() + ".aes";
        // create encrypts the plain file into the .aes file with a 16-character key, and unProtect
        // decrypts it back to the same text.
        assertTrue(Security.create(Cipher.ENCRYPT_MODE, "0123456789abcdef", plain.getPath(), locked));
        assertEquals("<p>lane</p>", new String(Security.unProtect(Cipher.DECRYPT_MODE, "0123456789abcdef", locked)));
        // A key of another length, nine characters here, makes create return false rather than
        // throw.
        assertFalse(Security.create(Cipher.ENCRYPT_MODE, "short key", plain.getPath(), locked));
    }

    @Test
    public void readAloudSpeaksUntilASwipe() {
        BookViewActivity reader = open();
        // readTTF creates a TextToSpeech; the text is spoken after the test reports a successful
        // init to its listener.
        js(reader).readTTF("Every evening she lit one lantern.");
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Every evening she lit one lantern.", tts.getLastSpokenText());

        WebView page = reader.findViewById(R.id.bookViewer);
        // A tap, with down and up at the same point, leaves speech running; a 300-pixel horizontal
        // swipe from x=400 to x=100 stops it and clears appVar.textToSpeachPlay.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300, 400, 0));
        assertFalse(tts.isStopped());
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 400, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(tts.isStopped());
        assertFalse(appVar.textToSpeachPlay);
    }

    @Test
    public void nativeReaderShowsTheChaptersWhenChosen() {
        MainActivity main = prepare();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.menu_native_reader).isChecked());
        // Selecting the toolbar's native reader item checks it; with it checked, readBook starts
        // NativeReader instead of BookViewActivity.
        main.onOptionsItemSelected(menu.findItem(R.id.menu_native_reader));
        assertTrue(menu.findItem(R.id.menu_native_reader).isChecked());
        new BookReader(main, main).readBook(4);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NativeReader.class.getName(), next.getComponent().getClassName());
        NativeReader reader = Robolectric.buildActivity(NativeReader.class, next).setup().get();
        assertEquals("The Clockmaker of Mysore", ((TextView) reader.findViewById(R.id.bookTitle)).getText().toString());
        // NativeReader lists one item per chapter with the markup stripped, so tags such as <p> do
        // not appear.
        ListAdapter chapters = ((ListView) reader.findViewById(R.id.NativeViewer)).getAdapter();
        assertEquals(3, chapters.getCount());
        assertTrue(chapters.getItem(2).toString().contains("Ila made its glass"));
        assertFalse(chapters.getItem(0).toString().contains("<p>"));
    }

    @Test
    public void chapterFilesStayInTheBookFolderAndMarksUnwrapFully() throws IOException {
        BookViewActivity reader = open();
        File books = new File(MainActivity.latestVersionFilePath, "ORDINOFX/bks");
        // delBookmark takes new chapter markup and a chapter file name; a name that climbs out
        // with ../../ leaves no escape file beside the bks folder.
        js(reader).delBookmark("<p>outside</p>", "../../escape.xhtml");
        assertFalse(new File(books, "../escape").exists());

        // Two nested spans share id hl7, and delSpanById removes both wrappers while keeping their
        // text, giving <p>a b c d</p>; exactly three chapter divs remain, so no page was added.
        js(reader).delBookmark("<p>a <span class=\"hl7 color1\">b <span class=\"hl7 color2\">c</span></span> d</p>", "chapter2.xhtml");
        appVar.sqlObject.delSpanById("hl7|chapter2.xhtml");
        String content = js(reader).getBookContent();
        assertTrue(content.contains("<p>a b c d</p>"));
        assertEquals(3, content.split("class='prag-page").length - 1);
    }
}
