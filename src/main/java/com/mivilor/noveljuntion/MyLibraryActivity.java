/*
 * Shows the library as a ViewPager of two fragments, MyBookFragment and MySubscriptionFragment,
 * linked to a TabLayout. It extends MyBooksActivity, and setContentView here replaces any layout
 * its onCreate set. It overrides BindBookInListView and Slider_title so calls go to MyBookFragment
 * once that fragment has a view, and otherwise to the superclass. The first tab's title carries
 * the book count read from DatabaseHelper when the pager is built.
 */
package com.mivilor.noveljuntion;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivilor.noveljuntion.DataBase.DatabaseHelper;
import com.mivilor.noveljuntion.Fragments.MyBookFragment;
import com.mivilor.noveljuntion.Fragments.MySubscriptionFragment;
import com.mivilor.noveljuntion.Models.BookDBModel;

import java.util.ArrayList;
import java.util.List;

public class MyLibraryActivity extends MyBooksActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private ImageButton lib_back_icon;

    /**
     * Used only to count the stored books for the first tab's title.
     */
    private List<BookDBModel> book_list = new ArrayList<BookDBModel>();
    private List<BookDBModel> sub_book_list = new ArrayList<BookDBModel>();
    private DatabaseHelper db;
    private MyBookFragment myBookFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_library);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        // Toolbar Works
        toolbar = (Toolbar) findViewById(R.id.lib_toolbar);
        setSupportActionBar(toolbar);


        // Get View Pager
        viewPager = (ViewPager) findViewById(R.id.lib_viewpager);
        // The adapter must be set before the TabLayout is linked, so the tabs take their titles
        // from getPageTitle.
        setupViewPager(viewPager);

        // Get Tab Layout
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Set View Pager to Tab Layout
        tabLayout.setupWithViewPager(viewPager);


        // Toolbar Back_Icon Work
        lib_back_icon = (ImageButton) findViewById(R.id.lib_back_icon);
        lib_back_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });


    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The server's answer and the row taps land here; once MyBookFragment's page is made they
     * act on its list, its "N Books found" and its archived count.
     */
    @Override
    public void BindBookInListView() {
        // getView() is null before the fragment's view is created and after it is destroyed, and
        // those calls fall back to the superclass.
        if (myBookFragment != null && myBookFragment.getView() != null) myBookFragment.BindBookInListView(); else super.BindBookInListView();
    }

    @Override
    public void Slider_title() {
        if (myBookFragment != null && myBookFragment.getView() != null) myBookFragment.Slider_title(); else super.Slider_title();
    }


    private void setupTabIcons() {
        int[] tabIcons = {R.drawable.custom_menu};
        tabLayout.getTabAt(2).setIcon(tabIcons[0]);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Book List
        book_list = new ArrayList<BookDBModel>();
        db = new DatabaseHelper(this);
        book_list.addAll(db.getAllBooks());

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        myBookFragment = new MyBookFragment();
        // The count is taken once, so with 3 stored books the title reads "My library (3)" and is
        // not updated later.
        adapter.addFragment(myBookFragment, "My library (" + String.valueOf(book_list.size()) + ")");
        MySubscriptionFragment ms = new MySubscriptionFragment();
        adapter.addFragment(ms, "Subscribed");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps two parallel lists in which index i pairs a fragment with its title. addFragment adds
     * to both, so they stay the same length, and getCount uses the fragment list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
