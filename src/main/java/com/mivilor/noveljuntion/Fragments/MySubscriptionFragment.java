/*
 * Shows the signed-in user's subscribed books, read once from the local database when the view is
 * created. It reuses SubscriptionAdapter rows but rewires their download and read buttons to a
 * BookReader and hides their delete button. The user id is taken from the session in onCreate,
 * before onViewCreated uses it for the query. The list is not reloaded afterwards, so later
 * changes appear only when the view is recreated.
 */
package com.mivilor.noveljuntion.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilor.noveljuntion.Adapters.SubscriptionAdapter;
import com.mivilor.noveljuntion.BookReader;
import com.mivilor.noveljuntion.DataBase.DatabaseHelper;
import com.mivilor.noveljuntion.DividerItemDecoration;
import com.mivilor.noveljuntion.Models.BookDBModel;
import com.mivilor.noveljuntion.R;
import com.mivilor.noveljuntion.Reader.appVar;
import com.mivilor.noveljuntion.SessionManager;

import java.util.List;

/**
 * Second page of MyLibraryActivity: the user's subscribed books as stored in subscribedbooks.
 */
public class MySubscriptionFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView noBooksView;
    public String session_userid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so that it is set before onViewCreated queries the database with it.
        session_userid = new SessionManager(getActivity()).getUserDetails().get("userid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_my_subscription_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.sub_recyclerView);
        noBooksView = view.findViewById(R.id.sub_books_view);

        DatabaseHelper db = new DatabaseHelper(getActivity());
        List<BookDBModel> sub_book_list = db.getAllSubBooks(session_userid);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // SubscriptionAdapter's row actions call SubscriptionActivity; this page has none, so BookReader
        // (the same actions for any activity) serves them and the archive (delete) stays on that screen
        recyclerView.setAdapter(new SubscriptionAdapter(getActivity(), sub_book_list) {
            @Override
            public void onBindViewHolder(final MyViewHolder holder, int position) {
                // The base adapter binds the row first. The listeners set below then replace any
                // it attached to the same buttons, since a view keeps only one click listener.
                super.onBindViewHolder(holder, position);
                // The book id is captured on each bind, so a recycled holder's buttons act on the
                // book at its current position.
                final long bookId = sub_book_list.get(position).getBook_id();
                final BookReader reader = new BookReader(getActivity(), getActivity());
                holder.sub_book_download_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped row's holder goes into the shared
                        // appVar.selectedsubbook_holder before DownloadBook runs, so code reading
                        // that field sees this row.
                        appVar.selectedsubbook_holder = holder;
                        reader.DownloadBook(bookId);
                    }
                });
                holder.sub_book_read_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reader.readBook(bookId);
                    }
                });
                // Hidden on every bind, so a recycled row never shows a delete button that the
                // base adapter left visible.
                holder.sub_book_delete.setVisibility(View.GONE);
            }
        });
        // The empty-state text appears only when the query returned no rows; for example, zero
        // subscriptions show the text and two subscriptions hide it.
        noBooksView.setVisibility(sub_book_list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
