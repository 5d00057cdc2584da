/*
 * Immutable bundle of an upload URL, a data format and a Context, built through the nested
 * Builder. The private constructor forces callers to use the Builder. The format defaults to
 * "json" unless dataFormat() is called. All fields are final, so a built instance never changes.
 */
package com.ralbetra.browser.via.models;

import android.content.Context;

public class UploadInfoModel {

    private final String url;
    private final String dataFormat;
    private final Context context;

    public Context getContext() {
        return context;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public String getUrl() {
        return url;
    }

    private UploadInfoModel(Builder builder) {
        this.url = builder.url;
        this.dataFormat = builder.dataFormat;
        this.context = builder.context;
    }

    public static class Builder {

        private String url;
        /**
         * This default applies when dataFormat() is never called.
         */
        private String dataFormat = "json";
        private Context context;

        public Builder(String url, Context context) {
            this.url = url;
            this.context = context;
        }

        /**
         * Each call returns a new instance that copies the builder's current values, so the
         * builder can be reused.
         */
        public UploadInfoModel build() {
            return new UploadInfoModel(this);
        }

        /**
         * Returns the builder for chaining. Calling it more than once keeps the last value.
         */
        public Builder dataFormat(String dataFormat) {
            this.dataFormat = dataFormat;
            return this;
        }

    }

}
