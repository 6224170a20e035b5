package com.ixnonor.crafts.fragment.newTracking;

import androidx.fragment.app.Fragment;

/** MainActivity's first tab, the home list. */
public class NewTrackHomeFragment extends Fragment {
}
