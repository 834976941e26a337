/*
 * Shows the terms of service and license screen: it inflates a static layout, installs the toolbar
 * as the action bar with a fixed title, and darkens the status bar on Lollipop and newer.
 */
package com.ixveto.socksiptunnel;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class ActivityTosSocksip extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos_socksip);
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("TOS and LICENSE");
        // change status bar color if current Device is LOLLIPOP or newer
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.cardview_dark_background));
        }
    }
}
