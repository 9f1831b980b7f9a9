/*
 * Sends a forgot-password request for one user ID and returns the JSON array reply to
 * LoginActivity. Start puts the ID into the GET address and hands it to the request handler, which
 * sends it through a single-use Volley queue. A reply goes to the data handler, which casts the
 * context to LoginActivity and calls API_ForgotPasswordAccess; a failure is logged and shown in an
 * alert dialog.
 */
package com.mivilor.noveljuntion.APIStack;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.mivilor.noveljuntion.AlertDialogManager;
import com.mivilor.noveljuntion.LoginActivity;
import com.mivilor.noveljuntion.R;

import org.json.JSONArray;

/*
 * Forgot Password
 * */
public class API_ForgetPassword {

    private String mBase_URL = ""; //Parameters 1
    private String mUserID = ""; //Parameters 2
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Must be the LoginActivity that started the request, because the reply is cast back to that
     * type.
     */
    private Context context; //Reference Variable for Context

    /*
     * Necessary Variables
     * */
    public API_ForgetPassword(String userID, Context ctx) {
        this.mUserID = userID;
        this.context = ctx;
    }

    /*
     * Start the Forgot Password API
     * */
    public void Start() {
        mBase_URL = "http://api.reader-service.example/api/forgetpassword?sUserId="+mUserID+"&sDevice=android"; //Initializing URL
        API_RequestHandler(mBase_URL); // Calling Request Handler
    }

    /*
     * Make Request Handler
     * */
    private void API_RequestHandler(String URL) {
        // Each call builds and starts its own queue, and the callbacks below stop it once the one
        // request ends.
        RequestQueue queue = Volley.newRequestQueue(context);
        JsonArrayRequest stringRequest = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray Response) {
                        queue.stop(); // the queue served its one request
                        API_DataHandler(Response); //Sending Response to data handler
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError VE) {
                queue.stop();
                Log.d("NovelJunction","API-ERROR-MSG(FORGET_PASSWORD)");
                // Uses the context's string resources for the title and message, so the context
                // must still be valid when the error arrives.
                alert.showAlertDialog(context, context.getString(R.string.Forget_Password_Error_Title), context.getString(R.string.NetMsg), false);
            }
        });
        queue.add(stringRequest);
    }

    /*
    * Send Response to Data Handler
    * */
    private void API_DataHandler(JSONArray Response)
    {
        // A context of any other class makes this cast throw ClassCastException.
        LoginActivity passdata = (LoginActivity)context;
        passdata.API_ForgotPasswordAccess(Response); //Sending data to respective activity
    }
}
