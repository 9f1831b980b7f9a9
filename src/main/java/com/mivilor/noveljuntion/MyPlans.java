/*
 * Shows the signed-in user's current subscription plan, or a message panel when there is none.
 * onCreate reads the user id from SessionManager, wires the close, subscribe and upgrade controls,
 * and starts API_MyPlan with this activity and that id. API_My_Plan_Details takes a JSON array of
 * plan records and, for each one, either fills the plan views through SetData or swaps to the
 * message container. The activity finishes itself whenever it pauses, so each visit builds it
 * anew.
 */
package com.mivilor.noveljuntion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.mivilor.noveljuntion.APIStack.API_MyPlan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class MyPlans extends AppCompatActivity {

    private ImageButton close;

    SessionManager session;
    String session_userid;

    private TextView plan_name,  plan_amount, plan_bamount, plan_val, plan_pd, sub_book, plan_id;

    MaterialButton upgrade;

    private Context context;

    RelativeLayout plan_con;
    RelativeLayout msg_con;

    String mStatus, mMsg, mPlanId, mPlanName, mPlanAmount, mPlanBenefits, mPlanVal, mPurchase_date, mExpiry_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plans);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        close = (ImageButton)findViewById(R.id.plan_header_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        context = this;

        session = new SessionManager(getApplicationContext());

        // Stores the login result in the shared GlobalVar.mLoginCheck, which other screens read;
        // this class never reads it back.
        GlobalVar.mLoginCheck = session.checkLogin();

        HashMap<String, String> user = session.getUserDetails();
        session_userid = user.get("userid");

        plan_name = (TextView)findViewById(R.id.plan_name);
        plan_amount = (TextView)findViewById(R.id.plan_amount);
        plan_bamount = (TextView)findViewById(R.id.plan_bamount);
        plan_val = (TextView)findViewById(R.id.plan_val);
        plan_pd = (TextView)findViewById(R.id.plan_date);
        plan_id = (TextView)findViewById(R.id.plan_id);

        sub_book = (TextView)findViewById(R.id.sub_book);
        sub_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() only schedules this activity's end, so startActivity below still runs;
                // the subscribe link and the upgrade button both reach PlanActivity the same way.
                finish();

                Intent intent = new Intent(getApplicationContext(), PlanActivity.class);
                startActivity(intent);
            }
        });

        plan_con = (RelativeLayout) findViewById(R.id.plan_con);
        msg_con = (RelativeLayout) findViewById(R.id.msg_con);

        // API_MyPlan receives this activity as its context and the id read above, which is null if
        // the session map has no "userid" entry.
        new API_MyPlan(context, session_userid).Start();

        upgrade = (MaterialButton)findViewById(R.id.upgrade);
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

                Intent intent = new Intent(getApplicationContext(), PlanActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Finishing on every pause means a user who leaves for another screen or app does not come
        // back here, and the plan is fetched again on the next launch.
        finish();
    }

    public void API_My_Plan_Details(JSONArray response){
        // Each element is handled on its own, so with several records the last one decides which
        // container stays visible: a "Yes" record followed by any other status ends with the
        // message panel shown.
        for (int i = 0; i<response.length(); i++){
            try{
                JSONObject obj = response.getJSONObject(i);

                mStatus = obj.getString("status");

                // Only the exact string "Yes" counts as an active plan; any other status,
                // including "yes", takes the message branch.
                if(mStatus.equals("Yes")){

                    mPlanId = obj.getString("PlanId");
                    mPlanName = obj.getString("PlanName");
                    mPlanAmount = obj.getString("Amount");
                    mPlanBenefits = obj.getString("BenefitAmount");
                    mPlanVal = obj.getString("validitydays");
                    mPurchase_date = obj.getString("effectivefrom");
                    mExpiry_date = obj.getString("expirydate");

                    // Visibility is switched only once the plan fields are read. If one of those
                    // keys is missing, neither container changes.
                    msg_con.setVisibility(View.GONE);
                    plan_con.setVisibility(View.VISIBLE);

                    SetData(mPlanId, mPlanName, mPlanAmount, mPlanBenefits, mPlanVal, mPurchase_date, mExpiry_date);
                }
                else{
                    plan_con.setVisibility(View.GONE);
                    msg_con.setVisibility(View.VISIBLE);

                    // The message is read after the containers are switched, so a record without
                    // "msg" still shows the message panel; the text is kept in mMsg and set on no
                    // view here.
                    mMsg = obj.getString("msg");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds fixed sentences, e.g. amount "199", ramount "500" and validitydays "30" give
     * "₹199/-", "Read books worth of ₹500." and "Valid upto 30 days.".
     */
    private void SetData(String planId, String planName, String amount, String ramount, String validitydays, String pd, String ed){

        plan_name.setText(planName);
        plan_amount.setText("₹"+amount+"/-");
        plan_bamount.setText("Read books worth of ₹"+ramount+".");
        plan_val.setText("Valid upto "+validitydays+" days.");
        plan_pd.setText("From "+pd+" to "+ed+".");
        plan_id.setText(planId);
    }
}
