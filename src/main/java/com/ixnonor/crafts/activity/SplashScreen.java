package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher screen and tap target of a notification: opens MainActivity with the extras it was
 * given ("link", "notifyID") and finishes.
 */
public class SplashScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
