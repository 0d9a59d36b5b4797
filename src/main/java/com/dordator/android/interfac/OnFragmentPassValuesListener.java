package com.dordator.android.interfac;

import com.dordator.android.DBmodel.Dept;

/**
 * Implemented by the activities that host the department drawer (FragmentSlidingContact): the
 * drawer hands them the department the user picked.
 */
public interface OnFragmentPassValuesListener {
    void onPassValues(Dept linkmanDeptsEntity);
}
