package app.scrollview.transform;

import android.view.View;

/**
 * Transforms a list item by its position: 0 at the centre, -1 and 1 one item width or more to
 * either side.
 */
public interface Pivotable {
    void transformItem(View item, float position);
}
