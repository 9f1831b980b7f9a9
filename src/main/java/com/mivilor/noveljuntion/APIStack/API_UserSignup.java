package com.mivilor.noveljuntion.APIStack;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.mivilor.noveljuntion.SignupActivity;

import org.json.JSONArray;

/*
 * User Signup
 * */
public class API_UserSignup {

    private String mBase_URL = ""; //Parameters 1
    private String mName = ""; //Parameters 2
    private String mEmail = ""; //Parameters 3
    private String mMobile = ""; //Parameters 4
    private String mPassword = ""; //Parameters 5
    private Context context; //Reference Variable for Context

    /*
     * Necessary Variables
     * */
    public API_UserSignup(String name, String email, String mobile, String password, Context ctx) {
        this.mName = name;
        this.mEmail = email;
        this.mMobile = mobile;
        this.mPassword = password;
        this.context = ctx;
    }

    /*
     * Start the User Signup API
     * */
    public void Start() {
        mBase_URL = "http://api.reader-service.example/api/UserSignup?sName="+Uri.encode(mName)+"&sEmailId="+Uri.encode(mEmail)+"&sMobile="+Uri.encode(mMobile)+"&sPassword="+Uri.encode(mPassword)+"&sDevice=android"; //Initializing URL
        API_RequestHandler(mBase_URL); // Calling Request Handler
    }

    /*
     * Make Request Handler
     * */
    private void API_RequestHandler(String URL) {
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
                Log.d("NovelJunction","API-ERROR-MSG(USER_SIGNUP)");
            }
        });
        queue.add(stringRequest);
    }

    /*
    * Send Response to Data Handler
    * */
    private void API_DataHandler(JSONArray Response)
    {
        SignupActivity passdata = (SignupActivity)context;
        passdata.API_SignupAccess(Response); //Sending data to respective activity
    }
}
