package com.ixnonor.crafts.activity;

import androidx.appcompat.app.AppCompatActivity;

/** A screen the app opens; it shows its title from the manifest. */
public class SignupActivity extends AppCompatActivity {
}
