/*
 * Binds online catalogue entries to rows that show a cover, an optional "New" tag, the subtitle
 * above the author, and the current issue number. A tap on the cover passes the entry's id, image,
 * title, author, frequency, release number, description and subtitle to
 * GlobalVar.mOnlineBooks.ShowBookPopup. That static reference must therefore be set before any
 * cover is tapped.
 */
package com.mivilor.noveljuntion.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivilor.noveljuntion.GlobalVar;
import com.mivilor.noveljuntion.Models.OnlineBookModel;
import com.mivilor.noveljuntion.R;
import com.mivilor.noveljuntion.RoundedCornersTransformation;

import java.util.List;

public class OnlineBookAdapter extends RecyclerView.Adapter<OnlineBookAdapter.MyViewHolder> {

    /**
     * The caller's list; rows read it by position and getItemCount returns its size.
     */
    private List<OnlineBookModel> bookModels;
    private Context context;
    RequestOptions options;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView author,Issueno;
        AppCompatImageView cover,new_tag;

        public MyViewHolder(View view) {
            super(view);
            cover = (AppCompatImageView) view.findViewById(R.id.bookimage);
            new_tag = (AppCompatImageView) view.findViewById(R.id.new_tag);
            author = (AppCompatTextView) view.findViewById(R.id.author_name);
            Issueno = (AppCompatTextView) view.findViewById(R.id.book_issue_no);
        }
    }


    public OnlineBookAdapter(Context context, List<OnlineBookModel> bookModels) {
        this.context = context;
        this.bookModels = bookModels;
        options = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.image_load)
                .error(R.drawable.image_load);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.onlinebookitem, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final OnlineBookModel model = bookModels.get(position);

        // The tag shows only for an exact, case-sensitive "New". Otherwise it is GONE and takes no
        // space. Setting both states matters because holders are recycled.
        if (model.getOnlineHighlight().equals("New")) {
            holder.new_tag.setVisibility(View.VISIBLE);
        }else {
            holder.new_tag.setVisibility(View.GONE);
        }

        Glide.with(context)
                .load(bookModels.get(position).getOnlineImage())
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(context,GlobalVar.sCorner,GlobalVar.sMargin))).into(holder.cover);
        // The subtitle and the author name share one view, on two lines.
        holder.author.setText(model.getOnlineSubTitle() + "\n" + model.getOnlineAuthorName());
        // For release number 12 this shows "Issue No: 12".
        final String IssueNo  = "Issue No: " +model.getOnlineCurrentReleaseNo();
        holder.Issueno.setText(IssueNo);

        // The listener captures this bind's model, and each rebind replaces it, so a recycled
        // holder opens the popup for the entry it now shows.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalVar.mOnlineBooks.ShowBookPopup(model.getOnlineID(), model.getOnlineImage(), model.getOnlineTitle(),model.getOnlineAuthorName(),model.getOnlineFrequency(),
                        model.getOnlineCurrentReleaseNo(),model.getOnlineDescription(),model.getOnlineSubTitle());
            }
        });


    }

    @Override
    public int getItemCount() {
        // Size of the caller's list, read each time RecyclerView asks.
        return bookModels.size();
    }
}
