package android.viewbinding;

import android.view.View;

/**
 * The view binding interface that ViewDataBinding implements; its artifact is not served.
 */
public interface ViewBinding {
    View getRoot();
}
