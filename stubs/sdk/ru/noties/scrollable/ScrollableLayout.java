/*
 * Stand-in for the Scrollable library's ScrollableLayout: a plain vertical container (a vertical
 * LinearLayout) whose children are stacked top to bottom. It records the draggable view and the
 * scroll delegate the code sets; it does not collapse its header on scroll.
 */
package ru.noties.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ScrollableLayout extends LinearLayout {

    private View draggableView;
    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;

    public ScrollableLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setDraggableView(View view) {
        draggableView = view;
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        canScrollVerticallyDelegate = delegate;
    }
}
