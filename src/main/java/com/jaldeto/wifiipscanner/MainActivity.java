package com.jaldeto.wifiipscanner;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher screen: its layout holds the NetworkClientFragment.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
