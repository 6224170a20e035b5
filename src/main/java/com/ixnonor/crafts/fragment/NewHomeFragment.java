/*
 * Inflates fragment_new_home through the Fragment constructor that takes a layout and adds no
 * behaviour of its own.
 */
package com.ixnonor.crafts.fragment;

import androidx.fragment.app.Fragment;

import bead.apps.beading.patterns.R;

/** MainActivity's "newHome" tab. */
public class NewHomeFragment extends Fragment {
    public NewHomeFragment() {
        super(R.layout.fragment_new_home);
    }
}
