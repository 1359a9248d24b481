/*
 * Extends ImageLoadView so that every constructor sets a rounded-corner transformation with radius
 * 10 and margin 0, right after the parent constructor runs. Loads through the inherited loaders
 * then come out rounded unless the field is replaced later.
 */
package com.dalnotra.uilla.image;

import android.content.Context;
import android.util.AttributeSet;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class RoundedImageView extends ImageLoadView {

    public final void initCornerTransformation() {
        cornerTransformation = new RoundedCornersTransformation(10, 0);
    }

    public RoundedImageView(Context context) {
        super(context);
        initCornerTransformation();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCornerTransformation();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCornerTransformation();
    }
}
