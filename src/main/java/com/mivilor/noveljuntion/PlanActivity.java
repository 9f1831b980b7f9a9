/*
 * Shows the subscription plans. onCreate sets up the toolbar and back icon, then requests plans
 * through API_GetPlan. The reply reaches API_Plan_Details, which builds one PlanModel per element
 * and binds a new PlanAdapter to the ListView. plans is replaced on each reply, so the list shows
 * only the latest response.
 */
package com.mivilor.noveljuntion;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivilor.noveljuntion.APIStack.API_GetPlan;
import com.mivilor.noveljuntion.Adapters.PlanAdapter;
import com.mivilor.noveljuntion.Models.PlanModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the plans from API_GetPlan. Tapping a plan (PlanAdapter) opens its payment page.
 */
public class PlanActivity extends AppCompatActivity {

    Toolbar plan_toolbar;
    TextView plan_toolbar_text;
    ImageButton mBack_icon;
    ListView planlist;
    ArrayList<PlanModel> plans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        plan_toolbar = findViewById(R.id.plan_toolbar);
        plan_toolbar_text = findViewById(R.id.plan_toolbar_text);
        // The title and action bar are set only when both views exist in the layout.
        if (plan_toolbar_text != null && plan_toolbar != null) {
            plan_toolbar_text.setText("Plans");
            setSupportActionBar(plan_toolbar);
        }

        mBack_icon = findViewById(R.id.plan_back_icon);
        mBack_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon acts like the system back button.
                onBackPressed();
            }
        });

        planlist = findViewById(R.id.planlist);
        // The list is bound when the response arrives.
        new API_GetPlan(this).Start();
    }

    /**
     * Each element becomes one plan row; an element missing a key is skipped.
     */
    public void API_Plan_Details(JSONArray response) {
        // A new list on each reply, so earlier plans are not kept.
        plans = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject plan = response.getJSONObject(i);
                // Every field is read with getString, which also turns JSON numbers into text; for
                // example, validitydays 30 becomes "30".
                plans.add(new PlanModel(plan.getString("PlanId"), plan.getString("PlanName"), plan.getString("Amount"),
                        plan.getString("BenefitAmount"), plan.getString("validitydays")));
            } catch (JSONException e) {
                // A bad element is logged and skipped, and the rest still bind.
                Log.d("NovelJunction", "API_Plan_Details - CATCH BLOCK");
                e.printStackTrace();
            }
        }
        // The adapter gets the rows and this activity; the adapter handles taps on a plan.
        planlist.setAdapter(new PlanAdapter(plans, this));
    }
}
