/*
 * Stand-in for the Scrollable library's CanScrollVerticallyDelegate: tells a ScrollableLayout
 * whether the inner scrolling view can still scroll in the given direction.
 */
package ru.noties.scrollable;

public interface CanScrollVerticallyDelegate {

    boolean canScrollVertically(int direction);
}
