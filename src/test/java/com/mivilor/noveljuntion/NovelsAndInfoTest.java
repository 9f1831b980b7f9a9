/*
 * Robolectric tests for the online novel screens and the information screens: the OnlineBooks grid
 * and popup, WebBook issue paging, the news and support portal URLs, the offline retry panel,
 * DeviceDetails figures and size formatting, CheckConnectivity toasts, layout-only activities and
 * the file log. Most tests call TestSupport.serve() first and TestSupport.signIn() where the user
 * matters. Several of them read the GlobalVar statics that the screens set to pass state between
 * activities. A WebView here only records the URL it was given, so fetch downloads that same URL
 * over java.net to check the page content.
 */
package com.mivilor.noveljuntion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilor.noveljuntion.Reader.BookViewActivity;
import com.mivilor.noveljuntion.Reader.HighlightSelectionview;
import com.mivilor.noveljuntion.Reader.highlight;
import com.mivilor.noveljuntion.Reader.rectanglehighlight;
import com.mivilor.noveljuntion.logs.MyLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Online novel series and issues, news and support pages, device details, connectivity toasts, layout-only screens, file log. */
@RunWith(RobolectricTestRunner.class)
public class NovelsAndInfoTest {
    /**
     * Issue n of series 1 lives at ISSUE + n + ".html", for example ISSUE + "3.html" for the
     * latest issue.
     */
    private static final String ISSUE = "http://api.reader-service.example/novel/1/";

    /** The series grid from the stand-in; a tap opens the popup; read opens WebBook when signed in. */
    @Test
    public void seriesGridPopupAndReadOpensIssue() {
        TestSupport.serve();
        TestSupport.signIn();
        // The signed-in state from signIn is what lets read go to WebBook rather than to the login
        // screen.
        Dialog popup = openFirstSeriesPopup();
        assertEquals("The Lighthouse Keeper", text(popup.findViewById(R.id.book_title)));
        assertEquals("Kavya Menon", text(popup.findViewById(R.id.book_author)));
        assertEquals("Weekly Release", text(popup.findViewById(R.id.book_frequency)));
        assertEquals("Issue No: 3", text(popup.findViewById(R.id.book_issueno)));

        popup.findViewById(R.id.rb_bt).performClick();
        // The test holds no OnlineBooks handle here, so the started Intent is read through the
        // application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebBook.class.getName(), next.getComponent().getClassName());
        assertFalse(popup.isShowing());
        // Read leaves the tapped series id and its latest issue, 3, in GlobalVar for WebBook to
        // pick up.
        assertEquals(1, GlobalVar.mOnlineID);
        assertEquals(3, GlobalVar.mOnlineIssueID);
    }

    /** Signed out, read leads to the login screen, and a good login there back to the novels. */
    @Test
    public void readSignedOutOpensLogin() {
        TestSupport.serve();
        // Starting from 0 makes the later value of 1 prove that read set the redirect flag.
        GlobalVar.mLoginRedirect = 0;
        Dialog popup = openFirstSeriesPopup();
        popup.findViewById(R.id.rb_bt).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, GlobalVar.mLoginRedirect);
        // Building LoginActivity from the started Intent keeps whatever extras read put on it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText("asha");
        ((EditText) login.findViewById(R.id.input_password)).setText("asha123");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(login::isFinishing);
        // With mLoginRedirect at 1, MainActivity forwards straight to OnlineBooks and clears the
        // flag to 0, so the redirect happens once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(OnlineBooks.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, GlobalVar.mLoginRedirect);
    }

    /**
     * Waits for exactly two tiles, the two series served, and checks the three-column grid before
     * tapping the first cover, which shows the popup dialog.
     */
    private Dialog openFirstSeriesPopup() {
        OnlineBooks screen = Robolectric.buildActivity(OnlineBooks.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.booklist);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View tile = grid.getChildAt(0);
        // The tile's author line joins the series description and the author with a line break.
        assertEquals("A coastal serial\nKavya Menon", text(tile.findViewById(R.id.author_name)));
        assertEquals("Issue No: 3", text(tile.findViewById(R.id.book_issue_no)));
        // Only the first series carries the new tag; the second tile's tag is GONE.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.new_tag).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.new_tag).getVisibility());
        tile.findViewById(R.id.bookimage).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The latest issue's page loads from the stand-in; previous/next step within 1..latest and disable at the ends. */
    @Test
    public void issuePagesStepWithinBounds() throws Exception {
        TestSupport.serve();
        TestSupport.signIn();
        // as OnlineBooks leaves them for series 1 (latest issue 3) before read
        GlobalVar.mOnlineID = 1;
        // Chained assignment sets both to 3: mOnlineIssueNo is the latest issue and mOnlineIssueID
        // the one to show, so paging starts at the upper end.
        GlobalVar.mOnlineIssueID = GlobalVar.mOnlineIssueNo = 3;
        GlobalVar.mOnlineTitle = "The Lighthouse Keeper";
        WebBook book = Robolectric.buildActivity(WebBook.class).setup().get();
        WebView web = book.findViewById(R.id.webbook);
        View previous = book.findViewById(R.id.previous_bt), next = book.findViewById(R.id.next_bt);

        // Trace: 3 is the latest, so next is off; previous goes to 2 with both on; previous goes
        // to 1 and turns previous off; next steps back through 2 to 3 and turns next off again.
        waitForUrl(web, ISSUE + "3.html");
        // The page content is checked by fetching the URL, since the WebView only records it.
        assertTrue(fetch(ISSUE + "3.html").contains("Issue 3: The Harbour Book"));
        assertFalse(next.isEnabled());
        assertTrue(previous.isEnabled());

        previous.performClick();
        waitForUrl(web, ISSUE + "2.html");
        // The issue label follows each step, here showing 2.
        assertEquals("2", text(book.findViewById(R.id.webbook_issue_text)));
        assertTrue(next.isEnabled());
        previous.performClick();
        waitForUrl(web, ISSUE + "1.html");
        assertFalse(previous.isEnabled());

        next.performClick();
        waitForUrl(web, ISSUE + "2.html");
        assertTrue(previous.isEnabled());
        next.performClick();
        waitForUrl(web, ISSUE + "3.html");
        assertFalse(next.isEnabled());
        assertEquals("3", text(book.findViewById(R.id.webbook_issue_text)));

        GlobalVar.mOnlineIssueID = GlobalVar.mOnlineIssueNo = 1; // a series with only issue 1
        // With latest and current both 1, previous is already disabled when the screen is created,
        // so both bounds apply at once.
        assertFalse(Robolectric.buildActivity(WebBook.class).setup().get().findViewById(R.id.previous_bt).isEnabled());
    }

    /** The portal pages for the signed-in user's id, served for that user. */
    @Test
    public void newsAndSupportForSignedInUser() throws Exception {
        TestSupport.serve();
        TestSupport.signIn();
        // signIn's user id, 1, is passed as the sUserid query parameter, and the page served for
        // it greets that user.
        String news = loadedUrl(NewsActivity.class, R.id.news_webview);
        assertEquals("http://www.bookportal.example/njnews.aspx?sUserid=1", news);
        assertTrue(fetch(news).contains("Hello, Asha Verma."));
        String support = loadedUrl(SupportActivity.class, R.id.support_webview);
        assertEquals("http://www.bookportal.example/njsupport.aspx?sUserid=1", support);
        assertTrue(fetch(support).contains("signed in as asha@example.com"));
    }

    /** Rule: signed out, the portal pages get user id 0 (a guest page). */
    @Test
    public void portalPagesUseZeroWhenSignedOut() throws Exception {
        TestSupport.serve();
        assertEquals("http://www.bookportal.example/njnews.aspx?sUserid=0", loadedUrl(NewsActivity.class, R.id.news_webview));
        String support = loadedUrl(SupportActivity.class, R.id.support_webview);
        assertEquals("http://www.bookportal.example/njsupport.aspx?sUserid=0", support);
        assertTrue(fetch(support).contains("Hello, guest."));
    }

    /** The portal pages offline: the retry panel replaces the page, and retry opens the screen again. */
    @Test
    public void offlineShowsRetryPanel() {
        // The connectivity shadow reports a disconnected Wi-Fi network, which each screen sees
        // when it is created.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Each entry pairs a screen class with the view that the retry panel replaces on that
        // screen.
        Object[][] screens = {{NewsActivity.class, R.id.news_webview}, {SupportActivity.class, R.id.support_webview}, {OnlineBooks.class, R.id.booklist}, {CustomWebview.class, R.id.cw_webview}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked") Activity screen = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.appstatus).getVisibility());
            assertEquals(View.GONE, screen.findViewById((Integer) s[1]).getVisibility());
            screen.findViewById(R.id.network_retry_button).performClick();
            // Retry starts a fresh copy of the same screen class.
            assertEquals(((Class<?>) s[0]).getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Build, memory and storage figures of the device. */
    @Test
    public void deviceDetailsShowsFigures() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 GiB of total memory comes out as "3.00 GB".
        memory.totalMem = 3L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Robolectric's StatFs uses 4096-byte blocks. For the data directory, 1,000,000 blocks
        // make 4,096,000,000 bytes, shown as 3.81 GB. The 250,000 available blocks make
        // 1,024,000,000 bytes, under 1 GB, so 976.56 MB. Total minus available is 3,072,000,000
        // bytes, or 2.86 GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 300000, 250000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is 2048 blocks, 8 MB in total. Its 512 available blocks give 2 MB, and
        // total minus available gives 6 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2048, 1024, 512);

        // without the phone permission only the ids stay blank
        Activity screen = Robolectric.buildActivity(DeviceDetails.class).setup().get();
        // Without the phone permission the device id stays blank, while the memory and storage
        // figures still appear.
        assertEquals("", text(screen.findViewById(R.id.brand_did)));
        assertEquals("3.00 GB", text(screen.findViewById(R.id.brand_ram)));
        assertEquals("6.00 MB", text(screen.findViewById(R.id.brand_em_2)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen = Robolectric.buildActivity(DeviceDetails.class).setup().get();
        assertEquals(android.os.Build.BRAND, text(screen.findViewById(R.id.brand_text)));
        // brand_sdk shows the SDK level the test runs at, 35.
        assertEquals("35", text(screen.findViewById(R.id.brand_sdk)));
        assertEquals("", text(screen.findViewById(R.id.brand_did))); // API 29 on: not readable with the permission either
        assertEquals("3.00 GB", text(screen.findViewById(R.id.brand_ram)));
        assertEquals("3.81 GB", text(screen.findViewById(R.id.brand_im)));
        assertEquals("976.56 MB", text(screen.findViewById(R.id.brand_im_1)));
        assertEquals("2.86 GB", text(screen.findViewById(R.id.brand_im_2)));
        assertEquals("8.00 MB", text(screen.findViewById(R.id.brand_em)));
        assertEquals("2.00 MB", text(screen.findViewById(R.id.brand_em_1)));
        assertEquals("6.00 MB", text(screen.findViewById(R.id.brand_em_2)));
    }

    /** Rule: sizes take the largest unit above 1, two decimals; unmounted external storage is 0. */
    @Test
    public void sizeFormatting() {
        // A unit is used only when the value in it exceeds 1: 1024 bytes is exactly 1 KB, so it
        // stays "1024.00 Bytes", while 1536 becomes 1.50 KB.
        assertEquals("0.00 Bytes", DeviceDetails.formatFileSize(0));
        assertEquals("1024.00 Bytes", DeviceDetails.formatFileSize(1024));
        assertEquals("1.50 KB", DeviceDetails.formatFileSize(1536));
        // The same rule at the top: 1024^4 bytes is 1024 GB and stays in GB, while 2.5 TB is over
        // 1 TB and moves up.
        assertEquals("1024.00 GB", DeviceDetails.formatFileSize(1024L * 1024 * 1024 * 1024));
        assertEquals("2.50 TB", DeviceDetails.formatFileSize(5L * 1024 * 1024 * 1024 * 1024 / 2));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // External memory reports 0 when the storage is not mounted.
        assertEquals(0, DeviceDetails.getTotalExternalMemorySize());
    }

    /** MainActivity registers CheckConnectivity, which toasts on loss and return of the connection. */
    @Test
    public void connectivityToasts() {
        TestSupport.serve();
        // MainActivity registers the receiver during setup, so it must be started before the
        // broadcasts are sent.
        Robolectric.buildActivity(MainActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        // EXTRA_NO_CONNECTIVITY set to true means the connection was lost, and false means it
        // returned; the toasts are awaited because the broadcast is delivered asynchronously.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        TestSupport.waitFor(() -> "Internet Connection Lost".equals(ShadowToast.getTextOfLatestToast()));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        TestSupport.waitFor(() -> "Internet Connected".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The layout-only screens open with their layouts. */
    @Test
    public void layoutOnlyScreensOpen() {
        // Each entry pairs an activity with a view id from its layout; 0 means there is no id to
        // check.
        Object[][] screens = {{activity_view_bm.class, R.id.bookmark_list}, {activity_view_notes.class, R.id.listView1},
                {activity_view_highlight.class, R.id.highLightlistView}, {activity_view_styles.class, R.id.switch_one},
                {HighlightSelectionview.class, R.id.highlight4}, {highlight.class, 0}, {rectanglehighlight.class, 0}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked") Activity screen = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
            // A single child under android.R.id.content shows that setContentView inflated the
            // layout.
            assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
            if ((Integer) s[1] != 0) assertNotNull(s[0].toString(), screen.findViewById((Integer) s[1]));
        }
    }

    /** MainActivity starts the file log; MyLog and the reading page's logFromJS lines reach it. */
    @Test
    public void fileLogGetsAppAndPageLines() throws Exception {
        TestSupport.serve();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The file log exists only after MainActivity has started, so this line is written to the
        // file.
        MyLog.e("download failed");
        // create() alone is enough to register the page's JavaScript interface under the name
        // "Android".
        BookViewActivity reader = Robolectric.buildActivity(BookViewActivity.class).create().get();
        Object page = shadowOf((WebView) reader.findViewById(R.id.bookViewer)).getJavascriptInterface("Android");
        // Calls logFromJS by reflection on the registered object, as the reading page's script
        // would.
        page.getClass().getMethod("logFromJS", String.class).invoke(page, "ReferenceError: x is not defined (line 3)");

        // Each line is the tag "MyApp" or "JavaScript", a colon and the message, ending with a
        // newline. The start line reads "user null" because no one signed in.
        String log = new String(Files.readAllBytes(new File(MainActivity.latestVersionFilePath, "app_logs.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("MyApp: MainActivity started, user null\n"));
        assertTrue(log, log.contains("MyApp: download failed\n"));
        assertTrue(log, log.contains("JavaScript: ReferenceError: x is not defined (line 3)\n"));
    }

    /**
     * A visible WebView means the screen chose the page over the retry panel; the URL returned is
     * the last one loaded into it.
     */
    private static String loadedUrl(Class<? extends Activity> screen, int webViewId) {
        WebView web = Robolectric.buildActivity(screen).setup().get().findViewById(webViewId);
        assertEquals(View.VISIBLE, web.getVisibility());
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Page loads after a click happen asynchronously, so the test waits until this URL is the last
     * one loaded.
     */
    private static void waitForUrl(WebView web, String url) {
        TestSupport.waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
    }

    /**
     * Reads the whole response body as UTF-8 text.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
