/*
 * Scales ViewPager pages down toward 90% as they move off center, and sets nothing on pages a full
 * width or more away.
 */
package com.daltara.app.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PageZoomTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        // Right padding as a fraction of page width: 100px on a 1000px page gives 0.1, so a page
        // at position 0.1 counts as centered.
        float padding = (float) ((ViewPager)view.getParent()).getPaddingRight() / pageWidth;
        position -= padding;

        if (position < 1 && position > -1) {
            float minScale = 0.9f;
            float scaleX = Math.max(minScale, 1 - Math.abs(position));
            view.setScaleX(scaleX);
            view.setScaleY(scaleX);
            view.setAlpha(1 + ((scaleX - minScale) / (1 - minScale)) * 0f);
        }
    }
}
