/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.model.helpcenter.help.HelpResponse: only the members this app's code calls. */
package com.zendesk.sdk.model.helpcenter.help;

import java.util.List;

public class HelpResponse {

    private List<CategoryItem> categories;
    private List<SectionItem> sections;
    private List<ArticleItem> articles;

    public List<CategoryItem> getCategories() {
        return categories;
    }

    public List<SectionItem> getSections() {
        return sections;
    }

    public List<ArticleItem> getArticles() {
        return articles;
    }
}
