/*
 * Holds one package-visible title string, exposed through getTitle.
 */
package com.daltara.app.model.json;

public class CashOutPrizePOJO {
    String title;

    public String getTitle() {
        return title;
    }

}
