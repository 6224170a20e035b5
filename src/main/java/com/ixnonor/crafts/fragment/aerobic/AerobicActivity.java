package com.ixnonor.crafts.fragment.aerobic;

import androidx.appcompat.app.AppCompatActivity;

/** A screen the app opens; it shows its title from the manifest. */
public class AerobicActivity extends AppCompatActivity {
}
