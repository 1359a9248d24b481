package com.dalnotra.uilla.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

import imagetools.ui.view.transform.AiRepositoryHolder;
import imagetools.ui.view.transform.FeedbackRepository;
import imagetools.ui.view.transform.ImageLoader;

import imageloader.core.api.ImageRequests;
import imageloader.core.api.ImageTarget;
import imageloader.core.api.key.CacheKey;
import imageloader.core.api.options.BooleanCallback;
import imageloader.core.api.options.Instance;
import imageloader.core.api.options.transition.CrossFadeFactory;
import imageloader.core.api.options.transition.CrossFadeFactoryBuilder;
import imageloader.core.api.transform.CombinedTransformation;
import imageloader.core.api.transform.resource.bitmap.IntentExtra;
import imageloader.core.api.transform.resource.drawable.FadeTransitionOptions;

public class ImageLoadView extends AppCompatImageView {

    public AiRepositoryHolder cornerTransformation;
    public ImageLoader rotation;
    /**
     * 默认图
     */
    public int defaultImageResource = 2131493284;
    /**
     * 加载失败图
     */
    public int errorImageResource = 2131493284;
    public FeedbackRepository placeholder;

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

    public void setTransformation(AiRepositoryHolder transformation) {
        cornerTransformation = transformation;
    }

    public void setTransformation(ImageLoader transformation) {
        rotation = transformation;
    }

    /**
     * Overrides the platform setter so local resources also get the placeholder, error image and
     * corner transformation.
     */
    @Override
    public void setImageResource(int productImageId) {
        ImageTarget target = ImageRequests.with(getContext())
                .load(productImageId);
        loadIntoTarget(target);
    }

    public void setImageUri(String productImageUrl) {
        ImageTarget target = ImageRequests.with(getContext())
                .loadUri(productImageUrl);
        loadIntoTarget(target);
    }

    /**
     * Unlike setImageUri, this uses a per-call cache key and a cross-fade, so the same URI reloads
     * every time.
     */
    public void setUpdateImageUri(String productImageUrl) {
        ImageTarget target = ImageRequests.with(getContext())
                .loadUri(productImageUrl);
        loadWithCrossFade(target);
    }

    public void setImageResource(String productImageUrl) {
        ImageTarget target = ImageRequests.with(getContext())
                .loadUri(productImageUrl);
        loadIntoTarget(target);
    }

    /**
     * The placeholder transformation is applied before the corner one; each is skipped when null.
     */
    public final void loadIntoTarget(ImageTarget target) {
        BooleanCallback options = new Instance()
                .placeholder(defaultImageResource)
                .error(errorImageResource);
        if (placeholder != null) {
            options.initPlaceholder();
            options.transform(placeholder);
        }
        AiRepositoryHolder corner = cornerTransformation;
        if (corner != null) {
            options.transform(corner);
        }
        target.setAlpha(0.5f);
        target.applyOptions(options);
        target.into(this);
    }

    public final void loadWithPlaceholderId(ImageTarget target, int placeholderId) {
        BooleanCallback options = new Instance()
                .placeholder(defaultImageResource)
                .error(errorImageResource);
        if (placeholder != null) {
            options.initPlaceholder();
            options.transform(placeholder);
        }

        // A non-null cornerTransformation only switches rounding on; its own settings are unused
        // and a fresh 10, 0, ALL instance is built.
        if (cornerTransformation != null) {

            List transformations = new ArrayList();
            // CombinedTransformation gets them in list order: IntentExtra, then corners, then
            // rotation.
            transformations.add(new IntentExtra());

            // 圆角四周
            transformations.add(new AiRepositoryHolder(10, 0, AiRepositoryHolder.CornerType.ALL));

            // rotation
            if (rotation != null) {
                // Only whether rotation is set matters; the stored instance is ignored and a fixed
                // 90 is used.
                transformations.add(new ImageLoader(90));
            }

            options.transform(new CombinedTransformation<>(transformations));
        }

        target.setAlpha(0.5f);
        target.applyOptions(options);
        target.setPlaceholderId(placeholderId);
        target.into(this);
    }

    public final void loadWithCrossFade(ImageTarget target) {
        // 以当前时间作为签名，每次都重新加载
        BooleanCallback options = new Instance()
                .initPlaceholder()
                .placeholder(defaultImageResource)
                .error(errorImageResource)
                .setTimestamp(new CacheKey(System.currentTimeMillis()));
        // initPlaceholder already ran in the chain above, so a set placeholder only adds its
        // transformation here.
        if (placeholder != null) {
            options.initPlaceholder();
            options.transform(placeholder);
        }
        AiRepositoryHolder corner = cornerTransformation;
        if (corner != null) {
            options.transform(corner);
        }
        CrossFadeFactoryBuilder factory
                = new CrossFadeFactoryBuilder(300);
        factory.setCrossFade(true);
        CrossFadeFactory defaultTransition
                = factory.build();

        target.setAlpha(0.5f);
        target.applyOptions(options)
              .transition(FadeTransitionOptions.defaultImage(defaultTransition));
        target.into(this);
    }

    /**
     * Goes through loadWithPlaceholderId, so rounding is fixed to 10, 0, ALL whenever
     * cornerTransformation is set.
     */
    public void loadImageUri(String imgUrl, int placeholderId) {
        ImageTarget target = ImageRequests.with(getContext())
                          .loadUri(imgUrl);
        loadWithPlaceholderId(target, placeholderId);
    }
}
