package com.ixnonor.crafts.fragment.favorite;

import androidx.appcompat.app.AppCompatActivity;

/** A screen the app opens; it shows its title from the manifest. */
public class FavoriteActivity extends AppCompatActivity {
}
