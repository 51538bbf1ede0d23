/*
 * Shows the about screen and turns its contact text views and its more-apps button into click
 * targets. initControls runs from onCreate after the layout is set. It wires five text views to a
 * web or email address and the button to the more-apps action, and every action goes through one
 * BaseHelper created there. The web and more-apps actions also pass whether the activity is
 * finishing at the moment of the click.
 */
package com.jalbeto.android.howtosrilanka;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalbeto.android.howtosrilanka.helpers.BaseHelper;

public class AboutActivity extends Activity {

    BaseHelper baseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // This must come after setContentView, because the findViewById lookups would otherwise
        // return null and setting the listeners would throw.
        initControls();
    }

    private void initControls() {
        // The helper is created before any listener is set, so every click handler can reach it;
        // it gets this activity for both arguments.
        baseHelper = new BaseHelper(this, this);
        final TextView facebookTextView = findViewById(R.id.facebookTextView);
        final TextView twitterTextView = findViewById(R.id.twitterTextView);
        final TextView linkedinTextView = findViewById(R.id.linkedinTextView);
        final TextView emailTextView = findViewById(R.id.emailTextView);
        final TextView webTextView = findViewById(R.id.webTextView);
        final Button viewMoreAppsButton = findViewById(R.id.viewMoreAppsButton);


        facebookTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOpenWebUrl("https://www.facebook.com/exampledev");
            }
        });

        twitterTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOpenWebUrl("https://twitter.com/exampledev");
            }
        });

        linkedinTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOpenWebUrl("https://lk.linkedin.com/in/exampledev");
            }
        });

        emailTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSendEmail("exampledev@mail.example");
            }
        });

        webTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOpenWebUrl("http://exampledev.example/");
            }
        });

        viewMoreAppsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onViewMoreApps();
            }
        });
    }

    private void onSendEmail(String email) {
        baseHelper.onSendEmail(email);
    }

    private void onOpenWebUrl(String webUrl) {
        // The finishing state is read when the click happens rather than cached, so a click that
        // lands while the activity is closing passes that state to the helper.
        boolean activityIsFinishing = isFinishing();
        baseHelper.onOpenWebUrl(webUrl, activityIsFinishing);
    }

    private void onViewMoreApps() {
        boolean activityIsFinishing = isFinishing();
        baseHelper.onViewMoreApps(activityIsFinishing);
    }
}
