package com.mivilor.noveljuntion.APIStack;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.mivilor.noveljuntion.CartActivity;

import org.json.JSONArray;

/*
 * View Cart Delete
 * */
public class API_ViewCartDelete {

    private String mBase_URL = ""; //Parameters 1
    private String mCartDetailId = ""; //Parameters 2
    private Context context; //Reference Variable for Context

    /*
     * Necessary Variables
     * */
    public API_ViewCartDelete(String cartDetailId, Context ctx) {
        this.mCartDetailId = cartDetailId;
        this.context = ctx;
    }

    /*
     * Start the View Cart Delete API
     * */
    public void Start() {
        mBase_URL = "http://api.reader-service.example/api/DeleteCartItem?sCartDetailId="+mCartDetailId+"&sDevice=Android"; //Initializing URL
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
                Log.d("NovelJunction","API-ERROR-MSG(VIEW_CART_DELETE)");
            }
        });
        queue.add(stringRequest);
    }

    /*
    * Send Response to Data Handler
    * */
    private void API_DataHandler(JSONArray Response)
    {
        CartActivity passdata = (CartActivity)context;
        passdata.API_DeleteCart(Response); //Sending data to respective activity
    }
}
