/*
 * Supplies four banner pages to a ViewPager from a fixed drawable array. instantiateItem inflates
 * image_viewpager for a position, sets that drawable, adds the view to the pager and returns the
 * view itself as the page key. isViewFromObject matches by identity and destroyItem removes that
 * same view, so all three must keep using the view as the key.
 */
package com.mivilor.noveljuntion.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivilor.noveljuntion.R;

public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The page count and page order both come from this array.
     */
    private Integer [] images = {R.drawable.banner5, R.drawable.banner2, R.drawable.banner3, R.drawable.banner4};

    public ViewPagerAdapter(Context context) {
        this.context = context;
    }
    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The page is inflated with no parent because the pager adds it just below.
        View view =layoutInflater.inflate(R.layout.image_viewpager,null);
        final ImageView imageView = view.findViewById(R.id.imageView);
        imageView.setImageResource(images[position]);
        if (position == 0)
        {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        ViewPager vp = (ViewPager) container;
        // The page must be added to the container here, or the pager has nothing to show for this
        // position.
        vp.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        // The object is the view returned by instantiateItem, so removing it clears exactly that
        // page.
        vp.removeView(view);
    }
}
