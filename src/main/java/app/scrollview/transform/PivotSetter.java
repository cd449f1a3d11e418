/*
 * Sets a view's pivot on one axis from a stored code: -1 means the middle of the view, -2 its far
 * edge (right or bottom), and any other value is used as a pixel offset. The pivot is computed
 * from the view's current size on each call, so it follows later resizes.
 */
package app.scrollview.transform;

import android.view.View;

public class PivotSetter {
    public int axis; // 0 = X, 1 = Y
    public int pivotValue;

    public PivotSetter(int axis, int pivotValue) {
        this.axis = axis;
        this.pivotValue = pivotValue;
    }

    public void applyPivot(View view){
        // An axis other than 0 or 1 matches no case, so the view is left unchanged.
        switch (axis){
            case 0:
                float pivotX;
                switch (pivotValue){
                    case -1: //center
                        // For a 200-pixel-wide view, -1 gives a pivot of 100 and -2 gives 200.
                        pivotX = view.getWidth() * 0.5f;
                        break;
                    case -2: // right edge
                        pivotX = view.getWidth();
                        break;
                    default:
                        pivotX = pivotValue;
                }
                view.setPivotX(pivotX);
                break;
            case 1:
                float pivotY;
                switch (pivotValue){
                    case -1: //center
                        pivotY = view.getHeight() * 0.5f;
                        break;
                    case -2: // bottom
                        pivotY = view.getHeight();
                        break;
                    default:
                        pivotY = pivotValue;
                }
                view.setPivotY(pivotY);
                break;
        }
    }
}
