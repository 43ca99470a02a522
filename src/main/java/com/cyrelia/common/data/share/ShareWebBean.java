/*
 * Holds a link share's title, description, URL and thumbnail as plain mutable fields, all of which
 * start null.
 */
package com.cyrelia.common.data.share;

import android.graphics.Bitmap;

/**
 * A link to share, with its title, description and thumbnail.
 */
public class ShareWebBean implements IShareMedia {

    private String title;
    private String description;
    private String webPageUrl;
    /**
     * Description and thumbnail can be set, but this class has no getters for them.
     */
    private Bitmap thumb;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebPageUrl() {
        return webPageUrl;
    }

    public void setWebPageUrl(String webPageUrl) {
        this.webPageUrl = webPageUrl;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }
}
