package com.ixnonor.crafts.fragment.lanugage;

import androidx.appcompat.app.AppCompatActivity;

/** A screen the app opens; it shows its title from the manifest. */
public class LanguageActivity extends AppCompatActivity {
}
