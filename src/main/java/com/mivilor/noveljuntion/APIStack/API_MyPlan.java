package com.mivilor.noveljuntion.APIStack;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.mivilor.noveljuntion.MyPlans;

import org.json.JSONArray;

/*
 * API_MyPlan
 * */
public class API_MyPlan {
    private String mBase_URL = ""; //Parameters 1
    private Context context; //Reference Variable for Context
    private String user_id;

    /*
     * Necessary Variables
     * */
    public API_MyPlan(Context ctx,String uid) {
        this.context = ctx;
        this.user_id = uid;
    }

    /*
     * Start the My Plan Details API
     * */
    public void Start() {
        mBase_URL = "http://api.reader-service.example/api/GetMyPlanDetails?sUserId="+user_id+"&sDevice=android"; //Initializing URL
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
                Log.d("NovelJunction","API-ERROR-MSG(SUBSCRIPTION_CHECK)");
            }
        });
        queue.add(stringRequest);
    }

    /*
    * Send Response to Data Handler
    * */
    private void API_DataHandler(JSONArray Response)
    {
        MyPlans passdata = (MyPlans)context;
        passdata.API_My_Plan_Details(Response); //Sending data to respective activity
    }
}
