package com.mivilor.noveljuntion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.mivilor.noveljuntion.stubs.StandInServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

/** The cart, checkout, my plan and the plans with their payment page, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CartAndPlansTest {

    @Before
    public void setUp() {
        TestSupport.serve();
    }

    /**
     * Casts the found view to TextView, so an id that is missing or names another kind of view
     * fails the test with an exception rather than an assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so any id in the activity's layout can be read, not
     * only ones inside a list row.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Opens the signed-in user's cart and waits until the stand-in's rows are on screen. */
    private static CartActivity openCart(int rows) {
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        RecyclerView list = cart.findViewById(R.id.book_cart_recyclerView);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return cart;
    }

    private static void signInAs(String email, String uid) {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(email, uid);
        GlobalVar.mLoginCheck = 1;
    }

    @Test
    public void cartListsBooksWithTotal() {
        TestSupport.signIn();
        CartActivity cart = openCart(2);
        RecyclerView list = cart.findViewById(R.id.book_cart_recyclerView);

        View row = list.getChildAt(0);
        assertEquals("Monsoon Letters", text(row, R.id.cart_book_title));
        assertEquals("Kavya Menon", text(row, R.id.cart_book_author));
        // The row shows the raw price 149.0, while the total carries the rupee sign and two
        // decimals: 149.0 plus the second book's 299.0 gives ₹448.00.
        assertEquals("149.0", text(row, R.id.cart_price));
        assertEquals("Quiet Numbers", text(list.getChildAt(1), R.id.cart_book_title));
        assertEquals("₹448.00", text(cart, R.id.book_cart_total));
        ImageView cover = row.findViewById(R.id.cart_book_cover);
        // The cover loads asynchronously, so it is waited for after the text checks.
        TestSupport.waitFor(() -> TestSupport.showsCover(cover));
    }

    /** Rule: an empty cart shows 0.00 and checkout opens nothing. */
    @Test
    public void emptyCartShowsZeroAndBlocksCheckout() {
        signInAs("ravi@example.com", "2");
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // Here the empty total is expected without the rupee sign, unlike the ₹0.00 left after
        // removing the last row in removingLastRowBlocksCheckout.
        TestSupport.waitFor(() -> text(cart, R.id.book_cart_total).equals("0.00"));

        cart.findViewById(R.id.book_checkout).performClick();
        // A null next started activity means the checkout tap started nothing.
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void removingRowRemovesItAtStandInAndTotalsFollow() {
        TestSupport.signIn();
        CartActivity cart = openCart(2);
        RecyclerView list = cart.findViewById(R.id.book_cart_recyclerView);

        list.getChildAt(0).findViewById(R.id.cart_remove).performClick();
        // Removing the first row takes 149.0 off 448.00, which leaves ₹299.00.
        TestSupport.waitFor(() -> text(cart, R.id.book_cart_total).equals("₹299.00"));
        assertEquals(1, list.getAdapter().getItemCount());
        List<Map<String, String>> carts = StandInServers.state().get("carts");
        assertTrue(carts.stream().noneMatch(l -> l.get("UserId").equals("1") && l.get("ProductId").equals("2")));

        cart.findViewById(R.id.book_checkout).performClick();
        Intent checkout = shadowOf(cart).getNextStartedActivity();
        // The checkout Intent carries the remaining cart, so the summary shows the new total and a
        // count of one book.
        CheckOutActivity summary = Robolectric.buildActivity(CheckOutActivity.class, checkout).setup().get();
        assertEquals("₹299.00", text(summary, R.id.checkout_amount));
        assertEquals("1 Books", text(summary, R.id.checkout_totalbooks));
    }

    /** Rule: removing the last row leaves 0.00, which blocks checkout. */
    @Test
    public void removingLastRowBlocksCheckout() {
        signInAs("meera@example.com", "3");
        CartActivity cart = openCart(1);
        RecyclerView list = cart.findViewById(R.id.book_cart_recyclerView);

        list.getChildAt(0).findViewById(R.id.cart_remove).performClick();
        TestSupport.waitFor(() -> text(cart, R.id.book_cart_total).equals("₹0.00"));
        // Clears anything started earlier, so the null check below concerns only the checkout tap.
        shadowOf(cart).clearNextStartedActivities();
        cart.findViewById(R.id.book_checkout).performClick();
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void quickSecondTapOnRemoveTakesOnlyThatRow() {
        TestSupport.signIn();
        CartActivity cart = openCart(2);
        RecyclerView list = cart.findViewById(R.id.book_cart_recyclerView);

        View remove = list.getChildAt(0).findViewById(R.id.cart_remove);
        remove.performClick();
        remove.performClick(); // before the list is laid out again
        // If the second tap had also removed a row, the total would drop below ₹299.00 and Quiet
        // Numbers would not be left as the only row.
        TestSupport.waitFor(() -> text(cart, R.id.book_cart_total).equals("₹299.00"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Quiet Numbers", text(list.getChildAt(0), R.id.cart_book_title));
    }

    @Test
    public void checkoutLeadsThroughDetailsToUnpaidPayment() {
        TestSupport.signIn();
        CartActivity cart = openCart(2);
        cart.findViewById(R.id.book_checkout).performClick();
        Intent toCheckout = shadowOf(cart).getNextStartedActivity();
        assertEquals(CheckOutActivity.class.getName(), toCheckout.getComponent().getClassName());

        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class, toCheckout).setup().get();
        assertEquals("₹448.00", text(checkout, R.id.checkout_amount));
        assertEquals("2 Books", text(checkout, R.id.checkout_totalbooks));
        checkout.findViewById(R.id.proceed_to_paymnet).performClick();
        Intent toDetails = shadowOf(checkout).getNextStartedActivity();
        assertEquals(CustomerDetails.class.getName(), toDetails.getComponent().getClassName());

        CustomerDetails details = Robolectric.buildActivity(CustomerDetails.class, toDetails).setup().get();
        TestSupport.waitFor(() -> text(details, R.id.input_fullname).equals("Asha Verma"));
        assertEquals("asha@example.com", text(details, R.id.input_email));
        assertEquals("12 Lake Road", text(details, R.id.input_street));
        assertEquals("India", text(details, R.id.input_country));
        details.findViewById(R.id.proceed_to_pay).performClick();
        Intent toPayment = shadowOf(details).getNextStartedActivity();
        assertEquals(PayUPayment.class.getName(), toPayment.getComponent().getClassName());

        PayUPayment payment = Robolectric.buildActivity(PayUPayment.class, toPayment).setup().get();
        // Reaching the payment page does not pay: its status reads Payment not completed, and its
        // display names the user with the email in parentheses.
        assertEquals("Payment not completed", text(payment, R.id.payment_text));
        assertTrue(text(payment, R.id.payment_display).contains("Asha Verma (asha@example.com)"));
    }

    /** Rules: empty values mark their fields (country falls back to the device's), an empty required field
     *  and a bad email are refused. */
    @Test
    public void customerDetailsRefusesEmptyFieldAndBadEmail() {
        signInAs("ravi@example.com", "2");
        CustomerDetails details = Robolectric.buildActivity(CustomerDetails.class).setup().get();
        TestSupport.waitFor(() -> text(details, R.id.input_fullname).equals("Ravi Kumar"));
        TextInputLayout street = details.findViewById(R.id.street);
        assertEquals("Enter your address.", String.valueOf(street.getError()));
        assertEquals(details.getResources().getConfiguration().locale.getDisplayCountry(), text(details, R.id.input_country));

        details.findViewById(R.id.proceed_to_pay).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
        // The refusal shows an alert dialog and starts nothing.
        assertEquals("Please fill in all the fields.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((TextView) details.findViewById(R.id.input_street)).setText("1 Beach Road");
        ((TextView) details.findViewById(R.id.input_email)).setText("ravi@");
        // The street is now filled, so only the email ravi@ is wrong; the refusal here comes from
        // the email check, which sets the error on the email layout.
        details.findViewById(R.id.proceed_to_pay).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals("Enter a valid email address", String.valueOf(((TextInputLayout) details.findViewById(R.id.email)).getError()));
    }

    @Test
    public void myPlanShowsPlanAndUpgradeOpensPlans() {
        TestSupport.signIn();
        DateTimeFormatter mdy = DateTimeFormatter.ofPattern("MM/dd/yyyy");
        // The plan runs from yesterday to 89 days ahead, so today falls inside it. Both dates use
        // the MM/dd/yyyy pattern, which the plan_date text repeats.
        String from = LocalDate.now().minusDays(1).format(mdy), to = LocalDate.now().plusDays(89).format(mdy);
        // Adds a userplans row for user 1 and plan 2; Map.of is immutable, so its entries are
        // copied into a HashMap.
        StandInServers.state().get("userplans").add(new java.util.HashMap<>(Map.of("UserId", "1", "PlanId", "2",
                "effectivefrom", from, "expirydate", to, "ConsumedAmount", "0")));
        MyPlans plans = Robolectric.buildActivity(MyPlans.class).setup().get();
        TestSupport.waitFor(() -> plans.findViewById(R.id.plan_con).getVisibility() == View.VISIBLE);

        assertEquals("Quarterly Reader", text(plans, R.id.plan_name));
        assertEquals("₹499/-", text(plans, R.id.plan_amount));
        assertEquals("From " + from + " to " + to + ".", text(plans, R.id.plan_date));
        plans.findViewById(R.id.upgrade).performClick();
        assertEquals(PlanActivity.class.getName(), shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
    }

    /** Rule: without a plan the stand-in's message is shown, and its link opens the plans. */
    @Test
    public void myPlanWithoutPlanShowsMessage() {
        TestSupport.signIn();
        MyPlans plans = Robolectric.buildActivity(MyPlans.class).setup().get();
        TestSupport.waitFor(() -> plans.findViewById(R.id.msg_con).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, plans.findViewById(R.id.plan_con).getVisibility());
        // The message text is the first child of the first child of msg_con, so this check depends
        // on that nesting.
        ViewGroup message = (ViewGroup) ((ViewGroup) plans.findViewById(R.id.msg_con)).getChildAt(0);
        assertEquals("You have no active plan.", ((TextView) message.getChildAt(0)).getText().toString());
        plans.findViewById(R.id.sub_book).performClick();
        assertEquals(PlanActivity.class.getName(), shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickingPlanOpensItsUnpaidPaymentPage() throws Exception {
        TestSupport.signIn();
        PlanActivity activity = Robolectric.buildActivity(PlanActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.planlist);
        // Waits for more than one laid-out row, because row 1 is read below.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        assertEquals(3, list.getAdapter().getCount());

        View row = list.getChildAt(1);
        assertEquals("Quarterly Reader", text(row, R.id.a_title));
        assertEquals("₹499/-", text(row, R.id.a_amount));
        // Clears GetPlanID first, so the assertion shows that the tap itself set it to 2.
        GlobalVar.GetPlanID = "";
        row.findViewById(R.id.plan1).performClick();
        assertEquals("2", GlobalVar.GetPlanID);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomWebview.class.getName(), started.getComponent().getClassName());

        // The expected payment URL carries user id 1 and plan id 2, with device=1 as part of the
        // query.
        String page = "https://books.example/pum/SubscriptionStartPayment.aspx?userid=1&planid=2&device=1";
        CustomWebview web = Robolectric.buildActivity(CustomWebview.class, started).setup().get();
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.cw_webview)).getLastLoadedUrl());
        // Webview is built without an intent, yet it must load the same payment URL as
        // CustomWebview.
        Webview same = Robolectric.buildActivity(Webview.class).setup().get();
        assertEquals(page, shadowOf((WebView) same.findViewById(R.id.ad_webview)).getLastLoadedUrl());

        // Fetches the page over http by replacing the scheme, and requires it to name the plan,
        // the user and the unpaid status.
        try (InputStream in = new URL(page.replace("https://", "http://")).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("Quarterly Reader") && html.contains("Asha Verma") && html.contains("Payment not completed"));
        }
    }
}
