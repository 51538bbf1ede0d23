package com.jalbeto.android.howtosrilanka.domainEntity;

public class AppDetails {

    private final String AppJsonFeedUrlFormat = "https://feed.example?page=1&c=%s&pagingmode=next";

    private int albumCategoryId;

    public AppDetails(int albumCategoryId) {
        this.albumCategoryId = albumCategoryId;
    }

    /**
     * The category id fills the c query parameter. Category 5 gives ...page=1&c=5&pagingmode=next.
     * The system property howtosrilanka.feedUrlFormat, when set, replaces the format (another feed server).
     */
    public String getAppJsonFeedUrl() {
        return String.format(System.getProperty("howtosrilanka.feedUrlFormat", AppJsonFeedUrlFormat), albumCategoryId);
    }
}
