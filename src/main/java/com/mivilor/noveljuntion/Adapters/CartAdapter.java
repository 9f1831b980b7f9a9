/*
 * Shows the shopping cart in a RecyclerView, one inflated row per ViewCartModel, with title,
 * author, currency, price and the entry's detail id. Each bind loads the cover through Glide with
 * a rounded-corner transform and attaches a remove handler for that row. The handler starts
 * API_ViewCartDelete for the entry's detail id. When that call starts without throwing, it removes
 * the entry from the caller's list and notifies the adapter. One ProgressDialog, built in the
 * constructor, is shared by every row and shown around each delete call.
 */
package com.mivilor.noveljuntion.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivilor.noveljuntion.APIStack.API_ViewCartDelete;
import com.mivilor.noveljuntion.AlertDialogManager;
import com.mivilor.noveljuntion.GlobalVar;
import com.mivilor.noveljuntion.Models.ViewCartModel;
import com.mivilor.noveljuntion.R;
import com.mivilor.noveljuntion.RoundedCornersTransformation;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MyViewHolder> {

    /**
     * The caller's own list: the remove handler edits it in place, so the caller sees removals and
     * getItemCount follows them.
     */
    private List<ViewCartModel> cart_model;
    private Context context;
    RequestOptions options;
    /**
     * Overwritten on every bind, so it holds the detail id of the most recently bound row, not of
     * a tapped one.
     */
    public String cart_detail_id;
    /**
     * One dialog for all rows; being cancelable, the user can dismiss it while a delete call is
     * running.
     */
    ProgressDialog progress;
    AlertDialogManager alert = new AlertDialogManager();
    public CartAdapter(Context context, List<ViewCartModel> cart_model) {
        this.context = context;
        this.cart_model = cart_model;
        // The same drawable is used while the cover loads and when loading fails.
        options = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.image_load)
                .error(R.drawable.image_load);
        // The dialog is built from the constructor's context, so that context must be able to show
        // dialogs, such as an Activity.
        progress = new ProgressDialog(context);
        progress.setMax(100);
        progress.setMessage("Please wait....");
        progress.setCancelable(true);
    }

    /**
     * Looks up each row view once per inflated row, so binding only has to set values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView cart_book_title,cart_book_author,cart_currency,cart_price,cart_remove,cart_detail_id;
        public ImageView cart_book_cover;

        public MyViewHolder(View view) {
            super(view);
            cart_book_title = (TextView) view.findViewById(R.id.cart_book_title);
            cart_book_author = (TextView) view.findViewById(R.id.cart_book_author);
            cart_book_cover = (ImageView) view.findViewById(R.id.cart_book_cover);
            cart_price = (TextView) view.findViewById(R.id.cart_price);
            cart_currency = (TextView) view.findViewById(R.id.cart_currency);
            cart_remove = (TextView) view.findViewById(R.id.cart_remove);
            cart_detail_id = (TextView) view.findViewById(R.id.detail_id);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_row_activity, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The model is captured for the click handler, while the position is read again at click
        // time.
        final ViewCartModel cartModel = cart_model.get(position);

        cart_detail_id = cartModel.getCart_detailid();
        holder.cart_book_title.setText(cartModel.getCart_booktitle());
        holder.cart_book_author.setText(cartModel.getCart_bookauthur());
        holder.cart_currency.setText(cartModel.getCart_bookcurrency());
        // The price is a float printed by Float.toString, so 12.5f shows as "12.5" and 10f as
        // "10.0".
        holder.cart_price.setText(Float.toString(cartModel.getCart_bookprice()));
        holder.cart_detail_id.setText(cartModel.getCart_detailid());
        // Both option sets are applied in turn: the placeholder and error image first, then the
        // rounded-corner transform sized by GlobalVar's corner and margin values.
        Glide.with(context)
                .load(cart_model.get(position).getCart_bookimage())
                .apply(options)
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(context,GlobalVar.sCorner,GlobalVar.sMargin))).into(holder.cart_book_cover);
        // Each bind replaces the listener, so a recycled holder never keeps the handler of the row
        // it showed before.
        holder.cart_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the row's position now: a second quick tap, or rows not yet rebound after a removal
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // The dialog is shown before the call, so every exit path below must dismiss it.
                progress.show();

                try
                {
                    Log.d("NovelJunction", "CartAdapter - API_ViewCartDelete (CALL) - ENTER (TRY BLOCK)");
                    // The toast follows once Start() returns without throwing; whether the server
                    // has finished deleting by then depends on API_ViewCartDelete.
                    new API_ViewCartDelete(cartModel.getCart_detailid(), context).Start();
                    Toast.makeText(context,cartModel.getCart_booktitle() + " removed from cart.", android.widget.Toast.LENGTH_SHORT).show();

                }
                catch (Exception ex)
                {
                    // On any exception the dialog is dismissed and the handler returns early, so
                    // the row stays in the list.
                    Log.d("NovelJunction", "CartAdapter - API_ViewCartDelete (CALL) - ENTER (CATCH BLOCK)");
                    ex.printStackTrace();
                    progress.dismiss();
                    return;
                }

                progress.dismiss();
                // The row is removed locally only when the call was made. The range update
                // rebinds the rows after it, so their listeners pick up the shifted positions.
                cart_model.remove(position);
                notifyItemRemoved(position);
                // For example, with 5 rows and position 2 removed, the size becomes 4, and rows
                // from position 2 onward are rebound.
                notifyItemRangeChanged(position, cart_model.size());

            }
        });

    }

    @Override
    public int getItemCount() {
        // Follows the shared list, so it shrinks as soon as the remove handler deletes an entry.
        return cart_model.size();
    }

}
