/*
 * Shows subscription plans in a list, one plan_list row per PlanModel, and opens CustomWebview
 * when a plan's card is tapped. getView reuses recycled rows through a ViewHolder kept in the
 * row's tag, fills the texts, picks a card background by position and tags the card with its
 * position. onClick reads that tag back to find the plan, writes its id into the static
 * GlobalVar.GetPlanID and only then starts the activity.
 */
package com.mivilor.noveljuntion.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivilor.noveljuntion.CustomWebview;
import com.mivilor.noveljuntion.GlobalVar;
import com.mivilor.noveljuntion.Models.PlanModel;
import com.mivilor.noveljuntion.R;

import java.util.ArrayList;

/**
 * One adapter instance is also the click listener for every row's card, so onClick must work out
 * which plan was tapped from the clicked view's tag.
 */
public class PlanAdapter extends ArrayAdapter<PlanModel> implements View.OnClickListener
{

    private ArrayList<PlanModel> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder
    {
        RelativeLayout plan;
        TextView planid;
        TextView planname;
        TextView planamount;
        TextView planbenefit;
        TextView planval;
    }

    /**
     * The same list goes to the ArrayAdapter superclass, so getItem(position) reads straight from
     * it.
     */
    public PlanAdapter(ArrayList<PlanModel> data, Context context)
    {
        super(context, R.layout.plan_list, data);
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public void onClick(View v)
    {
        // This is the Integer position set on the card in getView; the ViewHolder tag sits on the
        // row view itself, a different view, so the two tags do not clash.
        int position = (Integer) v.getTag();
        PlanModel dataModel = getItem(position);
        switch (v.getId())
        {
            case R.id.plan1:
                GlobalVar.GetPlanID = dataModel.getmID();
                Intent browserIntent = new Intent(mContext, CustomWebview.class);
                // NEW_TASK lets the activity start from a context that may not be an Activity;
                // CLEAR_TOP closes activities above an existing CustomWebview instead of stacking
                // another one.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(browserIntent);
                break;
        }
    }

    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PlanModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // Inflating and looking up the child views happens only for a new row; a recycled row
        // brings its cached holder.
        if (convertView == null)
        {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.plan_list, parent, false);

            viewHolder.plan = (RelativeLayout) convertView.findViewById(R.id.plan1);
            viewHolder.planid = (TextView) convertView.findViewById(R.id.a_plan_id);
            viewHolder.planname = (TextView) convertView.findViewById(R.id.a_title);
            viewHolder.planamount = (TextView) convertView.findViewById(R.id.a_amount);
            viewHolder.planbenefit = (TextView) convertView.findViewById(R.id.a_benefits);
            viewHolder.planval = (TextView) convertView.findViewById(R.id.a_validity);
            result = convertView;

            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        viewHolder.planid.setText(dataModel.getmID());
        viewHolder.planname.setText(dataModel.getmName());
        // For an amount of 199 this shows "₹199/-", and a validity of 30 shows "30 Days".
        viewHolder.planamount.setText("\u20B9" + dataModel.getmAmount() + "/-");
        viewHolder.planbenefit.setText("Read books worth of \u20B9" + dataModel.getmBenefits() + ".");
        viewHolder.planval.setText(dataModel.getmVal() + " Days");
        // The first two plans get their own card shapes and every later row gets planc, so with
        // five plans rows 2 to 4 share it. Each branch sets a background, so a recycled row never
        // keeps an earlier row's one.
        if(position ==0)
        {
            viewHolder.plan.setBackgroundResource(R.drawable.plana_circle);
        }else if (position ==1)
        {
            viewHolder.plan.setBackgroundResource(R.drawable.planb_circle);
        }else
        {
            viewHolder.plan.setBackgroundResource(R.drawable.planc_circle);
        }

        // The listener and position tag are set on every bind, so a recycled card reports the plan
        // it now shows.
        viewHolder.plan.setOnClickListener(this);
        viewHolder.plan.setTag(position);

        // Return the completed view to render on screen
        return result;
    }
}
