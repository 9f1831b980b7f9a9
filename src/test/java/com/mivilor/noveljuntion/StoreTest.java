package com.mivilor.noveljuntion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivilor.noveljuntion.Adapters.BookViewAdapter.ViewHolderOne;
import com.mivilor.noveljuntion.stubs.StandInServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The store in MainActivity (BookViewAdapter rows) against the stand-in. Rows 0..7 are books 1..8. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void setUp() {
        TestSupport.serve();
    }

    /** Opens the store as the given user (null: signed out) and waits for the book list. */
    private static MainActivity store(String uid) {
        if (uid != null) new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("u" + uid + "@example.com", uid);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.book_recyclerView);
        // Waits for both adapter items and laid-out children, since the list fills only after the
        // book list arrives.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return activity;
    }

    private static ViewHolderOne row(MainActivity activity, int i) {
        RecyclerView list = activity.findViewById(R.id.book_recyclerView);
        // RecyclerView binds only rows near the visible area, so the holder stays null until the
        // scroll has been laid out.
        list.scrollToPosition(i);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return (ViewHolderOne) list.findViewHolderForAdapterPosition(i);
    }

    /** The row's buttons and marks that are visible. */
    private static String shown(ViewHolderOne h) {
        View[] views = {h.add_to_cart_bt, h.added_to_cart_bt, h.rb_bt, h.fb_bt, h.ar_bt, h.subscribe_book, h.subscribed_book, h.new_bt, h.free_bt, h.book_price};
        String[] names = {"add", "added", "read", "free", "archived", "subscribe", "subscribed", "new", "freeIcon", "price"};
        StringBuilder out = new StringBuilder();
        // Names are joined with single spaces in array order, e.g. a row showing the cart button,
        // subscribe and the price gives "add subscribe price".
        for (int i = 0; i < views.length; i++) if (views[i].getVisibility() == View.VISIBLE) out.append(out.length() > 0 ? " " : "").append(names[i]);
        return out.toString();
    }

    private static boolean has(String table, String uid, String bookId) {
        return StandInServers.state().get(table).stream().anyMatch(r -> uid.equals(r.get("UserId")) && bookId.equals(r.get("ProductId")));
    }

    private static String message(String text) {
        // Waits until the latest alert carries exactly this message, then returns its title for
        // the caller to check.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private static String started(MainActivity activity) {
        // Takes the next started intent off the queue, so each start is seen once.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void storeListsBooksWithTitleAuthorPriceAndCover() {
        MainActivity activity = store("1");
        ViewHolderOne first = row(activity, 0);
        assertEquals("The River Road", first.book_title.getText().toString());
        assertEquals("Kavya Menon", first.book_author.getText().toString());
        assertEquals("\u20B9199", first.book_price.getText().toString());
        // the image loader hands covers on after a 100 ms batch delay, so the clock must move
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return TestSupport.showsCover(first.book_image);
        });
        // Eight books in total; the badge shows user 1's cart count of 2.
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.book_recyclerView)).getAdapter().getItemCount());
        assertEquals("2", ((TextView) activity.findViewById(R.id.icon_badge)).getText().toString());
    }

    @Test
    public void rowButtonsFollowStatusAndFlag() {
        MainActivity activity = store("1");
        String[] expected = {
                "read new price",               // 1: S owned, N new
                "added subscribe price",        // 2: V in cart
                "free freeIcon",                // 3: S owned, F free
                "read subscribed price",        // 4: U subscribed
                "free freeIcon",                // 5: P, F free
                "added subscribe new price",    // 6: V in cart, N new
                "archived subscribed price"};   // 7: A archived subscription
        String[] actual = new String[7];
        for (int i = 0; i < 7; i++) actual[i] = shown(row(activity, i));
        assertArrayEquals(expected, actual);
        ViewHolderOne web = row(activity, 7);
        // Row 7 (book 8) hides the normal list item and shows the web view item instead.
        assertEquals(View.GONE, web.list_view_item.getVisibility());
        assertEquals(View.VISIBLE, web.web_view_item.getVisibility());
    }

    @Test
    public void bookInfoShowsTheBooksDetails() {
        MainActivity activity = store("1");
        // more_text opens an alert titled with the book's name whose message gives author and
        // price.
        row(activity, 1).more_text.performClick();
        assertEquals("Monsoon Letters", message("Author: Kavya Menon\nPrice: \u20B9149"));
    }

    @Test
    public void coverShowsInfoForBooksNotOwnedAndOpensMyBooksOtherwise() {
        MainActivity activity = store("1");
        // The cover opens the info alert for a book in the cart (row 5) but starts My Books for an
        // owned book (row 0) and for a free one (row 4).
        row(activity, 5).book_image.performClick();
        assertEquals("Quiet Numbers", message("Author: Dev Malhotra\nPrice: \u20B9299"));
        row(activity, 0).book_image.performClick();
        assertEquals(MyBookTabActivity.class.getName(), started(activity));
        row(activity, 4).book_image.performClick();
        assertEquals(MyBookTabActivity.class.getName(), started(activity));
    }

    @Test
    public void addToCartPutsBookInCartAndCountFollows() {
        MainActivity activity = store("3");
        TextView badge = activity.findViewById(R.id.icon_badge);
        assertEquals("1", badge.getText().toString());
        ViewHolderOne monsoon = row(activity, 1);
        assertEquals("add subscribe price", shown(monsoon));
        monsoon.add_to_cart_bt.performClick();
        assertEquals("Monsoon Letters added to cart.", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> "2".equals(badge.getText().toString()));
        assertTrue(has("carts", "3", "2"));
        assertEquals("added subscribe price", shown(monsoon));
    }

    @Test
    public void addingAnOwnedBookIsRefused() {
        MainActivity activity = store("1");
        int carts = StandInServers.state().get("carts").size();
        ViewHolderOne owned = row(activity, 0);
        // Uses the row's Add_to_cart control rather than add_to_cart_bt; for an owned book the
        // store shows an alert titled main_cart, and the carts table stays the same size.
        owned.Add_to_cart.performClick();
        assertEquals(activity.getString(R.string.main_cart), message("You already own The River Road."));
        assertEquals(carts, StandInServers.state().get("carts").size());
        assertEquals("read new price", shown(owned));
    }

    @Test
    public void addToCartThatTheServerFailsIsReported() {
        MainActivity activity = store("3");
        StandInServers.state().remove("carts"); // the stand-in's AddToCart now fails (HTTP 500)
        row(activity, 1).add_to_cart_bt.performClick();
        // The failure is shown as an alert titled "Failed".
        assertEquals("Failed", message("Please try again!"));
    }

    @Test
    public void signedOutStoreSendsCartSubscribeFreeBookAndLibraryToLogin() {
        MainActivity activity = store(null);
        ViewHolderOne monsoon = row(activity, 1);
        assertEquals("add subscribe price", shown(monsoon));
        monsoon.add_to_cart_bt.performClick();
        // Signed out, the cart, subscribe and free-book buttons each start LoginActivity, and the
        // carts and library tables keep their three rows.
        assertEquals(LoginActivity.class.getName(), started(activity));
        monsoon.subscribe_book.performClick();
        assertEquals(LoginActivity.class.getName(), started(activity));
        row(activity, 4).fb_bt.performClick();
        assertEquals(LoginActivity.class.getName(), started(activity));
        assertEquals(3, StandInServers.state().get("carts").size());
        assertEquals(3, StandInServers.state().get("library").size());
        // The My Books and My Library menu items also lead to login.
        shadowOf(activity).clickMenuItem(R.id.menu_my_books);
        assertEquals(LoginActivity.class.getName(), started(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_my_library);
        assertEquals(LoginActivity.class.getName(), started(activity));

        // a free book's cover opens My Books; its MY LIBRARY tab starts without a user
        row(activity, 4).book_image.performClick();
        // The Purchase tab's intent builds MyBooksActivity with no user, and its archive title
        // shows zero books.
        MyBookTabActivity tab = Robolectric.buildActivity(MyBookTabActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent library = shadowOf(shadowOf(tab.getTabHost()).getSpecByTag("Purchase")).getContentAsIntent();
        TextView archived = Robolectric.buildActivity(MyBooksActivity.class, library).setup().get().findViewById(R.id.slider_title);
        assertEquals("Archived Books (0)", archived.getText().toString());
    }

    @Test
    public void freeBookGoesToLibraryAndMyBooksOpens() {
        MainActivity activity = store("1");
        row(activity, 4).fb_bt.performClick();
        assertEquals("Spice Trail Kitchen added to library.", ShadowToast.getTextOfLatestToast());
        assertEquals(MyBookTabActivity.class.getName(), started(activity));
        TestSupport.waitFor(() -> has("library", "1", "5"));
    }

    @Test
    public void subscribeWithoutPlanIsRefused() {
        MainActivity activity = store("1");
        // With no plan for user 1 in userplans, subscribing shows the main_subscription alert and
        // adds no subscription.
        row(activity, 1).subscribe_book.performClick();
        assertEquals(activity.getString(R.string.main_subscription), message("You have no active plan."));
        assertFalse(has("subscriptions", "1", "2"));
    }

    /** Gives user 1 the Monthly Reader plan (benefit 500) with the amount already consumed. */
    private static void givePlan(String consumed) {
        DateTimeFormatter date = DateTimeFormatter.ofPattern("MM/dd/yyyy");
        Map<String, String> plan = new LinkedHashMap<>();
        plan.put("UserId", "1");
        plan.put("PlanId", "1");
        // Dates are MM/dd/yyyy relative to today, running from yesterday to 29 days ahead, so the
        // plan is current whenever the test runs.
        plan.put("effectivefrom", LocalDate.now().minusDays(1).format(date));
        plan.put("expirydate", LocalDate.now().plusDays(29).format(date));
        plan.put("ConsumedAmount", consumed);
        StandInServers.state().get("userplans").add(plan);
    }

    private static Dialog popup(ViewHolderOne row) {
        row.subscribe_book.performClick();
        // Waits for a dialog that contains c_subscribe, since another dialog may be the latest
        // before the popup shows.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.c_subscribe) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void subscribeWithPlanShowsConsumptionAndSubscribesTheBook() {
        givePlan("0");
        MainActivity activity = store("1");
        Dialog dialog = popup(row(activity, 1));
        assertEquals("Monthly Reader", text(dialog, R.id.c_plan_name));
        assertEquals("Benefit: \u20B9500", text(dialog, R.id.c_plan_bamount));
        assertEquals("Consumed: \u20B90", text(dialog, R.id.c_plan_consumed));
        // Balance is benefit minus consumed: 500 - 0 = 500.
        assertEquals("Balance: \u20B9500", text(dialog, R.id.c_plan_balance));

        // Subscribing confirms with the plan's expiry date, adds a subscriptions row and removes
        // book 2 from the cart; the row then shows read and subscribed, and the badge falls from 2
        // to 1.
        dialog.findViewById(R.id.c_subscribe).performClick();
        String until = LocalDate.now().plusDays(29).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        assertEquals(activity.getString(R.string.main_subscription), message("You have subscribed to Monsoon Letters until " + until + "."));
        assertTrue(has("subscriptions", "1", "2"));
        assertFalse(has("carts", "1", "2"));
        TestSupport.waitFor(() -> "read subscribed price".equals(shown(row(activity, 1)))
                && "1".equals(((TextView) activity.findViewById(R.id.icon_badge)).getText().toString()));
    }

    @Test
    public void subscribeBeyondPlanBalanceIsRefused() {
        givePlan("450");
        MainActivity activity = store("1");
        ViewHolderOne monsoon = row(activity, 1);
        Dialog dialog = popup(monsoon);
        // 450 consumed of 500 leaves 50, below this book's price of 149, so the subscription is
        // refused with the balance in the message and the row keeps its cart state.
        assertEquals("Balance: \u20B950", text(dialog, R.id.c_plan_balance));
        dialog.findViewById(R.id.c_subscribe).performClick();
        message("Your plan balance (Rs 50) is less than the price of Monsoon Letters.");
        assertFalse(has("subscriptions", "1", "2"));
        assertEquals("added subscribe price", shown(monsoon));
    }

    private static List<CharSequence> items(MainActivity activity, int menuItem) {
        // Resets first so the wait below sees the dialog this menu opens rather than one left from
        // before.
        ShadowAlertDialog.reset();
        shadowOf(activity).clickMenuItem(menuItem);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Each list item is a name followed by its book count in parentheses.
        return List.of(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    @Test
    public void genresAndAuthorsShowTheirCounts() {
        MainActivity activity = store(null);
        List<CharSequence> genres = items(activity, R.id.menu_genres);
        assertTrue(genres.toString(), genres.contains("Fiction (3)") && genres.contains("History (1)"));
        assertEquals(activity.getString(R.string.main_genres), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        List<CharSequence> authors = items(activity, R.id.menu_authors);
        assertTrue(authors.toString(), authors.contains("Kavya Menon (2)") && authors.contains("Leela Iyer (2)"));
    }
}
