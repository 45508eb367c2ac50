package utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the pager's page animations. Each page is first put back to its plain state (no
 * offset, full size, opaque, or hidden when off screen if the subclass asks), then the
 * subclass applies its effect for the page's position (-1 left, 0 centre, 1 right).
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract void applyDepthTransform(View view, float position);

    protected abstract boolean shouldHideOffscreen();

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setAlpha(shouldHideOffscreen() && (position <= -1 || position >= 1) ? 0 : 1);
        applyDepthTransform(page, position);
    }
}
