/*
 * Shows the user's sweepstake history as a list that loads page by page. onResume requests page 0
 * only while nothing has loaded yet. Each successful response appends its sweepstakes to the
 * adapter, advances page and sets hasMore from the server. When the list is scrolled to its end
 * and hasMore is set, onScroll asks for the next page.
 */
package com.daltara.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ourcartapp.R;
import com.daltara.app.model.json.SweepstakeHistoryPOJO;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.widgets.SweepstakeHistoryAdapter;
import com.daltara.app.utils.network.RequestCodes;

import java.util.ArrayList;

/**
 * Display list of user sweepstake history
 */
public class HistoryActivity extends BaseActivity implements AbsListView.OnScrollListener {

    /****IDs******************************************************************/
    private HistoryViews views;
    /**
     * Next page to request; it counts successful responses, so it stays 0 until the first page
     * arrives.
     */
    private int page;
    /**
     * Starts false, so scrolling fetches nothing until a response says more pages exist.
     */
    private boolean hasMore;
    /****Implementation*****************************************************/

    @Override
    public <Z, T> void onRequestSuccessWithArgs(int requestId, String[] args, Z payload, T response) {
        super.onRequestSuccessWithArgs(requestId, args, payload, response);
        if (requestId == RequestCodes.SWEEPSTAKES_HISTORY) {
            SweepstakeHistoryPOJO history = (SweepstakeHistoryPOJO) response;
            views.adapter.addItems(history.getSweepstakes());
            page++;
            hasMore = history.isHasMore();
        }
    }

    /****Android methods**********************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        views = new HistoryViews(this);
        setSupportActionBar(views.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        views.adapter = new SweepstakeHistoryAdapter(this, new ArrayList<>());
        views.list.setAdapter(views.adapter);
        views.list.setOnScrollListener(this);
        AnalyticsTracker.track("My Sweepstakes Viewed");
        AnalyticsTracker.track("My Sweepstakes Viewed");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // page is 0 only before the first success, so returning to the screen keeps the loaded
        // list instead of fetching it again.
        if (page == 0) {
            executeRequest(RequestCodes.SWEEPSTAKES_HISTORY, new String[] {Integer.toString(page)}, null);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is visible, e.g. first 10 + 5 visible == 15 total; the zero check
        // skips the empty list before the first page loads.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0) {
            if (hasMore) {
                // Cleared before the request so that further scroll events while it runs do not
                // send the same page again; the next success sets it from the response.
                hasMore = false;
                executeRequest(RequestCodes.SWEEPSTAKES_HISTORY, new String[] {Integer.toString(page)}, null);
            }
        }
    }

    /****Static classes*******************************************************/
    private static class HistoryViews {
        Toolbar toolbar;
        public ListView list;
        SweepstakeHistoryAdapter adapter;

        public HistoryViews(Activity activity) {
            toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            list = (ListView) activity.findViewById(R.id.lst_history);
        }
    }
}
