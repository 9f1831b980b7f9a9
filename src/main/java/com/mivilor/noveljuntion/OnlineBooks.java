/*
 * Lists the online book series in a three-column grid and shows a detail dialog for a chosen
 * series. onCreate registers this instance in GlobalVar.mOnlineBooks, shows a spinner and starts
 * API_ListOnlineBooks when AppStatus reports a connection, or shows a retry panel otherwise.
 * API_GetBookData turns a JSON array into OnlineBookModel items in bookModels, the list the
 * adapter was built on, then attaches the adapter and hides the spinner. ShowBookPopup fills a
 * dialog for one series, copies its details into GlobalVar and routes the read button to WebBook
 * or, without a login, to LoginActivity.
 */
package com.mivilor.noveljuntion;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivilor.noveljuntion.APIStack.API_ListOnlineBooks;
import com.mivilor.noveljuntion.Adapters.OnlineBookAdapter;
import com.mivilor.noveljuntion.Models.OnlineBookModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineBooks extends AppCompatActivity {

    RecyclerView booklist;

    OnlineBookAdapter adapter;
    /**
     * Shared by reference with the adapter created in onCreate, so items added here appear in the
     * grid once the adapter is attached.
     */
    List<OnlineBookModel> bookModels = new ArrayList<>();

    /**
     * spanCount drives both the GridLayoutManager columns and the spacing decoration, so changing
     * it here keeps the two matched.
     */
    int spanCount = 3; // 3 columns
    int spacing = 50; // 50px
    boolean includeEdge = true;

    SessionManager session;

    TextView title;
    Toolbar toolbar;
    ImageButton back;

    Button network_retry_button;
    RelativeLayout appstatus;
    ProgressBar progressBar_cyclic;

    String session_userid;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_books);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        context = this;
        // Kept in GlobalVar so code outside this class can reach this instance. onDestroy
        // clears it when the activity is destroyed.
        GlobalVar.mOnlineBooks = OnlineBooks.this;

        progressBar_cyclic = (ProgressBar)findViewById(R.id.progressBar_cyclic);
        // Hidden at start; it becomes visible only on the online path and is hidden again only by
        // API_GetBookData.
        progressBar_cyclic.setVisibility(View.GONE);

        session = new SessionManager(getApplicationContext());
        GlobalVar.mLoginCheck = session.checkLogin();

        HashMap<String, String> user = session.getUserDetails();
        session_userid = user.get("userid");

        appstatus = (RelativeLayout) findViewById(R.id.appstatus);
        network_retry_button = (Button)findViewById(R.id.network_retry_button);

        booklist = (RecyclerView)findViewById(R.id.booklist);

        if (AppStatus.getInstance(this).isOnline())
        {
            booklist.setVisibility(View.VISIBLE);
            appstatus.setVisibility(View.GONE);

            // Load the Books....
            progressBar_cyclic.setVisibility(View.VISIBLE);

            // A logged-in user (mLoginCheck exactly 1) lists books for their own id; every other
            // value sends the literal id "1" instead.
            if(GlobalVar.mLoginCheck == 1){

                new API_ListOnlineBooks(context, session_userid).Start();
            }
            else{

                new API_ListOnlineBooks(context, "1").Start();
            }
        }
        else
        {
            booklist.setVisibility(View.GONE);
            appstatus.setVisibility(View.VISIBLE);

            network_retry_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The retry button relaunches this activity with FLAG_ACTIVITY_CLEAR_TOP,
                    // which replaces the current instance and reruns the connection check.
                    Intent intent = new Intent(getApplicationContext(), OnlineBooks.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            });
        }

        toolbar = (Toolbar)findViewById(R.id.online_toolbar);
        title = (TextView)findViewById(R.id.online_toolbar_text);

        back = (ImageButton)findViewById(R.id.online_back_icon);

        if(title != null && toolbar != null){

            title.setText("Novel Series");
            setSupportActionBar(toolbar);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The adapter is built now but attached to booklist only in API_GetBookData, so until that
        // runs the grid has no adapter.
        adapter = new OnlineBookAdapter(context, bookModels);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), spanCount);
        booklist.setLayoutManager(mLayoutManager);

        booklist.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        booklist.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check matters when a retry relaunch has already stored a newer instance:
        // destroying the old one then leaves the new reference in place.
        if (GlobalVar.mOnlineBooks == this)
            GlobalVar.mOnlineBooks = null;
    }

    /**
     * Each element is appended to bookModels, which is never cleared here, so a second call adds
     * duplicates. A missing key makes getInt or getString throw before add, so that element is
     * skipped and the exception logged. The adapter is attached and the spinner hidden once the
     * loop ends, also for an empty array.
     */
    public void API_GetBookData(JSONArray response){

        for (int i = 0; i<response.length(); i++){
            try{
                JSONObject obj = response.getJSONObject(i);

                // id, CurrentReleaseNumber and SNO go through getInt, so a value that is neither a
                // number nor a numeric string throws and the record is skipped like one with a
                // missing key.
                int ID = obj.getInt("id");
                String Title = obj.getString("Title");
                String desc = obj.getString("Description");
                String img = obj.getString("Thumbail");
                String freq = obj.getString("Frequence");
                String freqNo = obj.getString("FrequenceNo");
                String poin = obj.getString("PublishedOn");
                String Author = obj.getString("AuthorName");
                String ReleaseOn = obj.getString("ReleaseOn");
                int CURN = obj.getInt("CurrentReleaseNumber");
                String NR = obj.getString("NextRelease");
                String HL = obj.getString("Highlight");
                String SubT = obj.getString("SubTitle");

                int SNo = obj.getInt("SNO");

                // Only a record with SNO 1 supplies the issue, previous and next captions, and if
                // several do, the last one wins. A missing PrevCaption or NextCaption throws after
                // the earlier captions are already stored, and that record is then not added.
                if(SNo == 1)
                {
                    GlobalVar.ICaption = obj.getString("IssueCaption");
                    GlobalVar.PCaption = obj.getString("PrevCaption");
                    GlobalVar.NCaption = obj.getString("NextCaption");
                }

                bookModels.add(new OnlineBookModel(ID, Title, desc, img, freq, freqNo, poin, Author, ReleaseOn, CURN, NR, HL, SubT));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        booklist.setAdapter(adapter);
        progressBar_cyclic.setVisibility(View.GONE);
    }

    /**
     * mOnlineID and mOnlineIssueNo are final because the read-button listener captures them.
     */
    public void ShowBookPopup(final int mOnlineID, String mOnlineImg, final String mOnlineTitle, final String mOnlineAuthor,
                              String mOnlineFrequency, final int mOnlineIssueNo, String mOnlineDesc, final String mOnlineSubTitle){

        try
        {
            final Dialog myDialog = new Dialog(this);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setContentView(R.layout.onlinebook_popup);

            myDialog.setCancelable(true);

            AppCompatImageView mImageCover = (AppCompatImageView)myDialog.findViewById(R.id.image_cover);
            AppCompatTextView mBook_Title = (AppCompatTextView)myDialog.findViewById(R.id.book_title);
            AppCompatTextView mBook_Author = (AppCompatTextView)myDialog.findViewById(R.id.book_author);
            AppCompatTextView mBook_Frequency = (AppCompatTextView)myDialog.findViewById(R.id.book_frequency);
            AppCompatTextView mBook_IssueNo = (AppCompatTextView)myDialog.findViewById(R.id.book_issueno);
            AppCompatTextView mBook_ReadBt = (AppCompatTextView)myDialog.findViewById(R.id.rb_bt);
            AppCompatTextView mBook_Desc = (AppCompatTextView)myDialog.findViewById(R.id.book_description);

            // setJustificationMode exists from API 26 (Android O), so older devices keep the
            // layout's default alignment.
            if (android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
                mBook_Desc.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            }

            AppCompatImageView mClose = (AppCompatImageView)myDialog.findViewById(R.id.dialog_close);

            AppCompatTextView mBook_SubTitle = (AppCompatTextView)myDialog.findViewById(R.id.book_subtitle);

            Glide.with(context).load(mOnlineImg)
                    .into(mImageCover);

            // These four globals are set as soon as the dialog opens, even if the user only closes
            // it; mOnlineID and mOnlineIssueID are set only on the logged-in read path.
            GlobalVar.mOnlineTitle = mOnlineTitle;
            GlobalVar.mOnlineAuthor = mOnlineAuthor;
            GlobalVar.mOnlineIssueNo = mOnlineIssueNo;
            GlobalVar.mOnlineSubTitle = mOnlineSubTitle;

            mBook_Title.setText(mOnlineTitle);
            mBook_SubTitle.setText(mOnlineSubTitle);
            mBook_Author.setText(mOnlineAuthor);
            mBook_Frequency.setText(mOnlineFrequency+" Release");
            // For an issue number of 12 this shows "Issue No: 12", and a frequency of "Weekly"
            // shows "Weekly Release".
            mBook_IssueNo.setText("Issue No: "+String.valueOf(mOnlineIssueNo));

            mBook_Desc.setText(mOnlineDesc);

            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();
                }
            });

            mBook_ReadBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only mLoginCheck 1 opens WebBook; any other value sets mLoginRedirect to 1
                    // and opens LoginActivity, with the dialog dismissed first in both cases.
                    if(GlobalVar.mLoginCheck == 1)
                    {
                        GlobalVar.mOnlineID = mOnlineID;
                        GlobalVar.mOnlineIssueID = mOnlineIssueNo;

                        myDialog.dismiss();

                        Intent intent = new Intent(context, WebBook.class);
                        // With CLEAR_TOP, if WebBook is already in the task, the activities above
                        // it are closed instead of stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                    else
                    {
                        myDialog.dismiss();

                        GlobalVar.mLoginRedirect = 1;

                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                }
            });

        // show() runs inside the try, so any exception while building the dialog, such as a view
        // missing from onlinebook_popup, is logged and no dialog appears.
        myDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
