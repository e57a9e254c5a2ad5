// Stand-in for MPAndroidChart's LineDataSet: the points of one line; its styling is not drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
    /**
     * The library also has STEPPED and CUBIC_BEZIER modes.
     */
    public enum Mode { LINEAR, HORIZONTAL_BEZIER }

    private List<Entry> mValues;

    public LineDataSet(List<Entry> yVals, String label) {
        mValues = yVals;
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public Entry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public void setMode(Mode mode) {
    }

    public void setColor(int color) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setHighLightColor(int color) {
    }
}
