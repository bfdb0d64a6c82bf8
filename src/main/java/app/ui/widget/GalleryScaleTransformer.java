/*
 * Shrinks each gallery page about its bottom centre by 1 − 0.133·|position|. The centred page
 * (position 0) stays at full size, and a page at ±1 is drawn at 0.867.
 */
package app.ui.widget;

import android.view.View;

import com.melvira.paper.views.GalleryLayoutManager;

public class GalleryScaleTransformer implements GalleryLayoutManager.PageTransformer {
    @Override
    public void transform(GalleryLayoutManager layoutManager, View page, float position) {
        page.setPivotX(page.getWidth() / 2.0f);
        page.setPivotY(page.getHeight() / 1.0f);
        float scaleFactor = 1f - Math.abs(position) * 0.133f;
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
    }
}
