/*
 * Flattens a help center response into one display list in which each parent is followed by its
 * children. assemble groups articles by section id and sections by category id, then picks a shape
 * by what the response holds. Categories and sections give category, section and articles in turn;
 * sections alone give section and articles; anything else gives the bare article list. Building
 * also links children into the section and category objects themselves, so the returned items
 * share and change the response's objects.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.helpcenter.help.ArticleItem;
import com.zendesk.sdk.model.helpcenter.help.CategoryItem;
import com.zendesk.sdk.model.helpcenter.help.HelpItem;
import com.zendesk.sdk.model.helpcenter.help.HelpResponse;
import com.zendesk.sdk.model.helpcenter.help.SectionItem;
import com.zendesk.sdk.model.helpcenter.help.SeeAllArticlesItem;
import com.zendesk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Convenience class for flattening help responses, categories, sections and articles into a single list
 */
class HelpItemsAssembler {

    private HelpResponse response;

    public HelpItemsAssembler(final HelpResponse response) {
        this.response = response;
    }

    /**
     * Returns the section followed by its articles. A see-all item is added when the section
     * reports more articles than came back and at least one did: a total of 8 with 3 returned
     * gives section, 3 articles, see-all, while 0 returned adds no see-all. The see-all item also
     * becomes one of the section's children, but the section itself does not.
     */
    private List<HelpItem> appendArticles(SectionItem section, List<HelpItem> articles) {
        List<HelpItem> sectionArticles = CollectionUtils.copyOf(articles);
        if (section.getTotalArticlesCount() > sectionArticles.size() && sectionArticles.size() > 0) {
            final SeeAllArticlesItem seeAllItem = new SeeAllArticlesItem(section);
            sectionArticles.add(seeAllItem);
        }
        section.addChildren(sectionArticles);

        List<HelpItem> helpItems = CollectionUtils.copyOf(sectionArticles);
        helpItems.add(0, section);
        return helpItems;
    }

    /**
     * A null article list gives an immutable empty list, so callers must not add to the result in
     * that case.
     */
    private List<HelpItem> toHelpItems(List<ArticleItem> articles) {
        if (articles != null) {
            return new ArrayList<HelpItem>(articles);
        }
        return Collections.emptyList();
    }

    /**
     * Used when there are sections but no categories; each section is followed by its own
     * articles, in the response's section order. The capacity is only a size hint.
     */
    private List<HelpItem> buildSectionItems(Map<Long, List<HelpItem>> articlesBySectionIds) {
        List<SectionItem> sections = CollectionUtils.ensureEmpty(response.getSections());
        List<HelpItem> helpItems = new ArrayList<HelpItem>(articlesBySectionIds.size() + sections.size());
        for (SectionItem section : sections) {
            helpItems.addAll(appendArticles(section, articlesBySectionIds.get(section.getId())));
        }
        return helpItems;
    }

    /**
     * Walks categories in response order. For each one it sets the category's sections from the
     * grouping, emits the category, then emits each section with its articles. Sections whose
     * parent id matches no returned category never appear.
     */
    private List<HelpItem> buildCategoryItems(Map<Long, List<SectionItem>> sectionsByCategoryIds, Map<Long, List<HelpItem>> articlesBySectionsIds) {
        List<CategoryItem> categories = CollectionUtils.ensureEmpty(response.getCategories());
        List<HelpItem> helpItems = new ArrayList<HelpItem>(articlesBySectionsIds.size() + sectionsByCategoryIds.size() + categories.size());
        for (CategoryItem category : categories) {
            List<SectionItem> sections = CollectionUtils.ensureEmpty(sectionsByCategoryIds.get(category.getId()));
            category.setSections(sections);
            helpItems.add(category);
            for (SectionItem section : sections) {
                helpItems.addAll(appendArticles(section, articlesBySectionsIds.get(section.getId())));
            }
        }
        return helpItems;
    }

    /**
     * A null response gives an immutable empty list. When categories are present but sections are
     * not, the last branch runs and returns the articles without any nesting.
     */
    List<HelpItem> assemble() {
        if (response == null) {
            return Collections.emptyList();
        }
        final Map<Long, List<HelpItem>> articlesBySectionIds = groupArticlesByParent(response);
        final Map<Long, List<SectionItem>> sectionsByCategoryId = groupSectionsByParent(response);
        if (CollectionUtils.isNotEmpty(response.getCategories()) && CollectionUtils.isNotEmpty(response.getSections())) {
            return buildCategoryItems(sectionsByCategoryId, articlesBySectionIds);
        } else if (CollectionUtils.isNotEmpty(response.getSections())) {
            return buildSectionItems(articlesBySectionIds);
        } else {
            return toHelpItems(response.getArticles());
        }
    }

    /**
     * Keys are article parent ids, so only sections with at least one article get an entry.
     * Articles whose parent matches no section are kept but never read. Each list keeps the
     * response's article order, and an immutable empty map comes back when sections or articles
     * are empty.
     */
    Map<Long, List<HelpItem>> groupArticlesByParent(final HelpResponse response) {
        if (!CollectionUtils.isEmpty(response.getSections()) && !CollectionUtils.isEmpty(response.getArticles())) {
            Map<Long, List<HelpItem>> articlesBySectionIds = new HashMap<Long, List<HelpItem>>(response.getSections().size());
            for (ArticleItem articleItem : response.getArticles()) {
                List<HelpItem> articles;
                final Long parentId = articleItem.getParentId();
                if (articlesBySectionIds.containsKey(parentId)) {
                    articles = articlesBySectionIds.get(parentId);
                } else {
                    articles = new ArrayList<HelpItem>();
                }
                if (!articlesBySectionIds.containsKey(parentId)) {
                    articlesBySectionIds.put(parentId, articles); // add only those sections that contains articles
                }
                articles.add(articleItem);
            }
            return articlesBySectionIds;
        }
        return Collections.emptyMap();
    }

    /**
     * Applies the same grouping one level up, sections by category id, and builds it only when
     * both categories and sections are present.
     */
    Map<Long, List<SectionItem>> groupSectionsByParent(final HelpResponse response) {
        if (!CollectionUtils.isEmpty(response.getCategories()) && !CollectionUtils.isEmpty(response.getSections())) {
            Map<Long, List<SectionItem>> sectionsByCategoryIds = new HashMap<Long, List<SectionItem>>(response.getCategories().size());
            for (SectionItem sectionItem : response.getSections()) {
                List<SectionItem> sections;
                final Long parentId = sectionItem.getParentId();
                if (sectionsByCategoryIds.containsKey(parentId)) {
                    sections = sectionsByCategoryIds.get(parentId);
                } else {
                    sections = new ArrayList<SectionItem>();
                }
                if (!sectionsByCategoryIds.containsKey(parentId)) {
                    sectionsByCategoryIds.put(parentId, sections); // add only those categories that contains sections
                }
                sections.add(sectionItem);
            }
            return sectionsByCategoryIds;
        }
        return Collections.emptyMap();
    }

}
