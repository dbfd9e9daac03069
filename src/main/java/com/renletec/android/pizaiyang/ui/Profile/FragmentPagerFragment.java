/*
 * Base for pager pages that report vertical scrollability and take fling overflow from the
 * scrollable layout.
 */
package com.renletec.android.pizaiyang.ui.Profile;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;

public abstract class FragmentPagerFragment extends BaseFragment implements CanScrollVerticallyDelegate, OnFlingOverListener {}
