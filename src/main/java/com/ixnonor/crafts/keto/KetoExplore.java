package com.ixnonor.crafts.keto;

import androidx.appcompat.app.AppCompatActivity;

/** A screen the app opens; it shows its title from the manifest. */
public class KetoExplore extends AppCompatActivity {
}
