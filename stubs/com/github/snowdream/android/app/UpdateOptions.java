// Stand-in for the snowdream Android updater (not served here): where and how to look for an update.
package com.github.snowdream.android.app;

import android.content.Context;

public class UpdateOptions {
    final String checkUrl;
    final UpdateFormat updateFormat;
    final UpdatePeriod updatePeriod;
    final boolean checkPackageName;

    private UpdateOptions(Builder builder) {
        checkUrl = builder.checkUrl;
        updateFormat = builder.updateFormat;
        updatePeriod = builder.updatePeriod;
        checkPackageName = builder.checkPackageName;
    }

    public static class Builder {
        private String checkUrl;
        private UpdateFormat updateFormat = UpdateFormat.XML;
        private UpdatePeriod updatePeriod = new UpdatePeriod(0);
        private boolean checkPackageName;

        public Builder(Context context) {
        }

        public Builder checkUrl(String url) {
            checkUrl = url;
            return this;
        }

        public Builder updateFormat(UpdateFormat format) {
            updateFormat = format;
            return this;
        }

        public Builder updatePeriod(UpdatePeriod period) {
            updatePeriod = period;
            return this;
        }

        public Builder checkPackageName(boolean check) {
            checkPackageName = check;
            return this;
        }

        public UpdateOptions build() {
            return new UpdateOptions(this);
        }
    }
}
