/*
 * Lists the user's archived subscription books from the server and sends restore requests.
 * onCreate registers the instance in appVar.subarchivedActivity, starts the archived-list request
 * and prepares the RecyclerView. The RecyclerView only gets an adapter when
 * API_Subscription_Archived_BookList receives the answer. callRestore sends a restore request, and
 * API_Subscription_Archived_Restore shows the server's message for it in a dialog. Going back
 * opens MyBookTabActivity.
 */
package com.mivilor.noveljuntion;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilor.noveljuntion.APIStack.API_SubArchivedBookList;
import com.mivilor.noveljuntion.APIStack.API_SubscriptionArchivedRestore;
import com.mivilor.noveljuntion.Adapters.SubArchivedBooksAdapter;
import com.mivilor.noveljuntion.Models.SubArchivedModel;
import com.mivilor.noveljuntion.Reader.appVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionArchivedActivity extends AppCompatActivity {

    private API_SubArchivedBookList API_Archive_List;
    String SUB_ARCHIVED_STATUS;
    RecyclerView archive_recyclerView;
    private SubArchivedBooksAdapter mArchiveAdapter;
    Context context;
    int loginCheck = 2;
    SessionManager session;
    public String session_userid;
    private List<SubArchivedModel> ArchivedModel = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_archived);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        context = this;
        // Keeps this instance in appVar as the current archived screen.
        appVar.subarchivedActivity = this;
        session = new SessionManager(getApplicationContext());
        loginCheck = session.checkLogin();
        HashMap<String, String> userdata = session.getUserDetails();
        session_userid = userdata.get("userid");

        Toolbar toolbar = findViewById(R.id.ar_sub_toolbar);
        TextView toolbar_text = findViewById(R.id.ar_sub_toolbar_text);
        ImageButton imageButton = findViewById(R.id.ar_sub_back_icon);

        // The title and the support action bar are set only when both settings_toolbar_text and
        // the toolbar exist in this layout.
        TextView textViewTitle = findViewById(R.id.settings_toolbar_text);
        if(textViewTitle != null && toolbar != null){
            textViewTitle.setText(R.string.app_name);
            setSupportActionBar(toolbar);
        }

        API_Archive_List = new API_SubArchivedBookList(session_userid, context);
        API_Archive_List.Start();
        // This first adapter is not set on the view; the list appears once
        // API_Subscription_Archived_BookList builds and sets its own.
        mArchiveAdapter = new SubArchivedBooksAdapter(this, ArchivedModel);
        archive_recyclerView = (RecyclerView) findViewById(R.id.sub_archived_recyclerview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        archive_recyclerView.setLayoutManager(mLayoutManager);
        archive_recyclerView.setItemAnimator(new DefaultItemAnimator());
        archive_recyclerView.addItemDecoration(new DividerItemDecoration(SubscriptionArchivedActivity.this, LinearLayoutManager.VERTICAL));

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Parses entries the same way as the archived list in SubscriptionActivity: an entry missing a
     * key is skipped, and Status is kept only in SUB_ARCHIVED_STATUS. A new adapter is built and
     * set on each call, so each answer replaces the previous list entirely.
     */
    public void API_Subscription_Archived_BookList(JSONArray Data) {

        ArchivedModel = new ArrayList<>();
        for (int i = 0; i < Data.length(); i++) {
            try {

                SubArchivedModel model = new SubArchivedModel();
                JSONObject object = Data.getJSONObject(i);
                SUB_ARCHIVED_STATUS = object.getString("Status");
                model.setProductId(object.getString("ProductId"));
                model.setSubAuthor(object.getString("AuthorName"));
                model.setSubTitle(object.getString("Title"));
                model.setSubCoverImage(object.getString("CoverImage"));
                ArchivedModel.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        mArchiveAdapter = new SubArchivedBooksAdapter(context, ArchivedModel);
        archive_recyclerView.setAdapter(mArchiveAdapter);
        mArchiveAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), MyBookTabActivity.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    public void callRestore(String uid, String productId) {
        new API_SubscriptionArchivedRestore(context, uid, productId).Start();
    }

    /**
     * Only the first entry is read, and its lowercase "status" key must be present, or the
     * JSONException is caught and nothing is shown. Both outcomes show the server's Message, and
     * an empty array shows nothing.
     */
    public void API_Subscription_Archived_Restore(JSONArray Data) {
        if (!(Data.length() <= 0)) {
            try {
                JSONObject object = Data.getJSONObject(0);
                if (object.getString("status").equals("Yes")) {
                    showMessage(object.getString("Message"));
                } else {
                    showMessage(object.getString("Message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Ok handler cancels the dialog explicitly.
     */
    public void showMessage(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionArchivedActivity.this);
        builder.setTitle("Subscription");
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                }).show();
    }
}
