/*
 * Abstract fragment base that requires subclasses to answer back presses.
 */
package com.tallalio.audio.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

  public abstract boolean onBackPressed();
}
