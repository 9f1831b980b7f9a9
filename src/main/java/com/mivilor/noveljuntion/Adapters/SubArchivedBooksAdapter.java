/*
 * Lists archived subscription books in a RecyclerView, reusing the subscription_row layout with
 * its delete, download and read buttons hidden so only restore is usable. Each bind reads the
 * signed-in user's id from SessionManager into a field that the restore handler later uses. A
 * restore tap calls callRestore on the activity held in the static appVar.subarchivedActivity,
 * drops the row from the list with matching notify calls, and then marks the book restored through
 * DatabaseHelper. The list is the caller's own object, so removals made here change it too.
 */
package com.mivilor.noveljuntion.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivilor.noveljuntion.AlertDialogManager;
import com.mivilor.noveljuntion.DataBase.DatabaseHelper;
import com.mivilor.noveljuntion.Models.SubArchivedModel;
import com.mivilor.noveljuntion.R;
import com.mivilor.noveljuntion.Reader.appVar;
import com.mivilor.noveljuntion.SessionManager;

import java.util.HashMap;
import java.util.List;

public class SubArchivedBooksAdapter extends RecyclerView.Adapter<SubArchivedBooksAdapter.MyViewHolder>
{
    private Context context;
    private List<SubArchivedModel> archived_model;
    RequestOptions options;
    AlertDialogManager alert = new AlertDialogManager();
    String user_id;
    SessionManager session;

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView book_title, book_author;
        public ImageView book_cover;
        public ImageButton sub_book_delete, sub_book_download_button, sub_book_read_button, restore;

        public MyViewHolder(View view)
        {
            super(view);
            book_title = view.findViewById(R.id.sub_book_title);
            book_author = view.findViewById(R.id.sub_book_author);
            book_cover = view.findViewById(R.id.sub_book_cover);
            sub_book_delete = view.findViewById(R.id.sub_book_delete);
            sub_book_download_button = view.findViewById(R.id.sub_book_download_button);
            sub_book_read_button = view.findViewById(R.id.sub_book_read_button);
            restore = view.findViewById(R.id.sub_book_restore_button);
        }
    }

    /**
     * The list is stored by reference; restore removes entries from this same object.
     */
    public SubArchivedBooksAdapter(Context context, List<SubArchivedModel> archived_model)
    {
        this.context = context;
        this.archived_model = archived_model;
        options = new RequestOptions().fitCenter().placeholder(R.drawable.image_load).error(R.drawable.image_load);
    }

    @Override
    public SubArchivedBooksAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_row, parent, false);
        return new SubArchivedBooksAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SubArchivedBooksAdapter.MyViewHolder holder, final int position)
    {
        // The user id is read again on each bind into a field shared by all rows, so it holds the
        // value from the latest bind.
        session = new SessionManager(context);
        HashMap<String, String> user = session.getUserDetails();
        user_id = user.get("userid");

        final SubArchivedModel archived = archived_model.get(position);
        holder.book_title.setText(archived.getSubTitle());
        holder.book_author.setText(archived.getSubAuthor());
        Glide.with(context)
                .load(archived_model.get(position).getSubCoverImage())
                .into(holder.book_cover);
        // These buttons are hidden on every bind, so a recycled row can never show them here.
        holder.sub_book_delete.setVisibility(View.GONE);
        holder.sub_book_download_button.setVisibility(View.GONE);
        holder.sub_book_read_button.setVisibility(View.GONE);

        holder.restore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // the row's position now: a second quick tap, or rows not yet rebound after a removal
                int position = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed or not yet laid out; ignoring the tap
                // keeps remove() from getting -1.
                if (position == RecyclerView.NO_POSITION) return;
                DatabaseHelper db = new DatabaseHelper(context);
                // The activity call gets the user and product id before the row leaves the list.
                appVar.subarchivedActivity.callRestore(user_id, archived.getProductId());
                // position is read when the row is tapped. After the removal, later rows
                // shift down, and the range change rebinds them so their listeners capture the new
                // positions.
                archived_model.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, archived_model.size());
                // The product id must be numeric text, as Long.parseLong throws
                // NumberFormatException otherwise, and by then the row is already gone from the
                // list.
                db.SubRestore(Long.parseLong(archived.getProductId()));
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return archived_model.size();
    }
}
