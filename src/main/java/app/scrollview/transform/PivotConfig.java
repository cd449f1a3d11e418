package app.scrollview.transform;

public class PivotConfig implements Pivotable {

    /**
     * Pivot at the view centre on both axes, with scale ranging from 0.2 to 0.8.
     */
    public PivotSetter pivotXSetter = new PivotSetter(0, -1);
    public PivotSetter pivotYSetter = new PivotSetter(1, -1);

    public float maxScale = 0.8f;
    public float minScale = 0.2f;

}
