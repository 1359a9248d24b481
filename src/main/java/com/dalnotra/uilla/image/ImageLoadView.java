package com.dalnotra.uilla.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.Rotate;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.signature.ObjectKey;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageLoadView extends AppCompatImageView {

    public RoundedCornersTransformation cornerTransformation;
    public Rotate rotation;
    /**
     * 默认图
     */
    public int defaultImageResource = 2131493284;
    /**
     * 加载失败图
     */
    public int errorImageResource = 2131493284;
    public BitmapTransformation placeholder;

    public ImageLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageLoadView(Context context) {
        super(context);
    }

    /**
     * A null Integer here, or in setErrorImageResource, throws NullPointerException on unboxing.
     */
    public void setDefaultImageResource(Integer defaultImageResource) {
        this.defaultImageResource = defaultImageResource;
    }

    public void setErrorImageResource(Integer errorImageResource) {
        this.errorImageResource = errorImageResource;
    }

    public void setTransformation(RoundedCornersTransformation transformation) {
        cornerTransformation = transformation;
    }

    public void setTransformation(Rotate transformation) {
        rotation = transformation;
    }

    /**
     * Overrides the platform setter so local resources also get the placeholder, error image and
     * corner transformation.
     */
    @Override
    public void setImageResource(int productImageId) {
        RequestBuilder<Drawable> target = Glide.with(getContext())
                .load(productImageId);
        loadIntoTarget(target);
    }

    public void setImageUri(String productImageUrl) {
        RequestBuilder<Drawable> target = Glide.with(getContext())
                .load(productImageUrl);
        loadIntoTarget(target);
    }

    /**
     * Unlike setImageUri, this uses a per-call cache key and a cross-fade, so the same URI reloads
     * every time.
     */
    public void setUpdateImageUri(String productImageUrl) {
        RequestBuilder<Drawable> target = Glide.with(getContext())
                .load(productImageUrl);
        loadWithCrossFade(target);
    }

    public void setImageResource(String productImageUrl) {
        RequestBuilder<Drawable> target = Glide.with(getContext())
                .load(productImageUrl);
        loadIntoTarget(target);
    }

    /**
     * The placeholder transformation is applied before the corner one; each is skipped when null.
     */
    public final void loadIntoTarget(RequestBuilder<Drawable> target) {
        RequestOptions options = new RequestOptions()
                .placeholder(defaultImageResource)
                .error(errorImageResource);
        if (placeholder != null) {
            options.centerCrop();
            options.transform(placeholder);
        }
        RoundedCornersTransformation corner = cornerTransformation;
        if (corner != null) {
            options.transform(corner);
        }
        target.thumbnail(0.5f);
        target.apply(options);
        target.into(this);
    }

    public final void loadWithPlaceholderId(RequestBuilder<Drawable> target, int placeholderId) {
        RequestOptions options = new RequestOptions()
                .placeholder(defaultImageResource)
                .error(errorImageResource);
        if (placeholder != null) {
            options.centerCrop();
            options.transform(placeholder);
        }

        // A non-null cornerTransformation only switches rounding on; its own settings are unused
        // and a fresh 10, 0, ALL instance is built.
        if (cornerTransformation != null) {

            List transformations = new ArrayList();
            // MultiTransformation gets them in list order: CenterCrop, then corners, then
            // rotation.
            transformations.add(new CenterCrop());

            // 圆角四周
            transformations.add(new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.ALL));

            // rotation
            if (rotation != null) {
                // Only whether rotation is set matters; the stored instance is ignored and a fixed
                // 90 is used.
                transformations.add(new Rotate(90));
            }

            options.transform(new MultiTransformation<>(transformations));
        }

        target.thumbnail(0.5f);
        target.apply(options);
        target.override(placeholderId);
        target.into(this);
    }

    public final void loadWithCrossFade(RequestBuilder<Drawable> target) {
        // 以当前时间作为签名，每次都重新加载
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(defaultImageResource)
                .error(errorImageResource)
                .signature(new ObjectKey(System.currentTimeMillis()));
        // initPlaceholder already ran in the chain above, so a set placeholder only adds its
        // transformation here.
        if (placeholder != null) {
            options.centerCrop();
            options.transform(placeholder);
        }
        RoundedCornersTransformation corner = cornerTransformation;
        if (corner != null) {
            options.transform(corner);
        }
        DrawableCrossFadeFactory.Builder factory
                = new DrawableCrossFadeFactory.Builder(300);
        factory.setCrossFadeEnabled(true);
        DrawableCrossFadeFactory defaultTransition
                = factory.build();

        target.thumbnail(0.5f);
        target.apply(options)
              .transition(DrawableTransitionOptions.with(defaultTransition));
        target.into(this);
    }

    /**
     * Goes through loadWithPlaceholderId, so rounding is fixed to 10, 0, ALL whenever
     * cornerTransformation is set.
     */
    public void loadImageUri(String imgUrl, int placeholderId) {
        RequestBuilder<Drawable> target = Glide.with(getContext())
                          .load(imgUrl);
        loadWithPlaceholderId(target, placeholderId);
    }
}
