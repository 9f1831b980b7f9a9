/*
 * Opens a downloaded EPUB in a WebView reader, converting the book into per-chapter files and
 * database rows the first time it is opened. onCreate wires the views, touch handling, the
 * "Android" JavaScript bridge and the popups, then posts loadBook, which walks chapters through
 * getBookContent and getChapterHTML before loading the reader page from the app assets. The bottom
 * navigation opens bookmark, note, highlight and style popups that list rows from the database.
 * Choices made in those lists come back through appVar fields, which the popups' dismiss listeners
 * read and turn into JavaScript calls on the page. Most state, including the current book, the
 * WebView and the database object, is shared with other classes through static fields on appVar.
 */
package com.mivilor.noveljuntion.Reader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mivilor.noveljuntion.DataBase.DatabaseHelper;
import com.mivilor.noveljuntion.GlobalVar;
import com.mivilor.noveljuntion.MainActivity;
import com.mivilor.noveljuntion.MyBookTabActivity;
import com.mivilor.noveljuntion.R;
import com.mivilor.noveljuntion.Reader.XmlFilter.InlineImageElementFilter;
import com.mivilor.noveljuntion.Reader.XmlFilter.RemoveSvgElementFilter;
import com.mivilor.noveljuntion.Reader.XmlFilter.StyleSheetElementFilter;
import com.mivilor.noveljuntion.Reader.XmlFilter.XmlSerializerToXmlFilterAdapter;
import com.mivilor.noveljuntion.Reader.epub.Book;
import com.mivilor.noveljuntion.Reader.epub.NavPoint;
import com.mivilor.noveljuntion.Reader.epub.TableOfContents;
import com.mivilor.noveljuntion.SessionManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.xml.sax.helpers.XMLFilterImpl;
import org.xmlpull.v1.XmlSerializer;

/**
 * Full-screen reading screen; all page actions (navigation, highlighting, notes, styles) are sent
 * to the loaded page as "javascript:" URLs, and the page reaches back through the jsInterface
 * bridge.
 */
public class FlowViewActivity extends AppCompatActivity {

    /**
     * Root storage directory for converted books; static, so the value set by getFileLocation is
     * seen by every instance and by saveFile.
     */
    private static String iFile = appVar.local_download_path;
    private ImageView closepopup;
    private Book book;
    private int prevProgress;
    /**
     * Touch-down position, recorded on ACTION_DOWN and compared with the ACTION_UP position (x2,
     * y2) to tell a tap from a swipe.
     */
    float x1, x2;
    float y1, y2;
    public Uri mResourceUri;
    /**
     * Position of the chapter walk in getBookContent; null means the next call starts from the
     * book's first chapter.
     */
    private Uri mCurrentResourceUri;
    private Context context;
    boolean menuShow = false;
    private TextView bookTitle;
    private ImageButton ReaderMenu , mHomeButton;
    /**
     * Directory prefix that loadBook joins with appVar.SelectedBook to form the EPUB path; on
     * Android 10 and above it is iFile plus a trailing slash.
     */
    private String downloadLocation = appVar.local_download_path;
    private PopupWindow contentSelectionWindow;
    private WebView eWeb;
    private View titleBar;
    /**
     * The four list and style popups are inflated once in onCreate and reused, so their listeners
     * and list views persist across openings.
     */
    private View notesListpopUp;
    private View bookmarkspopUp;
    private View fontSettingPopUp;
    private View highLightListpopUp;
    /**
     * The bookmark, notes, highlight or style popup most recently shown; the close buttons in
     * onCreate dismiss whichever one this holds.
     */
    private PopupWindow popupWindow;
    private LinearLayout BottomPanel;
    /**
     * True while the title bar and bottom controls are shown; toggle reads it to pick hideSystemUI
     * or showSystemUI.
     */
    private boolean mVisible ;
    private BottomNavigationView bottomMenu;
    private PopupWindow notesEditWindow;
    private MenuItem bM4;
    private Timer timer = new Timer();
    private ProgressDialog progress;
    /**
     * Holds the running text-selection action mode so its menu is replaced only once per mode;
     * cleared in onActionModeFinished.
     */
    private ActionMode mActionMode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_view);

        context = this;

        // Must run before loadBook, which reads iFile and downloadLocation to find the EPUB and
        // the output folders.
        getFileLocation();

        eWeb = (WebView) findViewById((R.id.bookViewer));

        mHomeButton = findViewById(R.id.homemenubutton);

        // Starts in full screen with the navigation bar hidden, matching the controls being hidden
        // below.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        BottomPanel = findViewById(R.id.bottom_panel);
        // Controls start hidden while mVisible is false, so the first centre tap shows them.
        BottomPanel.setVisibility(View.INVISIBLE);

        // Showing progressdialog
        progress = new ProgressDialog(this);
        progress.setMax(100);
        progress.setMessage("Loading....");
        progress.show();
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog

        titleBar = findViewById(R.id.titleBar);
        bookTitle = findViewById(R.id.bookTitle);
        titleBar.setVisibility(View.INVISIBLE);
        bookTitle.setText(appVar.cChapterTitle);

        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MenuPopup();
            }
        });

        bottomMenu = findViewById(R.id.bottom_navigation);
        Menu menu = bottomMenu.getMenu();
        // The first item is made non-checkable here; BookMark makes it checkable again when the
        // bookmark popup is opened.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setCheckable(false);

        bottomMenu.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // Each known item opens its popup and consumes the selection; any other id returns
                // false so the item is not marked as selected.
                int id = item.getItemId();
                if(id == R.id.btn_bookmark)
                {
                    BookMark(item);
                    return true;
                }
                if(id == R.id.btn_notes)
                {
                    Notes();
                    return true;
                }
                if(id == R.id.btn_highlight)
                {
                    Highlight();
                    return true;
                }
                if(id == R.id.btn_font)
                {
                    Font();
                    return true;
                }

                return false;
            }
      });

        //Enabling JavaScript
        eWeb.getSettings().setJavaScriptEnabled(true);

        // The page loaded later calls native code through the object named "Android".
        eWeb.addJavascriptInterface(new jsInterface(this), "Android");

        // Remote debugging of the page is enabled only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        //Disabling Cache for this WebView
        eWeb.clearHistory();
        eWeb.clearFormData();
        eWeb.clearCache(true);

        // Together with the clearing above, this makes each load read the asset files again
        // instead of a cached copy.
        eWeb.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE );
        eWeb.setHapticFeedbackEnabled(false);

        eWeb.setLongClickable(false);

        // Published so other classes, such as the list adapters and the JavaScript interface, can
        // reach this WebView and activity.
        appVar.bookViewer = eWeb;
        appVar.bookViewerActivity = this;

        // Screen size is stored for other code and refreshed on every touch-up below, so a
        // rotation is picked up.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        appVar.deviceHeight = metrics.heightPixels;
        appVar.deviceWidth  = metrics.widthPixels;

        eWeb.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

            }
        });

        //Checking bookViewer is loaded or not
        eWeb.setWebViewClient(new WebViewClient() {
            // Hides the loading dialog once any page in the WebView finishes, including the reader
            // page loaded by loadBook.
            public void onPageFinished(WebView view, String url) {

                progress.hide();
            }
           // Returning true in both branches stops the WebView's default handling: asset URLs are
           // loaded here explicitly and any other URL goes to jsInterface.navExternal.
           public boolean shouldOverrideUrlLoading (WebView view, String url) {

                // Only the reader's own pages load here, beside the Android interface; others open in ExternalWebActivity
                if (!url.startsWith("file:///android_asset/")) {
                    new jsInterface(FlowViewActivity.this).navExternal(url);
                    return true;
                }
                view.loadUrl(url);
                return true;

            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });

        eWeb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // On touch-up, a tap with no movement toggles the controls unless it lands within
                // 50 pixels of the left or right edge, where the controls are hidden instead; for
                // a 1080-pixel-wide screen a tap at x=30 or x=1060 hides them and one at x=500
                // toggles them. Any movement at all counts as a swipe and hides them.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        y2 = event.getY();

                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        appVar.deviceHeight = metrics.heightPixels;
                        appVar.deviceWidth  = metrics.widthPixels;

                        // Exact float equality is needed, so even a one-pixel slip between down
                        // and up is treated as a swipe.
                        if((x2 == x1) && (y1 == y2 ))
                        {
                            if( (x2 < 50) || ( x2 > appVar.deviceWidth - 50) )
                            {
                                HideControls();
                            }
                            else
                            {
                                toggle();

                            }
                        }
                        else
                        {
                            HideControls();
                        }

                        // Repeats the edge-band check, so any touch ending within 50 pixels of a
                        // side edge hides the controls whether it was a tap or a swipe.
                        if( (x2 >= 50) && ( x2 <= appVar.deviceWidth - 50) )
                        {

                        }
                        else
                        {
                            HideControls();
                        }

                        // Any swipe stops text to speech
                        if (x1 < x2) {
                            try {
                                if(appVar.textToSpeachPlay) { appVar.textToSpeachPaused = false; appVar.textToSpeachPlay = false; appVar.objTTF.stop(); }
                            } catch (Exception e)
                            {}
                        }

                        if (x1 > x2) {

                            try {
                                if(appVar.textToSpeachPlay) { appVar.textToSpeachPaused = false; appVar.textToSpeachPlay = false; appVar.objTTF.stop(); }
                            } catch (Exception e)
                            {}
                        }

                        if (y1 < y2) {

                            try {
                                if(appVar.textToSpeachPlay) { appVar.textToSpeachPaused = false; appVar.textToSpeachPlay = false; appVar.objTTF.stop(); }
                            } catch (Exception e)
                            {}
                        }

                        if (y1 > y2) {

                            try {
                                if(appVar.textToSpeachPlay) { appVar.textToSpeachPaused = false; appVar.textToSpeachPlay = false; appVar.objTTF.stop(); }
                            } catch (Exception ex)
                            {}
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        x1 = event.getX();
                        y1 = event.getY();

                        // The touch-down point is also published on appVar for code outside this
                        // class.
                        appVar.mX = x1;
                        appVar.mY = y1;

                        break;
                }
                return false;  // let the WebView handle the touch as well
            }

        });

        // Queued on the WebView so loadBook runs on the main thread after onCreate returns and the
        // views are attached.
        eWeb.post(new Runnable() {
            @Override
            public void run() {

                loadBook();

            }
        });

        // Speech starts in the stopped state each time the reader opens.
        appVar.textToSpeachPaused = false;
        appVar.textToSpeachPlay = false;

        // These views are inflated once; the popups created in BookMark, Notes, Highlight and Font
        // wrap them again on every opening.
        notesListpopUp = getLayoutInflater().inflate(R.layout.activity_view_notes, null);
        bookmarkspopUp = getLayoutInflater().inflate(R.layout.activity_view_bm, null);
        fontSettingPopUp = getLayoutInflater().inflate(R.layout.activity_view_styles, null);
        highLightListpopUp = getLayoutInflater().inflate(R.layout.activity_view_highlight, null);

        ImageButton closePopUp = notesListpopUp.findViewById(R.id.Notes_header_close);
        closePopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupWindow.dismiss();
            }
        });

        // Asks for a bookmark name; an empty name only shows a message, otherwise the name is
        // placed in appVar.bookmark_name before addBookmark asks the page to add it.
        ImageButton addBookmark = bookmarkspopUp.findViewById((R.id.add_bookmark));
        addBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.bookmarkprompt, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                alertDialogBuilder.setView(promptsView);

                final TextInputLayout userInput = (TextInputLayout) promptsView.findViewById(R.id.bookmark_name);
                final TextInputEditText e1 = (TextInputEditText) promptsView.findViewById(R.id.input_bookmark_name);

                // Cleared before the dialog shows, so a name from an earlier dialog is not carried
                // into this one.
                appVar.bookmark_name = "";

                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        if(String.valueOf(e1.getText()).isEmpty())
                                        {
                                            GlobalVar.showMessage(    getResources().getString(R.string.bm_header), getResources().getString(R.string.bm_message), context   );
                                        }
                                        else
                                        {
                                            appVar.bookmark_name = String.valueOf(e1.getText());
                                            addBookmark();
                                        }
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // To close the dialogue when click cancel.
                                        appVar.bookmark_name = "";
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });

        ImageButton blo = bookmarkspopUp.findViewById(R.id.Bm_header_close);
        blo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupWindow.dismiss();
            }
        });

        ImageButton hlo = highLightListpopUp.findViewById(R.id.highlight_header_close);
        hlo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupWindow.dismiss();
            }
        });

        ImageButton slo = fontSettingPopUp.findViewById(R.id.Style_header_close);
        slo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupWindow.dismiss();
            }
        });

        // The user id is read once here and captured by the navigation switch listener below.
        SessionManager session = new SessionManager(getApplicationContext());
        GlobalVar.mLoginCheck = session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        final String session_userid = user.get("userid");

        // Checked means vertical scroll mode, saved as 1; unchecked means swipe mode, saved as 2.
        // loadBook reads the same key to choose the starting URL.
        Switch onOffSwitch = fontSettingPopUp.findViewById(R.id.switch_one);
        onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                DatabaseHelper mDatabaseHelper = new DatabaseHelper(getApplicationContext());

                if(isChecked)
                {
                    eWeb.loadUrl("javascript:setScrollView();");
                    mDatabaseHelper.UpdateConfig(session_userid, GlobalVar.CONFIG_KEY_NAVIGATION_MODE, 1);
                }
                else
                {
                    eWeb.loadUrl("javascript:setSwipeView();");
                    mDatabaseHelper.UpdateConfig(session_userid, GlobalVar.CONFIG_KEY_NAVIGATION_MODE, 2);
                }

            }
        });

        // Each theme button sends the page one of the keys 'sepia', 'night' or 'white'; the
        // colours themselves are applied by the page.
        Button sepiaBtn = fontSettingPopUp.findViewById(R.id.sepiaBtn);
        sepiaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                eWeb.loadUrl("javascript:setBgColor('sepia');");
            }
        });

        Button nightBtn = fontSettingPopUp.findViewById(R.id.nightBtn);
        nightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                eWeb.loadUrl("javascript:setBgColor('night');");
            }
        });

        Button whiteBtn = fontSettingPopUp.findViewById(R.id.whiteBtn);
        whiteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                eWeb.loadUrl("javascript:setBgColor('white');");
            }
        });
}

    /**
     * On Android 10 and above both storage paths come from MainActivity.latestVersionFilePath; on
     * earlier versions the appVar.local_download_path values assigned at declaration stay in
     * place.
     */
    private void getFileLocation()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            iFile = MainActivity.latestVersionFilePath;
            downloadLocation = iFile + "/";
        }
    }

    /**
     * When checkBookInDB returns false, parses the EPUB, records its table of contents in BookNcx,
     * writes each chapter as a Base64 file with a BookTable row, and marks the book in
     * BookMasterTable; then, in every case, loads the reader page in the saved navigation mode.
     * Every exception is caught and dropped, so a failure leaves the page unloaded and the loading
     * dialog showing.
     */
    private void loadBook() {

        try {
            getAssets();

            // Creates the storage root and its ORDINOFX folder if missing; saveFile adds the
            // bks/<BookId> folders beneath it.
            File storageDir = new File(iFile);
            if (!storageDir.exists() || !storageDir.isDirectory()) {
                storageDir.mkdirs();
            }

            storageDir = new File(iFile + "/ORDINOFX");
            if (!storageDir.exists() || !storageDir.isDirectory()) {
                storageDir.mkdirs();
            }

            boolean IsBookLoaded = checkBookInDB();

            if (IsBookLoaded == false) {
                String epubFullPath = downloadLocation + appVar.SelectedBook;

                // The parsed book is published on appVar because getBookContent and getChapterHTML
                // read it from there rather than from the field.
                book = new Book ( epubFullPath );
                appVar.cBook = book;

                TableOfContents strTocList = appVar.cBook.getTableOfContents();

                try {
                    // One BookNcx row per NavPoint, holding its label, content link and play
                    // order; text values go through sqlEscapeString so quotes cannot break the
                    // statement.
                    for (Integer i = 0; i < strTocList.size(); i++) {

                        NavPoint obj = strTocList.get(i);
                        String TocTitle = obj.getNavLabel();
                        String TocChapter = obj.getContent();
                        Integer TocPosition = obj.getPlayOrder();

                        String str = "Insert into BookNcx (BookID, TocTitle, TocChapter, playOrder) values(" + DatabaseUtils.sqlEscapeString(String.valueOf(appVar.SelectedBook)) + ", " + DatabaseUtils.sqlEscapeString(String.valueOf(TocTitle)) + "," + DatabaseUtils.sqlEscapeString(String.valueOf(TocChapter)) + ", " + TocPosition + ")";
                        appVar.sqlObject.ExecuteQuery(str);

                    }
                } catch (Exception ex) {

                }

                try {
                    // Removes earlier chapter rows for this book first, so a repeated conversion
                    // does not leave duplicate SeqIds.
                    String exQR = "Delete from BookTable where BookID=" + DatabaseUtils.sqlEscapeString(String.valueOf(appVar.SelectedBook));
                    appVar.sqlObject.ExecuteQuery(exQR);

                    // SeqId starts at 1 and goes up by one per chapter, in the order
                    // getBookContent returns them.
                    int i = 1;
                    boolean eBook = false;

                    while (eBook == false) {

                        String[] fileData = getBookContent();
                        String fileContent = fileData[0];

                        // getBookContent returns the text "Book Loaded" once no further resource
                        // exists; this is the only normal exit of the loop.
                        if (fileContent.equals("Book Loaded")) {

                            eBook = true;
                            break;
                        }

                        String FileName = fileData[1];
                        // Strips the markup extension to form the file name on disk; for example
                        // "ch01.xhtml" becomes "ch01".
                        String FName = FileName.replaceAll("(.xml|.html|.xhtml)", "");

                        // Rewrites the chapter's font reference from the EPUB's ../Fonts folder to
                        // the fonts path used by the reader page.
                        fileContent = fileContent.replaceAll("'../Fonts/JanaTamil.ttf'", "'fonts/JanaTamil.ttf'");
                        String encodeString = base64Encode(fileContent);

                        saveFile(encodeString, FName, appVar.SelectedBook);

                        // BookContent is stored as an empty string; the chapter text lives only in
                        // the Base64 file written just above, and the row keeps the original file
                        // name.
                        String str = "Insert into BookTable (SeqId, BookContent, BookFileName, BookID) values(" + i + ", " + "\"\", " + DatabaseUtils.sqlEscapeString(String.valueOf(FileName)) + ", " + DatabaseUtils.sqlEscapeString(String.valueOf(appVar.SelectedBook)) + ")";
                        appVar.sqlObject.ExecuteQuery(str);

                        i = i + 1;
                    }

                    //Updating Table for BookDownloaded
                    String strnNew = "Insert into BookMasterTable (BookID, BookDownLoaded) values(" + DatabaseUtils.sqlEscapeString(String.valueOf(appVar.SelectedBook)) + ", \"true\")";
                    appVar.sqlObject.ExecuteQuery(strnNew);

                } catch (Exception ex) {

                 }
            }

            SessionManager session = new SessionManager(getApplicationContext());
            GlobalVar.mLoginCheck = session.checkLogin();
            HashMap<String, String> user = session.getUserDetails();
            final String session_userid = user.get("userid");
            DatabaseHelper mDatabaseHelper = new DatabaseHelper(getApplicationContext());
            // Inserts the default value 2 (swipe) before reading the setting back, so a setting is
            // present when GetConfigValue runs.
            mDatabaseHelper.InsertConfig(session_userid, GlobalVar.CONFIG_KEY_NAVIGATION_MODE, 2);
            int isScrollView= mDatabaseHelper.GetConfigValue(session_userid, GlobalVar.CONFIG_KEY_NAVIGATION_MODE);
            Switch onOffSwitch = fontSettingPopUp.findViewById(R.id.switch_one);
            // A value of 1 opens the page with m=V for vertical scrolling; any other value opens
            // the swipe layout. Both start with an empty navPoint.
            if(isScrollView ==1)
            {
                eWeb.loadUrl("file:///android_asset/reader/readingBook.html?navPoint=&m=V");
                // Changing the switch from its initial unchecked state runs the listener set in
                // onCreate, which also calls setScrollView on the page and stores 1 again.
                onOffSwitch.setChecked(true);
            }
            else
            {
                eWeb.loadUrl("file:///android_asset/reader/readingBook.html?navPoint=");
                onOffSwitch.setChecked(false);
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Writes one chapter to iFile/ORDINOFX/bks/<BookId>/<FName>, replacing any existing file of
     * that name; an IOException is dropped and the chapter is left unwritten.
     */
    public void saveFile(String finalvalue, String FName, String BookId) {

        createDir(iFile + "/ORDINOFX/bks");
        createDir(iFile+ "/ORDINOFX/bks/" + BookId);
        String filePath = iFile + "/ORDINOFX/bks/" + BookId + "/" + FName;

        FileWriter fw;
        BufferedWriter bw;

        try {
            fw = new FileWriter(filePath);
            bw = new BufferedWriter(fw);

            bw.write(finalvalue);
            bw.close();
        } catch (IOException e) {

        }
    }

    /**
     * Creates the directory and any missing parents; does nothing when it already exists as a
     * directory.
     */
    public void createDir(String sdir) {
        File vDir = new File(sdir);

        if (!vDir.exists() || !vDir.isDirectory()) {
            vDir.mkdirs();
        }
    }

    /**
     * Encodes with the platform default charset; Base64.DEFAULT also breaks the output into lines
     * of at most 76 characters.
     */
    public static String base64Encode(String sValue) {
        return Base64.encodeToString(sValue.getBytes(), Base64.DEFAULT);
    }

    /**
     * Returns {chapter text, chapter file name} for the next resource in the book. The first call
     * after mCurrentResourceUri is null reads the first chapter; later calls advance with
     * nextResource. When there is no next resource or advancing throws, the text is "Book Loaded"
     * and the name is null. With no book loaded, both text and name are empty or null.
     */
    public String[] getBookContent() {
        String fileText = "";

        if(appVar.cBook != null)
        {

            if(this.mCurrentResourceUri == null) {
                this.mCurrentResourceUri = appVar.cBook.firstChapter();
                fileText = getChapterHTML(this.mCurrentResourceUri);
            }
            else
            {
                try {
                    this.mCurrentResourceUri = appVar.cBook.nextResource(this.mCurrentResourceUri);

                    if (mCurrentResourceUri != null)
                        fileText = getChapterHTML(this.mCurrentResourceUri);
                    else
                        fileText = "Book Loaded";
                } catch (Exception ex)
                {
                    fileText = "Book Loaded";
                }
            }
        }

        String fName = null;
        String[] sArr = new String[2];
        if(fileText != "Book Loaded" && fileText != "")
        {
            // The file name is the last path segment of the resource URI, taken only when real
            // chapter text was produced.
            fName = new File(mCurrentResourceUri.toString()).getName();
        }

        // Removes html, body, head, meta, xml and DOCTYPE tags (opening, closing and <?xml ...?>
        // forms) so chapters can be joined into one page, and drops numeric width and height
        // attributes; for example <img width="300" src="a.png"> becomes <img  src="a.png">. The
        // "Book Loaded" text passes through unchanged, which the loop in loadBook relies on.
        fileText = fileText.replaceAll("<([/?!])?(html|body|meta|head|xml|DOCTYPE)[^<>]*>", "")
                .replaceAll("(width|height)[ ]*=\"[0-9]+\"", "");

        sArr[0] = fileText;
        sArr[1] = fName;
        appVar.delFile.delete();

        return sArr;
    }

    /**
     * Converts one chapter to an HTML string by parsing it through a SAX filter chain (stylesheet,
     * SVG removal, inline images) and serializing the resulting events into a StringWriter. A
     * parsing or conversion failure is logged and returns a short error page, which loadBook then
     * stores like any other chapter.
     */
    public String getChapterHTML(Uri resourceUri) {

        StringWriter sw;
        String html;

        try {
            StyleSheetElementFilter styleSheetFilter = new StyleSheetElementFilter(resourceUri,appVar.cBook);
            XMLFilterImpl svgFilter = new RemoveSvgElementFilter();
            XMLFilterImpl imageFilter = new InlineImageElementFilter(resourceUri,appVar.cBook);

            // chain the two XMLFilter objects and make each SAX event generate an XML Pull event
            svgFilter.setParent(styleSheetFilter);
            imageFilter.setParent(svgFilter);

            sw = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();

            XmlSerializerToXmlFilterAdapter filterAdapter =
                    new XmlSerializerToXmlFilterAdapter(serializer);

            // The adapter sits at the end of the chain and replays each filtered SAX event on the
            // XmlSerializer, whose output collects in sw.
            filterAdapter.setParent(imageFilter);
            serializer.setOutput(sw);

            InputStream is = appVar.cBook.fetch(resourceUri).getData();
            // Parsing starts at the stylesheet filter; events flow through the SVG and image
            // filters to the adapter.
            XmlUtil.parseXmlResource(is, styleSheetFilter, filterAdapter);

            html = sw.toString();
        } catch (Exception e)
        {
            Log.e("SimpleEpubViewer", "Error generating XML ", e);
            return "<html><head />" +
                    "<body>Failed to convert XHTML</body></html>";
        }

        // The notes and highlights of the book are read here, their values are not used
        try {

            // Any failure in this query or the one below is caught, so it never changes the HTML
            // returned.
            String cSql = "Select notesText, Book, bookMarkPos, PageNo, refText, noteDate, refId  from NotesTable where Book=\"" + appVar.SelectedBook + "\" order by bookMarkPos";
            Cursor res = appVar.sqlObject.getData(cSql);

            while(res.moveToNext()) {
                int tocTitle     = res.getColumnIndex("refText");
                int notesTxt     = res.getColumnIndex("notesText");
                int noteDat      = res.getColumnIndex("noteDate");
                int pno          = res.getColumnIndex("PageNo");
                int ref_Id       = res.getColumnIndex("refId");
                int b_Mark       = res.getColumnIndex("bookMarkPos");

                if(tocTitle != -1)
                {
                    res.getString(tocTitle);
                }
                if(notesTxt != -1)
                {
                    res.getString(notesTxt);
                }
                if(noteDat != -1)
                {
                    res.getString(noteDat);
                }
                if(pno != -1)
                {
                    res.getString(pno);
                }
                if(ref_Id != -1)
                {
                    res.getString(ref_Id);
                }
                if(b_Mark != -1)
                {
                    res.getString(b_Mark);
                }
            }
            res.close();

        } catch (Exception e) {

        }

        try {

            String cSql = "Select notesText, Book, bookMarkPos, PageNo, refText, noteDate, refId, colorCode  from HighlightTable where Book=\"" + appVar.SelectedBook + "\" order by bookMarkPos";
            Cursor res = appVar.sqlObject.getData(cSql);

            while(res.moveToNext()) {
                int tocTitle     = res.getColumnIndex("refText");
                int noteDat      = res.getColumnIndex("noteDate");
                int pno          = res.getColumnIndex("PageNo");
                int ref_Id       = res.getColumnIndex("refId");
                int b_Mark       = res.getColumnIndex("bookMarkPos");
                int colorCode    = res.getColumnIndex("colorCode");

                if(tocTitle != -1)
                {
                    res.getString(tocTitle);
                }
                if(noteDat != -1)
                {
                    res.getString(noteDat);
                }
                if(pno != -1)
                {
                    res.getString(pno);
                }
                if(ref_Id != -1)
                {
                    res.getString(ref_Id);
                }
                if(b_Mark != -1)
                {
                    res.getString(b_Mark);
                }
                if(colorCode != -1)
                {
                    res.getString(colorCode);
                }
            }
            res.close();

        } catch (Exception e) {

        }

        return html;
    }

    /**
     * Delegates to the shared database object; loadBook converts the book only when this returns
     * false.
     */
    public boolean checkBookInDB() {

        return appVar.sqlObject.checkBook();
    }

    /**
     * Asks the page to add a bookmark, then re-reads BookMarkTable on the popup's view after 300
     * ms so the list shows rows written in that time.
     */
    public void addBookmark() {

        eWeb.loadUrl("javascript:addBookMark();");
        // refresh the list after 300 milliseconds
        bookmarkspopUp.postDelayed(new Runnable() {
            @Override
            public void run() {
                listBookMark();
            }
        }, 300);
    }

    /**
     * Fills the bookmark popup's list from BookMarkTable, newest first by BookMarkId, as two
     * parallel lists of text and position; a missing column adds null so both lists keep the same
     * length. A failed query still sets an adapter, with whatever rows were read.
     */
    public  void  listBookMark(){
        ArrayList<String> toc_val = new ArrayList<String>();
        ArrayList<String> bookPos = new ArrayList<String>();
        try {

            String cSql = "Select BookMarkText, Book, BookPos from BookMarkTable where Book=\"" + appVar.SelectedBook + "\" order by BookMarkId desc";
            Cursor res = appVar.sqlObject.getData(cSql);

            while(res.moveToNext()) {
                int tocTitle     = res.getColumnIndex("BookMarkText");
                int toPos        = res.getColumnIndex("BookPos");

                String BookMarkText =null;
                String BookPos  = null;

                if(tocTitle != -1)
                {
                    BookMarkText = res.getString(tocTitle);
                }
                if(toPos != -1)
                {
                    BookPos = res.getString(toPos);
                }

                toc_val.add(BookMarkText);
                bookPos.add(BookPos);
            }
            res.close();

        } catch (Exception e) {

        }

        ListView lv = bookmarkspopUp.findViewById(R.id.bookmark_list);
        Activity activity = (Activity) bookmarkspopUp.getContext();
        BookMarkList tocAdapter = new BookMarkList(activity, toc_val, bookPos);
        // Published on appVar so code outside this class can reach the bookmark list and its
        // activity.
        appVar.bookMarkActivity = activity;
        appVar.bookMarkList = lv;
        lv.setAdapter(tocAdapter);
    }

    /**
     * Shows the table of contents from getBookToc in a full-screen popup. appVar.FromaNativeToc is
     * cleared before showing; if it holds a value when the popup closes, the page jumps there
     * through navUsingHrefId.
     */
    private void MenuPopup() {

        LayoutInflater layoutInflater =  (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View menuPopup = getLayoutInflater().inflate(R.layout.activity_menu_popup, null);

        ArrayList<String> toc_val = new ArrayList<String>();
        ArrayList<String> toc_chapter = new ArrayList<String>();

        Cursor cur = appVar.sqlObject.getBookToc();

        // A null or empty cursor leaves both lists empty, so the popup opens with no entries.
        if (cur != null && cur.moveToFirst()) {
            do {
                String SeqNo = cur.getString(0);

                int tocTitle     = cur.getColumnIndex("TocTitle");
                int tocChap      = cur.getColumnIndex("TocChapter");

                String TocTitle =null;
                String TocChapter  = null;

                if(tocTitle != -1)
                {
                    TocTitle = cur.getString(tocTitle);
                }
                if(tocChap != -1)
                {
                    TocChapter = cur.getString(tocChap);
                }

                toc_val.add(TocTitle);
                toc_chapter.add(TocChapter);
            } while (cur.moveToNext());

            cur.close();
        }

        Activity activity = (Activity) menuPopup.getContext();
        NativeTocListAdapter tocAdapter = new NativeTocListAdapter(activity, toc_val,toc_chapter);
        ListView lv = menuPopup.findViewById(R.id.toc_list);
        lv.setAdapter(tocAdapter);

        TextView txtMenuText = menuPopup.findViewById(R.id.menu_home_text);
        txtMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The home text leaves the reader through onBackPressed, which goes to the book
                // tab screen.
                onBackPressed();

            }
        });

        appVar.FromaNativeToc = "";

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final int height = metrics.heightPixels;
        final int width  = metrics.widthPixels;

        final PopupWindow tocWindow = new PopupWindow(menuPopup, width , height, true);
        tocWindow.setAnimationStyle(R.animator.slide_in_bottom);
        tocWindow.setBackgroundDrawable(new BitmapDrawable());
        tocWindow.setOutsideTouchable(true);
        // Published on appVar so code outside this class can reach and dismiss the open table of
        // contents.
        appVar.popupWindow = tocWindow;

        tocWindow.showAtLocation(menuPopup, Gravity.NO_GRAVITY, 0, 0);

        //Close menu
        closepopup = menuPopup.findViewById(R.id.menu_close);
        closepopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                tocWindow.dismiss();
            }
        });

        // Whatever way the popup closes, the controls are hidden first and then any chosen entry
        // is navigated to.
        tocWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                HideControls();

                if(appVar.FromaNativeToc.equals("") ==false)
                    eWeb.loadUrl("javascript:navUsingHrefId('" + appVar.FromaNativeToc + "');");
            }
        });
    }

    /**
     * Only ever hides: it toggles only while the bottom menu is visible, so calling it when the
     * controls are already hidden does nothing.
     */
    private void HideControls()
    {
        int vis = bottomMenu.getVisibility();
        if(vis ==View.VISIBLE){toggle();}
    }

    /**
     * Flips the controls based on mVisible rather than on the views' actual visibility.
     */
    private void toggle() {
        if (this.mVisible) {
            hideSystemUI();
        } else {
            showSystemUI();
        }
    }

    /**
     * Hides the title bar, bottom menu and bottom panel together and keeps the layout flags, so
     * the WebView does not resize when the system bars go away.
     */
    protected void hideSystemUI() {
        // Set the IMMERSIVE flag.

        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        mVisible = false;
        this.bottomMenu.setVisibility(View.INVISIBLE);
        this.titleBar.setVisibility(View.INVISIBLE);
        this.BottomPanel.setVisibility(View.INVISIBLE);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Shows the controls and places the bottom panel 160 pixels above the bottom of the screen; on
     * a 2000-pixel-tall screen its top lands at y=1840. The stable layout flags keep the content
     * from moving as the bars return.
     */
    private void showSystemUI() {
        // Show the system bar
        mVisible = true;
        this.bottomMenu.setVisibility(View.VISIBLE);
        this.titleBar.setVisibility(View.VISIBLE);
        this.BottomPanel.setVisibility(View.VISIBLE);

        LinearLayout lnlBtm = findViewById(R.id.bottom_panel);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width  = metrics.widthPixels;

        lnlBtm.setY(height - 160);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Opens the bookmark list popup. The list sets appVar.navFromBookMark; on dismiss a value
     * containing "delete" has that word removed and the rest passed to delBookMark (for example
     * "delete42" gives "42"), and any other non-empty value is passed to navToPos.
     */
    private void BookMark(MenuItem item)
    {

        LayoutInflater layoutInflater =  (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        item.setCheckable(true);

        // Cleared before showing, so closing without a choice does nothing on dismiss.
        appVar.navFromBookMark = "";

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final int height = metrics.heightPixels;
        int width  = metrics.widthPixels;

        popupWindow = new PopupWindow(bookmarkspopUp, width , height, true);
        popupWindow.setAnimationStyle(R.animator.slide_in_bottom);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Full screen size, shown with its top 680 pixels above the bottom of the screen; on a
        // 2000-pixel-tall screen that is y=1320.
        popupWindow.showAtLocation(bookmarkspopUp, Gravity.NO_GRAVITY, 0, height - 680);
        appVar.popupWindow = popupWindow;

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if(appVar.navFromBookMark.equals("") ==false) {
                    if (appVar.navFromBookMark.indexOf("delete") >= 0) {
                        String pID = appVar.navFromBookMark.replaceAll("delete", "");
                        eWeb.loadUrl("javascript:delBookMark('" + pID + "');");
                    } else {
                        eWeb.loadUrl("javascript:navToPos('" + appVar.navFromBookMark + "');");
                    }
                }
            }
        });

        // The list is filled after the popup is shown, using the popup's reused view.
        listBookMark();
    }

    /**
     * Opens the notes list popup at the same position as the bookmark popup. On dismiss, a
     * "delete" value removes the row with delSpanById before telling the page to remove the note
     * with delNotes; any other non-empty value navigates with navToPos.
     */
    private void Notes()
    {

        LayoutInflater layoutInflater =  (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        appVar.navFromBookMark = "";

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final int height = metrics.heightPixels;
        int width  = metrics.widthPixels;

        popupWindow = new PopupWindow(notesListpopUp, width , height, true);
        popupWindow.setAnimationStyle(R.animator.slide_in_bottom);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(notesListpopUp, Gravity.NO_GRAVITY, 0, height - 680);
        appVar.popupWindow = popupWindow;

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if(appVar.navFromBookMark.equals("") ==false) {
                    if (appVar.navFromBookMark.indexOf("delete") >= 0) {
                        String pID = appVar.navFromBookMark.replaceAll("delete", "");
                        appVar.sqlObject.delSpanById(pID);
                        eWeb.loadUrl("javascript:delNotes('" + pID + "');");
                    } else {
                        eWeb.loadUrl("javascript:navToPos('" + appVar.navFromBookMark + "');");
                    }
                }
            }
        });

        listNotes();
    }

    /**
     * Opens the highlight list popup. On dismiss, a "delete" value removes the row with
     * delSpanById and then calls delHighlight on the page; any other non-empty value navigates
     * with navToPos.
     */
    private void Highlight()
    {
        LayoutInflater layoutInflater =  (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appVar.navFromBookMark = "";

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final int height = metrics.heightPixels;
        int width  = metrics.widthPixels;

        popupWindow = new PopupWindow(highLightListpopUp, width , height, true);
        popupWindow.setAnimationStyle(R.animator.slide_in_bottom);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(highLightListpopUp, Gravity.NO_GRAVITY, 0, height - 680);
        appVar.popupWindow = popupWindow;

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if(appVar.navFromBookMark.equals("") ==false) {
                    if (appVar.navFromBookMark.indexOf("delete") >= 0) {
                        String pID = appVar.navFromBookMark.replaceAll("delete", "");
                        appVar.sqlObject.delSpanById(pID);
                        eWeb.loadUrl("javascript:delHighlight('" + pID + "');");
                    } else {
                        eWeb.loadUrl("javascript:navToPos('" + appVar.navFromBookMark + "');");
                    }
                }
            }
        });

        listHighlights();

    }

    /**
     * Opens the style popup with a fixed height of 1000 pixels at the same y position as the list
     * popups; its buttons and switch act immediately, so nothing happens on dismiss.
     */
    private void Font()
    {
        LayoutInflater layoutInflater =  (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final int height = metrics.heightPixels;
        int width  = metrics.widthPixels;

        popupWindow = new PopupWindow(fontSettingPopUp, width , 1000, true);
        popupWindow.setAnimationStyle(R.animator.slide_in_bottom);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(fontSettingPopUp, Gravity.NO_GRAVITY, 0, height - 680);
        appVar.popupWindow = popupWindow;

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

    }

    /**
     * Fills the highlight popup from HighlightTable, ordered by bookMarkPos, as six parallel lists
     * (text, date, page, position, id, colour); a missing column adds null so every list keeps the
     * same length for the adapter.
     */
    public  void  listHighlights(){
        ArrayList<String> refText = new ArrayList<String>();
        ArrayList<String> noteDate = new ArrayList<String>();
        ArrayList<String> pageNo = new ArrayList<String>();
        ArrayList<String> bookmarkPos = new ArrayList<String>();
        ArrayList<String> refId = new ArrayList<String>();
        ArrayList<String> highlightColor = new ArrayList<String>();

        try {

            String cSql = "Select notesText, Book, bookMarkPos, PageNo, refText, noteDate, refId, colorCode  from HighlightTable where Book=\"" + appVar.SelectedBook + "\" order by bookMarkPos";
            Cursor res = appVar.sqlObject.getData(cSql);

            while(res.moveToNext()) {

                int tocTitle     = res.getColumnIndex("refText");
                int noteDat      = res.getColumnIndex("noteDate");
                int pno     = res.getColumnIndex("PageNo");
                int ref_Id    = res.getColumnIndex("refId");
                int b_Mark    = res.getColumnIndex("bookMarkPos");
                int colorCode    = res.getColumnIndex("colorCode");

                String RText =null;
                String ndate  = null;
                String pNo    = null;
                String rId    = null;
                String bPos   = null;
                String hColor = null;

                if(tocTitle != -1)
                {
                    RText = res.getString(tocTitle);
                }
                if(noteDat != -1)
                {
                    ndate = res.getString(noteDat);
                }
                if(pno != -1)
                {
                    pNo = res.getString(pno);
                }
                if(ref_Id != -1)
                {
                    rId = res.getString(ref_Id);
                }
                if(b_Mark != -1)
                {
                    bPos = res.getString(b_Mark);
                }
                if(colorCode != -1)
                {
                    hColor = res.getString(colorCode);
                }

                refText.add(RText);
                noteDate.add(ndate);
                pageNo.add(pNo);
                bookmarkPos.add(bPos);
                refId.add(rId);
                highlightColor.add(hColor);
            }
            res.close();

        } catch (Exception e) {

        }

        ListView lv = highLightListpopUp.findViewById(R.id.highLightlistView);
        Activity activity = (Activity) highLightListpopUp.getContext();

        HighlightListview tocAdapter = new HighlightListview(activity, refText, noteDate, pageNo, bookmarkPos, refId, highlightColor);
        lv.setAdapter(tocAdapter);
    }

    /**
     * Fills the notes popup from NotesTable, ordered by bookMarkPos, as five parallel lists with
     * the note text first; nulls stand in for missing columns so the lists stay aligned.
     */
    public  void  listNotes(){
        ArrayList<String> toc_val = new ArrayList<String>();
        ArrayList<String> NoteData = new ArrayList<String>();
        ArrayList<String> pageNo = new ArrayList<String>();
        ArrayList<String> refId = new ArrayList<String>();
        ArrayList<String> bookPos = new ArrayList<String>();
        try {

            String cSql = "Select notesText, Book, bookMarkPos, PageNo, refText, noteDate, refId  from NotesTable where Book=\"" + appVar.SelectedBook + "\" order by bookMarkPos";
            Cursor res = appVar.sqlObject.getData(cSql);

            while(res.moveToNext()) {
                int tocTitle     = res.getColumnIndex("notesText");
                int noteDat      = res.getColumnIndex("noteDate");
                int pno        = res.getColumnIndex("PageNo");
                int ref_Id        = res.getColumnIndex("refId");
                int b_Mark        = res.getColumnIndex("bookMarkPos");

                String NotesText =null;
                String ndate  = null;
                String pNo  = null;
                String rId  = null;
                String bPos  = null;

                if(tocTitle != -1)
                {
                    NotesText = res.getString(tocTitle);
                }
                if(noteDat != -1)
                {
                    ndate = res.getString(noteDat);
                }
                if(pno != -1)
                {
                    pNo = res.getString(pno);
                }
                if(ref_Id != -1)
                {
                    rId = res.getString(ref_Id);
                }
                if(b_Mark != -1)
                {
                    bPos = res.getString(b_Mark);
                }

                toc_val.add(NotesText);
                NoteData.add(ndate);
                pageNo.add(pNo);
                refId.add(rId);
                bookPos.add(bPos);
            }
            res.close();

        } catch (Exception e) {

        }

        ListView lv = notesListpopUp.findViewById(R.id.listView1);
        Activity activity = (Activity) notesListpopUp.getContext();

        NoteList tocAdapter = new NoteList(activity, toc_val,NoteData,pageNo,refId,bookPos);
        lv.setAdapter(tocAdapter);
    }

    /**
     * Shows the note editor centred on screen, prefilled from appVar.notesMessage. Closing it with
     * text sends addNotes with the class 'notes_color1', the escaped text and appVar.notesEditID
     * (empty for a new note, an id when editing), then clears both appVar fields; closing it empty
     * sends nothing and leaves them as they were.
     */
    protected void showNotesWindow () {

        // inflate the layout of the popup window
        final View v = getLayoutInflater().inflate(R.layout.activity_note_editview, null);

        notesEditWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        notesEditWindow.setBackgroundDrawable(new BitmapDrawable());
        notesEditWindow.setOutsideTouchable(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final int height = metrics.heightPixels;
        int width  = metrics.widthPixels;

        notesEditWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                EditText nText = v.findViewById(R.id.note_text_box);
                // For example the note It's becomes It\'s inside the addNotes call, and a line
                // break becomes \n.
                if(nText.getText().toString().equals("") ==false){

                    // escape the note so it stays inside the JavaScript string literal
                    String noteText = nText.getText().toString()
                            .replace("\\", "\\\\")
                            .replace("'", "\\'")
                            .replace("\n", "\\n");

                    if(appVar.notesEditID.equals(""))
                    { eWeb.loadUrl("javascript:addNotes('notes_color1', '" + noteText +  "', '');"); }
                    else
                    { eWeb.loadUrl("javascript:addNotes('notes_color1', '" + noteText +  "', '" + appVar.notesEditID + "');"); }

                    appVar.notesEditID = "";
                    appVar.notesMessage = "";
                }
            }
        });

        notesEditWindow.showAtLocation(v, Gravity.CENTER,0,0);

        EditText nText = v.findViewById(R.id.note_text_box);

        if(appVar.notesMessage.equals("") == false)
            nText.setText(appVar.notesMessage);
    }

    /**
     * On the first selection action mode, replaces the system menu with bookview_context_menu and
     * binds its items by position: 0 asks the page to define the text, 1 opens the note editor, 2
     * opens the highlight colour picker. The order of items in that menu must match these indexes.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {

        if (mActionMode == null)
        {
            HideControls();
            mActionMode = mode;
            menuShow = true;

            final Menu menu = mode.getMenu();
            menu.clear();
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.bookview_context_menu, menu);

            MenuItem define = mode.getMenu().getItem(0);
            MenuItem note = mode.getMenu().getItem(1);
            MenuItem hlight = mode.getMenu().getItem(2);

            define.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    menuShow = false;
                    HideControls();
                    eWeb.loadUrl("javascript:difneText();");
                    // Returning false leaves the click unconsumed, so the action mode's own
                    // handling still runs after the page call.
                    return false;
                }
            });

            note.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    //Notes insertion here
                    HideControls();
                    // Cleared so the note editor adds a new note instead of editing one chosen
                    // earlier.
                    appVar.notesEditID = "";
                    showNotesWindow();
                    return false;
                }
            });

            hlight.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    HideControls();
                    showSelectionMenu();
                    return false;
                }
            });

        }

        super.onActionModeStarted(mode);
    }

    /**
     * Clearing the stored mode lets the next text selection rebuild the custom menu.
     */
    @Override
    public void onActionModeFinished(ActionMode mode) {

        mActionMode = null;
        super.onActionModeFinished(mode);
        menuShow = false;
    }

    /**
     * Shows four colour buttons centred on screen; each sends its key, color1 to color4, to the
     * page's highlightColor and closes the picker.
     */
    public void showSelectionMenu() {

        final View v = getLayoutInflater().inflate(R.layout.activity_highlight_selectionview, null);

        contentSelectionWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentSelectionWindow.setBackgroundDrawable(new BitmapDrawable());
        contentSelectionWindow.setOutsideTouchable(true);

        ImageButton btn_hlighColor1  = v.findViewById(R.id.highlight1);
        ImageButton btn_hlighColor2  = v.findViewById(R.id.highlight2);
        ImageButton btn_hlighColor3  = v.findViewById(R.id.highlight3);
        ImageButton btn_hlighColor4  = v.findViewById(R.id.highlight4);

        btn_hlighColor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                eWeb.loadUrl("javascript:highlightColor('color1');");
                contentSelectionWindow.dismiss();
            }
        });

        btn_hlighColor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                eWeb.loadUrl("javascript:highlightColor('color2');");
                contentSelectionWindow.dismiss();
            }
        });

        btn_hlighColor3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                eWeb.loadUrl("javascript:highlightColor('color3');");
                contentSelectionWindow.dismiss();
            }
        });

        btn_hlighColor4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                eWeb.loadUrl("javascript:highlightColor('color4');");
                contentSelectionWindow.dismiss();
            }
        });

        contentSelectionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final int height = metrics.heightPixels;
        int width  = metrics.widthPixels;

        contentSelectionWindow.showAtLocation(v, Gravity.CENTER,0,0);
    }

    /**
     * After the normal back handling, the reader is finished and the book tab screen is started,
     * so back from the reader always lands there.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        finish();
        Intent myBooks = new Intent(getApplicationContext(), MyBookTabActivity.class);
        startActivity(myBooks);
    }

    /**
     * The loading dialog is dismissed when the activity pauses, even if the page never finished
     * loading.
     */
    @Override
    protected void onPause() {
        super.onPause();

        progress.dismiss();
    }
}
