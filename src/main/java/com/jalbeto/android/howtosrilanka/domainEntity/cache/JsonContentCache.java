/*
 * Pairs a page's raw JSON with an int index so that the page can be looked up again by that index.
 */
package com.jalbeto.android.howtosrilanka.domainEntity.cache;

/**
 * The JSON text of one feed page, kept under the view index at which it was shown.
 */
public class JsonContentCache {

    private int viewIndex;
    private String jsonContent;

    public int getViewIndex() {
        return viewIndex;
    }

    public void setViewIndex(int viewIndex) {
        this.viewIndex = viewIndex;
    }

    public String getJsonContent() {
        return jsonContent;
    }

    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }
}
