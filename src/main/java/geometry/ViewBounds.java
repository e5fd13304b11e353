/*
 * Holds a left and top position; captureBounds overwrites both with the offsets of the view held
 * by a BoundsHolder.
 */
package geometry;

import android.view.View;

import holders.BoundsHolder;

public final class ViewBounds {
    public int left;
    public int top;

    public ViewBounds(int left, int top) {
        this.left = left;
        this.top = top;
    }

    public void captureBounds(BoundsHolder holder) {
        View view = holder.view;
        left = view.getLeft();
        top = view.getTop();
    }

    public ViewBounds() {}
}
