/*
 * Runs a three-page introductory tour in a ViewPager that leads into sign-up. The adapter builds
 * one TourPageFragment per page, each with an icon and a text resource. The activity listens to
 * page changes so that only the matching one of three indicator views is enabled. Tapping sign-up
 * opens limited registration with the page the user was on and closes the tour.
 */
package com.daltara.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.widgets.StripePatternDrawable;

/**
 * This activity shows the app tour.
 */
public class TourActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager pager;
    /**
     * Filled in onCreate from the first three children of the indicator layout; the size 3 matches
     * getCount and the loops in this class.
     */
    private View[] indicator = new View[3];

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < 3; i++) {
            // Enables only the current page's indicator; for example, position 1 enables index 1
            // and disables 0 and 2.
            indicator[i].setEnabled(i == position);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btn_sign_up) {
            // Passes the page as a one-based number, so the third page gives 3.
            LimitedRegistrationActivity.start(this, pager.getCurrentItem() + 1);
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new StripePatternDrawable(this));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);
        pager = (ViewPager)findViewById(R.id.vp_registration);
        pager.setAdapter(new TourPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(this);

        ViewGroup indicatorLayout = (ViewGroup)findViewById(R.id.lyt_indicator);
        for (int i = 0; i < 3; i++) {
            indicator[i] = indicatorLayout.getChildAt(i);
        }
        // Sets the first page's indicator here, because the listener is called only when the
        // selection changes.
        onPageSelected(0);

        findViewById(R.id.btn_sign_up).setOnClickListener(this);

        AnalyticsTracker.track("Slide Tour Started");
    }

    private class TourPagerAdapter extends FragmentPagerAdapter {

        TourPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // Both values stay 0 only on the default branch, which returns null before they are
            // used.
            int icon = 0, text = 0;
            switch (position) {
                case 0:
                    icon = R.drawable.ic_tour_first;
                    text = R.string.tour_first;
                    break;
                case 1:
                    icon = R.drawable.ic_tour_second;
                    text = R.string.tour_second;
                    break;
                case 2:
                    icon = R.drawable.ic_tour_third;
                    text = R.string.tour_third;
                    break;
                default:
                    // Not reached while getCount returns 3.
                    return null;
            }
            return TourPageFragment.newInstance(icon, text);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Public and static so that the framework can recreate it with its no-argument constructor;
     * newInstance stores its data in the arguments.
     */
    public static class TourPageFragment extends Fragment {

        private static Fragment newInstance(final int icon, final int text) {
            Bundle args = new Bundle();
            // The resource ids travel in the arguments bundle, which is kept when the fragment is
            // recreated.
            args.putInt("drawable", icon);
            args.putInt("string", text);
            TourPageFragment fragment = new TourPageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            return inflater.inflate(R.layout.layout_tour, container, false);
        }

        @Override
        public void onViewCreated(final View view, final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Takes the first child of the layout's root as the TextView and draws the icon above
            // the text.
            TextView text = (TextView)((ViewGroup)view).getChildAt(0);
            text.setCompoundDrawablesWithIntrinsicBounds(0,
                    getArguments().getInt("drawable"), 0, 0);
            text.setText(getArguments().getInt("string"));
        }
    }
}
