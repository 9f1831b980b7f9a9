/*
 * Shows an order summary built only from the string extras that CartActivity puts under its
 * TOTALAMOUNT, TOTALBOOKS and SESSION_USER keys. Nothing is recalculated here, so the amount and
 * count on screen are exactly what the caller sent. Pressing proceed passes only the user id on to
 * CustomerDetails; back returns to the previous screen.
 */
package com.mivilor.noveljuntion;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Order summary opened from CartActivity with the cart total and book count. Proceed goes on to
 * CustomerDetails.
 */
public class CheckOutActivity extends AppCompatActivity {

    Toolbar checkout_toolbar;
    TextView checkout_toolbar_text, checkout_amount, checkout_totalbooks;
    ImageButton mBack_icon;
    Button proceed;
    String session_userid, total_amount, total_books;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        checkout_toolbar = findViewById(R.id.checkout_toolbar);
        checkout_toolbar_text = findViewById(R.id.checkout_toolbar_text);
        // The toolbar becomes the action bar only when both views exist in the inflated layout.
        if (checkout_toolbar_text != null && checkout_toolbar != null) {
            checkout_toolbar_text.setText("Checkout");
            setSupportActionBar(checkout_toolbar);
        }

        Intent intent = getIntent();
        // The extras are read as strings; a missing extra comes back null, and string
        // concatenation then shows it as the text "null" in the labels below.
        total_amount = intent.getStringExtra(CartActivity.TOTALAMOUNT);
        total_books = intent.getStringExtra(CartActivity.TOTALBOOKS);
        session_userid = intent.getStringExtra(CartActivity.SESSION_USER);
        Log.d("NovelJunction", "CheckOutActivity - " + total_books + " books, " + total_amount);

        checkout_amount = findViewById(R.id.checkout_amount);
        // The amount is shown as given after the rupee sign, so an extra of "250" shows as ₹250
        // and a book count of "3" shows as "3 Books".
        checkout_amount.setText("₹" + total_amount);
        checkout_totalbooks = findViewById(R.id.checkout_totalbooks);
        checkout_totalbooks.setText(total_books + " Books");

        mBack_icon = findViewById(R.id.checkout_back_icon);
        mBack_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        proceed = findViewById(R.id.proceed_to_paymnet);
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next screen gets only the session user id under
                // CustomerDetails.SESSION_USER_ID; the amount and book count are not forwarded.
                Intent cd = new Intent(getApplicationContext(), CustomerDetails.class);
                cd.putExtra(CustomerDetails.SESSION_USER_ID, session_userid);
                startActivity(cd);
            }
        });
    }
}
