package com.calvitia.andoind.scan_n_track.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class BaseFragment extends Fragment {

    /**
     * Asks children in list order and stops at the first that consumes back; non-BaseFragment
     * children and those that are not visible are skipped.
     */
    public static boolean anyChildHandlesBack(FragmentManager fm) {
        if (fm.getFragments() != null) {
            for (Fragment childFragment : fm.getFragments()) {
                if (childFragment != null && childFragment.isVisible() &&
                        (childFragment instanceof BaseFragment) &&
                        ((BaseFragment) childFragment).handleBack()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Children get the first chance; otherwise this pops its own back stack when getUserVisibleHint() holds.
     */
    protected boolean handleBack() {
        FragmentManager fm = getChildFragmentManager();
        if (!anyChildHandlesBack(fm)) {
            // If still here, we want to pop our back stack if we can
            if (getUserVisibleHint() && fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                return true;
            }
            return false;
        }
        return true;
    }

}
