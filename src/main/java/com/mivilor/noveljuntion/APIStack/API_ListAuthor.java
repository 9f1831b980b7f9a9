package com.mivilor.noveljuntion.APIStack;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.mivilor.noveljuntion.MainActivity;

import org.json.JSONArray;

public class API_ListAuthor {

    private String mBase_URL = ""; //Parameters 1
    private String userid;
    private Context context; //Reference Variable for Context

    /*
     * Necessary Variables
     * */
    public API_ListAuthor(Context ctx,String userid) {
        this.context = ctx;
        this.userid = userid;
    }

    /*
     * Start the Author List API
     * */
    public void Start() {
        mBase_URL = "http://api.reader-service.example/api/BooktsAuthorsCount?sUserId="+userid+"&sDevice=Android"; //Initializing URL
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
                Log.d("NovelJunction", "API-ERROR-MSG(SUBSCRIPTION_CHECK)");
            }
        });
        queue.add(stringRequest);
    }

    /*
     * Send Response to Data Handler
     * */
    private void API_DataHandler(JSONArray Response)
    {
        MainActivity passdata = (MainActivity)context;
        passdata.API_AuthorList(Response); //Sending data to respective activity
    }
}
