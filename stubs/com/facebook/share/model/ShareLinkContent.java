// Stand-in for the Facebook SDK's link content (see com.facebook.CallbackManager).
package com.facebook.share.model;

import android.net.Uri;

/**
 * Keeps only the content URL, unlike the SDK's link content, which also carries a quote and a
 * hashtag.
 */
public final class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
