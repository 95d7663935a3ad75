/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.model.helpcenter.help.CategoryItem: only the members this app's code calls. */
package com.zendesk.sdk.model.helpcenter.help;

import java.util.List;

public class CategoryItem implements HelpItem {

    private Long id;
    private List<SectionItem> sections;

    public Long getId() {
        return id;
    }

    public void setSections(List<SectionItem> sections) {
        this.sections = sections;
    }
}
