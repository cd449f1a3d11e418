package app.scrollview.transform;

import android.view.View;

public class PivotConfig implements Pivotable {

    /**
     * Pivot at the view centre on both axes, with scale ranging from 0.2 to 0.8.
     */
    public PivotSetter pivotXSetter = new PivotSetter(0, -1);
    public PivotSetter pivotYSetter = new PivotSetter(1, -1);

    public float maxScale = 0.8f;
    public float minScale = 0.2f;

    /**
     * Scales the item from minScale at one item width or more from the centre up to minScale +
     * maxScale at the centre.
     */
    @Override
    public void transformItem(View item, float position) {
        pivotXSetter.applyPivot(item);
        pivotYSetter.applyPivot(item);
        float closeness = 1f - Math.min(1f, Math.abs(position));
        float scale = minScale + maxScale * closeness;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }
}
