/*
 * Holds the fixed content of the welcome pages: five pages, each with an id, a title, a
 * description and a drawable resource id. All pages are built in the constructor, so every new
 * instance carries the same data.
 */
package com.jalbeto.android.howtosrilanka.domainEntity.data.welcome;

import com.jalbeto.android.howtosrilanka.R;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class WelcomeData implements Serializable {

    /**
     * LinkedHashMap keeps insertion order, so iterating yields pages 0 to 4 in the order they were
     * added. Each key equals its page's pageId.
     */
    public Map<Integer, PageInfo> pageInformation = new LinkedHashMap<Integer, PageInfo>();

    public WelcomeData() {
        // Each block builds one page and stores it under its own id. Adding a page means a new
        // block with the next key, because insertion order sets page order.
        PageInfo pageInfo00 = new PageInfo();
        pageInfo00.setPageId(0);
        pageInfo00.setTitle("HowTo Sri Lanka");
        pageInfo00.setDescription("-- A digital magazine with thousands of informative content for Sri Lankans around the globe --");
        pageInfo00.setImage(R.drawable.activity_welcome_image_01);
        pageInformation.put(0, pageInfo00);

        PageInfo pageInfo01 = new PageInfo();
        pageInfo01.setPageId(1);
        pageInfo01.setTitle("Gallery View");
        pageInfo01.setDescription("Tap on the 'view' button to open it in gallery mode");
        pageInfo01.setImage(R.drawable.activity_welcome_image_02);
        pageInformation.put(1, pageInfo01);

        PageInfo pageInfo02 = new PageInfo();
        pageInfo02.setPageId(2);
        pageInfo02.setTitle("Gallery Toolbar");
        pageInfo02.setDescription("Gives you all the controls you need...");
        pageInfo02.setImage(R.drawable.activity_welcome_image_03);
        pageInformation.put(2, pageInfo02);

        PageInfo pageInfo03 = new PageInfo();
        pageInfo03.setPageId(3);
        pageInfo03.setTitle("Post Options");
        pageInfo03.setDescription("Share the posts with everyone or mark a post as a favourite to read later");
        pageInfo03.setImage(R.drawable.activity_welcome_image_04);
        pageInformation.put(3, pageInfo03);

        PageInfo pageInfo04 = new PageInfo();
        pageInfo04.setPageId(4);
        pageInfo04.setTitle("More Content !!!");
        pageInfo04.setDescription("Use navigation buttons to move through all the pages");
        pageInfo04.setImage(R.drawable.activity_welcome_image_05);
        pageInformation.put(4, pageInfo04);
    }
}
