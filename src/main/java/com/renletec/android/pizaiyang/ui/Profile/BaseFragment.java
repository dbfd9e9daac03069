/*
 * Provides view lookups for fragments that return null instead of throwing when the fragment has
 * no view yet or the parent is null.
 */
package com.renletec.android.pizaiyang.ui.Profile;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment {

    protected <V extends View> V findView(@IdRes int id) {
        return findView(getView(), id);
    }

    protected <V extends View> V findView(View parent, @IdRes int id) {
        if (parent == null) {
            return null;
        }
        return parent.findViewById(id);
    }
}
