/*
 * Stand-in for the Scrollable library's OnFlingOverListener: receives the fling distance left over
 * after a ScrollableLayout has scrolled as far as it can.
 */
package ru.noties.scrollable;

public interface OnFlingOverListener {

    void onFlingOver(int y, long duration);
}
