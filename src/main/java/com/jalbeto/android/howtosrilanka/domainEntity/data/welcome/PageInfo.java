/*
 * Describes one welcome page as a plain mutable bean.
 */
package com.jalbeto.android.howtosrilanka.domainEntity.data.welcome;

import java.io.Serializable;

/**
 * One welcome page: its id, title, description and the drawable resource id of its image.
 */
public class PageInfo implements Serializable {

    /**
     * An int id that tells one page apart from the others.
     */
    private int pageId;
    private String title;
    private String description;
    /**
     * A drawable resource id, not a bitmap. A view has to resolve it, for example with
     * setImageResource.
     */
    private int image;

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
