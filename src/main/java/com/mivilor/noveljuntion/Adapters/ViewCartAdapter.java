/*
 * Shows cart entries in a RecyclerView: each viewcart_row_activity row gets title, author,
 * currency and price from a ViewCartModel, plus a cover loaded with Glide. The adapter keeps the
 * list the caller passed and reads it by position on each bind; it sets no click handlers.
 */
package com.mivilor.noveljuntion.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivilor.noveljuntion.GlobalVar;
import com.mivilor.noveljuntion.Models.ViewCartModel;
import com.mivilor.noveljuntion.R;
import com.mivilor.noveljuntion.RoundedCornersTransformation;

import java.util.List;

public class ViewCartAdapter extends RecyclerView.Adapter<ViewCartAdapter.MyViewHolder>
{
    private Context context;
    private List<ViewCartModel> cart_model;
    int price_total = 0;
    RequestOptions options;

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView cart_book_title, cart_book_author,  cart_price, cart_currency, cart_total;
        public ImageView cart_book_cover;

        public MyViewHolder(View view)
        {
            super(view);
            cart_book_title = view.findViewById(R.id.cart_book_title);
            cart_book_author = view.findViewById(R.id.cart_book_author);
            cart_book_cover = view.findViewById(R.id.cart_book_cover);
            cart_price = view.findViewById(R.id.cart_price);
            cart_currency = view.findViewById(R.id.cart_currency);
            cart_total = view.findViewById(R.id.book_total);
        }
    }

    /**
     * The cart list is stored by reference, so getItemCount and every bind follow any later
     * changes the caller makes to it.
     */
    public ViewCartAdapter(Context context, List<ViewCartModel> cart) {
        this.context = context;
        this.cart_model = cart;
        // Built once and shared by every row: covers scale to fit and show image_load while
        // loading or when loading fails.
        options = new RequestOptions().fitCenter().placeholder(R.drawable.image_load).error(R.drawable.image_load);
    }

    @Override
    public ViewCartAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewcart_row_activity, parent, false);
        return new ViewCartAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewCartAdapter.MyViewHolder holder, int position)
    {
        ViewCartModel viewcart = cart_model.get(position);
        holder.cart_book_title.setText(viewcart.getCart_booktitle());
        holder.cart_book_author.setText(viewcart.getCart_bookauthur());
        holder.cart_currency.setText(viewcart.getCart_bookcurrency());
        // Float.toString prints the price as a float, so 199 shows "199.0" and 12.5 shows "12.5";
        // the currency is shown in its own view.
        holder.cart_price.setText(Float.toString(viewcart.getCart_bookprice()));
        // The shared options come first for the placeholder and error image, then the second apply
        // adds the rounded-corner transform sized by GlobalVar.sCorner and GlobalVar.sMargin.
        Glide.with(context)
                .load(cart_model.get(position).getCart_bookimage())
                .apply(options)
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(context, GlobalVar.sCorner, GlobalVar.sMargin)))
                .into(holder.cart_book_cover);
    }

    @Override
    public int getItemCount()
    {
        return cart_model.size();
    }
}
