/*
 * Keeps Survey rows in the default Realm and decides when a survey is shown.
 * incrementSurveyCounter and updateSurveyValue change local state, saveSurveys merges server data
 * while keeping that local state, and shouldShowSurvey reads it.
 */
package com.daltara.app.controllers;

import com.daltara.app.model.realm.Survey;

import io.realm.Realm;

import java.util.List;

public class SurveyController {

    public static void incrementSurveyCounter(int id) {
        Realm realm = Realm.getDefaultInstance();
        Survey model = realm.where(Survey.class).equalTo("id", id).findFirst();
        // An unknown id is ignored, so counting never creates a survey.
        if (model != null) {
            realm.beginTransaction();
            model.incrementCounter();
            realm.commitTransaction();
        }
    }

    public static void updateSurveyValue(int id, int value) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Looked up inside the transaction; the survey must exist, since a null result throws on
        // setAction.
        Survey survey = findSurvey(id);
        survey.setAction(value);
        realm.commitTransaction();
    }

    public static void saveSurveys(List<Survey> surveys) {
        if (surveys == null || surveys.size() == 0) return;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Survey s : surveys) {
            Survey existing = findSurvey(s.getId());
            if (existing != null) {
                // The local action and counter are copied onto the incoming object so that the
                // update below does not reset them to the server's values.
                s.setAction(existing.getAction());
                s.setCounter(existing.getCounter());
            }
        }
        realm.copyToRealmOrUpdate(surveys);
        realm.commitTransaction();
    }

    public static boolean shouldShowSurvey(int id) {
        Survey model = Realm.getDefaultInstance().where(Survey.class).equalTo("id", id).findFirst();
        if (model == null) return false;
        switch (id) {
            case 1:
                // Only id 1 has a rule: it must be enabled, counted at least 5 times and have no
                // action yet. For example, counter 4 gives false, and 5 with no action gives true.
                // Every other id returns false.
                return model.isEnabled() && model.getCounter() >= 5 && model.hasAction() == false;
        }
        return false;
    }

    public static Survey findSurvey(int id) {
        return Realm.getDefaultInstance().where(Survey.class).equalTo("id", id).findFirst();
    }

}
