/*
 * Lists the user's subscribed books, each row offering download or read, delete and an id label.
 * On each bind the local DatabaseHelper decides whether the book is already downloaded, picking
 * which of download or read shows, and an end date that has been reached hides both. Delete,
 * download and read all call methods on the hosting SubscriptionActivity, so the context must be
 * that activity. Download and read take the book id back from the row's sub_book_x text, which
 * bind fills in, and download first saves the row's holder in the static
 * appVar.selectedsubbook_holder.
 */
package com.mivilor.noveljuntion.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivilor.noveljuntion.AppStatus;
import com.mivilor.noveljuntion.DataBase.DatabaseHelper;
import com.mivilor.noveljuntion.GlobalVar;
import com.mivilor.noveljuntion.Models.BookDBModel;
import com.mivilor.noveljuntion.R;
import com.mivilor.noveljuntion.Reader.appVar;
import com.mivilor.noveljuntion.RoundedCornersTransformation;
import com.mivilor.noveljuntion.SubscriptionActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.MyViewHolder>
{
    private Context context;
    private List<BookDBModel> book_list;
    RequestOptions options;

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView book_title, book_author, id_2, uid_text, sub_book_x;
        public ImageView book_cover;
        public ImageButton sub_book_delete, sub_book_download_button, sub_book_read_button, restore;

        public MyViewHolder(View view)
        {
            super(view);
            book_title = view.findViewById(R.id.sub_book_title);
            book_author = view.findViewById(R.id.sub_book_author);
            book_cover = view.findViewById(R.id.sub_book_cover);
            // id_2 and sub_book_x both look up R.id.sub_book_x, so they are the same TextView and
            // both writes of the book id land in it.
            id_2 = view.findViewById(R.id.sub_book_x);
            sub_book_delete = view.findViewById(R.id.sub_book_delete);
            uid_text = view.findViewById(R.id.sub_uid);
            sub_book_download_button = view.findViewById(R.id.sub_book_download_button);
            sub_book_read_button = view.findViewById(R.id.sub_book_read_button);
            sub_book_x = view.findViewById(R.id.sub_book_x);
            restore = view.findViewById(R.id.sub_book_restore_button);
        }
    }

    /**
     * The list is kept by reference and read by position on every bind.
     */
    public SubscriptionAdapter(Context context, List<BookDBModel> book) {
        this.context = context;
        this.book_list = book;
        options = new RequestOptions().fitCenter().placeholder(R.drawable.image_load).error(R.drawable.image_load);
    }

    @Override
    public SubscriptionAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_row, parent, false);
        return new SubscriptionAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SubscriptionAdapter.MyViewHolder holder, final int position)
    {
        final BookDBModel books = book_list.get(position);
        holder.book_title.setText(books.getBook_title());
        holder.book_author.setText(books.getBook_author());
        String subscription_enddate = books.getSubscription_enddate();
        final int book_id = books.getBook_id();
        DatabaseHelper db = new DatabaseHelper(context);
        // Only the string "1" counts as downloaded; any other value shows the download button
        // instead of read.
        String bookComplete = db.GetSubBookDownloadStatus(book_id);
        if(bookComplete.equals("1"))
        {
            holder.sub_book_download_button.setVisibility(View.INVISIBLE);
            holder.sub_book_read_button.setVisibility(View.VISIBLE);
        }else
        {
            holder.sub_book_download_button.setVisibility(View.VISIBLE);
            holder.sub_book_read_button.setVisibility(View.INVISIBLE);
        }
        // The end date must be in MM/dd/yyyy form; it parses to the start of that day in the
        // device time zone.
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");
        Date Subendingdate;
        try
        {
            Subendingdate = sdf1.parse(subscription_enddate);
            Date currentdate = new Date();
            // Not before the end means the current moment is at or past it, so both buttons hide
            // from the very start of the end date. If parsing fails, only the stack trace is
            // printed and the buttons stay as the download status set them.
            if (!currentdate.before(Subendingdate))
            {
                holder.sub_book_download_button.setVisibility(View.INVISIBLE);
                holder.sub_book_read_button.setVisibility(View.INVISIBLE);
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // The book id stored as text here is what the download and read handlers read back.
        holder.id_2.setText(String.valueOf(book_id));
        Glide.with(context)
                .load(book_list.get(position).getBook_cover())
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(context, GlobalVar.sCorner, GlobalVar.sMargin)))
                .into(holder.book_cover);
        holder.uid_text.setText(books.getUid());
        // The tag keeps the position from this bind and is read only when Ok is pressed in the
        // dialog.
        holder.sub_book_delete.setTag(position);
        holder.sub_book_delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // setCancelable(false) means the dialog closes only through Ok or Cancel, not the
                // back key or an outside tap.
                new AlertDialog.Builder(context)
                        .setTitle("Warning")
                        .setMessage("Once subscribed book is deleted it cannot be restored. if you want to delete click ok!")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Deletion runs in three steps: deletebook with the tagged
                                // position, then SubDeleteBookMaster and DeleteFile with the book
                                // id; a context that is not a SubscriptionActivity throws
                                // ClassCastException here.
                                int position = (int) v.getTag();
                                ((SubscriptionActivity) context).deletebook(position);
                                ((SubscriptionActivity) context).SubDeleteBookMaster(books.getBook_id());
                                ((SubscriptionActivity) context).DeleteFile(books.getBook_id());
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        });
        holder.sub_book_x.setText(String.valueOf(books.getBook_id()));

        holder.book_cover.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

            }
        });

        holder.sub_book_download_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Downloads start only when AppStatus reports a connection; otherwise the offline
                // title and message from resources are shown.
                if (AppStatus.getInstance(context).isOnline())
                {
                    // The id TextView is searched for under the button's parent, so sub_book_x
                    // must sit inside that same parent in subscription_row.
                    View rl = (View) v.getParent();
                    // The holder is stored in a static field before DownloadBook runs, so it
                    // always holds the row tapped most recently.
                    appVar.selectedsubbook_holder = holder;
                    TextView idx = rl.findViewById(R.id.sub_book_x);
                    // The id text is parsed as a long; text that is not a number throws
                    // NumberFormatException.
                    String x = idx.getText().toString();
                    ((SubscriptionActivity)context).DownloadBook(Long.parseLong(x));

                } else {
                    GlobalVar.showMessage(context.getResources().getString(R.string.NetTitle), context.getResources().getString(R.string.NetMsg), context);
                }
            }
        });

        holder.sub_book_read_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                View rl = (View) v.getParent();
                TextView bookX_ID = rl.findViewById(R.id.sub_book_x);
                // The read handler parses the same id text as an int for ReadBook.
                int id = Integer.valueOf(bookX_ID.getText().toString());
                ((SubscriptionActivity) context).ReadBook(id);
            }
        });

        // Restore is hidden on this screen because it only applies to archived books.
        holder.restore.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount()
    {
        return book_list.size();
    }

}
