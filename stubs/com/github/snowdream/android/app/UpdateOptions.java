// Stand-in for the snowdream Android updater (not served here): where and how to look for an update.
package com.github.snowdream.android.app;

import android.content.Context;

public class UpdateOptions {
    final String checkUrl;
    final boolean checkPackageName;

    private UpdateOptions(Builder builder) {
        checkUrl = builder.checkUrl;
        checkPackageName = builder.checkPackageName;
    }

    public static class Builder {
        private String checkUrl;
        private boolean checkPackageName;

        public Builder(Context context) {
        }

        public Builder checkUrl(String url) {
            checkUrl = url;
            return this;
        }

        /** Accepted; XML is the only format this stand-in reads. */
        public Builder updateFormat(UpdateFormat format) {
            return this;
        }

        /** Accepted; this stand-in checks at every start. */
        public Builder updatePeriod(UpdatePeriod period) {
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
