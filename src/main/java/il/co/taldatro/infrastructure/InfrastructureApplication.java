/*
 * Extends SugarApp and holds a single Component, created with the object and returned unchanged by
 * getComponent.
 */
package il.co.taldatro.infrastructure;

import com.orm.SugarApp;

import il.co.taldatro.infrastructure.component.Component;

public class InfrastructureApplication extends SugarApp {

    private Component component = new Component();

    public Component getComponent() {
        return component;
    }
}
