// Small stand-in for the SwipyRefreshLayout library (com.github.orangegangsters:swipy), which can't be had here.
package com.mivilor.noveljuntion.SwipeRefresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/*
 * Holds one scrolling child. A pull down at its top or up at its bottom (as setDirection allows)
 * shows the circle indicator and, when pulled far enough, calls OnRefreshListener.onRefresh.
 */
public class SwipyRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private ImageView mCircleView;
    private GradientDrawable mCircleBackground = new GradientDrawable();
    private View mTarget;
    private OnRefreshListener mListener;
    private SwipyRefreshLayoutDirection mDirection = SwipyRefreshLayoutDirection.TOP;
    private SwipyRefreshLayoutDirection mPull; // side being pulled or refreshing, null when idle
    private boolean mRefreshing;
    private int[] mColors = {Color.GRAY};
    private int mColorIndex;
    private float mDownY;
    private final int mTouchSlop;
    private final int mCircleSize;
    private final int mTriggerDistance;

    /**
     * This stub has only this two-argument constructor, while the library class also offers one
     * that takes just a Context.
     */
    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mCircleSize = (int) (40 * density);
        mTriggerDistance = (int) (64 * density);
        mCircleBackground.setShape(GradientDrawable.OVAL);
        mCircleBackground.setColor(Color.WHITE);
        mCircleView = new ImageView(context);
        mCircleView.setBackground(mCircleBackground);
        mCircleView.setImageResource(android.R.drawable.ic_popup_sync);
        mCircleView.setVisibility(View.GONE);
        mCircleView.setTranslationZ(6 * density);
        addView(mCircleView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        mDirection = direction;
    }

    /*
     * Ring colours of the indicator, one per refresh in turn
     */
    public void setColorSchemeResources(int... colorResIds) {
        mColors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++)
            mColors[i] = getResources().getColor(colorResIds[i], getContext().getTheme());
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (refreshing) {
            if (mPull == null)
                mPull = mDirection == SwipyRefreshLayoutDirection.BOTTOM ? SwipyRefreshLayoutDirection.BOTTOM : SwipyRefreshLayoutDirection.TOP;
            // In this stub each refresh gets a single ring colour, taken from the scheme in turn.
            // The library's spinner instead cycles through all the scheme colours during one
            // refresh.
            mCircleBackground.setStroke(mCircleSize / 10, mColors[mColorIndex++ % mColors.length]);
            moveCircle(2 * mTriggerDistance);
            RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            spin.setDuration(1000);
            spin.setRepeatCount(Animation.INFINITE);
            spin.setInterpolator(new LinearInterpolator());
            mCircleView.startAnimation(spin);
        } else {
            // In this stub, turning refreshing off hides the circle at once, whereas the library
            // animates it away.
            mPull = null;
            mCircleView.clearAnimation();
            mCircleView.setVisibility(View.GONE);
        }
    }

    private View getTarget() {
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++)
                if (getChildAt(i) != mCircleView)
                    mTarget = getChildAt(i);
        }
        return mTarget;
    }

    /*
     * The side a drag of dy can pull: the top when the child is scrolled to its start, the bottom at its end
     */
    private SwipyRefreshLayoutDirection pullFor(float dy) {
        if (dy > mTouchSlop && mDirection != SwipyRefreshLayoutDirection.BOTTOM && !getTarget().canScrollVertically(-1))
            return SwipyRefreshLayoutDirection.TOP;
        if (dy < -mTouchSlop && mDirection != SwipyRefreshLayoutDirection.TOP && !getTarget().canScrollVertically(1))
            return SwipyRefreshLayoutDirection.BOTTOM;
        return null;
    }

    /*
     * Shows the circle dragged in from the pulled edge by half the pulled distance, at most mTriggerDistance
     */
    private void moveCircle(float pulled) {
        float pull = Math.max(0, Math.min(pulled / 2, mTriggerDistance));
        mCircleView.setVisibility(View.VISIBLE);
        mCircleView.setRotation(pull * 4);
        mCircleView.setY(mPull == SwipyRefreshLayoutDirection.TOP ? pull - mCircleSize : getHeight() - pull);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || getTarget() == null)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPull = null;
                break;
            case MotionEvent.ACTION_MOVE:
                mPull = pullFor(ev.getY() - mDownY);
                break;
            default:
                mPull = null;
        }
        return mPull != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || getTarget() == null)
            return false;
        float dy = ev.getY() - mDownY;
        float pulled = mPull == SwipyRefreshLayoutDirection.TOP ? dy : -dy;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPull = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPull == null)
                    mPull = pullFor(dy);
                if (mPull != null)
                    moveCircle(mPull == SwipyRefreshLayoutDirection.TOP ? dy : -dy);
                break;
            case MotionEvent.ACTION_UP:
                if (mPull != null && pulled / 2 >= mTriggerDistance) {
                    setRefreshing(true);
                    if (mListener != null)
                        mListener.onRefresh(mPull);
                } else {
                    setRefreshing(false);
                }
                break;
            default:
                setRefreshing(false);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (getTarget() != null)
            mTarget.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mCircleView.measure(MeasureSpec.makeMeasureSpec(mCircleSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mCircleSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (getTarget() != null)
            mTarget.layout(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), b - t - getPaddingBottom());
        mCircleView.layout((width - mCircleSize) / 2, 0, (width + mCircleSize) / 2, mCircleSize);
    }
}
