/*
 * Runs a paged welcome walkthrough whose pages come from an adapter built from the
 * "WelcomeDataBundle" bundle in the launching intent's extras. onCreate inflates the layout, binds
 * the views, fills the ViewPager and links the TabLayout to it, then attaches the Previous and
 * Next handlers. Those handlers step the pager by one tab, and a page-change listener relabels
 * Next on the last tab. Pressing Next on the last tab, or any exception during setup, records the
 * user as welcomed through AppDataOperations and finishes the activity.
 */
package com.jalbeto.android.howtosrilanka;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalbeto.android.howtosrilanka.controls.welcomeTabFragmentPager.WelcomeTabFragmentPagerAdapter;
import com.jalbeto.android.howtosrilanka.dataOperations.isolatedStorage.AppDataOperations;
import com.jalbeto.android.howtosrilanka.helpers.BaseHelper;

public class WelcomeActivity extends AppCompatActivity {

    Button welcomePreviousButton;
    Button welcomeNextButton;

    private ViewPager welcomeViewPager;
    private TabLayout welcomeTabLayout;

    WelcomeTabFragmentPagerAdapter welcomeTabFragmentPagerAdapter;

    BaseHelper baseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Created before the try block so the catch below can log through it even when the layout
        // fails to inflate.
        baseHelper = new BaseHelper(this, this);

        try {

            // The layout must be set before initControls, because findViewById returns null until
            // it is, and setWelcomeTabLayout dereferences the pager and tab layout.
            setContentView(R.layout.activity_welcome);

            initControls();

            // The pager is filled and the button listeners are attached only when the launching
            // intent carries extras.
            if (getIntent() != null && getIntent().getExtras() != null) {

                Bundle welcomeDataBundle = getIntent().getExtras().getBundle("WelcomeDataBundle");

                setWelcomeTabLayout(welcomeDataBundle, 0);

                welcomePreviousButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (welcomeTabLayout != null && welcomeViewPager != null) {

                            // With four tabs, finalTabPosition is 3. From tab 1 this moves to tab
                            // 0 and hides Previous, from tabs 2 or 3 it moves back one, and on tab
                            // 0 it does nothing.
                            int finalTabPosition = welcomeTabLayout.getTabCount() - 1;
                            int selectedTabPosition = welcomeTabLayout.getSelectedTabPosition();
                            if (selectedTabPosition == 1) {

                                --selectedTabPosition;

                                welcomeViewPager.setCurrentItem(selectedTabPosition);
                                welcomePreviousButton.setVisibility(View.INVISIBLE);
                            }
                            else if (selectedTabPosition > 1 && selectedTabPosition <= finalTabPosition) {

                                --selectedTabPosition;

                                welcomeViewPager.setCurrentItem(selectedTabPosition);
                            }
                        }
                    }
                });

                welcomeNextButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (welcomeTabLayout != null && welcomeViewPager != null) {

                            int finalTabPosition = welcomeTabLayout.getTabCount() - 1;
                            int selectedTabPosition = welcomeTabLayout.getSelectedTabPosition();
                            // With four tabs, a press on tab 1 moves to tab 2 and makes Previous
                            // visible again after it was hidden on tab 0.
                            if (selectedTabPosition < finalTabPosition) {

                                welcomeViewPager.setCurrentItem(selectedTabPosition + 1);

                                welcomePreviousButton.setVisibility(View.VISIBLE);
                            }
                            else if (selectedTabPosition == finalTabPosition) {

                                // Only a press on the last tab stores the welcomed flag before
                                // closing, so later checks of that flag can skip this screen.
                                AppDataOperations appDataOperations = new AppDataOperations(WelcomeActivity.this);
                                appDataOperations.setIsWelcomed(true);

                                finish();
                            }
                        }
                    }
                });
            }
        }
        catch (Exception exception) {

            // A failed setup also stores the welcomed flag and closes, so an exception here ends
            // the walkthrough rather than leaving a broken screen.
            baseHelper.logExceptionInformation(exception, false);

            AppDataOperations appDataOperations = new AppDataOperations(WelcomeActivity.this);
            appDataOperations.setIsWelcomed(true);

            finish();
        }
    }

    private void initControls() {

        welcomePreviousButton = findViewById(R.id.welcomePreviousButton);
        welcomeNextButton = findViewById(R.id.welcomeNextButton);

        welcomeViewPager = findViewById(R.id.welcomeViewPager);
        welcomeTabLayout = findViewById(R.id.welcomeTabLayout);
    }

    private void setWelcomeTabLayout(Bundle welcomeDataBundle, int tabIndex) {

        try {

            // The adapter reads its pages from the passed bundle, which may be null when the
            // extras lack that key.
            welcomeTabFragmentPagerAdapter = new WelcomeTabFragmentPagerAdapter(getSupportFragmentManager(), this, welcomeDataBundle);
            welcomeViewPager.setAdapter(welcomeTabFragmentPagerAdapter);

            welcomeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {



                }

                @Override
                public void onPageSelected(int position) {

                    // The Done text is shown only while the selected page is the last one, and
                    // Next reverts to its default text on any other page.
                    int finalTabPosition = welcomeTabLayout.getTabCount() - 1;

                    String nextButtonTextDefault = baseHelper.getStringValue(R.string.WelcomePageButtonTextNext);
                    String nextButtonTextFinal = baseHelper.getStringValue(R.string.WelcomePageButtonTextDone);
                    String nextButtonText = (finalTabPosition == position) ? nextButtonTextFinal : nextButtonTextDefault;

                    welcomeNextButton.setText(nextButtonText);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Linking after the adapter is set lets the tab layout build one tab per adapter page.
            welcomeTabLayout.setupWithViewPager(welcomeViewPager);

            // The requested index is applied only if that tab exists. With zero tabs,
            // getTabCount() - 1 is -1, so even index 0 is skipped.
            if ((welcomeTabLayout.getTabCount() - 1) >= tabIndex)
                welcomeViewPager.setCurrentItem(tabIndex);
        }
        catch (Exception exception) {

            // Errors here are only logged, and the activity stays open with whatever was set up
            // before the failure.
            baseHelper.logExceptionInformation(exception, false);
        }
    }
}
