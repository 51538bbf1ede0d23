/*
 * Holds the result of parsing one feed page into albums, together with the paging links that the
 * navigation buttons follow.
 */
package com.jalbeto.android.howtosrilanka.domainEntity;

import java.util.ArrayList;

/**
 * One page of the album feed: its albums and the links to the pages beside it.
 */
public class JsonFeed {

    /**
     * Public and mutable, and callers read it directly. JsonOperationsTest shows that it holds
     * albums newest first.
     */
    public ArrayList<Album> albums = new ArrayList<>();
    /**
     * Null when the page's paging object has no link in that direction, as JsonOperationsTest
     * shows for the previous link.
     */
    private String nextPageUrl;
    private String previousPageUrl;

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public String getPreviousPageUrl() {
        return previousPageUrl;
    }

    public void setPreviousPageUrl(String previousPageUrl) {
        this.previousPageUrl = previousPageUrl;
    }
}
