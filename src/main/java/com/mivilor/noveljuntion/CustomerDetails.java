/*
 * Collects the buyer's name, contact and address before payment and passes them on to the
 * PayUPayment screen. onCreate reads the promo code and redirect URL from the launching intent and
 * the user id from SessionManager. It marks all eight input layouts as required, binds the fields,
 * and starts an API_CustomerDetails request built with that user id and this activity as context.
 * API_CustomerDetails(JSONArray) prefills the fields from response records and flags the empty
 * ones. The proceed button rereads all eight fields, requires each to be non-empty and the email
 * to match the platform email pattern, and then forwards everything as extras under the key
 * constants. Both the toolbar back icon and system back finish this screen and open CartActivity.
 */
package com.mivilor.noveljuntion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mivilor.noveljuntion.APIStack.API_CustomerDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class CustomerDetails extends AppCompatActivity {

    Context context;
    private API_CustomerDetails api_customerDetails;
    TextInputEditText input_fullname, input_email, input_mobile, input_address, input_city, input_pincode, input_state, input_country;
    TextInputLayout fullname, emailid, mobile, address, user_city, user_pincode, user_state, user_country;
    /**
     * These key constants name the intent extras, both when extras are read here and when they are
     * written for PayUPayment. The SESSION_USER_ID extra read into userid is not forwarded; the id
     * from the session is sent instead.
     */
    public static final String SESSION_USER_ID = "SESSION_USER_ID";
    public static final String BOOK_PROMOCODE = "BOOK_PROMOCODE";

    public static final String NAME = "NAME";
    public static final String PHONE = "PHONE";
    public static final String EMAIL = "EMAIL";
    public static final String STREET = "STREET";
    public static final String CITY = "CITY";
    public static final String ZIP = "ZIP";
    public static final String STATE = "STATE";
    public static final String COUNTRY = "COUNTRY";
    public static final String URL_REDIRECT = "URL_REDIRECT";

    /**
     * These fields hold the text captured at the most recent proceed click. They start empty and
     * are overwritten on every click.
     */
    public String s_fullname = "";
    public String s_emailid = "";
    public String s_mobile = "";
    public String s_address = "";
    public String s_user_city = "";
    public String s_user_pincode = "";
    public String s_user_state = "";
    public String s_user_country = "";

    /**
     * These fields hold the values of the last response record whose eight keys were all read
     * successfully.
     */
    private String name;
    private String phone;
    private String email;
    private String street;
    private String city;
    private String zip;
    private String state;
    private String country;

    Intent intent;
    TextView title;
    ImageButton back;
    Toolbar toolbar;
    String promo, userid;
    /**
     * This default is replaced by session.checkLogin() in onCreate.
     */
    int loginCheck = 2;
    SessionManager session;
    String url_redirect;
    public String session_userid, Country;
    RelativeLayout proceed_to_pay;
    public String locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_details);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        //Intent extras
        intent = getIntent();
        // If the launching intent carried none of these extras, promo and url_redirect stay null
        // and are forwarded to PayUPayment as null extras.
        if (intent != null) {
            promo = intent.getStringExtra(BOOK_PROMOCODE);
            userid = intent.getStringExtra(SESSION_USER_ID);
            url_redirect = intent.getStringExtra(URL_REDIRECT);
        }
        session = new SessionManager(getApplicationContext());
        context = this;
        // This is the device locale's country name in the device's language, for example "India"
        // for an en_IN locale. It is used only as the fallback value for an empty country field in
        // the response.
        Country = getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry();
        loginCheck = session.checkLogin(); //Login Check
        HashMap<String, String> user = session.getUserDetails();
        // The id used for both the request and the forwarded extra comes from the session, not
        // from the intent.
        session_userid = user.get("userid");

        toolbar = findViewById(R.id.cd_toolbar);
        title = findViewById(R.id.cd_toolbar_text);
        back = findViewById(R.id.cd_back_icon);//Back button

        if (title != null && toolbar != null) {
            setSupportActionBar(toolbar);
        }

        proceed_to_pay = findViewById(R.id.proceed_to_pay);
        fullname = findViewById(R.id.full_name);
        fullname.setHelperTextEnabled(true);
        fullname.setHelperText("Required");

        emailid = findViewById(R.id.email);
        emailid.setHelperTextEnabled(true);
        emailid.setHelperText("Required");

        mobile = findViewById(R.id.mobile);
        mobile.setHelperTextEnabled(true);
        mobile.setHelperText("Required");

        address = findViewById(R.id.street);
        address.setHelperTextEnabled(true);
        address.setHelperText("Required");

        user_city = findViewById(R.id.city);
        user_city.setHelperTextEnabled(true);
        user_city.setHelperText("Required");

        user_pincode = findViewById(R.id.pincode);
        user_pincode.setHelperTextEnabled(true);
        user_pincode.setHelperText("Required");

        user_state = findViewById(R.id.state);
        user_state.setHelperTextEnabled(true);
        user_state.setHelperText("Required");

        user_country = findViewById(R.id.country);
        user_country.setHelperTextEnabled(true);
        user_country.setHelperText("Required");

        input_fullname = findViewById(R.id.input_fullname);
        input_email = findViewById(R.id.input_email);
        input_mobile = findViewById(R.id.input_mobile);
        input_address = findViewById(R.id.input_street);
        input_city = findViewById(R.id.input_city);
        input_pincode = findViewById(R.id.input_pincode);
        input_state = findViewById(R.id.input_state);
        input_country = findViewById(R.id.input_country);


        // The request is created only after all input fields are bound, because
        // API_CustomerDetails(JSONArray) writes into those fields.
        api_customerDetails = new API_CustomerDetails(session_userid, context);
        api_customerDetails.Start();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Finishing first and then starting CartActivity makes the back icon lead to the
                // cart, whatever screen lies below this one in the task.
                Intent ca = new Intent(getApplicationContext(), CartActivity.class);
                startActivity(ca);
            }
        });

        proceed_to_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so any edits the user made after prefilling are
                // what get validated and sent.
                s_fullname = input_fullname.getText().toString();
                s_mobile = input_mobile.getText().toString();
                s_emailid = input_email.getText().toString();
                s_address = input_address.getText().toString();
                s_user_city = input_city.getText().toString();
                s_user_pincode = input_pincode.getText().toString();
                s_user_state = input_state.getText().toString();
                s_user_country = input_country.getText().toString();

                //All fields are required
                if (!s_fullname.isEmpty() && !s_emailid.isEmpty() && !s_mobile.isEmpty() && !s_address.isEmpty() && !s_user_city.isEmpty() && !s_user_pincode.isEmpty() && !s_user_state.isEmpty() && !s_user_country.isEmpty()) {
                    // On an invalid email, validateEmail has already shown the error and moved
                    // focus to the email field, so the click simply ends without navigating.
                    if (!validateEmail()) {
                        return;
                    }
                    //Goto next page
                    Intent pu = new Intent(getApplicationContext(), PayUPayment.class);

                    pu.putExtra(SESSION_USER_ID, session_userid);
                    pu.putExtra(BOOK_PROMOCODE, promo);
                    pu.putExtra(URL_REDIRECT, url_redirect);
                    pu.putExtra(NAME, s_fullname);
                    pu.putExtra(EMAIL, s_emailid);
                    pu.putExtra(PHONE, s_mobile);
                    pu.putExtra(STREET, s_address);
                    pu.putExtra(CITY, s_user_city);
                    pu.putExtra(ZIP, s_user_pincode);
                    pu.putExtra(STATE, s_user_state);
                    pu.putExtra(COUNTRY, s_user_country);
                    startActivity(pu);
                } else {
                    // This runs when at least one of the eight fields is empty; nothing is
                    // forwarded in that case.
                    GlobalVar.showMessage(getResources().getString(R.string.cd_title),
                            getResources().getString(R.string.cd_message), CustomerDetails.this);
                }
            }
        });
    }

    /**
     * The method walks every element of the array. For each one it reads the eight string keys
     * before touching any view, so a missing key throws JSONException and that element changes no
     * field. Each later complete record overwrites the fields set by an earlier one, so the last
     * complete record wins. An empty array leaves the form unchanged.
     */
    public void API_CustomerDetails(JSONArray response) {
        for (int j = 0; j < response.length(); j++) {
            try {
                JSONObject jsonObject = response.getJSONObject(j);
                name = jsonObject.getString("name");
                phone = jsonObject.getString("phone");
                email = jsonObject.getString("email");
                street = jsonObject.getString("street");
                city = jsonObject.getString("city");
                zip = jsonObject.getString("zip");
                state = jsonObject.getString("state");
                country = jsonObject.getString("country");

                if (jsonObject.length() > 0) {

                    // An empty value clears the field and shows an error on its layout. The same
                    // pattern repeats for each field below except country.
                    if (name.isEmpty()) {
                        input_fullname.setText("");
                        fullname.setErrorEnabled(true);
                        fullname.setError("Enter your full name.");
                    } else {
                        input_fullname.setText(name);
                    }

                    if (phone.isEmpty()) {
                        input_mobile.setText("");
                        mobile.setErrorEnabled(true);
                        mobile.setError("Enter your mobile number.");
                    } else {
                        input_mobile.setText(phone);
                    }

                    if (email.isEmpty()) {
                        input_email.setText("");
                        emailid.setErrorEnabled(true);
                        emailid.setError("Enter your email id.");
                    } else {
                        input_email.setText(email);
                    }

                    if (street.isEmpty()) {
                        input_address.setText("");
                        address.setErrorEnabled(true);
                        address.setError("Enter your address.");
                    } else {
                        input_address.setText(street);
                    }

                    if (city.isEmpty()) {
                        input_city.setText("");
                        user_city.setErrorEnabled(true);
                        user_city.setError("Enter your city.");
                    } else {
                        input_city.setText(city);
                    }

                    if (zip.isEmpty()) {
                        input_pincode.setText("");
                        user_pincode.setErrorEnabled(true);
                        user_pincode.setError("Enter your pincode.");
                    } else {
                        input_pincode.setText(zip);
                    }

                    if (state.isEmpty()) {
                        input_state.setText("");
                        user_state.setErrorEnabled(true);
                        user_state.setError("Enter your state.");
                    } else {
                        input_state.setText(state);
                    }

                    // Country is the only field that never gets an error; an empty value is
                    // replaced rather than flagged.
                    if (country.isEmpty()) {
                        // Fall back to the device locale's country
                        input_country.setText(Country);
                    } else {
                        input_country.setText(country);
                    }
                }

            } catch (JSONException e) {
                // The trace is printed and the loop moves on to the next element.
                e.printStackTrace();
            }
        }
    }

    /**
     * The email is trimmed before checking, so surrounding spaces are accepted. On success the
     * layout's error is disabled, which also removes any "Enter your email id." error set during
     * prefilling.
     */
    private boolean validateEmail() {
        String email = input_email.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            emailid.setError(getString(R.string.err_msg_email));
            requestFocus(input_email);
            return false;
        } else {
            emailid.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * TextUtils.isEmpty treats null as empty. The whole string must match Patterns.EMAIL_ADDRESS;
     * for example, "name.mail.com" fails because it has no "@".
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void requestFocus(View view) {
        // The soft keyboard mode is changed only if the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the cart screen is started, so system back also leads
        // to CartActivity.
        super.onBackPressed();
        finish();
        Intent intent = new Intent(getApplicationContext(), CartActivity.class);
        startActivity(intent);
    }
}
