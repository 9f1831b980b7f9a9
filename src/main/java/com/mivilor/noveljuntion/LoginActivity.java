/*
 * Signs a user in and offers password recovery. A login tap checks the network through AppStatus,
 * shows the shared progress dialog, rejects empty fields, and starts API_UserLogin only while
 * GlobalVar.mLoginCheck is 0. API_LoginAccess reads the first object of a login reply; on Status
 * "OK" it stores the user in GlobalVar and the SessionManager, then leaves for MainActivity. The
 * forgot-password dialog starts API_ForgetPassword, and API_ForgotPasswordAccess shows the
 * server's message. The progress dialog is shared by all of these paths and is also dismissed in
 * onPause and onBackPressed.
 */
package com.mivilor.noveljuntion;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mivilor.noveljuntion.APIStack.API_ForgetPassword;
import com.mivilor.noveljuntion.APIStack.API_UserLogin;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {


    TextInputLayout Login_username;
    TextInputLayout Login_password;
    TextInputEditText Login_username_text;
    TextInputEditText Login_password_text;
    MaterialButton user_login;
    // For ActionBar Work
    Toolbar login_toolbar;
    ImageButton mBack_icon;
    TextView toolbar_title;

    /**
     * Shown on a login tap once the network check passes. It is dismissed on empty input, on any
     * handled Status, on pause and on back. An empty reply array or a JSONException does not
     * dismiss it here.
     */
    ProgressDialog progress;
    TextView signup;
    Intent signup_intent, back_intent, intent;
    SessionManager session;
    public String session_userid, session_email;
    public static final String USER_ID = "USER_ID";
    public static final String BOOK_ID = "BOOID_ID";
    /**
     * Holds session.checkLogin() from onCreate, but the click handler gates on
     * GlobalVar.mLoginCheck, not on this field.
     */
    int LoginCheck;

    /**
     * Replaced in onCreate by the "ID" extra, and getStringExtra returns null when that extra is
     * absent, so the "" default only survives when there is no intent.
     */
    String bookid = "";


    // Alert Class
    AlertDialogManager alert = new AlertDialogManager();

    // Web Method Access 1
    API_UserLogin mLoginAPI;
    JSONArray array;

    // Web Method Access 2
    Button send;
    API_ForgetPassword fb_access;
    TextInputLayout userid_layout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        // For Toolbar
        login_toolbar = findViewById(R.id.login_toolbar);
        toolbar_title = findViewById(R.id.login_toolbar_text);

        // The title and action bar are set only when both views exist in the layout; otherwise the
        // toolbar is left as it is.
        if (toolbar_title != null && login_toolbar != null) {
            toolbar_title.setText("Login");
            setSupportActionBar(login_toolbar);
        }

        progress=new ProgressDialog(this);
        progress.setMax(100);
        progress.setMessage("Please wait....");
        // Cancelable, so the user can close the dialog with back while a request is running.
        progress.setCancelable(true);

        session = new SessionManager(getApplicationContext());

        // Edit Text Work
        Login_username = (TextInputLayout) findViewById(R.id.login_username);
        Login_password = (TextInputLayout) findViewById(R.id.login_password);
        Login_password.setPasswordVisibilityToggleEnabled(true);

        Login_username_text = (TextInputEditText) findViewById(R.id.input_username);
        Login_password_text = (TextInputEditText) findViewById(R.id.input_password);

        intent = getIntent();
        if (intent != null) {
            bookid = intent.getStringExtra("ID");
        }


        // Check Login details
        LoginCheck = session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        session_userid = user.get("userid");
        session_email = user.get("email");

        // Button Work

        user_login = (MaterialButton) findViewById(R.id.btn_login);
        user_login.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // When offline, the flag is cleared and a message is shown; no request is made and
                // the progress dialog is never shown.
                if (AppStatus.getInstance(LoginActivity.this).isOnline()) {
                    GlobalVar.mNetwork_State_Check = true;
                    // The dialog is shown before the fields are checked, so the empty branch below
                    // must dismiss it again.
                    progress.show();
                    // TextInputEditText.getText() is non-null for an inflated field, so toString()
                    // yields "" for an empty box.
                    String username = Login_username_text.getText().toString();
                    String password = Login_password_text.getText().toString();

                    // Check if username, password is filled
                    if (username.matches("") || password.matches("")) {
                        progress.dismiss();
                        Login_username.setErrorEnabled(true);
                        Login_username.setError("Enter your username or email.");
                        Login_password.setErrorEnabled(true);
                        Login_password.setError("Enter your password.");

                    } else {

                        // With any other value of GlobalVar.mLoginCheck, the tap does nothing
                        // further and the dialog stays up until pause or back.
                        if (GlobalVar.mLoginCheck == 0) {
                            try {
                                Log.d("NovelJunction", "LOGIN API CALL - TRY BLOCK INITIATED");
                                // The activity is handed to the API object with the credentials,
                                // then Start() begins the request; any exception from construction
                                // or start is only logged.
                                mLoginAPI = new API_UserLogin(username, password, LoginActivity.this);
                                mLoginAPI.Start();

                            } catch (Exception ex) {
                                Log.d("NovelJunction", "LOGIN API CALL - TRY CATCH INITIATED");
                                ex.printStackTrace();

                            }
                        }
                    }
                } else {
                    GlobalVar.mNetwork_State_Check = false;
                   GlobalVar.showMessage(getResources().getString(R.string.NetTitle), getResources().getString(R.string.NetMsg), LoginActivity.this);

                }

            }
        });

        // Toolbar Back_Icon Work
        mBack_icon = (ImageButton) findViewById(R.id.login_back_icon);
        mBack_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // Signup Page Open Code

        signup = (TextView) findViewById(R.id.sign_up);
        signup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Finishing first keeps this screen off the back stack, so back from
                // SignupActivity does not return here.
                finish();
                signup_intent = new Intent(getApplicationContext(), SignupActivity.class);
                startActivity(signup_intent);
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);

            }
        });

        // Forgot Password XML Open Code

        ((TextView) findViewById(R.id.forgot_password)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showForgotPasswordDialog();
            }
        });

        Login_password_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this reads as (event present, Enter, key down) or
                // IME_ACTION_DONE. DONE triggers a login even when event is null. Returning false
                // also lets the editor run its default handling.
                if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN||(actionId == EditorInfo.IME_ACTION_DONE)) {
                    // performClick runs the whole login handler, so the network check, the
                    // empty-field check and the mLoginCheck gate all apply to the keyboard action
                    // too.
                    user_login.performClick();
                }
                return false;
            }
        });

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dismissing after super keeps the dialog from staying attached once this screen is
        // closed.
        progress.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        progress.dismiss();
    }

    /**
     * Only index 0 of the array is read, and an empty array does nothing. Any value other than
     * "OK", for example "FAIL", shows the login error message. A missing key makes getString
     * throw; the JSONException is printed and nothing else happens.
     */
    public void API_LoginAccess(JSONArray jsonArray) {
        if (jsonArray.length() > 0) {
            try {
                JSONObject jobj = jsonArray.getJSONObject(0);

                String verify = jobj.getString("Status");
                if (verify.equals("OK")) {
                    String userId = jobj.getString("UserId");
                    String userFullName = jobj.getString("FullName");
                    String userEmail = jobj.getString("EmailId");
                    GlobalVar.mUserName = userFullName;
                    GlobalVar.mUserEmail = userEmail;
                    // The session keeps the email and the user id, which onCreate reads back as
                    // "email" and "userid".
                    session.createLoginSession(userEmail, userId);
                    progress.dismiss();
                    // Closes this screen through the same path as the back button, which also
                    // dismisses the dialog, before MainActivity starts.
                    onBackPressed();
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    // CLEAR_TOP removes any activities above an existing MainActivity in the task
                    // instead of stacking a new one over them.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                } else {
                    progress.dismiss();
                    GlobalVar.showMessage(getResources().getString(R.string.Login_Error_Title), getResources().getString(R.string.Login_Error_Message),this);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Builds a dialog each time it is called. Send reads the box inside the inflated dialog view;
     * Cancel has no action beyond the dialog's own dismissal.
     */
    public void showForgotPasswordDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.forget_password_activity, null);
        dialog.setView(dialogView);
        final TextInputLayout userid_layout =findViewById(R.id.input_layout_userid);
        final EditText userid_text = (EditText) dialogView.findViewById(R.id.fb_user_id);


        dialog.setTitle("Password Recovery");



        dialog.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

               // The text is sent as typed; an empty box sends "" because nothing here checks the
               // input.
               String userid = String.valueOf(userid_text.getText());

                    fb_access = new API_ForgetPassword(userid,LoginActivity.this);
                    fb_access.Start();

            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog b = dialog.create();

        b.show();
    }
    /**
     * Reads "Status" and "Message" from the first object. "Yes" uses the success title and "No"
     * the error title, each with the server's own message, and any other status shows nothing. An
     * empty array or a missing key leaves the screen unchanged apart from the log.
     */
    public void API_ForgotPasswordAccess(JSONArray jsonArray){
        if(jsonArray.length() > 0) {
            try {
                Log.d("NovelJunction", "API_ForgotPasswordAccess - TRY BLOCK");
                JSONObject jObject  = jsonArray.getJSONObject(0);

                String status = jObject.getString("Status");
                String message = jObject.getString("Message");


                if (status.equals("Yes")) {
                    GlobalVar.showMessage(getResources().getString(R.string.Forget_Password_Success_Title), message, this);
                }else if(status.equals("No")){
                    GlobalVar.showMessage(getResources().getString(R.string.Forget_Password_Error_Title), message, this);
                }

            } catch (JSONException e) {
                Log.d("NovelJunction", "API_ForgotPasswordAccess - CATCH BLOCK");
                e.printStackTrace();
            }
        }
    }
}
