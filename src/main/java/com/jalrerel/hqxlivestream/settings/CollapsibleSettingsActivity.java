/*
 * Shows the collapsible settings fragment in its container and then sets up the notification bar.
 */
package com.jalrerel.hqxlivestream.settings;

import android.os.Bundle;

import app.settings.CollapsibleSettingsFragment;

import com.jalrerel.hqxlivestream.BaseActivity;
import com.jalrerel.hqxlivestream.R;

/**
 * Activity that hosts the collapsible settings fragment
 */
public class CollapsibleSettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.collapsible_settings_activity);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and replacing it would swap in a fresh instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, CollapsibleSettingsFragment.newInstance())
                    .commitNow();
        }
        initNotificationBar();
    }
}
