// Stand-in for the Facebook SDK's shared photo (see com.facebook.CallbackManager).
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    /**
     * The bitmap is kept but cannot be read back, unlike the SDK's SharePhoto, which has
     * getBitmap.
     */
    private final Bitmap bitmap;

    private SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap);
        }
    }
}
