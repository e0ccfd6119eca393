package com.calrevan.image;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Image loading on Glide: ImageLoader.with(context or fragment).load(url or file)[.circle()]
 * [.placeholder(d)][.error(d)].into(imageView). The request follows the lifecycle of the given
 * activity or fragment.
 */
public class ImageLoader {

    private static Application application;

    /**
     * Keeps the application, used when a request is made with a null context.
     */
    public static void init(Application app) {
        application = app;
    }

    public static Builder with(Context context) {
        return new Builder(Glide.with(context != null ? context : application));
    }

    public static Builder with(Fragment fragment) {
        return new Builder(Glide.with(fragment));
    }

    public static class Builder {
        private final RequestManager requestManager;
        private Object model;
        private RequestOptions options = new RequestOptions();

        Builder(RequestManager requestManager) {
            this.requestManager = requestManager;
        }

        public Builder load(String url) {
            this.model = url;
            return this;
        }

        public Builder load(File file) {
            this.model = file;
            return this;
        }

        /**
         * Crops the image to a circle.
         */
        public Builder circle() {
            options = options.circleCrop();
            return this;
        }

        /**
         * Shown while loading; null shows nothing.
         */
        public Builder placeholder(Drawable drawable) {
            options = options.placeholder(drawable);
            return this;
        }

        /**
         * Shown when loading fails; null shows nothing.
         */
        public Builder error(Drawable drawable) {
            options = options.error(drawable);
            return this;
        }

        public void into(ImageView imageView) {
            RequestBuilder<Drawable> request = requestManager.load(model);
            request.apply(options).into(imageView);
        }
    }
}
