/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.model.helpcenter.help.SeeAllArticlesItem: only the members this app's code calls. */
package com.zendesk.sdk.model.helpcenter.help;

public class SeeAllArticlesItem implements HelpItem {

    private final SectionItem section;

    public SeeAllArticlesItem(SectionItem section) {
        this.section = section;
    }
}
