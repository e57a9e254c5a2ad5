// Stand-in for MPAndroidChart's LimitLine: a line at a fixed axis value.
package com.github.mikephil.charting.components;

public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition { LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM }

    private float mLimit;

    /**
     * label is dropped and there is no getLabel, unlike MPAndroidChart's LimitLine.
     */
    public LimitLine(float limit, String label) {
        mLimit = limit;
    }

    public float getLimit() {
        return mLimit;
    }

    public void setLineWidth(float width) {
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setLabelPosition(LimitLabelPosition pos) {
    }
}
