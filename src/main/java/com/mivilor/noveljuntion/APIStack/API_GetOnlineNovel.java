/*
 * Fetches one issue of a serial novel for a user and passes the JSON array it returns to the
 * WebBook activity. The serial number, issue number and user ID are fixed in the constructor, then
 * Start turns them into the GET address. A single-use Volley queue sends the request; a reply is
 * passed to WebBook.API_GetNovelData, and a failure is logged and reported through
 * GlobalVar.showMessage.
 */
package com.mivilor.noveljuntion.APIStack;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.mivilor.noveljuntion.GlobalVar;
import com.mivilor.noveljuntion.R;
import com.mivilor.noveljuntion.WebBook;

import org.json.JSONArray;

public class API_GetOnlineNovel {
    private String mBase_URL = ""; //Parameters 1
    private Context context; //Reference Variable for Context
    /**
     * Sent as decimal text in the query, for example SerialId=12 and IssueNumber=3.
     */
    private int serialID,issueID; //Parameters 2&3
    private String userID;

    /*
    * Necessary Variables
    * */
    public API_GetOnlineNovel(Context ctx,int serial,int issue,String user) {
        this.context = ctx;
        this.serialID = serial;
        this.issueID = issue;
        this.userID = user;
    }

    /*
    * Start the Online Novel API
    * */
    public void Start() {
        // String.valueOf gives the plain decimal form, so a serial of 12 and an issue of 3 put
        // SerialId=12&IssueNumber=3 into the address.
        mBase_URL = "http://api.reader-service.example/api/NovelIssueBySerial?SerialId="+String.valueOf(serialID)+"&IssueNumber="+String.valueOf(issueID)+"&sUserId="+userID+"&sDevice=Android"; //Initializing URL
        API_RequestHandler(mBase_URL); // Calling Request Handler
    }

    /*
    * Make Request Handler
    * */
    private void API_RequestHandler(String URL) {
        // Each call makes and starts a new queue, and both callbacks stop it after the one
        // request.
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
                // Title and message come from the context's string resources, so the context must
                // still be valid when the error arrives.
                GlobalVar.showMessage(context.getString(R.string.NetTitle), context.getString(R.string.NetMsg), context);
            }
        });
        queue.add(stringRequest);
    }

    /*
    * Send Response to Data Handler
    * */
    private void API_DataHandler(JSONArray Response)
    {
        // The context must be a WebBook instance, or this cast throws ClassCastException.
        WebBook passdata = (WebBook)context;
        passdata.API_GetNovelData(Response); //Sending data to respective activity
    }
}
