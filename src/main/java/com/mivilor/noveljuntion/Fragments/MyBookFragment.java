/*
 * Shows the user's library books in a RecyclerView twenty at a time, with a swipe-refresh layout
 * that pages backward when pulled from the top and forward otherwise. BindBookInListView reloads
 * every book from DatabaseHelper, takes the current page through GetCurrentPageBooks and installs
 * a fresh adapter; PreBooks and NextBooks move currentPageIndex before rebinding. The db field is
 * only created inside BindBookInListView, so that bind must run before Slider_title,
 * toggleEmptyBooks and the config insert. Tapping the archive button or the slider opens
 * LibraryArchivedBooks and finishes the host activity.
 */
package com.mivilor.noveljuntion.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilor.noveljuntion.Adapters.LibraryBookAdapter;
import com.mivilor.noveljuntion.DataBase.DatabaseHelper;
import com.mivilor.noveljuntion.DividerItemDecoration;
import com.mivilor.noveljuntion.GlobalVar;
import com.mivilor.noveljuntion.LibraryArchivedBooks;
import com.mivilor.noveljuntion.Models.BookDBModel;
import com.mivilor.noveljuntion.R;
import com.mivilor.noveljuntion.Reader.appVar;
import com.mivilor.noveljuntion.RecyclerTouchListener;
import com.mivilor.noveljuntion.SessionManager;
import com.mivilor.noveljuntion.SwipeRefresh.SwipyRefreshLayout;
import com.mivilor.noveljuntion.SwipeRefresh.SwipyRefreshLayoutDirection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class

/*Description: Display all the books of a user
 *             Include swipe refresh to switch-between pages of 20 books
 * */      MyBookFragment extends Fragment {

    private SharedPreferences permissionStatus;
    ProgressDialog progress;
    private Context context;
    private View booksCollection;
    private TextView noBooksView,bookTotal,slider_title;
    private ImageButton i_up;
    private RelativeLayout relativeLayout,slider;
    private RecyclerView recyclerView;
    private SwipyRefreshLayout swipe_book;
    private View noBook;
    /**
     * Created in BindBookInListView, so it stays null until the first bind; Slider_title,
     * toggleEmptyBooks and the config insert all depend on that order.
     */
    private DatabaseHelper db;
    /**
     * After each bind this holds every book from getAllBooks, not just the visible page; NextBooks
     * derives its upper page bound from its size.
     */
    private List<BookDBModel> book_list = new ArrayList<>();
    /**
     * Rebuilt by Slider_title from the user's archived books; only its size is shown, in the
     * slider title.
     */
    public List<BookDBModel> archive_list = new ArrayList<>();
    private LibraryBookAdapter mAdapter;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    private boolean sentToSettings = false;
    SessionManager session;
    public String session_userid;
    int loginCheck = 2; // Loging Condition of User
    int pStatus = 0; // Progress Status
    private Handler handler = new Handler();
    ArrayList<String> fileList;
    /**
     * One-based: page n covers list positions (n-1)*20 through n*20-1.
     */
    int currentPageIndex = 1; // Current page
    Button refresh_Button;
    long SelectedBookId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progress=new ProgressDialog(getActivity());
        progress.setMessage("Please wait....");
        progress.setCancelable(true);
        this.context = getActivity(); // User id fetching begins

        session = new SessionManager(getActivity());
        // User id fetching
        loginCheck = session.checkLogin();
        // This user id keys the archive query, the book count in toggleEmptyBooks and the stored
        // config value.
        session_userid = session.getUserDetails().get("userid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_my_book_fragment, container, false);
        return view;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Both this button and the slider below open LibraryArchivedBooks and finish the host
        // activity, so the activity is not left behind underneath.
        i_up = (ImageButton)view.findViewById(R.id.i_up); // link
        i_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LibraryArchivedBooks.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        slider = (RelativeLayout) view.findViewById(R.id.slider); // link
        slider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LibraryArchivedBooks.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        relativeLayout = (RelativeLayout) view.findViewById(R.id.library_layout); // link
        recyclerView = (RecyclerView) view.findViewById(R.id.libraray_recyclerView); // link
        noBooksView = (TextView) view.findViewById(R.id.empty_books_view); // link
        bookTotal = (TextView) view.findViewById(R.id.total_books_avail); // link
        noBook = (View) view.findViewById(R.id.no_books);  // link
        booksCollection = (View) view.findViewById(R.id.books_colledtion); // link

        swipe_book = (SwipyRefreshLayout) view.findViewById(R.id.swipe_b); // link
        // set icon for the swipe_book refresher
        try {

            // Reaches the layout's private mCircleView by reflection to swap its spinner image; if
            // the field is missing or inaccessible the trace is printed and the default image
            // stays.
            Field f = swipe_book.getClass().getDeclaredField("mCircleView");
            f.setAccessible(true);
            ImageView img = (ImageView)f.get(swipe_book);
            img.setImageResource(R.drawable.ic_refreshswipe);
        }
        catch(NoSuchFieldException ce){ ce.printStackTrace();}
        catch(IllegalAccessException ie){ ie.printStackTrace();}

        // Must run before Slider_title and the config insert below, because it is what creates db.
        BindBookInListView();
        // row click listener
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

            }
            // Long press as a click listener

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        /*
         *
         * Below is swipe refresh for Pre/Next Books
         *
         * */
        swipe_book.setDirection(SwipyRefreshLayoutDirection.BOTH);
        swipe_book.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        swipe_book.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // With direction BOTH, a pull from the top goes back one page and any other
                // direction goes forward one page.
                if (direction == SwipyRefreshLayoutDirection.TOP)
                {
                    PreBooks();
                    // The rebind runs synchronously, so the spinner can be stopped immediately
                    // after it.
                    swipe_book.setRefreshing(false);
                }
                else
                {
                    NextBooks();
                    swipe_book.setRefreshing(false);
                }
            }
        });

        // Slider title
        slider_title = (TextView) view.findViewById(R.id.slider_title); // link
        Slider_title();

        // Allow network and disk access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Stores the navigation-mode config value 2 for this user each time the view is created;
        // any failure is swallowed.
        try {db.InsertConfig(session_userid, GlobalVar.CONFIG_KEY_NAVIGATION_MODE , 2);}catch (Exception ex){ex.getMessage();}

    }

    public void Slider_title(){
        try
        {
            // Both lists are rebuilt from scratch so repeated calls don't accumulate entries; a
            // database exception is swallowed and the earlier texts remain.
            archive_list = new ArrayList<>();

            book_list=new ArrayList<>();
            book_list.addAll(db.getAllBooks());
            archive_list.addAll(db.getAllArchiveBooks(session_userid));
            slider_title.setText("Archived Books ("+ archive_list.size() +")");
            bookTotal.setText(String.valueOf(book_list.size()) + " Books found");
        }catch (Exception ex){
            ex.getMessage();}
    }

    private void PreBooks(){
        // Does nothing on page 1, so paging back never goes below the first page.
        if (currentPageIndex>1){
            currentPageIndex--;
            book_list.clear();
            BindBookInListView();
        }
    }

    private void NextBooks(){
        // The upper bound is size/20 rounded up. For example, 45 books give (45+19)/20 = 3, so paging
        // forward stops at page 3.
        if (currentPageIndex<(book_list.size()+19)/20){
            currentPageIndex++;
            book_list.clear();
            BindBookInListView();
        }
    }

    /**
     * Returns up to 20 entries of the given list for currentPageIndex. For example, with 45 books
     * on page 3 the loop starts at 40, breaks at 45 and returns 5 books; a page beyond the end
     * returns an empty list.
     */
    public  List<BookDBModel> GetCurrentPageBooks(List<BookDBModel> book_list){
        List<BookDBModel> tempLocalAlbum = new ArrayList<BookDBModel>();
        for (int i = (currentPageIndex - 1) * 20; i < (currentPageIndex * 20) ; i++) {
            if (i >= book_list.size())
                break;
            tempLocalAlbum.add(book_list.get(i));
        }
        return tempLocalAlbum;
    }

    public void  BindBookInListView(){
        // Reloads all books on every call, so database changes appear on the next page change; a
        // failed query leaves the list empty and no rows are shown.
        book_list=new ArrayList<>();
        db = new DatabaseHelper(getActivity());
        try {
            book_list.addAll(db.getAllBooks());
        }catch (Exception ex){
            ex.getMessage();}

        List<BookDBModel> book_l = GetCurrentPageBooks(book_list);

        // A new adapter holding only the current page replaces the previous one on every bind.
        mAdapter = new LibraryBookAdapter(getActivity(),book_l,appVar.LIBRARY_OWNED_BOOKS);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // One divider only: this runs again on every page change.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter);
        // The total counts every loaded book, not only those on the visible page.
        bookTotal.setText(String.valueOf(book_list.size()) + " Books found");
        toggleEmptyBooks();
    }

    /**
     * Toggling list and empty books view
     */

    private void toggleEmptyBooks() {
        // Visibility follows the per-user count from the database rather than the size of the list
        // loaded in BindBookInListView.
        if (db.getBookCount(session_userid) > 0) {
            noBook.setVisibility(View.GONE);
            booksCollection.setVisibility(View.VISIBLE);
        } else {
            noBook.setVisibility(View.VISIBLE);
            booksCollection.setVisibility(View.GONE);
        }
    }


}
