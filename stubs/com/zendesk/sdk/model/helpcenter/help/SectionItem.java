/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.model.helpcenter.help.SectionItem: only the members this app's code calls. */
package com.zendesk.sdk.model.helpcenter.help;

import java.util.ArrayList;
import java.util.List;

public class SectionItem implements HelpItem {

    private Long id;
    private Long parentId;
    private int totalArticlesCount;
    private List<HelpItem> children = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public Long getParentId() {
        return parentId;
    }

    public int getTotalArticlesCount() {
        return totalArticlesCount;
    }

    public void addChildren(List<HelpItem> children) {
        this.children.addAll(children);
    }
}
