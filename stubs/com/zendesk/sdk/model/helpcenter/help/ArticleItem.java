/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.model.helpcenter.help.ArticleItem: only the members this app's code calls. */
package com.zendesk.sdk.model.helpcenter.help;

public class ArticleItem implements HelpItem {

    private Long parentId;

    public Long getParentId() {
        return parentId;
    }
}
