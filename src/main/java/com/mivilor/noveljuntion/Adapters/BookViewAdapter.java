/*
 * Binds a list of BookViewModel entries into RecyclerView rows, all inflated from one layout; each
 * row shows either a book card or, instead, a WebView that loads the entry's image URL. On book
 * cards, the entry's status letter and flag letter together decide which action labels are
 * visible. The click listeners open the login, library, cart or product-info screens, or start an
 * add-to-cart request. Add and remove requests go to a server through Volley, and their JSON
 * replies update the main activity's cart count and the views of the last clicked row. The click
 * handlers record that row in the shared fields cHolder and selectedView, so these must be set
 * before a request is sent, because the reply reads them back.
 */
package com.mivilor.noveljuntion.Adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.request.RequestOptions;
import com.mivilor.noveljuntion.APIStack.API_GetSubscriptionConsumed;
import com.mivilor.noveljuntion.APIStack.API_SubscriptionCheck;
import com.mivilor.noveljuntion.AlertDialogManager;
import com.mivilor.noveljuntion.CartActivity;
import com.mivilor.noveljuntion.CustomVolleyRequest;
import com.mivilor.noveljuntion.GlobalVar;
import com.mivilor.noveljuntion.Interfaces.AddorRemoveCallbacks;
import com.mivilor.noveljuntion.LoginActivity;
import com.mivilor.noveljuntion.MainActivity;
import com.mivilor.noveljuntion.Models.BookViewModel;
import com.mivilor.noveljuntion.Models.DeleteCartModel;
import com.mivilor.noveljuntion.MyBookTabActivity;
import com.mivilor.noveljuntion.OnlineBooks;
import com.mivilor.noveljuntion.R;
import com.mivilor.noveljuntion.Reader.appVar;
import com.mivilor.noveljuntion.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses a single holder class, ViewHolderOne, for both view types; the type number comes from each
 * model's type field.
 */
public class BookViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //Views
    public ViewHolderOne cHolder;
    /**
     * Set by the add and free-book click handlers together with cHolder. delete_cart takes its
     * parent after a successful delete, so it must be non-null by then.
     */
    public View selectedView;
    public int cPos;
    /**
     * Reassigned on every bind of a book row from the CustomVolleyRequest instance.
     */
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    Dialog myDialog;
    /**
     * Every failure dialog raised by the network replies goes through this one manager.
     */
    AlertDialogManager alert = new AlertDialogManager();
    public static final String ID = "ID";
    Intent intent;
    String product_id = null;
    private Context context;
    private List<BookViewModel> BookModel;
    RequestOptions options;
    /**
     * Recreated on every bind, so the user id is read again for each row.
     */
    SessionManager session;
    /**
     * Holds session.checkLogin() for the current bind; only the value 1 lets a row with status V
     * be marked as added to cart.
     */
    int loginCheck;
    Intent login_intent;
    /**
     * Shared by all rows. The add threads read it when they run, not when their listener is
     * created.
     */
    public String session_userid;
    public String A_STATE = "ADAPTER";
    public String sub_status;
    public String sub_message;
    private API_SubscriptionCheck mSubs;

    /**
     * Keeps the caller's list by reference, not a copy, so later edits to that list show up here
     * after a notify call.
     */
    public BookViewAdapter(Context context, List<BookViewModel> BookModel) {
        this.context = context;
        this.BookModel = BookModel;
        options = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.image_load)
                .error(R.drawable.image_load);
    }

    /**
     * Maps the model's type field straight onto the view type: 1 and 2 pass through, and any other
     * value gives -1, which onCreateViewHolder rejects.
     */
    @Override
    public int getItemViewType(int position) {
        switch (BookModel.get(position).type) {
            case 1:
                return TYPE_1;
            case 2:
                return TYPE_2;
            default:
                return -1;
        }
    }

    /**
     * Both view types inflate single_book_row into ViewHolderOne and differ only in which half of
     * the row onBindViewHolder shows. Example: a model with type 3 yields view type -1 and reaches
     * the default branch, which throws a RuntimeException.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        View view1, view2;
        switch (viewType) {
            case TYPE_1:
                view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_book_row, parent, false);
                viewHolder = new ViewHolderOne(view1);
                break;
            case TYPE_2:
                view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_book_row, parent, false);
                viewHolder = new ViewHolderOne(view2);
                break;
            default:
                throw new RuntimeException("The type has to be ONE or TWO");
        }
        return viewHolder;

    }

    /**
     * Reads the session user id, then fills the row by view type. For type 1 the status branch
     * sets a base visibility for the action labels. The flag branch runs after it, so a free book
     * can hide labels the status branch showed.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int i) {
        // Captured by every click listener below, so each listener acts on the model bound at this
        // moment.
        BookViewModel Book = BookModel.get(i);

        session = new SessionManager(context);
        HashMap<String, String> user = session.getUserDetails();
        // If the returned map has no userid key this is null. The id is only sent to the server
        // after GlobalVar.mLoginCheck equals 1.
        session_userid = user.get("userid");

        // The flag and the status must both be non-null, since each is compared by calling equals
        // on the model's own value.
        String Book_Flag = Book.getFlag();

        switch (holder.getItemViewType()) {
            case TYPE_1:
                final ViewHolderOne one = (ViewHolderOne) holder;
                one.book_title.setText(Book.getTitle());
                one.book_author.setText(Book.getAuthor_name());
                one.book_price.setText("\u20B9" + Book.getPrice());
                // Reset to visible on every bind because a recycled holder may still carry GONE
                // from a previous free book.
                one.book_price.setVisibility(View.VISIBLE);

                String book_id = Book.getProduct_id();
                one.book_id.setText(book_id);

                // Each status branch sets all seven action labels, so nothing leaks from a
                // recycled holder. S shows only the read label, and V shows the added and
                // subscribe labels. U shows read and subscribed, A shows ar_bt and subscribed, and
                // any other value shows add-to-cart and subscribe.
                String status = Book.getStatus();
                if (status.equals("S")) {
                    one.rb_bt.setVisibility(View.VISIBLE);
                    one.fb_bt.setVisibility(View.GONE);
                    one.ar_bt.setVisibility(View.GONE);
                    one.add_to_cart_bt.setVisibility(View.INVISIBLE);
                    one.added_to_cart_bt.setVisibility(View.INVISIBLE);
                    one.subscribe_book.setVisibility(View.INVISIBLE);
                    one.subscribed_book.setVisibility(View.INVISIBLE);


                } else if (status.equals("V")) {
                    one.fb_bt.setVisibility(View.GONE);
                    one.rb_bt.setVisibility(View.INVISIBLE);
                    one.ar_bt.setVisibility(View.GONE);
                    one.add_to_cart_bt.setVisibility(View.INVISIBLE);
                    one.added_to_cart_bt.setVisibility(View.VISIBLE);
                    one.subscribe_book.setVisibility(View.VISIBLE);
                    one.subscribed_book.setVisibility(View.INVISIBLE);


                } else if (status.equals("U")) {
                    one.fb_bt.setVisibility(View.GONE);
                    one.ar_bt.setVisibility(View.GONE);
                    one.rb_bt.setVisibility(View.VISIBLE);
                    one.add_to_cart_bt.setVisibility(View.INVISIBLE);
                    one.added_to_cart_bt.setVisibility(View.INVISIBLE);
                    one.subscribe_book.setVisibility(View.INVISIBLE);
                    one.subscribed_book.setVisibility(View.VISIBLE);


                } else if (status.equals("A")) {
                    one.fb_bt.setVisibility(View.GONE);
                    one.ar_bt.setVisibility(View.VISIBLE);
                    one.rb_bt.setVisibility(View.INVISIBLE);
                    one.add_to_cart_bt.setVisibility(View.INVISIBLE);
                    one.added_to_cart_bt.setVisibility(View.INVISIBLE);
                    one.subscribe_book.setVisibility(View.INVISIBLE);
                    one.subscribed_book.setVisibility(View.VISIBLE);

                } else {
                    one.fb_bt.setVisibility(View.GONE);
                    one.ar_bt.setVisibility(View.GONE);
                    one.rb_bt.setVisibility(View.INVISIBLE);
                    one.add_to_cart_bt.setVisibility(View.VISIBLE);
                    one.added_to_cart_bt.setVisibility(View.INVISIBLE);
                    one.subscribe_book.setVisibility(View.VISIBLE);
                    one.subscribed_book.setVisibility(View.INVISIBLE);
                }
                // FREE BOOK BUTTON

                if (Book_Flag.equals("N")) {
                    // Flag N adds the new icon. Every flag branch sets new_bt, free_bt and fb_bt,
                    // so these three start clean on a recycled row.
                    one.new_bt.setVisibility(View.VISIBLE);
                    one.free_bt.setVisibility(View.GONE);
                    one.fb_bt.setVisibility(View.GONE);

                } else if (Book_Flag.equals("F")) {

                    // Flag F overrides the status branch: it shows the free label and fb_bt and
                    // hides read, cart, subscribe and price, but leaves ar_bt and subscribed_book
                    // as the status set them. Example: status A with flag F keeps ar_bt and
                    // subscribed_book visible next to fb_bt.
                    one.new_bt.setVisibility(View.GONE);
                    one.free_bt.setVisibility(View.VISIBLE);
                    one.fb_bt.setVisibility(View.VISIBLE);
                    one.rb_bt.setVisibility(View.GONE);
                    one.add_to_cart_bt.setVisibility(View.GONE);
                    one.added_to_cart_bt.setVisibility(View.GONE);
                    one.subscribe_book.setVisibility(View.GONE);
                    one.book_price.setVisibility(View.GONE);
                } else {
                    // Any other flag hides all three. Since every status branch already hid fb_bt,
                    // it stays hidden.
                    one.new_bt.setVisibility(View.GONE);
                    one.free_bt.setVisibility(View.GONE);
                    one.fb_bt.setVisibility(View.GONE);
                }
                one.fb_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the
                        // row is being removed; the value is only stored.
                        final int position = holder.getAdapterPosition();
                        cPos = position;
                        selectedView = v;
                        // Recorded before the request starts because AddCart_v2 reads cHolder when
                        // the reply arrives.
                        cHolder = (ViewHolderOne) holder;
                        //CHECKING LOGIN STATUS
                        if (GlobalVar.mLoginCheck == 1) {
                            // ADDCART_v2 only queues a Volley request, and Volley delivers its
                            // reply callbacks on the main thread, so this worker thread ends right
                            // after queueing.
                            Thread mThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String Userid = session_userid;
                                    String Bookid = Book.getProduct_id();
                                    ADDCART_v2(Userid, Bookid);
                                }
                            });
                            mThread.start();
                            // The toast and the screen change happen at once, before the server
                            // has answered.
                            Toast.makeText(context, Book.getTitle() + " added to library.", Toast.LENGTH_SHORT).show();

                            // Started from the adapter's context. Without FLAG_ACTIVITY_NEW_TASK
                            // this works only when that context is an Activity.
                            Intent intent = new Intent(context, MyBookTabActivity.class);
                            context.startActivity(intent);

                        } else {
                            // When not logged in, the click only opens the login screen and leaves
                            // the row unchanged.
                            login_intent = new Intent(context, LoginActivity.class);
                            context.startActivity(login_intent);
                        }
                    }
                });
                one.free_book.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Follows the same flow as fb_bt: it records the row, sends the same add
                        // request and opens the library screen.
                        final int position = holder.getAdapterPosition();
                        cPos = position;
                        selectedView = v;
                        cHolder = (ViewHolderOne) holder;
                        if (GlobalVar.mLoginCheck == 1) {
                            Thread mThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String Userid = session_userid;
                                    String Bookid = Book.getProduct_id();
                                    ADDCART_v2(Userid, Bookid);
                                }
                            });
                            mThread.start();
                            Toast.makeText(context, Book.getTitle() + " added to library.", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(context, MyBookTabActivity.class);
                            context.startActivity(intent);

                        } else {
                            login_intent = new Intent(context, LoginActivity.class);
                            context.startActivity(login_intent);
                        }
                    }
                });
                // ADD TO CART BUTTON
                one.add_to_cart_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int position = holder.getAdapterPosition();
                        cPos = position;
                        selectedView = v;
                        cHolder = (ViewHolderOne) holder;
                        // Unlike the free-book handlers, this one stays on the current screen. On
                        // an OK reply, AddCart_v2 swaps this row's add label for the added label.
                        if (GlobalVar.mLoginCheck == 1) {
                            Thread mThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String Userid = session_userid;
                                    String Bookid = Book.getProduct_id();
                                    ADDCART_v2(Userid, Bookid);
                                }
                            });
                            mThread.start();
                            Toast.makeText(context, Book.getTitle() + " added to cart.", Toast.LENGTH_SHORT).show();

                        } else {
                            login_intent = new Intent(context, LoginActivity.class);
                            context.startActivity(login_intent);
                        }
                    }
                });
                one.added_to_cart_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The added label only navigates to the cart; it sends no request.
                        Intent intent = new Intent(context, CartActivity.class);
                        context.startActivity(intent);
                    }
                });

                //ADD TO CART BUTTON FOR BOOK
                one.Add_to_cart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Add_to_cart image button repeats the add_to_cart_bt flow, including
                        // the same toast.
                        final int position = holder.getAdapterPosition();
                        cPos = position;
                        selectedView = v;
                        cHolder = (ViewHolderOne) holder;
                        if (GlobalVar.mLoginCheck == 1) {
                            Thread mThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String Userid = session_userid;
                                    String Bookid = Book.getProduct_id();
                                    ADDCART_v2(Userid, Bookid);
                                }
                            });
                            mThread.start();
                            Toast.makeText(context, Book.getTitle() + " added to cart.", Toast.LENGTH_SHORT).show();

                        } else {
                            login_intent = new Intent(context, LoginActivity.class);
                            context.startActivity(login_intent);
                        }
                    }
                });
                // READ BOOK TAB NAGIVATION.
                one.read_book.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // read_book and rb_bt both open the library screen without any login
                        // check.
                        Intent intent = new Intent(context, MyBookTabActivity.class);
                        context.startActivity(intent);
                    }
                });
                one.rb_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MyBookTabActivity.class);
                        context.startActivity(intent);
                    }
                });
                // ADDED_TO CART BUTTON
                one.Add_to_cart_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Add_to_cart_2 opens the cart, like added_to_cart_bt.
                        Intent intent = new Intent(context, CartActivity.class);
                        context.startActivity(intent);
                    }
                });
                // ADD TO CART FUNCTIONALITY END


                product_id = Book.getProduct_id();
                // MORE TEXT BUTTON
                one.more_text.setTag(i);
                // The bind position is stored as the tag and read back at click time. The cast
                // requires the adapter's context to be a MainActivity; any other context makes the
                // click throw ClassCastException.
                one.more_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = (int) v.getTag();
                        ((MainActivity) context).ShowProductInfo(i);
                    }
                });
                one.book_image.setTag(i);
                // A cover tap opens the library for status S, status U or flag F, and product info
                // otherwise. Example: status V with flag N falls through to the last branch and
                // shows info for the tagged position.
                one.book_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (status.equals("S")) {
                            Intent intent = new Intent(context, MyBookTabActivity.class);
                            context.startActivity(intent);
                        } else if (status.equals("U")) {
                            Intent intent = new Intent(context, MyBookTabActivity.class);
                            context.startActivity(intent);
                        } else if (Book_Flag.equals("F")) {
                            Intent intent = new Intent(context, MyBookTabActivity.class);
                            context.startActivity(intent);
                        } else {
                            int i = (int) v.getTag();
                            ((MainActivity) context).ShowProductInfo(i);
                        }
                    }
                });
                //USING VOLLEY LIBRARY

                mImageLoader = CustomVolleyRequest.getInstance(context).getImageLoader();
                // Starts a load with a listener that shows a loading drawable and then either the
                // image or an error drawable. The next line also hands the same URL to the
                // NetworkImageView itself.
                mImageLoader.get(BookModel.get(i).getImageurl(),
                        ImageLoader.getImageListener(one.book_image, R.drawable.ic_imageloader, android.R.drawable.ic_dialog_alert));
                one.book_image.setImageUrl(BookModel.get(i).getImageurl(), mImageLoader);

                // ADDED TO CART FUNCTIONALITY
                loginCheck = session.checkLogin();
                // Runs at bind time, not on click. A row with status V whose model is not yet
                // marked gets marked, and MainActivity is told once through onAddProduct, so
                // rebinding the row does not count it again. A MainActivity context must implement
                // AddorRemoveCallbacks, or the cast throws.
                if (loginCheck == 1) {
                    if (!BookModel.get(i).isAddedTocart() && status.equals("V")) {
                        BookModel.get(i).setAddedTocart(true);
                        if (context instanceof MainActivity) {
                            ((AddorRemoveCallbacks) context).onAddProduct();
                        }
                    }
                }
                // ADDED TO CART FUNCTION END

                one.list_view_item.setVisibility(View.VISIBLE);
                // Type 1 shows the book half and hides the web half, the reverse of type 2.
                one.web_view_item.setVisibility(View.GONE);

                one.subscribe_book.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Login is judged here by mLoginCheck equal to 0, while the add handlers
                        // require it to equal 1. Any other value therefore lets a subscribe click
                        // through but sends an add click to login.
                        if (GlobalVar.mLoginCheck == 0) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        } else {
                            // passing current viewholder
                            appVar.bookviewSelecter_holder = (ViewHolderOne) holder;
                            // The holder and the book id go into shared static fields before the
                            // subscription request starts; a later click on another row overwrites
                            // both.
                            GlobalVar.SUB_BOOK_ID = Book.getProduct_id();
                            API_GetSubscriptionConsumed sub = new API_GetSubscriptionConsumed(context, session_userid);
                            sub.Start();


                        }
                    }
                });


                break;
            case TYPE_2:
                // PROVIDING THE VIEW FOR THE BOOKVIEW
                final BookViewAdapter.ViewHolderOne two = (BookViewAdapter.ViewHolderOne) holder;
                two.list_view_item.setVisibility(View.GONE);
                // Reuses the same layout: type 2 hides the book card and shows the WebView half.
                two.web_view_item.setVisibility(View.VISIBLE);

                two.bt_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens OnlineBooks from the adapter's context, not the clicked view's.
                        Intent intent = new Intent(v.getContext(), OnlineBooks.class);
                        context.startActivity(intent);
                    }
                });

                // Enables JavaScript for the page; the client set next keeps link navigation
                // inside this WebView.
                two.web_viewer.getSettings().setJavaScriptEnabled(true);

                two.web_viewer.setWebViewClient(new CustomWebViewClient());
                // History and cache are cleared on every bind, so a recycled WebView keeps no
                // earlier back stack or cached files, and the page is fetched again each time.
                two.web_viewer.clearHistory();
                two.web_viewer.clearCache(true);
                two.web_viewer.getSettings().setPluginState(WebSettings.PluginState.ON);
                // For type 2 rows the model's image URL field serves as the page address.
                two.web_viewer.loadUrl(Book.getImageurl());
                two.web_viewer.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
                break;
        }


    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty, so the RecyclerView shows no rows instead of throwing.
        return (BookModel == null) ? 0 : BookModel.size();
    }

    // Service call to get bitmap image from url String
    public static Bitmap getBitmapFromURL(final String src) {
        // Blocks the calling thread while downloading, so it must not run on the main thread,
        // where Android throws NetworkOnMainThreadException. Returns null on any IOException,
        // which includes a malformed URL. decodeStream also returns null when the bytes do not
        // form an image.
        try {
            Log.e("src", src);
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            Log.e("Bitmap", "returned");
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
            return null;
        }
    }

    /**
     * One holder type serves both row kinds. It looks up every widget in single_book_row once, and
     * each view type uses the fields of its own half.
     */
    public static class ViewHolderOne extends RecyclerView.ViewHolder {
        public TextView book_id;
        public RelativeLayout list_layout;
        public NetworkImageView book_image;
        public TextView book_price;
        public TextView book_title;
        public TextView book_author;
        public RelativeLayout list_view_item;
        public LinearLayout web_view_item;
        public WebView web_viewer;
        public ImageButton Add_to_cart;
        public ImageButton bt_more;
        public ImageButton more_text;
        public ImageButton Add_to_cart_2;
        public ImageButton read_book;
        public TextView subscribe_book;
        public TextView subscribed_book;
        public ImageView new_bt;
        public Button free_bt;
        public ImageButton free_book;
        public TextView add_to_cart_bt;
        public TextView added_to_cart_bt;
        public TextView rb_bt;
        public TextView fb_bt;
        public TextView ar_bt;

        /**
         * Each cast assumes the widget with that id in single_book_row has this class; a mismatch
         * throws ClassCastException when the holder is created.
         */
        public ViewHolderOne(View view) {
            super(view);
            book_id = (TextView) view.findViewById(R.id.book_id);
            list_layout = (RelativeLayout) view.findViewById(R.id.list_layout);
            book_image = (NetworkImageView) view.findViewById(R.id.book_cover);
            book_price = (TextView) view.findViewById(R.id.book_price);
            book_title = (TextView) view.findViewById(R.id.book_title);
            book_author = (TextView) view.findViewById(R.id.book_author);

            list_view_item = (RelativeLayout) view.findViewById(R.id.list_item_holder);
            web_view_item = (LinearLayout) view.findViewById(R.id.web_item_holder);
            web_viewer = (WebView) view.findViewById(R.id.Book_webview);
            // IMAGE BUTTON TAB PARAMETER
            Add_to_cart = (ImageButton) view.findViewById(R.id.Add_to_cart);
            bt_more = (ImageButton) view.findViewById(R.id.r_more);
            more_text = (ImageButton) view.findViewById(R.id.more_text);
            Add_to_cart_2 = (ImageButton) view.findViewById(R.id.Add_to_cart_2);
            read_book = (ImageButton) view.findViewById(R.id.read_book);
            subscribe_book = (TextView) view.findViewById(R.id.sub_book);
            subscribed_book = (TextView) view.findViewById(R.id.sub_book_2);
            new_bt = (ImageView) view.findViewById(R.id.new_icon);
            free_bt = (Button) view.findViewById(R.id.free_icon);
            free_book = (ImageButton) view.findViewById(R.id.free_book);

            add_to_cart_bt = (TextView) view.findViewById(R.id.add_to_cart_bt);
            added_to_cart_bt = (TextView) view.findViewById(R.id.added_to_cart_bt);
            rb_bt = (TextView) view.findViewById(R.id.rb_bt);
            fb_bt = (TextView) view.findViewById(R.id.fb_bt);
            ar_bt = (TextView) view.findViewById(R.id.ar_bt);
        }
    }


    /**
     * Returning true after loadUrl makes this WebView handle each link itself instead of handing
     * it to another app.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            webview.loadUrl(url);
            return true;
        }
    }

    /**
     * Builds a GET URL from the user id, the book id and a device marker, joined without URL
     * encoding. Example: user 12 and book 7 give ?sUserId=12&sBookId=7&sDevice=android. A new
     * RequestQueue is created on each call.
     */
    public void ADDCART_v2(String UserId, String BookId) {
        String SERVERURL = "http://service.bookshop.example/api/AddToCart";
        String url = SERVERURL + "?" + "sUserId" + "=" + UserId + "&" + "sBookId" + "=" + BookId + "&" + "sDevice" + "=" + "android";
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // one queue per call, so it is stopped once the call is answered
                requestQueue.stop();
                AddCart_v2(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // the click already said the book was added, so a failed call must say otherwise
                alert.showAlertDialog(context, "Failed", "Please try again!", false);
            }
        });
        // The reply is parsed in AddCart_v2, which changes cHolder's labels, so cHolder must
        // already point at the clicked row.
        requestQueue.add(request);
    }

    //JSON PARSING TO SEND CALLBACK
    public void AddCart_v2(JSONArray response) {
        // Each element of the reply array is handled on its own, and a JSONException skips only
        // that element. BooksCount updates the main activity's cart count before Status is
        // checked, so the count changes even when the server refuses.
        for (int i = 0; i < response.length(); i++) {
            try {
                //creating a json object
                JSONObject json = response.getJSONObject(i);
                String status;
                status = json.getString("Status");
                String message = json.getString("Message");
                int cart_count;

                cart_count = json.getInt("BooksCount");
                appVar.mainActivity.setCartCount(cart_count);

                // Only an OK status flips the clicked row's labels; any other status shows the
                // server's Message text in a dialog.
                if (status.equals("OK")) {
                    cHolder.add_to_cart_bt.setVisibility(View.INVISIBLE);
                    cHolder.added_to_cart_bt.setVisibility(View.VISIBLE);
                } else {
                    alert.showAlertDialog(context, context.getString(R.string.main_cart), message, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // DE LINKING BOOK
    public void remove_cart(String s_UserId, String s_BookId) {
        String SERVERURL = "http://service.bookshop.example/api/DeleteCart";
        // Joins the ids with the letters u and B into one reference. Example: user 12 and book 7
        // give sDetailRefId=u12B7. The device value here is Android, capitalised, unlike the add
        // request.
        String url = SERVERURL + "?" + "sDetailRefId" + "=" + "u" + s_UserId + "B" + s_BookId + "&" + "sDevice" + "=" + "Android";
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                delete_cart(response);
                // Runs after the reply is parsed, so every visible row rebinds with the current
                // models.
                notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                alert.showAlertDialog(context, "ERROR", "VIEW CART ERROR", false);
            }
        });
        requestQueue.add(request);
    }

    //JSON PARSING TO SEND CALLBACK
    private void delete_cart(JSONArray response) {
        // Handles each reply element on its own; a JSONException skips only that element.
        for (int i = 0; i < response.length(); i++) {
            try {
                DeleteCartModel model = new DeleteCartModel();
                //creating a json object
                JSONObject json = response.getJSONObject(i);
                String status;
                int cart_count;
                status = json.getString("Status");
                // Here BooksCount is read as a string and then parsed, so a non-numeric value
                // throws NumberFormatException, which the JSONException catch does not cover.
                cart_count = Integer.valueOf(json.getString("BooksCount"));
                appVar.mainActivity.setCartCount(cart_count);
                // On OK the cart screen opens. selectedView must be non-null at this point, which
                // means some row must have been clicked earlier.
                if (status.equals("OK")) {
                    View view1 = (View) selectedView.getParent();

                    Intent intent = new Intent(context, CartActivity.class);
                    context.startActivity(intent);

                } else {
                    alert.showAlertDialog(context, "Failed", "Please try again!", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * View type ids returned by getItemViewType; they equal the model's type values 1 and 2.
     */
    private static final int TYPE_1 = 1;
    private static final int TYPE_2 = 2;
}
