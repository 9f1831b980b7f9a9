/*
 * Shows the signed-in user's book cart and leads on to checkout. onCreate sets up a list backed by
 * cartModel, reads the user id from SessionManager and starts API_ViewCart with it; the cart rows
 * arrive as a JSON array in API_ViewCartData, which fills the list and the total. Delete results
 * arrive in API_DeleteCart and update the total through setAmount. TotalAmount, total_amount and
 * books_in_cart hold the current totals, which the checkout button tests and passes on to
 * CheckOutActivity.
 */
package com.mivilor.noveljuntion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilor.noveljuntion.APIStack.API_ViewCart;
import com.mivilor.noveljuntion.Adapters.CartAdapter;
import com.mivilor.noveljuntion.Models.DeleteCartModel;
import com.mivilor.noveljuntion.Models.ViewCartModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {

    /**
     * Extra keys under which CheckOutActivity receives the session user, the total amount and the
     * book count.
     */
    public static final String SESSION_USER = "SESSION_USER";
    public static final String TOTALAMOUNT = "TOTALAMOUNT";
    public static final String TOTALBOOKS = "TOTALBOOKS";

    private Context context;
    private RecyclerView cart_recyclerView;
    private CartAdapter mAdapter;
    ImageView mBack_icon;
    public String bookid,book_id;
    public String cart_detail_id;
    JSONArray array;
    TextView total_amount_text;
    SessionManager session;
    Toolbar cart_toolbar;
    TextView cart_toolbar_text;
    Intent intent,id_intent,back_intent;
    AlertDialogManager alert = new AlertDialogManager();
    int loginCheck;
    TextView book_checkout;
    String books_in_cart;

    /**
     * The same list object is handed to CartAdapter, so the rows appended here in API_ViewCartData
     * are what the adapter shows.
     */
    private List<ViewCartModel> cartModel = new ArrayList<>();
    private List<DeleteCartModel> deletecart = new ArrayList<>();
    String book_serial = "1";

    public String session_userid,session_email,Userid;
    String total,sno,cart_books,total_amount,total_books;

    /**
     * Amount string tested by the checkout button; it stays empty until a cart response or
     * setAmount fills it.
     */
    String TotalAmount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_activity);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor( this.getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(this.getResources().getColor(R.color.black));

        cart_toolbar = findViewById(R.id.cart_toolbar);

        cart_toolbar_text = findViewById(R.id.cart_toolbar_text);

        if (cart_toolbar_text != null && cart_toolbar != null)
        {
            cart_toolbar_text.setText("Book Cart");
            setSupportActionBar(cart_toolbar);
        }


        cart_recyclerView = (RecyclerView) findViewById(R.id.book_cart_recyclerView);
        mAdapter = new CartAdapter(this, cartModel);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        cart_recyclerView.setLayoutManager(mLayoutManager);
        cart_recyclerView.setItemAnimator(new DefaultItemAnimator());
        cart_recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        session = new SessionManager(getApplicationContext());
        total_amount_text = findViewById(R.id.book_cart_total);

        intent = getIntent();
        if (intent != null){
            Userid = intent.getStringExtra("USER_ID");
            bookid = intent.getStringExtra("BOOID_ID");

        }
        id_intent = getIntent();
        if (id_intent != null){
            book_id = id_intent.getStringExtra("ID");
        }
        loginCheck = session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        // The cart request uses this session user id, not the USER_ID extra read above.
        session_userid = user.get("userid");

        mBack_icon = findViewById(R.id.cart_back_icon);
        mBack_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's own onBackPressed would start MainActivity a second time below.
                CartActivity.super.onBackPressed();
                finish();
                back_intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(back_intent);
            }
        });
        try
        {
            Log.d("NovelJunction","API_ViewCart API CALL - TRY BLOCK");
            // The request is started inside try so that a failure while starting it is logged
            // instead of ending onCreate.
            new API_ViewCart(session_userid, this).Start();
        }
        catch (Exception ex)
        {
            Log.d("NovelJunction","API_ViewCart API CALL - CATCH BLOCK");
            ex.printStackTrace();
        }

        book_checkout = findViewById(R.id.book_checkout);
        book_checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStatus app = AppStatus.getInstance(CartActivity.this);
                if (app.isOnline())
                {
                    // Checkout opens only for a non-empty total other than 0.00. A total of 0.00
                    // or an empty string does nothing, while 250.00 opens CheckOutActivity with
                    // total_amount, the session user and books_in_cart.
                    if (!TotalAmount.equals("") && !TotalAmount.equals("0.00"))
                    {
                        Intent intent = new Intent(getApplicationContext(), CheckOutActivity.class);
                        intent.putExtra(TOTALAMOUNT, total_amount);
                        intent.putExtra(SESSION_USER, session_userid);
                        intent.putExtra(TOTALBOOKS, books_in_cart);
                        startActivity(intent);
                    }
                }
                else
                {
                    String NetErrorTitle = getResources().getString(R.string.NetTitle);
                    String NetErrorMsg = getResources().getString(R.string.NetMsg);
                    // When offline, shows the network title and message from string resources
                    // instead of opening checkout.
                    GlobalVar.showMessage(NetErrorTitle, NetErrorMsg, CartActivity.this);
                }
            }
        });

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
        {
            // Lifts all StrictMode checks, such as network access, for the calling UI thread from
            // this point on.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Goes back to MainActivity after the default back handling has finished this activity.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    /**
     * Fills the cart from the response. The first row's TotalAmountInCart becomes the shown total,
     * then every row is turned into a ViewCartModel and appended to cartModel. An empty array
     * shows 0.00 and adds nothing, and earlier rows are kept, not replaced.
     */
    public void API_ViewCartData(JSONArray response)
    {
        int responseLength = response.length();

        if (responseLength > 0)
        {
            try
            {
                Log.d("NovelJunction", "API_ViewCartData - TRY BLOCK");
                JSONObject cart_1 = response.getJSONObject(0);
                TotalAmount = cart_1.getString("TotalAmountInCart");
                total_amount_text.setText("₹" + TotalAmount);

            }
            catch (JSONException e)
            {
                Log.d("NovelJunction", "API_ViewCartData - CATCH BLOCK");
                // On a parse failure the label shows 0.00 without the rupee sign, and TotalAmount
                // keeps its earlier value.
                total_amount_text.setText("0.00");
                e.printStackTrace();
            }
        }
        else
        {
            total_amount_text.setText("0.00");
        }

        for(int i = 0; i<response.length(); i++) {

            try {
                Log.d("NovelJunction", "API_ViewCartData - TRY BLOCK");
                ViewCartModel cartModels = new ViewCartModel();
                // A row missing any of these keys throws JSONException and is skipped, so it is
                // neither listed nor used for the totals.
                JSONObject cart = response.getJSONObject(i);
                sno = cart.getString("sno");
                String book_title = cart.getString("Title");
                String book_bookauthor = cart.getString("AuthorName");
                // Price is read as a long, so a decimal price such as 149.50 is stored as 149.
                long book_price = cart.getLong("Price");
                String book_currency = cart.getString("currency");
                String book_image = cart.getString("ThumbImageFile");
                String total_books = cart.getString("TotalBooksInCart");
                cart_books = cart.getString("TotalBooksInCart");
                total = cart.getString("TotalAmountInCart");
                String cartDetailId = cart.getString("CartDetailId");

                cartModels.setCart_booktitle(book_title);
                cartModels.setCart_bookauthur(book_bookauthor);
                cartModels.setCart_bookprice(book_price);
                cartModels.setCart_bookcurrency(book_currency);
                cartModels.setCart_bookimage(book_image);
                cartModels.setCart_totalbooks(total_books);
                cartModels.setCart_detailid(cartDetailId);

                cartModel.add(cartModels);
                // Checkout totals come from the row whose sno is 1; if no row has that sno,
                // total_amount and books_in_cart keep their earlier values.
                if (sno.equals("1")){
                    total_amount = total;
                    books_in_cart = cart_books;
                }

            } catch (JSONException e) {
                Log.d("NovelJunction", "API_ViewCartData - CATCH BLOCK");
                e.printStackTrace();
            }
            // Checked after each row; the label is reset to ₹0.00 only while no row has reached
            // the list yet.
            if (mAdapter.getItemCount() <= 0)
            {
                total_amount_text.setText("₹" + "0.00");
            }
            cart_recyclerView.setAdapter(mAdapter);
        }

    }


    /**
     * Handles the result of removing a cart item. Each row's Amount and BooksCount go through
     * setAmount, with an empty Amount shown as 0.00, and any Status other than OK shows a Failed
     * alert. The totals are applied whatever the status, and cartModel is not changed here.
     */
    public void API_DeleteCart(JSONArray response) {

        for (int i = 0; i < response.length(); i++) {
            try {
                Log.d("NovelJunction","CartActivity - Api_DeleteCart - ENTER (TRY BLOCK)");
                DeleteCartModel cartmodel = new DeleteCartModel();
                JSONObject deletest = response.getJSONObject(i);
                String Status = deletest.getString("Status");
                String Amount = deletest.getString("Amount");
                String BookCount = deletest.getString("BooksCount");

                if (Amount.equals("")){
                    Amount = "0.00";
                }

                setAmount(Amount,BookCount);

                if (Status.equals("OK")) {

                } else {
                    alert.showAlertDialog(this, "Failed", "Please try again!", false);
                }

            } catch (JSONException e) {
                Log.d("NovelJunction","CartActivity - Api_DeleteCart - ENTER (CATCH BLOCK)");
                e.printStackTrace();
            }
        }
    }


    /**
     * Keeps the label, TotalAmount (tested by checkout) and total_amount and books_in_cart (sent
     * to checkout) in step. For example, an Amount of 0.00 shows ₹0.00 and disables checkout.
     */
    public void setAmount(String Amount, String BookCount)
    {
        total_amount_text.setText("₹" + Amount);
        TotalAmount = Amount;
        total_amount = Amount;
        books_in_cart = BookCount;
    }
}
