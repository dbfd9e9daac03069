/*
 * A horizontally scrolling tab strip that builds one tab per page of a bound ViewPager and keeps
 * the two in step. setViewPager inflates a tab for each page title into an inner horizontal
 * LinearLayout, gives each tab an equal share of the screen width, and installs a page listener.
 * Scrolling the pager bolds and underlines the tab at the left page position. Selecting a page
 * marks that tab selected and scrolls the strip to it, and tapping a tab switches the pager.
 * viewArray and redDotArray hold each tab's text view and red dot, indexed by tab.
 */
package com.renletec.android.pizaiyang.ui.Profile;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ProfileTabsLayout extends HorizontalScrollView {

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private LayoutInflater mInflater;

    private ViewGroup mContainer;
    private List<View> viewArray = new ArrayList<>();
    private List<CircleImageView> redDotArray = new ArrayList<>();

    public ProfileTabsLayout(Context context) {
        super(context);

        init(context, null);
    }

    public ProfileTabsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public ProfileTabsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    /**
     * Every constructor calls this; the container becomes this view's only child, as
     * HorizontalScrollView allows just one.
     */
    private void init(Context context, AttributeSet attrs) {

        mInflater = LayoutInflater.from(context);

        mContainer = new  LinearLayout(context);
        ((LinearLayout)mContainer).setOrientation(LinearLayout.HORIZONTAL);
        ((LinearLayout)mContainer).setGravity(Gravity.CENTER);
        mContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Animates tabs as they are added or removed.
        mContainer.setLayoutTransition(new LayoutTransition());
        addView(mContainer);
    }

    public void setViewPager(ViewPager pager) {

        // Binding again drops the old tabs with their text and red-dot entries, and the listener
        // on the old pager, so only the new pager drives the strip.
        if (mPagerAdapter != null) {
            // clear out old views
            mContainer.removeAllViews();
            viewArray.clear();
            redDotArray.clear();
        }
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageChangeListener);
        }

        mPager = pager;
        // The pager needs its adapter set beforehand, since the tabs are built once from the
        // adapter present at this call.
        mPagerAdapter = mPager.getAdapter();

        populateViews();

        // With exactly two tabs the first page is shown; with any other count the pager is asked
        // for the second page.
        if (mContainer.getChildCount() == 2) {
            pager.setCurrentItem(0);
        }
        else {
            pager.setCurrentItem(1);
        }

        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { // position is the left page.
                // position is the left page of the scroll. Dragging from page 1 to page 2 keeps
                // tab 1 highlighted until page 2 settles, while dragging back from page 2 to page
                // 1 highlights tab 1 at once.
                for (int i = 0; i < viewArray.size(); i ++){
                    TextView tv = (TextView)viewArray.get(i);
                    String title = (String) tv.getText();
                    if (position == i) {
                        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        // Only the underline flag changes; anti-aliasing and the other flags stay.
                        tv.getPaint().setUnderlineText(true);
                    }
                    else {
                        tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        tv.getPaint().setUnderlineText(false);
                    }
                }

            }

            @Override
            public void onPageSelected(int position) {
                setItemSelected(position);
                // The hit rect gives the tab's left edge within the container, which is the scroll
                // offset that brings it to the start of the strip. Posting runs the scroll on a
                // later pass of the UI thread.
                mContainer.getChildAt(position).getHitRect(mRect);
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(mRect.left, 0);
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        pager.addOnPageChangeListener(mPageChangeListener);
    }


    private void populateViews() {
        // Without an adapter no tabs are built.
        int count = mPagerAdapter != null ? mPagerAdapter.getCount() : 0;

        if (count < 0) return;

        for (int i = 0; i < count; i++) {
            LinearLayout tabItemView = createTabView();

            TextView tv = tabItemView.findViewById(R.id.text);
            CircleImageView redDot = tabItemView.findViewById(R.id.red_dot_image_view);

            // Only the first tab starts bold and underlined; after that, onPageScrolled moves the
            // highlight.
            if (i == 0) {
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv.getPaint().setUnderlineText(true);
            }
            viewArray.add(tv);
            redDotArray.add(redDot);

            // for each view, we change its layout params
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    getResources().getDisplayMetrics().widthPixels / count, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            tv.setText(mPagerAdapter.getPageTitle(i));
            tabItemView.setTag(i);

            // A final copy of i for the click listener, which switches the pager to this tab's
            // page.
            final int position = i;
            tabItemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < viewArray.size(); i ++) {
                        TextView tv = (TextView)viewArray.get(i);
                        String title = (String) tv.getText();
                    }
                    mPager.setCurrentItem(position);
                }
            });

            // Inserted at index i so that container child positions match the page positions used
            // by setItemSelected and onPageSelected.
            mContainer.addView(tabItemView, i, lp);
        }
    }

    private LinearLayout createTabView() {
        // Inflated against the container for its layout params but not attached; populateViews
        // adds it with its own params.
        return (LinearLayout) mInflater.inflate(R.layout.view_tab_item, mContainer, false);
    }

    /**
     * Holds the selected tab's bounds from the hit test in onPageSelected until the posted scroll
     * reads them.
     */
    private final Rect mRect = new Rect();

    public void showMessageRedDotImage(Boolean visible){
        // Always toggles the second tab's dot, so at least two tabs must exist or get(1) throws
        // IndexOutOfBoundsException.
        redDotArray.get(1).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setItemSelected(int position) {
        final int tabCount = mContainer.getChildCount();
        // Sets the selected state on the tab at position and clears it on every other tab.
        for (int i = 0; i < tabCount; i++) {
            final View child = mContainer.getChildAt(i);
            final boolean isSelected = i == position;
            child.setSelected(isSelected);
        }
    }
}
