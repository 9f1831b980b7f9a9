/*
 * Shows one issue of an online novel in a WebView and lets the reader step to the previous or next
 * issue. The current issue number lives in the shared GlobalVar.mOnlineIssueNo, and each in-range
 * step builds a new API_GetOnlineNovel request for it. API_GetNovelData takes a JSON array and
 * loads each element's NavigationURL, hiding the WebView. The WebViewClient shows it again, with
 * the progress bar hidden, once the page finishes. Titles, captions and the upper issue bound all
 * come from GlobalVar, which must be filled before this activity starts.
 */
package com.mivilor.noveljuntion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.mivilor.noveljuntion.APIStack.API_GetOnlineNovel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class WebBook extends AppCompatActivity {
    String session_userid;
    Context context;
    TextView webbook_author_text;
    TextView webbook_issue_text;
    TextView title;
    WebView webbook;
    ImageButton back;
    SessionManager session;
    API_GetOnlineNovel api_getOnlineNovel;
    ProgressBar progressBar;
    AppCompatButton previous_bt;
    AppCompatButton next_bt;
    AppCompatTextView issuecaption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_book);
        context=this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        /***********TOOLBAR INITULIZATION**********/
        webbook = (WebView) findViewById(R.id.webbook);
        title = (TextView) findViewById(R.id.webbook_toolbar_text);
        back = (ImageButton) findViewById(R.id.webbook_back_icon);
        previous_bt = (AppCompatButton) findViewById(R.id.previous_bt);
        next_bt = (AppCompatButton) findViewById(R.id.next_bt);
        // Next starts disabled and greyed; only a Previous tap enables it again.
        next_bt.setEnabled(false);
        next_bt.setBackgroundColor(getResources().getColor(R.color.divider_or));
        issuecaption = (AppCompatTextView) findViewById(R.id.issuecaption);
        webbook_issue_text = (TextView) findViewById(R.id.webbook_issue_text);
        webbook_author_text = (TextView) findViewById(R.id.webbook_author_text);
        issuecaption.setText(GlobalVar.ICaption );
        previous_bt.setText(GlobalVar.PCaption);
        next_bt.setText(GlobalVar.NCaption);

        /**************PROGESS BAR DECLARATION*****************************/
        progressBar = (ProgressBar) findViewById(R.id.progressBar_cyclic);
        progressBar.setVisibility(View.GONE);
        session = new SessionManager(getApplicationContext());
        GlobalVar.mLoginCheck = session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        session_userid = user.get("userid");
        // The first request passes GlobalVar.mOnlineIssueID, while the Previous and Next handlers
        // pass the current mOnlineIssueNo in the same argument position.
        api_getOnlineNovel = new API_GetOnlineNovel(context,GlobalVar.mOnlineID,GlobalVar.mOnlineIssueID,session_userid);
        api_getOnlineNovel.Start();
            title.setText(GlobalVar.mOnlineTitle);
            webbook_author_text.setText(GlobalVar.mOnlineSubTitle);
            webbook_issue_text.setText(String.valueOf(GlobalVar.mOnlineIssueNo));
        // At issue 1 both buttons are inactive, and past issue 1
        // Previous gets its active colour.
        if(GlobalVar.mOnlineIssueNo==1)
        {
            previous_bt.setEnabled(false);
            previous_bt.setBackgroundColor(getResources().getColor(R.color.divider_or));
            next_bt.setBackgroundColor(getResources().getColor(R.color.divider_or));
        }
        else if(GlobalVar.mOnlineIssueNo>1)
        {
            previous_bt.setBackgroundColor(getResources().getColor(R.color.plan1));
        }

        // Finishes this screen through onBackPressed and also starts OnlineBooks; CLEAR_TOP brings
        // an existing OnlineBooks instance forward by clearing the activities above it.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                Intent intent = new Intent(context, OnlineBooks.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        previous_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The number is decremented first, then checked. Example: at issue 3 a tap makes
                // it 2, fetches issue 2 and enables Next. At issue 2 a tap makes it 1, fetches
                // issue 1 and then disables Previous.
                GlobalVar.mOnlineIssueNo = GlobalVar.mOnlineIssueNo - 1;
                if (GlobalVar.mOnlineIssueNo > 0) {
                    api_getOnlineNovel = new API_GetOnlineNovel(context, GlobalVar.mOnlineID, GlobalVar.mOnlineIssueNo, session_userid);
                    api_getOnlineNovel.Start();
                    webbook_issue_text.setText(String.valueOf(GlobalVar.mOnlineIssueNo));
                    next_bt.setEnabled(true);
                    next_bt.setBackgroundColor(getResources().getColor(R.color.read_color));
                }
                if (GlobalVar.mOnlineIssueNo == 1) {
                    previous_bt.setEnabled(false);
                    previous_bt.setBackgroundColor(getResources().getColor(R.color.divider_or));
                    GlobalVar.mOnlineIssueNo = 1;
                }
            }
        });

        next_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example with mOnlineIssueID 5: at issue 4 a tap makes it 5, fetches issue 5,
                // then disables Next. Previous is re-enabled on every tap, even when the number
                // passes mOnlineIssueID and nothing is fetched.
                GlobalVar.mOnlineIssueNo = GlobalVar.mOnlineIssueNo + 1;
                previous_bt.setEnabled(true);
                previous_bt.setBackgroundColor(getResources().getColor(R.color.read_color));
                if (GlobalVar.mOnlineIssueNo <= GlobalVar.mOnlineIssueID) {
                    api_getOnlineNovel = new API_GetOnlineNovel(context, GlobalVar.mOnlineID, GlobalVar.mOnlineIssueNo, session_userid);
                    api_getOnlineNovel.Start();
                    webbook_issue_text.setText(String.valueOf(GlobalVar.mOnlineIssueNo));
                }
                if (GlobalVar.mOnlineIssueNo == GlobalVar.mOnlineIssueID) {
                    next_bt.setEnabled(false);
                    next_bt.setBackgroundColor(getResources().getColor(R.color.divider_or));
                    GlobalVar.mOnlineIssueNo = GlobalVar.mOnlineIssueID;
                }

            }
        });


        // Long presses are blocked twice: the view is not long-clickable, and the listener below
        // returns true so the default long-press handling does not run.
        webbook.setLongClickable(false);
        webbook.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webbook.getSettings().setJavaScriptEnabled(true);
        webbook.setWebContentsDebuggingEnabled(false);
        // History, form data and cache are cleared each time this activity is created; the true
        // argument also removes the cache's disk files.
        webbook.clearHistory();
        webbook.clearFormData();
        webbook.clearCache(true);
        webbook.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webbook.setWebChromeClient(new WebChromeClient() {
            // Called repeatedly while a page loads; it only shows the progress bar, which
            // onPageFinished hides again.
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        // Keep links and redirects inside the WebView
        webbook.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
              try
              {
                  // The sleep runs inside the WebView callback and delays hiding the progress bar
                  // by 500 ms; an interrupt only prints the trace and carries on.
                  Thread.sleep(500);

              } catch (InterruptedException e)
              {
                  e.printStackTrace();
              }
                progressBar.setVisibility(View.GONE);
                // Reveals the WebView that API_GetNovelData hid when it started the load.
                webbook.setVisibility(View.VISIBLE);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
    }

    /**
     * Walks every array element in order. The id and ReleaseOn reads only require those keys to
     * exist: a missing key throws, which skips that element. Then NavigationURL is loaded and the
     * WebView is hidden until onPageFinished. With several elements each one issues its own
     * loadUrl call, and an empty array changes nothing.
     */
    public void API_GetNovelData(JSONArray jsonarray) {
        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonarray.getJSONObject(i);
                jsonObject.getString("id");
                jsonObject.getString("ReleaseOn");
                webbook.loadUrl(jsonObject.getString("NavigationURL"));
                webbook.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
