/*
 * Loads images from resource ids or URL strings into this view through Glide, with shared fields
 * deciding the placeholder, the error image and the transformations. Each public setter builds a
 * Glide request for its source and passes it to one of three loaders: loadIntoTarget for plain
 * loads, loadWithCrossFade for loads that skip cached results and fade in, and loadWithSize for a
 * fixed square size. Transformation fields must be set before a load call, because each loader
 * reads them only while building its options.
 */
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

import com.qs.camera.shaoguang.R;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageLoadView extends AppCompatImageView {

    /**
     * When null, loadIntoTarget and loadWithCrossFade do no rounding; loadWithSize only checks
     * whether it is null.
     */
    public RoundedCornersTransformation cornerTransformation;
    /**
     * Read only in loadWithSize, and only to see whether it is null.
     */
    public Rotate rotation;
    /**
     * 默认图
     */
    public int defaultImageResource = R.mipmap.ic_default_image;
    /**
     * 加载失败图
     */
    public int errorImageResource = R.mipmap.ic_default_image;
    /**
     * When non-null, every loader adds center crop and this transformation; it has no setter, so
     * callers assign the field directly.
     */
    public BitmapTransformation bitmapTransformation;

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
     * Takes a boxed Integer and unboxes it into the int field, so passing null throws a
     * NullPointerException.
     */
    public void setDefaultImageResource(Integer defaultImageResource) {
        this.defaultImageResource = defaultImageResource;
    }

    public void setErrorImageResource(Integer errorImageResource) {
        this.errorImageResource = errorImageResource;
    }

    /**
     * Overloaded by argument type: this one fills cornerTransformation, and the Rotate overload
     * fills rotation.
     */
    public void setTransformation(RoundedCornersTransformation transformation) {
        cornerTransformation = transformation;
    }

    public void setTransformation(Rotate transformation) {
        rotation = transformation;
    }

    /**
     * Overrides ImageView's own resource setter, so resource ids go through Glide with the
     * placeholder, error image and transformations instead of being set directly.
     */
    @Override
    public void setImageResource(int productImageId) {
        RequestBuilder<Drawable> request = Glide.with(getContext())
                .load(productImageId);
        loadIntoTarget(request);
    }

    public void setImageUri(String productImageUrl) {
        RequestBuilder<Drawable> request = Glide.with(getContext())
                .load(productImageUrl);
        loadIntoTarget(request);
    }

    /**
     * Unlike setImageUri, this uses the cross-fade loader, whose time-based signature makes Glide
     * skip cached results for this URL.
     */
    public void setUpdateImageUri(String productImageUrl) {
        RequestBuilder<Drawable> request = Glide.with(getContext())
                .load(productImageUrl);
        loadWithCrossFade(request);
    }

    /**
     * Behaves like setImageUri; because of overloading, a String argument selects this method and
     * not the int override.
     */
    public void setImageResource(String productImageUrl) {
        RequestBuilder<Drawable> request = Glide.with(getContext())
                .load(productImageUrl);
        loadIntoTarget(request);
    }

    /**
     * The bitmap transformation is applied before the corner one; each is skipped when null.
     */
    public final void loadIntoTarget(RequestBuilder<Drawable> request) {
        // A new options object is built on each call, so field changes made since the last load
        // take effect.
        RequestOptions options = new RequestOptions()
                .placeholder(defaultImageResource)
                .error(errorImageResource);
        if (bitmapTransformation != null) {
            options.centerCrop();
            options.transform(bitmapTransformation);
        }
        RoundedCornersTransformation corner = cornerTransformation;
        if (corner != null) {
            options.transform(corner);
        }
        // Also requests a half-size copy, which is shown until the full image is ready.
        request.thumbnail(0.5f);
        request.apply(options);
        // Glide takes the target size from this view and cancels any earlier request bound to it.
        request.into(this);
    }

    public final void loadWithSize(RequestBuilder<Drawable> request, int size) {
        RequestOptions options = new RequestOptions()
                .placeholder(defaultImageResource)
                .error(errorImageResource);
        if (bitmapTransformation != null) {
            options.centerCrop();
            options.transform(bitmapTransformation);
        }

        // Only the presence of cornerTransformation matters here; when set, the fixed list below
        // is used, for example CenterCrop, 10-pixel rounding on all corners, then Rotate(90) if
        // rotation is non-null.
        if (cornerTransformation != null) {

            List transformations = new ArrayList();
            // MultiTransformation gets them in list order: CenterCrop, then corners, then
            // rotation.
            transformations.add(new CenterCrop());

            // 圆角四周
            transformations.add(new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.ALL));

            // rotation
            if (rotation != null) {
                transformations.add(new Rotate(90));
            }

            options.transform(new MultiTransformation<>(transformations));
        }

        request.thumbnail(0.5f);
        request.apply(options);
        // Fixes the load to size by size pixels, so 200 gives a 200x200 load instead of the view's
        // measured size.
        request.override(size);
        request.into(this);
    }

    public final void loadWithCrossFade(RequestBuilder<Drawable> request) {
        // 以当前时间作为签名，每次都重新加载
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(defaultImageResource)
                .error(errorImageResource)
                .signature(new ObjectKey(System.currentTimeMillis()));
        // centerCrop already ran in the chain above, so a set bitmapTransformation only adds its
        // transformation here.
        if (bitmapTransformation != null) {
            options.centerCrop();
            options.transform(bitmapTransformation);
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

        request.thumbnail(0.5f);
        request.apply(options)
              .transition(DrawableTransitionOptions.with(defaultTransition));
        request.into(this);
    }

    /**
     * Goes through loadWithSize, so rounding is fixed to 10, 0, ALL whenever
     * cornerTransformation is set.
     */
    public void loadImageUri(String imgUrl, int size) {
        RequestBuilder<Drawable> request = Glide.with(getContext())
                          .load(imgUrl);
        loadWithSize(request, size);
    }
}
