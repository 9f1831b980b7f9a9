package com.mivilor.noveljuntion.APIStack;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.mivilor.noveljuntion.LoginActivity;

import org.json.JSONArray;

/*
 * User Login
 * */
public class API_UserLogin {

    private String mBase_URL = ""; //Parameters 1
    private String mUserName = ""; //Parameters 2
    private String mPassword = ""; //Parameters 3
    private Context context; //Reference Variable for Context

    /*
     * Necessary Variables
     * */
    public API_UserLogin(String username, String password, Context ctx) {
        this.mUserName = username;
        this.mPassword = password;
        this.context = ctx;
    }

    /*
     * Start the User Login API
     * */
    public void Start() {
        mBase_URL = "http://api.reader-service.example/api/UserLogin?sUserId="+Uri.encode(mUserName)+"&sPassword="+Uri.encode(mPassword)+"&sDevice=android"; //Initializing URL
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
                Log.d("NovelJunction","API-ERROR-MSG(USER_LOGIN)");
            }
        });
        queue.add(stringRequest);
    }

    /*
    * Send Response to Data Handler
    * */
    private void API_DataHandler(JSONArray Response)
    {
        LoginActivity passdata = (LoginActivity)context;
        passdata.API_LoginAccess(Response); //Sending data to respective activity
    }
}
