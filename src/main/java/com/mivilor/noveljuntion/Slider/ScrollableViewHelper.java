package com.mivilor.noveljuntion.Slider;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollableViewHelper {
    /**
     * Estimates the amount of views scroll from the start or from the end.
     *
     * @param view      - scrollable view, it can only be a ListView, a RecyclerView or a ScrollView.
     * @param fromStart - true if you want to know the scroll position of the view from its start
     *                  or false if you want to know how much the view can scroll forward.
     * @return - integer pixels
     */
    public int getScrollableViewScrollPosition(View view, boolean fromStart) {
        if (view == null) {
            return 0;
        } else if (view instanceof ScrollView) {
            if (fromStart)
                return view.getScrollY();
            else
                return ((ScrollView) view).getChildAt(0).getBottom() - (view.getHeight() + view.getScrollY());
        } else if (view instanceof ListView && ((ListView) view).getChildCount() > 0) {
            ListView listView = (ListView) view;
            if (listView.getAdapter() == null)
                return 0;
            if (fromStart) {
                View topChild = listView.getChildAt(0);
                // Assumes every row has the top child's height: position 3, height 100, top -20
                // gives 3*100+20 = 320.
                return listView.getFirstVisiblePosition() * topChild.getHeight() - topChild.getTop();
            } else {
                View bottomChild = listView.getChildAt(listView.getChildCount() - 1);
                // Rows after the last visible one, times its height, plus how far that row
                // overhangs the list bottom.
                return (listView.getAdapter().getCount() - listView.getLastVisiblePosition() - 1) * bottomChild.getHeight()
                        + bottomChild.getBottom() - listView.getBottom();
            }
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0) {
            RecyclerView recyclerView = (RecyclerView) view;
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (recyclerView.getAdapter() == null)
                return 0;
            if (fromStart) {
                View topChild = recyclerView.getChildAt(0);
                // Same uniform-height estimate, with decorated sizes so item decorations count
                // toward each row.
                return recyclerView.getChildLayoutPosition(topChild) * manager.getDecoratedMeasuredHeight(topChild) - manager.getDecoratedTop(topChild);
            } else {
                View bottomChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                // Rows after the last visible one, as in the ListView branch.
                return (recyclerView.getAdapter().getItemCount() - recyclerView.getChildLayoutPosition(bottomChild) - 1) * manager.getDecoratedMeasuredHeight(bottomChild)
                        + manager.getDecoratedBottom(bottomChild) - recyclerView.getBottom();
            }
        } else {
            // Lists with no attached children also end here and report 0.
            return 0;
        }
    }

}
