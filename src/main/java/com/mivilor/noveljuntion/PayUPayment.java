/* BILLING STAND-IN: no payment gateway is reachable here. This screen takes no payment; it always
 * ends unpaid, says so, and leads back to the cart. */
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
 * Started by CustomerDetails with the buyer's details. The payment is never completed.
 */
public class PayUPayment extends AppCompatActivity {

    Toolbar payment_toolbar;
    TextView payment_toolbar_text, payment_text, payment_display;
    ImageButton mBack_icon;
    Button back_to_cart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payu_payment_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        payment_toolbar = findViewById(R.id.payment_toolbar);
        payment_toolbar_text = findViewById(R.id.payment_toolbar_text);
        // The title and action bar are set only when both views exist in the layout.
        if (payment_toolbar_text != null && payment_toolbar != null) {
            payment_toolbar_text.setText("Payment");
            setSupportActionBar(payment_toolbar);
        }

        Intent intent = getIntent();
        // Name and email come from CustomerDetails' extras; an absent extra is null and shows as
        // "null" in the text below.
        String name = intent.getStringExtra(CustomerDetails.NAME);
        String email = intent.getStringExtra(CustomerDetails.EMAIL);
        // Only the user id is logged; nothing is sent anywhere.
        Log.d("NovelJunction", "PayUPayment - billing stand-in, payment not completed for user " + intent.getStringExtra(CustomerDetails.SESSION_USER_ID));

        payment_text = findViewById(R.id.payment_text);
        // The outcome text is fixed: no payment call is made and nothing is marked as paid.
        payment_text.setText("Payment not completed");
        payment_display = findViewById(R.id.payment_display);
        payment_display.setText("No payment was taken from " + name + " (" + email + "). Your cart is unchanged.");

        mBack_icon = findViewById(R.id.payment_back_icon);
        mBack_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon acts like the system back button.
                onBackPressed();
            }
        });

        back_to_cart = findViewById(R.id.back_to_cart);
        back_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the cart below (reloaded), closing the checkout screens above it.
                Intent cart = new Intent(getApplicationContext(), CartActivity.class);
                // If no CartActivity is in the back stack, CLEAR_TOP simply starts a new one.
                cart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(cart);
            }
        });
    }
}
