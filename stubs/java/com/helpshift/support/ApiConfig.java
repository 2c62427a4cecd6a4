// Stand-in for the support-desk SDK (com.helpshift): options of a support screen.
package com.helpshift.support;

public class ApiConfig {
    public final boolean enableFullPrivacy;

    private ApiConfig(boolean enableFullPrivacy) {
        this.enableFullPrivacy = enableFullPrivacy;
    }

    /**
     * Only full privacy is kept; the SDK's builder offers more options.
     */
    public static class Builder {
        private boolean mEnableFullPrivacy;

        public Builder setEnableFullPrivacy(boolean enable) {
            mEnableFullPrivacy = enable;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(mEnableFullPrivacy);
        }
    }
}
