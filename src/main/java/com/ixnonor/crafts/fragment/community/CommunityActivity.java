package com.ixnonor.crafts.fragment.community;

import androidx.appcompat.app.AppCompatActivity;

/** A screen the app opens; it shows its title from the manifest. */
public class CommunityActivity extends AppCompatActivity {
}
