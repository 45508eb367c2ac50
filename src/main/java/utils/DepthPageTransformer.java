package utils;

import android.view.View;

public class DepthPageTransformer extends BaseTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    protected void applyDepthTransform(View view, float position) {
        // Pages at or left of centre (position <= 0) are drawn full size in their normal place.
        if (position <= 0)
        {
            view.setTranslationX(0.0F);
            view.setScaleX(1.0F);
            view.setScaleY(1.0F);
        }
        else if (position <= 1)
        {
            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));

            // Fade the page out.
            view.setAlpha(1 - position);

            // Counteract the default swipe
            view.setPivotY(view.getHeight() * 0.5f);
            // Offsetting by -position * width cancels the pager's slide, so the page shrinks in
            // place. At 0.5, scale is 0.875 and alpha 0.5.
            view.setTranslationX(view.getWidth() * -position);

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }

    }

    @Override
    protected boolean shouldHideOffscreen() {
        return true;
    }
}
