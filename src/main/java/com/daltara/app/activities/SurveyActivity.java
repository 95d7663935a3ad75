/*
 * Opens a web page for one survey. start puts the survey id into the intent, and onCreate reads it
 * back and looks the survey up through SurveyController. It then loads the survey's URL into a
 * WebView with JavaScript turned on, under a toolbar with an up arrow.
 */
package com.daltara.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ourcartapp.R;
import com.daltara.app.controllers.SurveyController;
import com.daltara.app.model.realm.Survey;

/**
 * This activity opens and loads the url that is given by survey object.
 */
public class SurveyActivity extends BaseActivity {

    private Survey survey;

    public static void start(final Context context, final int surveyId) {
        // The extra key must match the one read in onCreate, where a missing extra is read back as
        // 0.
        Intent intent = new Intent(context, SurveyActivity.class).putExtra("EXTRA_SURVEY_ID", surveyId);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        final int surveyId = getIntent().getIntExtra("EXTRA_SURVEY_ID", 0);
        // The survey is looked up by id once for each creation and kept in this field.
        survey = SurveyController.findSurvey(surveyId);

        final SurveyViews views = new SurveyViews(this);
        setSupportActionBar(views.toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final WebSettings settings = views.webView.getSettings();
        settings.setJavaScriptEnabled(true);

        views.webView.loadUrl(survey.getUrl());
    }

    /**
     * Holds the toolbar and WebView found in the activity layout, so it must be built after
     * setContentView.
     */
    private class SurveyViews {

        private final Toolbar toolbar;
        private final WebView webView;

        public SurveyViews(final Activity activity) {
            toolbar = (Toolbar)activity.findViewById(R.id.toolbar);
            webView = (WebView)activity.findViewById(R.id.v_web);
        }
    }
}
