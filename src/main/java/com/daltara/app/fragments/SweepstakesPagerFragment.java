/*
 * Hosts a ViewPager of SweepstakeItemFragment pages backed by an array of sweepstakes sorted by
 * end time, earliest first. MainActivity delivers each new map through onSweepstakes; this
 * fragment registers as its listener in onViewCreated and clears that in onDestroyView. Each
 * delivery re-sorts the array, takes the earliest end time, tells the adapter, whose
 * getItemPosition makes every live page refresh itself, and may show a first-run tooltip anchored
 * on the current page. While resumed, a Handler asks the activity to repeat the dashboard request
 * at that end time and a counts request after 30 s; onPause cancels both. The array is saved as
 * JSON in instance state and restored in onCreate.
 */
package com.daltara.app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ourcartapp.R;
import com.daltara.app.MyApplication;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.init.ActionCallback;
import com.daltara.app.listeners.SweepstakeMapListener;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.AppLog;
import com.daltara.app.utils.JsonHelper;
import com.daltara.app.utils.PageZoomTransformer;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.utils.network.RequestCodes;
import com.daltara.app.widgets.TooltipDialogFragment;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class SweepstakesPagerFragment extends ClickDelegateFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, SweepstakeMapListener {

    /**
     * Tag for the debug log written when the tooltip cannot be shown.
     */
    public static final String LOG_TAG = "c";

    /**
     * A Handler made with no Looper argument binds to the thread that builds the fragment, so both
     * runnables run on that thread.
     */
    private final Handler handler = new Handler();

    private final PagerHolder holder = new PagerHolder();

    /**
     * Fires at the earliest end time and asks the activity to run the dashboard request again;
     * mainActivity is set in onCreate, before any scheduling.
     */
    private final Runnable endSweepstakeRunnable = new Runnable() {
        @Override public void run() {
            mainActivity.retryRequest(RequestCodes.DASHBOARD_NEW);
        }
    };

    private final Runnable countsRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            mainActivity.retryRequest(RequestCodes.REFRESH_PARTICIPANTS);
        }
    };

    /**
     * Milliseconds taken from the first sorted entry. It is not saved with instance state and
     * stays 0 until a non-empty map arrives; with 0, delta is negative and the request runs at
     * once.
     */
    private long endTime;

    private SweepstakesPagerAdapter pagerAdapter;

    /**
     * Starts empty so that getCount and getSweepstake work before any data arrives; every set of
     * sorted data from onSweepstakes replaces it.
     */
    private SweepstakePOJO[] sweepstakes = new SweepstakePOJO[0];

    private MainActivity mainActivity;

    /**
     * Holds the pager's last scroll state, not a page index. The adapter resets page scale only
     * while it is SCROLL_STATE_IDLE.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    /**
     * Runs only when there is saved state; on first creation the empty array is kept.
     */
    private void restoreSweepstakes(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString("EXTRA_SWEEPSTAKES");
            sweepstakes = JsonHelper.fromJson(json, SweepstakePOJO[].class);
        }
    }

    /**
     * Cancels first, so repeated calls leave one pending callback of each kind. A past endTime
     * gives a negative delay, which the Handler runs at once; endTime 1000 with now 5000 gives
     * -4000. The counts refresh runs once, 30 s after each call.
     */
    private void scheduleRefresh() {
        cancelScheduled();
        long now = MyApplication.getInstance().getClock().getCurrentTimeMillis();
        long delta = endTime - now;
        handler.postDelayed(endSweepstakeRunnable, delta);
        handler.postDelayed(countsRefreshRunnable, 30000L);
    }

    private void cancelScheduled() {
        handler.removeCallbacks(endSweepstakeRunnable);
        handler.removeCallbacks(countsRefreshRunnable);
    }

    /**
     * The tooltip appears only when the pager has pages and the stored tutorial step is 0. Its
     * anchor is the page view tagged by SweepstakeItemFragment.onComplete for the current item.
     * Any exception is logged at debug level and dropped, and then the overlay is not shown
     * either.
     */
    private void showFirstSweepstakeTooltip() {
        if (holder.pager.getAdapter().getCount() == 0) return;

        PreferenceHelper prefHelper = PreferenceHelper.getInstance(getContext());
        int tutorialStep = prefHelper.getInt(R.string.key_tutorial_step, 0);

        if (tutorialStep != 0) {
            return;
        }

        try {
            // findViewWithTag returns null when no attached page carries this tag.
            View anchor = holder.pager.findViewWithTag("sweepstakes:" + holder.pager.getCurrentItem());

            new TooltipDialogFragment.TooltipBuilder(this, TooltipDialogFragment.TooltipType.FIRST_SWEEPSTAKES_TOOLTIP)
                    .setAnchor(anchor)
                    .setText("Enter your first sweepstakes!")
                    .setGravity(Gravity.BOTTOM)
                    .setLayout(R.layout.tooltip)
                    .setBackground(1)
                    .show();

            showTutorialOverlay();

        } catch (Exception e) {
            AppLog.debug(LOG_TAG, e.getMessage());
        }
    }

    private void showTutorialOverlay() {
        // Converts 24 dp to pixels; at a density of 2.0 this gives 48 px.
        float elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());

        // The background and the frame are both raised to the same elevation and brought to the
        // front, so they draw above the rest of the content.
        View vFrameParent = getActivity().findViewById(R.id.v_background);
        vFrameParent.setVisibility(View.VISIBLE);
        vFrameParent.bringToFront();
        ViewCompat.setElevation(vFrameParent, elevation);

        View vFrame = getActivity().findViewById(R.id.lyt_frame);
        vFrame.bringToFront();
        ViewCompat.setElevation(vFrame, elevation);

        getActivity().findViewById(android.R.id.content).invalidate();
    }

    /**
     * The background is hidden only when it is visible and the tutorial step has moved past 0, so
     * the overlay stays while step 0 is still pending.
     */
    private void hideTutorialOverlay() {
        PreferenceHelper prefHelper = PreferenceHelper.getInstance(getContext());
        int tutorialStep = prefHelper.getInt(R.string.key_tutorial_step, 0);

        View vFrameParent = getActivity().findViewById(R.id.v_background);

        if (vFrameParent.getVisibility() == View.VISIBLE && tutorialStep != 0) {
            vFrameParent.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing on the first page; otherwise it jumps back one page without a smooth scroll.
     */
    private void moveToPreviousPage() {
        int currentItem = holder.pager.getCurrentItem();

        if (currentItem > 0) {
            holder.pager.setCurrentItem(--currentItem, false);
        }
    }

    /**
     * Sends one analytics event per selection. Any exception, such as an index outside an empty
     * array, is dropped.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            SweepstakePOJO sweepstakePOJO = sweepstakes[position];

            AnalyticsTracker.track("Sweepstakes Browsed", "Sweepstakes Name", sweepstakePOJO.getPrize().getTitle(),
                    "Sweepstakes Cost", sweepstakePOJO.getCost());

            AnalyticsTracker.incrementProfileProperty("Sweepstakes Browsed");
        } catch (Exception ignored) {}
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * HashMap values come in no set order, so the sort decides the page order. An empty map leaves
     * endTime and the pager's visibility as they were, though the array still becomes empty.
     */
    @Override
    public void onSweepstakes(HashMap<String, SweepstakePOJO> sweepstakeMap, boolean movePrevious) {
        SweepstakePOJO[] pojos = sweepstakeMap.values().toArray(new SweepstakePOJO[sweepstakeMap.size()]);
        sweepstakes = sortByEndTime(pojos);

        if (sweepstakes.length > 0) {
            // After sorting, index 0 holds the earliest end, so the dashboard request is timed to
            // the first sweepstake to close.
            endTime = Long.parseLong(sweepstakes[0].getEndsOn());

            holder.pager.setVisibility(View.VISIBLE);
        }

        // While paused nothing is scheduled; onResume schedules from the new endTime.
        if (isResumed()) {
            scheduleRefresh();
        }

        // The adapter calls getItemPosition for each live page, which makes each page run
        // onComplete against the new array.
        pagerAdapter.notifyDataSetChanged();

        if (movePrevious) {
            moveToPreviousPage();
        }

        showFirstSweepstakeTooltip();
    }

    /**
     * Sorts the given array in place and returns that same array, ascending by parsed end time;
     * ends of 300, 100 and 200 become 100, 200, 300. Arrays.sort on objects is stable, so equal
     * end times keep their input order.
     */
    public SweepstakePOJO[] sortByEndTime(SweepstakePOJO[] pojos) {
        Arrays.sort(pojos, new Comparator<SweepstakePOJO>() {
            @Override
            public int compare(SweepstakePOJO s1, SweepstakePOJO s2) {
                return Long.compare(Long.parseLong(s1.getEndsOn()), Long.parseLong(s2.getEndsOn()));
            }
        });

        return pojos;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Read by the adapter's setPrimaryItem to decide whether to reset the page's scale.
        this.scrollState = state;
    }

    /**
     * Positions past the end return null, which SweepstakeItemFragment treats as nothing to show.
     */
    public SweepstakePOJO getSweepstake(int position) {
        if (sweepstakes != null && sweepstakes.length > position) {
            return sweepstakes[position];
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        // The switch has only a default case, so every click goes on to the superclass.
        switch (v.getId()) {
            default:
                break;
        }

        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreSweepstakes(savedInstanceState);

        // The host must be a MainActivity; the runnables and the listener registration depend on
        // this reference.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_new, container, false);

        // Pages are added through the child fragment manager, so their getParentFragment returns
        // this fragment, which SweepstakeItemFragment casts.
        pagerAdapter = new SweepstakesPagerAdapter(getChildFragmentManager());

        holder.pager = (ViewPager) view.findViewById(R.id.pv_sweepstakes);
        holder.pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.margin_sweepstakes));
        holder.pager.setPageTransformer(false, new PageZoomTransformer());
        holder.pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        holder.pager.setAdapter(pagerAdapter);
        holder.pager.addOnPageChangeListener(this);

        // The pager stays hidden until onSweepstakes receives at least one entry and shows it.
        if (sweepstakes == null || sweepstakes.length == 0) {
            holder.pager.setVisibility(View.GONE);
        }

        // With no data yet, the lookup in onPageSelected fails silently.
        onPageSelected(0);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with setListener(this) in onViewCreated, so no data is delivered while there is no
        // pager.
        mainActivity.setListener(null);
    }

    @Override
    public void onPause() {
        cancelScheduled();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Scheduling from the current endTime also covers any data that arrived while paused, when
        // onSweepstakes skipped scheduling.
        scheduleRefresh();
        showFirstSweepstakeTooltip();
        hideTutorialOverlay();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved as JSON and read back by restoreSweepstakes in onCreate.
        outState.putString("EXTRA_SWEEPSTAKES", JsonHelper.toJson(sweepstakes));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainActivity.setListener(this);
    }

    /**
     * Pages are created by position only, and each one pulls its data from this fragment's array
     * through getSweepstake.
     */
    private class SweepstakesPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        SweepstakesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * On notifyDataSetChanged each live page refreshes itself from the new array.
         * POSITION_UNCHANGED keeps the existing fragment rather than recreating it.
         */
        @Override
        public int getItemPosition(Object object) {
            ((ActionCallback) object).onComplete();
            return POSITION_UNCHANGED;
        }

        @Override
        public Fragment getItem(int position) {
            return SweepstakeItemFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // The page count follows the current array, so notifyDataSetChanged after
            // onSweepstakes adds or drops pages.
            return sweepstakes.length;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            if (object instanceof SweepstakeItemFragment) {
                View view = ((SweepstakeItemFragment) object).getView();

                // Restore the page to full size while the pager is idle
                if (view != null) {
                    if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                        view.setScaleX(1);
                        view.setScaleY(1);
                        view.setAlpha(1);
                    }
                }
            }
        }
    }

    private class PagerHolder {

        ViewPager pager;

    }
}
