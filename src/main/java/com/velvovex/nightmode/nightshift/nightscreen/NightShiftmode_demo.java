/*
 * Shows the demo layout and applies ScrollUtils.setUpScrollView to its scroll view, with no
 * further state or interaction.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import android.os.Bundle;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.ScrollUtils;

public class NightShiftmode_demo extends AppCompatActivity {

    public ScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nightshift_activitydemo);

        scrollView = findViewById(R.id.scroll);
        ScrollUtils.setUpScrollView(scrollView);
    }
}
