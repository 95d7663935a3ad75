/*
 * Carries a fixed appVersion string set by its field initializer; the empty constructor adds
 * nothing.
 */
package com.daltara.app.model.json;

public class Event {
    private String appVersion = "3.3.0";

    public Event() {

    }
}
