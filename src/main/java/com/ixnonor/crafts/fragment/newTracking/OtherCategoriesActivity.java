package com.ixnonor.crafts.fragment.newTracking;

import androidx.appcompat.app.AppCompatActivity;

/** A screen the app opens; it shows its title from the manifest. */
public class OtherCategoriesActivity extends AppCompatActivity {
}
