package com.mivilor.noveljuntion.APIStack;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.mivilor.noveljuntion.SubscriptionActivity;

import org.json.JSONArray;

/*
 * Archived Subscription Book List
 * */
public class API_SubArchivedBooks {

    private String mBase_URL = ""; //Parameters 1
    private String mUser_ID; //Parameters 2
    public Context context; //Reference Variable for Context

    /*
     * Necessary Variables
     * */
    public API_SubArchivedBooks(String uid, Context ctx) {
        this.mUser_ID = uid;
        this.context = ctx;
    }

    /*
     * Start the Archived Subscription Book List API
     * */
    public void Start() {
        mBase_URL = "http://api.reader-service.example/api/ArchivedSubscribedBookList?sUserId="+mUser_ID+"&sDevice=Android"; //Initializing URL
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
                Log.d("NovelJunction","API-ERROR-MSG(SUBSCRIPTION_ARCHIVED_BOOK_LIST)");
            }
        });
        queue.add(stringRequest);
    }

    /*
     * Send Response to Data Handler
     * */
    private void API_DataHandler(JSONArray Response)
    {
        SubscriptionActivity passdata = (SubscriptionActivity)context;
        passdata.API_Subscription_Archived_BookList(Response); //Sending data to respective activity
    }
}
