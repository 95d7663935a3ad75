/*
 * Downloads the license text and shows it as HTML in a text view. createRequest builds the
 * LICENSE_FILE request itself as an uncached string request for the EULA path, and hands every
 * other request id to the base class. onResume asks for the file again each time until a response
 * has been shown, which contentLoaded tracks.
 */
package com.daltara.app.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ourcartapp.R;
import com.daltara.app.utils.StoragePaths;
import com.daltara.app.utils.network.RequestCodes;
import il.co.taldatro.infrastructure.network.request.StringRequest;

public class PrivacyPolicyActivity extends BaseActivity {

    /****IDs******************************************************************/
    private final PolicyViews views = new PolicyViews();
    /**
     * Set only in the response listener; while it is false, every onResume retries the download.
     */
    private boolean contentLoaded = false;
    /****Implementation*****************************************************/

    @Override
    public Request createRequest(int requestId, String[] urlSegments, Object extraData) {
        switch (requestId) {
            case RequestCodes.LICENSE_FILE:
                Request request = StringRequest.create(this, RequestCodes.LICENSE_FILE, StoragePaths.getEulaPath(this), new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The listener fills the view directly; onCreate sets views.contentText
                        // before onResume can start the request.
                        views.contentText.setText(Html.fromHtml(response));
                        contentLoaded = true;
                    }
                });
                // Caching is off, so each retry fetches the file again instead of reusing a stored
                // copy.
                request.setShouldCache(false);
                return request;
            default:
                return super.createRequest(requestId, urlSegments, extraData);
        }

    }

    /****Android methods**********************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        views.toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout may have no toolbar; in that case no action bar is set and the up button is
        // skipped.
        if (views.toolbar != null) {
            setSupportActionBar(views.toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        views.contentText = (TextView) findViewById(R.id.txt_content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!contentLoaded) {
            retryRequest(RequestCodes.LICENSE_FILE);
        }
    }
    /****Static classes*******************************************************/
    private static class PolicyViews {
        TextView contentText;
        Toolbar toolbar;
    }
}
