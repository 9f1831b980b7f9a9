/*
 * Checks the sign up form when the button is clicked and, if every check passes, starts
 * API_UserSignup with the trimmed name, email and mobile and the untrimmed password. The checks
 * run in a fixed order, and only the first one that fails is reported: connection, empty fields,
 * email format, then matching passwords. API_SignupAccess receives the server's answer, and only
 * an OK status leads back to LoginActivity; any other answer leaves the filled form in place.
 */
package com.mivilor.noveljuntion;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mivilor.noveljuntion.APIStack.API_UserSignup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign up screen, opened from LoginActivity's sign_up link. The form goes out through
 * API_UserSignup and the result comes back through API_SignupAccess.
 */
public class SignupActivity extends AppCompatActivity {

    Toolbar signup_toolbar;
    TextView toolbar_title;
    ImageButton mBack_icon;
    TextInputLayout Signup_email, Signup_password;
    TextInputEditText input_name, input_email, input_mobile, input_password, input_cpassword;
    MaterialButton btn_signup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Needed for the status and navigation bar colours set below to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        signup_toolbar = findViewById(R.id.signup_toolbar);
        toolbar_title = findViewById(R.id.signup_toolbar_text);
        // The toolbar is set up only when both views exist in the layout.
        if (toolbar_title != null && signup_toolbar != null) {
            toolbar_title.setText("Sign Up");
            setSupportActionBar(signup_toolbar);
        }

        Signup_email = findViewById(R.id.Signup_email);
        Signup_password = findViewById(R.id.Signup_password);
        // Adds the icon that shows or hides the password field's text.
        Signup_password.setPasswordVisibilityToggleEnabled(true);
        input_name = findViewById(R.id.input_fullname_2);
        input_email = findViewById(R.id.input_email_S);
        input_mobile = findViewById(R.id.input_personal_mn);
        input_password = findViewById(R.id.input_password_S);
        input_cpassword = findViewById(R.id.input_cpassword_S);

        mBack_icon = findViewById(R.id.signup_back_icon);
        mBack_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_signup = findViewById(R.id.btn_signup);
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name, email and mobile are trimmed but the passwords are not, so spaces in a
                // password count when the two are compared and when the password is sent.
                String name = input_name.getText().toString().trim();
                String email = input_email.getText().toString().trim();
                String mobile = input_mobile.getText().toString().trim();
                String password = input_password.getText().toString();
                String cpassword = input_cpassword.getText().toString();

                // The connection is checked before the fields, so an offline user sees only the
                // network message, even with an empty form.
                if (!AppStatus.getInstance(SignupActivity.this).isOnline()) {
                    GlobalVar.showMessage(getResources().getString(R.string.NetTitle), getResources().getString(R.string.NetMsg), SignupActivity.this);
                } else if (name.isEmpty() || email.isEmpty() || mobile.isEmpty() || password.isEmpty() || cpassword.isEmpty()) {
                    GlobalVar.showMessage(getResources().getString(R.string.Signup_Validate), getResources().getString(R.string.Signup_Validate_Message), SignupActivity.this);
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    // The error stays on the field until a later click reaches the password check
                    // or the API call; the empty-field branch does not clear it.
                    Signup_email.setError(getString(R.string.InavlidEmail));
                } else if (!password.equals(cpassword)) {
                    Signup_email.setErrorEnabled(false);
                    GlobalVar.showMessage(getResources().getString(R.string.Signup_Validate), getResources().getString(R.string.Signup_Validate_Message_2), SignupActivity.this);
                } else {
                    Signup_email.setErrorEnabled(false);
                    Log.d("NovelJunction", "SIGNUP API CALL");
                    new API_UserSignup(name, email, mobile, password, SignupActivity.this).Start();
                }
            }
        });
    }

    /**
     * Only the first element is read. "OK" shows the server's message and goes back to the login
     * screen; anything else shows the message and keeps the form.
     */
    public void API_SignupAccess(JSONArray jsonArray) {
        // An empty array shows nothing.
        if (jsonArray.length() > 0) {
            try {
                JSONObject jobj = jsonArray.getJSONObject(0);
                String message = jobj.getString("Message");
                // The comparison is exact and case-sensitive, so "ok" leads to the error message.
                if (jobj.getString("Status").equals("OK")) {
                    // The dialog cannot be cancelled, so the user can leave only through Ok, which
                    // opens login and finishes this screen so that Back does not return to the
                    // form.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.Signup_Validate_Success_Msg)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                    finish();
                                }
                            }).show();
                } else {
                    GlobalVar.showMessage(getResources().getString(R.string.Signup_Validate_G), message, this);
                }
            } catch (JSONException e) {
                Log.d("NovelJunction", "API_SignupAccess - CATCH BLOCK");
                e.printStackTrace();
            }
        }
    }
}
