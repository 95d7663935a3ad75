/*
 * Shows the terms of use as HTML by running two requests in sequence through the request handling
 * inherited from BaseActivity. createRequest maps each request code to a builder method. onStart
 * asks nextRequest for the first unfinished step and retries it. A successful settings response
 * saves the settings in the application and then triggers the terms file request, whose text fills
 * the content view.
 */
package com.daltara.app.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ourcartapp.R;
import com.daltara.app.MyApplication;
import com.daltara.app.model.json.Settings;
import com.daltara.app.utils.StoragePaths;
import com.daltara.app.utils.network.request.ApiRequest;
import com.daltara.app.utils.network.RequestCodes;
import il.co.taldatro.infrastructure.network.request.StringRequest;

/**
 * This activity displays the Terms of use.
 */
public class TermsOfUseActivity extends BaseActivity {

    /**
     * Created with the activity, but its fields stay null until onCreate looks up the views.
     */
    private final TermsViews views = new TermsViews();

    @Override
    public Request createRequest(final int requestId, final String[] args, final Object payload) {
        switch (requestId) {
            case RequestCodes.LICENSE_SETTINGS:
                return loadSettings();
            case RequestCodes.LICENSE_FILE:
                return loadTerms();
        }
        // Any other code yields no request, including the 0 that nextRequest returns once both
        // steps are done.
        return null;
    }

    private Request loadTerms() {
        Request request = StringRequest.create(
                this,
                RequestCodes.LICENSE_FILE,
                StoragePaths.getEulaPath(this),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String content) {
                        // The HTML string is converted to styled text before display.
                        views.contentText.setText(Html.fromHtml(content));
                    }
                });
        // Volley does not keep this response in its cache, so each load fetches the file again.
        request.setShouldCache(false);
        return request;
    }

    private Request loadSettings() {
        return ApiRequest.create(this, RequestCodes.LICENSE_SETTINGS, new Response.Listener<Settings>() {

            @Override
            public void onResponse(Settings settings) {
                ((MyApplication) getApplicationContext()).saveSettings(settings);

                // Starts the terms file request only after the settings are saved, which keeps the
                // order nextRequest expects.
                retryRequest(RequestCodes.LICENSE_FILE);
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        views.toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; without it, no action bar or up arrow is set.
        if (views.toolbar != null) {
            setSupportActionBar(views.toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        views.contentText = (TextView)findViewById(R.id.txt_content);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On every start, loading resumes at the first request not yet completed. Once both have
        // completed, 0 is passed to retryRequest.
        int requestId = nextRequest();
        retryRequest(requestId);
    }

    // Settings are loaded first, then the terms content
    private int nextRequest() {
        if(!isRequestDone(RequestCodes.LICENSE_SETTINGS))
            return RequestCodes.LICENSE_SETTINGS;
        else if(!isRequestDone(RequestCodes.LICENSE_FILE))
            return RequestCodes.LICENSE_FILE;
        return 0;
    }

    private static class TermsViews {

        Toolbar toolbar;
        TextView contentText;
    }


}
