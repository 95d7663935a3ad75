package com.daltara.app.controllers;

import com.daltara.app.model.realm.Survey;

import io.realm.j;

import java.util.List;

public class SurveyController {

    public static void deleteSurvey(int rate) {
        j realm = j.k();
        Survey model = realm.a(Survey.class).a("id", rate).c();
        if (model != null) {
            realm.b();
            model.incrementCounter();
            realm.c();
        }
    }

    public static void updateSurveyValue(int id, int value) {
        j realm = j.k();
        realm.b();
        Survey survey = findSurvey(id);
        survey.setAction(value);
        realm.c();
    }

    /**
     * A null or empty list returns before anything is written.
     */
    public static void saveSurveys(List<Survey> surveys) {
        if (surveys == null || surveys.size() == 0) return;
        j realm = j.k();
        realm.b();
        for (Survey s : surveys) {
            Survey existing = findSurvey(s.getId());
            if (existing != null) {
                // Incoming surveys keep the stored action and counter. This must run before the
                // list is written, or local progress is replaced by the server copy.
                s.setAction(existing.getAction());
                s.setCounter(existing.getCounter());
            }
        }
        realm.a(surveys);
        realm.c();
    }

    /**
     * Only id 1 has a rule: enabled, counter at least 5, and no action taken yet. Unknown ids and
     * missing surveys give false.
     */
    public static boolean shouldShowSurvey(int id) {
        Survey model = j.k().a(Survey.class).a("id", id).c();
        if (model == null) return false;
        switch (id) {
            case 1:
                return model.isEnabled() && model.getCounter() >= 5 && model.hasAction() == false;
        }
        return false;
    }

    public static Survey findSurvey(int id) {
        return j.k().a(Survey.class).a("id", id).c();
    }

}
