package com.mivilor.noveljuntion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilor.noveljuntion.DataBase.DatabaseHelper;
import com.mivilor.noveljuntion.Reader.BookViewActivity;
import com.mivilor.noveljuntion.Reader.appVar;
import com.mivilor.noveljuntion.Slider.ScrollableViewHelper;
import com.mivilor.noveljuntion.SwipeRefresh.SwipyRefreshLayout;
import com.mivilor.noveljuntion.stubs.StandInServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The library of owned and subscribed books, its archives, the pager, against the stand-ins (FTP included). */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Opened on the application context; the tests rely on the screens seeing what is inserted
     * through it, and they read back through it what the screens write.
     */
    private DatabaseHelper db;

    @Before
    public void signedInAtTheStore() {
        TestSupport.serve();
        TestSupport.signIn();
        appVar.myBooksActivity = null; // set by the screens below only
        // Gives the data directory 1000 blocks in total, free and available, so StatFs queries on
        // it report room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        // MainActivity is set up before any screen under test; the tests later build file paths
        // from MainActivity.latestVersionFilePath.
        Robolectric.buildActivity(MainActivity.class).setup();
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void myBooksTabsSearchRefreshAndBack() {
        MyBookTabActivity tab = Robolectric.buildActivity(MyBookTabActivity.class).setup().get();
        ShadowTabHost tabs = shadowOf(tab.getTabHost());
        // The tab host keys its two tabs by the tags Purchase and Subscribed, and their labels
        // differ from those tags.
        ShadowTabSpec library = shadowOf(tabs.getSpecByTag("Purchase")), subscribed = shadowOf(tabs.getSpecByTag("Subscribed"));
        assertEquals("MY LIBRARY", library.getIndicatorLabel());
        assertEquals("SUBSCRIBED", subscribed.getIndicatorLabel());
        assertEquals(SubscriptionActivity.class.getName(), subscribed.getContentAsIntent().getComponent().getClassName());
        // the tab content is started by LocalActivityManager, which Robolectric can't run: start it as the tab would
        MyBooksActivity books = Robolectric.buildActivity(MyBooksActivity.class, library.getContentAsIntent()).setup().get();
        RecyclerView list = books.findViewById(R.id.libraray_recyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);

        tab.findViewById(R.id.tab_search).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tab_search_layout).getVisibility());
        SearchView search = tab.findViewById(R.id.tab_searchView);
        search.setQuery("empire", true); // a keyword of Stars Over Hampi only
        assertEquals(List.of("Stars Over Hampi"), titles(list, R.id.library_book_title));
        search.setQuery("Kavya", true); // an author
        assertEquals(List.of("The River Road"), titles(list, R.id.library_book_title));
        // An empty query that is not submitted still brings back both books, so clearing the text
        // alone resets the filter.
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());

        rows("library").add(new HashMap<>(Map.of("UserId", "1", "ProductId", "5")));
        tab.findViewById(R.id.tab_refresh).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);

        tab.findViewById(R.id.tab_back_icon).performClick();
        // The back icon both starts MainActivity and finishes the tab screen.
        assertEquals(MainActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tab.isFinishing());
    }

    @Test
    public void searchListsOnlyTheUsersUnarchivedBooks() {
        // Each entry is id, user id and title. Each book goes into both the owned and the
        // subscribed tables, so one keyword checks both queries.
        for (String[] b : new String[][]{{"60", "1", "Zephyr Road"}, {"61", "1", "Zephyr Lost"}, {"62", "2", "Zephyr Found"}}) {
            int id = Integer.parseInt(b[0]);
            db.insertBook(id, id, b[1], b[2], "X", "", "book" + id, "", "0", "", "0", "0", "0");
            db.insertSubBook(id, id, b[1], b[0], b[2], "X", "", "book" + id, "", "1", "12/31/2030", "0", "0", "0");
        }
        // Book 61 is archived in both tables and book 62 belongs to user 2, which leaves Zephyr
        // Road as the only match.
        db.GetDeleted(61);
        db.DeleteSubscriptionBook("61");
        appVar.my_library_search_keyword = "Zephyr";
        assertEquals(List.of("Zephyr Road"), db.getAllBooks().stream().map(b -> b.getBook_title()).toList());
        // The keyword is set again, so this query does not depend on what getAllBooks left in it.
        appVar.my_library_search_keyword = "Zephyr";
        // getAllBooks takes no user id yet must also drop user 2's book, while getAllSubBooks is
        // given user 1 explicitly.
        assertEquals(List.of("Zephyr Road"), db.getAllSubBooks("1").stream().map(b -> b.getBook_title()).toList());
    }

    @Test
    public void ownedBooksDownloadReadAndArchive() {
        MyBooksActivity books = Robolectric.buildActivity(MyBooksActivity.class).setup().get();
        RecyclerView list = books.findViewById(R.id.libraray_recyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // Owned books appear in descending id order: Stars Over Hampi is product 3 and The River
        // Road is product 1.
        assertEquals(List.of("Stars Over Hampi", "The River Road"), titles(list, R.id.library_book_title));
        // The stored download URL is the file's base name, and the download saves it under that
        // name plus .epub.
        assertEquals("book3", db.GetBookDownloadURL(3));

        View row = list.getChildAt(0);
        row.findViewById(R.id.book_download_button).performClick();
        File epub = new File(MainActivity.latestVersionFilePath, "book3.epub");
        // The read button appearing marks the end of the download. By then the file has content,
        // the status is 1 and the download button is hidden.
        TestSupport.waitFor(() -> row.findViewById(R.id.book_read_button).getVisibility() == View.VISIBLE);
        assertTrue(epub.length() > 0);
        assertEquals("1", db.GetBookDownloadStatus(3));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.book_download_button).getVisibility());

        row.findViewById(R.id.book_read_button).performClick();
        assertEquals(BookViewActivity.class.getName(), shadowOf(books).getNextStartedActivity().getComponent().getClassName());
        // The read tap sets appVar.SelectedBook to the file name and starts BookViewActivity.
        assertEquals("book3.epub", appVar.SelectedBook);

        // Archiving removes the row, raises the archived count, sets the delete status to 1 and
        // deletes the downloaded file.
        row.findViewById(R.id.book_delete).performClick();
        assertEquals(List.of("The River Road"), titles(list, R.id.library_book_title));
        assertEquals("Archived Books (1)", ((TextView) books.findViewById(R.id.slider_title)).getText().toString());
        assertEquals("1", db.GetBookDeleteStatus(3));
        assertFalse(epub.exists());
    }

    @Test
    public void archivedLibraryBookIsRestored() {
        MyBooksActivity books = Robolectric.buildActivity(MyBooksActivity.class).setup().get();
        TestSupport.waitFor(() -> db.getBookCount("1") == 2);
        db.GetDeleted(1);
        books.findViewById(R.id.i_up).performClick();
        Intent next = shadowOf(books).getNextStartedActivity();
        // i_up opens the archive screen, which is built here from the recorded Intent.
        LibraryArchivedBooks archived = Robolectric.buildActivity(LibraryArchivedBooks.class, next).setup().get();
        RecyclerView list = archived.findViewById(R.id.archived_recyclerview);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals(List.of("The River Road"), titles(list, R.id.library_book_title));
        // An archived book offers no download.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.book_download_button).getVisibility());

        list.getChildAt(0).findViewById(R.id.book_restore).performClick();
        // Restoring empties the archive list at once and sets the delete status back to 0, so
        // getAllBooks counts both books again.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("0", db.GetBookDeleteStatus(1));
        assertEquals(2, db.getAllBooks().size());
    }

    @Test
    public void quickSecondTapOnArchiveTakesOnlyThatBook() {
        MyBooksActivity books = Robolectric.buildActivity(MyBooksActivity.class).setup().get();
        RecyclerView list = books.findViewById(R.id.libraray_recyclerView);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        View delete = list.getChildAt(0).findViewById(R.id.book_delete);
        delete.performClick();
        delete.performClick(); // before the list is laid out again
        assertEquals(List.of("The River Road"), titles(list, R.id.library_book_title));
        // Only the first row, product 3, is archived; product 1 keeps delete status 0 although the
        // same view was tapped twice.
        assertEquals("0", db.GetBookDeleteStatus(1));
    }

    @Test
    public void libraryPagerShowsCountsPagesAndServesTaps() {
        Activity library = openPager();
        RecyclerView list = library.findViewById(R.id.libraray_recyclerView);
        // 46 books are seeded and one is archived, so 45 remain, and the first page holds 20 of
        // them.
        assertEquals("45 Books found", ((TextView) library.findViewById(R.id.total_books_avail)).getText().toString());
        assertEquals("Archived Books (1)", ((TextView) library.findViewById(R.id.slider_title)).getText().toString());
        assertEquals(20, list.getAdapter().getItemCount());
        // Pages run in descending id order, 20 books each: 45 to 26, 25 to 6, then 5 to 1. So the
        // next page starts at Book 25, and the previous one goes back to Book 45.
        pull(library, false);
        assertEquals("Book 25", titles(list, R.id.library_book_title).get(0));
        pull(library, true);
        assertEquals("Book 45", titles(list, R.id.library_book_title).get(0));

        // taps on both pages reach the reader although no MY LIBRARY / SUBSCRIBED tab was opened
        list.getChildAt(0).findViewById(R.id.book_read_button).performClick();
        assertEquals(BookViewActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        // Book 45 is the one seeded as downloaded, so its read button opens the reader with
        // book45.epub.
        assertEquals("book45.epub", appVar.SelectedBook);
        RecyclerView subs = library.findViewById(R.id.sub_recyclerView);
        assertEquals(List.of("The Clockmaker of Mysore"), titles(subs, R.id.sub_book_title));
        // The subscribed book is seeded as downloaded in openPager, so its read tap opens
        // book4.epub.
        subs.getChildAt(0).findViewById(R.id.sub_book_read_button).performClick();
        assertEquals(BookViewActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        assertEquals("book4.epub", appVar.SelectedBook);
    }

    @Test
    public void libraryPagerFollowsTheServerAndArchiveTaps() {
        Activity library = Robolectric.buildActivity(MyLibraryActivity.class).setup().get();
        RecyclerView list = library.findViewById(R.id.libraray_recyclerView);
        TextView found = library.findViewById(R.id.total_books_avail);
        TestSupport.waitFor(() -> list.getChildCount() == 2 && found.getText().toString().equals("2 Books found"));
        list.getChildAt(0).findViewById(R.id.book_delete).performClick();
        // Archiving at once lowers the found count from 2 to 1 and raises the archived count.
        assertEquals("1 Books found", found.getText().toString());
        assertEquals("Archived Books (1)", ((TextView) library.findViewById(R.id.slider_title)).getText().toString());
    }

    @Test
    public void pagingStopsAtTheFirstAndLastPage() {
        Activity library = openPager();
        RecyclerView list = library.findViewById(R.id.libraray_recyclerView);
        RecyclerView.Adapter<?> page = list.getAdapter();
        pull(library, true);
        assertSame(page, list.getAdapter()); // nothing before page 1
        // Scrolls to the last of the 20 rows and waits until the list cannot scroll further down.
        list.scrollToPosition(19);
        TestSupport.waitFor(() -> !list.canScrollVertically(1));
        assertEquals(0, new ScrollableViewHelper().getScrollableViewScrollPosition(list, false)); // nothing left below the end
        pull(library, false);
        pull(library, false);
        // Two pulls reach page 3, which holds the last 5 of 45 books, Book 5 down to Book 1.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Book 5", titles(list, R.id.library_book_title).get(0));
        // Keeps the page-3 adapter, so the assertSame below shows that a further pull loads
        // nothing, since a page change replaces the adapter.
        page = list.getAdapter();
        pull(library, false);
        assertSame(page, list.getAdapter()); // 45 books: page 3 is the last
    }

    @Test
    public void subscribedBooksStoredListedDownloadedReadAndArchived() {
        SubscriptionActivity subs = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        RecyclerView list = subs.findViewById(R.id.sub_recyclerView);
        TextView archivedCount = subs.findViewById(R.id.slider_title);
        TestSupport.waitFor(() -> list.getChildCount() == 1 && archivedCount.getText().toString().equals("Archived Books (1)"));
        assertEquals(List.of("The Clockmaker of Mysore"), titles(list, R.id.sub_book_title));
        assertEquals("book4", db.GetSubBookDownloadURL(4));

        View row = list.getChildAt(0);
        row.findViewById(R.id.sub_book_download_button).performClick();
        // The file must fill while this thread only sleeps (see arrivesOffTheUiThread), and the
        // read button appears once the UI catches up.
        arrivesOffTheUiThread(new File(MainActivity.latestVersionFilePath, "book4.epub"));
        TestSupport.waitFor(() -> row.findViewById(R.id.sub_book_read_button).getVisibility() == View.VISIBLE);
        assertEquals("1", db.GetSubBookDownloadStatus(4));

        row.findViewById(R.id.sub_book_read_button).performClick();
        assertEquals(BookViewActivity.class.getName(), shadowOf(subs).getNextStartedActivity().getComponent().getClassName());
        assertEquals("book4.epub", appVar.SelectedBook);

        row.findViewById(R.id.sub_book_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Archiving goes through the confirmation dialog's positive button, after which the
        // archived count rises to 2.
        TestSupport.waitFor(() -> archivedCount.getText().toString().equals("Archived Books (2)"));
        assertEquals("1", rows("subscriptions").get(0).get("Archived"));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, db.getAllSubBooks("1").size());
    }

    /** The pager's subscribed page downloads through BookReader, off the UI thread, then opens the book. */
    @Test
    public void pagerSubscribedBookDownloadsAndOpens() {
        // Seeds the subscribed book as not downloaded, so the pager offers its download button.
        db.insertSubBook(1, 4, "1", "1", "The Clockmaker of Mysore", "Arjun Rao", "", "book4", "", "1", "12/31/2030", "0", "0", "0");
        Activity library = Robolectric.buildActivity(MyLibraryActivity.class).setup().get();
        RecyclerView subs = library.findViewById(R.id.sub_recyclerView);
        TestSupport.waitFor(() -> subs.getChildCount() == 1);
        subs.getChildAt(0).findViewById(R.id.sub_book_download_button).performClick();
        arrivesOffTheUiThread(new File(MainActivity.latestVersionFilePath, "book4.epub"));
        // After the download the pager opens the book by itself; no read tap is made.
        TestSupport.waitFor(() -> "1".equals(db.GetSubBookDownloadStatus(4)));
        assertEquals(BookViewActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }

    /** Below API 29 without the storage permission: the download waits for the grant. */
    @Test
    public void downloadWaitsForTheStoragePermission() {
        SubscriptionActivity subs = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Waits until the screen has stored the one subscribed book.
        TestSupport.waitFor(() -> db.getSubBookCount("1") == 1);
        BookReader reader = new BookReader(subs, subs);
        int sdk = Build.VERSION.SDK_INT;
        // Pretends API 28 for both calls and restores the real value in finally, so a failing call
        // cannot leave later tests on the wrong level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            subs.DownloadBook(4);
            reader.DownloadBook(4);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Robolectric grants no permission unless told to, so the download asks for
        // WRITE_EXTERNAL_STORAGE instead; neither progress dialog is shown while it waits.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(subs).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(subs.progress.isShowing());
        assertFalse(reader.progress.isShowing());
    }

    @Test
    public void expiredSubscriptionsAreNotListed() {
        // A subscription whose expiry date is already past is stored but must not be listed.
        db.insertSubBook(9, 2, "1", "9", "Monsoon Letters", "Kavya Menon", "", "book2", "", "1", "01/01/2020", "0", "0", "0");
        SubscriptionActivity subs = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        RecyclerView list = subs.findViewById(R.id.sub_recyclerView);
        // The database holds both subscriptions while the list shows only one.
        TestSupport.waitFor(() -> db.getSubBookCount("1") == 2 && list.getChildCount() == 1);
        assertEquals(List.of("The Clockmaker of Mysore"), titles(list, R.id.sub_book_title));
    }

    @Test
    public void archivedSubscriptionIsRestoredAtTheServer() {
        SubscriptionArchivedActivity archived = Robolectric.buildActivity(SubscriptionArchivedActivity.class).setup().get();
        RecyclerView list = archived.findViewById(R.id.sub_archived_recyclerview);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals(List.of("Tales from the Ghats"), titles(list, R.id.sub_book_title));

        list.getChildAt(0).findViewById(R.id.sub_book_restore_button).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The book is back in your subscribed books.", message.getText().toString());
        assertEquals("0", rows("subscriptions").get(1).get("Archived"));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void quickSecondTapOnRestoreRestoresOnce() {
        SubscriptionArchivedActivity archived = Robolectric.buildActivity(SubscriptionArchivedActivity.class).setup().get();
        RecyclerView list = archived.findViewById(R.id.sub_archived_recyclerview);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        View restore = list.getChildAt(0).findViewById(R.id.sub_book_restore_button);
        restore.performClick();
        restore.performClick(); // before the list is laid out again
        assertEquals(0, list.getAdapter().getItemCount());
        TestSupport.waitFor(() -> "0".equals(rows("subscriptions").get(1).get("Archived")));
    }

    @Test
    public void downloadFailsWhenTheServerLacksTheFileOrThePathLeavesTheFolder() {
        // Product 50's download path climbs out of the download folder, and product 51 names a
        // file the server lacks.
        db.insertBook(8, 50, "1", "Escape", "X", "", "../book1", "", "0", "", "0", "0", "0");
        db.insertBook(9, 51, "1", "Missing", "X", "", "nosuchbook", "", "0", "", "0", "0", "0");
        MyBooksActivity books = Robolectric.buildActivity(MyBooksActivity.class).setup().get();
        RecyclerView list = books.findViewById(R.id.libraray_recyclerView);
        TestSupport.waitFor(() -> list.getChildCount() == 4);
        for (int i = 0; i < 2; i++) {
            // Counting toasts before the tap lets the wait detect a new toast even when its text
            // repeats the previous one.
            int toasts = ShadowToast.shownToastCount();
            list.getChildAt(i).findViewById(R.id.book_download_button).performClick();
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(" Unable to download the file ", ShadowToast.getTextOfLatestToast());
            // A failed download leaves the download button visible.
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.book_download_button).getVisibility());
        }
        assertEquals("0", db.GetBookDownloadStatus(50));
        // The escaping path would have written book1.epub in the parent folder, so that file must
        // not exist.
        assertFalse(new File(new File(MainActivity.latestVersionFilePath).getParentFile(), "book1.epub").exists());
    }

    /** MyLibraryActivity over 45 owned books (ids 1-45, book 45 downloaded), one archived and one subscribed book. */
    private Activity openPager() {
        // Inserts 46 books for user 1: book 45 gets download status 1, and book 46 is archived
        // right after.
        for (int id = 1; id <= 46; id++)
            db.insertBook(id, id, "1", "Book " + id, "A", "", "book" + id, "", "0", "", id == 45 ? "1" : "0", "0", "0");
        db.GetDeleted(46);
        db.insertSubBook(1, 4, "1", "1", "The Clockmaker of Mysore", "Arjun Rao", "", "book4", "", "1", "12/31/2030", "1", "0", "0");
        Activity library = Robolectric.buildActivity(MyLibraryActivity.class).setup().get();
        // The pager is ready when the owned page has rows and the subscribed page has its one row.
        TestSupport.waitFor(() -> ((RecyclerView) library.findViewById(R.id.libraray_recyclerView)).getChildCount() > 0
                && ((RecyclerView) library.findViewById(R.id.sub_recyclerView)).getChildCount() == 1);
        return library;
    }

    /** Drags MyBookFragment's list down at its top (previous page) or up at its end (next page). */
    private static void pull(Activity library, boolean atTop) {
        SwipyRefreshLayout swipe = library.findViewById(R.id.swipe_b);
        RecyclerView list = library.findViewById(R.id.libraray_recyclerView);
        // Scrolls to the edge the pull starts from, then waits until no further scroll that way is
        // possible.
        list.scrollToPosition(atTop ? 0 : list.getAdapter().getItemCount() - 1);
        TestSupport.waitFor(() -> !list.canScrollVertically(atTop ? -1 : 1));
        // The gesture starts at x 50, y 200 and moves 300 px, down at the top and up at the end,
        // with a tenth-way step first. Every event shares the same down and event time.
        float y = 200, dy = atTop ? 300 : -300;
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 10}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}})
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 50, y + e[1], 0));
        // Waits until the list shows rows again after paging.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
    }

    /** The file is written while the main looper is left alone, so the transfer does not wait for the UI thread. */
    private static void arrivesOffTheUiThread(File epub) {
        // Polls every 50 ms for up to ten seconds of wall-clock time and never runs the main
        // looper, so a transfer that needs the UI thread would leave the file empty.
        for (long end = System.currentTimeMillis() + 10000; epub.length() == 0 && System.currentTimeMillis() < end; )
            SystemClock.sleep(50);
        assertTrue(epub.length() > 0);
    }

    private static List<String> titles(RecyclerView list, int id) {
        // Waits for layout to settle, so the children reflect the current adapter.
        TestSupport.waitFor(() -> !list.isLayoutRequested());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    private static List<Map<String, String>> rows(String table) {
        return StandInServers.state().get(table);
    }
}
