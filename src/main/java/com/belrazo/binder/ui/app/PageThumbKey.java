package com.belrazo.binder.ui.app;

import com.belrazo.binder.model.entity.BinderPage;
import com.bumptech.glide.load.Key;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * The image cache key of a page's thumbnail: the page and the version of its thumbnail, so that a
 * new thumbnail is loaded again.
 */
public class PageThumbKey implements Key {
    private final String key;

    private PageThumbKey(String key) {
        this.key = key;
    }

    public static PageThumbKey obtain(BinderPage page) {
        return new PageThumbKey(page.getObjectId() + "/" + page.getId() + "/" + page.getThumbnailSequence());
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(key.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PageThumbKey && key.equals(((PageThumbKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
